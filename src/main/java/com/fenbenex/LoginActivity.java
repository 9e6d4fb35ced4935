/*
 * Runs the login screen: the user signs in with an account and password, or through Wechat, Sina
 * Weibo or QZone, and a successful response ends the screen with a result code. Password login
 * validates the fields, then SignInTask posts a JSON request. Third-party login either reuses a
 * cached authorization or goes through the SDK listener callbacks, which shareHandler moves onto
 * the main thread before starting PartyLogin. On success both tasks save the session to the
 * private "settings" preferences and to MyApplication, start a background association request and
 * send a login-success broadcast. Child screens started with request code 11 close this screen
 * when they return RESULT_OK.
 */
package com.fenbenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

/**
 * One onClick routes every button by view id, and the PlatformActionListener methods receive the
 * results of third-party authorization.
 */
public class LoginActivity extends BaseActivity implements OnClickListener,
		Constants, PlatformActionListener {
	public static final int REGISTER_CODE = 222;

	private static final String TAG = "LoginActivity";

	private MyApplication app;
	private Button btnBack;
	private EditText etLoginAccount;
	private EditText etLoginPassword;
	private TextView tvLogin;
	private TextView btnLoginRegister;
	private Button btnLoginQQ;
	private Button btnLoginWechat;
	private Button btnLoginSina;
	private TextView btnLoginForget;
	private SharedPreferences settings;

	/**
	 * Starts as the name stored in preferences. SignInTask overwrites it with the typed account,
	 * and a successful response replaces it with the server's user name before it is stored again.
	 */
	private String username;
	/**
	 * Holds the "code" extra, or 0 when there is no intent or no extra, and decides which result
	 * code a successful login returns.
	 */
	private int intentCode;

	/**
	 * Holds the platform chosen most recently; this activity is registered on it as listener when
	 * no valid authorization is cached.
	 */
	private Platform loginPlatform;
	/**
	 * One progress dialog serves both tasks: each shows it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog dialog;

	private TextView tvBottomTip;

	/**
	 * Both flags start true to match the empty fields. The login label is recolored as active only
	 * while both are false; login itself is still gated by checkField.
	 */
	private boolean isAccountNull = true;
	private boolean isPasswordNull = true;
	private TextView tvLoginByTel;
	private InputMethodManager imm;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views by id.
		setContentView(R.layout.login_activity);
		app = (MyApplication) getApplication();

		// Used to hide the soft keyboard before any network login and again in onPause.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initData();
		initView();

		Log.i("access", "LoginActivity.onCreate");

	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			intentCode = intent.getIntExtra("code", 0);
		}
		// The same private "settings" file receives the session fields after a successful login.
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		username = settings.getString("username", "");

		// Must run before any ShareSDK.getPlatform call in the login methods; onDestroy stops it.
		ShareSDK.initSDK(this);
	}

	private void initView() {
		dialog = new ProgressDialog(LoginActivity.this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		tvLogin = (TextView) findViewById(R.id.btnLogin);
		tvLogin.setOnClickListener(this);
		btnLoginRegister = (TextView) findViewById(R.id.btnLoginRegister);
		btnLoginRegister.setOnClickListener(this);
		btnLoginForget = (TextView) findViewById(R.id.btnLoginForget);
		btnLoginForget.setOnClickListener(this);
		btnLoginSina = (Button) findViewById(R.id.btnLoginSina);
		btnLoginSina.setOnClickListener(this);
		btnLoginQQ = (Button) findViewById(R.id.btnLoginQQ);
		btnLoginQQ.setOnClickListener(this);
		btnLoginWechat = (Button) findViewById(R.id.btnLoginWechat);
		btnLoginWechat.setOnClickListener(this);
		etLoginAccount = (EditText) findViewById(R.id.etLoginAccount);
		etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);

		tvBottomTip = (TextView) findViewById(R.id.tv_bottom_tip);
		// Defaults to false. INVISIBLE hides the tip but keeps its layout space, unlike GONE.
		boolean showBottomTip = getIntent().getBooleanExtra("show_tip", false);
		if(showBottomTip){
			tvBottomTip.setVisibility(View.VISIBLE);
		}else{
			tvBottomTip.setVisibility(View.INVISIBLE);
		}
		
		tvLoginByTel = (TextView) findViewById(R.id.tv_login_by_tel);
		tvLoginByTel.setOnClickListener(this);
		
		etLoginAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only text counts as empty: typing "  " greys the label and sets the
				// flag back to true.
				if (s.toString() == null || s.toString().trim().equals("")) {
					isAccountNull = true;
					tvLogin.setTextColor(Color.parseColor("#666666"));
				} else {
					isAccountNull = false;
					// Rechecks the other field, so with account "a" and an empty password the
					// label keeps its grey color until the password is filled.
					if (!isAccountNull && !isPasswordNull) {
						ColorStateList csl = getResources().getColorStateList(
								R.color.click_text_ff6551);
						tvLogin.setTextColor(csl);
					}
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
		etLoginPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString() == null || s.toString().trim().equals("")) {
					isPasswordNull = true;
					tvLogin.setTextColor(Color.parseColor("#666666"));
				} else {
					isPasswordNull = false;
					if (!isAccountNull && !isPasswordNull) {
						ColorStateList csl = getResources().getColorStateList(
								R.color.click_text_ff6551);
						tvLogin.setTextColor(csl);
					}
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

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shared by the back button and the hardware Back key.
	 */
	private void back() {
		finish();
	}

	private void login(View v) {
		// Checks connectivity first, then validates, then hides the keyboard, so an offline user
		// sees only a toast and no validation dialog.
		if (NetState.isConnect(this)) {
			if (checkField()) {
				if(imm.isActive()){
	        		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        	}
				new SignInTask().execute((Void) null);
			}
		} else {
			Toast.makeText(LoginActivity.this, R.string.no_net,
					Toast.LENGTH_SHORT).show();
		}

	}

	private void register() {
		Intent intent = new Intent(this, SignupSFActivity.class);
		// Request code 11 lets onActivityResult finish this screen when registration returns
		// RESULT_OK.
		startActivityForResult(intent, 11);
	}

	/**
	 * Opens the same screen as forgetTelPass, but not for a result, so a recovery started here
	 * never closes this screen.
	 */
	private void forget() {
		Intent intent = new Intent(this, RetrievePasswordByTelActivity.class);
		startActivity(intent);
	}
	
	private void forgetTelPass() {
		Intent intent = new Intent(this, RetrievePasswordByTelActivity.class);
		startActivityForResult(intent, 11);
	}

	// 微信登陆
	private void wechatLogin(View v) {

		loginPlatform = ShareSDK.getPlatform(Wechat.NAME);
		// A valid cached authorization skips the SDK flow, and its stored user id and token go
		// straight to the server. The type strings "1", "2" and "3" match the values shareHandler
		// assigns by platform name.
		if (loginPlatform.isValid()) {
			String userID = loginPlatform.getDb().getUserId();
			String token = loginPlatform.getDb().getToken();
			String type = "1";
			if (NetState.isConnect(this)) {
				if(imm.isActive()){
	        		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        	}
				new PartyLogin().execute(userID, token, type);
			} else {
				Toast.makeText(LoginActivity.this, R.string.no_net,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// Without a cached authorization the SDK flow runs, and its outcome arrives in
			// onComplete, onError or onCancel.
			loginPlatform.setPlatformActionListener(this);
			loginPlatform.authorize();

		}

	}

	// 微博登陆
	private void sinaLogin(View v) {

		loginPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (loginPlatform.isValid()) {
			String userID = loginPlatform.getDb().getUserId();
			String token = loginPlatform.getDb().getToken();
			long expiresTime = loginPlatform.getDb().getExpiresTime();
			String type = "2";
			// Logs extra fields from the platform's stored data; they are not sent to the server.
			Log.v(TAG, "sourceData=" + loginPlatform.getDb().get("res"));
			Log.v(TAG, "location=" + loginPlatform.getDb().get("location"));
			Log.v(TAG, "gender=" + loginPlatform.getDb().get("gender"));
			if (NetState.isConnect(this)) {
				if(imm.isActive()){
	        		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        	}
				new PartyLogin().execute(userID, token, type);
			} else {
				Toast.makeText(LoginActivity.this, R.string.no_net,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			loginPlatform.setPlatformActionListener(this);
			// Unlike Wechat, Weibo and QZone use showUser, but completion goes to the same
			// onComplete handling.
			loginPlatform.showUser(null);

		}

	}

	// QQ登陆
	private void qqLogin(View v) {
		loginPlatform = ShareSDK.getPlatform(this, QZone.NAME);
		if (loginPlatform.isValid()) {
			String userID = loginPlatform.getDb().getUserId();
			String token = loginPlatform.getDb().getToken();
			long expiresTime = loginPlatform.getDb().getExpiresTime();
			String type = "3";
			if (NetState.isConnect(this)) {
				if(imm.isActive()){
	        		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        	}
				new PartyLogin().execute(userID, token, type);
			} else {
				Toast.makeText(LoginActivity.this, R.string.no_net,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			loginPlatform.setPlatformActionListener(this);
			loginPlatform.showUser(null);

		}

	}

	@SuppressWarnings("deprecation")
	private boolean checkField() {
		String username = etLoginAccount.getText().toString().trim();
		String password = etLoginPassword.getText().toString().trim();

		boolean result = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.MyHoloDialog);
		builder.setTitle("提示");
				
			if (username.length() == 0) {
				builder.setMessage("用户名不能为空");
				result = false;
			} else if (password.length() == 0) {
				builder.setMessage("密码不能为空");
				result = false;
			} else {
				result = true;
			}

		if (result == false) {
			// The button does nothing but close the dialog.
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.create().show();
		}

		return result;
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
			// Phone-number login also uses request code 11, so its RESULT_OK finishes this screen
			// too.
			Intent intent = new Intent(this, LoginByTelNumActivity.class);
			startActivityForResult(intent, 11);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.btnLoginForget:
			//忘记密码的弹出对话框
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
		}
	}

	/** 按键监听事件 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on ACTION_DOWN, so back() runs at once on the press. Every other key
		// goes to the default dispatch.
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Message 3 has no branch in shareHandler, so a cancelled authorization has no visible
		// effect.
		Message msg = shareHandler.obtainMessage(3);
		shareHandler.sendMessage(msg);

	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		// The callbacks may run off the main thread, so work moves to shareHandler, which was
		// created on the main thread with its looper. The platform travels in msg.obj.
		Message msg = shareHandler.obtainMessage(1);
		msg.obj = platform;
		shareHandler.sendMessage(msg);

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable throwable) {
		Message msg = shareHandler.obtainMessage(2);
		// Only the error text is forwarded, and it is shown as a toast.
		msg.obj = throwable.getMessage();
		shareHandler.sendMessage(msg);
	}

	/**
	 * Message 1 carries a completed Platform and message 2 an error string. Returning false lets
	 * the Handler's own handleMessage also run.
	 */
	private Handler shareHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				Platform others = (Platform) msg.obj;
				String userID = others.getDb().getUserId();
				String token = others.getDb().getToken();
				long expiresTime = others.getDb().getExpiresTime();
				// Stays empty if the platform name matches none of the three known names.
				String type = "";
				if(others.getName().equals(Wechat.NAME)) {
					type = "1";
				}
				if(others.getName().equals(SinaWeibo.NAME)) {
					type = "2";
				}
				if(others.getName().equals(QZone.NAME)) {
					type = "3";
				}
				if (NetState.isConnect(LoginActivity.this)) {
					new PartyLogin().execute(userID, token, type);
				} else {
					Toast.makeText(LoginActivity.this, R.string.no_net,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Toast.makeText(LoginActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;

			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs only when a child is started with request code REGISTER_CODE and returns that same
		// value as its result code. Here intentCode 0 maps to result 0, not RESULT_OK as after a direct
		// login, and intentCode 9 is not handled.
		if (resultCode == REGISTER_CODE && requestCode == REGISTER_CODE) {
			if (data != null) {
				boolean success = data.getBooleanExtra("success", false);
				if (success) {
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
		}

		// Request code 11 is shared by registration, phone-number login and phone password
		// recovery, and RESULT_OK from any of them ends this screen with RESULT_OK.
		if(resultCode == RESULT_OK && requestCode == 11){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit goes through here, including the result paths, so each one plays the same
		// transition.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(imm != null && imm.isActive()){
  		// Hides the keyboard using the account field's window token, whichever field has focus.
  		imm.hideSoftInputFromWindow(etLoginAccount.getWindowToken(), 0);
  	}
	}

	//登录的异步任务
	private class SignInTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Built in doInBackground from the trimmed field values.
		 */
		private GenSignIn genSignIn;
		/**
		 * Stays null when the post throws; onPostExecute reads this field rather than the task's
		 * result.
		 */
		private String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在登录，请稍候");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.i("access------", "进入");
			// Also rewrites the activity's username field, which the success path then replaces
			// with the server's value.
			username = etLoginAccount.getText().toString().trim();
			String password = etLoginPassword.getText().toString().trim();
			genSignIn = new GenSignIn();
			genSignIn.setAc("user_login");
			genSignIn.setDevice_type("android");
			// The password and login id are passed through DtoUtils.toEncode before being
			// serialized. The action name, device type and type 2 are fixed.
			genSignIn.setPassword(DtoUtils.toEncode(password));
			genSignIn.setLogin_id(DtoUtils.toEncode(username));
			genSignIn.setType(2);
			String data = JsonUtils.genJson(genSignIn);
			String url = "https://api.backend.example/rest/index.php";
			try {
				response = HttpUrlConnectionUtils
						.post(url, data, "application/json;charset=UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Dismissed before any branch, so the progress dialog never outlives the task.
			dialog.dismiss();
			String strCode = "";
			// A failed post leaves response null. With a null or empty response the progress
			// dialog is dismissed and the no-network message is shown.
			if (response != null && !response.equals("")) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					SignUpStruct signUpStruct = mapper.readValue(response, SignUpStruct.class);
					strCode = signUpStruct.getSuccess();
					// Boolean.valueOf is true only for "true" in any case; null or "1" counts as
					// failure.
					if (Boolean.valueOf(strCode)) {
						String token = signUpStruct.getToken();
						String uid = "";
						String avatar = "";
						String mobile = "";
						// Defaults used when user_info is missing: empty strings and gender 2, so
						// an empty user id is stored in that case.
						int gender = 2;
						UserInfo userInfo = signUpStruct.getUser_info();
						if (userInfo != null) {
							username = userInfo.getUser_name();
							// Concatenation turns the id into text; an id of 42 is stored as "42".
							uid = userInfo.getUser_id() + "";
							avatar = userInfo.getUser_avatar();
							gender = userInfo.getGender();
							mobile = userInfo.getMobile_num();
						}

						Log.d("LoginUid", "uid=" + uid);
						// commit writes synchronously, and token_expired is reset so the new token
						// counts as current.
						Editor editor = settings.edit();
						editor.putString("user_id", uid + "");
						editor.putString("username", username);
						editor.putString("avatar", avatar);
						editor.putInt("gender", gender);
						editor.putString("user_mobile", mobile);
						editor.putString("token", token);
						editor.putBoolean("token_expired", false);
						editor.commit();
						
						// userInfo may be null here if the response had none.
						app.setToken(token);// 用户登录的全局token保存
						app.setUserInfo(userInfo);// 用户登录信息保存
						// Runs on its own thread; nothing here waits for it or reads its reply.
						associateBarcodeToUser(token, MyApplication.deviceId);
						Log.i("test", "登录成功app.userName="+username);
						/* 使用action的方式传递信息 */
						Intent intent = new Intent();
						// Lets other components react to the login without a direct reference to
						// this screen.
						intent.setAction("com.fenbenex.login_success");
						sendBroadcast(intent);

						// Result codes depend on the "code" extra read in initData (0 when
						// absent). Codes 0 and 9 both return RESULT_OK. Any code outside
						// 0, 1, 2, 4, 7, 8, 9 stores the session and broadcasts, but leaves this
						// screen open.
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
						// On failure the server's error_des goes through Utils.parseCode to build
						// the message, and the screen stays open for another try.
						Log.i("登录失败", signUpStruct.getError_code());
						String errorMessage = Utils.parseCode(LoginActivity.this,
								signUpStruct.getError_des());
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoginActivity.this, R.style.MyHoloDialog);
						builder.setTitle("登录失败");
						builder.setMessage(errorMessage);
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				} catch (JsonParseException e) {
					// Malformed or unmappable JSON shows MyDialog's info dialog; other read errors
					// are only printed.
					MyDialog.showInfoDialog(LoginActivity.this);
					Log.d("LoginActivity", "维护response=" + response);
					e.printStackTrace();
				} catch (JsonMappingException e) {
					MyDialog.showInfoDialog(LoginActivity.this);
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LoginActivity.this, R.string.no_net,
						Toast.LENGTH_SHORT).show();
			}
		}

	}


	// 点击第三方登陆请求服务器
	private class PartyLogin extends AsyncTask<String, Void, String> {

		/**
		 * Also returned from doInBackground, but onPostExecute reads this field.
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
			// Expects three parameters in this order: open id, access token and type string. Only
			// the token is passed through DtoUtils.toEncode.
			userLogin.setOpen_id(params[0]);
			userLogin.setAccess_token(DtoUtils.toEncode(params[1]));
			userLogin.setType(params[2]);

			String data = JsonUtils.genJson(userLogin);
			String url = "https://api.backend.example/rest/index.php";
			try {
				response = HttpUrlConnectionUtils.post(url, data,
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
			if (response != null && !response.equals("")) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					PartyLoginStruct partyLoginStruct = mapper.readValue(response,
							PartyLoginStruct.class);
					String errorMessage;
					// parseBoolean is false for null or anything but "true" in any case.
					boolean success = Boolean.parseBoolean(partyLoginStruct.getSuccess());
					if (success) {
						String token = partyLoginStruct.getToken();
						String uid = "";
						String avatar = "";
						String mobile = "";
						int gender = 2;

						UserInfo userInfo = partyLoginStruct.getUser_info();
						if (userInfo != null) {
							username = userInfo.getUser_name();
							uid = userInfo.getUser_id() + "";
							avatar = userInfo.getUser_avatar();
							gender = userInfo.getGender();
							mobile = userInfo.getMobile_num();
						}

						Editor editor = settings.edit();
						editor.putString("user_id", uid + "");
						editor.putString("username", username);
						editor.putString("avatar", avatar);
						editor.putInt("gender", gender);
						editor.putString("user_mobile", mobile);
						editor.putString("token", token);
						editor.putBoolean("token_expired", false);
						editor.commit();

						app.setToken(token);// 用户登录的全局token保存
						app.setUserInfo(userInfo);// 用户登录信息保存
						associateBarcodeToUser(token, MyApplication.deviceId);
						/* 使用action的方式传递信息 */
						Intent intent = new Intent();
						intent.setAction("com.fenbenex.login_success");
						sendBroadcast(intent);

						// Same mapping from intentCode to result code as in SignInTask, so the two
						// login paths end the screen the same way.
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
						Log.i("登录失败", partyLoginStruct.getError_code());
						// Unlike SignInTask, error_des is shown as is, without Utils.parseCode,
						// under the tip title.
						errorMessage = partyLoginStruct.getError_des();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoginActivity.this, R.style.MyHoloDialog);
						builder.setTitle(getString(R.string.tip_title));
						builder.setMessage(errorMessage);
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				} catch (JsonParseException e) {
					// A null or empty response only dismisses the dialog here; no no-network toast
					// is shown, unlike SignInTask.
					MyDialog.showInfoDialog(LoginActivity.this);
					Log.d("LoginActivity", "维护response=" + response);
					e.printStackTrace();
				} catch (JsonMappingException e) {
					MyDialog.showInfoDialog(LoginActivity.this);
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void associateBarcodeToUser(final String token,
			final String deviceId) {
		// Fire-and-forget GET on a new thread, with the token and device id appended to the query
		// string. The reply is discarded and a failure is not retried.
		new Thread() {

			@Override
			public void run() {
				HttpUrlConnectionUtils.get(
						"https://api.backend.example/rest/index.php?ac=associateBarcodeToUser&token="
								+ token + "&deviceId=" + deviceId, "");
			}

		}.start();
	}

	
	/**
	 * Builds a full-width dialog anchored to the bottom with the rise_up animation. It is shown
	 * before its rows are looked up, which works because setContentView has already inflated them.
	 * Each row starts its recovery screen and then dismisses the dialog.
	 */
	private Dialog getRiseUpDialog(Context context) {  
		// 创建dialog、参数为style文件的风格  
		final Dialog dialog = new Dialog(context,R.style.dialog);  
		// 设置window的内容视图  
		dialog.setContentView(R.layout.dialog_forget_password);  

		// 通过dialog的window，设置窗口相关属性  
		Window window = dialog.getWindow();  
		// 设置窗口的大小，屏幕的宽，高  
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  
		// 设置窗口的重力是底部居中  
		window.setGravity(Gravity.BOTTOM);  
		// 设置窗口显示与隐藏的动画  
		window.setWindowAnimations(R.style.rise_up);  
		dialog.show();  
		
		LinearLayout llFromEmail = (LinearLayout) dialog.findViewById(R.id.ll_from_email);
		llFromEmail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forget();
				dialog.dismiss();
			}
		});
		
		// This row uses request code 11, so a successful phone recovery also closes the login
		// screen.
		LinearLayout llFromTel = (LinearLayout) dialog.findViewById(R.id.ll_from_tel);
		llFromTel.setOnClickListener(new OnClickListener() {
			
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
		// Pairs with initSDK in initData; System.gc before it only requests a collection.
		ShareSDK.stopSDK(this);
	}
}
