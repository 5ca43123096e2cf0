package com.mw.commonutils;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Ad stand-in: the banner view of MWAdMgr. It shows nothing, so there is nothing to start or stop.
 */
public class PAdwhirlLayout extends RelativeLayout {
	public PAdwhirlLayout(Context context) {
		super(context);
	}

	public void startAds() {
	}

	public void stopAds() {
	}
}
