/*
 * Sends SDK log lines to logcat and, while saving is on, appends a timestamped copy to a file.
 * Call create(Context) first; without it startSaveLogs does nothing. One flag turns both outputs
 * off.
 */
package com.branoro.msmartsdk.common.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log: android.util.Log behind one switch, and optionally a copy of every line in a file
 * (create(Context) picks the app's external files folder, startSaveLogs/stopSaveLogs open and close it).
 */
public final class LogUtils {
	private static final String TAG = "MSmartSDK";
	private static final String LOG_FILE = "msmartsdk.log";

	/**
	 * Starts as true, so the SDK logs until enableLog(false) is called.
	 */
	private static boolean enabled = true;
	private static File logDir;
	private static PrintWriter fileWriter;

	private LogUtils() {
	}

	public static void enableLog(boolean enable) {
		enabled = enable;
	}

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void create(Context context) {
		// getExternalFilesDir can return null when shared storage is not available; startSaveLogs
		// then stays a no-op.
		logDir = context.getExternalFilesDir(null);
	}

	public static synchronized void startSaveLogs() {
		// Calling it again while a file is open keeps the existing writer.
		if (fileWriter != null || logDir == null) {
			return;
		}
		try {
			logDir.mkdirs();
			// Opens in append mode, so earlier runs' lines are kept; auto-flush on println writes
			// each line out at once.
			fileWriter = new PrintWriter(new FileWriter(new File(logDir, LOG_FILE), true), true);
		} catch (IOException e) {
			Log.e(TAG, "open log file failed : " + e.getMessage());
		}
	}

	public static synchronized void stopSaveLogs() {
		if (fileWriter != null) {
			// Uses the same lock as writing, so the file cannot close in the middle of a line.
			fileWriter.close();
			fileWriter = null;
		}
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		log(Log.VERBOSE, tag, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	/** Logs String.format(format, args) under the SDK tag. */
	public static void i(String format, Object... args) {
		// Formats with Locale.US, so numbers keep ASCII digits and '.' in every device locale.
		i(TAG, String.format(Locale.US, format, args));
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	private static void log(int priority, String tag, String msg) {
		if (!enabled) {
			return;
		}
		// String.valueOf turns a null message into "null", so a null message is still printed as
		// text.
		Log.println(priority, tag, String.valueOf(msg));
		// Locks the class, the same monitor the synchronized start and stop methods use, so lines
		// from several threads never interleave and never hit a closing writer.
		synchronized (LogUtils.class) {
			if (fileWriter != null) {
				// Each file line reads "2024-01-02 03:04:05.678 tag: msg" in device local time.
				fileWriter.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
						+ " " + tag + ": " + msg);
			}
		}
	}
}
