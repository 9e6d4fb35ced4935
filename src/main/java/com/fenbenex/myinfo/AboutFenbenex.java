/*
 * Shows an about screen with a sliding settings menu and entries to open the menu, rate the app in
 * a store app, send feedback and check for a newer version. onCreate inflates the layout, routes
 * every click through initComponent to onClick, then builds the SlidingMenu whose
 * SettingMenuFragment fills menu_frame. A version check reads the installed versionName, posts it
 * as JSON from a background thread, parses the reply into an UpdateStruct and hands it to
 * mUIHandler, which shows an update dialog or an up-to-date toast on the main thread.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.UpdateMessage;
import com.fenbenex.bean.UpdateStruct;
import com.fenbenex.bean.VersionGet;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;

public class AboutFenbenex extends FragmentActivity implements View.OnClickListener {

	private SlidingMenu menu;
	protected SettingMenuFragment mMenuFrag;
	private Button btnSetting;
	private MyApplication app;
	private static final int CHECK_VERSION_SUCCESS                = 1; //check version success
	private static final int CHECK_VERSION_SUCCESS_BY_BUTTON      = 2; //check version success by button
	private TextView tvRating;
	private TextView tvFeedback;
	private TextView tvCheckNewVersion;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the activity, the main thread, where dialogs and toasts may be shown.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CHECK_VERSION_SUCCESS_BY_BUTTON:
				Log.i("test aaaa", "接收到消息");
				final UpdateStruct updateStruct = (UpdateStruct) msg.obj;
				// The dialog needs a non-empty list whose first UpdateMessage is non-null with
				// non-empty text; for example, a reply with messages [] or a first message text of
				// "" falls through to the toast saying the app is already current.
				if( updateStruct.getMessages() != null 
				   && updateStruct.getMessages().size() != 0 && updateStruct.getMessages().get(0) != null
				   && updateStruct.getMessages().get(0).getMessage() != null
				   && !updateStruct.getMessages().get(0).getMessage().equals("")){
					final UpdateMessage updateMessage = updateStruct.getMessages().get(0);
					AlertDialog.Builder builder = new AlertDialog.Builder(AboutFenbenex.this, R.style.MyHoloDialog);
					builder.setTitle(R.string.tip_title);                                
					builder.setMessage(updateMessage.getMessage());
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
					{                                               
						public void onClick(DialogInterface dialog, int which) 
						{                                            
						}
					});
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
					{         
						public void onClick(DialogInterface dialog, int which) 
						{      
							// Confirming opens the download page through ACTION_VIEW via gotoCAS.
							gotoCAS("http://www.appsite.example");
						}
					});
					builder.create().show();
				}else{
					Toast.makeText(AboutFenbenex.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/**
	 * Returns the menu built in onCreate, so it is null until onCreate has run.
	 */
	public SlidingMenu getMenu() {
		return menu;
	}

	/**
	 * Hands the parsed URI to any app that handles ACTION_VIEW, such as a browser.
	 */
	public void gotoCAS(String URL) {  
	    Uri uri = Uri.parse(URL);  
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	    startActivity(intent);  
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_fenbenex_activity);
		app = (MyApplication) getApplication();
		// Must follow setContentView, because findViewById only finds views in the layout already
		// inflated.
		initComponent();

		// customize the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		// SLIDING_CONTENT wraps the activity's content view, so the layout set above is what
		// slides over the menu.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		// The menu layout is set first because it supplies the menu_frame container this
		// transaction fills.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, new SettingMenuFragment())
		.commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:
			menu.showMenu();
			break;
		case R.id.tv_rating:
			//评价	  			
			Intent intent=new Intent();   	
			intent.setAction("android.intent.action.VIEW");    	
			Uri content_url = Uri.parse("market://details?id=com.fenbenex");   
			intent.setData(content_url);  
			// Without a store app to handle the market URI, startActivity throws
			// ActivityNotFoundException; catching it keeps the activity alive and the tap does
			// nothing.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_feedback:
			//反馈意见
			Intent i = new Intent(this, FeedBackActivity.class);
			startActivity(i);
			break;
		case R.id.tv_check_new_version:
			if(NetState.isConnect(this)){
				// Stays "" when the package lookup fails, and the check below then skips the
				// request entirely.
				String localVersion = "";
				try {
					PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
					localVersion = packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				VersionGet versionGet = new VersionGet();
				versionGet.setAc("versionGet");
				versionGet.setAppVersion(localVersion);
				Log.i("localVersion",localVersion+"");
				// Language and device type are fixed values, whatever the device locale is.
				versionGet.setDeviceLang("zh_CN");
				versionGet.setDeviceType("android");
				if(!localVersion.equals("")){
					checkNewVersion(versionGet);
				}
			}else{
				TimeoutErrorDialog.showTimeoutError(this);
			}
			break;
		default: 
			break;
		}
	}
	private void initComponent(){
		btnSetting = (Button) findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(this);
		tvRating = (TextView) findViewById(R.id.tv_rating);
		tvRating.setOnClickListener(this);
		tvFeedback = (TextView) findViewById(R.id.tv_feedback);
		tvFeedback.setOnClickListener(this);
		tvCheckNewVersion = (TextView) findViewById(R.id.tv_check_new_version);
		tvCheckNewVersion.setOnClickListener(this);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false without calling the superclass, so the default back handling
		// that super.onKeyDown starts is skipped here; all other keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Sends the same request as checkNewVersion but posts its result under CHECK_VERSION_SUCCESS.
	 */
	private void versionGet(final VersionGet versionGet){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String url = "http://api.appservice.example/rest/index.php";
				String data = JsonUtils.genJson(versionGet);
				try {
					String response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
					ObjectMapper mapper = new ObjectMapper();
					UpdateStruct updateStruct = mapper.readValue(response, UpdateStruct.class);
					String success = updateStruct.getSuccess();
					// Boolean.valueOf is true only for "true" in any letter case; null, "1" or
					// "yes" give false, and then no message is posted and the user sees nothing.
					if(Boolean.valueOf(success)){
						Message m = mUIHandler.obtainMessage(CHECK_VERSION_SUCCESS);
						m.obj = updateStruct;
						m.sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void checkNewVersion(final VersionGet versionGet) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				String url = "http://api.appservice.example/rest/index.php";
				String data = JsonUtils.genJson(versionGet);
				try {
					String response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
					// A null reply is skipped before parsing, so the user gets no feedback; an
					// IOException from the post or from parsing only prints a stack trace.
					if(response!=null){
						ObjectMapper mapper = new ObjectMapper();
						UpdateStruct updateStruct = mapper.readValue(response, UpdateStruct.class);
						String success = updateStruct.getSuccess();
						if(Boolean.valueOf(success)){
							// CHECK_VERSION_SUCCESS_BY_BUTTON is the only what value handleMessage
							// acts on; the result goes through mUIHandler because the dialog or
							// toast must be shown on the main thread.
							Message m = mUIHandler.obtainMessage(CHECK_VERSION_SUCCESS_BY_BUTTON);
							m.obj = updateStruct; 
							m.sendToTarget();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the JVM for a garbage collection once the activity is torn down, which the JVM may
		// ignore.
		System.gc();
	}
}
