// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): client.methods.HttpPost.
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.HttpEntity;

public class HttpPost extends HttpRequestBase {
	private HttpEntity entity;

	public HttpPost(String uri) {
		super(uri);
	}

	public String getMethod() {
		return "POST";
	}

	public HttpEntity getEntity() {
		return entity;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}
}
