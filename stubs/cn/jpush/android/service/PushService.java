/*
 * Stand-in for JPush's PushService (the push service is not rebuilt). Only the flag that the
 * SDK's WifiLocator reads and sets is kept; the stand-in runs no push connection.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

	public static boolean locationStarted = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
