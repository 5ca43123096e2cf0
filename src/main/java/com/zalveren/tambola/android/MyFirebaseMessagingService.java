/*
 * Turns incoming Firebase data messages into a local notification. The data payload's inner "msg"
 * object is parsed into a GameMessage and filtered by its title and notification settings; a "rew"
 * of 1 adds 2000 coins, and prepareNotification builds a notification that opens HomeActivity with
 * the message. Messages with only a notification payload are logged and dropped.
 */
package com.zalveren.tambola.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.GameMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  private static final String TAG = "MyFirebaseMsgService";

  /**
   * Called when a message is received; shows a local notification for it
   * when notifications are enabled.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    try {
        String msg = null;
        // msg stays null without a data payload, which ends handling at the null check below.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            msg = remoteMessage.getData().toString();
        }
    
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    
        if (msg == null) {
          return;
        }
        try {
            // From here msg is the inner "msg" object's JSON text, and every later parse reads
            // that.
            msg = (new JSONObject(msg)).getJSONObject("msg").toString();
            boolean isChatMessage = false;

            final GameMessage gameMessage = GameMessage.parseJsonString(msg);
            gameMessage.setTimestamp(System.currentTimeMillis());

            // Titles compare case-insensitively. MSG needs only the show-notify setting; GIFT and
            // CHAT also need isAllowNotifications, so a "chat" message with show-notify on but
            // notifications not allowed returns without notifying.
            if (GameApplication.getInstance().getSettingsData().isShowNotifyOn()
                    && gameMessage.getTitle().equalsIgnoreCase("MSG")) {
                // Show the notification
            } else if (GameApplication.getInstance().getSettingsData().isShowNotifyOn()
                    && GameApplication.getInstance().isAllowNotifications()
                    && (gameMessage.getTitle().equalsIgnoreCase("GIFT") || gameMessage
                    .getTitle().equalsIgnoreCase("CHAT"))) {
                // Show the notification
            } else {
                return;
            }
            try{
                final JSONObject gameMsg = new JSONObject(msg);
                // A missing "rew" throws inside this try and is ignored, so no coins are added and
                // the notification still goes ahead; with rew 1 and 500 coins the balance becomes
                // 2500.
                final int reward = gameMsg.getInt("rew");
                if(reward == 1){
                    // Give rewards
                    GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(
                        GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins() + 2000);
                }
            }catch (final Throwable th){
                // Ignore
            }

            try {
                final JSONObject obj = new JSONObject(msg);
                if (obj.has("message")) {
                    obj.getString("message");
                }
                // isChatMessage is true only for a CHAT title and is handed to the notification
                // intent.
                if (obj.has("title") && obj.getString("title").equalsIgnoreCase("CHAT")) {
                    isChatMessage = true;
                }
            } catch (final JSONException e) {
                ErrorHandler.handleException(e);
            } catch (final Exception ex) {
                ErrorHandler.handleException(ex);
            }
            final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // If prepareNotification returns null, the field access below throws and the outer
            // catch handles it, so no notification is posted.
            final Notification notification = prepareNotification(this, msg, isChatMessage, gameMessage);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.defaults |= Notification.DEFAULT_SOUND;
            // Green light blinking 300 ms on and 1000 ms off.
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            // The fixed id makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(R.id.notification_id, notification);
        } catch (Throwable th) {
          ErrorHandler.handleException(th);
        }
    } catch (Throwable th) {
      ErrorHandler.handleException(th);
    }
}

/**
 * Title is always the app name. A message starting with "NEW:" is shown as is and flagged with the
 * NEW extra; otherwise the text is the GameMessage's message. Any failure returns null.
 */
private Notification prepareNotification(final Context context, final String genericMsg, final boolean isChatMessage, final GameMessage gamemsg) {
  try {
    String msg = genericMsg;
    final String title = context.getString(R.string.app_name);
    final NotificationCompat.Builder b = new NotificationCompat.Builder(context);
    b.setSmallIcon(R.drawable.icon);
    final Intent notifyIntent = new Intent(context, HomeActivity.class);
    if (genericMsg.startsWith("NEW:")) {
      notifyIntent.putExtra("NEW", true);
      notifyIntent.putExtra("msg", genericMsg);
    } else {
      msg = gamemsg.getMessage();
      notifyIntent.putExtra("msg", msg);
    }
    notifyIntent.putExtra("CHAT", isChatMessage);
    // With CLEAR_TOP and SINGLE_TOP an existing HomeActivity on top receives this intent instead
    // of a new instance being created.
    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // With a fixed request code and FLAG_ONE_SHOT, the pending intent can be used only once;
    // FLAG_UPDATE_CURRENT gives it the newest message's extras.
    final PendingIntent intent = PendingIntent.getActivity(context, 192837, notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    b.setContentIntent(intent);
    b.setContentTitle(title);
    b.setContentText(msg);
    return b.build();
  } catch (final Throwable th) {
    ErrorHandler.handleException(th);
    return null;
  }
}
}
