/*
 * Stand-in for the krislq cache sample's Constants: the directory its cached files live in.
 */
package com.krislq.cache;

import android.os.Environment;

public class Constants {

	public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/krislq/cache";
}
