package com.mw.commonutils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the web viewer and the Twitter sign-in screen, created in code or from a layout.
 */
public class MWWebView extends WebView {
	public MWWebView(Context context) {
		super(context);
	}

	public MWWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
