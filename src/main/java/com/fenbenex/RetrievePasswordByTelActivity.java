/*
 * Drives the first step of resetting a password by phone. The user picks a country through
 * CountryListActivity, types a number and confirms, and the number joined as "code-number" is sent
 * in a background request. Worker threads only post message codes to mUIHandler, and handleMessage
 * does all the UI work on the main thread, ending by dismissing mProDialog. A successful reply
 * opens RetrievePasswordByTelSSActivity with the same joined number. When that screen later
 * returns RESULT_OK, this one passes RESULT_OK up and finishes.
 */
package com.fenbenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * 
 * @ClassName: RetrievePasswordByTelActivity
 * @Description: 手机号码重置密码
 *
 */
public class RetrievePasswordByTelActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "RetrievePasswordByTelActivity";
	private ProgressDialog 		mProDialog;
	private Button				btnBack;
	private Button 				btnOk;
	
	private EditText			etCountryCode;
	private EditText 			etTelNum;
	private LinearLayout		llCountry;
	private TextView 			tvCountryName;
	
	 private InputMethodManager imm; 
	
	// 界面消息标示
	private static final int    CONNECTION_TIME_OUT	= 0;
	private static final int	ERRORS 				= 1;
	private static final int    MESSAGE_REGISTER_CHECK = 2;
	private static final int    MESSAGE_PSWD_RESET_CHECK = 3; 
	
	/**
	 * Created on the main thread, so handleMessage runs there. Every message ends by dismissing
	 * mProDialog if it is showing, so each request path posts exactly one message to clear the
	 * spinner it opened.
	 */
	private Handler 			mUIHandler 			= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(RetrievePasswordByTelActivity.this);
				break;
			case ERRORS:
				// An exception from the cast or the dialog is swallowed, so control still reaches
				// the dismiss at the bottom.
				try {
					if(msg.obj!=null){
						BaseStruct info = (BaseStruct)msg.obj;
						MyDialog.showInfoDialog(RetrievePasswordByTelActivity.this, info);
					}
				} catch (Exception e) {
					
				}
				break;
			case MESSAGE_PSWD_RESET_CHECK:
				Intent it = new Intent(RetrievePasswordByTelActivity.this, RetrievePasswordByTelSSActivity.class);
				// Rebuilds the joined number from the fields when the reply arrives. For example,
				// code "1" and number "5550100" give "1-5550100", which the next screen shows and
				// sends with its own requests.
				it.putExtra("register_tel_num", etCountryCode.getText().toString().trim() + "-" + etTelNum.getText().toString().trim());
				// Using REQUEST_CODE_FINISH lets onActivityResult close this screen once the later
				// steps report success.
				startActivityForResult(it, REQUEST_CODE_FINISH);
				break;
			// This case does nothing itself; it only reaches the dismiss below.
			case MESSAGE_REGISTER_CHECK : // 注册判断
				
				break;	
			default:
				break;
			}
			if(mProDialog.isShowing()){
				mProDialog.dismiss();
			}
		}
		
	};
	
	/**
	 * These two request codes tell the country picker's reply apart from the end-of-flow reply in
	 * onActivityResult.
	 */
	public final static int REQUEST_CODE = 10; // 获取国家码请求码
	public final static int REQUEST_CODE_FINISH = 11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password_by_tel_activity);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		initComponent();
	}
	
	private void initComponent(){
		// Touches outside the dialog do not close it, so the spinner stays until the handler
		// dismisses it.
		mProDialog = new ProgressDialog(this);
		mProDialog.setCanceledOnTouchOutside(false);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnOk = (Button)findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		
		etCountryCode = (EditText)findViewById(R.id.et_country_code);
		etTelNum = (EditText)findViewById(R.id.et_input_tel_num);
		etTelNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Highlights the confirm text only while the number is non-blank. This is purely
				// visual, and checkField still decides whether a request is sent.
				if(s.toString() != null && !s.toString().trim().equals("")){
					ColorStateList csl = getResources().getColorStateList(R.color.click_text_ff6551);
					btnOk.setTextColor(csl);
				}else{
					btnOk.setTextColor(Color.parseColor("#666666"));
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
		llCountry = (LinearLayout)findViewById(R.id.ll_country);
		llCountry.setOnClickListener(this);
		tvCountryName = (TextView)findViewById(R.id.tv_country_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Checks connectivity first, then length, and only then hides the keyboard and sends
			// the request.
			if(NetState.isConnect(this)){
				if(checkField()){
					if (imm.isActive()) {
		            	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		            }
					String telNum = etCountryCode.getText().toString().trim() + "-" + etTelNum.getText().toString().trim();
					userPswdResetCheck(telNum);
					
				}else{
					Toast.makeText(this, R.string.please_input_the_correct_tel_num, Toast.LENGTH_SHORT).show();
				}
			}else{
				TimeoutErrorDialog.showTimeoutError(this);
			}
			
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.ll_country:
			Intent it = new Intent(this, CountryListActivity.class);
			// The picker's reply comes back to onActivityResult under REQUEST_CODE.
			startActivityForResult(it, REQUEST_CODE);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null check on data covers a picker that returns without an Intent.
		if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK&&data!=null){
			String countryName = data.getStringExtra("country_name");
			String countryCode = data.getStringExtra("country_code");
			tvCountryName.setText(countryName);
			etCountryCode.setText(countryCode+"");
		}
		// Passes the final step's success back to the caller and closes this screen, so the whole
		// chain unwinds together.
		if(requestCode == REQUEST_CODE_FINISH && resultCode == Activity.RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Requires more than three raw, untrimmed characters in the number field: "123" fails and
	 * "1234" passes. The country code field is not checked.
	 */
	private boolean checkField(){
		boolean result = true;
		if(etTelNum.getText().toString() == null || etTelNum.getText().toString().length() <= 3){
			result = false;
		}
		return result;
	}
	
	/**
	 * 
	 * @param telNum
	 * 获取验证码
	 */
	private void userPswdResetCheck(final String telNum){
		// The spinner is shown before the thread starts, and every branch of the worker posts one
		// message so the handler can dismiss it.
		if(telNum != null && !telNum.equals("")){
			mProDialog.show();
			new Thread(new Runnable(){

				@Override
				public void run() {
					// The value from DtoUtils.toEncode is then URL-encoded as a query parameter.
					// If UTF-8 encoding throws, the toEncode result is used as is.
					String strTelNum = DtoUtils.toEncode(telNum);
					try {
						strTelNum = URLEncoder.encode(strTelNum, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String url = "https://api3.service.example/rest/index.php?ac=user_pswd_reset_check&phone=" + strTelNum + "&type=1";
					Log.d(TAG, "url=" + url);
					// HttpUrlConnectionUtils.get reports a timeout by returning the literal string
					// "connection_timed_out" instead of throwing.
					String response=HttpUrlConnectionUtils.get(url, "");
	                if(response.equals("connection_timed_out"))
	                {
	                	Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
	                }
	                else
	                {
	                	ObjectMapper mapper = new ObjectMapper();
						try {
							BaseStruct info = mapper.readValue(response,BaseStruct.class);
							// The reply's success flag chooses between opening the next screen and
							// showing the server's BaseStruct in an info dialog.
							boolean success = Boolean.valueOf(info.getSuccess());
							if(success){
								Message msg = mUIHandler.obtainMessage(MESSAGE_PSWD_RESET_CHECK);
								msg.sendToTarget();
							}else{
								Message msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = info;
								msg.sendToTarget();
							}
								
						} catch (JsonParseException e) {
							e.printStackTrace();
							// Unparsable replies are shown with the timeout dialog, which also
							// clears the spinner.
							mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
						} catch (JsonMappingException e) {
							e.printStackTrace();
							mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
						}
	                }
					
				}}).start();
		}else{
			//手机号码为空  
		}
	}
	
	
	/**
	 * 
	 * @param telNum
	 * 注册手机号码判断
	 */
	private void registerCheck(final String telNum){
		// Follows the same request pattern as userPswdResetCheck, but with the user_register_check
		// action and no type parameter. Success posts MESSAGE_REGISTER_CHECK.
		if(telNum != null && !telNum.equals("")){
			mProDialog.show();
			new Thread(new Runnable(){

				@Override
				public void run() {
					String strTelNum = DtoUtils.toEncode(telNum);
					try {
						strTelNum = URLEncoder.encode(strTelNum, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String url = "https://api3.service.example/rest/index.php?ac=user_register_check&phone=" + strTelNum;
					Log.d(TAG, "url=" + url);
					String response=HttpUrlConnectionUtils.get(url, "");
	                if(response.equals("connection_timed_out"))
	                {
	                	Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
	                }
	                else
	                {
	                	ObjectMapper mapper = new ObjectMapper();
						try {
							BaseStruct info = mapper.readValue(response,BaseStruct.class);
							boolean success = Boolean.valueOf(info.getSuccess());
							if(success){
								Message msg = mUIHandler.obtainMessage(MESSAGE_REGISTER_CHECK);
								msg.sendToTarget();
							}else{
								Message msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = info;
								msg.sendToTarget();
							}
								
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
	                }
					
				}}).start();
		}else{
			//手机号码为空  
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Removing pending message codes keeps a reply that arrives after destruction from being
		// handled against a finished activity.
		if(mUIHandler != null)
		{
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(MESSAGE_REGISTER_CHECK);
			mUIHandler.removeMessages(MESSAGE_PSWD_RESET_CHECK);
		}
	}
			
}
