/*
 * Returns the device API level read from Build.VERSION.SDK_INT, or 0 if a NumberFormatException is
 * caught.
 */
package com.fenbenex.util.manager;

import android.os.Build;

public class AndroidVersionManager {

	/**
	 * 获取android系统的sdk版本
	 * */
	public static int getSDKVersionNumber() {
		int sdkVersion;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}
}
