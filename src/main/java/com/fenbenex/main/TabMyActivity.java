package com.fenbenex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LocalFriendsActivity;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.barcode.TabScannedActivity;
import com.fenbenex.bean.MultiUserInfoStruct;
import com.fenbenex.bean.UserCount;
import com.fenbenex.bean.UserCountPrivate;
import com.fenbenex.bean.UserCountPrivateStruct;
import com.fenbenex.bean.UserCountStruct;
import com.fenbenex.bean.gen.GetUserCountPar;
import com.fenbenex.bean.gen.GetUserInfoPar;
import com.fenbenex.bean.gen.MultiUserInfoPar;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.myinfo.UserInfoStruct;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.myinfo.AccountSetting;
import com.fenbenex.myinfo.FriendsMsgsActivity;
import com.fenbenex.myinfo.MyInfoDetailActivity;
import com.fenbenex.myinfo.PrivateLetterActivity;
import com.fenbenex.myinfo.RecentAttentionActivity;
import com.fenbenex.myinfo.RecentVisitorActivity;
import com.fenbenex.myinfo.SettingsActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.view.ToLoginDialog;
import com.fenbenex.widget.CustomAvatarView;
import com.fenbenex.widget.UserInfoListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;

public class TabMyActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "TabMyActivity";
	private static String fileCachePath = "/fenbenex/download/FileCache";
	private static String cacheName = "tab_my_info";
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	private static final int MESSAGE_GET_USER_INFO = 3;
	private static final int MESSAGE_GET_USER_COUNT = 4;
	private static final int MESSAGE_GET_USER_COUNT_PRIVATE = 6;

	private UserInfoListView lvMy;

	private ImageView ivUserBg;
	private CustomAvatarView ivAvatar;// 头像
	private ImageView ivUserGender;// 用户性别
	private TextView tvUserName;
	private TextView tvUserSignature;// 个性签名
	private TextView tvUserAge;
	private TextView tvLocation;
	private TextView tvLocationTime;
	private TextView tvAttentionNum;
	private TextView tvFansNum;
	private TextView tvCity;
	private TextView tvUserAuth;// 用户认证
	private ImageView ivToUserPage;// 跳转用户详情页面的图标按钮

	private String strUserId;

	private UserInfo mUserInfo;

	private LinearLayout llCollectedItems;// 收藏的观点和产品
	private LinearLayout llPrivateLetter;// 私信
	private LinearLayout llScanResult;// 扫描结果
	private LinearLayout llMyParty;// 我举办的活动
	private LinearLayout llMyJoinedParty;// 我参加的活动
	private LinearLayout llRecentVisit;// 最近访客
	private LinearLayout llAttention;// 关注我的用户
	private LinearLayout llRelated;// 与我有关
	private LinearLayout llMyWineFri;

	private TextView tvTipLetter; // 未读信息
	private TextView tvTipScan; // 未读扫描结果
	private TextView tvTipMyEvent; // 未读我的活动
	private TextView tvTipMyJoined; // 未读我参加的活动
	private TextView tvTipVisitor; // 未读最近访客
	private TextView tvTipFollow; // 未读关注
	private TextView tvTipAboutMe; // 未读与我有关

	private Button btnSettings;// 设置按钮
	private ToLoginDialog mToLoginDialog;
	private BroadcastReceiver mReceiver;

	private boolean isFirstIn = true;
	// 是否已经弹出登录的dialog
	private boolean hasShowLoginDialog = false;
	private UserCountPrivateStruct mUserCountPrivateStruct;
	/**
	 * 是否已经从服务器上获取过用户信息，再看更新背景图片
	 */
	private boolean hasUpdateUserInfo = false;

	private DisplayImageOptions mDisOptions;

	private SharedPreferences mSettings;
	/**
	 * 是否已经从缓存中读取了数据
	 */
	private boolean mHasLoadCache = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GET_USER_INFO:
				if (msg.obj != null) {
					mUserInfo = (UserInfo) msg.obj;
					updateUserInfo(mUserInfo);
				}
				break;
			case MESSAGE_GET_USER_COUNT:
				if (msg.obj != null) {
					UserCount userCount = (UserCount) msg.obj;
					tvAttentionNum.setText(getString(R.string.attention) + " "
							+ userCount.getCount_follow());
					tvFansNum.setText(getString(R.string.fans) + " "
							+ userCount.getCount_fans());
				}
				break;
			case MESSAGE_GET_USER_COUNT_PRIVATE:
				if (msg.obj != null) {
					mUserCountPrivateStruct = (UserCountPrivateStruct) msg.obj;
					updateMessageTip();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_my);
		initData();
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		lvMy = (UserInfoListView) findViewById(R.id.lv_my);
		btnSettings = (Button) findViewById(R.id.btn_settings);
		View header = LayoutInflater.from(this).inflate(
				R.layout.head_of_my_fenbenex, null);
		llCollectedItems = (LinearLayout) header
				.findViewById(R.id.ll_collected_items);
		llPrivateLetter = (LinearLayout) header
				.findViewById(R.id.ll_private_letter);
		llScanResult = (LinearLayout) header.findViewById(R.id.ll_scan_result);
		llMyParty = (LinearLayout) header.findViewById(R.id.ll_my_party);
		llMyJoinedParty = (LinearLayout) header
				.findViewById(R.id.ll_my_joined_party);
		llRecentVisit = (LinearLayout) header.findViewById(R.id.ll_recent_visit);
		llAttention = (LinearLayout) header.findViewById(R.id.ll_attention_to_me);
		llRelated = (LinearLayout) header.findViewById(R.id.ll_related);
		llMyWineFri = (LinearLayout) header.findViewById(R.id.ll_my_wine_friend);

		ivUserBg = (ImageView) header.findViewById(R.id.iv_head_background);
		ivAvatar = (CustomAvatarView) header.findViewById(R.id.iv_avatar);
		ivUserGender = (ImageView) header.findViewById(R.id.iv_user_gender);

		tvUserName = (TextView) header.findViewById(R.id.tv_username);
		tvUserSignature = (TextView) header.findViewById(R.id.tv_user_signature);
		tvUserAge = (TextView) header.findViewById(R.id.tv_user_age);
		tvLocation = (TextView) header.findViewById(R.id.tv_location);
		tvLocationTime = (TextView) header.findViewById(R.id.tv_location_time);
		tvAttentionNum = (TextView) header.findViewById(R.id.tv_attention);
		tvFansNum = (TextView) header.findViewById(R.id.tv_fans);
		tvCity = (TextView) header.findViewById(R.id.tv_city);
		tvUserAuth = (TextView) header.findViewById(R.id.tv_user_auth);
		ivToUserPage = (ImageView) header.findViewById(R.id.btn_to_user_page);

		tvTipLetter = (TextView) header.findViewById(R.id.tv_private_letter_tip_num);
		tvTipScan = (TextView) header.findViewById(R.id.tv_scan_result_tip_num);
		tvTipMyEvent = (TextView) header.findViewById(R.id.tv_my_party_tip_num);
		tvTipMyJoined = (TextView) header.findViewById(R.id.tv_my_joined_party_tip_num);
		tvTipVisitor = (TextView) header.findViewById(R.id.tv_recent_visit_tip_num);
		tvTipFollow = (TextView) header.findViewById(R.id.tv_attention_tip_num);
		tvTipAboutMe = (TextView) header.findViewById(R.id.tv_comment_tip_num);

		btnSettings.setOnClickListener(this);

		llCollectedItems.setOnClickListener(this);
		llPrivateLetter.setOnClickListener(this);
		llScanResult.setOnClickListener(this);
		llMyParty.setOnClickListener(this);
		llMyJoinedParty.setOnClickListener(this);
		llRecentVisit.setOnClickListener(this);
		llAttention.setOnClickListener(this);
		llRelated.setOnClickListener(this);
		llMyWineFri.setOnClickListener(this);

		ivUserBg.setOnClickListener(this);
		ivToUserPage.setOnClickListener(this);
		tvAttentionNum.setOnClickListener(this);
		tvFansNum.setOnClickListener(this);
		tvCity.setOnClickListener(this);

		lvMy.addHeaderView(header);
		lvMy.setHeaderView(header);

		// 空适配器，列表只显示头部
		lvMy.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 0;
			}
		});

	}

	private void initData() {
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		strUserId = mSettings.getString("user_id", "");
		mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		IntentFilter filter;
		filter = new IntentFilter("com.fenbenex.login_success");
		filter.addAction("com.fenbenex.logout_success");
		filter.addAction("com.fenbenex.refresh.my.private.count");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (null != intent && intent.getAction() != null) {
					if (intent.getAction().equals(
							"com.fenbenex.refresh.my.private.count")
							|| intent.getAction().equals(
									"com.fenbenex.logout_success")) {
						getUserCountPrivate();
						bindData();
					}
				}
			}
		};
		registerReceiver(mReceiver, filter);
	}

	private void bindData() {
		String token = mSettings.getString("token", "");
		if (null == token || token.equals("")) {
			isFirstIn = true;
			hasUpdateUserInfo = false;
			restoreView();
		} else {
			if (!mHasLoadCache) {
				getFromCache();
				mHasLoadCache = true;
			}
			loadMultiUserInfo();
		}
	}

	private void restoreView() {
		ivAvatar.setResourseId(0);
		ivUserBg.setImageResource(R.drawable.iv_test_action_bg);
		tvUserAge.setText("");
		tvUserName.setText("");
		tvUserSignature.setText("");
		tvCity.setText("");
		tvLocation.setText("");
		tvLocationTime.setText("");
		ivUserGender.setBackgroundResource(0);
		tvAttentionNum.setText(getString(R.string.attention));
		tvFansNum.setText(getString(R.string.fans));
		mUserCountPrivateStruct = null;
		updateMessageTip();
	}

	private void getFromCache() {
		String response = FileHelper.read(fileCachePath, cacheName);
		if (!response.equals("")) {
			ObjectMapper mapper = new ObjectMapper();
			MultiUserInfoStruct responseData;
			try {
				responseData = mapper.readValue(response,
						MultiUserInfoStruct.class);
				if (null != responseData) {
					boolean success = Boolean.valueOf(responseData
							.getSuccess());
					if (success) {
						UserCountStruct userCountStruct = responseData
								.getGet_user_count();
						if (null != userCountStruct) {
							if (Boolean.valueOf(userCountStruct.getSuccess())
									&& (userCountStruct.getUser_count() != null)) {
								Message msg = mHandler
										.obtainMessage(MESSAGE_GET_USER_COUNT);
								msg.obj = userCountStruct.getUser_count();
								msg.sendToTarget();
							} else {
								Log.i("test 2点",
										(userCountStruct.getUser_count() != null)
												+ "");
							}
						}

						UserInfoStruct userInfoStruct = responseData
								.getGet_user_info();
						if (null != userInfoStruct) {
							if (Boolean.valueOf(userInfoStruct.getSuccess())
									&& (userInfoStruct.getUserinfo() != null)) {
								Message msg = mHandler
										.obtainMessage(MESSAGE_GET_USER_INFO);
								msg.obj = userInfoStruct.getUserinfo();
								msg.sendToTarget();
							}
						}

						FileHelper.write(fileCachePath, cacheName, response);
					} else {
						Message msg = mHandler.obtainMessage(ERRORS);
						msg.obj = responseData;
						msg.sendToTarget();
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

	private void loadMultiUserInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				strUserId = mSettings.getString("user_id", "");
				MultiUserInfoPar multiUserInfoPar = new MultiUserInfoPar();

				GetUserInfoPar getUserInfoPar = new GetUserInfoPar();
				getUserInfoPar.setUid(strUserId);
				getUserInfoPar.setToken(token);

				GetUserCountPar getUserCountPar = new GetUserCountPar();
				getUserCountPar.setUid(strUserId);
				multiUserInfoPar.setGet_user_info(getUserInfoPar);
				multiUserInfoPar.setGet_user_count(getUserCountPar);

				String paramers = JsonUtils.genJson(multiUserInfoPar);
				getMultiUserInfo(paramers);
			}
		}).start();
	}

	private void getMultiUserInfo(String paramers) {
		final String path = "http://api.vendor.example/rest/index.php?ac=other_multi_apis_request";
		String response = "";
		try {
			response = HttpUrlConnectionUtils.post(path, paramers,
					"application/json;charset=UTF-8");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			MultiUserInfoStruct responseData;
			try {
				responseData = mapper.readValue(response,
						MultiUserInfoStruct.class);
				if (null != responseData) {
					boolean success = Boolean.valueOf(responseData
							.getSuccess());
					if (success) {
						UserCountStruct userCountStruct = responseData
								.getGet_user_count();
						if (null != userCountStruct) {
							if (Boolean.valueOf(userCountStruct.getSuccess())
									&& (userCountStruct.getUser_count() != null)) {
								Message msg = mHandler
										.obtainMessage(MESSAGE_GET_USER_COUNT);
								msg.obj = userCountStruct.getUser_count();
								msg.sendToTarget();
							} else {
								Log.i("test 2点",
										(userCountStruct.getUser_count() != null)
												+ "");
							}
						}

						UserInfoStruct userInfoStruct = responseData
								.getGet_user_info();
						if (null != userInfoStruct) {
							if (Boolean.valueOf(userInfoStruct.getSuccess())
									&& (userInfoStruct.getUserinfo() != null)) {
								Message msg = mHandler
										.obtainMessage(MESSAGE_GET_USER_INFO);
								msg.obj = userInfoStruct.getUserinfo();
								msg.sendToTarget();
							}
						}

						FileHelper.write(fileCachePath, cacheName, response);
					} else {
						Message msg = mHandler.obtainMessage(ERRORS);
						msg.obj = responseData;
						msg.sendToTarget();
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Message msg = mHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		String token = mSettings.getString("token", "");
		boolean tokenExpired = mSettings.getBoolean("token_expired", false);
		if (token.equals("") || tokenExpired) {
			if (mToLoginDialog == null) {
				mToLoginDialog = new ToLoginDialog(this, R.style.dialog);
			}
			if (hasShowLoginDialog == false && !mToLoginDialog.isShowing()) {
				mToLoginDialog.show();
				hasShowLoginDialog = true;
			}
		} else {
			if (isFirstIn) {
				getUserCountPrivate();
				isFirstIn = false;
			}
			bindData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void reLoadData() {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
							long id) {

	}

	@Override
	public void onClick(View v) {
		String token = mSettings.getString("token", "");
		boolean tokenExpired = mSettings.getBoolean("token_expired", false);
		mSettings.getString("username", "");
		String userId = mSettings.getString("user_id", "");
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_settings:
				intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_head_background:
				if (token.equals("") || tokenExpired) {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, UserInfoActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_to_user_page:
				if (token.equals("") || tokenExpired) {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, UserInfoActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.tv_attention:
				if (token.equals("") || tokenExpired) {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, MyInfoDetailActivity.class);
					intent.putExtra("index", 0);
					intent.putExtra("userId", Integer.parseInt(strUserId));
					startActivity(intent);
				}
				break;
			case R.id.tv_fans:
				if (token.equals("") || tokenExpired) {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, MyInfoDetailActivity.class);
					intent.putExtra("index", 2);
					intent.putExtra("userId", Integer.parseInt(strUserId));
					startActivity(intent);
				}
				break;
			case R.id.tv_city:
				if (null != mUserInfo) {
					if (null == mUserInfo.getCity()
							|| mUserInfo.getCity().equals("")) {
						intent = new Intent(this, AccountSetting.class);
						startActivity(intent);
						overridePendingTransition(
								R.anim.slide_rigth_to_left_in,
								R.anim.slide_rigth_to_left_out);
					} else {
						intent = new Intent(this, LocalFriendsActivity.class);
						intent.putExtra("city_name", mUserInfo.getCity());
						intent.putExtra("city_id", mUserInfo.getCity_id());
						startActivity(intent);
						overridePendingTransition(
								R.anim.slide_rigth_to_left_in,
								R.anim.slide_rigth_to_left_out);
					}
				}
				break;
			case R.id.ll_collected_items:
				if (token.equals("") || tokenExpired) {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					String webBaseUrl = "http://m.vendor.example/user.php?call=favorite.goods";

					String api_ver = MyApplication.api_ver;
					String device_type = "android";
					String app_id = "YOUR_APP_ID";
					String device_id = MyApplication.deviceId;
					String push_token = MyApplication.pushToken;
					double longitude = MyApplication.mLongitude;
					double latitude = MyApplication.mLatitude;
					int online = MyApplication.nOnline;
					String reqParams = "&api_ver=" + api_ver + "&device_type="
							+ device_type + "&app_id=" + app_id + "&device_id="
							+ device_id + "&push_token=" + push_token
							+ "&longitude=" + longitude + "&latitude="
							+ latitude + "&token=" + token + "&online="
							+ online;

					intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("web_url", webBaseUrl + reqParams);
					intent.putExtra("head_styl", 1);
					startActivity(intent);
				}
				break;
			case R.id.ll_private_letter:
				if (token.equals("") || tokenExpired) {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, PrivateLetterActivity.class);
					startActivity(intent);
					if (null != mUserCountPrivateStruct) {
						if (null != mUserCountPrivateStruct.getCount_private()) {
							mUserCountPrivateStruct.getCount_private()
									.setNew_msg(0);
							updateMessageTip();
						}
					}
				}
				break;
			case R.id.ll_scan_result:
				intent = new Intent(this, TabScannedActivity.class);
				startActivity(intent);
				if (null != mUserCountPrivateStruct) {
					if (null != mUserCountPrivateStruct.getCount_private()) {
						mUserCountPrivateStruct.getCount_private()
								.setNew_scan(0);
						updateMessageTip();
					}
				}
				break;
			case R.id.ll_my_party:
				if (token.equals("") || tokenExpired) {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, FriendsMsgsActivity.class);
					if (null != mUserCountPrivateStruct) {
						if (null != mUserCountPrivateStruct.getCount_private()
								&& mUserCountPrivateStruct
										.getCount_private()
										.getCount_event_me() > 0) {
							intent.putExtra("get_type", 1);
						} else {
							intent.putExtra("get_type", 0);
						}
					} else {
						intent.putExtra("get_type", 0);
					}
					intent.putExtra("get_class", 100);
					startActivity(intent);
					if (null != mUserCountPrivateStruct) {
						if (null != mUserCountPrivateStruct.getCount_private()) {
							mUserCountPrivateStruct.getCount_private()
									.setCount_event_me(0);
							updateMessageTip();
						}
					}
				}

				break;
			case R.id.ll_my_joined_party:
				if (token.equals("") || tokenExpired) {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, FriendsMsgsActivity.class);
					if (null != mUserCountPrivateStruct) {
						if (null != mUserCountPrivateStruct.getCount_private()
								&& mUserCountPrivateStruct
										.getCount_private()
										.getCount_event_other() > 0) {
							intent.putExtra("get_type", 1);
						} else {
							intent.putExtra("get_type", 0);
						}
					} else {
						intent.putExtra("get_type", 0);
					}
					intent.putExtra("get_class", 101);
					startActivity(intent);
					if (null != mUserCountPrivateStruct) {
						if (null != mUserCountPrivateStruct.getCount_private()) {
							mUserCountPrivateStruct.getCount_private()
									.setCount_event_other(0);
							updateMessageTip();
						}
					}
				}
				break;
			case R.id.ll_recent_visit:
				if (token.equals("") || tokenExpired) {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, RecentVisitorActivity.class);
					startActivity(intent);
					if (null != mUserCountPrivateStruct) {
						if (null != mUserCountPrivateStruct.getCount_private()) {
							mUserCountPrivateStruct.getCount_private()
									.setNew_visitor(0);
							updateMessageTip();
						}
					}
				}
				break;
			case R.id.ll_attention_to_me:
				if (token.equals("") || tokenExpired) {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, RecentAttentionActivity.class);
					startActivity(intent);
					if (null != mUserCountPrivateStruct) {
						if (null != mUserCountPrivateStruct.getCount_private()) {
							mUserCountPrivateStruct.getCount_private()
									.setNew_follow(0);
							updateMessageTip();
						}
					}
				}
				break;
			case R.id.ll_related:
				if (token.equals("") || tokenExpired) {
					// 进入登录注册Activity
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, FriendsMsgsActivity.class);
					if (null != mUserCountPrivateStruct) {
						if (null != mUserCountPrivateStruct.getCount_private()
								&& mUserCountPrivateStruct
										.getCount_private()
										.getNew_about_me() > 0) {
							intent.putExtra("get_type", 1);
						} else {
							intent.putExtra("get_type", 0);
						}
					} else {
						intent.putExtra("get_type", 0);
					}
					intent.putExtra("get_class", 1);
					startActivity(intent);

					if (null != mUserCountPrivateStruct) {
						if (null != mUserCountPrivateStruct.getCount_private()) {
							mUserCountPrivateStruct.getCount_private()
									.setNew_about_me(0);
							updateMessageTip();
						}
					}
				}
				break;
			case R.id.ll_my_wine_friend:
				if (token.equals("") || tokenExpired) {
					// 进入登录注册Activity
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				} else {
					intent = new Intent(this, MyInfoDetailActivity.class);
					intent.putExtra("index", 0);
					intent.putExtra("userId", Integer.parseInt(userId));
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 异步获取个人资料
	 */
	private void getUserInfo(final String userId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = "";
				if (mSettings != null) {
					token = mSettings.getString("token", "");
				}
				String path = "http://api.vendor.example/rest/index.php?ac=get_user_info"
						+ "&uid=" + userId + "&token=" + token;
				String response;
				try {
					response = HttpUrlConnectionUtils.get(path, "");
					if (null != response && !response.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						UserInfoStruct userInfo = mapper.readValue(response,
								UserInfoStruct.class);
						String success = userInfo.getSuccess();
						if (Boolean.valueOf(success)) {
							Message msg = mHandler
									.obtainMessage(MESSAGE_GET_USER_INFO);
							msg.obj = userInfo.getUserinfo();
							msg.sendToTarget();
						} else {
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * 更新用户信息
	 * 
	 * @param userInfo
	 */
	private void updateUserInfo(UserInfo userInfo) {
		if (null != userInfo) {
			if (userInfo.getUser_id() > 0) {
				tvUserName.setText(userInfo.getUser_name() + "");
				tvUserSignature.setText(userInfo.getSignature());

				int userAge = userInfo.getAge();
				if (userAge == 0) {
					tvUserAge.setVisibility(View.GONE);
				} else {
					tvUserAge.setVisibility(View.VISIBLE);
					tvUserAge.setText(userAge + "");
				}

				if (null != userInfo.getDistance()
						&& !userInfo.getDistance().equals("")) {
					tvLocation.setText(userInfo.getDistance() + "");
				} else {
					tvLocation
							.setText(getString(R.string.unknown_distance) + "");
				}

				if (null != userInfo.getLast_time_str()
						&& !userInfo.getLast_time_str().equals("")) {
					tvLocationTime.setText(userInfo.getLast_time_str() + "");
				} else {
					tvLocationTime.setText("");
				}

				if (null != userInfo.getCity()
						&& !userInfo.getCity().equals("")) {
					String city = userInfo.getCity();
					tvCity.setText(city + "");
				} else {
					tvCity.setText(getString(R.string.unknown_city) + "");
				}

				if (userInfo.getGender() == 0) { // 性别 0：男，1：女
					ivUserGender.setVisibility(View.VISIBLE);
					ivUserGender
							.setBackgroundResource(R.drawable.icon_action_male);
				} else if (userInfo.getGender() == 1) {
					ivUserGender.setVisibility(View.VISIBLE);
					ivUserGender
							.setBackgroundResource(R.drawable.icon_action_female);
				} else {
					ivUserGender.setVisibility(View.GONE);
					ivUserGender.setBackgroundResource(0);
				}

				int vLevel = mUserInfo.getV_level();
				String vName = mUserInfo.getV_name();
				if (vLevel > 0 && vName != null && !vName.equals("")) {
					tvUserAuth.setVisibility(View.VISIBLE);
					tvUserAuth.setText(vName);
				} else {
					tvUserAuth.setVisibility(View.GONE);
				}
				updateUserImage(userInfo);
				hasUpdateUserInfo = true;
			}
		}
	}

	/**
	 * 更新用户头像和背景图片
	 * 
	 * @param userInfo
	 */
	private void updateUserImage(UserInfo userInfo) {
		if (null != userInfo) {
			String userAvatarUrl = "http://www.vendor.example/"
					+ userInfo.getUser_avatar();
			String userBgUrl = "http://www.vendor.example/"
					+ userInfo.getBg_img_mobile();
			if (null != userInfo.getUser_avatar()
					&& !userInfo.getUser_avatar().equals("")) {
				ImageLoader.getInstance().loadImage(userAvatarUrl,
						mDisOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
														 View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								ivAvatar.setResourseBitmap(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
														   View view) {

							}
						});
			}
			if (null != userInfo.getBg_img_mobile()
					&& !userInfo.getBg_img_mobile().equals("")) {
				if (!hasUpdateUserInfo) {
					ImageLoader.getInstance().displayImage(userBgUrl,
							ivUserBg, mDisOptions,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
															  View view, Bitmap loadedImage) {
									FadeInBitmapDisplayer.animate(view, 3000);
								}
							});
				} else {
					ImageLoader.getInstance().displayImage(userBgUrl,
							ivUserBg, mDisOptions,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
															  View view, Bitmap loadedImage) {
									FadeInBitmapDisplayer.animate(view, 0);
								}

							});
				}
			}
		}
	}

	/**
	 * 异步获取个用户留言信息
	 */
	private void getUserCountPrivate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				String path = "https://api.vendor.example/rest/index.php?ac=get_user_count_private&token=" + token;
				String response;
				try {
					response = HttpUrlConnectionUtils.get(path, "");
					if (null != response && !response.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						UserCountPrivateStruct struct = mapper.readValue(
								response, UserCountPrivateStruct.class);
						String success = struct.getSuccess();
						if (Boolean.valueOf(success)) {
							Message msg = mHandler
									.obtainMessage(MESSAGE_GET_USER_COUNT_PRIVATE);
							msg.obj = struct;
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
	 * 更新消息通知数据
	 */
	private void updateMessageTip() {
		if (null != mUserCountPrivateStruct
				&& null != mUserCountPrivateStruct.getCount_private()) {
			UserCountPrivate userCountPrivate = mUserCountPrivateStruct
					.getCount_private();
			int msgNum = userCountPrivate.getNew_msg();
			int scanNum = userCountPrivate.getNew_scan();
			int myEventNum = userCountPrivate.getCount_event_me();
			int myJoinedNum = userCountPrivate.getCount_event_other();
			int visitorNum = userCountPrivate.getNew_visitor();
			int followNum = userCountPrivate.getNew_follow();
			int aboutMeNum = userCountPrivate.getNew_about_me();

			int count = msgNum + scanNum + myEventNum + myJoinedNum
					+ visitorNum + followNum + aboutMeNum;

			if (msgNum > 0) {
				tvTipLetter.setVisibility(View.VISIBLE);
				tvTipLetter.setText(msgNum + "");
			} else {
				tvTipLetter.setVisibility(View.GONE);
				tvTipLetter.setText("");
			}

			if (myEventNum > 0) {
				tvTipMyEvent.setVisibility(View.VISIBLE);
				tvTipMyEvent.setText(myEventNum + "");
			} else {
				tvTipMyEvent.setVisibility(View.GONE);
				tvTipMyEvent.setText("");
			}

			if (myJoinedNum > 0) {
				tvTipMyJoined.setVisibility(View.VISIBLE);
				tvTipMyJoined.setText(myJoinedNum + "");
			} else {
				tvTipMyJoined.setVisibility(View.GONE);
				tvTipMyJoined.setText("");
			}

			if (scanNum > 0) {
				tvTipScan.setVisibility(View.VISIBLE);
				tvTipScan.setText(scanNum + "");
			} else {
				tvTipScan.setVisibility(View.GONE);
				tvTipScan.setText("");
			}

			if (visitorNum > 0) {
				tvTipVisitor.setVisibility(View.VISIBLE);
				tvTipVisitor.setText(visitorNum + "");
			} else {
				tvTipVisitor.setVisibility(View.GONE);
				tvTipVisitor.setText("");
			}

			if (followNum > 0) {
				tvTipFollow.setVisibility(View.VISIBLE);
				tvTipFollow.setText(followNum + "");
			} else {
				tvTipFollow.setVisibility(View.GONE);
				tvTipFollow.setText("");
			}

			if (aboutMeNum > 0) {
				tvTipAboutMe.setVisibility(View.VISIBLE);
				tvTipAboutMe.setText(aboutMeNum + "");
			} else {
				tvTipAboutMe.setVisibility(View.GONE);
				tvTipAboutMe.setText("");
			}
			((HomePageActivity) getParent()).updateBottomTip(count);
		} else {
			tvTipLetter.setVisibility(View.GONE);
			tvTipMyEvent.setVisibility(View.GONE);
			tvTipMyJoined.setVisibility(View.GONE);
			tvTipScan.setVisibility(View.GONE);
			tvTipVisitor.setVisibility(View.GONE);
			tvTipFollow.setVisibility(View.GONE);
			tvTipAboutMe.setVisibility(View.GONE);
			((HomePageActivity) getParent()).updateBottomTip(0);
		}
	}

}
