package com.mw.commonutils;

import android.app.Activity;

public class MWAnimUtils {
	public static void myOverridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		MWLatestSDK.overridePendingTransition(activity, enterAnim, exitAnim);
	}
}
