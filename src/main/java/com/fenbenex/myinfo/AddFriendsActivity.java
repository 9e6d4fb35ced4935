/*
 * Shows up to six recommended users in a fixed grid, lets the user tick which ones to follow, and
 * sends one follow request for the ticked ones. Each request runs on a new background thread that
 * builds a GET URL from the saved token and other parameters, then reports back only by posting
 * messages to mUIHandler, which changes the views on the main thread. A successful fetch replaces
 * mDatas and calls bindData, which fills view item_i from user i. getFollowId later reads the
 * check boxes of those same views in the same order, so the list and the views must stay aligned.
 * A successful follow shows a toast and fetches a fresh batch.
 */
package com.fenbenex.myinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LocalFriendsActivity;
import com.fenbenex.R;
import com.fenbenex.SearchUserAndWineActivity;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Recommendation;
import com.fenbenex.bean.RecommendationData;
import com.fenbenex.bean.RecommendationStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * @描述: 推荐添加好友
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "AddFriendsActivity";
	
	/** 以下为消息机制的标识 */
	/** 连接服务器超时 */ 
	private static final int CONNECTION_TIME_OUT = 1;
	/** 数据解析错误 */ 
	private static final int SERVER_RESPONSE_ERROR = 2;
	/** 错误提示 */ 
	private static final int ERRORS = 3;
	/** 获取好友推荐列表成功 */ 
	private static final int MESSAGE_GET_RECOMENDATIONS = 4;
	/** 关注用户成功 */
	private static final int MESSAGE_FORROW_USER = 5;
	/** 关注用户失败 */
	private static final int MESSAGE_NONE = 6;
	
	private LinearLayout llSearch;
	private EditText edtSearch;
	private LinearLayout llLocal;
	private LinearLayout llContacts;
	
	private LinearLayout llLoading;
	private Button btnBack;
	private Button btnChange;
	private Button btnAttention;
	/** 推荐关键字 */
	private String nFlag = "p4";
	/** 手机宽度 */
	private int nWidth;
	/** 手机高度 */
	private int nHeight;
	/** 手机屏幕信息 */
	private DisplayMetrics mDisplayMetrics;
	/** TOKEN */
	private String strToken;
	/** 反馈参数 */
	private String strFeedBack = "";
	/** 推荐数量 */
	private int nSize = 6;
	
	/**
	 * Shared by every avatar load: one placeholder for loading, empty URI and failure, cached in
	 * memory and on disk, decoded as RGB_565 to use less memory than full colour.
	 */
	private DisplayImageOptions mDisOptions;
	/**
	 * Users currently drawn; index i belongs to view item_i, and both bindData and getFollowId
	 * depend on that mapping.
	 */
	private ArrayList<UserInfo> mDatas;
	
	/**
	 * Shown while a follow request runs; mUIHandler dismisses it after handling any message.
	 */
	private ProgressDialog mProDialog;
	/**
	 * Holds the login token, which each request reads again when it runs.
	 */
	private SharedPreferences mSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		// initData must come before the fetch because the request thread reads mSettings, nWidth
		// and nHeight. initView must come before any reply because the handler changes llLoading.
		initData();
		initView();
		// First fetch; the loading view made visible in initView stays up until the handler gets a
		// reply.
		getRecommedations(nFlag);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initData() {
		mDisOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_loading_default)
		.showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The token is read from here at request time, so an empty string is sent when none is
		// saved.
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Screen size in pixels goes into every recommendation request.
		nWidth = mDisplayMetrics.widthPixels;
		nHeight = mDisplayMetrics.heightPixels;
		
		mDatas = new ArrayList<UserInfo>();
		
		mProDialog = new ProgressDialog(this);
		// Keeps a stray touch from hiding the dialog while a follow request is in flight.
		mProDialog.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		btnChange = (Button) findViewById(R.id.btn_change);
		btnChange.setOnClickListener(this);
		
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		// Made visible at once because onCreate starts a fetch right after this; the handler hides
		// it on the reply.
		llLoading.setVisibility(View.VISIBLE);
		
		btnAttention = (Button) findViewById(R.id.btn_attention);
		btnAttention.setOnClickListener(this);
		
		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		llSearch.setOnClickListener(this);
		// The search field and its row both open the search screen rather than taking text here.
		edtSearch = (EditText) findViewById(R.id.edt_add_friends_search);
		edtSearch.setOnClickListener(this);
		
		llLocal = (LinearLayout) findViewById(R.id.ll_local_friends);
		llLocal.setOnClickListener(this);
		
		llContacts = (LinearLayout) findViewById(R.id.ll_contact);
		llContacts.setOnClickListener(this);
	}
	
	/**显示数据*/
	private void bindData()
	{
		// Slots past the list size become INVISIBLE, not GONE, so the grid keeps its shape; with 4
		// users, item_4 and item_5 are hidden but still take space.
		int[] itemIds = {R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5};
		for (int i = 0; i < itemIds.length; i++) {
			findViewById(itemIds[i]).setVisibility(i < mDatas.size() ? View.VISIBLE : View.INVISIBLE);
		}
		// The switch maps indexes 0 to 5 to the six item views.
		for (int i = 0; i < mDatas.size(); i++) {
			final UserInfo userInfo = mDatas.get(i);
			
			LinearLayout llContainer = null;
			ImageView ivAvatar = null;
			ImageView ivGender = null;
			TextView tvUserName = null;
			TextView tvFansCount = null;
			CheckBox chkSelect = null;
			
			switch (i) {
			case 0:
				llContainer = (LinearLayout) findViewById(R.id.item_0).findViewById(R.id.ll_container);
				ivAvatar = (ImageView) findViewById(R.id.item_0).findViewById(R.id.iv_avatar);
				ivGender = (ImageView) findViewById(R.id.item_0).findViewById(R.id.iv_user_gender);
				tvUserName = (TextView) findViewById(R.id.item_0).findViewById(R.id.tv_username);
				tvFansCount = (TextView) findViewById(R.id.item_0).findViewById(R.id.tv_fans_count);
				chkSelect = (CheckBox) findViewById(R.id.item_0).findViewById(R.id.chk_recommend);
				break;
				
			case 1:
				llContainer = (LinearLayout) findViewById(R.id.item_1).findViewById(R.id.ll_container);
				ivAvatar = (ImageView) findViewById(R.id.item_1).findViewById(R.id.iv_avatar);
				ivGender = (ImageView) findViewById(R.id.item_1).findViewById(R.id.iv_user_gender);
				tvUserName = (TextView) findViewById(R.id.item_1).findViewById(R.id.tv_username);
				tvFansCount = (TextView) findViewById(R.id.item_1).findViewById(R.id.tv_fans_count);
				chkSelect = (CheckBox) findViewById(R.id.item_1).findViewById(R.id.chk_recommend);
				break;
				
			case 2:
				llContainer = (LinearLayout) findViewById(R.id.item_2).findViewById(R.id.ll_container);
				ivAvatar = (ImageView) findViewById(R.id.item_2).findViewById(R.id.iv_avatar);
				ivGender = (ImageView) findViewById(R.id.item_2).findViewById(R.id.iv_user_gender);
				tvUserName = (TextView) findViewById(R.id.item_2).findViewById(R.id.tv_username);
				tvFansCount = (TextView) findViewById(R.id.item_2).findViewById(R.id.tv_fans_count);
				chkSelect = (CheckBox) findViewById(R.id.item_2).findViewById(R.id.chk_recommend);
				break;
				
			case 3:
				llContainer = (LinearLayout) findViewById(R.id.item_3).findViewById(R.id.ll_container);
				ivAvatar = (ImageView) findViewById(R.id.item_3).findViewById(R.id.iv_avatar);
				ivGender = (ImageView) findViewById(R.id.item_3).findViewById(R.id.iv_user_gender);
				tvUserName = (TextView) findViewById(R.id.item_3).findViewById(R.id.tv_username);
				tvFansCount = (TextView) findViewById(R.id.item_3).findViewById(R.id.tv_fans_count);
				chkSelect = (CheckBox) findViewById(R.id.item_3).findViewById(R.id.chk_recommend);
				break;
				
			case 4:
				llContainer = (LinearLayout) findViewById(R.id.item_4).findViewById(R.id.ll_container);
				ivAvatar = (ImageView) findViewById(R.id.item_4).findViewById(R.id.iv_avatar);
				ivGender = (ImageView) findViewById(R.id.item_4).findViewById(R.id.iv_user_gender);
				tvUserName = (TextView) findViewById(R.id.item_4).findViewById(R.id.tv_username);
				tvFansCount = (TextView) findViewById(R.id.item_4).findViewById(R.id.tv_fans_count);
				chkSelect = (CheckBox) findViewById(R.id.item_4).findViewById(R.id.chk_recommend);
				break;
				
			case 5:
				llContainer = (LinearLayout) findViewById(R.id.item_5).findViewById(R.id.ll_container);
				ivAvatar = (ImageView) findViewById(R.id.item_5).findViewById(R.id.iv_avatar);
				ivGender = (ImageView) findViewById(R.id.item_5).findViewById(R.id.iv_user_gender);
				tvUserName = (TextView) findViewById(R.id.item_5).findViewById(R.id.tv_username);
				tvFansCount = (TextView) findViewById(R.id.item_5).findViewById(R.id.tv_fans_count);
				chkSelect = (CheckBox) findViewById(R.id.item_5).findViewById(R.id.chk_recommend);
				break;

			default:
				break;
			}
			
			// An index above 5 leaves the views null and ends the loop, so at most six users are
			// drawn.
			if (llContainer == null || ivAvatar == null || ivGender == null
					|| tvUserName == null || tvFansCount == null || chkSelect == null) {
				break;
			}
			
			ImageViewUtil.initImageView(ivAvatar, ivGender);
			
			// Every shown user starts ticked, so pressing follow without changes follows all of
			// them.
			chkSelect.setChecked(true);
			
			// A path that does not start with "http" is taken as relative and prefixed with the
			// server base; a full URL is used as is.
			String urlHead = userInfo.getUser_avatar();
			if (!urlHead.startsWith("http"))
			{
				urlHead = "http://www.appserver.example/" + userInfo.getUser_avatar();
			}
			ImageLoader.getInstance().displayImage(urlHead, ivAvatar, mDisOptions);
			
			int gender = userInfo.getGender();
			// Gender 0 shows the male icon and 1 the female icon. Any other value hides the icon
			// and clears its background, so an item filled earlier does not keep an old icon.
			if (gender == 0) {     // 男
				ivGender.setVisibility(View.VISIBLE);
				ivGender.setBackgroundResource(R.drawable.icon_action_male); 
			} else if (gender == 1) {    // 女
				ivGender.setVisibility(View.VISIBLE);
				ivGender.setBackgroundResource(R.drawable.icon_action_female);
			} else {
				ivGender.setVisibility(View.GONE);
				ivGender.setBackgroundResource(0);
			}
			
			tvUserName.setText(userInfo.getUser_name());     // 用户名
			
			//用户粉丝数量
			int fans_num = userInfo.getFan_nums();
			// A count of zero or less hides the text; a positive count is passed with the string
			// resource to Utils.replayDigital, and the result is shown.
			if (fans_num > 0) {
				tvFansCount.setVisibility(View.VISIBLE);
				String number = getString(R.string.add_friends_fans_num);
				number = Utils.replayDigital(number, fans_num);
				tvFansCount.setText(number);
			}else {
				tvFansCount.setVisibility(View.GONE);
			}
			
			// The row, the name and the avatar all open UserInfoActivity with a User holding only
			// this user's id and name under "other". userInfo is final per pass, so each listener
			// keeps its own user. A later bindData replaces these listeners.
			llContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user = new User();
					user.setUser_id(userInfo.getUser_id());
					user.setUser_name(userInfo.getUser_name());
					Intent intent = new Intent(AddFriendsActivity.this, UserInfoActivity.class);
					intent.putExtra("other", user);
					startActivity(intent);
				}
			});
			
			tvUserName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user = new User();
					user.setUser_id(userInfo.getUser_id());
					user.setUser_name(userInfo.getUser_name());
					Intent intent = new Intent(AddFriendsActivity.this, UserInfoActivity.class);
					intent.putExtra("other", user);
					startActivity(intent);
				}
			});
			
			ivAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user = new User();
					user.setUser_id(userInfo.getUser_id());
					user.setUser_name(userInfo.getUser_name());
					Intent intent = new Intent(AddFriendsActivity.this, UserInfoActivity.class);
					intent.putExtra("other", user);
					startActivity(intent);
				}
			});
		}
	}
	
	/** 获取选中用户id*/
	private String getFollowId()
	{
		// Joins the ids of ticked users with a comma after each, e.g. ticks on items 0 and 2 with
		// ids 11 and 15 give "11,15,". An empty result means nothing is ticked.
		String userId = "";
		for (int i = 0; i < mDatas.size(); i++) {
			UserInfo userInfo = mDatas.get(i);
			CheckBox chkSelect = null;
			switch (i) {
			case 0:
				chkSelect = (CheckBox) findViewById(R.id.item_0).findViewById(R.id.chk_recommend);
				break;
				
			case 1:
				chkSelect = (CheckBox) findViewById(R.id.item_1).findViewById(R.id.chk_recommend);
				break;
				
			case 2:
				chkSelect = (CheckBox) findViewById(R.id.item_2).findViewById(R.id.chk_recommend);
				break;
				
			case 3:
				chkSelect = (CheckBox) findViewById(R.id.item_3).findViewById(R.id.chk_recommend);
				break;
				
			case 4:
				chkSelect = (CheckBox) findViewById(R.id.item_4).findViewById(R.id.chk_recommend);
				break;
				
			case 5:
				chkSelect = (CheckBox) findViewById(R.id.item_5).findViewById(R.id.chk_recommend);
				break;

			default:
				break;
			}
			// An index with no mapped view discards the ids gathered so far and returns an empty
			// string.
			if (chkSelect == null) {
				userId = "";
				break;
			}
			
			if (chkSelect.isChecked()) {
				userId += userInfo.getUser_id() + ",";
			}
		}
		return userId;
	}
	/** 访问接口获取好友推荐列表(此方法为异步请求)*/
	private void getRecommedations(final String flag)
	{
		// A new thread each call; results reach the UI only through mUIHandler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Read again on each request so a token saved after onCreate is used.
				strToken = mSettings.getString("token", "");
				StringBuilder sb = new StringBuilder();
				// strFeedBack starts empty and is replaced by the feedback value of each
				// successful reply, so the next fetch, such as one from btn_change, sends it back.
				sb.append("https://api3.appserver.example/")
				.append("rest/index.php?ac=other_recommendations_get")
				.append("&flag=").append(flag)
				.append("&width=").append(nWidth)
				.append("&height=").append(nHeight)
				.append("&token=").append(strToken)
				.append("&size=").append(nSize)
				.append("&feedback=").append(strFeedBack);
				String strUrl = sb.toString();
				BaseStruct baseStruct = null;
				try {
					String response = HttpUrlConnectionUtils.get(strUrl, "");
					// A null, empty or "connection_timed_out" response is reported as a timeout;
					// any exception while fetching or parsing becomes SERVER_RESPONSE_ERROR.
					if (response != null && !response.equals("") && !response.equals("connection_timed_out")) {
						ObjectMapper mapper = new ObjectMapper();
						baseStruct = mapper.readValue(response, RecommendationStruct.class);
						RecommendationStruct recommendationStruct = (RecommendationStruct)baseStruct;
						boolean isSucess = Boolean.valueOf(recommendationStruct.getSuccess());
						// A false success flag sends ERRORS with the parsed struct, which the
						// handler passes to MyDialog.
						if (isSucess) {
							Message msg = mUIHandler.obtainMessage(MESSAGE_GET_RECOMENDATIONS);
							msg.obj = recommendationStruct.getData();
							msg.sendToTarget();
						} else {
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = baseStruct;
							msg.sendToTarget();
						}
					} else {
						mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
				}
				
			}
		}).start();
	}
	
	/** 关注用户(异步请求)*/
	private void followUsers()
	{
		// The ids are gathered on the calling thread before the request thread starts, so that
		// thread only does the network call.
		final String followId = getFollowId();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				followUserFromServer(followId);
			}
		}).start();
	}
	
	/** 关注用户请求*/
	private BaseStruct followUserFromServer(String userId)
	{
		// struct is never assigned, so null is returned on every path; the outcome reaches the UI
		// only through handler messages.
		BaseStruct struct = null;
		String token = mSettings.getString("token", "");
		StringBuilder sb = new StringBuilder();
		sb.append("https://api3.appserver.example/")
		.append("rest/index.php?ac=user_action_follow")
		.append("&follow_uid_list=").append(userId)
		.append("&token=").append(token);

		String strUrl = sb.toString();
		String response = HttpUrlConnectionUtils.get(strUrl, "");
		// An empty or "connection_timed_out" response sends CONNECTION_TIME_OUT and returns before
		// parsing.
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
			return struct;
		}
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Parsed as a plain BaseStruct, since only the success flag and the struct for the
			// error dialog are used.
			BaseStruct result = mapper.readValue(response, BaseStruct.class);
			boolean isSuccess = Boolean.valueOf(result.getSuccess());
			if (isSuccess) {
				Message msg = mUIHandler.obtainMessage(MESSAGE_FORROW_USER);
				msg.sendToTarget();
			} else {
				Message msg = mUIHandler.obtainMessage(ERRORS);
				msg.obj = result;
				msg.sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR);
			msg.sendToTarget();
		}
		return struct;
	}

	/** 消息处理 */
	private Handler mUIHandler = new Handler() {
		// Created with the activity's main-thread looper, so all view changes caused by the
		// request threads happen here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(AddFriendsActivity.this);
				break;

			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(AddFriendsActivity.this, R.string.tips, R.string.response_data_error);
				break;

			case ERRORS:
				// A failed cast is caught silently, and then no dialog appears.
				try {
					if (msg.obj != null) {
						BaseStruct baseStruct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(AddFriendsActivity.this, baseStruct);
					}
				} catch (Exception e) {
				}
				break;

			case MESSAGE_GET_RECOMENDATIONS:
				if (msg.obj != null) {
					RecommendationData data = (RecommendationData) msg.obj;
					// Feedback is saved before the list is checked, so even an empty batch changes
					// what the next request sends.
					strFeedBack = data.getFeedback();
					ArrayList<Recommendation> p4 = data.getP4();
					// A null or empty list leaves the current users and views alone. A non-empty
					// one clears mDatas, keeps only entries of type "user", and rebinds, so fewer
					// than six users may appear.
					if (p4 != null && p4.size() > 0) {
						mDatas.clear();
						for (Recommendation rd : p4) {
							if (rd.getType().equals("user")) {
								UserInfo userInfo = rd.getUser();
								mDatas.add(userInfo);
							}
						}
						bindData();
					}
				}
				break;

			case MESSAGE_FORROW_USER:
				Toast.makeText(AddFriendsActivity.this, getString(R.string.attention_success), Toast.LENGTH_SHORT).show();
				// The loading view stays up and a new fetch starts, so the followed users are
				// replaced by a fresh batch.
				llLoading.setVisibility(View.VISIBLE);
				getRecommedations(nFlag);
				break;
				
			default:
				break;
			}
			// Every message except MESSAGE_FORROW_USER hides the loading view; that one keeps it
			// up for the fetch it has just started. The progress dialog is dismissed after every
			// message, failures included.
			if (msg.what != MESSAGE_FORROW_USER && llLoading.getVisibility() == View.VISIBLE) {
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
		System.gc();
		// Drops queued messages of every type so that a reply waiting in the queue is not handled
		// after the activity is destroyed.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(MESSAGE_GET_RECOMENDATIONS);
			mUIHandler.removeMessages(MESSAGE_FORROW_USER);
			mUIHandler.removeMessages(MESSAGE_NONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		// The field and its row share this branch; search opens with mode 1.
		case R.id.edt_add_friends_search:
		case R.id.ll_search:
			intent = new Intent(this, SearchUserAndWineActivity.class);
			intent.putExtra("search_mode", 1);
			startActivity(intent);
			break;

		case R.id.ll_contact:
			intent = new Intent(this, ContactInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			break;
			
		case R.id.ll_local_friends:
			intent = new Intent(this, LocalFriendsActivity.class);
			// An empty city name is passed.
			intent.putExtra("city_name", "");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			break;
			
		case R.id.btn_change:
			// Fetches another batch, sending the feedback saved from the last reply.
			llLoading.setVisibility(View.VISIBLE);
			getRecommedations(nFlag);
			break;
			
		case R.id.btn_attention:
			// Nothing happens when no box is ticked. Otherwise the progress dialog shows and
			// followUsers runs, which calls getFollowId again to build the request.
			if (getFollowId().equals("")) {
				break;
			}
			if (mProDialog != null) {
				mProDialog.setMessage(getString(R.string.waiting));
				mProDialog.show();
			}
			followUsers();
			break;

		default:
			break;
		}
	}

}
