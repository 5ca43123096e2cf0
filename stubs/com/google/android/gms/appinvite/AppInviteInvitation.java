// Stand-in for Google Play services' AppInviteInvitation: the invite intent carries its values as
// extras; the invitation ids come back in the result's string array extra
// "com.google.android.gms.appinvite.RESULT_INVITATION_IDS".
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Unlike the library, this stub's builder checks no lengths: it takes any title, message or
 * call-to-action text, where the library's builder rejects text outside its limits.
 */
public final class AppInviteInvitation {

    private static final String ACTION = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    private static final String EXTRA = "com.google.android.gms.appinvite.";
    private static final String RESULT_INVITATION_IDS = EXTRA + "RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    /**
     * Empty unless the result is RESULT_OK with ids.
     */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = null;
        if (resultCode == Activity.RESULT_OK && result != null) {
            ids = result.getStringArrayExtra(RESULT_INVITATION_IDS);
        }
        return ids != null ? ids : new String[0];
    }

    public static final class IntentBuilder {

        private final Intent intent = new Intent(ACTION);

        public IntentBuilder(String title) {
            intent.putExtra(EXTRA + "TITLE", title);
        }

        public IntentBuilder setMessage(String message) {
            intent.putExtra(EXTRA + "MESSAGE", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra(EXTRA + "DEEP_LINK", deepLink);
            return this;
        }

        public IntentBuilder setCustomImage(Uri customImage) {
            intent.putExtra(EXTRA + "CUSTOM_IMAGE", customImage);
            return this;
        }

        public IntentBuilder setCallToActionText(String callToActionText) {
            intent.putExtra(EXTRA + "CALL_TO_ACTION_TEXT", callToActionText);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
