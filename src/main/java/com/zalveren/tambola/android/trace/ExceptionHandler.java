package com.zalveren.tambola.android.trace;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mw.commonutils.MWHttpConnection;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;

/**
 * Sets up the stack trace handling: fills G, sends the stack traces that DefaultExceptionHandler
 * wrote in earlier runs, and installs DefaultExceptionHandler.
 */
public class ExceptionHandler {

	private static final String TAG = "UNHANDLED_EXCEPTION";

	public static void register(Context context) {
		G.FILES_PATH = context.getFilesDir().getAbsolutePath();
		G.APP_PACKAGE = context.getPackageName();
		try {
			String versionName = context.getPackageManager().getPackageInfo(G.APP_PACKAGE, 0).versionName;
			if (versionName != null) {
				G.APP_VERSION = versionName;
			}
		} catch (Exception e) {
			// keeps the default version
		}
		G.PHONE_MODEL = Build.MODEL;
		G.ANDROID_VERSION = Build.VERSION.RELEASE;

		submitStackTraces();

		// Registering again (HomeActivity is created more than once) must not wrap our own
		// handler a second time.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof DefaultExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(current,
					context.getApplicationContext()));
		}
	}

	/**
	 * Sends each "<version>-<n>.stacktrace" file (first line Android version, second line phone
	 * model, then the trace) to G.URL as query parameters, and deletes it once the server
	 * answered. A file that fails to go out stays for the next start.
	 */
	private static void submitStackTraces() {
		File[] files = new File(G.FILES_PATH).listFiles();
		if (files == null) {
			return;
		}
		for (final File file : files) {
			String name = file.getName();
			if (!name.endsWith(".stacktrace")) {
				continue;
			}
			try {
				String version = name.lastIndexOf('-') > 0 ? name.substring(0, name.lastIndexOf('-')) : G.APP_VERSION;
				String androidVersion = null;
				String phoneModel = null;
				StringBuilder trace = new StringBuilder();
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						if (androidVersion == null) {
							androidVersion = line;
						} else if (phoneModel == null) {
							phoneModel = line;
						} else {
							trace.append(line).append('\n');
						}
					}
				} finally {
					reader.close();
				}
				String url = G.URL
						+ "&package_name=" + URLEncoder.encode(G.APP_PACKAGE, "UTF-8")
						+ "&package_version=" + URLEncoder.encode(version, "UTF-8")
						+ "&phone_model=" + URLEncoder.encode(phoneModel == null ? "" : phoneModel, "UTF-8")
						+ "&android_version=" + URLEncoder.encode(androidVersion == null ? "" : androidVersion, "UTF-8")
						+ "&stacktrace=" + URLEncoder.encode(trace.toString(), "UTF-8");
				new MWHttpConnection(url, new BaseConnectionCallback() {
					@Override
					public void connectionSuccessful(MWHttpConnection conn, String data) {
						file.delete();
					}
				}).fetch();
			} catch (Exception e) {
				Log.d(TAG, "Could not send " + name + ": " + e);
			}
		}
	}
}
