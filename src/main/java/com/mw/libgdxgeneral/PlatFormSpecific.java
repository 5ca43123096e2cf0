/*
 * Declares the calls shared game code makes for platform work: playing bundled, delayed and
 * downloaded sounds, vibration, launching activities and purchases, ads, FB sharing and posting,
 * uploading scores to MW, committing data, a busy dialog and sending buddy requests. Each
 * implementation decides what a call does and what the returned ints mean.
 */
package com.mw.libgdxgeneral;

import android.app.Activity;

import com.zalveren.tambola.android.data.ShopData;

public interface PlatFormSpecific {

	int playSound(String path, String resourceName);

	int playSound(String name);

	void playSoundDelayed(String name, long delayMilliSeconds);

	void vibrateDevice();

	void launchActivity(int activityNo);

	Activity getKnownActivity();

	void loadDownloadedSound(boolean creator, boolean female,
			int activePackNumber, String fName);

	int playDownloadedNumberSound(boolean creator, boolean female,
			int activePackNumber, String fName);

	void imagesDownloaded();

	void cleanAllLoadedSounds();
	
	void launchPurchaseActivity(boolean del,String intial);

	void sendChannelNameToProfileServer();
	
	ShopData getShopData();

	Activity getActivity();

	void showAd();
	
	void shareOnFB();

	
	void uploadScoreToMW();
	
	void commitData();
	
	void postOnFB();

	void showBusyDialog();

	boolean busyDialogVisible();

	void hideBusyDialog();

	void startSendingBuddyRequest(final String buddyFb);

	void resumeSendingBuddyRequest();
}
