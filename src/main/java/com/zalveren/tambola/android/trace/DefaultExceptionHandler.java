/*
 * Handles uncaught exceptions by writing the stack trace, together with the Android version and
 * phone model from G, to a file and then logging it. It then schedules HomeActivity to start again
 * and ends the process. The wrapped previous handler is called only if the restart steps throw
 * before System.exit.
 */
package com.zalveren.tambola.android.trace;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.zalveren.tambola.android.HomeActivity;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Random;

public class DefaultExceptionHandler implements
		Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private Context ctxt = null;

	public DefaultExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler, Context ctxt) {
		this.defaultExceptionHandler = pDefaultExceptionHandler;
		this.ctxt = ctxt;
	}

	private static final String TAG = "UNHANDLED_EXCEPTION";

	// Writes the stack trace to a file, logs it and schedules a restart of the app
	@Override
	public void uncaughtException(Thread t, Throwable e) {

		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);

		try {
			Random generator = new Random();
			// The random suffix in 0 to 99998 makes name clashes between crash files unlikely;
			// with APP_VERSION "1.0" and 4217 the file is FILES_PATH + "/1.0-4217.stacktrace".
			int random = generator.nextInt(99999);
			String filename = G.APP_VERSION + "-"
					+ Integer.toString(random);
			Log.d(TAG, "Writing unhandled exception to: " + G.FILES_PATH
					+ "/" + filename + ".stacktrace");

			BufferedWriter bos = new BufferedWriter(new FileWriter(
					G.FILES_PATH + "/" + filename + ".stacktrace"));
			bos.write(G.ANDROID_VERSION + "\n");
			bos.write(G.PHONE_MODEL + "\n");
			bos.write(result.toString());
			bos.flush();
			bos.close();
		} catch (Exception ebos) {
			ebos.printStackTrace();
		}
		
		try {
			Log.d(TAG, result.toString());
		} catch (Exception ex2)
		{
			
		}
		
		try {
			Intent intent = new Intent(ctxt, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent myActivity = PendingIntent.getActivity(ctxt, 192837,
					intent, PendingIntent.FLAG_ONE_SHOT);

			AlarmManager alarmManager = (AlarmManager) ctxt
					.getSystemService(Context.ALARM_SERVICE);
			// The wakeup alarm fires one second from now even if the device sleeps, launching
			// HomeActivity as a new task with the activities above it cleared.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000,
					myActivity);

			// Exit code 2 ends the process here, so the line after this block runs only when
			// something above throws.
			System.exit(2);
		} catch (Exception ex3)
		{

		}
		defaultExceptionHandler.uncaughtException(t, e);
	}
}
