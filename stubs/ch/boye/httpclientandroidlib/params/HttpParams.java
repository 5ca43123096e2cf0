// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): params.HttpParams.
package ch.boye.httpclientandroidlib.params;

/**
 * A request's parameters. The only one set, http.protocol.expect-continue = false, is what the
 * stand-in client's java.net transport does anyway (it never sends Expect: 100-continue).
 */
public class HttpParams {
	public HttpParams setBooleanParameter(String name, boolean value) {
		return this;
	}
}
