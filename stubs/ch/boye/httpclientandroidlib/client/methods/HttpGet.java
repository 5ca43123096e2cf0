// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): client.methods.HttpGet.
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet extends HttpRequestBase {
	public HttpGet(String uri) {
		super(uri);
	}

	public String getMethod() {
		return "GET";
	}
}
