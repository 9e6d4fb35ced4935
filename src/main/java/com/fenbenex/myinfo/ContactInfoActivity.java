/*
 * Shows the phone's address-book contacts alongside their server account state, and lets the user
 * follow a matched user or send an SMS invite. onCreate builds the shared state, shows any cached
 * list, then loads the address book in GetContactTask; when contacts exist, getDatas posts their
 * mobiles to the server on a worker thread. Background threads never touch views: they post a
 * message to mUIHandler, which updates mContactInfos and the adapter on the main thread. The list
 * is written back to the cache file in onPause.
 */
package com.fenbenex.myinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.ContactAdapter;
import com.fenbenex.bean.AddressBookContact;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.ContactInfo;
import com.fenbenex.bean.gen.ContactInfoPar;
import com.fenbenex.bean.myinfo.ContactInfoStruct;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.util.ArrayList;

public class ContactInfoActivity extends BaseActivity implements View.OnClickListener, ContactAdapter.ActUserCallback{

	private final static String TAG = "ContactInfoActivity";
	
	/**
	 * Message codes for mUIHandler; worker threads set one as `what` and handleMessage switches on
	 * it.
	 */
	private static final int CONNECTION_TIME_OUT = 0x01;
	private static final int SERVER_RESPONSE_ERROR = 0x02;
	private static final int ERRORS = 0x03;
	private static final int MESSAGE_LOAD_DATA = 0x04;
	private static final int MESSAGE_LOAD_DATA_FROM_CACHE = 0x05;
	private static final int MESSAGE_FORROW_USER = 0x06;

	private DisplayImageOptions mDisOptions;
	private SharedPreferences mSettings;
	private DisplayMetrics mDisplayMetrics;
	private AddressBookContact mAddressBookContact;
	private ProgressDialog mProDialog;

