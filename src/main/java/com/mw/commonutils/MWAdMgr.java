package com.mw.commonutils;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

/**
 * Ad stand-in for the ad service: one manager for the process. The banner is an empty
 * PAdwhirlLayout and interstitials never load, so none is ever shown. The timing fields are set
 * by the screens from the remote config.
 */
public class MWAdMgr {
	private static MWAdMgr instance = null;

	public PAdwhirlLayout adwhirlLayout = null;
	public boolean interstitial = false;
	public int a_time = 0;
	public int b_time = 0;
	public int c_time = 0;
	public int waittime = 0;
	public long lastInterstitialTime = 0;

	public static MWAdMgr getInstance(JSONObject config) {
		if (instance == null)
			instance = new MWAdMgr();
		return instance;
	}

	/**
	 * A new banner for the given activity; it becomes adwhirlLayout.
	 */
	public View getAd(Activity activity) {
		adwhirlLayout = new PAdwhirlLayout(activity);
		return adwhirlLayout;
	}

	public boolean interstitial_not_loaded() {
		return true;
	}

	public boolean interstitial_loaded() {
		return false;
	}

	public void loadInterstitial(Activity activity, int attempt) {
		// Nothing loads.
	}

	public void showInterstitial() {
	}

	public void cleanupinterstital() {
	}
}
