package com.fenbenex;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.wellaza.BarcodeXpress.BXCamera.BXCameraActivity;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.barcode.TabScannedActivity;
import com.fenbenex.bean.BaseInfoStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.UpdateMessage;
import com.fenbenex.bean.UpdateStruct;
import com.fenbenex.bean.VersionGet;
import com.fenbenex.constants.Constants;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.myinfo.AboutFenbenex;
import com.fenbenex.util.manager.LocationManager;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class MainActivity extends TabActivity implements TagAliasCallback,
		View.OnClickListener, LocationManager.UpdateLocationInfo {
	private static final String TAG = "MainActivity";
	private static final int ERRORS = 4;

	private static final String DISCOVER = "discover";
	public static final String CHOICE = "choice";
	private static final String MYINFO = "myinfo";
	private static final String MORE = "more";
	private static final String COLLECTION = "collection";

	private boolean willfinish = false;
	static TabHost tabHost;

	TabHost.TabSpec tabSpec;

	TextView mDisplay;

	// 设置
	private static SharedPreferences settings;
	private boolean bRegister = false;
	private boolean bSetAlias = false;

	private static boolean APP_VISIBLE_FLAG = false;
	private MyApplication app;

	public static HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
	public static String[] defaultExpressionFileName;
	public static Integer[] defaultExpressionFileId;
	public static String[] defaultExpressionName;

	AsyncTask<Void, Void, Void> mRegisterTask;

	private String intentAction = "com.fenbenex.collection";
	private TextView tvAllMsgTip;
	private ImageView ivAllMsgTip;

	private BaseInfoStruct mBaseInfoStruct;

	private DisplayMetrics metrics = new DisplayMetrics();
	private int screenWidth;
	private int screenHeight;

	private Button btnCamera;
	private PopupWindow mPopWind;
	private Button btnSearchBarcode;
	private Button btnSharePhoto;
	/**
	 * 连接超时
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	/**
	 * 获取基本信息成功标志位
	 */
	private static final int GET_BASE_MESSAGE_INFO = 5;
	/**
	 * 获取基本信息出错标志位
	 */
	private static final int GET_BASE_MESSAGE_INFO_ERROR = 6;

	// 在启动activity的时候使用
	public static final int INTENT_FROM_CAMERA = 11;
	public static final int INTENT_FROM_PHOTO_ALBUM = 12;
	public static final int INTENT_FROM_PHOTO_ZOOM = 13;

	private int count = 0;
	private long lastTime = 0;

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.main_tab_0:
				tabHost.setCurrentTabByTag(COLLECTION);
				app.setLastAction(app.getPreAction());
				app.setPreAction("com.fenbenex.collection");
				Log.i("app pre", app.getPreAction());
				Log.i("app last", app.getLastAction());
				ImageLoader.getInstance().clearMemoryCache();
				break;
			case R.id.main_tab_1:
				tabHost.setCurrentTabByTag(CHOICE);
				app.setLastAction(app.getPreAction());
				app.setPreAction("com.fenbenex.choice");
				Log.i("app pre", app.getPreAction());
				Log.i("app last", app.getLastAction());
				ImageLoader.getInstance().clearMemoryCache();
				break;
			case R.id.main_tab_2:
				Log.i("test ", "MainActivity onckeckedChangeListener");
				tabHost.setCurrentTabByTag(MYINFO);
				app.setLastAction(app.getPreAction());
				app.setPreAction("com.fenbenex.myinfo");
				Log.i("app pre", app.getPreAction());
				Log.i("app last", app.getLastAction());
				ImageLoader.getInstance().clearMemoryCache();
				break;
			case R.id.main_tab_3:
				tabHost.setCurrentTabByTag(MORE);
				app.setLastAction(app.getPreAction());
				app.setPreAction("com.fenbenex.more");
				Log.i("app pre", app.getPreAction());
				Log.i("app last", app.getLastAction());
				getBaseInfo();
				ImageLoader.getInstance().clearMemoryCache();
				break;
			}
		}
	};

	private Thread downLoadThread;
	private int mProgress;
	private int times;
	private static final String savePath = Environment
			.getExternalStorageDirectory() + "/fenbenex/apk/";
	private static final String saveFileName = savePath + "fenbenex.apk";
	private static final int WHAT_DID_LOAD_DATA = 2;

	private String newMessage;
	private String updateAppUrl;
	private static final int PREPARE_DOWNLOAD_IMG = 3;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notiBuilder;
	private static final int DOWN_APK_UPDATE = 11;
	private static final int DOWN_APK_OVER = 12;
	private static final int UPDATE_VERSION_PROGRESS = 10;
	private static final int CHECK_VERSION_SUCCESS = 1000;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CHECK_VERSION_SUCCESS:
				UpdateStruct updateStruct = (UpdateStruct) msg.obj;
				if (updateStruct.getMessages() != null
						&& updateStruct.getMessages().size() > 0) {
					UpdateMessage updateMessage = updateStruct.getMessages()
							.get(0);
					updateAppUrl = updateStruct.getDownloadurl_apk();
					if (updateMessage != null
							&& updateMessage.getMessage() != null) {
						app.bUpdate = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this, R.style.MyHoloDialog);
						builder.setTitle(R.string.tip_app_update_title);
						builder.setMessage(updateMessage.getMessage());
						builder.setMessage(updateMessage.getMessage());
						builder.setNegativeButton(
								R.string.tip_app_update_negative,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});

						builder.setPositiveButton(
								R.string.tip_app_update_positive,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent i = new Intent();
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										PendingIntent contentIntent = PendingIntent
												.getActivity(MainActivity.this,
														0,
														i,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notiBuilder
												.setContentIntent(contentIntent);
										notiBuilder.setOngoing(true); // 将Ongoing设为true
										// 那么notification将不能滑动删除
										downloadApk();
										showNotification();
									}
								});

						builder.create().show();
					} else {
						app.bUpdate = false;
					}
				}
				break;
			default:
				break;
			}
		}

	};
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(MainActivity.this);
				break;
			case GET_BASE_MESSAGE_INFO:
				if (msg.obj != null) {
					app.baseInfoStruct = (BaseInfoStruct) msg.obj;
					updateUI();
				}
				break;
			case GET_BASE_MESSAGE_INFO_ERROR:
				updateUI();
				break;
			case UPDATE_VERSION_PROGRESS:
				int progress = msg.arg1;
				if (progress >= 0 && progress <= 100) {
					notiBuilder.setProgress(100, progress, false);
					showNotification();
				}
				break;
			case DOWN_APK_UPDATE:
				notiBuilder.setProgress(100, mProgress, false);
				notiBuilder.setContentText(getString(R.string.fenbenex_apk_downloading));
				notiBuilder.setContentInfo(mProgress + "%");
				notiBuilder.setOngoing(true); // 将Ongoing设为true

				showNotification();
				break;
			case DOWN_APK_OVER:
				notificationManager.cancel(notification_id);
				installApk();
				break;

			case ERRORS:
				try {
					if (msg.obj != null) {
						BaseStruct mBaseStruct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(MainActivity.this, mBaseStruct);
					}
				} catch (Exception ex) {
				}
				break;
			}

		}
	};

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(updateAppUrl);
				// 创建连接
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();

				File file = new File(savePath);
				// 判断文件目录是否存在
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(saveFileName);
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];

				// 每读取512次更新一次进度
				while (true) {
					int numread = is.read(buf);
					count += numread;
					times++;
					if (times == 512 || apkFile.length() == length) {
						mProgress = (int) (((float) count / length) * 100);
						mUIHandler.sendEmptyMessage(DOWN_APK_UPDATE);
						times = 0;
					}
					if (numread <= 0) {
						// 下载完成通知安装
						mUIHandler.sendEmptyMessage(DOWN_APK_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				}

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				onApkDownloadFailed();
			} catch (IOException e) {
				e.printStackTrace();
				onApkDownloadFailed();
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

	};
	private DownloadManager downloadManager;
	private long downloadId = 0;
	private File photoFile;
	private int notification_id = 19170000;
	protected boolean mIsFromOtherApp = false;

	private LocationManager mLocationManager;
	private static final int LOCATE_INTERVAL = 2 * 60 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ShareSDK.initSDK(this);
		app = (MyApplication) getApplication();
		app.setMainActivity(this);

		app.setPreAction(intentAction);

		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);

		tabHost = getTabHost();

		tabHost.addTab(tabHost
				.newTabSpec(COLLECTION)
				.setIndicator(COLLECTION)
				.setContent(
						new Intent(MainActivity.this, TabDiscoverActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec(CHOICE)
				.setIndicator(CHOICE)
				.setContent(
						new Intent(MainActivity.this, TabChoiceActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec(MYINFO)
				.setIndicator(MYINFO)
				.setContent(
						new Intent(MainActivity.this,
								TabScannedActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(MORE).setIndicator(MORE)
				.setContent(new Intent(MainActivity.this, AboutFenbenex.class)));

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		View popView = LayoutInflater.from(this).inflate(R.layout.pop_camera,
				null);
		mPopWind = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWind.setOutsideTouchable(true);
		mPopWind.setBackgroundDrawable(new BitmapDrawable());
		mPopWind.setAnimationStyle(R.style.Pop_camera_rise_up);
		btnSearchBarcode = (Button) popView
				.findViewById(R.id.btn_camera_search_barcode);
		btnSharePhoto = (Button) popView
				.findViewById(R.id.btn_camera_share_photo);
		btnSearchBarcode.setOnClickListener(this);
		btnSharePhoto.setOnClickListener(this);
		tvAllMsgTip = (TextView) findViewById(R.id.tv_all_msg_tip);
		ivAllMsgTip = (ImageView) findViewById(R.id.iv_all_msg_tip);
		btnCamera = (Button) findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(this);
		btnCamera.setFocusable(false);

		// 获取屏幕大小
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		MyApplication.screenWidth = screenWidth;
		MyApplication.screenHeight = screenHeight;
		settings.getString("token", "");

		Intent mIntent = getIntent();
		if (mIntent != null) {
			intentAction = getIntent().getAction();
		}
		selectTabWithAction(intentAction);
		Log.i("test app", app.getPreAction());

		initSmiley();
		mIsFromOtherApp = true;
		initData();
	}

	private void initData() {
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notiBuilder = new NotificationCompat.Builder(this);
		notiBuilder.setContentTitle(getString(R.string.app_name)).setSmallIcon(
				R.drawable.ic_launcher);

		notiBuilder.setTicker(getString(R.string.app_update));
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notiBuilder.setContentIntent(contentIntent);

		Storage.delFolder(savePath);
		mLocationManager = new LocationManager(this);
		mLocationManager.setmUpLocationInfo(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mIsFromOtherApp) {
			checkVersion();
			mLocationManager.startLocation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initJpush();
		getBaseInfo();
	}

	private void checkVersion() {
		String localVersion = "";
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		VersionGet versionGet = new VersionGet();
		versionGet.setAc("versionGet");
		versionGet.setAppVersion(localVersion + "");
		versionGet.setDeviceLang("zh_CN");
		versionGet.setDeviceType("android");
		if (!localVersion.equals("")) {
			versionGet(versionGet);
		}
	}

	private void initJpush() {
		if (!bSetAlias) {
			JPushInterface.setDebugMode(false);
			JPushInterface.setAlias(this, JPushInterface.getUdid(this), this);
			JPushInterface.init(this);
			Log.i("test pushid", JPushInterface.getUdid(this) + "");

		}

	}

	public void showNotification() {
		notificationManager.notify(notification_id, notiBuilder.build());

	}

	private void gotoCAS(String URL) {
		Uri uri = Uri.parse(URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void initSmiley() {
		defaultExpressionFileName = getResources().getStringArray(
				R.array.smiley_file);
		defaultExpressionName = getResources().getStringArray(
				R.array.smiley_values_en);
		defaultExpressionFileId = new Integer[defaultExpressionFileName.length];
		int rId;
		for (int i = 0; i < defaultExpressionFileName.length; i++) {
			rId = getResources().getIdentifier(defaultExpressionFileName[i],
					"drawable", getPackageName());
			defaultExpressionFileId[i] = rId;
			mSmileyToRes.put(defaultExpressionName[i], rId);
		}
	}

	@Override
	protected void onRestart() {
		selectTabWithAction(app.getPreAction());
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera:
			ImageLoader.getInstance().clearMemoryCache();
			Log.i("test", "btnCamera");
			if (!mPopWind.isShowing()) {
				mPopWind.showAtLocation(v, Gravity.BOTTOM, 0,
						btnCamera.getHeight());
				Log.i("test", "btnCamera show");
			} else {
				mPopWind.dismiss();
				Log.i("test", "btnCamera dismiss");
			}
			break;
		case R.id.btn_camera_search_barcode:
			mPopWind.dismiss();
			Intent intent = new Intent(MainActivity.this,
					BXCameraActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_camera_share_photo:
			mPopWind.dismiss();
			if (settings.getString("token", "").equals("")) {
				intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				SelectPhoto.getRiseUpDialog(MainActivity.this, 2);
			}
			break;
		}
	}

	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	static RadioGroup radioGroup;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		intentAction = intent.getAction();
		Log.i("life", "onNewIntent() intentAction =" + intentAction);
		selectTabWithAction(intentAction);

	}

	public void selectTabWithAction(String action) {

		if (action != null) {
			if ("com.fenbenex.collection".equalsIgnoreCase(action)) {
				getTabHost().setCurrentTabByTag(COLLECTION);
				radioGroup.check(R.id.main_tab_0);
			} else if ("com.fenbenex.choice".equalsIgnoreCase(action)) {
				getTabHost().setCurrentTabByTag(CHOICE);
				radioGroup.check(R.id.main_tab_1);
			} else if ("com.fenbenex.myinfo".equalsIgnoreCase(action)) {
				getTabHost().setCurrentTabByTag(MYINFO);
				radioGroup.check(R.id.main_tab_2);
			} else if ("com.fenbenex.more".equalsIgnoreCase(action)) {
				getTabHost().setCurrentTabByTag(MORE);
				radioGroup.check(R.id.main_tab_3);
			} else {
				// 默认选择第一页
				getTabHost().setCurrentTabByTag(COLLECTION);
				radioGroup.check(R.id.main_tab_0);
			}
			Log.i("life", "callAction= " + action);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.ACTIVITY_RECORDS_LIST.remove(getLocalClassName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mIsFromOtherApp = isApplicationBroughtToBackground(this);
		if (mIsFromOtherApp) {
			mLocationManager.stopLocation();
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	@Override
	protected void onDestroy() {

		ShareSDK.stopSDK(this);
		bSetAlias = false;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("返回数据", requestCode + "");
		Log.i("返回数据 resultCode", resultCode + "");
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case INTENT_FROM_CAMERA: // 取得拍照返回的图片

				File mCurrentPhotoFile = SelectPhoto.getmCurrentPhotoFile();
				Log.i("test zb ", "1");

				if (mCurrentPhotoFile == null) {
					Log.i("test zb ", "file是空");
				} else if (mCurrentPhotoFile.length() == 0) {
					Log.i("test zb ", "mCurrentPhotoFile.length()==0");
				}

				if (mCurrentPhotoFile != null
						&& mCurrentPhotoFile.length() != 0) {

					Intent intent = new Intent(this,
							FavoriteFromCameraActivity.class);
					intent.putExtra("filePath",
							mCurrentPhotoFile.getAbsolutePath());
					startActivity(intent);
					Log.i("test zb ", "2");
				}

				Log.i("test zb ", "3");
				break;
			case INTENT_FROM_PHOTO_ALBUM:
				// 返回的是文件的Uri
				if (data != null) {
					String[] proj = { MediaStore.Images.Media.DATA };
					String picPath = "";
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(data.getData(),
								proj, null, null, null);
						int index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						picPath = cursor.getString(index);
					} catch (Exception e) {
						picPath = "";
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
					if (!picPath.equals("")) {
						Intent intent = new Intent(this,
								FavoriteFromCameraActivity.class);
						intent.putExtra("filePath", picPath);
						startActivity(intent);
					}
				}
				break;
			case INTENT_FROM_PHOTO_ZOOM:
				// 处理裁剪后的结果，里面包含了Bitmap
				if (data != null) {
					setPicToView(data);
				}
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, INTENT_FROM_PHOTO_ZOOM);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			String fileName = UUID.randomUUID() + ".jpg";
			Bitmap photo = extras.getParcelable("data");

			photoFile = new File(Environment.getExternalStorageDirectory()
					+ "/" + fileName);
			Storage.writeBitmapToExternalStorage(photoFile, photo);
			Log.i(TAG, "file:" + photoFile.getAbsolutePath());
			Intent intent = new Intent(MainActivity.this,
					FavoriteFromCameraActivity.class);
			intent.putExtra("fileName", fileName);
			intent.putExtra("filePath", photoFile.getAbsolutePath());
			startActivity(intent);
		}

	}

	private void setNoneZoomPicToView(String strFileName, String strFilePath) {

		if (strFileName == null || strFilePath == null || strFileName.equals("")
				|| strFilePath.equals("")) {
			return;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strFilePath, opts);
		int wmRatio = (int) Math.ceil(opts.outWidth / (float) 480);
		int hmRatio = (int) Math.ceil(opts.outHeight / (float) 800);
		if ((wmRatio > 1) && (hmRatio > 1)) {
			if (wmRatio > hmRatio) {
				opts.inSampleSize = wmRatio;
			} else {
				opts.inSampleSize = hmRatio;
			}
		}
		opts.inJustDecodeBounds = false;
		try {
			ExifInterface exif = new ExifInterface(strFilePath);
			exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		BitmapFactory.decodeFile(strFilePath, opts);


		String uniqueName = UUID.randomUUID() + ".jpg";
		Intent intent = new Intent(this, FavoriteFromCameraActivity.class);
		intent.putExtra("fileName", photoFile.getName());
		intent.putExtra("filePath", photoFile.getAbsolutePath());
		startActivity(intent);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	public static Pattern buildPattern(String[] items, String initStr) {
		StringBuilder patternString = new StringBuilder(initStr);

		if (items != null && items.length > 0) {
			for (String item : items) {
				patternString.append(Pattern.quote(item));
				patternString.append('|');
			}
		}

		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	private void versionGet(final VersionGet versionGet) {
		Thread td = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "https://api3.server.example/rest/index.php";
				String data = JsonUtils.genJson(versionGet);
				try {
					String strJson = HttpUrlConnectionUtils.post(url, data,
							"application/json;charset=UTF-8");
					Log.i("test main", strJson);
					if (strJson != null && !strJson.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						UpdateStruct mUpdateStruct = mapper.readValue(strJson,
								UpdateStruct.class);
						String success = mUpdateStruct.getSuccess();
						if (Boolean.valueOf(success)) {
							Message m = mHandler
									.obtainMessage(CHECK_VERSION_SUCCESS);
							m.obj = mUpdateStruct;
							m.sendToTarget();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		td.start();

	}

	@Override
	public void gotResult(int statusCode, String alias, Set<String> tags) {
		Log.i("test gotResult", statusCode + "");
		if (statusCode == 0) {
			bSetAlias = true;
			Log.i("test jiji", alias);
			Log.i("test", "及时保存下保存数据");
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("deviceId", alias);
			editor.commit();
		} else {
			bSetAlias = false;
		}
	}

	private void updateUI() {

		String token = settings.getString("token", "");
		boolean tokenExpired = settings.getBoolean("token_expired",
				false);

		if (!token.equals("") && !tokenExpired) {
			if (app.baseInfoStruct != null) {
				int all_msg_nums = app.baseInfoStruct.getAll_msg_nums();
				int my_msg_nums = app.baseInfoStruct.getMy_msg_nums();
				int unread_msg_nums = app.baseInfoStruct.getUnread_msg_nums();
				int all = my_msg_nums + unread_msg_nums;

				if (all > 0) {
					tvAllMsgTip.setBackgroundResource(R.drawable.iv_all_msg_tip);
					tvAllMsgTip.setVisibility(View.VISIBLE);
					ivAllMsgTip.setVisibility(View.GONE);
					if (all > 99) {
						tvAllMsgTip.setText("99+");
					} else {
						tvAllMsgTip.setText(all + "");
					}

				} else {
					if (all_msg_nums > 0) {
						tvAllMsgTip
								.setBackgroundResource(R.drawable.iv_all_msg_tip_mini);
						tvAllMsgTip.setVisibility(View.GONE);
						tvAllMsgTip.setText("");
						ivAllMsgTip.setVisibility(View.VISIBLE);

					} else {
						ivAllMsgTip.setVisibility(View.GONE);
						tvAllMsgTip.setVisibility(View.GONE);
						tvAllMsgTip.setText("");
					}

				}
			}
		} else {
			tvAllMsgTip.setVisibility(View.GONE);
			ivAllMsgTip.setVisibility(View.GONE);
		}
	}

	private void getBaseInfo() {
		Log.i(TAG, "on getBaseInfo");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = settings.getString("token", "");
				String retStr = HttpUrlConnectionUtils
						.get("https://api3.server.example/rest/index.php?ac=getBaseInfo&token="
								+ token, "");

				if (!retStr.equals("")
						&& !retStr
								.equals("connection_timed_out")) {

					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseInfoStruct baseInfoStruct = mapper.readValue(
								retStr, BaseInfoStruct.class);
						boolean success = Boolean
								.valueOf(baseInfoStruct.getSuccess());
						if (success) {
							Message msg = mUIHandler
									.obtainMessage(GET_BASE_MESSAGE_INFO);
							msg.obj = baseInfoStruct;
							msg.sendToTarget();
						} else {
							Message msg = mUIHandler
									.obtainMessage(GET_BASE_MESSAGE_INFO_ERROR);
							msg.sendToTarget();
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

	}

	public static boolean isApplicationBroughtToBackground(
			final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am
				.getRunningTasks(1);
		String mPackageName = context.getPackageName();

		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;

			Log.i("test 前后台",
					topActivity.getPackageName() + "...");
			if (!mPackageName.equals(topActivity.getPackageName())
					&& !"com.android.packageinstaller".equals(topActivity.getPackageName())) {
				return true;
			} else {
				return false;
			}
		}

		return true;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void onApkDownloadFailed() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				notificationManager.cancel(notification_id);
				TimeoutErrorDialog.showTimeoutError(MainActivity.this);
			}
		});
	}

	public void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();

	}

	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		if (!MainPageActivity.isSignedAsThisApp(this, apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	@Override
	public void updateLocationInfo(double longitude, double latitude,
			String address, int errorCode) {
		if (longitude == 0 || latitude == 0 || address == null
				|| address.equals("")) {
			return;
		}
		MyApplication.setLocation(longitude, latitude, address);
	}
}
