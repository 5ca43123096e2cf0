// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): HttpResponseInterceptor.
package ch.boye.httpclientandroidlib;

import ch.boye.httpclientandroidlib.protocol.HttpContext;

import java.io.IOException;

public interface HttpResponseInterceptor {
	void process(HttpResponse response, HttpContext context) throws HttpException, IOException;
}
