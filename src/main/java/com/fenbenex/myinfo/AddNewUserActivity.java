/*
 * Shows the list of new users handed in by the launching intent and lets the signed-in user follow
 * one of them. The list arrives as a serializable extra and backs the adapter. The adapter calls
 * back into followUser, which either opens the login screen when no token is stored, or shows a
 * progress dialog and runs followUserFromServer on a new thread. That worker reports its outcome
 * only through messages to mUIHandler, which runs on the main thread, marks the matching list
 * entry as followed and clears the progress dialog and loading view.
 */
package com.fenbenex.myinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.fenbenex.R;
import com.fenbenex.adapter.AddNewUserAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.myinfo.NewUser;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class AddNewUserActivity extends BaseActivity implements
		android.view.View.OnClickListener, AddNewUserAdapter.ActUserCallback {

	private static final String TAG = "ContactInfoActivity";

	/**
	 * Message codes for mUIHandler; onDestroy removes pending messages of each code so none is
	 * handled after the activity is destroyed.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int SERVER_RESPONSE_ERROR = 2;
	private static final int ERRORS = 3;
	private static final int MESSAGE_LOAD_DATA = 4;
	private static final int MESSAGE_LOAD_DATA_FROM_CACHE = 5;
	private static final int MESSAGE_FORROW_USER = 6;

	private static String fileCachePath = "/fenbenex/download/FileCache";// 文件缓存路径
	private static String actionCacheName = "contacts";

	private SharedPreferences mSettings;
	private ProgressDialog mProDialog;

	private DisplayMetrics mDisplayMetrics;
	private DisplayImageOptions mDisOptions;

	private Button btnBack;
	private Button btnFindFriends;
	private LinearLayout llLoading;
	private ListView lvContacts;

	private ArrayList<NewUser> mUserInfos;
	private AddNewUserAdapter mAdapter;
	/**
	 * Value of the last_time extra, or null when the intent has none; when present it is saved in
	 * initData as this user's last-seen time for new friends.
	 */
	private String strNewFriLastTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_user);

		// initData must run first because initView attaches mAdapter, which initData creates.
		initData();
		initView();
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
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// A missing extra leaves mUserInfos null, so the fallback below gives the adapter an empty
		// list instead.
		mUserInfos = (ArrayList<NewUser>) getIntent().getSerializableExtra(
				"new_user");
		strNewFriLastTime = getIntent().getStringExtra("last_time");

		if (mUserInfos == null) {
			mUserInfos = new ArrayList<NewUser>();
		}

		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);

		mDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		mProDialog = new ProgressDialog(AddNewUserActivity.this);
		mProDialog.setCanceledOnTouchOutside(false);

		mAdapter = new AddNewUserAdapter(this, mUserInfos);
		mAdapter.setCallback(this);

		// 更新本地的最后看到时间
		if (strNewFriLastTime != null) {
			// The preference key is prefixed with the stored user id, e.g. user_id 42 gives
			// 42_last_new_friend_time; with no stored id the key is just _last_new_friend_time.
			// commit writes to storage before returning.
			String userId = mSettings.getString("user_id", "");
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString(userId + "_last_new_friend_time",
					strNewFriLastTime);
			editor.commit();
		}
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnFindFriends = (Button) findViewById(R.id.btn_find_friends);
		btnFindFriends.setOnClickListener(this);

		lvContacts = (ListView) findViewById(R.id.lv_contact);
		lvContacts.setAdapter(mAdapter);

		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
	}

	private void bindData() {

	}

	/**
	 * Runs on the worker thread started by followUser and sends the follow request with the stored
	 * token. It reports through mUIHandler: CONNECTION_TIME_OUT for an empty or timed-out
	 * response, MESSAGE_FORROW_USER carrying actionType, order and userInfo when the parsed
	 * success flag is true, and ERRORS otherwise. The ERRORS message has the parsed struct
	 * attached only when parsing worked. followUser acts only on these messages, not on the
	 * returned value.
	 */
	private BaseStruct followUserFromServer(UserInfo userInfo,
			int actionType, int order) {
		BaseStruct baseStruct = null;

		String token = mSettings.getString("token", "");
		String response = HttpUrlConnectionUtils.get(
				"https://api3.app.example/rest/index.php?ac=followUser"
						+ "&user_id="
						+ userInfo.getUser_id()
						+ "&action_type=" + actionType
						+ "&token=" + token, "");

		if (response.equals("")
				|| response
						.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				BaseStruct struct = mapper.readValue(response, BaseStruct.class);
				Boolean isSuccess = Boolean.valueOf(struct.getSuccess());
				if (isSuccess) {
					Message msg = mUIHandler.obtainMessage(MESSAGE_FORROW_USER);
					msg.arg1 = actionType;
					msg.arg2 = order;
					msg.obj = userInfo;
					msg.sendToTarget();
				} else {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = mUIHandler.obtainMessage(ERRORS);
				msg.sendToTarget();
			}
		}

		return baseStruct;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing queued messages keeps the handler from opening dialogs or touching views of a
		// destroyed activity.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_find_friends:
			Intent intent = new Intent(AddNewUserActivity.this,
					AddFriendsActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Built as a field initializer on the main thread, so it uses the main looper and every case
	 * below runs on the UI thread even when posted from the worker.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(AddNewUserActivity.this);
				break;
			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(AddNewUserActivity.this, R.string.tips,
						R.string.response_data_error);
				break;
			case ERRORS:
				try {
					if (msg.obj != null) {
						BaseStruct baseStruct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(AddNewUserActivity.this,
								baseStruct);
					}
				} catch (Exception e) {

				}

				break;
			case MESSAGE_FORROW_USER:// 用户关注
				// order is the list position passed to followUser and must be a valid index into
				// mUserInfos; an entry with no user is skipped without a toast. The follow is
				// shown by marking the UserInfo followed ("1", type 1) and redrawing the list.
				int order = msg.arg2;
				if ((mUserInfos.get(order) == null)
						|| (mUserInfos.get(order).getUser() == null)) {
					break;
				}
				UserInfo userInfo = mUserInfos.get(order).getUser();
				userInfo.setFollowed("1");
				userInfo.setFollowedType(1);

				mAdapter.notifyDataSetChanged();
				Toast.makeText(AddNewUserActivity.this,
						R.string.attention_success, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Runs after every message, including unknown codes, so the loading view and progress
			// dialog are cleared whatever the outcome.
			if (llLoading.getVisibility() == View.VISIBLE) {
				llLoading.setVisibility(View.GONE);
			}

			if (mProDialog != null && mProDialog.isShowing()) {
				mProDialog.dismiss();
			}

		}
	};

	@Override
	public void followUser(final UserInfo userInfo, final int actionType,
			final int order) {
		// An empty stored token means no signed-in user, so the login screen opens instead of
		// sending a request.
		String token = mSettings.getString("token", "");
		if (token.equals("")) {
			Intent intent = new Intent(AddNewUserActivity.this,
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else {
			mProDialog.setMessage(getString(R.string.waiting));
			mProDialog.show();
			// The network call runs off the main thread; its result comes back only through
			// mUIHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					followUserFromServer(userInfo, actionType, order);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}
	@Override
	public void sendSms(int position) {
		
	}
}
