package com.mw.commonutils;

/**
 * Receives the outcome of an MWHttpConnection, on the Android main thread.
 */
public interface MWHttpCallback {
	/** The body as text (the connection's binary flag is off). */
	public void connectionSuccessful(MWHttpConnection conn, String data);

	/** The body as bytes (binary flag on); the first len bytes of data are the body. */
	public void connectionSuccessful(MWHttpConnection conn, byte[] data, int len);

	/** code is the HTTP status (400 and above), or -1 when the request did not complete. */
	public void connectionFailed(MWHttpConnection conn, int code, String msg);
}
