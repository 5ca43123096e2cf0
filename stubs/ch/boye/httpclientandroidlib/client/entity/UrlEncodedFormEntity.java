// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): client.entity.UrlEncodedFormEntity.
package ch.boye.httpclientandroidlib.client.entity;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.message.BasicHeader;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/** The pairs as an application/x-www-form-urlencoded body; it can be read more than once. */
public class UrlEncodedFormEntity implements HttpEntity {
	private final byte[] content;
	private final String charset;

	public UrlEncodedFormEntity(List<BasicNameValuePair> parameters, String charset) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (BasicNameValuePair p : parameters) {
			if (sb.length() > 0)
				sb.append('&');
			// With any pair, a null charset throws here, while the library falls back to
			// ISO-8859-1.
			sb.append(URLEncoder.encode(p.getName(), charset));
			if (p.getValue() != null)
				sb.append('=').append(URLEncoder.encode(p.getValue(), charset));
		}
		this.content = sb.toString().getBytes("US-ASCII");
		this.charset = charset;
	}

	public InputStream getContent() {
		return new ByteArrayInputStream(content);
	}

	public Header getContentType() {
		return new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
	}

	public Header getContentEncoding() {
		return null;
	}

	public void consumeContent() {
	}
}
