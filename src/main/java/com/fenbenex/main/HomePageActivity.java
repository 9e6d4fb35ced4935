package com.fenbenex.main;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.UpdateStruct;
import com.fenbenex.bean.UserCountPrivate;
import com.fenbenex.bean.UserCountPrivateStruct;
import com.fenbenex.bean.VersionGet;
import com.fenbenex.util.manager.LocationManager;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;

import java.io.File;
import java.util.Set;

/**
 * The home: a TabActivity whose bottom RadioGroup switches the four tabs (action, choice wine at
 * index 1, worth buy, my). It keeps the JPush alias and the saved deviceId, the last location,
 * the version check with its download, the token-expired receiver and the badge on the "my" tab.
 */
public class HomePageActivity extends TabActivity implements TagAliasCallback,
		LocationManager.UpdateLocationInfo {
	private static final String[] TABS = { "action", "choice", "worth_buy", "my" };
	private static final int[] TAB_IDS = { R.id.main_tab_0, R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3 };
	private static final int CHECK_VERSION_SUCCESS = 1000;
	private static final int GET_USER_COUNT_PRIVATE = 1001;

	private TabHost tabHost;
	private RadioGroup radioGroup;
	private TextView tvAllMsgTip;
	private SharedPreferences settings;
	private LocationManager mLocationManager;
	private boolean bSetAlias = false;
	private MyApplication app;
	private long mDownloadId = -1;

	private BroadcastReceiver mTokenExpiredReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBottomTip(0);
		}
	};

	/** The update download has ended: its package is offered for install. */
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2) != mDownloadId) {
				return;
			}
			Cursor c = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE))
					.query(new DownloadManager.Query().setFilterById(mDownloadId));
			if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				MainPageActivity.installApk(HomePageActivity.this,
						new File(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath()));
			}
			c.close();
		}
	};

	/** A web page asks for a tab of the home (page_id 15-19): the action tab comes to the front. */
	private BroadcastReceiver mTabSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			radioGroup.check(R.id.main_tab_0);
		}
	};

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_USER_COUNT_PRIVATE) {
				updateBottomTip(msg.arg1);
			} else if (msg.what == CHECK_VERSION_SUCCESS) {
				final UpdateStruct updateStruct = (UpdateStruct) msg.obj;
				if (updateStruct.getMessages() == null || updateStruct.getMessages().isEmpty()
						|| updateStruct.getMessages().get(0).getMessage() == null) {
					app.bUpdate = false;
					return;
				}
				app.bUpdate = true;
				new AlertDialog.Builder(HomePageActivity.this, R.style.MyHoloDialog)
						.setTitle(R.string.tip_app_update_title)
						.setMessage(updateStruct.getMessages().get(0).getMessage())
						.setNegativeButton(R.string.tip_app_update_negative, null)
						.setPositiveButton(R.string.tip_app_update_positive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadApk(updateStruct.getDownloadurl_apk());
							}
						}).create().show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ShareSDK.initSDK(this);
		app = (MyApplication) getApplication();
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		tabHost = getTabHost();
		Class<?>[] tabClasses = { TabActionActivity.class, TabChoiceWineActivity.class,
				TabWorthBuyActivity.class, TabMyActivity.class };
		for (int i = 0; i < TABS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(TABS[i]).setIndicator(TABS[i])
					.setContent(new Intent(this, tabClasses[i])));
		}
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						tabHost.setCurrentTab(i);
					}
				}
			}
		});
		radioGroup.check(R.id.main_tab_0);
		tvAllMsgTip = (TextView) findViewById(R.id.tv_all_msg_tip);
		findViewById(R.id.btn_camera).setVisibility(View.GONE);
		registerReceiver(mTokenExpiredReceiver, new IntentFilter("com.fenbenex.token.expired"));
		registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(mTabSelectedReceiver, new IntentFilter("com.fenbenex.tabselectedfrom_js"));
		mLocationManager = new LocationManager(this);
		mLocationManager.setmUpLocationInfo(this);
		mLocationManager.startLocation();
		checkVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!bSetAlias) {
			JPushInterface.init(this);
			JPushInterface.setAlias(this, JPushInterface.getUdid(this), this);
		}
		JPushInterface.onResume(this);
		if (!settings.getString("token", "").equals("") && !settings.getBoolean("token_expired", false)) {
			getUserCountPrivate();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mTokenExpiredReceiver);
		unregisterReceiver(mDownloadReceiver);
		unregisterReceiver(mTabSelectedReceiver);
		mLocationManager.stopLocation();
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	public int getCurrentIndex() {
		return tabHost.getCurrentTab();
	}

	public void showBottomTab(boolean show) {
		radioGroup.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Shows the unread count on the "my" tab, "99+" past 99, nothing for 0. */
	public void updateBottomTip(int count) {
		tvAllMsgTip.setText(count > 99 ? "99+" : count + "");
		tvAllMsgTip.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void gotResult(int statusCode, String alias, Set<String> tags) {
		bSetAlias = statusCode == 0;
		if (bSetAlias) {
			MyApplication.deviceId = alias;
			settings.edit().putString("deviceId", alias).commit();
		}
	}

	@Override
	public void updateLocationInfo(double longitude, double latitude, String addr, int errorcode) {
		if (longitude == 0 || latitude == 0) {
			return;
		}
		MyApplication.setLocation(longitude, latitude, addr);
		settings.edit().putString("last_longitude", longitude + "")
				.putString("last_latitude", latitude + "").commit();
	}

	private void checkVersion() {
		final VersionGet versionGet = new VersionGet();
		try {
			versionGet.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		versionGet.setAc("versionGet");
		versionGet.setDeviceLang("zh_CN");
		versionGet.setDeviceType("android");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = HttpUrlConnectionUtils.post("https://api3.service.example/rest/index.php",
							JsonUtils.genJson(versionGet), "application/json;charset=UTF-8");
					UpdateStruct updateStruct = new ObjectMapper().readValue(response, UpdateStruct.class);
					if (Boolean.valueOf(updateStruct.getSuccess())) {
						mHandler.obtainMessage(CHECK_VERSION_SUCCESS, updateStruct).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** Fetches the counts of what is new for the user, which TabMyActivity also shows, for the badge on "my". */
	private void getUserCountPrivate() {
		final String token = settings.getString("token", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UserCountPrivateStruct struct = new ObjectMapper().readValue(HttpUrlConnectionUtils.get(
							"https://api.vendor.example/rest/index.php?ac=get_user_count_private&token=" + token, ""),
							UserCountPrivateStruct.class);
					UserCountPrivate c = struct.getCount_private();
					if (Boolean.valueOf(struct.getSuccess()) && c != null) {
						mHandler.obtainMessage(GET_USER_COUNT_PRIVATE, c.getNew_msg() + c.getNew_scan()
								+ c.getCount_event_me() + c.getCount_event_other() + c.getNew_visitor()
								+ c.getNew_follow() + c.getNew_about_me(), 0).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void downloadApk(String url) {
		if (url == null || url.equals("")) {
			return;
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(getString(R.string.app_update));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "fenbenex.apk");
		mDownloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
	}
}
