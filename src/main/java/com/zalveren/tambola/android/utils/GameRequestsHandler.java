/*
 * Subclass of Android's Handler that adds nothing and so behaves exactly like a plain Handler.
 */
package com.zalveren.tambola.android.utils;

import android.os.Handler;

public class GameRequestsHandler extends Handler {
}
