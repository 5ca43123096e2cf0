package com.mw.commonutils;

import android.net.Uri;

/**
 * Told by MWTwitActivity when the Twitter sign-in page redirects back, with the message to post.
 */
public interface MWTwitListener {
	public void postMessage(String message, Uri uri);
}
