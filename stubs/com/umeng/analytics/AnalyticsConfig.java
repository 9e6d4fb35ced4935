/*
 * Stand-in for Umeng analytics' AnalyticsConfig (the statistics service is not rebuilt).
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	static boolean encrypt = false;

	public static void enableEncrypt(boolean enable) {
		encrypt = enable;
	}
}
