package com.mw.commonutils;

import android.app.Activity;

/**
 * Calls that need a newer platform than the oldest one supported.
 */
public class MWLatestSDK {
	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
