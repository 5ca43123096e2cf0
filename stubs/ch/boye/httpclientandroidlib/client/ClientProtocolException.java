// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): client.ClientProtocolException.
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

public class ClientProtocolException extends IOException {
	public ClientProtocolException(Throwable cause) {
		super(cause);
	}
}
