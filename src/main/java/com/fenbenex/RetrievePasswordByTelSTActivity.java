/*
 * Lets a user set a new password after phone verification, then logs them in with the result. The
 * phone number and auth code come from the launching intent. A click on OK checks the new password
 * and sends the reset request on a background thread. The parsed reply goes back to mUIHandler as
 * a message. On success the handler saves the token and user details to the "settings" preferences
 * and the application object, starts a device-association request, returns RESULT_OK and finishes.
 */
package com.fenbenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.personal.SignUpStruct;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RetrievePasswordByTelSTActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "RetrievePasswordByTelSTActivity";
	
	/**
	 * Shown when userPswdReset starts and dismissed after any handler message, so it covers the
	 * whole request.
	 */
	private ProgressDialog mProDialog;
	private EditText etPassword;
	private Button btnBack;
	private TextView tvOk;
	/**
	 * Sent unchanged as auth_code in the reset request.
	 */
	private String strAuthCode;
	/**
	 * The number forwarded by the previous step as "register_tel_num".
	 */
	private String strTelNum;
	private InputMethodManager imm;

	/**
	 * The "settings" preferences that hold the login state written after a successful reset.
	 */
	private SharedPreferences mSettings;
	private MyApplication app;
	
	/** 连接超时 */
	private static final int CONNECTION_TIME_OUT = 0;
	/** 错误 */
	private static final int ERRORS = 1;
	/** 密码重置 */
	private static final int MESSAGE_USER_PSWD_RESET = 3;
	/**
	 * 用于主UI控制的
	 */
	private Handler mUIHandler = new Handler() {
		// Created on the main thread, so every branch here runs on the UI thread and may touch
		// views and dialogs.
		public void handleMessage(Message msg) {
			Log.i("test message", msg.what + "");
			switch (msg.what) {
			// Besides real timeouts, userPswdReset also sends this for any JSON parse, mapping or
			// IO failure.
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(RetrievePasswordByTelSTActivity.this);
				break;
			case ERRORS:
				try {
					// Any exception from the cast or the dialog is swallowed, and the progress
					// dialog is still dismissed below.
					if(msg.obj != null){
			            BaseStruct baseStruct = (BaseStruct)msg.obj;
			            MyDialog.showInfoDialog(RetrievePasswordByTelSTActivity.this, baseStruct);
					}
				} catch (Exception e) {
					
				}
				break;
			case MESSAGE_USER_PSWD_RESET:
				//密码重置成功后,自动登录
                if(msg.obj != null){
		            SignUpStruct signUpStruct = (SignUpStruct)msg.obj;
		            String token = signUpStruct.getToken();

		            // Defaults kept when the reply has no user_info: empty strings and gender 2.
		            String uid = "";
                    String avatar = "";
		            String username = "";
		            int gender = 2;
		            String mobile = "";
		            
		            UserInfo userInfo = signUpStruct.getUser_info();
		            if(userInfo != null){
		            	username = userInfo.getUser_name();
		            	uid = userInfo.getUser_id() + "";
		                avatar = userInfo.getUser_avatar();
		            	gender = userInfo.getGender();
		            	mobile = userInfo.getMobile_num();
		            }
		            Log.d("LoginUid", "uid=" + uid);
		            
		            // commit() writes synchronously, so the saved login is on disk before the
		            // activity finishes.
		            SharedPreferences.Editor editor = mSettings.edit();
		            editor.putString("user_id", uid + "");
		            editor.putString("username", username);
                    editor.putString("avatar", avatar);
		            editor.putInt("gender", gender);
		            editor.putString("user_mobile", mobile);
		            editor.putString("token", token);
		            // Marks the newly issued token as valid for later checks of this flag.
		            editor.putBoolean("token_expired", false);
		            editor.commit();
		            app.setToken(token);
		            app.setUserInfo(userInfo);
		            // Runs without waiting, and its reply is ignored, so the login does not depend
		            // on it.
		            associateBarcodeToUser(token, MyApplication.deviceId);
		            
		            // RESULT_OK tells the caller that the reset and the login both succeeded.
		            setResult(Activity.RESULT_OK);
					finish();
                }
				break;
			}
			// Runs after every branch, so the dialog closes whatever the outcome.
			if (mProDialog.isShowing())
				mProDialog.dismiss();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_pwd_by_tel_st_activity);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initComponent();
		initData();
	}

	private void initComponent() {
		mProDialog = new ProgressDialog(this);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		tvOk = (TextView)findViewById(R.id.btn_ok);
		tvOk.setOnClickListener(this);
		etPassword = (EditText)findViewById(R.id.et_input_password);
		etPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Grey when the field is empty or only spaces, otherwise the clickable colour
				// list; the button stays clickable either way.
				if(s.toString() == null || s.toString().trim().equals("")){
					tvOk.setTextColor(Color.parseColor("#666666"));
				} else {
					ColorStateList csl = getResources().getColorStateList(R.color.click_text_ff6551);
					tvOk.setTextColor(csl);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	private void initData(){
		// Both extras are read once here and used by every later reset request.
		strTelNum = getIntent().getStringExtra("register_tel_num");
		strAuthCode = getIntent().getStringExtra("auth_code");
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
        app = ((MyApplication)getApplication());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The network check comes first; a failed password check shows its own toast inside
			// checkField.
			if(NetState.isConnect(this)){
				if(checkField()){
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					//密码重置
					userPswdReset();
				}
				} else {
					Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
				}
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}
	
	/**
	 * 验证密码长度
	 */
	private boolean checkField(){
		String password = etPassword.getText().toString().trim();
		// Trimmed length must be 6 to 32 inclusive; e.g. " abc12 " trims to 5 characters and is
		// rejected.
		if(password.length() < 6 || password.length() > 32){
			Toast.makeText(this, getString(R.string.password_is_not_correct), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * 关联设备ID给用户
	 */
	private void associateBarcodeToUser(final String token, final String deviceId){
			// Starts a new thread for each call, posts no handler message and discards the
			// response.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "https://api3.service.example/rest/index.php?ac=associateBarcodeToUser" + "&token=" + token + "&deviceId=" + deviceId;
					HttpUrlConnectionUtils.get(url, "");
				}
			}){}.start();
	}
	
	/**
	 * Shows the progress dialog, then does all network and parsing work off the UI thread and
	 * reports through mUIHandler.
	 */
	private void userPswdReset(){
		mProDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				//发送服务端请求
				String telNum = DtoUtils.toEncode(strTelNum);
				// Trimmed just as in checkField, so the checked length matches what is sent.
				String newPswd = DtoUtils.toEncode(etPassword.getText().toString().trim());
				try {
					telNum = URLEncoder.encode(telNum, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					newPswd = URLEncoder.encode(newPswd, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String url = "https://api3.service.example/rest/index.php?ac=user_pswd_reset" + "&phone=" + telNum + "&auth_code=" + strAuthCode + "&new_pswd=" + newPswd + "&type=" + "1";
				String response = HttpUrlConnectionUtils.get(url, "");
				// HttpUrlConnectionUtils.get returns this exact string on a timeout instead of a
				// body.
				if(response.equals("connection_timed_out")){
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}else{
					ObjectMapper mapper = new ObjectMapper();
					SignUpStruct signUpStruct;
					try {
						signUpStruct = mapper.readValue(response, SignUpStruct.class);
						// The success flag decides the branch: a login message or an error
						// message, both carrying the same parsed struct.
						boolean success = Boolean.valueOf(signUpStruct.getSuccess());
					    if(success){
					       Message msg = mUIHandler.obtainMessage(MESSAGE_USER_PSWD_RESET);
					       msg.obj = signUpStruct;
					       msg.sendToTarget();
					    }else{
								Message msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = signUpStruct;
								msg.sendToTarget();
					    }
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Drops any queued messages of all three kinds so none is handled after the activity is
		// destroyed.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(MESSAGE_USER_PSWD_RESET);
		}
	}
	
	
}
