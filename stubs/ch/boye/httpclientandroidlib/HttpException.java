// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): HttpException.
package ch.boye.httpclientandroidlib;

public class HttpException extends Exception {
}
