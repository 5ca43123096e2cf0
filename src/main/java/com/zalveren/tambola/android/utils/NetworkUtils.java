package com.zalveren.tambola.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.mw.commonutils.MWActivity;
import com.zalveren.tambola.android.GameApplication;

public class NetworkUtils {

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isInternetWorking(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Dialog with one OK button that only dismisses it. The caller shows it.
     */
    public static AlertDialog buildNetworkAlertDialogWithOKButton(Context context, String title, String text) {
        AlertDialog.Builder builder = newBuilder(context, title, text);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Same dialog, but OK also finishes the activity.
     */
    public static AlertDialog buildNetworkAlertDialogWithOKButtonToFinishActivity(final Activity activity, String title, String text) {
        AlertDialog.Builder builder = newBuilder(activity, title, text);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        return builder.create();
    }

    private static AlertDialog.Builder newBuilder(Context context, String title, String text) {
        AlertDialog.Builder builder = null;
        // THEME_DEVICE_DEFAULT_DARK exists only from API 14, so older devices use the default
        // theme.
        if (Build.VERSION.SDK_INT >= 14) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
        // A null or blank message falls back to a fixed text, so the dialog never shows empty.
        if (text != null && text.trim().length() > 0) {
            builder.setMessage(text);
        } else {
            builder.setMessage("Check Internet Connection");
        }
        return builder;
    }

    /**
     * The name the game client logs in with: the user's rdsId followed by the connection counter
     * (see RemoteGameServer.getPasswordAuthentication), e.g. "p42" at counter 7 gives "p427".
     */
    public static String getCurrentRDSId() {
        return GameApplication.getInstance().getGameData().getUser().getRdsId() + MWActivity.lastConnectionId;
    }
}
