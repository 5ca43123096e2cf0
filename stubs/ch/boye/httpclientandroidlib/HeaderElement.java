// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): HeaderElement.
package ch.boye.httpclientandroidlib;

public interface HeaderElement {
	String getName();
}
