/*
 * Runs a phone-number verification screen. It shows a 60-second countdown before another code can
 * be requested, checks the entered code with the server, and then either opens SignupSTActivity
 * or, when started with from_bind, saves the number to the account directly. Network work runs on
 * plain threads or an AsyncTask. Results come back as mUIHandler messages, which dismiss the
 * shared progress dialog, show errors, advance the countdown or start the next screen. The phone
 * number comes from the launching intent and the token from the "settings" preferences, and
 * success is returned to the caller through setResult.
 */
package com.fenbenex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.AccountSettingStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SignupSSActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SignupSSActivity";

	private Button btnBack;
	private EditText etVerCode;
	private TextView tvNext, tvBind, tvTimer, tvResetVerCode, tvTitle,
			tvTitleTip;
	private ProgressDialog mProDialog;
	private String strTelNum;
	private String token;
	private MyApplication app;
	private SharedPreferences settings;
	private InputMethodManager imm;
	/**
	 * Set to 60 by startTimer and decremented on the Timer thread, then read on the UI thread in
	 * MESSAGE_TIME_STEP. A negative value means the countdown has ended.
	 */
	private int nCurTime = 0;// 计时，当前剩余秒数
	private String mTimerTag;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Sent as the from query parameter in registerCheck: 1 by default, 2 when the intent has
	 * from_bind set.
	 */
	private int nFrom = 1;// 从mobile_bind接口来的时候需要传2过去
	/**
	 * Chooses bind mode. It sets the title, swaps btn_next for btn_bind, and makes btn_bind post
	 * UpdateInfoTask instead of calling authCodeVerify.
	 */
	private boolean bFromBind = false;

	/**
	 * What-codes for mUIHandler. CONNECTION_TIME_OUT is also sent when a response cannot be parsed
	 * as JSON.
	 */
	private static final int CONNECTION_TIME_OUT = 0;
	private static final int ERRORS = 1;
	private static final int MESSAGE_AUTH_CODE_CHECK = 2;
	private static final int MESSAGE_REGISTER_CHECK = 3;
	private static final int MESSAGE_TIME_STEP = 4;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_ss_activity);
		// Read before initComponent, which uses bFromBind to pick the title and the visible
		// button.
		bFromBind = getIntent().getBooleanExtra("from_bind", false);
		if (bFromBind) {
			nFrom = 2;
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initComponent();
		initData();
	}

	private void initComponent() {
		mProDialog = new ProgressDialog(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		tvNext = (TextView) findViewById(R.id.btn_next);
		tvNext.setOnClickListener(this);
		tvBind = (TextView) findViewById(R.id.btn_bind);
		tvBind.setOnClickListener(this);
		etVerCode = (EditText) findViewById(R.id.et_input_verification_code);
		tvTitleTip = (TextView) findViewById(R.id.tv_signup_ss_content_title);
		tvResetVerCode = (TextView) findViewById(R.id.tv_reset_verification_code);
		tvResetVerCode.setOnClickListener(this);
		// 判断是绑定还是注册
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (bFromBind) {
			tvTitle.setText(getString(R.string.bind_tel_num));
			tvNext.setVisibility(View.GONE);
			tvBind.setVisibility(View.VISIBLE);
		}

		tvTimer = (TextView) findViewById(R.id.tv_timer);

		etVerCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only input counts as empty and greys both buttons. This only changes
				// colour: the buttons stay clickable and checkField does the real check.
				if (s.toString() == null || s.toString().trim().equals("")) {
					tvNext.setTextColor(Color.parseColor("#666666"));
					tvBind.setTextColor(Color.parseColor("#666666"));
				} else {
					ColorStateList csl = getResources().getColorStateList(
							R.color.click_text_ff6551);
					tvNext.setTextColor(csl);
					tvBind.setTextColor(csl);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initData() {
		// May be null or empty. registerCheck then does nothing, but authCodeVerify still sends
		// the value through DtoUtils.toEncode.
		strTelNum = getIntent().getStringExtra("register_tel_num");
		boolean hasTelNum = (strTelNum != null) && (!strTelNum.equals(""));
		if (hasTelNum) {
			tvTitleTip.append(" " + strTelNum);
		}
		app = (MyApplication) getApplication();
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Falls back to "" when no token has been stored.
		token = settings.getString("token", "");

		mTimerTag = getString(R.string.reset_timer_tag);
		// The countdown starts as soon as the screen opens, so the resend link stays disabled
		// until the first 60 seconds have passed.
		startTimer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_next:
			// 判断网络
			if (NetState.isConnect(this)) {
				if (checkField()) {
					// 关闭键盘
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					authCodeVerify();
				} else {
					Toast.makeText(this,
							R.string.please_input_the_verification_code,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.tv_reset_verification_code:
			// Restarts the countdown, which disables the link again, before asking the server to
			// send a new code for strTelNum.
			startTimer();
			registerCheck(strTelNum);
			break;
		case R.id.btn_bind:
			// 判断网络
			if (NetState.isConnect(this)) {
				if (checkField()) {
					// 关闭键盘
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					// btn_bind is shown only in bind mode, but outside bind mode this branch
					// behaves like btn_next.
					if (!bFromBind) {
						authCodeVerify();
					} else {
						// Passes a null image, so the request carries only the fields from
						// getUploadPhotoDataParameter.
						new UpdateInfoTask(token, null)
								.execute((Void) null);
					}
				} else {
					Toast.makeText(this,
							R.string.please_input_the_verification_code,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	private void startTimer() {
		// Reset to 60. Because the first tick runs with no delay, the first value shown is 59.
		nCurTime = 60;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				nCurTime--;
				Message msg = mUIHandler.obtainMessage(MESSAGE_TIME_STEP);
				msg.sendToTarget();
			}
		};
		// Ticks every 1000 ms. When the tick that drops nCurTime to -1 arrives, the handler clears
		// the label, enables the resend link and cancels this timer, about 61 ticks after the
		// start.
		mTimer.schedule(mTimerTask, 0, 1000);

		// Must come after setOnClickListener in initComponent, because setting a listener makes
		// the view clickable again.
		tvResetVerCode.setClickable(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 11 is the request code used when SignupSTActivity is started, so its success is
			// passed up to this screen's caller and this screen closes.
			if (requestCode == 11) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Returns true only when the trimmed code is non-empty.
	 */
	private boolean checkField() {
		boolean result = false;
		if (etVerCode.getText().toString().trim() != null
				&& !etVerCode.getText().toString().trim().equals("")) {
			result = true;
		}
		return result;
	}

	/**
	 * 验证码验证
	 */
	private void authCodeVerify() {
		// Read on the UI thread and captured as final before the worker thread starts.
		final String authCode = etVerCode.getText().toString().trim();
		if (authCode != null && !authCode.equals("")) {
			// 显示进度条
			mProDialog.show();
			// 验证验证码
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The phone number goes through DtoUtils.toEncode and then URL encoding. UTF-8
					// is a charset every Java platform must support, so the catch keeps the
					// unencoded values only in theory.
					String telNum = DtoUtils.toEncode(strTelNum);
					String code = authCode;
					try {
						telNum = URLEncoder.encode(telNum, "utf-8");
						code = URLEncoder.encode(authCode, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String url = "https://api3.service.example/rest/index.php"
							+ "?ac="
							+ "user_auth_code_verify"
							+ "&phone=" + telNum + "&auth_code=" + code;

					Log.d(TAG, "ac=user_auth_code_verify");
					String response = HttpUrlConnectionUtils.get(url, "");
					// HttpUrlConnectionUtils.get reports a timeout with this sentinel string, so
					// it is checked before any JSON parsing.
					if (response.equals("connection_timed_out")) {
						Message msg = mUIHandler
								.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							BaseStruct struct = mapper.readValue(response,
									BaseStruct.class);
							boolean success = Boolean.valueOf(struct
									.getSuccess());
							if (success)// 成功
							{
								Message msg = mUIHandler
										.obtainMessage(MESSAGE_AUTH_CODE_CHECK);
								msg.sendToTarget();
							} else {
								Message msg = mUIHandler
										.obtainMessage(ERRORS);
								// The failed struct is attached so the ERRORS handler can show its
								// details through MyDialog.
								msg.obj = struct;
								msg.sendToTarget();
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
							// Every parse or mapping failure is shown to the user as a timeout.
							mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
						} catch (JsonMappingException e) {
							e.printStackTrace();
							mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
						} catch (IOException e) {
							e.printStackTrace();
							mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
						}
					}
				}
			}).start();
		}
	}

	private void registerCheck(final String telNum) {
		if (telNum != null && !telNum.equals("")) {
			// 显示进度条
			mProDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// This local strTelNum hides the field of the same name and holds the encoded
					// telNum argument.
					String strTelNum = DtoUtils.toEncode(telNum);
					try {
						strTelNum = URLEncoder.encode(strTelNum, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String url = "https://api3.service.example/rest/index.php"
							+ "?ac="
							+ "user_register_check"
							+ "&phone=" + strTelNum + "&from="+ nFrom;

					Log.d(TAG, "url=" + url);
					String response = HttpUrlConnectionUtils.get(url, "");
					if (response.equals("connection_timed_out")) {
						Message msg = mUIHandler
								.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							BaseStruct struct = mapper.readValue(response,
									BaseStruct.class);
							boolean success = Boolean.valueOf(struct
									.getSuccess());
							// MESSAGE_REGISTER_CHECK is sent on success, ERRORS with the struct
							// otherwise. The MESSAGE_REGISTER_CHECK handler only closes the
							// progress dialog.
							Message msg = mUIHandler
									.obtainMessage(success ? MESSAGE_REGISTER_CHECK : ERRORS);
							msg.obj = struct;
							msg.sendToTarget();
						} catch (JsonParseException e) {
							e.printStackTrace();
							mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
						} catch (JsonMappingException e) {
							e.printStackTrace();
							mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
						} catch (IOException e) {
							e.printStackTrace();
							mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Saves the verified number to the account and, on success, caches the returned user info,
	 * stores the mobile number and returns the number and code to the caller.
	 */
	private class UpdateInfoTask extends AsyncTask<Void, Void, Void> {
		String token;
		String image;
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProDialog.show();
		}

		public UpdateInfoTask(String token, String image) {
			this.token = token;
			this.image = image;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Builds the form fields on the worker thread, including the current text of
			// etVerCode.
			Map<String, String> paramters = getUploadPhotoDataParameter(token);
			String url = "https://api3.service.example/rest/index.php";
			response = new ImageUpload().postImg(url, paramters, image,
					"avatar");
			Log.e(TAG, "url:" + url + "    image:" + image);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The spinner is dismissed before parsing, so any error dialog below appears without
			// it.
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
			}

			ObjectMapper mapper = new ObjectMapper();
			try {
				AccountSettingStruct struct = mapper.readValue(response,
						AccountSettingStruct.class);
				// A false result shows the server's error_des in an alert and keeps the screen
				// open so the user can retry.
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					String mobile = "";
					UserInfo userInfo = struct.getUser_info();
					if (userInfo != null) {
						app.setUserInfo(userInfo);
						userInfo.getUser_avatar();
						mobile = userInfo.getMobile_num();
					}

					// mobile stays "" when the response has no user_info, and then user_mobile is
					// left unchanged.
					if (mobile != null && !mobile.equals("")) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("user_mobile", mobile);
						editor.commit();
					}
					Intent intent = new Intent();
					// Carries the same extras that MESSAGE_AUTH_CODE_CHECK passes to
					// SignupSTActivity.
					intent.putExtra("register_tel_num", strTelNum);
					intent.putExtra("auth_code", etVerCode.getText().toString()
							.trim());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SignupSSActivity.this, R.style.MyHoloDialog);
					builder.setTitle(R.string.tip_title);
					builder.setMessage("" + struct.getError_des());
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					if (SignupSSActivity.this != null) {
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				// Bad JSON in the save response is reported the same way as a network timeout.
				TimeoutErrorDialog.showTimeoutError(SignupSSActivity.this);
			} catch (JsonMappingException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(SignupSSActivity.this);
			} catch (IOException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(SignupSSActivity.this);
			}
		}
	}

	/**
	 * Builds the user_info_save form. phone (after DtoUtils.toEncode) and auth_code are added only
	 * when both are non-empty. For example, a typed code of " 1234 " is sent as "1234", while an
	 * empty number sends only the token and device fields.
	 */
	private Map<String, String> getUploadPhotoDataParameter(String token) {
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("ac", "user_info_save");
		paramters.put("token", token);
		String verCode = etVerCode.getText().toString().trim();
		if (strTelNum != null && !strTelNum.equals("") && verCode != null
				&& !verCode.equals("")) {
			paramters.put("phone", DtoUtils.toEncode(strTelNum));
			paramters.put("auth_code", verCode);
		}
		// Device and location values come from static fields of MyApplication. Numeric fields are
		// turned into strings with String.valueOf.
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("longitude", String.valueOf(MyApplication.mLongitude));
		paramters.put("latitude", String.valueOf(MyApplication.mLatitude));
		paramters.put("online", String.valueOf(MyApplication.nOnline));
		return paramters;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops new MESSAGE_TIME_STEP posts after the activity is gone.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}

		// Drops messages already queued, so handleMessage does not show dialogs or start
		// activities for a destroyed screen.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(MESSAGE_AUTH_CODE_CHECK);
			mUIHandler.removeMessages(MESSAGE_REGISTER_CHECK);
			mUIHandler.removeMessages(MESSAGE_TIME_STEP);
		}
		System.gc();
	}

	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i("test message", msg.what + "");
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(SignupSSActivity.this);
				break;
			case ERRORS:
				// An ERRORS message whose obj is null shows nothing, but it still reaches the
				// dismissal below.
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(SignupSSActivity.this,
								struct);
					}
				} catch (Exception e) {
				}
				break;
			case MESSAGE_AUTH_CODE_CHECK:
				Intent intent = new Intent(SignupSSActivity.this,
						SignupSTActivity.class);
				intent.putExtra("register_tel_num", strTelNum);
				intent.putExtra("auth_code", etVerCode.getText().toString()
						.trim());
				// The request code 11 is matched in onActivityResult.
				startActivityForResult(intent, 11);
				break;
			case MESSAGE_TIME_STEP:
				// Zero is still shown. Only the tick that takes the count negative ends the
				// countdown.
				if (nCurTime >= 0) {
					SpannableString sp = new SpannableString("(" + nCurTime
							+ mTimerTag + ")");

					// Colours only the digits: the span starts after "(" at index 1 and ends at 1
					// plus the digit count. For example, 45 gives "(45" + mTimerTag + ")" with
					// indices 1 to 3 coloured.
					sp.setSpan(
							new ForegroundColorSpan(Color
									.parseColor("#ff6551")),
							1,
							String.valueOf(nCurTime).length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvTimer.setText(sp);
				} else {
					tvTimer.setText("");
					tvResetVerCode.setClickable(true);
					mTimerTask.cancel();
					mTimer.cancel();
				}
				// Returns instead of breaking, so the once-a-second ticks never close a progress
				// dialog while a request is still running.
				return;
			case MESSAGE_REGISTER_CHECK:

				break;
			}

			// Every message except a timer tick dismisses the progress dialog if it is
			// showing.
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
		};
	};
}
