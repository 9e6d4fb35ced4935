/*
 * Lets the user join an event passed in through the launching Intent: it shows the event's subject
 * and creator, takes a short description, and sends the join request on a background thread. The
 * worker reports back by sending message codes to mUIHandler on the main thread. The handler
 * dismisses the progress dialog, then shows a toast or an error dialog; on success it starts any
 * Sina Weibo share and returns the EventJoin to the caller through setResult. The share checkboxes
 * keep the two WeChat targets mutually exclusive and open a platform's user binding. A cancelled
 * binding comes back through onCancel, which unchecks the Sina box.
 */
package com.fenbenex.ui.party;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.EventJoin;
import com.fenbenex.bean.JoinPartyStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.DialogUtil.OnClickMyDialogListener;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.ShareContentCustomize;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 参加聚会
 * 
 */
@SuppressLint("HandlerLeak")
public class JoinPartyActivity extends BaseActivity implements OnClickListener,
		PlatformActionListener, OnCheckedChangeListener
{

	/**
	 * Message codes for mUIHandler: the join worker thread sends these first three, and onCancel
	 * sends MESSAGE_CANCEL_BIND.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int LOAD_DATA_SUCCESS = 2;
	private static final int LOAD_DATA_ERROR = 3;

	private static final int MESSAGE_SHARE_QQ_WEIBO_DELAY = 4; // qq微博分享消息延时
	private static final int MESSAGE_CANCEL_BIND = 5; // 如果新浪授权取消后，取消checkbox

	private static final String TAG = "JoinPartyActivity";
	private SharedPreferences mSettings;
	private int nJoinNum;

	private Button btnBack;
	private Button btnOk;

	private TextView tvPartyName; // 活动名称
	private ImageView ivAvatar;// 图像
	private TextView tvCreator;
	private ImageView ivCreatorGender;
	private LinearLayout llGenderAndAge;
	private TextView tvCreatorAge;
	private TextView tvTitle;
	private EditText edtDescript; // 用户输入的参加聚会描述
	private TextView tvCurTextCount; // 剩余输入的字符数

	private CheckBox chkQQ; // 分享到QQ
	private CheckBox chkQzone; // 分享到QQ空间checkbox
	private CheckBox chkWechat; // 分享到微信好友
	private CheckBox chkWechatMoment; // 分享到微信朋友圈
	private CheckBox chkSina; // 分享到新浪微博
	private CheckBox chkQQWeibo; // 分享到腾讯微博

	private ProgressDialog proDialog;

	/**
	 * Session token from the "settings" preferences, empty when absent; it is read again on each
	 * OK tap so a login made after onCreate is used.
	 */
	private String strtoken;

	/**
	 * Comes from the "event_id" extra; joinParty does nothing at all when this is null or empty.
	 */
	private String strEventId = "";
	private EventDetail mEventDetail; // 活动的详情

	private DisplayImageOptions mDisOptions;

	/**
	 * Built on the main thread, so handleMessage runs there and may touch views even for messages
	 * sent from the join worker thread or from ShareSDK callbacks.
	 */
	private Handler mUIHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Runs for every message code, including a cancelled binding, so the spinner shown by
			// joinParty is cleared whatever the outcome.
			if (proDialog.isShowing())
			{
				proDialog.dismiss();
			}
			switch (msg.what)
			{
			case LOAD_DATA_SUCCESS:
				// obj is the server's join_info; when it is null there is no toast, no result and
				// no finish, so the screen stays open.
				if (msg.obj != null)
				{
					Toast.makeText(
							JoinPartyActivity.this,
							JoinPartyActivity.this
									.getString(R.string.join_party_success),
							Toast.LENGTH_SHORT).show();
					EventJoin eventJoin = (EventJoin) msg.obj;
					Intent intent = new Intent();
					
					// The caller gets the raw text here, while the server got the URL-encoded copy
					// built in joinParty.
					intent.putExtra("join_description",edtDescript.getText().toString()+"");
					intent.putExtra("event_join", eventJoin);
					// onCheckedChanged keeps these two boxes from both being checked, so at most
					// one platform_name is put; if both were set, the Moments value would
					// overwrite the first.
					if (chkWechat.isChecked())
					{
						intent.putExtra("platform_name", Wechat.NAME);
					}

					if (chkWechatMoment.isChecked())
					{
						intent.putExtra("platform_name", WechatMoments.NAME);
					}
					// share runs before finish so the Sina share screen is launched while this
					// activity is still alive.
					share();
					setResult(RESULT_OK, intent);
					finish();
				}
				break;

			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(JoinPartyActivity.this);
				break;

			case LOAD_DATA_ERROR:
				if (msg.obj != null)
				{
					// The server's error_des is shown as is; a null description shows no dialog.
					String errorDes = (String) msg.obj;
					MyDialog.showInfoDialog(JoinPartyActivity.this,
							getString(R.string.tips), errorDes);
				}
				break;
			// Sent by onCancel when the user backs out of a platform binding; only the Sina box is
			// reverted, and the WeChat branches leave their boxes unchanged.
			case MESSAGE_CANCEL_BIND:
				if (msg.obj != null)
				{
					String platform = (String) msg.obj;
					if (platform.equals(Wechat.NAME))
					{

					} else if (platform.equals(WechatMoments.NAME))
					{

					} else if (platform.equals(SinaWeibo.NAME))
					{
						chkSina.setChecked(false);
					}
				}
				break;

			}
		}

	};

	/**
	 * The order matters: initData loads mEventDetail and the image options, which bindData needs
	 * after initView has found the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_party);
		initData();
		initView();
		bindData();
	}

	private void initData()
	{

		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		strtoken = mSettings.getString("token", "");

		// Falls back to 0 when the launching Intent has no "join_num".
		nJoinNum = getIntent().getIntExtra("join_num", 0);
		strEventId = getIntent().getStringExtra("event_id");
		mEventDetail = (EventDetail) getIntent().getSerializableExtra(
				"event_detail");
		// Created here, before any click can happen, so joinParty and handleMessage can use it
		// directly.
		proDialog = new ProgressDialog(this);

		// One placeholder serves for loading, an empty URL and a failed load; RGB_565 uses 2 bytes
		// per pixel instead of 4 and drops alpha.
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initView()
	{

		tvPartyName = (TextView) findViewById(R.id.tv_party_name);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);

		llGenderAndAge = (LinearLayout) findViewById(R.id.rl_gender_and_age);
		tvCreatorAge = (TextView) findViewById(R.id.tv_user_age);
		tvCreator = (TextView) findViewById(R.id.tv_user_name);
		ivCreatorGender = (ImageView) findViewById(R.id.iv_user_gender);

		ivAvatar.setOnClickListener(this);
		tvCreator.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btn_ok);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		edtDescript = (EditText) findViewById(R.id.edt_content);
		tvCurTextCount = (TextView) findViewById(R.id.tv_text_cur_count);
		edtDescript.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Shows the remaining count out of 140, taken from s.length() alone: 25 typed
				// characters show "115 ", and 150 would show "-10 ".
				tvCurTextCount.setText(140 - s.length() + " ");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		chkQQ = (CheckBox) findViewById(R.id.chk_icon_qq);
		chkWechat = (CheckBox) findViewById(R.id.chk_icon_wechat);
		chkWechatMoment = (CheckBox) findViewById(R.id.chk_icon_wechat_moment);
		chkSina = (CheckBox) findViewById(R.id.chk_icon_sina);
		chkQQWeibo = (CheckBox) findViewById(R.id.chk_icon_qzone);
		chkQzone = (CheckBox) findViewById(R.id.chk_icon_qzone);
		
		tvTitle.setText(getString(R.string.join_party_title));
		btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_selector);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		// Checked-state changes go to onCheckedChanged, which handles WeChat exclusivity and the
		// Sina binding prompt.
		chkWechat.setOnCheckedChangeListener(this);
		chkWechatMoment.setOnCheckedChangeListener(this);
		chkSina.setOnCheckedChangeListener(this);
		chkQQWeibo.setOnCheckedChangeListener(this);
	}

	private void bindData()
	{
		// Without the "event_detail" extra the header keeps its layout defaults.
		if (mEventDetail != null)
		{
			tvPartyName.setText(mEventDetail.getSubject() + "");
			UserInfo userInfo = mEventDetail.getCreater();
			if (userInfo != null)
			{
				
				// The creator's avatar field is appended to a fixed base address, so it is treated
				// as a relative path.
				String url = "http://www.partyapp.example/" + userInfo.getUser_avatar();
				ImageLoader.getInstance().displayImage(url,
						ivAvatar, mDisOptions);
				tvCreator.setText(userInfo.getUser_name() + "");
				int gender = userInfo.getGender();
				int age = userInfo.getAge();
				if (ivCreatorGender != null)
				{
					// Gender 0 shows the male icon and 1 the female icon; any other value hides
					// the icon and clears its background.
					if (gender == 0)
					{
						ivCreatorGender.setVisibility(View.VISIBLE);
						ivCreatorGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					} else if (gender == 1)
					{
						ivCreatorGender.setVisibility(View.VISIBLE);
						ivCreatorGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					} else
					{
						ivCreatorGender.setVisibility(View.GONE);
						ivCreatorGender.setBackgroundResource(0);
					}
				}
				if (llGenderAndAge != null)
				{
					// The badge shows when the gender is known or the age is nonzero. Gender 2
					// with age 25 shows an untinted badge; gender 2 with age 0 hides it.
					if (gender == 0 || gender == 1
							|| userInfo.getAge() != 0)
					{
						llGenderAndAge.setVisibility(View.VISIBLE);
						if (gender == 0)
						{
							llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						} else if (gender == 1)
						{
							llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						} else
						{
							llGenderAndAge.setBackgroundResource(0);
						}
					} else
					{
						llGenderAndAge.setVisibility(View.GONE);
					}

				}
				if (tvCreatorAge != null)
				{
					// The age is written even when it is 0, but the badge that holds it is then
					// visible only when the gender is 0 or 1.
					tvCreatorAge
							.setText(age + "");
				}

				
			}
		}
	}

	/**
	 * Dismissing the dialog avoids a leaked window, and removing queued messages keeps
	 * handleMessage from acting on a destroyed activity.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (proDialog != null && proDialog.isShowing())
		{
			proDialog.dismiss();
		}
		if (mUIHandler != null)
		{
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
			mUIHandler.removeMessages(MESSAGE_SHARE_QQ_WEIBO_DELAY);
			mUIHandler.removeMessages(MESSAGE_CANCEL_BIND);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			// finish runs only from the positive button's callback; no setResult is called, so the
			// caller receives RESULT_CANCELED.
			DialogUtil.showInfoDialog(
					this,
					getString(R.string.dialog_builder_title_tip),
					getString(R.string.dialog_builder_msg_give_up_joining_the_party),
					getString(R.string.dialog_builder_positive_give_up_joining_the_party),
					getString(R.string.dialog_builder_negative_give_up_joining_the_party),
					new OnClickMyDialogListener()
					{

						@Override
						public void onClickMyDialogListener()
						{
							finish();
						}
					});
			break;
		case R.id.btn_ok:
			// 参加聚会
			strtoken = mSettings.getString("token", "");
			joinParty();
			break;
		case R.id.iv_avatar:
			// The profile screen gets a User holding only the creator's id and name, under the
			// "other" key.
			if (mEventDetail != null && mEventDetail.getCreater() != null)
			{
				Intent intent = new Intent(this, UserInfoActivity.class);
				User user = new User();
				user.setUser_id(mEventDetail.getCreater().getUser_id());
				user.setUser_name(mEventDetail.getCreater().getUser_name());
				intent.putExtra("other", user);
				startActivity(intent);
			}
			break;
		case R.id.tv_user_name:
			// Same as the avatar tap: the creator's name also opens their profile.
			if (mEventDetail != null && mEventDetail.getCreater() != null)
			{
				Intent intent = new Intent(this, UserInfoActivity.class);
				User user = new User();
				user.setUser_id(mEventDetail.getCreater().getUser_id());
				user.setUser_name(mEventDetail.getCreater().getUser_name());
				intent.putExtra("other", user);
				startActivity(intent);
			}
			break;
		case R.id.chk_icon_wechat_moment:
			// Opens the WeChat Moments user binding through ShareSDK with this activity as the
			// listener, so a cancel reaches onCancel; the plain WeChat box is then cleared.
			if (!chkWechatMoment.isChecked())
			{
				// 如果朋友圈还没有绑定账号，则显示绑定
				Platform plat = ShareSDK.getPlatform(this,
						WechatMoments.NAME);
				plat.setPlatformActionListener(JoinPartyActivity.this);
				plat.showUser(null);
			}
			if (chkWechat.isChecked())
			{
				chkWechat.setChecked(false);
			}
			break;
		case R.id.chk_icon_wechat:
			// Mirror of the Moments case: opens the WeChat binding and clears the Moments box.
			if (!chkWechat.isChecked())
			{
				Platform plat = ShareSDK.getPlatform(this,
						Wechat.NAME);
				plat.setPlatformActionListener(JoinPartyActivity.this);
				plat.showUser(null);
			}
			if (chkWechatMoment.isChecked())
			{
				chkWechatMoment.setChecked(false);
			}
			break;
		case R.id.chk_icon_sina:
			if (!chkSina.isChecked())
			{
				Platform plat = ShareSDK.getPlatform(this,
						SinaWeibo.NAME);
				plat.setPlatformActionListener(JoinPartyActivity.this);
				plat.showUser(null);
			}
			break;
		}
	}

	/**
	 * Returns false for null, empty or whitespace-only text: "   " fails and " hi " passes.
	 */
	private boolean checkField()
	{
		if (edtDescript.getText() == null
				|| edtDescript.getText().toString() == null
				|| edtDescript.getText().toString().trim().equals(""))
		{
			return false;
		}
		return true;

	}

	/**
	 * 赴约聚会
	 */
	private void joinParty()
	{
		// A missing id means no dialog and no request.
		if (strEventId != null && !strEventId.equals(""))
		{
			proDialog.setMessage(getString(R.string.ready_to_join_party));
			// Not cancelable, so the user cannot dismiss it while the request is pending;
			// handleMessage dismisses it for every reply.
			proDialog.setCancelable(false);
			proDialog.show();

			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					String descript = "";
					try
					{
						String encriptStr = edtDescript.getText()
								.toString();
						// URL-encoded as UTF-8 so spaces and Chinese characters survive in the
						// query string, for example "hi there" becomes "hi+there"; if encoding
						// throws, the description stays empty.
						descript = URLEncoder.encode(encriptStr, "utf-8");
					} catch (UnsupportedEncodingException e1)
					{
						e1.printStackTrace();
					}
			
					String url = "https://api3.partyapp.example/rest/index.php" + "?ac=event_join&event_id="
							+ strEventId + "&token=" + strtoken
							+ "&description=" + descript;
					// A GET request with the event id, the token and the encoded description in
					// the query string.
					String result = HttpUrlConnectionUtils.get(url, "");
					// An empty body or the literal "connection_timed_out" from the helper is shown
					// to the user as a timeout.
					if (result.equals("connection_timed_out") || "".equals(result))
					{
						Message msgTimeOut = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msgTimeOut.sendToTarget();
					} else
					{
						ObjectMapper mapper = new ObjectMapper();
						try
						{
							JoinPartyStruct info = mapper.readValue(result,
									JoinPartyStruct.class);
							boolean bSuccess = Boolean.valueOf(info.getSuccess());
							// When the success flag is false, the server's error_des goes to
							// LOAD_DATA_ERROR instead of the join info.
							if (bSuccess)
							{
								// 成功
								Message msg = mUIHandler
										.obtainMessage(LOAD_DATA_SUCCESS);
								msg.obj = info.getJoin_info();
								msg.sendToTarget();
							} else
							{
								Message msg = mUIHandler
										.obtainMessage(LOAD_DATA_ERROR);
								msg.obj = info.getError_des();
								msg.sendToTarget();
							}

						} catch (Exception e)
						{
							// A body that fails to parse into JoinPartyStruct is also reported as
							// a timeout rather than as a server error.
							Message msg = mUIHandler
									.obtainMessage(CONNECTION_TIME_OUT);
							msg.sendToTarget();
							
							e.printStackTrace();
						}
					}

				}
			}).start();
		}
	}

	@Override
	public void onCancel(Platform plat, int action)
	{
		// The platform name is passed through mUIHandler so the checkbox change happens on the
		// main thread.
		String platform = plat.getName();
		Message msg = mUIHandler.obtainMessage(MESSAGE_CANCEL_BIND);
		msg.obj = platform;
		msg.sendToTarget();

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res)
	{
		
	}

	@Override
	public void onError(Platform plat, int action, Throwable t)
	{
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Calling setChecked(false) on the other WeChat box re-enters this method with isChecked
		// false, which changes nothing, so the two boxes cannot loop.
		switch (buttonView.getId())
		{
		case R.id.chk_icon_wechat_moment:
			if (isChecked && chkWechat.isChecked())
			{
				chkWechat.setChecked(false);
			}
			break;
		case R.id.chk_icon_wechat:
			if (isChecked && chkWechatMoment.isChecked())
			{
				chkWechatMoment.setChecked(false);
			}
			break;
		case R.id.chk_icon_sina:
			// Checking Sina opens its binding screen; if the user cancels, onCancel leads to
			// MESSAGE_CANCEL_BIND, which unchecks this box.
			if (isChecked)
			{
				Platform plat = ShareSDK.getPlatform(this,
						SinaWeibo.NAME);
				plat.setPlatformActionListener(JoinPartyActivity.this);
				plat.showUser(null);
			}
			break;
		}
	}

	/**
	 * 对活动进行分享
	 */
	private void share()
	{
		// Posts MESSAGE_SHARE_QQ_WEIBO_DELAY to the handler after 4000 ms; onDestroy removes it if
		// it is still queued.
		if (chkQQWeibo.isChecked())
		{
			mUIHandler
					.sendEmptyMessageDelayed(MESSAGE_SHARE_QQ_WEIBO_DELAY, 4000);
		}
		if (chkSina.isChecked())
		{
			// Only Sina is shared from here, silently. A WeChat choice goes back to the caller as
			// "platform_name" instead.
			showShare(true, SinaWeibo.NAME);
		}
	}

	private void shareToQQweibo()
	{
	}

	private void showShare(boolean silent, String platform)
	{
		if (mEventDetail != null)
		{
			// The shared link points at the event's detail page, keyed by strEventId.
			String linkUrl = "http://www.partyapp.example/" + "mobile.php?call=mobile.event.detail&id=" + strEventId;
			Log.i("test2  linkUrl", linkUrl + "");
			OnekeyShare oks = new OnekeyShare();
			oks.setUrl(linkUrl);
			String strShareContent = mEventDetail.getSubject();
			// Builds the text as subject + " ~ " + trimmed description, or the description alone
			// when the subject is empty: "BBQ" and " at noon " give "BBQ ~ at noon". With no
			// subject and a null description it stays null, and only the link is shared.
			if (mEventDetail.getSubject() != null && !mEventDetail.getSubject().equals(""))
			{
				if (mEventDetail.getDescript() != null && !mEventDetail.getDescript().trim().equals(""))
				{
					strShareContent = strShareContent + " ~ " + mEventDetail.getDescript().trim();
				}
			} else if (mEventDetail.getDescript() != null)
			{
				strShareContent = mEventDetail.getDescript().trim();
			}
			String strSendContent = "";
			if (strShareContent != null)
			{
				// 为了适应新浪微博的分享
				// 处理方式:超出部分就截掉
				if (strShareContent.length() > 120)
				{
					strShareContent = strShareContent.substring(0, 119) + "...";

					strSendContent = strShareContent + " @示例网 ";

				} else
				{
					strSendContent = strShareContent + " @示例网 ";
				}
			}
			oks.setTitle(mEventDetail.getSubject());
			oks.setTitleUrl(linkUrl);
			// text是分享文本，所有平台都需要这个字段
			oks.setText(strSendContent + linkUrl);

			// 网络图片
			oks.setImageUrl("http://www.partyapp.example/images/partyapp/share/huodong.png");
			// 本地指定路径的图片
			oks.setImagePath(null);

			oks.setShareContentCustomizeCallback(new ShareContentCustomize(linkUrl, null));

			oks.setSite("示例网");
			oks.setSiteUrl("http://www.partyapp.example/");
			// 启动分享GUI
			if (platform != null)
			{
				// A named platform restricts sharing to that one target; without it the user would
				// choose from the share panel.
				oks.setPlatform(platform);
			}
			// With silent true, which is what share passes, OnekeyShare sends the content without
			// showing its editing screen.
			oks.setSilent(silent);
			oks.setCallback(null);
			oks.show(this);
		}
	}
}
