/*
 * Wraps three Google Play features for an activity: checking that Play services are available,
 * launching an app invitation, and opening a Google+ text share. Every method catches Throwable,
 * so a failure returns false or simply opens nothing. Shared text comes from the AppUtilsCallBack
 * passed in.
 */
package com.zalveren.tambola.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.plus.PlusShare;

public class AppUtils {

	private AppUtilsCallBack callback;

	/**
	 * A null callback is ignored, leaving the field null.
	 */
	public AppUtils(AppUtilsCallBack cb) {
		if(cb != null){
			callback = cb;
		}
	}

	public AppUtilsCallBack getCallBack() {
		return callback;
	}

	/**
	 * True only when the availability check returns SUCCESS; any other result or thrown error
	 * gives false.
	 */
	public static boolean checkPlayServices(Activity ac) {
		boolean isPlayServicesAvailable = false;
		try {
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(ac);
			if(result == ConnectionResult.SUCCESS) {
				isPlayServicesAvailable = true;
			}
		} catch (Throwable e) {}

		return isPlayServicesAvailable;
	}

	/**
	 * Texts, deep link and image come from string resources; the result arrives in the activity's
	 * onActivityResult under requestCode.
	 */
	public void startAppInvite(Activity ac,int requestCode) {
		try {
			Intent intent = new AppInviteInvitation.IntentBuilder(ac.getString(R.string.invitation_title))
					.setMessage(ac.getString(R.string.invitation_message))
					.setDeepLink(Uri.parse(ac.getString(R.string.invitation_deep_link)))
					.setCustomImage(Uri.parse(ac.getString(R.string.invitation_custom_image)))
					.setCallToActionText(ac.getString(R.string.invitation_cta))
					.build();

			ac.startActivityForResult(intent, requestCode);
		} catch (Throwable e) {}
	}

	/**
	 * Shares callback's message as plain text, linking to the Play Store page.
	 */
	public void shareOnGPlus(Activity ac,int requestCode) {
		try {
			Intent shareIntent = new PlusShare.Builder(ac)
					.setText(callback.getShareMsgNew())
					.setType("text/plain")
					.setContentUrl(Uri.parse(AppUtilsCallBack.APPSTORE_LINk))
					.setContentDeepLinkId(AppUtilsCallBack.APPSTORE_LINk)
					.getIntent();

			ac.startActivityForResult(shareIntent, requestCode);
		} catch (Throwable e) {}
	}

}
