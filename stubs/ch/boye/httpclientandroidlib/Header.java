// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): Header.
package ch.boye.httpclientandroidlib;

public interface Header {
	String getName();

	String getValue();

	HeaderElement[] getElements();
}
