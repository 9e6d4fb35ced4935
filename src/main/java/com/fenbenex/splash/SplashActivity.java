/*
 * Shows the splash layout for 1.5 seconds, then opens GuideActivity when the installed version
 * code is newer than the one saved in preferences, or HomePageActivity otherwise. onCreate sets up
 * Umeng analytics and schedules that timer. It then loads the installed version code and copies
 * the saved location, online mode and screen size into static fields of MyApplication. On a newer
 * version it saves the new code and clears cached DianPing data. A missing local database file is
 * copied from assets on a separate thread, and onDestroy cancels the timer so navigation does not
 * fire after the activity is gone.
 */
package com.fenbenex.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.DianPingInfoManager;
import com.fenbenex.constants.Constants;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.utils.DbHelper;
import com.fenbenex.utils.DensityUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SplashActivity extends UmengCoutingBaseActivity {
	private int nVersionCode;
	private int nLocVersionCode;
	private DensityUtil mDensityUtil;
	/**
	 * Milliseconds the splash stays up before the timer navigates.
	 */
	private long splashDelay = 1500;
	private double dLatitude;
	private double dLongitude;
	private SharedPreferences settings;
	private MyApplication app;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		//友盟统计页面
		MobclickAgent.openActivityDurationTrack(false);
		AnalyticsConfig.enableEncrypt(true);
		MobclickAgent.updateOnlineConfig(this);
		// Sets the session continuation interval to 3 minutes (1000 * 60 * 3 = 180000 ms).
		MobclickAgent.setSessionContinueMillis(1000 * 60 * 3);
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {

			}
		});
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		nLocVersionCode = settings.getInt("version_code", 0);
		mDensityUtil = new DensityUtil(this);

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's thread 1.5 s later, by which time onCreate has set
				// nVersionCode. nLocVersionCode still holds the value read before the update
				// below, so an upgrade goes to the guide. Example: on first install the saved code
				// is 0 and the installed code is 5; 0 < 5, so goGuide runs.
				if (nLocVersionCode < nVersionCode) {
					goGuide();
				} else {
					goHome();
				}
			}
		};
		timer = new Timer();
		timer.schedule(task, splashDelay);

		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// If the lookup fails, nVersionCode stays 0; with the default saved code of 0 the
			// timer then goes home.
			nVersionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		app = (MyApplication) getApplication();

		// Location is stored as strings. With none saved, both default to "0" and parse to 0.0; a
		// saved value that is not a number throws NumberFormatException here.
		dLatitude = Double.parseDouble(settings.getString("last_latitude", "0"));
		dLongitude = Double.parseDouble(settings.getString("last_longitude", "0"));
		MyApplication.mLatitude = dLatitude;
		MyApplication.mLongitude = dLongitude;

		// Online mode defaults to 1 when it was never saved.
		int online = settings.getInt("on_line_mode", 1);
		MyApplication.nOnline = online;

		// The static screen size is updated only when both dimensions are positive; otherwise any
		// earlier values stay.
		if (mDensityUtil.getScreenWidth() > 0 && mDensityUtil.getScreenHeight() > 0) {
			MyApplication.screenWidth = mDensityUtil.getScreenWidth();
			MyApplication.screenHeight = mDensityUtil.getScreenHeight();
		}
		// Runs once per upgrade, because saving the new code makes the next launch compare equal.
		if (nLocVersionCode < nVersionCode) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("version_code", nVersionCode);
			editor.commit();

			DianPingInfoManager mdDianPingInfoManager = new DianPingInfoManager(this);
			mdDianPingInfoManager.deleteCacheData();
		}

		initDataBase();
	}

	private void initDataBase() {
		// The existence check and the copy both use the same external-storage directory and file
		// name.
		File dataBase = new File(Environment.getExternalStorageDirectory() + Constants.CACHE_DATABASE,"fenbenex_wine.db");

		if (!dataBase.exists()) {
			// The copy runs on its own thread so onCreate does not wait, which means navigation
			// can happen before the copy finishes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					DbHelper.copyFilefromAssets(SplashActivity.this, "heshadbsql.db",
							Environment.getExternalStorageDirectory() + Constants.CACHE_DATABASE, "fenbenex_wine.db");
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void goHome() {
		Intent intent = new Intent(this, HomePageActivity.class);
		startActivity(intent);
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Cancelling stops a pending navigation if the activity is destroyed before the delay
			// ends.
			timer.cancel();
		}
		System.gc();
	}

	/**
	 * Returns a JSON string with "mac" and "device_id". When the device id is empty it falls back
	 * to the MAC address, then to ANDROID_ID. Any exception is logged and null is returned.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String device_id = tm.getDeviceId();

			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if( TextUtils.isEmpty(device_id) ){
				device_id = mac;
			}

			if( TextUtils.isEmpty(device_id) ){
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
