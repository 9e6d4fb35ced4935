package com.fenbenex;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.fenbenex.bean.BaseInfoStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.PrivateDetailActivity;
import com.fenbenex.myinfo.PrivateLetterActivity;
import com.fenbenex.util.localphoto.CheckImageLoaderConfiguration;

/**
 * 全局应用：保存位置、屏幕、在线模式、设备与推送标识、表情表、当前用户等全局数据，
 * 启动时初始化图片加载、推送和分享。
 */
public class MyApplication extends Application {

	/** 协议号码 */
	public static String api_ver = "1.0";
	/** 设备标识：推送别名（设备号） */
	public static String deviceId = "";
	/** 设备型号 */
	public static String deviceName = Build.MODEL;
	/** 推送标识 */
	public static String pushToken = "";

	/** 最近一次定位的经纬度，0表示还没有定位 */
	public static double mLongitude = 0;
	public static double mLatitude = 0;
	public static String mAddr = "";
	public static String mCity = "";
	/** 0: idle, 1: locating, 2: a fix is cached here (see util.manager.LocationManager) */
	public static int nLocationCount = 0;

	/** 在线模式，1为在线 */
	public static int nOnline = 1;

	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/** 表情文字对应的图片资源 */
	public static HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
	public static String[] defaultExpressionName;

	/** 所有未销毁的Activity，强制退出登录时逐个关闭 */
	public static List<Activity> mAllActivity = new CopyOnWriteArrayList<Activity>();

	/** The activity resumed last and not yet paused: the one in front of the app. */
	private static Activity mTopActivity;

	public BaseInfoStruct baseInfoStruct;
	public boolean bUpdate = false;

	public String dianPingAppKey = "YOUR_DIANPING_APP_KEY";
	public String dianPingAppSecret = "YOUR_DIANPING_APP_SECRET";
	public String baiduWebAppKey = "YOUR_BAIDU_WEB_APP_KEY";

	private String token = "";
	private UserInfo userInfo;
	private User user;
	private String preAction = "com.fenbenex.collection";
	private String lastAction = "com.fenbenex.collection";
	private Activity mainActivity;
	private Activity tabChoiceActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);

		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		ShareSDK.initSDK(this);

		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		token = settings.getString("token", "");
		String registrationId = JPushInterface.getRegistrationID(this);
		pushToken = registrationId == null ? "" : registrationId;
		// 推送别名设置成功后保存在deviceId中，之前先用设备号（即将设置的别名）
		deviceId = settings.getString("deviceId", "");
		if (deviceId.equals("")) {
			String udid = JPushInterface.getUdid(this);
			deviceId = udid == null ? "" : udid;
		}

		initSmiley();
		registerActivityLifecycleCallbacks(mActivityCallbacks);
	}

	private void initSmiley() {
		String[] fileNames = getResources().getStringArray(R.array.smiley_file);
		defaultExpressionName = getResources().getStringArray(R.array.smiley_values_en);
		for (int i = 0; i < fileNames.length && i < defaultExpressionName.length; i++) {
			int rId = getResources().getIdentifier(fileNames[i], "drawable", getPackageName());
			mSmileyToRes.put(defaultExpressionName[i], rId);
		}
	}

	/**
	 * 更新定位结果，其他界面可以直接使用
	 */
	public static void setLocation(double longitude, double latitude, String addr) {
		mLongitude = longitude;
		mLatitude = latitude;
		mAddr = addr;
		nLocationCount = 2;
	}

	/**
	 * 与uid的私信会话是否正在前台
	 */
	public static boolean isChattingOnTop(int uid) {
		return isChatWith(mTopActivity, uid);
	}

	/**
	 * 与uid的私信会话是否打开着（或私信列表在前台），这时由界面自己发通知
	 */
	public static boolean isChatting(int uid) {
		if (isChattingList()) {
			return true;
		}
		for (Activity activity : mAllActivity) {
			if (isChatWith(activity, uid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 私信列表是否在前台
	 */
	public static boolean isChattingList() {
		return mTopActivity instanceof PrivateLetterActivity;
	}

	private static boolean isChatWith(Activity activity, int uid) {
		if (!(activity instanceof PrivateDetailActivity) || activity.getIntent() == null) {
			return false;
		}
		Object user = activity.getIntent().getSerializableExtra("user");
		return user instanceof User && ((User) user).getUser_id() == uid;
	}

	private ActivityLifecycleCallbacks mActivityCallbacks = new ActivityLifecycleCallbacks() {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			mAllActivity.add(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			mTopActivity = activity;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (mTopActivity == activity) {
				mTopActivity = null;
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			mAllActivity.remove(activity);
			if (mTopActivity == activity) {
				mTopActivity = null;
			}
		}
	};

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 当前用户；没有设置时由登录的用户信息生成
	 */
	public User getUser_2() {
		if (user == null && userInfo != null) {
			User u = new User();
			u.setUser_id(userInfo.getUser_id());
			u.setUser_name(userInfo.getUser_name());
			u.setUser_avatar(userInfo.getUser_avatar());
			return u;
		}
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getPreAction() {
		return preAction;
	}

	public void setPreAction(String preAction) {
		this.preAction = preAction;
	}

	public String getLastAction() {
		return lastAction;
	}

	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}

	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public Activity getTabChoiceActivity() {
		return tabChoiceActivity;
	}

	public void setTabChoiceActivity(Activity tabChoiceActivity) {
		this.tabChoiceActivity = tabChoiceActivity;
	}
}
