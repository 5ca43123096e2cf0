package com.zalveren.tambola.android.utils;

import android.graphics.Color;
import android.webkit.WebView;

public class WebViewUtils {

    /**
     * Lets the layout behind the web view show through the page background.
     */
    public static void makeTransparent(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
