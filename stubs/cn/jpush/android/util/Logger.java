/*
 * Stand-in for JPush's internal Logger (the push service is not rebuilt). Its callers pass no
 * message, so each call logs the place it was called from.
 */
package cn.jpush.android.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "JPush";

	public static void debug() {
		Log.d(TAG, caller());
	}

	public static void warn() {
		Log.w(TAG, caller());
	}

	public static void error() {
		Log.e(TAG, caller());
	}

	private static String caller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		return stack.length > 2 ? stack[2].toString() : "";
	}
}
