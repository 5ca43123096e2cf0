package com.mw.commonutils;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Process-wide device data: the screen size, the device id and the persistent config JSON, which
 * GameApplication replaces with the stored one and MWActivity.commitData saves.
 */
public class MWDeviceGlobals {
	public static JSONObject config = new JSONObject();
	public static String UUID = null;
	public static String FLURRY_ID = null;
	public static String CLIENT_VERSION = "1";

	private static int width = 0;
	private static int height = 0;

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, zero-padded to 32 characters; null if MD5 is not
	 * available.
	 */
	public static String MD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, md.digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
		}
		return null;
	}

	public static int getWidth() {
		return width;
	}

	public static void setWidth(int w) {
		width = w;
	}

	public static int getHeight() {
		return height;
	}

	public static void setHeight(int h) {
		height = h;
	}
}
