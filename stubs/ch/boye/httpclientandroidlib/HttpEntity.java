// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): HttpEntity.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.InputStream;

public interface HttpEntity {
	InputStream getContent() throws IOException;

	Header getContentType();

	Header getContentEncoding();

	void consumeContent() throws IOException;
}
