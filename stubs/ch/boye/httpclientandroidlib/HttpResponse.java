// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): HttpResponse.
package ch.boye.httpclientandroidlib;

public interface HttpResponse {
	StatusLine getStatusLine();

	HttpEntity getEntity();

	void setEntity(HttpEntity entity);
}
