/*
 * Stand-in for Umeng analytics' MobclickAgent (the statistics service is not rebuilt): it accepts
 * the calls and writes the events to the log instead of uploading them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static boolean activityDurationTrack = true;
	private static long sessionContinueMillis = 30000L;
	private static UmengOnlineConfigureListener onlineConfigureListener;

	public static void openActivityDurationTrack(boolean track) {
		activityDurationTrack = track;
	}

	public static void setSessionContinueMillis(long millis) {
		sessionContinueMillis = millis;
	}

	// There is no statistics server, so no online parameters ever arrive for the listener.
	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig: no online parameters");
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		onlineConfigureListener = listener;
	}

	public static void onResume(Context context) {
		if (activityDurationTrack) {
			Log.d(TAG, "onResume " + context.getClass().getSimpleName());
		}
	}

	public static void onPause(Context context) {
		if (activityDurationTrack) {
			Log.d(TAG, "onPause " + context.getClass().getSimpleName());
		}
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "onEvent " + eventId + " " + map);
	}

	public static void onEventEnd(Context context, String eventId) {
		Log.d(TAG, "onEventEnd " + eventId);
	}
}
