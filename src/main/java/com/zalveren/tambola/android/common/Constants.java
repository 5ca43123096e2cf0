/*
 * Holds app-wide constants: action and extra field names for registration and messages, a log tag,
 * negative view codes and int game-mode values.
 */
package com.zalveren.tambola.android.common;

public class Constants {

	public static final String ACTION_ON_REGISTERED = "com.zalveren.tambola.android.ON_REGISTERED";
	public static final String FIELD_REGISTRATION_ID = "registration_id";
	public static final String FIELD_MESSAGE = "msg";
	public static final String FIELD_CHAT = "CHAT";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	public static final String TAG = "gcmdemo";

	public static final int PROFILE_BUTTON = -100;
	public static final int MAIN_ACTIVITY = -1;
	
	/**
	 * These mode values are not final, so any code can reassign them.
	 */
	public static int NORMALMODE = 0;
	public static int TOURNAMENTMODE = 1;

}
