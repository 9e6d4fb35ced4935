/*
 * Runs a login screen where a user signs in with account and password, or through WeChat, Sina
 * Weibo or QZone via ShareSDK, then stores the session and closes with a result code chosen by the
 * caller. Password login runs in SignInTask and third-party login in PartyLogin. Both post JSON to
 * the same REST endpoint and parse the reply with Jackson. On success they write the user fields
 * and token to the "settings" preferences, pass them to MyApplication, broadcast success and link
 * the device to the user. Platform authorization callbacks go through handler, which starts
 * PartyLogin once authorization completes. initData must run before any task, because the tasks
 * read intentCode and settings.
 */
package com.fenbenex;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.personal.GenSignIn;
import com.fenbenex.bean.personal.PartyLoginStruct;
import com.fenbenex.bean.personal.SignUpStruct;
import com.fenbenex.bean.personal.UserThirdPartyLogin;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implements PlatformActionListener so ShareSDK authorization results come back to onComplete,
 * onError and onCancel, and View.OnClickListener so one onClick serves every button on the screen.
 */
public class LoginForGuideActivity extends UmengCoutingBaseActivity implements View.OnClickListener, Constants,
		PlatformActionListener {

	private static final String TAG = "LoginActivity";
	private Button btnBack;
	private Button btnLoginQQ;
	private Button btnLoginWechat;
	private EditText etLoginAccount, etLoginPassword;
	private TextView btnLoginRegister, btnLoginForget, tvLogin;
	/**
	 * Starts as the name saved in preferences and is overwritten by SignInTask, first with the
	 * typed account and then with the server's user name, before being written back to
	 * preferences.
	 */
	private String username;
	private ProgressDialog dialog;
	private SharedPreferences settings;
	/**
	 * Holds the platform most recently chosen by one of the three third-party login methods; the
	 * handler reads the platform from the message instead.
	 */
	private Platform loginPlatform;
	private MyApplication app;
	private Button btnLoginSina;
	/**
	 * onActivityResult requires this value as both the request code and the result code before it
	 * reads the "success" extra.
	 */
	public static final int REGISTER_CODE = 222;
	/**
	 * Read from the "code" extra and defaults to 0 when absent; after a successful login it
	 * selects the result code this activity returns.
	 */
	private int intentCode;
	private TextView tvBottomTip;
	private TextView tvLoginByTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		app = (MyApplication) getApplication();
		// Must be set before any login button is pressed, because login, wechatLogin, sinaLogin
		// and qqLogin call imm.isActive() on it.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initData();
		initView();
		Log.i("access", "LoginActivity.onCreate");
	}

	/**
	 * Both flags start true, so the login label keeps its grey color until the user has typed
	 * non-blank text into both fields.
	 */
	private boolean isAccountNull = true;
	private boolean isPasswordNull = true;
	private InputMethodManager imm;

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			intentCode = intent.getIntExtra("code", 0);
		}
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Seeds the field with the last saved user name; nothing in this screen writes it into the
		// account box.
		username = settings.getString("username", "");
		// Must run before any ShareSDK.getPlatform call in the login methods; onDestroy pairs it
		// with stopSDK.
		ShareSDK.initSDK(this);
	}

	private void initView() {
		// One ProgressDialog is shared by SignInTask and PartyLogin; each task shows it in
		// onPreExecute and dismisses it in onPostExecute.
		dialog = new ProgressDialog(this);
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		tvLogin = (TextView) this.findViewById(R.id.btnLogin);
		tvLogin.setOnClickListener(this);

		btnLoginRegister = (TextView) this.findViewById(R.id.btnLoginRegister);
		btnLoginRegister.setOnClickListener(this);

		btnLoginForget = (TextView) this.findViewById(R.id.btnLoginForget);
		btnLoginForget.setOnClickListener(this);

		btnLoginSina = (Button) this.findViewById(R.id.btnLoginSina);
		btnLoginSina.setOnClickListener(this);

		btnLoginQQ = (Button) this.findViewById(R.id.btnLoginQQ);
		btnLoginQQ.setOnClickListener(this);

		btnLoginWechat = (Button) this.findViewById(R.id.btnLoginWechat);
		btnLoginWechat.setOnClickListener(this);

		etLoginAccount = (EditText) findViewById(R.id.etLoginAccount);
		etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);
		tvBottomTip = (TextView) findViewById(R.id.tv_bottom_tip);
		// The optional "show_tip" extra defaults to false, which leaves the bottom tip invisible
		// but still taking up layout space.
		boolean showBottomTip = getIntent().getBooleanExtra("show_tip", false);
		if (showBottomTip) {
			tvBottomTip.setVisibility(View.VISIBLE);
		} else {
			tvBottomTip.setVisibility(View.INVISIBLE);
		}

		tvLoginByTel = (TextView) findViewById(R.id.tv_login_by_tel);
		tvLoginByTel.setOnClickListener(this);
		// The two watchers keep isAccountNull and isPasswordNull current. The login label gets the
		// highlight color list only when both fields are non-blank. For example, account "a" with
		// password "  " trims to empty, so the label stays grey.
		etLoginAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ((s.toString() == null || s.toString().trim().equals(""))) {
					isAccountNull = true;
					tvLogin.setTextColor(Color.parseColor("#666666"));
				} else {
					isAccountNull = false;
					// The account flag was just set false, so in practice only the password flag
					// decides whether the label is recolored.
					if (!isAccountNull && !isPasswordNull) {
						ColorStateList csl = getResources().getColorStateList(R.color.click_text_ff6551);
						tvLogin.setTextColor(csl);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etLoginPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if ((s.toString() == null || s.toString().trim().equals(""))) {
					isPasswordNull = true;
					tvLogin.setTextColor(Color.parseColor("#666666"));
				} else {
					// Mirror of the account watcher: the label is recolored only if the account
					// flag is also false.
					isPasswordNull = false;
					if (!isAccountNull && !isPasswordNull) {
						ColorStateList csl = getResources().getColorStateList(R.color.click_text_ff6551);
						tvLogin.setTextColor(csl);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void back() {

		finish();
	}

	/**
	 * Checks run in order: connectivity, then field validation, then the keyboard is hidden before
	 * the request starts. A failure at any step stops the later ones.
	 */
	private void login(View v) {
		if (NetState.isConnect(this)) {
			if (checkField()) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				SignInTask task = new SignInTask();
				task.execute((Void) null);
			}
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}

	}

	private void register() {
		Intent intent = new Intent(this, SignupSFActivity.class);
		// Uses request code 11, the same as phone login and phone password recovery, so a
		// RESULT_OK from any of them closes this screen through onActivityResult.
		startActivityForResult(intent, 11);
	}

	private void forget() {
		Intent intent = new Intent(this, RetrievePasswordByTelActivity.class);
		// Started without a request code, so the recovery screen's outcome never reaches
		// onActivityResult here.
		startActivity(intent);
	}

	private void forgetTelPass() {
		Intent intent = new Intent(this, RetrievePasswordByTelActivity.class);
		startActivityForResult(intent, 11);
	}

	private void wechatLogin(View v) {
		loginPlatform = ShareSDK.getPlatform(this, Wechat.NAME);
		// isValid() means ShareSDK already holds an authorization, so the stored user id and token
		// are sent straight to the server without asking the user again.
		if (loginPlatform.isValid()) {
			String userId = loginPlatform.getDb().getUserId();
			String token = loginPlatform.getDb().getToken();

			// The party type strings "1", "2" and "3" stand for WeChat, Sina Weibo and QZone. The
			// handler assigns the same values after a fresh authorization.
			String partyType = "1";
			if (NetState.isConnect(this)) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				new PartyLogin().execute(userId, token, partyType);
			} else {
				Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
			}
		} else {
			loginPlatform.setPlatformActionListener(this);
			// Without a stored authorization, WeChat uses authorize() while Sina and QZone use
			// showUser(null). In all cases the result comes back through the listener registered
			// on the line above.
			loginPlatform.authorize();
		}
	}

	private void sinaLogin(View v) {
		loginPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (loginPlatform.isValid()) {
			String userId = loginPlatform.getDb().getUserId();
			String token = loginPlatform.getDb().getToken();
			loginPlatform.getDb().getExpiresTime();
			String partyType = "2";
			Log.v(TAG, "sourceData=" + loginPlatform.getDb().get("res"));
			Log.v(TAG, "location=" + loginPlatform.getDb().get("location"));
			Log.v(TAG, "gender=" + loginPlatform.getDb().get("gender"));
			if (NetState.isConnect(this)) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				new PartyLogin().execute(userId, token, partyType);
			} else {
				Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
			}
		} else {
			loginPlatform.setPlatformActionListener(this);
			loginPlatform.showUser(null);
		}
	}

	private void qqLogin(View v) {
		loginPlatform = ShareSDK.getPlatform(this, QZone.NAME);
		if (loginPlatform.isValid()) {
			String userId = loginPlatform.getDb().getUserId();
			String token = loginPlatform.getDb().getToken();
			loginPlatform.getDb().getExpiresTime();
			String partyType = "3";

			if (NetState.isConnect(this)) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				new PartyLogin().execute(userId, token, partyType);
			} else {
				Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
			}

		} else {
			loginPlatform.setPlatformActionListener(this);
			loginPlatform.showUser(null);
		}
	}

	/**
	 * Password login. It runs the request on a background thread and all handling of the reply in
	 * onPostExecute on the UI thread. The field response stays null when the post throws.
	 */
	private class SignInTask extends AsyncTask<Void, Void, Void> {

		private String response;
		private GenSignIn genSignIn;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在登录，请稍候");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.i("access------", "进入");
			// Reads both input fields from the worker thread and also overwrites the activity's
			// username field.
			username = etLoginAccount.getText().toString().trim();
			String password = etLoginPassword.getText().toString().trim();

			genSignIn = new GenSignIn();
			genSignIn.setAc("user_login");
			genSignIn.setDevice_type("android");
			// Both the password and the login id are passed through DtoUtils.toEncode before being
			// serialized; type 2 is sent as a fixed value.
			genSignIn.setPassword(DtoUtils.toEncode(password));
			genSignIn.setLogin_id(DtoUtils.toEncode(username));
			genSignIn.setType(2);
			String data = JsonUtils.genJson(genSignIn);
			String url = "https://api3.service.example/rest/index.php";
			try {
				// An IOException is only printed, which leaves response null, so onPostExecute
				// shows the generic failure toast.
				response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (response == null || response.equals("")) {
				Toast.makeText(LoginForGuideActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				ObjectMapper mapper = new ObjectMapper();
				try {
					SignUpStruct signUpStruct = mapper.readValue(response, SignUpStruct.class);
					String strCode = signUpStruct.getSuccess();
					// Boolean.valueOf(String) is true only for "true", ignoring case. Any other
					// value, including null, takes the failure branch.
					if (Boolean.valueOf(strCode)) {

						String token = signUpStruct.getToken();
						String uid = "";
						String mobile = "";
						String avatar = "";
						// Defaults are used when the reply has no user_info: an empty uid, avatar
						// and mobile, and gender 2.
						int gender = 2;
						UserInfo userInfo = signUpStruct.getUser_info();
						if (userInfo != null) {
							username = userInfo.getUser_name();
							uid = userInfo.getUser_id() + "";
							avatar = userInfo.getUser_avatar();
							gender = userInfo.getGender();
							mobile = userInfo.getMobile_num();
						}
						Log.d("LoginUid", "uid=" + uid);

						// login success
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("user_id", uid + "");
						editor.putString("username", username);
						editor.putString("avatar", avatar);
						editor.putInt("gender", gender);
						editor.putString("user_mobile", mobile);
						editor.putString("token", token);
						editor.putBoolean("token_expired", false);

						// commit() writes the preferences synchronously, so the new token and user
						// fields are stored before the success broadcast goes out.
						editor.commit();
						app.setToken(token);
						app.setUserInfo(userInfo);
						// Runs on its own thread and does not delay closing this screen.
						associateBarcodeToUser(token, MyApplication.deviceId);
						Log.i("test", "登录成功app.userName=" + (userInfo != null ? userInfo.getUser_name() : ""));
						// broadcast login success
						Intent intent = new Intent();
						intent.setAction("com.fenbenex.login_success");
						sendBroadcast(intent);
						// Maps the caller's code to the result: 0 and 9 return RESULT_OK, while 1,
						// 2, 4, 7 and 8 are returned as themselves. For example, code 7 gives
						// setResult(7).
						if (intentCode == 0) {
							setResult(RESULT_OK);
							finish();
						} else if (intentCode == 1) {
							setResult(1);
							finish();
						} else if (intentCode == 2) {
							setResult(2);
							finish();
						} else if (intentCode == 4) {
							setResult(4);
							finish();
						} else if (intentCode == 7) {
							setResult(7);
							finish();
						} else if (intentCode == 8) {
							setResult(8);
							finish();
						} else if (intentCode == 9) {
							setResult(RESULT_OK);
							finish();
						}
					} else {
						// login fail
						String strError = signUpStruct.getError_code();
						Log.i("登录失败", strError);
						String message = signUpStruct.getError_des();
						// The server's error_des is turned into display text by Utils.parseCode
						// before it is shown in the dialog.
						String errorMessage = Utils.parseCode(LoginForGuideActivity.this, message);
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginForGuideActivity.this,
								R.style.MyHoloDialog);
						builder.setTitle("登录失败");
						builder.setMessage(errorMessage);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.create().show();
					}
				} catch (JsonParseException e) {
					MyDialog.showInfoDialog(LoginForGuideActivity.this);
					Log.d(TAG, "维护response=" + response);
					e.printStackTrace();
				} catch (JsonMappingException e) {
					Toast.makeText(LoginForGuideActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 第三方登录
	 */
	private class PartyLogin extends AsyncTask<String, Void, String> {

		/**
		 * Filled by doInBackground; onPostExecute reads this field rather than its result
		 * parameter, although both hold the same value.
		 */
		private String response;
		UserThirdPartyLogin userLogin;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在登录，请稍侯");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("access------", "进入");

			userLogin = new UserThirdPartyLogin();
			userLogin.setAc("user_thirdparty_login");
			// Parameters are expected in the order open id, access token, party type. Only the
			// token goes through DtoUtils.toEncode.
			userLogin.setOpen_id(params[0]);
			userLogin.setAccess_token(DtoUtils.toEncode(params[1]));
			userLogin.setType(params[2]);

			String data = JsonUtils.genJson(userLogin);
			try {
				response = HttpUrlConnectionUtils.post("https://api3.service.example/rest/index.php", data,
						"application/json;charset=UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (response == null || response.equals("")) {
				Toast.makeText(LoginForGuideActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				ObjectMapper mapper = new ObjectMapper();
				try {
					PartyLoginStruct partyLoginStruct = mapper.readValue(response, PartyLoginStruct.class);
					// Boolean.parseBoolean treats null or any text other than "true" (case
					// ignored) as false, which leads to the failure dialog.
					boolean success = Boolean.parseBoolean(partyLoginStruct.getSuccess());
					if (success) {

						String token = partyLoginStruct.getToken();
						String uid = "";
						int gender = 2;
						String avatar = "";
						String mobile = "";

						UserInfo userInfo = partyLoginStruct.getUser_info();
						if (userInfo != null) {
							username = userInfo.getUser_name();
							uid = userInfo.getUser_id() + "";
							avatar = userInfo.getUser_avatar();
							gender = userInfo.getGender();
							mobile = userInfo.getMobile_num();
						}
						// login success
						SharedPreferences.Editor editor = settings.edit();
						// Writes the same preference keys, in the same way, as the password login,
						// so later screens do not need to know which route was used.
						editor.putString("user_id", uid + "");
						editor.putString("username", username);
						editor.putString("avatar", avatar);
						editor.putInt("gender", gender);
						editor.putString("user_mobile", mobile);
						editor.putString("token", token);
						editor.putBoolean("token_expired", false);
						editor.commit();
						app.setToken(token);
						app.setUserInfo(userInfo);
						associateBarcodeToUser(token, MyApplication.deviceId);
						// broadcast login success
						Intent intent = new Intent();
						intent.setAction("com.fenbenex.login_success");
						sendBroadcast(intent);

						// Same code-to-result mapping as in SignInTask: 0 and 9 return RESULT_OK,
						// and the other listed codes are returned unchanged.
						if (intentCode == 0) {
							setResult(RESULT_OK);
							finish();
						} else if (intentCode == 1) {
							setResult(1);
							finish();
						} else if (intentCode == 2) {
							setResult(2);
							finish();
						} else if (intentCode == 4) {
							setResult(4);
							finish();
						} else if (intentCode == 7) {
							setResult(7);
							finish();
						} else if (intentCode == 8) {
							setResult(8);
							finish();
						} else if (intentCode == 9) {
							setResult(RESULT_OK);
							finish();
						}

					} else {
						// login fail
						String strError = partyLoginStruct.getError_code();
						Log.i("登录失败", strError);
						// Unlike the password login, the server's error_des is shown as-is, under
						// the title from R.string.tip_title.
						String errorMessage = partyLoginStruct.getError_des();

						AlertDialog.Builder builder = new AlertDialog.Builder(LoginForGuideActivity.this,
								R.style.MyHoloDialog);
						builder.setTitle(getString(R.string.tip_title));
						builder.setMessage(errorMessage);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.create().show();
					}
				} catch (JsonParseException e) {
					MyDialog.showInfoDialog(LoginForGuideActivity.this);
					Log.d(TAG, "维护response=" + response);
					e.printStackTrace();
				} catch (JsonMappingException e) {
					Toast.makeText(LoginForGuideActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks the account before the password, so only one message appears. For example, if both
	 * fields are empty, only the account message is shown. Returns false whenever the dialog is
	 * shown.
	 */
	private boolean checkField() {
		boolean valid = true;
		// This local variable shadows the username field, so validation does not change the stored
		// name.
		String username = etLoginAccount.getText().toString().trim();
		String password = etLoginPassword.getText().toString().trim();
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginForGuideActivity.this, R.style.MyHoloDialog);
		builder.setTitle("提示");
		if (username.length() == 0) {
			builder.setMessage("用户名不能为空");
			valid = false;
		} else if (password.length() == 0) {
			builder.setMessage("密码不能为空");
			valid = false;
		}
		if (!valid) {
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.create().show();
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			back();
			break;
		case R.id.btnLoginRegister:
			register();
			break;
		case R.id.btnLogin:
			login(v);
			break;
		case R.id.tv_login_by_tel:
			// The phone login screen uses request code 11, so its RESULT_OK closes this screen
			// too, and it slides in from the left.
			Intent intent = new Intent(LoginForGuideActivity.this, LoginByTelNumActivity.class);
			startActivityForResult(intent, 11);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btnLoginForget:
			// Opens a bottom sheet offering email or phone recovery rather than starting a screen
			// directly.
			getRiseUpDialog(this);
			break;
		case R.id.btnLoginQQ:
			qqLogin(v);
			break;
		case R.id.btnLoginWechat:
			wechatLogin(v);
			break;
		case R.id.btnLoginSina:
			sinaLogin(v);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		// Only the ACTION_DOWN of the back key is consumed, and it goes through back(), so it gets
		// the custom exit animation from finish().
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back();
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {

		// The what codes 1 (complete), 2 (error) and 3 (cancel) are read by handler, which turns
		// each callback into UI work on the main thread.
		Message msg = handler.obtainMessage(3);
		handler.sendMessage(msg);

	}

	@Override
	public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
		Message msg = handler.obtainMessage(1);
		msg.obj = platform;
		handler.sendMessage(msg);

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable throwable) {
		Message msg = handler.obtainMessage(2);
		// Case 2 of handler shows a fixed toast and never reads obj, so the error text is only
		// carried along.
		msg.obj = throwable.getMessage();
		handler.sendMessage(msg);
	}

	/**
	 * Created when the activity is constructed, so its callback runs on the main thread, where the
	 * toasts and AsyncTask.execute are called.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Stays empty if the platform name matches none of the three platforms; PartyLogin
			// then sends an empty type.
			String partyType = "";
			switch (msg.what) {
			case 1: {
				Platform platform = (Platform) msg.obj;
				String userId = platform.getDb().getUserId();
				String token = platform.getDb().getToken();
				platform.getDb().getExpiresTime();
				if (platform.getName().equals(Wechat.NAME)) {
					partyType = "1";
				}
				if (platform.getName().equals(SinaWeibo.NAME)) {
					partyType = "2";
				}
				if (platform.getName().equals(QZone.NAME)) {
					partyType = "3";
				}
				// No view is available here, so the keyboard is not hidden, unlike the direct
				// login paths.
				if (NetState.isConnect(LoginForGuideActivity.this)) {
					new PartyLogin().execute(userId, token, partyType);
				} else {
					Toast.makeText(LoginForGuideActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
				}

			}
				break;
			case 2:
				Toast.makeText(LoginForGuideActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(LoginForGuideActivity.this, "授权已取消", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Returning false also lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A registration result needs request code and result code both equal to REGISTER_CODE,
		// non-null data and a true "success" extra. Here code 0 returns 0, and code 9 has no
		// branch.
		if (resultCode == REGISTER_CODE && requestCode == REGISTER_CODE && data != null) {
			boolean isSuccess = data.getBooleanExtra("success", false);
			if (isSuccess) {
				if (intentCode == 0) {
					setResult(0);
					finish();
				} else if (intentCode == 1) {
					setResult(1);
					finish();
				} else if (intentCode == 2) {
					setResult(2);
					finish();
				} else if (intentCode == 4) {
					setResult(4);
					finish();
				} else if (intentCode == 7) {
					setResult(7);
					finish();

				} else if (intentCode == 8) {
					setResult(8);
					finish();
				}
			}
		}
		// Covers every activity started with request code 11 (registration, phone login, phone
		// recovery): their RESULT_OK closes this screen with RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == 11) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit goes through this override, including back() and each success path, so they
		// all use the slide-out animation.
		overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
	}

	/**
	 * 发起网络请求，建立用户与设备号的映射关系
	 */
	private void associateBarcodeToUser(final String token, final String deviceId) {
		// Runs as a fire-and-forget GET on a new thread; the response and any failure are ignored,
		// so login success does not depend on it.
		new Thread() {

			@Override
			public void run() {
				String url = "https://api3.service.example/rest/index.php?ac=associateBarcodeToUser&token=" + token
						+ "&deviceId=" + deviceId;
				HttpUrlConnectionUtils.get(url, "");
			}

		}.start();

	}

	/**
	 * 忘记密码弹出框
	 */
	private Dialog getRiseUpDialog(Context context) {
		// This local dialog shadows the ProgressDialog field of the same name, so the tasks'
		// progress dialog is unaffected.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_forget_password);
		Window window = dialog.getWindow();
		// The window is set to full width and wrap-content height and placed at the bottom, so the
		// sheet rises from the bottom edge with the rise_up animation.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置显示动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.rise_up);
		dialog.show();

		// Both rows open RetrievePasswordByTelActivity; the email row uses forget(), with no
		// result, while the phone row uses forgetTelPass(), with request code 11, and both dismiss
		// the sheet.
		LinearLayout llFromEmail = (LinearLayout) dialog.findViewById(R.id.ll_from_email);
		llFromEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forget();
				dialog.dismiss();
			}
		});
		LinearLayout llFromTel = (LinearLayout) dialog.findViewById(R.id.ll_from_tel);
		llFromTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetTelPass();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Paired with initSDK in initData, so the ShareSDK session lasts as long as this activity.
		ShareSDK.stopSDK(this);
	}
}
