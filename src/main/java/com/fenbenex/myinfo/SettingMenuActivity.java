/*
 * Runs a settings menu screen whose clicks open the friend, account, binding, push, feedback and
 * guide screens, clear the image loader's disc cache, open a store page or check for an app
 * update. The account and push items reread the login state from the "settings" preferences on
 * each click and send a missing or expired session to the login screen. The online checkbox is
 * loaded from "on_line_mode" in onCreate and written back in onStop. An update check posts its
 * request on a worker thread and hands the parsed reply to mUIHandler, which shows the result on
 * the main thread.
 */
package com.fenbenex.myinfo;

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

public class SettingMenuActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvFindFriends, tvAccount, tvBinding, tvPush, tvUserGuide,
			tvCleanCatch, tvRating, tvFeedback, tvCheckVersion;
	private Button btnBack;
	private File fileDir;
	private static final String path = "/fenbenex/download/image/";
	private CheckBox chkOnline;
	private String token = "";
	private boolean tokenExpired = false;
	private SharedPreferences mSettings;
	/**
	 * Message code that carries a successful update reply from the worker thread to mUIHandler.
	 */
	private static final int CHECK_VERSION_SUCCESS = 1000;
	/**
	 * The two check types travel as Message.arg1, and the handler only shows a toast for
	 * CHECK_APP_VERSION_BY_SUB_MENU.
	 */
	public static final int CHECK_APP_VERSION_BY_SYSTEM = 0;
	public static final int CHECK_APP_VERSION_BY_SUB_MENU = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_menu);
		mSettings = this.getSharedPreferences("settings", MODE_PRIVATE);
		token = mSettings.getString("token", "");
		tokenExpired = mSettings.getBoolean("token_expired", false);

		tvFindFriends = (TextView) this.findViewById(R.id.tv_find_friends);
		tvFindFriends.setOnClickListener(this);
		tvAccount = (TextView) this.findViewById(R.id.tv_account_setting);
		tvAccount.setOnClickListener(this);
		tvBinding = (TextView) this.findViewById(R.id.tv_binding_setting);
		tvBinding.setOnClickListener(this);
		tvPush = (TextView) this.findViewById(R.id.tv_push_setting);
		tvPush.setOnClickListener(this);
		tvUserGuide = (TextView) this.findViewById(R.id.tv_user_guide);
		tvUserGuide.setOnClickListener(this);
		tvFeedback = (TextView) this.findViewById(R.id.tv_feedback);
		tvFeedback.setOnClickListener(this);
		tvCleanCatch = (TextView) this.findViewById(R.id.tv_clean_cache);
		tvCleanCatch.setOnClickListener(this);
		tvRating = (TextView) this.findViewById(R.id.tv_rating);
		tvRating.setOnClickListener(this);
		tvCheckVersion = (TextView) this.findViewById(R.id.tv_check_version);
		tvCheckVersion.setOnClickListener(this);

		btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		fileDir = new File(Environment.getExternalStorageDirectory() + path);
		chkOnline = (CheckBox) this.findViewById(R.id.chk_online);
		bindData();
	}

	private void bindData() {
		// A stored 1, or a missing key, means online and leaves the box unchecked. Any other
		// value, such as the 2 that onStop writes, checks it.
		int online = mSettings.getInt("on_line_mode", 1);
		if (online == 1) {
			chkOnline.setChecked(false);
		} else {
			chkOnline.setChecked(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves whatever the box shows when the screen stops. commit() writes synchronously, and
		// the value is mirrored into MyApplication.nOnline so that the guide URL and other readers
		// of that global see it without reading preferences again.
		SharedPreferences.Editor editSettings = mSettings.edit();
		int online = 1;
		if (chkOnline.isChecked()) {
			online = 2;
		}
		editSettings.putInt("on_line_mode", online);
		editSettings.commit();
		MyApplication.nOnline = online;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_rating:
			try {
				// A market: URI needs an installed store app to resolve. If none exists,
				// startActivity throws, the empty catch swallows it, and the click does nothing.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenbenex"));
				startActivity(i);
			} catch (Exception e1) {
			}
			break;
		case R.id.tv_feedback:
			Intent it = new Intent(this, FeedBackActivity.class);
			startActivity(it);
			break;
		case R.id.tv_find_friends:
		{
			Intent intentFindFriends = new Intent(this, AddFriendsActivity.class);
			this.startActivity(intentFindFriends);
			break;
		}
		case R.id.tv_account_setting:
		{
			// The token is read again here instead of using the onCreate copy, because a login may
			// have finished on another screen since then. This also refreshes the field that the
			// guide URL uses later.
			token = mSettings.getString("token", "");
			tokenExpired = mSettings.getBoolean("token_expired", false);
			// An empty token or a set expired flag both count as logged out and lead to
			// LoginActivity with the slide-up animation.
			if (token.equals("") || tokenExpired) {
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				Intent intentAccount = new Intent(this, AccountSetting.class);
				startActivity(intentAccount);
			}
			break;
		}
		case R.id.tv_binding_setting:
		{
			Intent intentBinding = new Intent(this, BindingActivity.class);
			startActivity(intentBinding);
			break;
		}
		case R.id.tv_push_setting:
		{
			// Same login rule as the account item: read fresh, and an empty or expired token goes
			// to login first.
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
		}
		case R.id.tv_user_guide:
			String apiVer = MyApplication.api_ver;
			String deviceType = "android";
			String appId = "YOUR_APP_ID";
			String deviceId = MyApplication.deviceId;
			String pushToken = MyApplication.pushToken;
			double longtitude = MyApplication.mLongitude;
			double latitude = MyApplication.mLatitude;
			// Holds the last value written by an onStop here or elsewhere (1 online, 2 not), or
			// whatever MyApplication held before that.
			int online = MyApplication.nOnline;
			
			String webUrlBase = "https://www.company.example/mapp.php?call=common.guide.app";
			// Parameters are appended raw in a fixed order. token is this activity's field, so it
			// holds the value from onCreate or from the last account or push click. For example,
			// api_ver "2" and online 1 give "...&api_ver=2&device_type=android...&online=1".
			String webUrlPara = "&api_ver=" + apiVer
					+ "&device_type=" + deviceType
					+ "&app_id=" + appId
					+ "&device_id=" + deviceId
					+ "&push_token=" + pushToken
					+ "&longitude=" + longtitude
					+ "&latitude=" + latitude
					+ "&token=" + token
					+ "&online=" + online;
			String url = webUrlBase + webUrlPara;
			Intent intentUserGuide = new Intent(this, WebViewActivity.class);
			intentUserGuide.putExtra("web_url", url);
			startActivity(intentUserGuide);
			overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			break;
		case R.id.tv_clean_cache:
			// The disc cache is cleared at once, and the toast is deliberately shown later.
			ImageLoader.getInstance().clearDiscCache();
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(SettingMenuActivity.this, getString(R.string.cache_clean_success), Toast.LENGTH_SHORT).show();
				}
			}, ((int)(Math.random()*3 + 1)) * 1000);
			break;
		case R.id.tv_check_version:
			// Without a connection, no request is made and the timeout dialog is shown instead.
			if (NetState.isConnect(this)) {
				checkVersion(CHECK_APP_VERSION_BY_SUB_MENU);
			} else {
				TimeoutErrorDialog.showTimeoutError(this);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Reads the installed versionName. If the package lookup fails, appVersion stays "" and no
	 * request is sent. Callers pass one of the CHECK_APP_VERSION_BY_* types, which decides later
	 * whether a toast appears.
	 */
	public void checkVersion(final int checkVersionType) {
		String appVersion = "";
		PackageInfo pInfo;
		try {
			pInfo = getApplicationContext().getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		VersionGet versionGet = new VersionGet();
		versionGet.setAc("versionGet");
		versionGet.setAppVersion(appVersion + "");
		// The language and device type are fixed values, not read from the device.
		versionGet.setDeviceLang("zh_CN");
		versionGet.setDeviceType("android");
		if (!appVersion.equals("")) {
			versionGet(versionGet, checkVersionType);
		}
	}
	/**
	 * HttpUrlConnectionUtils.post blocks, so the request runs on a new thread, and the result
	 * reaches the UI only through mUIHandler.
	 */
	private void versionGet(final VersionGet versionGet, final int checkVersionType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api3.company.example/rest/index.php";
				String jsonData = JsonUtils.genJson(versionGet);
				String json = "";
				try {
					json = HttpUrlConnectionUtils.post(url, jsonData, "application/json;charset=UTF-8");
					Log.i("test main", json);
					// A null or empty reply ends the thread silently, so the user sees no toast at
					// all.
					if (null == json || json.equals("")) {
						return;
					}
					ObjectMapper mapper = new ObjectMapper();
					UpdateStruct result = mapper.readValue(json, UpdateStruct.class);
					String success = result.getSuccess();
					// Boolean.valueOf is true only for "true" in any letter case. A null or any
					// other text gives false, and no message is sent.
					Boolean b = Boolean.valueOf(success);
					if (b == true) {
						Message m = mUIHandler.obtainMessage(CHECK_VERSION_SUCCESS);
						m.obj = result;
						// arg1 carries the check type so that the handler can tell a
						// menu-triggered check from a system one.
						m.arg1 = checkVersionType;
						m.sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Created without a Looper argument during the activity's construction on the main thread, so
	 * handleMessage runs on the UI thread and may show toasts.
	 */
	private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
  		  case CHECK_VERSION_SUCCESS:
  			  // Checks with CHECK_APP_VERSION_BY_SYSTEM reach this point but produce nothing.
  			  if (msg.arg1 == CHECK_APP_VERSION_BY_SUB_MENU) {
	      			String strNeedlessUpdate = getString(R.string.tip_app_update_needless);
	      			// The "[#]" placeholder is replaced with "v" plus the API version, so api_ver
	      			// "3" shows as "v3".
	      			strNeedlessUpdate = strNeedlessUpdate.replace("[#]", "v" + MyApplication.api_ver);
	      			// A newer version: the server's word on it is shown instead.
	      			UpdateStruct update = (UpdateStruct) msg.obj;
	      			// The server text replaces the local string only when the messages list is
	      			// non-null and non-empty and its first entry has a non-null message. Otherwise
	      			// the local text stays.
	      			if (update.getMessages() != null && update.getMessages().size() > 0
	      					&& update.getMessages().get(0).getMessage() != null) {
	      				strNeedlessUpdate = update.getMessages().get(0).getMessage();
	      			}
	      			Toast.makeText(SettingMenuActivity.this,
	      					strNeedlessUpdate, Toast.LENGTH_SHORT).show();
  			  }
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Deletes depth-first: a file is removed directly, while a directory first has each child
	 * deleted through this same method and is then removed by the final delete(). A path that does
	 * not exist is skipped.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}
}
