/*
 * Settings screen. onCreate reads the saved login token from the private "settings" preferences
 * and wires every row and the back button to onClick. onClick opens another screen, clears the
 * image disk cache or starts a version check. The offline, account and push rows first send a user
 * without a valid token to LoginActivity. A version check goes from checkVersion to versionGet on
 * a worker thread, which posts the parsed reply to mUIHandler so the toast is shown on the main
 * thread. onResume refreshes the online checkbox from the same preferences each time the screen
 * comes back.
 */
package com.fenbenex.myinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.UpdateStruct;
import com.fenbenex.bean.VersionGet;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private LinearLayout llAccountSettings;
	private LinearLayout llBinding;
	private LinearLayout llPush;
	private LinearLayout llCleanCache;
	private LinearLayout llUserGuide;
	private LinearLayout llRating;
	private LinearLayout llCheckVersion;
	private LinearLayout llFeedback;
	private LinearLayout llAboutFenbenex;
	private LinearLayout llBusinessCooperationLayout;
	private CheckBox chkOnline;
	/**
	 * Folder under the external storage root ending in path; built once in onCreate.
	 */
	private File fileDir;
	private LinearLayout llOffline;
	private static final String path = "/fenbenex/download/image/";

	private SharedPreferences mSettings;
	/**
	 * Cached login token, where empty means not logged in. It is reread before each login-gated
	 * click and used as it stands in the user guide URL.
	 */
	private String token = "";
	private boolean tokenExpired = false;

	private TextView tvBinding;
	private TextView tvPush;
	private TextView tvCheckVersion;
	private TextView tvFeedback;
	private TextView tvAccount;
	private TextView tvCleanCatch;
	private TextView tvFindFriends;
	private TextView tvUserGuide;
	private TextView tvRating;

	/**
	 * Passed as model to checkVersion and carried back in arg1. Only BY_SUB_MENU produces a toast
	 * in mUIHandler, so a BY_SYSTEM check ends with nothing shown here.
	 */
	public static final int CHECK_APP_VERSION_BY_SYSTEM = 0;
	public static final int CHECK_APP_VERSION_BY_SUB_MENU = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// onClick and bindData read the same private file. token_expired defaults to false, so
		// until something sets the flag only a missing token counts as logged out.
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		token = mSettings.getString("token", "");
		tokenExpired = mSettings.getBoolean("token_expired", false);

		llAccountSettings = (LinearLayout) findViewById(R.id.ll_account_settings);

		llOffline = (LinearLayout) findViewById(R.id.ll_settings_offline);
		llBinding = (LinearLayout) findViewById(R.id.ll_settings_bind);
		llPush = (LinearLayout) findViewById(R.id.ll_settings_push);
		llCleanCache = (LinearLayout) findViewById(R.id.ll_settings_clean_cache);
		llUserGuide = (LinearLayout) findViewById(R.id.ll_settings_user_guide);
		llRating = (LinearLayout) findViewById(R.id.ll_settings_rating);
		llCheckVersion = (LinearLayout) findViewById(R.id.ll_settings_check_version);
		llFeedback = (LinearLayout) findViewById(R.id.ll_settings_feedback);
		llAboutFenbenex = (LinearLayout) findViewById(R.id.ll_settings_about_fenbenex);
		llBusinessCooperationLayout = (LinearLayout) findViewById(R.id.ll_settings_business_cooperation);

		llAccountSettings.setOnClickListener(this);

		llOffline.setOnClickListener(this);
		llBinding.setOnClickListener(this);
		llPush.setOnClickListener(this);
		llCleanCache.setOnClickListener(this);
		llUserGuide.setOnClickListener(this);
		llRating.setOnClickListener(this);
		llCheckVersion.setOnClickListener(this);
		llFeedback.setOnClickListener(this);
		llAboutFenbenex.setOnClickListener(this);
		llBusinessCooperationLayout.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// The plain concatenation relies on path starting with a slash, giving
		// <root>/fenbenex/download/image/.
		fileDir = new File(Environment.getExternalStorageDirectory() + path);
		chkOnline = (CheckBox) findViewById(R.id.chk_online);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after onCreate, so a mode stored while another screen was
		// in front shows when this screen returns.
		bindData();
	}

	private void bindData() {
		// Mode 1, which is also the default when nothing is stored, unchecks the box; any other
		// stored value, e.g. 0, checks it.
		int onLineMode = mSettings.getInt("on_line_mode", 1);
		if (onLineMode == 1) {
			chkOnline.setChecked(false);
		} else {
			chkOnline.setChecked(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops version replies still queued on the handler so no toast appears for a destroyed
		// screen; a reply the worker thread posts after this point is still delivered.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CHECK_VERSION_SUCCESS);
			mUIHandler.removeMessages(0);
			mUIHandler.removeMessages(1);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_settings_offline:
			// Token and expiry are reread here instead of using the onCreate values, so changes to
			// the saved token made since this screen opened are seen.
			token = mSettings.getString("token", "");
			tokenExpired = mSettings.getBoolean("token_expired", false);
			// An empty token or a true token_expired flag counts as logged out; the account and
			// push rows below use the same test.
			if (token.equals("") || tokenExpired) {
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				Intent intent = new Intent(this, SettingOffLineActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_account_settings:
			token = mSettings.getString("token", "");
			tokenExpired = mSettings.getBoolean("token_expired", false);
			if (token.equals("") || tokenExpired) {
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				Intent intent = new Intent(this, AccountSetting.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_settings_bind:
			// Binding opens without the login check the neighbouring rows use.
			Intent intent = new Intent(this, BindingActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_settings_push:
			token = mSettings.getString("token", "");
			tokenExpired = mSettings.getBoolean("token_expired", false);
			if (token.equals("") || tokenExpired) {
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				Intent intentPush = new Intent(this, PushSettingActivity.class);
				startActivity(intentPush);
			}
			break;
		case R.id.ll_settings_clean_cache:
			// The cache is cleared at once, and the toast only reports it later. Example:
			// Math.random() of 0.7 gives (int)3.1 = 3, so 3000 ms; the delay is always 1000, 2000
			// or 3000 ms.
			ImageLoader.getInstance().clearDiscCache();
			// Show the confirmation after a random delay of one to three seconds
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(SettingsActivity.this, getString(R.string.cache_clean_success), Toast.LENGTH_SHORT).show();
				}
			}, ((int) (Math.random() * 3 + 1) * 1000));
			break;
		case R.id.ll_settings_user_guide:

			// The base URL already has ?call=, so each appended parameter starts with &. The token
			// is the field as last read in onCreate or by a login-gated click, and may be empty.
			String webBaseUrl = "https://www.service-host.example/mapp.php?call=common.guide.app";
			MyApplication mMyApplication = (MyApplication) getApplication();

			String api_ver = mMyApplication.api_ver; // 协议号码(必填)
			String device_type = "android"; // 手机平台(必填)
			String app_id = "YOUR_APP_ID"; // 来源站点(必填)
			String device_id = MyApplication.deviceId; // 设备标识(必填)
			String push_token = mMyApplication.pushToken; // push token
			double longitude = MyApplication.mLongitude; // 距离所在的经度
			double latitude = MyApplication.mLatitude;// 距离所在的 纬度
			int online = MyApplication.nOnline;// 在线/离线模式

			String args = "&api_ver=" + api_ver + "&device_type="
					+ device_type + "&app_id=" + app_id + "&device_id="
					+ device_id + "&push_token=" + push_token + "&longitude="
					+ longitude + "&latitude=" + latitude + "&token=" + token + "&online=" + online;

			Intent itnt = new Intent(this, WebViewActivity.class);
			itnt.putExtra("web_url", webBaseUrl + args);
			startActivity(itnt);
			overridePendingTransition(R.anim.slide_rigth_to_left_in,
					R.anim.slide_rigth_to_left_out);
			break;
		case R.id.ll_settings_rating:
			try {
				// If no installed app handles a market: link, startActivity throws, and the empty
				// catch leaves the click with no effect.
				Intent mIntent = new Intent(
						android.content.Intent.ACTION_VIEW, Uri
								.parse("market://details?id=com.fenbenex"));
				startActivity(mIntent);

			} catch (Exception e) {

			}
			break;
		case R.id.ll_settings_check_version:
			// The request is attempted only when NetState reports a connection; otherwise the
			// timeout dialog is shown at once.
			if (NetState.isConnect(SettingsActivity.this)) {
				checkVersion(CHECK_APP_VERSION_BY_SUB_MENU);

			} else {
				TimeoutErrorDialog.showTimeoutError(SettingsActivity.this);
			}
			break;
		case R.id.ll_settings_feedback:

			Intent intentFeedBack = new Intent(this, FeedBackActivity.class);
			startActivity(intentFeedBack);
			break;
		case R.id.ll_settings_about_fenbenex:

			Intent itntAboutFenbenex = new Intent(SettingsActivity.this,
					WebViewActivity.class);
			itntAboutFenbenex
					.putExtra("web_url", "http://www.service-host.example/mapp.php");
			startActivity(itntAboutFenbenex);
			overridePendingTransition(R.anim.slide_rigth_to_left_in,
					R.anim.slide_rigth_to_left_out);
			break;
		case R.id.ll_settings_business_cooperation:
			Intent itntBusiness = new Intent(SettingsActivity.this,
					WebViewActivity.class);
			itntBusiness.putExtra("web_url",
					"http://www.service-host.example/mapp.php?call=about.BusinessCooperation");
			startActivity(itntBusiness);
			overridePendingTransition(R.anim.slide_rigth_to_left_in,
					R.anim.slide_rigth_to_left_out);
			break;
		}

	}

	/**
	 * what code for version replies; it differs from 0 and 1, which onDestroy also clears.
	 */
	private static final int CHECK_VERSION_SUCCESS = 1000;

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * can show toasts even though versionGet sends from a worker thread.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_VERSION_SUCCESS:
				// Only checks started from the menu row report back. tip starts as
				// tip_app_update_needless with [#] replaced, e.g. api_ver 3 gives "v3". It becomes
				// the first server message when the list is non-empty and that text is non-null.
				if (msg.arg1 == CHECK_APP_VERSION_BY_SUB_MENU) {
					String tip = getString(R.string.tip_app_update_needless);
					tip = tip
							.replace("[#]", "v" + MyApplication.api_ver);
					// A newer version: the server's word on it is shown instead.
					UpdateStruct update = (UpdateStruct) msg.obj;
					if (update.getMessages() != null && update.getMessages().size() > 0
							&& update.getMessages().get(0).getMessage() != null) {
						tip = update.getMessages().get(0).getMessage();
					}
					Toast.makeText(SettingsActivity.this, tip,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}

	};

	/**
	 * Reads this package's versionName, fills a VersionGet request and hands it to versionGet. If
	 * the package lookup fails, localVersion stays empty and no request is sent, so the user sees
	 * nothing.
	 */
	public void checkVersion(int model) {
		// 获取当前应用的版本信息
		String localVersion = "";
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 1.拼凑json串并发送请求

		VersionGet vg = new VersionGet();
		vg.setAc("versionGet");
		vg.setAppVersion("" + localVersion);
		vg.setDeviceLang("zh_CN");
		vg.setDeviceType("android");

		if (!localVersion.equals(""))
			versionGet(vg, model);
	}

	// 开启线程请求网络
	private void versionGet(final VersionGet versionGet, final int model) {
		// Network I/O runs off the main thread, and results reach the UI only through mUIHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求地址
				String url = "http://api.service-host.example/rest/index.php";
				String data = JsonUtils.genJson(versionGet);
				String response;
				try {
					response = HttpUrlConnectionUtils.post(url, data,
							"application/json;charset=UTF-8");
					Log.i("test main", response);

					if (response != null && !response.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						UpdateStruct updateStruct = null;
						updateStruct = mapper.readValue(response,
								UpdateStruct.class);
						String success = updateStruct.getSuccess();
						// Boolean.valueOf is true only for the text "true" in any letter case;
						// null or any other value means nothing is posted.
						if (Boolean.valueOf(success)) {
							Message m = mUIHandler
									.obtainMessage(CHECK_VERSION_SUCCESS);
							m.obj = updateStruct;
							// model travels in arg1 so handleMessage can tell which caller asked.
							m.arg1 = model;
							m.sendToTarget();
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Removes a file, or a directory tree depth first; children go before their directory because
	 * File.delete fails on a non-empty directory. Does nothing when the path does not exist.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

}
