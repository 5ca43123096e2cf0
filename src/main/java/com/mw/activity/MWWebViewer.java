package com.mw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWWebView;

public class MWWebViewer extends MWActivity implements View.OnClickListener
{
	public MWWebView webView = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView (R.layout.apps_web_view_layout);
        webView = (MWWebView)findViewById(R.id.apps_web_view);

		// wc is a field initializer, so it is already built when onCreate runs.
		webView.setWebViewClient(wc);
		webView.setBackgroundColor(Color.BLACK);
		
		webView.loadUrl(WEB_URL);
	}

	@Override
	public void onClick(View v) 
	{
		finish();
	}
	
    private WebViewClient wc = new WebViewClient()
    {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) 
    	{
    		boolean status = false;
    		
    		// Returning true keeps market links out of the web view; every other URL returns false
    		// and loads in place.
    		if (url != null && url.startsWith("market://"))
    		{
    			Uri uriUrl = Uri.parse(url);
 			    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
 			    
                startActivity (launchBrowser);
                status = true;
    		}
    		
    		return status;
    	}
    	
    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
    	{
    		// Errors are swallowed, so the page still loads if the progress view is missing.
    		try	{	findViewById(R.id.apps_progress).setVisibility(View.VISIBLE);	}	catch (Exception e)	{	}
    	}
    	@Override
        public void onPageFinished(WebView view, String url)
    	{
    		try	{	findViewById(R.id.apps_progress).setVisibility(View.INVISIBLE);	}	catch (Exception e)	{	}
    	}
    };

	@Override
	public void onPause ()
	{
		super.onPause();
		// Stops sound only after a delay, so a quick return can cancel it in onResume.
		MWActivity.stopSoundsDelayed();
	}
	
    @Override
    protected void onResume()
    {            
      super.onResume();
      // Cancels any delayed stop left from an earlier pause before music restarts.
      MWActivity.cancelSoundTimer();
      MWActivity.startBBMusic();
    }
}
