/*
 * Sends a notification message to a friend, found either by an rdsId or by an fbId. AccountManager
 * builds the request query and MWHttpConnection sends it. Both paths send only when the game data
 * holds a cloud messaging id. They give every response to callbacks that do nothing, and they
 * catch any Throwable, so the caller gets neither a result nor an error. The fbId path defers its
 * work by posting it to a Handler on the calling thread.
 */
package com.zalveren.tambola.android.server;

import android.content.Context;
import android.os.Handler;

import com.mw.commonutils.MWHttpConnection;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;

public class NotificationManager {

    /**
     * Builds and starts the request at once on the calling thread; if no cloud messaging id is
     * stored, nothing is sent.
     */
    public static void sendNotificationUsingRdsId(final Context context, String rdsIdOfFriend, String message) {

        try {
            final AccountManager accountManager = AccountManager.getInstance();
            String notificationId = GameApplication.getInstance().getGameData().getGoogleCloudMessagingId();
            if (notificationId != null) {
                final String query = accountManager.sendNotificationUsingRdsIdQuery(rdsIdOfFriend, message);
                MWHttpConnection sendNotification_connection = new MWHttpConnection(query, new BaseConnectionCallback() {
                    @Override
                    public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len) {

                    }

                    @Override
                    public void connectionSuccessful(MWHttpConnection conn, String data) {

                    }

                    @Override
                    public void connectionFailed(MWHttpConnection conn, int responseCode, String reason) {

                    }
                });
                sendNotification_connection.fetch();
            }
        } catch (Throwable e) {
        }
    }
    public static void sendNotificationUsingFbId(final Context context, final AccountUser accountUser, final String fbIdOfFriend, final String message) {

        try {
            final AccountManager accountManager = AccountManager.getInstance();

            // A Handler built with no arguments binds to the calling thread's Looper, so the
            // runnable runs later on that same thread. On a thread without a Looper the
            // constructor throws, and the outer catch drops the send.
            Handler gameServerHandler = new Handler();

            gameServerHandler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The id is read when the runnable runs, not when the method is called, so
                        // a change made between the two is seen.
                        String notificationId = GameApplication.getInstance().getGameData().getGoogleCloudMessagingId();
                        if (notificationId != null) {
                            String query = accountManager.sendNotificationQuery(accountUser, fbIdOfFriend, message);
                            MWHttpConnection sendNotification_connection = new MWHttpConnection(query, new BaseConnectionCallback() {
                                @Override
                                public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len) {

                                }

                                @Override
                                public void connectionSuccessful(MWHttpConnection conn, String data) {

                                }

                                @Override
                                public void connectionFailed(MWHttpConnection conn, int responseCode, String reason) {

                                }
                            });
                            sendNotification_connection.fetch();
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

}