	private static String actionCacheName = "contacts";
	/**
	 * Backs the adapter. It is refilled in place with clear and addAll, so the adapter keeps the
	 * same reference; it is changed only from the main-thread handler.
	 */
	private ArrayList<ContactInfo> mContactInfos;
	private static String fileCachePath = "/fenbenex/download/FileCache";
	private LinearLayout llLoading;
	private ListView lvContacts;
	private ContactAdapter mAdapter;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_info);

		// initData must run before initView because initView attaches mAdapter to the list. Cached
		// rows are queued before the task starts, so they show while the address book loads.
		initData();
		initView();
		getFromCache();
		new GetContactTask().execute("");
	}
	
	public void init() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a non-empty list is saved, so leaving the screen with nothing loaded does not write
		// an empty list to the cache.
		if (mAddressBookContact != null && mContactInfos != null && mContactInfos.size() > 0) {
			mAddressBookContact.savaToFile(mContactInfos);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mDisOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.collection_loading_default)// 加载图片过程中显示的图片
				.showImageForEmptyUri(R.drawable.collection_loading_default)// 加载图片链接为空时显示的图片
				.showImageOnFail(R.drawable.collection_loading_default)// 加载图片失败时显示的图片
				.cacheInMemory(true)// 启用内存缓存图片
				.cacheOnDisc(true)// 启用文件储存图片
				.bitmapConfig(Bitmap.Config.RGB_565)// 使用565编码减少内存
				.build();// 创建加载选项实例

		// The "token" entry is read in several places; an empty string is treated as not logged in
		// (see followUser).
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mAddressBookContact = new AddressBookContact(this);
		mContactInfos = new ArrayList<ContactInfo>();
		mProDialog = new ProgressDialog(this);
		mProDialog.setCanceledOnTouchOutside(false);
		mAdapter = new ContactAdapter(this, mContactInfos);
		mAdapter.setCallback(this);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		lvContacts = (ListView) findViewById(R.id.lv_contact);
		lvContacts.setAdapter(mAdapter);
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);

	}

	/**
	 * 主线程中，读取缓存文件中的数据。显示给用户。
	 */
	private void getFromCache() {
		// The cached list is handed over as a message, so it is applied by the handler after
		// onCreate returns, in queue order with the other results.
		ArrayList<ContactInfo> tmpArrayList = mAddressBookContact.readFromFile();
		
		if (tmpArrayList !=null && tmpArrayList.size()>0) {
			Message msg = mUIHandler.obtainMessage(MESSAGE_LOAD_DATA_FROM_CACHE);
			msg.obj = tmpArrayList;
			msg.sendToTarget();
		}
	}

	/**
	 * 显示数据
	 */
	private void bindData() {
	}

	/**
	 * Returns "" when there are no mobiles, and getDatas then skips the request entirely.
	 */
	private String getPar() {
		String res = "";
		String mobiles = mAddressBookContact.getMobiles();
		if (mobiles != null && !mobiles.equals("")) {
			String token = mSettings.getString("token", "");
			ContactInfoPar par = new ContactInfoPar();
			par.setMobiles(mobiles);
			par.setToken(token);

			res = JsonUtils.genJson(par);

		}
		return res;

	}

	/**
	 * 从服务器获取数据,多线程
	 */
	private void getDatas() {
        // The network call runs off the main thread, and every outcome returns through mUIHandler.
        new Thread (new Runnable() {
            public void run() {
            	String data = getPar();
        		if (data  != null && !data .equals("")) {
        			try {
        				String reJson = HttpUrlConnectionUtils.post( "https://api.example/rest/index.php?ac=check_mobile_register" , data , "application/json;charset=UTF-8");
        				if (reJson !=null && !reJson.equals("")) {
                			ObjectMapper objectMapper = new ObjectMapper();
                			ContactInfoStruct contactInfoStruct = objectMapper.readValue(reJson, ContactInfoStruct.class);
                			String success = contactInfoStruct.getSuccess();
                			// Boolean.valueOf is true only for "true" in any case. A null or other
                			// value goes to ERRORS with the struct, so the server's reply can be
                			// shown in a dialog.
                			if (Boolean.valueOf(success)) {
                				Message msg = mUIHandler.obtainMessage(MESSAGE_LOAD_DATA);
                				msg.obj = contactInfoStruct.getData_list();
                				msg.sendToTarget();
                			}else{
                				Message msg = mUIHandler.obtainMessage(ERRORS );
                				msg.obj = contactInfoStruct;
                				msg.sendToTarget();
                			}
        				}else{
        					// ERRORS with no obj shows no dialog, but the handler still hides the
        					// loading views.
        					Message msg = mUIHandler.obtainMessage(ERRORS );
        					msg.sendToTarget();
        				}
            			
        			} catch (IOException e) {
        				// Jackson's parse exceptions extend IOException, so malformed JSON also
        				// ends up here.
        				e.printStackTrace();
        				Message msg = mUIHandler.obtainMessage(ERRORS );
						msg.sendToTarget();
        			}
        		}

            }
        }).start();
	}

	/**
	 * 关注用户或取消关注用户
	 */
	private BaseStruct followUserFromServer(final UserInfo userInfo, int actType, final int position) {
		final String token = mSettings.getString("token", "");

		// actType is sent as action_type and is also passed back to the handler as arg1.
		String url = "https://api.example/rest/index.php?ac=followUser" + "&user_id=" + userInfo.getUser_id() + "&action_type=" + actType + "&token=" + token;
		
		BaseStruct baseStruct = null;
		String json;

		json = HttpUrlConnectionUtils.get(url, "");
		// An empty reply or the "connection_timed_out" value from HttpUrlConnectionUtils.get both
		// lead to the timeout dialog.
		if (!json.equals("") && !json.equals("connection_timed_out")) {
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				BaseStruct struct = objectMapper.readValue(json, BaseStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					// The handler reads the row again at arg2 from mContactInfos, so position must
					// still index the same row when the message is handled.
					Message msg = mUIHandler.obtainMessage(MESSAGE_FORROW_USER);
					msg.arg1 = actType;
					msg.arg2 = position ;
					msg.obj = userInfo ;
					msg.sendToTarget();
				}else{
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = mUIHandler.obtainMessage(ERRORS);
				msg.sendToTarget();
			}

		}else{
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}

		return baseStruct;

	}
	
	/**
	 * 主线程UI操作
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CONNECTION_TIME_OUT:
					TimeoutErrorDialog.showTimeoutError(ContactInfoActivity.this);
					break;
				case SERVER_RESPONSE_ERROR:
					MyDialog.showInfoDialog(ContactInfoActivity.this, R.string.tips, R.string.response_data_error);
					break;
				case ERRORS:
					try {
						// The cast sits inside the try, so a null obj or one that is not a
						// BaseStruct shows nothing instead of crashing the handler.
						if (msg.obj != null) {
							BaseStruct baseStruct = (BaseStruct) msg.obj;
							MyDialog.showInfoDialog(ContactInfoActivity.this,baseStruct);
						}
					} catch (Exception e) {
						
					}
					break;
				case MESSAGE_LOAD_DATA: // 加载数据
					if (msg.obj != null) {
						ArrayList<ContactInfo> tmpData = (ArrayList<ContactInfo>) msg.obj;
						if (tmpData.size() > 0) {
							mContactInfos.clear();
							// Server results are merged into the address-book model first, and the
							// visible rows are then rebuilt from getUiData rather than taken
							// straight from the reply.
							mAddressBookContact.mergerDataFromServer(tmpData);
							mContactInfos.addAll(mAddressBookContact.getUiData());
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				case MESSAGE_LOAD_DATA_FROM_CACHE: // 加载数据
					if (msg.obj != null) {
						ArrayList<ContactInfo> tmpData = (ArrayList<ContactInfo>) msg.obj;
						if (tmpData.size() > 0) {
							mContactInfos.clear();
							mContactInfos.addAll(tmpData);
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				case MESSAGE_FORROW_USER: // 关注用户
					int position = msg.arg2;
					if (mContactInfos .get(position) != null && mContactInfos.get(position).getUser() != null) {
						UserInfo userInfo = mContactInfos .get(position).getUser();
						// The follow is recorded in the model, and the rows are then rebuilt from
						// it so the adapter shows the new state.
						mAddressBookContact.followUser(userInfo );
						mContactInfos.clear();
						ArrayList<ContactInfo> tmpData = mAddressBookContact.getUiData();
						mContactInfos.addAll(tmpData);
						mAdapter.notifyDataSetChanged();
						
						Toast.makeText(ContactInfoActivity .this , R.string.attention_success, Toast.LENGTH_SHORT).show();
					}
					
					break;
			}

			// This runs after every message type, so any posted result ends the waiting state. If
			// nothing is posted, for example when getPar returns "", llLoading stays visible.
			if (llLoading.getVisibility() == View.VISIBLE) {
				llLoading.setVisibility(View.GONE);
			}

			if (mProDialog != null && mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued messages so the handler does not act on this activity's views after it is
		// destroyed.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(MESSAGE_LOAD_DATA);
			mUIHandler.removeMessages(MESSAGE_LOAD_DATA_FROM_CACHE);
			mUIHandler.removeMessages(MESSAGE_FORROW_USER);
		}

		System.gc();
	}

	// / <summary>
	// / 读取联系人后续操作
	// / </summary>
	private class GetContactTask extends AsyncTask<String, String, String> {
		@Override
		public String doInBackground(String... params) {
			// 初始化通信录联系人
			mAddressBookContact.init();
			return "";
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		public void onPostExecute(String Re) {
			// 无联系人时
			if (mAddressBookContact.getContactsByType(0).size() == 0) {
				// 是否缓存通信录联系人
				if (!mAddressBookContact.hasCache()) {
					DialogUtil.showInfoDialog(ContactInfoActivity.this, getString(R.string.dialog_builder_title_address_book_contact_limit), getString(R.string.dialog_builder_msg_address_book_contact_limit), getString(R.string.dialog_builder_positive_address_book_contact_limit), getString(R.string.dialog_builder_negative_address_book_contact_limit), new DialogUtil.OnClickMyDialogListener() {
						@Override
						public void onClickMyDialogListener() {
							// Builds a query string from the device, location and login values,
							// adds it to the base address and opens the result in WebViewActivity
							// through the "web_url" extra.
							String parUrl = "";
							String webBaseUrl = "https://www.example/mobile.php?call=mobile.hint.get_101";
							String api_ver = MyApplication.api_ver;
							String device_type = "android";
							String app_id = "jiusousou";
							String device_id = MyApplication.deviceId;
							String push_token = MyApplication.pushToken;
							double longitude = MyApplication.mLongitude;
							double latitude = MyApplication.mLatitude;
							int online = MyApplication.nOnline;
							String token = mSettings.getString("token", "");
							parUrl = "&api_ver=" + api_ver + "&device_type=" + device_type + "&app_id=" + app_id + "&device_id=" + device_id + "&push_token=" + push_token + "&longitude=" + longitude + "&latitude=" + latitude + "&token=" + token + "&online=" + online;
							webBaseUrl += parUrl;
							Intent intent = new Intent(ContactInfoActivity.this, WebViewActivity.class);
							intent.putExtra("web_url", webBaseUrl);
							startActivity(intent);
						}
					});
				}
			} else {
				// The server is queried only when the address book returned contacts.
				getDatas();
			}

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void followUser(final UserInfo userInfo, final int followType, final int position) {
		// An empty token sends the user to the login screen without any request; the follow is not
		// retried after login.
		String tmpToken = mSettings.getString("token", "");
		if (tmpToken.equals("")) { // 没有登录
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else // 已经登录
		{
			// The dialog is dismissed by mUIHandler once followUserFromServer posts its result
			// message.
			mProDialog.setMessage(getString(R.string.waiting));
			mProDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// Runs the blocking request on this worker thread; the outcome reaches the
					// main thread only as a message to mUIHandler.
					followUserFromServer(userInfo, followType, position);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
		
	}

	@Override
	public void sendSms(int position) {
		// position must index an existing row, because get does not bound-check against the list's
		// size.
		if (mContactInfos != null && mContactInfos.get(position) != null && mContactInfos.get(position).getMobile() != null) {
			String mobile = mContactInfos.get(position).getMobile();
			// An smsto URI opens the messaging app addressed to this number, with sms_body as the
			// prefilled text.
			Uri uri = Uri.parse("smsto://" + mobile);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", getString(R.string.sms_body));
			startActivity(intent);
		}
	}
}
