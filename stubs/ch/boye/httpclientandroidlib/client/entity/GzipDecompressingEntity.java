// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): client.entity.GzipDecompressingEntity.
package ch.boye.httpclientandroidlib.client.entity;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** The gunzipped content of a gzip-encoded entity. */
public class GzipDecompressingEntity implements HttpEntity {
	private final HttpEntity wrapped;

	public GzipDecompressingEntity(HttpEntity entity) {
		this.wrapped = entity;
	}

	public InputStream getContent() throws IOException {
		return new GZIPInputStream(wrapped.getContent());
	}

	public Header getContentType() {
		return wrapped.getContentType();
	}

	public Header getContentEncoding() {
		return null;
	}

	public void consumeContent() throws IOException {
		wrapped.consumeContent();
	}
}
