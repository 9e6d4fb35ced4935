/*
 * First step of phone sign-up, password retrieval or phone binding: the user picks a country and
 * enters a phone number, which the server checks. The launching intent's "from_bind" flag sets
 * bFromBind and nFrom in onCreate before initComponent, which uses it for the title. A click on
 * next sends a "code-number" string on a background thread, and mUIHandler gets the result. On
 * success SignupSSActivity opens; when it returns RESULT_OK, its data is passed up to this
 * activity's caller and this screen finishes.
 */
package com.fenbenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SignupSFActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "SignupSFActivity";

	private ProgressDialog mProDialog;
	private EditText etCountryCode;
	private EditText etTelNum;
	private TextView tvCountryName;
	private Button btnBack;
	private TextView tvNext;
	private TextView tvTitle;

	private LinearLayout llCountryName;
	private InputMethodManager imm;	//用于操作软键盘   
	
	private boolean bFind = false;
	
	//from参数,1表示通过手机号直接注册/找回密码,2表示绑定手机号
	private int nFrom = 1;
	
	/**
	 * Request code for CountryListActivity, whose result fills the country name and code.
	 */
	public static final int REQUEST_CODE = 10;
	/**
	 * Request code for SignupSSActivity; an OK result from it also closes this screen.
	 */
	public static final int REQUEST_CODE_FINISH = 11;
	
	/** 连接超时 */
	private static final int CONNECTION_TIME_OUT = 0;
	/** 错误 */
	private static final int ERRORS = 1;
	/** 用户注册验证 */
	private static final int MESSAGE_REGISTER_CHECK = 2;
	
	/**
	 * Forwarded to SignupSSActivity and used to switch the title and nFrom.
	 */
	private boolean bFromBind = false;	//是否为绑定手机号
	/**
	 * 用于主UI控制的
	 */
	private Handler mUIHandler = new Handler() {
		// Created on the main thread; every message ends by dismissing the progress dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(SignupSFActivity.this);
				break;
			// The parsed failure reply is shown in an info dialog; any exception here is
			// swallowed.
			case ERRORS:
				try {
					if(msg.obj != null){
			            BaseStruct baseStruct = (BaseStruct)msg.obj;
			            MyDialog.showInfoDialog(SignupSFActivity.this, baseStruct);
					}
				} catch (Exception e) {
					
				}
				
				break;
			// The number is rebuilt from the fields in the same form sent to the server; e.g. code
			// 44 and number 7700900123 give "44-7700900123".
			case MESSAGE_REGISTER_CHECK:
				Intent intent = new Intent(SignupSFActivity.this, SignupSSActivity.class);
				intent.putExtra("register_tel_num", etCountryCode.getText().toString().trim() + "-" + etTelNum.getText().toString().trim());
				intent.putExtra("from_bind", bFromBind);	//是否是绑定手机
				startActivityForResult(intent, REQUEST_CODE_FINISH);
				break;
			}
			if(mProDialog.isShowing())
                mProDialog.dismiss();  
		}        	
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_sf_activity);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Binding sends from=2 to the server; direct sign-up or retrieval keeps the default 1.
		bFromBind = getIntent().getBooleanExtra("from_bind", false);
		if(bFromBind){
			nFrom = 2;
		}
		initComponent();
	}

	private void initComponent() {
		mProDialog = new ProgressDialog(this);
		// The dialog cannot be closed by touching outside it while a request runs.
		mProDialog.setCanceledOnTouchOutside(false);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		tvNext = (TextView)findViewById(R.id.btn_next);
		tvNext.setOnClickListener(this);
		llCountryName = (LinearLayout)findViewById(R.id.ll_country);
		llCountryName.setOnClickListener(this);
		etCountryCode = (EditText)findViewById(R.id.et_country_code);
		etTelNum = (EditText)findViewById(R.id.et_input_tel_num);
		tvCountryName = (TextView)findViewById(R.id.tv_country_name);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		if(bFromBind){
			tvTitle.setText(getString(R.string.bind_tel_num));
		}
		etTelNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString() == null || s.toString().trim().equals("")){
					tvNext.setTextColor(Color.parseColor("#666666"));
				} else {
					ColorStateList csl = getResources().getColorStateList(R.color.click_text_ff6551);
					tvNext.setTextColor(csl);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.ll_country:
			Intent intent = new Intent(this, CountryListActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.btn_next:
			// The network check comes first, then the length check in checkField, which has its
			// own toast on failure.
			if(NetState.isConnect(this)){
				if(checkField()){
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					// Only the number field is checked; an empty country code still sends
					// "-number".
					registerCheck(etCountryCode.getText().toString().trim() + "-" + etTelNum.getText().toString().trim());
				}else{
					Toast.makeText(this, R.string.please_input_the_correct_tel_num, Toast.LENGTH_SHORT).show();
				}
				} else {
					Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
				}
			break;
		}
	}

	/**
	 * Every finish, including the one after a forwarded result, plays the slide animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("test onActivityResult", "1");
		// Only RESULT_OK is handled, so a cancelled picker or second step leaves this screen
		// unchanged.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_CODE) {
				if(data != null) {
					Log.i("test onActivityResult", "3");
					String countryName = data.getStringExtra("country_name");
					String countryCode = data.getStringExtra("country_code");
					tvCountryName.setText(countryName);
					// The picked code replaces whatever the user typed in the code field.
					etCountryCode.setText(countryCode + "");
					Log.i("test onActivityResult", "countryName=" + countryName);
					Log.i("test onActivityResult", "countryCode=" + countryCode);
				}
				Log.i("test onActivityResult", "4");
			}
			// The second step's data, or none, is passed up to this activity's caller before it
			// finishes.
			if(requestCode == REQUEST_CODE_FINISH) {
				if(data != null) {
					setResult(Activity.RESULT_OK, data);
				} else {
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		}
	}
	
	/**
	 * A null or empty number returns before the progress dialog is shown.
	 */
	private void registerCheck(final String telNum){
		if(telNum == null || telNum.equals("")){
			return;
		}
		mProDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				//发送服务端请求
				String strTelNum = DtoUtils.toEncode(telNum);
				Log.e("test 0",strTelNum);
				try {
					strTelNum = URLEncoder.encode(strTelNum, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Log.e("test",strTelNum);
				String url = "http://api3.service.example/rest/index.php?ac=user_register_check" + "&phone=" + strTelNum + "&from=" + nFrom;
				Log.d("SignupSFActivity", "url=" + url);
				String response = HttpUrlConnectionUtils.get(url, "");
				// HttpUrlConnectionUtils.get returns this string on a timeout.
				if(response.equals("connection_timed_out")){
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}else{
					ObjectMapper mapper = new ObjectMapper();
					BaseStruct baseStruct;
					try {
						// On success the message carries no object, because the handler reads the
						// number from the fields; a failure carries the parsed reply for the
						// dialog.
						baseStruct = mapper.readValue(response, BaseStruct.class);
						boolean success = Boolean.valueOf(baseStruct.getSuccess());
					    if(success){
					       Message msg = mUIHandler.obtainMessage(MESSAGE_REGISTER_CHECK);
					       msg.sendToTarget();
					    }else{
								Message msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = baseStruct;
								msg.sendToTarget();
					    }
					} catch (JsonParseException e) {
						e.printStackTrace();
						mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
					} catch (JsonMappingException e) {
						e.printStackTrace();
						mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
					} catch (IOException e) {
						e.printStackTrace();
						mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Uses the untrimmed text, so spaces count: "1234" passes while "123" fails.
	 */
	private boolean checkField(){
		String strPhone = etTelNum.getText().toString();
		boolean result = false;
		if(strPhone != null && strPhone.length() > 3){
			result = true;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Drops queued messages of all three kinds so none is handled after destruction.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(MESSAGE_REGISTER_CHECK);
		}
	}
}
