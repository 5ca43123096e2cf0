// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): message.BasicHeader.
package ch.boye.httpclientandroidlib.message;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HeaderElement;

public class BasicHeader implements Header {
	private final String name;
	private final String value;

	public BasicHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** The comma-separated elements of the value, each named by its text before any '=' or ';'. */
	public HeaderElement[] getElements() {
		if (value == null)
			return new HeaderElement[0];
		String[] parts = value.split(",");
		HeaderElement[] elements = new HeaderElement[parts.length];
		for (int i = 0; i < parts.length; i++) {
			final String elementName = parts[i].split("[=;]", 2)[0].trim();
			elements[i] = new HeaderElement() {
				public String getName() {
					return elementName;
				}
			};
		}
		return elements;
	}
}
