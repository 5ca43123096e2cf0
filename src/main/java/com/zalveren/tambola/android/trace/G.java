package com.zalveren.tambola.android.trace;

/**
 * Settings used by the stack trace handling.
 */
public class G {

	/**
	 * Absolute path of directory where to store stack traces
	 */
	public static String FILES_PATH = null;

	/**
	 * Version of the package, used in stack trace file names
	 */
	public static String APP_VERSION = "1.0";

	/**
	 * Package of the application
	 */
	public static String APP_PACKAGE = "com.zalveren.tambola.android";

	/**
	 * Phone model written to stack trace files
	 */
	public static String PHONE_MODEL = "unknown";

	/**
	 * Android version written to stack trace files
	 */
	public static String ANDROID_VERSION = "unknown";

    /**
     * Address of the stack trace server
     */
    public static String URL = "http://profile.example/gameserver?action=stack_trace";

    /**
     * Version of trace system
     */
    public static String TraceVersion = "0.1.0";

}
