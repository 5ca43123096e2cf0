// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): client.methods.HttpRequestBase.
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.message.BasicHeader;
import ch.boye.httpclientandroidlib.params.HttpParams;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class HttpRequestBase {
	private URI uri;
	private final List<Header> headers = new ArrayList<Header>();
	private final HttpParams params = new HttpParams();

	protected HttpRequestBase(String uri) {
		this.uri = URI.create(uri);
	}

	public abstract String getMethod();

	public URI getURI() {
		return uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	/**
	 * A null name is accepted here, unlike HttpClient, which throws IllegalArgumentException.
	 */
	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void setHeader(String name, String value) {
		for (int i = 0; i < headers.size(); i++) {
			if (headers.get(i).getName().equalsIgnoreCase(name)) {
				headers.set(i, new BasicHeader(name, value));
				return;
			}
		}
		addHeader(name, value);
	}

	public boolean containsHeader(String name) {
		return getFirstHeader(name) != null;
	}

	public Header getFirstHeader(String name) {
		for (Header h : headers) {
			if (h.getName().equalsIgnoreCase(name))
				return h;
		}
		return null;
	}

	public Header[] getAllHeaders() {
		return headers.toArray(new Header[headers.size()]);
	}

	public HttpParams getParams() {
		return params;
	}
}
