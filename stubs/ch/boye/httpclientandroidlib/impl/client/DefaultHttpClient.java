// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): impl.client.DefaultHttpClient, over java.net.HttpURLConnection.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpException;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpResponseInterceptor;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.message.BasicHeader;
import ch.boye.httpclientandroidlib.protocol.HttpContext;
import com.mw.commonutils.MWHttpConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends each request over java.net.HttpURLConnection and runs the response interceptors on the
 * answer. The body stays a stream of the open connection until it is read or consumed. The request
 * URL follows the app's setting mw.server, as MWHttpConnection.serverUrl applies it.
 */
public class DefaultHttpClient {
	/**
	 * This stub keeps no cookie store, unlike the library's client, which stores response cookies
	 * and sends them back.
	 */
	private final List<HttpResponseInterceptor> interceptors = new ArrayList<HttpResponseInterceptor>();

	public void addResponseInterceptor(HttpResponseInterceptor interceptor) {
		interceptors.add(interceptor);
	}

	public HttpResponse execute(HttpRequestBase request) throws IOException, ClientProtocolException {
		final HttpURLConnection c = (HttpURLConnection) new URL(MWHttpConnection.serverUrl(request.getURI().toString())).openConnection();
		c.setRequestMethod(request.getMethod());
		for (Header h : request.getAllHeaders())
			c.addRequestProperty(h.getName(), h.getValue());
		HttpEntity body = (request instanceof HttpPost) ? ((HttpPost) request).getEntity() : null;
		if (body != null) {
			if (body.getContentType() != null)
				c.setRequestProperty("Content-Type", body.getContentType().getValue());
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			InputStream in = body.getContent();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) >= 0)
				out.write(buf, 0, n);
			in.close();
			out.close();
		}
		final int code = c.getResponseCode();
		final String reason = c.getResponseMessage();
		InputStream stream = (code >= 400) ? c.getErrorStream() : c.getInputStream();
		// The entity is never null here, even for 204 or 304, where the library gives none.
		final InputStream content = (stream != null) ? stream : new ByteArrayInputStream(new byte[0]);
		HttpResponse response = new HttpResponse() {
			private HttpEntity entity = new HttpEntity() {
				public InputStream getContent() {
					return content;
				}

				public Header getContentType() {
					return header("Content-Type", c.getContentType());
				}

				public Header getContentEncoding() {
					return header("Content-Encoding", c.getContentEncoding());
				}

				public void consumeContent() throws IOException {
					byte[] buf = new byte[8192];
					while (content.read(buf) >= 0) {
					}
					content.close();
				}
			};

			public StatusLine getStatusLine() {
				return new StatusLine() {
					public int getStatusCode() {
						return code;
					}

					public String getReasonPhrase() {
						return reason;
					}
				};
			}

			public HttpEntity getEntity() {
				return entity;
			}

			public void setEntity(HttpEntity entity) {
				this.entity = entity;
			}
		};
		HttpContext context = new HttpContext() {
		};
		try {
			for (HttpResponseInterceptor interceptor : interceptors)
				interceptor.process(response, context);
		} catch (HttpException e) {
			throw new ClientProtocolException(e);
		}
		return response;
	}

	private static Header header(String name, String value) {
		return (value == null) ? null : new BasicHeader(name, value);
	}
}
