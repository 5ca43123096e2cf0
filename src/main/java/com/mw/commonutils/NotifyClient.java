package com.mw.commonutils;

import android.app.Activity;
import android.util.Log;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.http.HttpRequest;

/**
 * Analytics of the screens (kept as local log lines) and the Twitter OAuth 1.0 state used by
 * MWActivity.postMessage.
 */
public class NotifyClient {
	private static final String TAG = "NotifyClient";

	// Placeholders: the app's Twitter keys are not part of the source.
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	// The setting mw.server, when given, points Twitter's sign-in at this machine (see MWHttpConnection).
	public static OAuthProvider provider = new DefaultOAuthProvider(
			MWHttpConnection.serverUrl("https://api.twitter.com/oauth/request_token"),
			MWHttpConnection.serverUrl("https://api.twitter.com/oauth/access_token"),
			MWHttpConnection.serverUrl("https://api.twitter.com/oauth/authorize"));
	public static OAuthConsumer consumer = new HttpClientOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
	public static DefaultHttpClient client = new DefaultHttpClient();

	public static void init(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getName());
	}

	public static void deinit(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getName());
	}

	public static void logAnalyticInfo(String info) {
		Log.i(TAG, info);
	}

	/**
	 * Signs requests of the ch.boye HttpClient (signpost's own consumer signs java.net connections
	 * only).
	 */
	public static class HttpClientOAuthConsumer extends AbstractOAuthConsumer {
		public HttpClientOAuthConsumer(String consumerKey, String consumerSecret) {
			super(consumerKey, consumerSecret);
		}

		@Override
		protected HttpRequest wrap(Object request) {
			final HttpRequestBase r = (HttpRequestBase) request;
			final HttpEntity entity = (r instanceof HttpPost) ? ((HttpPost) r).getEntity() : null;
			return new HttpRequest() {
				public String getMethod() {
					return r.getMethod();
				}

				public String getRequestUrl() {
					return r.getURI().toString();
				}

				public void setRequestUrl(String url) {
					r.setURI(URI.create(url));
				}

				public void setHeader(String name, String value) {
					r.setHeader(name, value);
				}

				public String getHeader(String name) {
					Header h = r.getFirstHeader(name);
					return h == null ? null : h.getValue();
				}

				public Map<String, String> getAllHeaders() {
					Map<String, String> headers = new HashMap<String, String>();
					for (Header h : r.getAllHeaders())
						headers.put(h.getName(), h.getValue());
					return headers;
				}

				public InputStream getMessagePayload() throws IOException {
					return entity == null ? null : entity.getContent();
				}

				public String getContentType() {
					Header h = entity == null ? null : entity.getContentType();
					return h == null ? null : h.getValue();
				}

				public Object unwrap() {
					return r;
				}
			};
		}
	}
}
