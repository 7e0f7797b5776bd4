/*
 * Thin wrappers over android.util.Log that tag every message with LOG_TAG and drop messages below
 * LOG_LEVEL, plus a long Toast helper that ignores the level.
 */
package com.jalvito.util;

import android.util.Log;
import android.widget.Toast;

import pl.jaldevo.App;

public class LogUtil {

	public static final String LOG_TAG = "Jaldevo";
	
	/**
	 * Compared against the Log priority constants, VERBOSE 2 up to ERROR 6. At VERBOSE every call
	 * logs; set to Log.WARN, logD and logI would be skipped while logW and logE still log. Nothing
	 * in this class changes it.
	 */
	private static int LOG_LEVEL = Log.VERBOSE;
	
	public static void logD(String message) {
		if (LOG_LEVEL <= Log.DEBUG) {
			Log.d(LOG_TAG, message);
		}
	}
	
	public static void logD(String message, Throwable t) {
		if (LOG_LEVEL <= Log.DEBUG) {
			Log.d(LOG_TAG, message, t);
		}
	}
	
	public static void logE(String message) {
		if (LOG_LEVEL <= Log.ERROR) {
			Log.e(LOG_TAG, message);
		}
	}
	
	public static void logE(String message, Throwable t) {
		if (LOG_LEVEL <= Log.ERROR) {
			Log.e(LOG_TAG, message, t);
		}
	}
	
	/**
	 * Uses the throwable's localized message as the log text, which can be null.
	 */
	public static void logE(Throwable t) {
		logE(t.getLocalizedMessage(), t);
	}
	
	public static void logI(String message) {
		if (LOG_LEVEL <= Log.INFO) {
			Log.i(LOG_TAG, message);
		}
	}
	
	public static void logI(String message, Throwable t) {
		if (LOG_LEVEL <= Log.INFO) {
			Log.i(LOG_TAG, message, t);
		}
	}
	
	public static void logW(String message) {
		if (LOG_LEVEL <= Log.WARN) {
			Log.w(LOG_TAG, message);
		}
	}
	
	public static void logW(String message, Throwable t) {
		if (LOG_LEVEL <= Log.WARN) {
			Log.w(LOG_TAG, message, t);
		}
	}
	
	/**
	 * Shown on the context returned by App.getContext(), with no level check.
	 */
	public static void logToast(String message) {
		Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
	}

}
