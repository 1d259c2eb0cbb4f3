/*
 * Wraps android.util.Log under one fixed tag and writes a marker text in place of a null message.
 */
package com.zenlenor.wafalld.utils;

import android.util.Log;

public class Logcat {

	private static final String TAG = "WafaLLD";
	/**
	 * Compile-time constant; with true, every call logs, and false silences both methods.
	 */
	private static final boolean DEBUG = true;

	public static void d(String str) {
		if (DEBUG)
			Log.d(TAG, str != null ? str : "<error Logcat> string null !");
	}

	public static void e(String str) {
		if (DEBUG)
			Log.e(TAG, str != null ? str : "<error Logcat> string null !");
	}
}
