/*
 * Declares an activity that adds nothing to AbstractMasterActivity.
 */
package com.zalveren.tambola.android;

public class ChatActivity extends AbstractMasterActivity {
}
