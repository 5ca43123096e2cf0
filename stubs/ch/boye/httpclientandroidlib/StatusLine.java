// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): StatusLine.
package ch.boye.httpclientandroidlib;

public interface StatusLine {
	int getStatusCode();

	String getReasonPhrase();
}
