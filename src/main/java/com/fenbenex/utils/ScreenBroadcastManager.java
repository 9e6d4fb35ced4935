package com.fenbenex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕的开、关和解锁。screenStatus是最近收到的动作，如Intent.ACTION_SCREEN_OFF。
 */
public class ScreenBroadcastManager {

	public String screenStatus;

	private boolean bRegistered = false;

	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			screenStatus = intent.getAction();
		}
	};

	public void startScreenBroadcastReceiver(Context context) {
		if (bRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(mScreenReceiver, filter);
		bRegistered = true;
	}

	public void stopScreenStateUpdate(Context context) {
		if (bRegistered) {
			context.unregisterReceiver(mScreenReceiver);
			bRegistered = false;
		}
	}
}
