package com.mw.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWWebView;

public class MWTwitActivity extends MWActivity
{
	public MWWebView webView = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        webView = new MWWebView(this);
        setContentView(webView);
        
        webView.setWebViewClient(new WebViewClient()
        {
           @Override
           public void onPageFinished(WebView view, String url)
           {
               // Only completed loads are checked, so the match happens after the redirect to the
               // twit scheme has finished.
               if (url.startsWith("twit://"))
               {
            	  twitListener.postMessage(MESSAGE, Uri.parse(url));
            	  MWTwitActivity.this.finish();
               }
           }
        });
        
        webView.loadUrl(AUTH_URL);
	}
}
