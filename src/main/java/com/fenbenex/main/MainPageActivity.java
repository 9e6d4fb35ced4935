package com.fenbenex.main;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.wellaza.BarcodeXpress.BXCamera.BXCameraActivity;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.AbSearchActivity;
import com.fenbenex.ActivityKnowledge;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.PostEssayActivity;
import com.fenbenex.R;
import com.fenbenex.TabDiscoverActivity;
import com.fenbenex.bean.ActionCountStruct;
import com.fenbenex.bean.AddressBookContact2;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.ContactInfo;
import com.fenbenex.bean.CountPrivate;
import com.fenbenex.bean.InviteFriend;
import com.fenbenex.bean.MergeSearchStruct;
import com.fenbenex.bean.MutiMessageStruct;
import com.fenbenex.bean.NearbyChoiceMode;
import com.fenbenex.bean.ScanRecordsCountStruct;
import com.fenbenex.bean.UpdateMessage;
import com.fenbenex.bean.UpdateStruct;
import com.fenbenex.bean.UserPrivateCountStruct;
import com.fenbenex.bean.VersionGet;
import com.fenbenex.bean.gen.FriendNewPar;
import com.fenbenex.bean.gen.GetActionCountPar;
import com.fenbenex.bean.gen.GetScanRecordsNumPar;
import com.fenbenex.bean.gen.GetUserCountPrivatePar;
import com.fenbenex.bean.gen.MutiMessagePar;
import com.fenbenex.bean.myinfo.ContactInfoStruct;
import com.fenbenex.bean.myinfo.NewUser;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.myinfo.UserInfoStruct;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.constants.IntentConstants;
import com.fenbenex.myinfo.AccountSetting;
import com.fenbenex.myinfo.AddNewUserActivity;
import com.fenbenex.myinfo.MyInfoDetailActivity;
import com.fenbenex.myinfo.PrivateLetterActivity;
import com.fenbenex.ui.base.BaseFragmentActivity;
import com.fenbenex.ui.party.NearbyPartyFragment1;
import com.fenbenex.util.manager.AndroidVersionManager;
import com.fenbenex.util.manager.LocationManager;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.view.AbMoreSubMenu;
import com.fenbenex.view.PopMenuView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class MainPageActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, LocationManager.UpdateLocationInfo, TagAliasCallback,
		TextView.OnEditorActionListener, NearbyChoiceMode.InearbyChoice, AddressBookContact2.IUpdateAddressBookListener {

	private static final String TAG = "MainPageActivity"; 
	private ViewPager vpContent;
	private ImageView ivAbSearch;
	private ImageView ivAbBarcode;
	private ImageView ivAbUser;
	private ImageView ivAbKnowledge;
	private ImageView ivAbMore;
	private FragmentTransaction fragmentTransaction;
	private ArrayList<Fragment> mPageList;
	private MainPagerAdapter mPageAdapter;
	private DisplayMetrics mDisplayMetrics;
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private AbMoreSubMenu mAbMoreSubMenu;
	private ImageView ivTabCursor;
 
	private PopupWindow mPopAct;
	private ImageView ivActionMenuShowCover;
	private ImageView ivTabActionTip;
	private ImageView ivTabScanTip;
	private ImageView ivAbMoreTip;
	private TextView tvTabActionNumTip;
	private TextView tvTabScanNumTip;
	private TextView tvAbMoreNumTip;
	private TextView tvAbUserNumTip;

	private Animation mCursorAnim;
	private Animation mMenuAnim;
	private int nCursorIndex = 0;
	private int nActionMoreRotDegree = 0;
	protected boolean bIsFromOtherApp = false;
	private boolean bSetAlias = false;
	private SharedPreferences mSettings;
	private String strUserId = "";
	
	private RelativeLayout rlTabAction;
	private RelativeLayout rlTabEvent;
	private RelativeLayout rlTabSearch;
	private RelativeLayout rlTabPurchase;

	private TextView tvTabAction;
	private TextView tvTabEvent;
	private TextView tvTabSearch;
	private TextView tvTabPurchase;
	
	private ImageView ivTabActionMore;
	private Animation mActionMoreAnim;
	private TextView tvNearbyChoiceMode;
	private ImageView ivNearbyArrow;
	private ImageView ivLogo;
	private AddressBookContact2 mAddressBookContact2;
	private InviteFriend mInviteFriend;
	private LocationManager mLocationManager;
	private NearbyChoiceMode mNearbyChoiceMode;
	private MyApplication mApp;
	
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotiBuilder;
	private int nNotificationId = 19170000;
	private int mProgress = 0;
	
	private ActionCountStruct mActionCountStruct;  //动态消息数量
	private ScanRecordsCountStruct mScanRecordsCountStruct;  //扫条码消息数量
	private UserPrivateCountStruct mUserPrivateCountStruct; //用户信件消息数
	private InputMethodManager imm;
	private MessageReceive mMessageReceive;
	private int nActionCount = 0;
	private int nScanCount = 0;
	private int nPrivateCount = 0;
	private int nLocationCount = 0;
	private int nNewFriendCount = 0;
	
	private Fragment mMainNearbyFragment;
	private Fragment mSearchFragment;
	private Fragment mEventFragment;
	private Fragment mPurchaseFragment;
	private PopMenuView popMenuView;
	
	private static final int CHECK_VERSION_SUCCESS = 1000; //检测客户端版本返回的结果
	private static final int MESSAGE_GET_ACTION_COUNT = 22;
	private static final int MESSAGE_GET_SCAN_RECORDS_COUNT = 23;
	private static final int MESSAGE_GET_USER_PRIVATE_COUNT = 24;//代表获取用戶信件数量
	private static final int MESSAGE_GET_USER_INFO = 21; //代表获取用户信息
	private static final int MESSAGE_MERGE_SEARCH = 20;
	private static final int CONNECTION_TIME_OUT = 1; //代表连接超时

	private static final int ERRORS = 4; //代表连接出错
	private static final int WHAT_DID_LOAD_DATA = 2;
	private static final int PREPARE_DOWNLOAD_IMG = 3; //代表准备下载图片
	private static final int DOWN_APK_UPDATE = 11; 
	private static final int UPDATE_VERSION_PROGRESS = 10; //代表更新版本进度条
	private static final int GET_BASE_MESSAGE_INFO = 5; //获取基础数据
	private static final int GET_BASE_MESSAGE_INFO_ERROR = 6; //获取基础数据失败
	private static final int DOWN_APK_OVER = 12;  //代表下载apk完成
	private static final int MERGER_SEARCH_GET_NUM = 30;
	private static final int MERGER_SEARCH_BEGIN_INDEX = 0;
	public static final int CHECK_APP_VERSION_BY_SYSTEM = 0; //代表系统检查更新
	public static final int CHECK_APP_VERSION_BY_SUB_MENU = 1; //代表子菜单检查更新
	private static final int AUTO_CLEAR_AUDIOS_INTERVAL_TIME = 20;
	private static final int MESSAGE_AUTO_CLEAR_AUDIOS = 25; //自动清理音频文件的消息
	private static final int THE_FILES_TO_DELET = 15;
	public static long lLastClearCacheTime = 0;
	private static final int CLEAR_CACHE_TIME_INTERVAL = 50000;   //50秒
	private static final int MESSAGE_DELAY_TO_GET_NEW_USER = 26;
	private static final int GET_MEW_FIR_TIME_INTERVAL = 86400000;
	private static final int MESSAGE_GET_NEW_USER_SUCCESS = 27;
	private int nScreenWidth;
	private int nScreenHeight;
	
    private int times;
	private Thread downLoadThread;
	private String updateAppUrl;
	private static final String path = "/fenbenex/temp/";
	private static final String savePath = Environment.getExternalStorageDirectory()+"/fenbenex/apk/";// 下载的APK保存的路径
	private static final String saveFileName = savePath + "fenbenex.apk";// 下载的APK保存的名字
	private static final String audioPath = Environment.getExternalStorageDirectory() + "/fenbenex/download/Audios/";
	private String strNewFriLastTime = "0";
	private double lLastGetNewFriTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_main_page);
		initData();
		ShareSDK.initSDK(this);  //初始化ShareSDK
		initComponent();
		initPopMenu();
		loadData();
		handleIntent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (bIsFromOtherApp) {
			checkVersion(CHECK_APP_VERSION_BY_SYSTEM);
			mLocationManager.startLocation();	
			if(System.currentTimeMillis() - lLastGetNewFriTime > GET_MEW_FIR_TIME_INTERVAL){
				mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_TO_GET_NEW_USER, 1700);
			}
		}	

	}

	@Override
	protected void onResume() {
		super.onResume(); 
		try{
			this.initJpush();
		}catch(Exception e){
		} 
		if(mSettings != null){
			strUserId = mSettings.getString("user_id", "");
		}
		if(strUserId != null && !strUserId.equals("") && !strUserId.equals("-1") && !strUserId.equals("0")){
			getUserInfo(strUserId);
		}
		getMutiMessage();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mEventFragment != null){
			((PartyFragment)mEventFragment).onActivityResult1(requestCode, resultCode, data);
		}
		
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case SearchFragment.REQUEST_CODE_CAMERA: 
				if(data != null){
					boolean needPermission = data.getBooleanExtra("need_permission", false);
					if(needPermission){
						DialogUtil.showInfoDialog(this, getString(R.string.dialog_builder_title_camera_limit), getString(R.string.dialog_builder_msg_camera_limit), getString(R.string.dialog_builder_positive_camera_limit), getString(R.string.dialog_builder_negative_camera_limit), new DialogUtil.OnClickMyDialogListener() {
							
							@Override
							public void onClickMyDialogListener() {
								String webBaseUrl = "http://www.service.example/mobile.php?call=mobile.hint.get_102";
								// url中添加参数
								String apiVer = MyApplication.api_ver;
								String deviceType = "android";
								String appId = "jiusousou";
								String deviceId = MyApplication.deviceId;
								String pushToken = MyApplication.pushToken;
								double longitude = MyApplication.mLongitude;
								double latitude = MyApplication.mLatitude;
								int online = MyApplication.nOnline;
								String token = mSettings.getString("token", "");				
								
								String end = "&api_ver="+apiVer+"&device_type="+deviceType+"&app_id="+appId+"&device_id="+deviceId+"&push_token="+pushToken+"&longitude="+longitude+"&latitude="+latitude+"&token="+token+"&online="+online;
								Intent intent = new Intent(MainPageActivity.this, WebViewActivity.class);
								intent.putExtra("web_url", webBaseUrl + end);
								startActivity(intent);
							}
						});
					}
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", nCursorIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		final int toPosition = savedInstanceState.getInt("index");
		if(ivTabCursor != null){
			ivTabCursor.postDelayed(new Runnable() {
				public void run() {
					nCursorIndex = 0;
					startCursorAnim(toPosition);
					nCursorIndex = toPosition;
				}
			}, 2000);
		}

	}

	/**
	 * This function is used to init data. 初始化数据
	 * */
	private void initData() {
		mApp = (MyApplication)getApplication();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mPageList = new ArrayList<Fragment>();
		
		mMainNearbyFragment = new MainNearbyFragment();
		mSearchFragment = new SearchFragment();
		mPurchaseFragment = new PurchaseFragment();
		mEventFragment = new PartyFragment();

		mPageList.add(mMainNearbyFragment);
		mPageList.add(mEventFragment);
		mPageList.add(mSearchFragment);
		mPageList.add(mPurchaseFragment); 
		mPageAdapter = new MainPagerAdapter(getSupportFragmentManager(),mPageList);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		 
		mActionMoreAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mActionMoreAnim.setFillAfter(true);
		mActionMoreAnim.setDuration(300);
		mAbMoreSubMenu = new AbMoreSubMenu(this);
		mSettings = this.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		strUserId = mSettings.getString("user_id", "");
		getWindowManager().getDefaultDisplay().getMetrics(
				mMetrics);
		 nScreenWidth =  mMetrics.widthPixels;
		 nScreenHeight =  mMetrics.heightPixels;
		 MyApplication.screenWidth = nScreenWidth;
		 MyApplication.screenHeight = nScreenHeight;
		 bIsFromOtherApp = true;
		 //初始化通知管理器
		 mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		 mNotiBuilder = new NotificationCompat.Builder(MainPageActivity.this);
		 mNotiBuilder.setContentTitle(getString(R.string.app_name)).setSmallIcon(R.drawable.ic_launcher);
		 mNotiBuilder.setTicker(getString(R.string.app_update));
		 Intent i = new Intent();
		 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent
				.getActivity(MainPageActivity.this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotiBuilder.setContentIntent(contentIntent);
		Storage.delFolder(savePath); //删除下载APK文件夹及内容
		
		mLocationManager = new LocationManager(this);
		mLocationManager.setmUpLocationInfo(MainPageActivity.this);
		
		//定时删除audio目录下的文件
		long currentDelAudiosTime = System.currentTimeMillis();
		long lastDelAudiosTime = mSettings.getLong("audio_delete_time", 0);
		if(lastDelAudiosTime == 0 || (currentDelAudiosTime - lastDelAudiosTime)/1000/60/60/24 > AUTO_CLEAR_AUDIOS_INTERVAL_TIME){
			queryAudioFiles(new File(audioPath));
		}
		
		mMessageReceive = new MessageReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenbenex.token.expired");
		registerReceiver(mMessageReceive, filter);
		
		mNearbyChoiceMode = new NearbyChoiceMode(this);
		mNearbyChoiceMode.setmInearbyChoice(this);
		mAddressBookContact2 = new AddressBookContact2(this);
		mAddressBookContact2.setUpdateAddressBookListener(this);
		lLastClearCacheTime = 0;
	}

	private void handleIntent() {
		int type = getIntent().getIntExtra("type", 0); 
		switch (type) {
		case IntentConstants.TYPE_SIGN_UP_SUCCESS:
			mInviteFriend = new InviteFriend(this);
			mInviteFriend.show() ;
			
			break;

		default:
			break;
		}
	}
	
	public void setPopAct(PopupWindow pop){
		this.mPopAct = pop;
	}
	
	private void initPopMenu(){
		Bitmap bmpMenu = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_nor)).getBitmap();
		Bitmap bmpMenuSelect = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_press)).getBitmap();
		
		Bitmap bmpLetter = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_letter_nor)).getBitmap();
		Bitmap bmpLetterSelect = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_letter_press)).getBitmap();
		
		Bitmap bmpCollection = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_collection_nor)).getBitmap();
		Bitmap bmpCollectionSelect = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_collection_press)).getBitmap();
		
		Bitmap bmpEssay = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_essay_nor)).getBitmap();
		Bitmap bmpEssaySelect = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_essay_press)).getBitmap();
		
		Bitmap bmpBarcode = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_barcode_nor)).getBitmap();
		Bitmap bmpBarcodeSelect = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_barcode_press)).getBitmap();
		
		popMenuView= (PopMenuView) findViewById(R.id.pop_menu_view);
		popMenuView.setOnItemClickListener(new PopMenuView.OnMenuClickListener() {
			
			public void preOpenAnim() {
			}
			
			public void onItemClick(int position) {
			}
			
			public void afterOpenAnim() {
				
			}
			
			public void afterCloseAnim() {
			}

			public void afterCloseAnim(int position) {
				onSubMenuClick(position);
			}
		});
		popMenuView.setMenuBitmap(bmpMenu, bmpMenuSelect);
		List<Bitmap> bitmapList = new ArrayList<Bitmap>(); 
		bitmapList.add(bmpLetter);
		bitmapList.add(bmpCollection);
		bitmapList.add(bmpEssay);
		bitmapList.add(bmpBarcode);
		List<Bitmap> bitmapSelectList = new ArrayList<Bitmap>();
		bitmapSelectList.add(bmpLetterSelect);
		bitmapSelectList.add(bmpCollectionSelect);
		bitmapSelectList.add(bmpEssaySelect);
		bitmapSelectList.add(bmpBarcodeSelect);
		popMenuView.setBitmapList(bitmapList, bitmapSelectList);
		popMenuView.setAnimTime(200);

	}
	
	
	private void initJpush(){
		if(!bSetAlias || !JPushInterface.getConnectionState(this)){
			JPushInterface.setDebugMode(false);   		//设置debug模式
			JPushInterface.setAlias(this, JPushInterface.getUdid(this), this);
			JPushInterface.init(this);
		}	
	}

	private void initTabCursor(){
		//初始化游标
		android.view.ViewGroup.LayoutParams params = ivTabCursor.getLayoutParams();
		params.width  = mDisplayMetrics.widthPixels/mPageList.size();
		ivTabCursor.setLayoutParams(params);
 
	}
	private void initComponent() {
		vpContent = (ViewPager) findViewById(R.id.vp_content);
		vpContent.setOffscreenPageLimit(mPageList.size());
		vpContent.setAdapter(mPageAdapter);
		vpContent.setOnPageChangeListener(this);

		ivAbBarcode = (ImageView) findViewById(R.id.iv_actionbar_barcode);
		ivAbSearch = (ImageView) findViewById(R.id.iv_actionbar_search);
		ivAbUser = (ImageView) findViewById(R.id.iv_actionbar_user);
		ivAbKnowledge = (ImageView) findViewById(R.id.iv_actionbar_knowledge);
		ivAbMore = (ImageView) findViewById(R.id.iv_actionbar_more);
		ivTabActionMore = (ImageView) findViewById(R.id.iv_tab_action_more);
		
		ivActionMenuShowCover = (ImageView) findViewById(R.id.iv_action_sub_menu_show_cover);
		
		ivAbBarcode.setOnClickListener(this);
		ivAbSearch.setOnClickListener(this);
		ivAbBarcode.setOnClickListener(this);
		ivAbUser.setOnClickListener(this);
		ivAbKnowledge.setOnClickListener(this);
		ivAbMore.setOnClickListener(this);
		
		ivTabActionMore.setOnClickListener(this);
		ivActionMenuShowCover.setOnClickListener(this);

		rlTabAction = (RelativeLayout) findViewById(R.id.rl_tab_action);
		rlTabEvent = (RelativeLayout) findViewById(R.id.rl_tab_event);
		rlTabSearch = (RelativeLayout) findViewById(R.id.rl_tab_search);
		rlTabPurchase = (RelativeLayout) findViewById(R.id.rl_tab_purchase);
		
		rlTabAction.setOnClickListener(this);
		rlTabSearch.setOnClickListener(this);
		rlTabPurchase.setOnClickListener(this);
		rlTabEvent.setOnClickListener(this);

		tvTabAction = (TextView) findViewById(R.id.tv_tab_action);
		tvTabEvent = (TextView)findViewById(R.id.tv_tab_event);
		tvTabSearch = (TextView)findViewById(R.id.tv_tab_search);
		tvTabPurchase = (TextView)findViewById(R.id.tv_tab_purchase);
		
		ivTabCursor = (ImageView) findViewById(R.id.iv_tab_cursor);
		initTabCursor();
		
		//消息提示
		ivTabActionTip = (ImageView) findViewById(R.id.iv_tab_action_tip);
		ivTabScanTip = (ImageView) findViewById(R.id.iv_tab_search_tip);
		ivAbMoreTip = (ImageView) findViewById(R.id.iv_actionbar_more_tip);
		tvTabActionNumTip = (TextView) findViewById(R.id.tv_tab_action_tip_num);
		tvTabScanNumTip = (TextView) findViewById(R.id.tv_tab_search_tip_num);
		tvAbMoreNumTip = (TextView) findViewById(R.id.iv_tab_actionbar_more_tip_num);
		tvAbUserNumTip = (TextView) findViewById(R.id.iv_tab_actionbar_user_tip_num);
		tvAbUserNumTip.setVisibility(View.GONE);
		tvNearbyChoiceMode = (TextView)findViewById(R.id.tv_nearby_choice_mode);
		ivNearbyArrow = (ImageView) findViewById(R.id.iv_nearby_fri_arrow);
		
		tvNearbyChoiceMode.setOnClickListener(this);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
	}
	

	private void showNoPhoto(){
		String title = getString(R.string.dialog_builder_title_tip);
		String msg = getString(R.string.dialog_builder_msg_no_photo);
		DialogUtil.showInfoDialogSimple(this, title, msg, new DialogUtil.OnClickMyDialogListener() {
			
			@Override
			public void onClickMyDialogListener() {
				Intent intent = new Intent(MainPageActivity.this, AccountSetting.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);				
			}
		});
	}
	

	public void getNewUser() {
		if(mAddressBookContact2 != null)
		mAddressBookContact2.init(); 
	}
	
	
	public void updateMessageTip() { 
		if(mScanRecordsCountStruct != null){
			int scanNum = mScanRecordsCountStruct.getNum();
			if (scanNum > 0) {
				if(scanNum > 99){
					tvTabScanNumTip.setText("99+");
				}else{
					tvTabScanNumTip.setText(scanNum + "");
				}
				tvTabScanNumTip.setVisibility(View.VISIBLE);
			} else {
				tvTabScanNumTip.setText("");
				tvTabScanNumTip.setVisibility(View.GONE);
			}
		}else{
			tvTabScanNumTip.setText("");
			tvTabScanNumTip.setVisibility(View.GONE);
		}
		
		if(mUserPrivateCountStruct != null 
				&& mUserPrivateCountStruct.getCount_private() != null){
			CountPrivate countPrivate = mUserPrivateCountStruct.getCount_private();
			int letterNum = countPrivate.getNew_msg();
			if (letterNum > 0) {
				ivAbMoreTip.setVisibility(View.GONE);
				if(letterNum > 99){
					tvAbMoreNumTip.setText("99+");
				}else{
					tvAbMoreNumTip.setText(letterNum + "");  
				}
				tvAbMoreNumTip.setVisibility(View.VISIBLE);
			} else {
				if(mApp.bUpdate){
					ivAbMoreTip.setVisibility(View.VISIBLE);
				}else{
					ivAbMoreTip.setVisibility(View.GONE);
				}
				tvAbMoreNumTip.setText("");
				tvAbMoreNumTip.setVisibility(View.GONE);
			}
		}else{
			ivAbMoreTip.setVisibility(View.GONE);
			tvAbMoreNumTip.setText("");
			tvAbMoreNumTip.setVisibility(View.GONE);
		}
	}
	
	private void loadData() {
	}

	
	/**
	 * This function is used to check version. version_type: 0:系统检查更新 1:子菜单检查更新
	 * **/
	public void checkVersion(int version_type) {
		 String localVersion = ""; 
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(); 
		}
		VersionGet versionGet = new VersionGet();
		versionGet.setAc("versionGet");
		versionGet.setAppVersion(localVersion+"");
		versionGet.setDeviceLang("zh_CN");
		versionGet.setDeviceType("android");
		if (!localVersion.equals("")) {
			versionGet(versionGet, version_type);
		}
	}

		
	/**
	 * This function is used to check client version
	 * */
	private void versionGet(final VersionGet versionGet, final int type) {
		new Thread(new Runnable() {

			 
			public void run() {
				String url = "http://api3.service.example/rest/index.php";
				String data = JsonUtils.genJson(versionGet);
				try {
					String response = HttpUrlConnectionUtils.post(url, data,"application/json;charset=UTF-8");
					if(response != null && !response.equals("")){
						ObjectMapper mapper = new ObjectMapper();
						UpdateStruct updateStruct = mapper.readValue(response, UpdateStruct.class);
						String success = updateStruct.getSuccess();
						if(Boolean.valueOf(success)){
							Message m = mHandler.obtainMessage(CHECK_VERSION_SUCCESS);	
							m.obj = updateStruct;
							m.arg1 = type;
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
	 * This function is used to get user info
	 * */
	private void getUserInfo(final String userId){
		new Thread(new Runnable() {
			
			public void run() { 
				String token = "";
				if(mSettings != null){
					token = mSettings.getString("token", "");
				}
				String s = "http://api3.service.example/rest/index.php"+"?ac=get_user_info&uid="+userId+"&token="+token;
				try {
					String response = HttpUrlConnectionUtils.get(s, "");
					if(response != null && !response.equals("")){
						ObjectMapper mapper = new ObjectMapper();
						UserInfoStruct userInfo = mapper.readValue(response, UserInfoStruct.class);
						String success = userInfo.getSuccess();
						if(Boolean.valueOf(success)){
							Message msg = mHandler.obtainMessage(MESSAGE_GET_USER_INFO);
							msg.obj = userInfo.getUserinfo();
							msg.sendToTarget();
						}else{
							Message msg = mHandler.obtainMessage(ERRORS);
							msg.sendToTarget();
						}
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void mergeSearch(final String keyword){
		new Thread(new Runnable() {
			
			public void run() {
				String s = "http://api3.service.example/rest/index.php"+"?ac=merge_search&get_type=user.subject&keyword="+keyword+"&begin_index="
						+MERGER_SEARCH_BEGIN_INDEX+"&get_num="+MERGER_SEARCH_GET_NUM+"";
				try {
					String response = HttpUrlConnectionUtils.get(s, "");
					if(response != null && !response.equals("")){
						
						ObjectMapper mapper = new ObjectMapper();
						MergeSearchStruct mergeSearchStruct = mapper.readValue(response, MergeSearchStruct.class);
						String success = mergeSearchStruct.getSuccess();
						if(Boolean.valueOf(success)){
							Message msg = mHandler.obtainMessage(MESSAGE_MERGE_SEARCH);
							msg.obj = mergeSearchStruct;
							msg.sendToTarget();
						}else{
							Message msg = mHandler.obtainMessage(ERRORS);
							msg.obj = mergeSearchStruct;
							msg.sendToTarget();
						} 
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 显示通知
	 */
	public void showNotification(){
		mNotificationManager.notify(nNotificationId, mNotiBuilder.build());
	}
	
	public void setFragment(Fragment fragment){
		if(fragment instanceof MainNearbyFragment){
			mMainNearbyFragment = fragment;
		}else if(fragment instanceof SearchFragment){
			mSearchFragment = fragment;
		}
		if(fragment instanceof PartyFragment){
			mEventFragment = fragment;
		}
		
		if(fragment instanceof PurchaseFragment){
			mPurchaseFragment = fragment;
		}
		
		if(fragment instanceof NearbyPartyFragment1){
			if(mEventFragment != null){
				((PartyFragment)mEventFragment).setChildFragment(fragment);
			}
		}
		
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) { 
		
		case R.id.iv_action_sub_menu_show_cover:
			ivActionMenuShowCover.setVisibility(View.GONE);
			dismissActionMore();
			break;
			
		case R.id.rl_tab_action:
			vpContent.setCurrentItem(0);
			break;
		case R.id.iv_tab_action_more:
			if(mPopAct != null && mPopAct.isShowing()){
				mPopAct.dismiss();
			}
			onClickNearbyChoice();
			break;

		case R.id.rl_tab_event:
			vpContent.setCurrentItem(1);
			break;
			
		case R.id.rl_tab_search:
			vpContent.setCurrentItem(2);
			break;
		case R.id.rl_tab_purchase:
			vpContent.setCurrentItem(3);
			break;
		case R.id.tv_nearby_choice_mode:
			mNearbyChoiceMode.showChoiceMode();
			onClickNearbyChoice();
			break;
		case R.id.iv_actionbar_barcode:
			
			if(AndroidVersionManager.getSDKVersionNumber() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				Intent intent = new Intent(this, BXCameraActivity.class);
				startActivity(intent);
			}else
				Toast.makeText(MainPageActivity.this, getString(R.string.you_android_sdk_version_is_low), Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.iv_actionbar_search:
			Intent intent = new Intent(this, AbSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_actionbar_user:
			startMyInfoDetailActivity();		
			break;
		case R.id.iv_actionbar_knowledge:
			intent = new Intent(this, ActivityKnowledge.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_rigth_to_left_in,
					R.anim.slide_rigth_to_left_out);
			break;
		case R.id.iv_actionbar_more:
			if(mAbMoreSubMenu.isShowing()){
				mAbMoreSubMenu.dismiss();
			}else{
				mAbMoreSubMenu.showAsDropDown(v, (int) (-mDisplayMetrics.density * 150.0f), 0, mUserPrivateCountStruct);
			}
			break;
		default:
			break;
		}
	}
	
	public static boolean messageServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList, String className)
	{
	    boolean isStart = false;

	    for (int i = 0; i < mServiceList.size(); i++)
	    {
	      if (className.equals(mServiceList.get(i).service.getClassName()))
	      {
	        isStart = true;
	        break;
	      }
	    }
	    return isStart;
	 }
	
	public void startMyInfoDetailActivity(){
		String token = mSettings.getString("token", "");
		boolean tokenExpired = mSettings.getBoolean("token_expired", false);
		if(!token.equals("") && !tokenExpired){
			if(tvAbUserNumTip.getVisibility() == View.VISIBLE){
				ArrayList<NewUser> datas = mAddressBookContact2.getShowData();
				Intent intent = new Intent(this, AddNewUserActivity.class);
				intent.putExtra("new_user", datas);
				intent.putExtra("last_time", strNewFriLastTime);
				startActivity(intent);
				nNewFriendCount = 0;
				tvAbUserNumTip.setVisibility(View.GONE);
				mAddressBookContact2.saveToFile();
			}else{
				Intent intent = new Intent(this, MyInfoDetailActivity.class);
				intent.putExtra("index", 0);
				int id = Integer.parseInt(strUserId);
				intent.putExtra("userId", id);
				startActivity(intent);
			}
			
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out); 
			
		}
	}
	
	private void onSubMenuClick(int position){
		switch (position) {
		case 0:
			String token = mSettings.getString("token", "");
			boolean tokenExpired = mSettings.getBoolean("token_expired", false);
			if(!token.equals("") && !tokenExpired){
				Intent intent = new Intent(this, PrivateLetterActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out); 
				
			}
			break;
			
		case 1:
			Intent intent = new Intent(this, TabDiscoverActivity.class);
			startActivity(intent);
			break;
		case 2:
			String token1 = mSettings.getString("token", "");
			boolean tokenExpired1 = mSettings.getBoolean("token_expired", false);
			if(!token1.equals("") && !tokenExpired1){
				Intent intent1 = new Intent(this, PostEssayActivity.class);
				startActivity(intent1);
			}else{
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out); 
				
			}
			
			break;
		case 3:
			if(AndroidVersionManager.getSDKVersionNumber() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				Intent intent2 = new Intent(this, BXCameraActivity.class);
				startActivityForResult(intent2 ,SearchFragment.REQUEST_CODE_CAMERA);
			}else
				Toast.makeText(MainPageActivity.this, getString(R.string.you_android_sdk_version_is_low), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	private void onClickNearbyChoice(){
		mActionMoreAnim = new RotateAnimation(nActionMoreRotDegree, nActionMoreRotDegree - 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
 
		mActionMoreAnim.setFillAfter(true);
		mActionMoreAnim.setDuration(300);
		ivNearbyArrow.startAnimation(mActionMoreAnim);
		nActionMoreRotDegree = (nActionMoreRotDegree - 180) % 360;
	}
	
	private void dismissActionMore(){
	}
	
	private void onClickSearch(){
		final Dialog dialog = new Dialog(this, R.style.dialog);   
	 
		dialog.setContentView(R.layout.ab_search);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		//监听手机输入键盘
		EditText edtSearch = (EditText) dialog.findViewById(R.id.edt_search);
		edtSearch.setOnEditorActionListener(this);
		
		Button btnBack = (Button) dialog.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
		 
			}
		});
		
	}
	private void startCursorAnim(int toPosition) {
		int one = ivTabCursor.getWidth();
		Log.i("test startCursorAnim one", one+"");
		int two = one * 2;

		int three = one * 3;

		switch (nCursorIndex) {
		case 0:
			if(toPosition == 1){
				mCursorAnim = new TranslateAnimation(0, one, 0, 0);
			}else if(toPosition == 2){
				mCursorAnim = new TranslateAnimation(0, two, 0, 0);
			}else if(toPosition == 3){
				mCursorAnim = new TranslateAnimation(0, three, 0, 0);
			}
			
			break;
		case 1:
			if(toPosition == 0){
				mCursorAnim = new TranslateAnimation(one, 0, 0, 0);
			}else if(toPosition == 2){
				mCursorAnim = new TranslateAnimation(one, two, 0, 0);
			}else if(toPosition == 3){
				mCursorAnim = new TranslateAnimation(one, three, 0, 0);
			}
			
			break;
		case 2:
			if(toPosition == 0){
				mCursorAnim = new TranslateAnimation(two, 0, 0, 0);
			}else if(toPosition == 1){
				mCursorAnim = new TranslateAnimation(two, one, 0, 0);
			}else if(toPosition == 3){
				mCursorAnim = new TranslateAnimation(two, three, 0, 0);
			}
			
			break;
		case 3:
			if(toPosition == 0){
				mCursorAnim = new TranslateAnimation(three, 0, 0, 0);
			}else if(toPosition == 1){
				mCursorAnim = new TranslateAnimation(three, one, 0, 0);
			}else if(toPosition == 2){
				mCursorAnim = new TranslateAnimation(three, two, 0, 0);
			}
			break;

		default:
			break;
		}
		if (mCursorAnim != null && ivTabCursor != null) {
			mCursorAnim.setFillAfter(true);// 设置动画执行完后仍保持终结状态
			mCursorAnim.setDuration(300);// 设置时长
			ivTabCursor.startAnimation(mCursorAnim);
		}
	}

	private void resetTabStatus(int postion) {
		if(tvTabAction == null 
				|| tvTabSearch == null
				|| tvTabPurchase == null
				|| tvTabEvent == null){
			return;
		}
		if(ivNearbyArrow != null){
			ivNearbyArrow.clearAnimation();
		}
		switch (postion) {
		case 0:
			tvNearbyChoiceMode.setVisibility(View.VISIBLE);
			ivNearbyArrow.setVisibility(View.VISIBLE);
			ivLogo.setVisibility(View.GONE);
			
			rlTabAction.setEnabled(false);
			tvTabAction.setEnabled(false);
			rlTabEvent.setEnabled(true);
			tvTabEvent.setEnabled(true);
			rlTabSearch.setEnabled(true);
			tvTabSearch.setEnabled(true);
			rlTabPurchase.setEnabled(true);
			tvTabPurchase.setEnabled(true);
			if(mMainNearbyFragment != null){
				((MainNearbyFragment)mMainNearbyFragment).reloadData(false, false);
			}
			
			break;
		case 1:
			ivTabActionMore.clearAnimation();
			nActionMoreRotDegree = 0;
			tvNearbyChoiceMode.setVisibility(View.GONE);
			ivNearbyArrow.setVisibility(View.GONE);
			ivLogo.setVisibility(View.VISIBLE);
			rlTabAction.setEnabled(true);
			tvTabAction.setEnabled(true);
			rlTabEvent.setEnabled(false);
			tvTabEvent.setEnabled(false);
			rlTabSearch.setEnabled(true);
			tvTabSearch.setEnabled(true);
			rlTabPurchase.setEnabled(true);
			tvTabPurchase.setEnabled(true);
			if(mEventFragment != null){
				((PartyFragment)mEventFragment).reLoadData();
			}
			break;
		case 2:
			ivTabActionMore.clearAnimation();
			nActionMoreRotDegree = 0;
			tvNearbyChoiceMode.setVisibility(View.GONE);
			ivNearbyArrow.setVisibility(View.GONE);
			ivLogo.setVisibility(View.VISIBLE);
			rlTabAction.setEnabled(true);
			tvTabAction.setEnabled(true);
			rlTabEvent.setEnabled(true);
			tvTabEvent.setEnabled(true);
			rlTabSearch.setEnabled(false);
			tvTabSearch.setEnabled(false);
			rlTabPurchase.setEnabled(true);
			tvTabPurchase.setEnabled(true);
			
			//切换到探索界面时刷新扫条码的提示
			if(mSearchFragment != null){
				((SearchFragment)mSearchFragment).updateMessageTip(mScanRecordsCountStruct);
			}
			break;
		case 3:
			ivTabActionMore.clearAnimation();
			nActionMoreRotDegree = 0;
			tvNearbyChoiceMode.setVisibility(View.GONE);
			ivNearbyArrow.setVisibility(View.GONE);
			ivLogo.setVisibility(View.VISIBLE);
			rlTabAction.setEnabled(true);
			tvTabAction.setEnabled(true);
			rlTabEvent.setEnabled(true);
			tvTabEvent.setEnabled(true);
			rlTabSearch.setEnabled(true);
			tvTabSearch.setEnabled(true);
			rlTabPurchase.setEnabled(false);
			tvTabPurchase.setEnabled(false);
			if(mPurchaseFragment != null){
				((PurchaseFragment)mPurchaseFragment).reLoadData();
			}
			break;
		default:
			break;
		}
	}

	private boolean bFinish = false;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(!bFinish ){
							bFinish = true;	
							Toast.makeText(this, getString(R.string.finish_fenbenex_app), Toast.LENGTH_SHORT).show(); 
							
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								
								public void run() {
									bFinish = false;
								}
							}, 2500);
						}else{
							//回到桌面
							 Intent i = new Intent(Intent.ACTION_MAIN);
								 
				        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        	
					            i.addCategory(Intent.CATEGORY_HOME);
						    
					            startActivity(i);								
							
							return true;
						}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * This function is used to update data for the UI. 用于实时更新UI数据
	 * */
	private Handler mHandler = new Handler() {

		@SuppressWarnings({ "unchecked"})
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_VERSION_SUCCESS:
				UpdateStruct updateStruct = (UpdateStruct) msg.obj;
				if(updateStruct.getDpAppKey() != null &&
						!updateStruct.getDpAppKey().equals("") &&
						updateStruct.getDpAppSecret() != null &&
						!updateStruct.getDpAppSecret().equals("")){
					if(mApp != null){
						mApp.dianPingAppKey = updateStruct.getDpAppKey();
						mApp.dianPingAppSecret = updateStruct.getDpAppSecret();
					}
				}
				
				if(updateStruct.getMessages() != null && updateStruct.getMessages().size() > 0){
					final UpdateMessage updateMessage = updateStruct.getMessages().get(0);	
					updateAppUrl = updateStruct.getDownloadurl_apk();

					if(updateMessage != null && updateMessage.getMessage() != null){
						mApp.bUpdate = true;
							AlertDialog.Builder builder = new AlertDialog.Builder(MainPageActivity.this, R.style.MyHoloDialog);
							builder.setTitle(R.string.tip_app_update_title);
							builder.setMessage(updateMessage.getMessage());
							builder.setMessage(updateMessage.getMessage());
							builder.setNegativeButton(R.string.tip_app_update_negative, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							});
							builder.setPositiveButton(R.string.tip_app_update_positive, new DialogInterface.OnClickListener() {
								
								
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent();
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									PendingIntent contentIntent = PendingIntent
											.getActivity(MainPageActivity.this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
									mNotiBuilder.setContentIntent(contentIntent);
									mNotiBuilder.setOngoing(true);
									MainPageActivity.this.downloadApk();
									MainPageActivity.this.showNotification();
								}
							});
							builder.create().show();

						
					}else{
						mApp.bUpdate = false;
					}	
				}else{
						if(msg.arg1 == CHECK_APP_VERSION_BY_SUB_MENU){
							String tip = getString(R.string.tip_app_update_needless);
							tip = tip.replace("[#]", "v"+MyApplication.api_ver);
							Toast.makeText(MainPageActivity.this, tip, Toast.LENGTH_SHORT).show();
						}
				}	
				break;
			case ERRORS:
				try {
					if(msg.obj != null){
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(MainPageActivity.this, struct);
					}
										
				} catch (Exception e) {
				}
				break;			
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(MainPageActivity.this);
				break;
			case UPDATE_VERSION_PROGRESS: 
				int nProgress = msg.arg1;
				if(nProgress >= 0 && nProgress <= 100){
					mNotiBuilder.setProgress(100, nProgress, false);
					showNotification();
				}
				break;
			case DOWN_APK_UPDATE:
				mNotiBuilder.setProgress(100, mProgress, false);
				mNotiBuilder.setContentText(getString(R.string.fenbenex_apk_downloading));
				mNotiBuilder.setContentInfo(mProgress+"%");
				mNotiBuilder.setOngoing(true);
				showNotification();
				break;
			case DOWN_APK_OVER:
				mNotificationManager.cancel(nNotificationId);
				installApk(MainPageActivity.this, new File(saveFileName));
				break;
			case MESSAGE_MERGE_SEARCH:
				if(msg.obj != null){
					MergeSearchStruct mergeSearchStruct = (MergeSearchStruct) msg.obj;
				}
				break;
			case MESSAGE_GET_USER_INFO:
				if(msg.obj != null){
					UserInfo userInfo = (UserInfo) msg.obj;
					mApp.setUserInfo(userInfo);
					String username = userInfo.getUser_name();
					String uid = userInfo.getUser_id()+"";
					String avatar = userInfo.getUser_avatar();
					int gender = userInfo.getGender();
					String mobile = userInfo.getMobile_num();
					if(mSettings != null){
						SharedPreferences.Editor editor = mSettings.edit();
						editor.putString("user_id", uid+"");
						editor.putString("username", username);
						editor.putString("avatar", avatar);
						editor.putInt("gender", gender);
						editor.putString("user_mobile", mobile);
						editor.commit();
					}
					if(userInfo.getHas_avatar() == 0){
						showNoPhoto();
					}
					
				} 
				break;
				
			case MESSAGE_GET_ACTION_COUNT:
				if(msg.obj != null){
					mActionCountStruct = (ActionCountStruct) msg.obj;
					updateMessageTip();
				}
				break;
				
			case MESSAGE_GET_SCAN_RECORDS_COUNT:
				if(msg.obj != null){
					mScanRecordsCountStruct = (ScanRecordsCountStruct) msg.obj;
					updateMessageTip();
					if(mSearchFragment != null){
						((SearchFragment)mSearchFragment).updateMessageTip(mScanRecordsCountStruct );
					}
				}
				break;
				
			case MESSAGE_GET_USER_PRIVATE_COUNT:
				if(msg.obj != null){
					mUserPrivateCountStruct = (UserPrivateCountStruct) msg.obj;
					updateMessageTip();
				}
				
				break;
				
			case MESSAGE_AUTO_CLEAR_AUDIOS:
				
				long currentTime = System.currentTimeMillis();
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putLong("audio_delete_time", currentTime);
				editor.commit();
				
				break;
				
			case MESSAGE_DELAY_TO_GET_NEW_USER:
				getNewUser();
				break;
				
			case MESSAGE_GET_NEW_USER_SUCCESS:
				if(msg.obj != null){
					ContactInfoStruct struct = (ContactInfoStruct) msg.obj;
					strNewFriLastTime = struct.getTime_last();
					ArrayList<ContactInfo> dataList = struct.getData_list();
					if(dataList != null && dataList.size() > 0){
						mAddressBookContact2.setServeDatas(dataList);
						nNewFriendCount = dataList.size();
						tvAbUserNumTip.setText(nNewFriendCount + "");
						tvAbUserNumTip.setVisibility(View.VISIBLE);
					}
					
				}
				lLastGetNewFriTime = System.currentTimeMillis();
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		bIsFromOtherApp = isApplicationBroughtToBackground(this);
		if(bIsFromOtherApp){
			mLocationManager.stopLocation();
			ImageLoader.getInstance().clearMemoryCache();
			File fileDir = new File(Environment.getExternalStorageDirectory()+path);
			if(fileDir.exists() 
					&& System.currentTimeMillis() - lLastClearCacheTime > CLEAR_CACHE_TIME_INTERVAL){
				Storage.delAllFile(fileDir.getAbsolutePath());
				lLastClearCacheTime = System.currentTimeMillis();
			}
			MyApplication.nLocationCount = 0;
		}
	  	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		bSetAlias = false;
		if(mLocationManager != null){
			mLocationManager.stopLocation();
		}
		
		unregisterReceiver(mMessageReceive);
		mMessageReceive = null;
		System.gc();
	}

	public void onPageScrollStateChanged(int state) {
		if(mPopAct != null && mPopAct.isShowing()){
			mPopAct.dismiss();
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		resetTabStatus(position);
		startCursorAnim(position);
		nCursorIndex = position;
	}

	

	 public static boolean isApplicationBroughtToBackground(final Context context) {  
		
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
	
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		String mPackageName = context.getPackageName();
		if (!tasks.isEmpty()) {

			ComponentName topActivity = tasks.get(0).topActivity;

			Log.i("test 前后台", topActivity.getPackageName()+"...");
			if (mPackageName.equals(topActivity.getPackageName())
					|| "com.android.packageinstaller".equals(topActivity.getPackageName()))
				return false;

		}
		return true;
	}

/**
 * this function is used for download new apk
 */
	public void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装apk
	 * */
	static void installApk(Context context, File apkfile) {
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsThisApp(context, apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	public static boolean isSignedAsThisApp(Context context, File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null
					&& Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载apk文件
	 * */
	private Runnable mdownApkRunnable = new Runnable() {

		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(updateAppUrl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(saveFileName);
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					times++;

					if (times == 512  || apkFile.length()== length) {
						mProgress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWN_APK_UPDATE);
						times = 0;
					}

					if (numread <= 0) {// 下载完成
						mHandler.sendEmptyMessage(DOWN_APK_OVER);
						break;
					}
					fos.write(buf, 0, numread); 
				} while (true);
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {
					public void run() {
						mNotificationManager.cancel(nNotificationId);
						TimeoutErrorDialog.showTimeoutError(MainPageActivity.this);
					}
				});
			} finally {
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e) {
				}
				if (conn != null) conn.disconnect();
			}

		}
	};

	public void updateLocationInfo(double longitude, double latitude,String address,final int errorCode) {
			if( Math.abs(longitude) > 0.3 && Math.abs(latitude) > 0.3){
		MyApplication.setLocation(longitude, latitude,address);
		if(mSettings != null){
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString("last_longitude", longitude+"");
			editor.putString("last_latitude", latitude+"");
			editor.commit();
		} 
		
		runOnUiThread(new Runnable() {
			
			public void run() {
				//定位成功加载一次数据
				
				if(mMainNearbyFragment != null){
					if(Math.abs(((MainNearbyFragment)mMainNearbyFragment).dLatitude) <= 0.3 
							|| Math.abs(((MainNearbyFragment)mMainNearbyFragment).dLongitude) <= 0.3){
						if(errorCode >= 162 && errorCode <= 167){
							((MainNearbyFragment)mMainNearbyFragment).reloadData(true,true); 
						}else{
							((MainNearbyFragment)mMainNearbyFragment).reloadData(true,false);
						}
						
					}else{
						 Log.i("test2 mainpage", ((MainNearbyFragment)mMainNearbyFragment).dLongitude+"");
					}
				}
				
			}
		});
		
		if(mEventFragment != null){
			((PartyFragment)mEventFragment).reLoadData();
		}
		
		nLocationCount++;
		Log.i("test main location ", "long="+longitude+",lati"+latitude+",address="+address); 

		}else{
			Log.e("test main location error", "long="+longitude+",lati"+latitude+",address="+address); 
		}
	}

	public void gotResult(int responseCode, String alias, Set<String> tags) {
		if (responseCode == 0)
		{
			bSetAlias = true;
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString("deviceId", alias);
			editor.commit();
		}else {
			bSetAlias = false;
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String keyword = v.getText().toString();
		
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			  try {
				keyword = URLEncoder.encode(keyword,"utf-8");
				mergeSearch(keyword);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		

		default:
			break;
		}
		return true;
	}
	/**
     * Builds a {@link Pattern} from the passed in array of Strings in the
     * form:
     * initStr + strArr[0] + '|' + strArr[1] + '|' + ... + strArr[n] + ')'
     *
     * @param strArr  The array of strings to turn into a {@link Pattern}
     * @param initStr The base string to start the pattern creation from
     * @return A {@link Pattern} combining all tokens in the array
     */
    public static Pattern buildPattern(String[] strArr, String initStr) {
        final StringBuilder patternString = new StringBuilder(initStr);

        if (strArr != null && strArr.length > 0) {
            for (String s : strArr) {
                patternString.append(Pattern.quote(s));
                patternString.append('|');
            }
        }

        // Replace the last character with ')'
        patternString.replace(patternString.length() - 1,
                patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }
    
    private void queryAudioFiles(final File directory){
    	if(directory.exists()) {
    		
    		new Thread(new Runnable() {
    			
    			public void run() {
    				long currentTime = System.currentTimeMillis();
    				File files[] = directory.listFiles();
    				if(files != null){
	    				for (File f : files) {
	    					if(f.isDirectory()){
	    						queryAudioFiles(f);
	    					}else{
	    						if(f.exists()) {
	    							long sj = (currentTime - f.lastModified())/1000/60/60/24;
	    							Log.i("test sj", sj+"");
	    							//15天后删除文件
	    							if(sj > THE_FILES_TO_DELET) {
	    								f.delete();
	    							}
	    						}
	    					}
	    				}
    				}
    				Message msg = mHandler.obtainMessage(MESSAGE_AUTO_CLEAR_AUDIOS);
					msg.sendToTarget();
    			}
    		}).start();
    	}
    }
    
    private void getMutiMessage(){
    	new Thread(new Runnable() {
			
			public void run() {
				String token = mSettings.getString("token", "");
				MutiMessagePar mutiMessagePar = new MutiMessagePar();
				GetActionCountPar getActionCountPar = new GetActionCountPar();
				GetScanRecordsNumPar getScanRecordsNumPar = new GetScanRecordsNumPar();
				GetUserCountPrivatePar getUserCountPrivatePar = new GetUserCountPrivatePar();
				
				getActionCountPar.setToken(token);
				getScanRecordsNumPar.setToken(token);
				getScanRecordsNumPar.setType(1);
				getUserCountPrivatePar.setToken(token);
				
				mutiMessagePar.setGet_action_count(getActionCountPar);
				mutiMessagePar.setScan_records_num_get(getScanRecordsNumPar);
				mutiMessagePar.setGet_user_count_private(getUserCountPrivatePar);
				
				// 获取数据
				String response = "";
				String url = "http://api3.service.example/rest/index.php" + "?ac=other_multi_apis_request";
				try {
					String data = JsonUtils.genJson(mutiMessagePar);
					response = HttpUrlConnectionUtils.post(url, data,"application/json;charset=UTF-8");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (!response.equals("") && !response.equals("connection_timed_out")) {

					ObjectMapper mapper = new ObjectMapper();
					try {
						MutiMessageStruct mutiMessageStruct = mapper.readValue(response,MutiMessageStruct.class);
						String success = mutiMessageStruct.getSuccess();
						boolean isSuccess = Boolean.valueOf(success);
						if (isSuccess) {
							Message msg = null;
							ActionCountStruct actionCountStruct = mutiMessageStruct.getGet_action_count();
							if (actionCountStruct != null) {
								String successStr = actionCountStruct.getSuccess();
								boolean isSuccessStr = Boolean.valueOf(successStr);
								if (isSuccessStr) {
									msg = mHandler.obtainMessage(MESSAGE_GET_ACTION_COUNT);
									msg.obj = actionCountStruct;
									msg.sendToTarget();
								}
							}
							
							ScanRecordsCountStruct scanRecordsCountStruct = mutiMessageStruct.getScan_records_num_get();
							if(scanRecordsCountStruct != null){
								String successStr = scanRecordsCountStruct.getSuccess();
								boolean isSuccessStr = Boolean.valueOf(successStr);
								if (isSuccessStr) {
									msg = mHandler.obtainMessage(MESSAGE_GET_SCAN_RECORDS_COUNT);
									msg.obj = scanRecordsCountStruct;
									msg.sendToTarget();
								}
							}
							
							UserPrivateCountStruct userPrivateCountStruct = mutiMessageStruct .getGet_user_count_private();
							if(userPrivateCountStruct != null ){
								String successStr = userPrivateCountStruct.getSuccess();
								boolean isSuccessStr = Boolean.valueOf(successStr);
								if (isSuccessStr) {
									msg = mHandler.obtainMessage(MESSAGE_GET_USER_PRIVATE_COUNT);
									msg.obj = userPrivateCountStruct;
									msg.sendToTarget();
								}else{
									mUserPrivateCountStruct = null;
								}
								
							}else{
								mUserPrivateCountStruct = null;
							}
							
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
    
    public void showMainMenu(){
    	if(popMenuView != null){
			popMenuView.showMenu();
		}
    }
    
    public void dismissMainMenu(){
    	if(popMenuView != null){
			popMenuView.dismissMenu();
		}
    }

	public void UpdateNearbyData(int gender, int photo, boolean needUpdate) {
		if(needUpdate && mMainNearbyFragment != null){
			((MainNearbyFragment)mMainNearbyFragment).setChoiceMode(gender, photo);
		}
		onClickNearbyChoice();
	}
	
	public void updateAddressBook() {
		getNewUsers();
	}
	
	private void getNewUsers(){
		new Thread(new Runnable() {
			
			public void run() {
				FriendNewPar par = new FriendNewPar();
				String token = mSettings.getString("token", "");
				String userId = mSettings.getString("user_id", "");
				String lastTime = mSettings.getString(userId + "_last_new_friend_time", "0");
				mAddressBookContact2.getUpLoadData();
				par.setToken(token);
				par.setM_add(JsonUtils.genJson(mAddressBookContact2.getM_add()));
				par.setM_del(JsonUtils.genJson(mAddressBookContact2.getM_del()));
				par.setM_up(JsonUtils.genJson(mAddressBookContact2.getM_up()));
				par.setTime_last(lastTime); 
				String url = "http://api3.service.example/rest/index.php"+"?ac=friend_new"; 
				
				String data = JsonUtils.genJson(par);
				if(data != null && !data.equals("")){
					String response;
					try {
						response = HttpUrlConnectionUtils.post(url, data,"application/json;charset=UTF-8");
						if(response != null && !response.equals("")){
							ObjectMapper mapper = new ObjectMapper();
							ContactInfoStruct struct = mapper.readValue(response, ContactInfoStruct.class);
							String success = struct.getSuccess();
							if(Boolean.valueOf(success)){
								Message msg = mHandler.obtainMessage(MESSAGE_GET_NEW_USER_SUCCESS);
								msg.obj = struct;
								msg.sendToTarget();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						Message msg = mHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
					}
					
				}
			}
		}).start();
	}
	
	private class MainPagerAdapter extends FragmentPagerAdapter{
		
		private ArrayList<Fragment> mFragments;

		public MainPagerAdapter(FragmentManager fm){
			super(fm);
			
		
		}
		
		public MainPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments){
			super(fm);
			this.mFragments = fragments;
		}
		
		
		@Override
		public Fragment getItem(int positon) {
			return mFragments.get(positon);

		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
		
	}

	@SuppressWarnings("deprecation")
	public class MessageReceive extends BroadcastReceiver {
		
		public void onReceive(Context context, Intent intent) {
			mActionCountStruct = null;
			mScanRecordsCountStruct = null;
			mUserPrivateCountStruct = null;
			updateMessageTip();
			if(mAbMoreSubMenu.isShowing()){
				mAbMoreSubMenu.updataUi(mUserPrivateCountStruct);
			}
			
		}
		
	}
	
    
}
