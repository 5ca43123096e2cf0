package com.zalveren.tambola.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.mw.activity.MWTwitActivity;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.NotifyClient;

/**
 * Starts the Twitter sign-in for posting MWActivity.SHARE_MSG: MWTwitActivity shows the sign-in
 * page, and on its twit:// redirect the activity's postMessage completes the login and posts.
 */
public class TwitActivity {

	/**
	 * The redirect that MWTwitActivity and MWActivity.postMessage look for.
	 */
	private static final String CALLBACK_URL = "twit://www.appmaker.example/twitter_rdr";

	public static void loginToTwitter(final Activity activity) {
		if (activity instanceof MWActivity) {
			MWActivity.twitListener = (MWActivity) activity;
		}
		MWActivity.MESSAGE = MWActivity.SHARE_MSG;
		// Getting the request token is network I/O, so it runs off the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					MWActivity.AUTH_URL = NotifyClient.provider.retrieveRequestToken(NotifyClient.consumer, CALLBACK_URL);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.startActivity(new Intent(activity, MWTwitActivity.class));
						}
					});
				} catch (Exception e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, "Twitter is not reachable now. Please try again later.", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}
}
