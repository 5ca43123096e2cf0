/*
 * Stores each new Firebase token in game data and, for a logged-in user, sends it to the server,
 * marking it as sent on a successful response. Every step swallows Throwable, so any failure
 * leaves regidSent unchanged and reaches no caller.
 */
package com.zalveren.tambola.android;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.tambola.android.user.AccountManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  /**
   * Called when the InstanceID token is generated or refreshed. Stores the
   * token and sends it to the server.
   */
  @Override
  public void onTokenRefresh() {
    try {
      // Get updated InstanceID token.
      String refreshedToken = FirebaseInstanceId.getInstance().getToken();
      // Kept in its own try so a failure to store the token does not stop it from being sent.
      try {
        GameApplication.getInstance().getGameData().setGoogleCloudMessagingId(refreshedToken);
      } catch (final Throwable th) {
        // fail silently
      }
      sendRegistrationToServer(refreshedToken);
    } catch (final Throwable th) {
      // fail silently
    }
  }

  /**
   * Does nothing unless the user is logged in; the query is built from the current user and regId.
   */
  public static void sendRegistrationToServer(final String regId) {

    try {
    if (GameApplication.getInstance().isLoggedIn()) {
      final MWHttpConnection connection = new MWHttpConnection(
          AccountManager.getInstance().updateNotificationIdQuery(GameApplication.getInstance().getGameData().getUser(), regId),
          new MWHttpCallback() {
                    @Override
                    public void connectionSuccessful(final MWHttpConnection connection, final String response) {
                        // Only a successful text response sets regidSent; both other callbacks do
                        // nothing, so the flag keeps its earlier value on failure.
                        GameApplication.getInstance().getGameData().setRegidSent(true);
                        System.out.println("REGID SUCCESS");
        }
        
        @Override
          public void connectionSuccessful(final MWHttpConnection connection, final byte[] binaryData, final int len) {
          //Ignore
        }
        
        @Override
          public void connectionFailed(final MWHttpConnection connection, final int responseCode, final String errorString) {
          //Ignore
        }
      });
      // The result arrives through the callbacks above.
      connection.fetch();
    }
    } catch (final Throwable th) {
      // ignore
    }
  }
}
