// Stand-in for ch.boye.httpclientandroidlib (Apache HttpClient 4 repackaged): message.BasicNameValuePair.
package ch.boye.httpclientandroidlib.message;

public class BasicNameValuePair {
	private final String name;
	private final String value;

	/**
	 * Unlike the library's class, this stub accepts a null name.
	 */
	public BasicNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
