/*
 * Drives the second step of a phone password reset: checking the SMS code. It shows the joined
 * number passed in the Intent and starts a 60-second countdown that keeps the resend link
 * disabled. On confirm it sends the number and the typed code in a background request. On success
 * it opens RetrievePasswordByTelSTActivity with both values. A java.util.Timer thread decrements
 * nCurTime and posts ticks, which the main-thread handler draws and uses to stop the countdown. A
 * RESULT_OK from the next step is passed up, and this screen finishes.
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ClassName: RetrievePasswordByTelSSActivity
 * @Description: 手机号码重置密码
 *
 */
public class RetrievePasswordByTelSSActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "SignupSSActivity";
	private ProgressDialog 		mProDialog;
	private TextView 			tvNext;
	
	private EditText  			etVerCode;
	
	private TextView			tvTitleTip;//验证码提示
	private TextView			tvResetVerCode;//重新获取验证码
	private TextView            tvTimer;//计时器
	/**
	 * mTimer and mTimerTask hold the countdown that is currently running. nCurTime is decremented
	 * on the timer thread and read in handleMessage.
	 */
	private Timer 				mTimer; 
	private TimerTask 			mTimerTask;  
	private int                 nCurTime=0;
	/**
	 * mTimerTag is a suffix shown after the remaining seconds, loaded from resources in initData.
	 */
	private String              mTimerTag;
	
	/**
	 * strTelNum is the joined "code-number" string handed over by the first screen and used for
	 * both the verify and resend requests.
	 */
	private String             strTelNum;
	
	private Button             btnBack;
	
	 private InputMethodManager imm; 
	
	// 界面消息标示
	private static final int    CONNECTION_TIME_OUT	         = 0;
	private static final int	ERRORS 				         = 1;
	private static final int    MESSAGE_AUTH_CODE_CHECK      = 2;
	private static final int    MESSAGE_REGISTER_CHECK       = 3;
	private static final int    MESSAGE_PSWD_RESET_CHECK     = 4;
	private static final int    MESSAGE_TIME_STEP            = 5;
	
	/**
	 * Handles worker and timer messages on the main thread. Every message except a countdown tick
	 * ends by dismissing mProDialog.
	 */
	private Handler 			mUIHandler 			= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i("test message", msg.what+"");
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(RetrievePasswordByTelSSActivity.this);
				break;
			case ERRORS:
				try {
					if(msg.obj!=null){
						BaseStruct info = (BaseStruct)msg.obj;
						MyDialog.showInfoDialog(RetrievePasswordByTelSSActivity.this, info);
					}
				} catch (Exception e) {
					
				}
				break;
			case MESSAGE_AUTH_CODE_CHECK : // 验证码校验
				// Forwards the number together with the code exactly as typed (trimmed), so the
				// next step can send both.
				Intent it = new Intent(RetrievePasswordByTelSSActivity.this, RetrievePasswordByTelSTActivity.class);
				it.putExtra("register_tel_num", strTelNum);
				it.putExtra("auth_code", etVerCode.getText().toString().trim());
				startActivityForResult(it, REQUEST_CODE_FINISH);
				break;
			case MESSAGE_TIME_STEP :
				// Traces the countdown: startTimer sets 60, and the first tick at zero delay makes
				// it 59. After the 61st tick nCurTime is -1, so the text is cleared, the resend
				// link is re-enabled and both timer objects are cancelled.
				if(nCurTime<0){
					tvTimer.setText("");
					tvResetVerCode.setClickable(true);
					mTimerTask.cancel();  
					mTimer.cancel();
					break;
				}
				SpannableString span = new SpannableString("(" + nCurTime + mTimerTag + ")");
				// Colors only the digits. The span runs from index 1, just after "(", to the digit
				// count plus one; for 59 that is indices 1 to 3, covering "59".
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6551")), 1, (nCurTime+"").length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				tvTimer.setText(span);
				break;
			default:
				break;
			}
			// Ticks are excluded so that a countdown step does not close the spinner while a
			// request is still running.
			if(msg.what != MESSAGE_TIME_STEP && mProDialog.isShowing()){
				mProDialog.dismiss();
			}
		}
		
	};
	private final static int REQUEST_CODE_FINISH = 11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_pwd_by_tel_ss_activity);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		initView();
		initData();
		// The countdown starts at once because arriving here means the previous screen has just
		// requested a code.
		startTimer();
	}
	
	private void initView(){
		mProDialog = new ProgressDialog(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		tvNext = (TextView)findViewById(R.id.btn_next);
		tvNext.setOnClickListener(this);
		
		etVerCode = (EditText)findViewById(R.id.et_input_verification_code);
		
		tvTitleTip = (TextView)findViewById(R.id.tv_signup_ss_content_title);
		tvResetVerCode = (TextView)findViewById(R.id.tv_reset_verification_code);
		tvResetVerCode.setOnClickListener(this);
		tvTimer = (TextView)findViewById(R.id.tv_timer);
		
		etVerCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString() != null && !s.toString().trim().equals("")){
					ColorStateList csl = getResources().getColorStateList(R.color.click_text_ff6551);
					tvNext.setTextColor(csl);
				}else{
					tvNext.setTextColor(Color.parseColor("#666666"));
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
	
	private void initData(){
		strTelNum = getIntent().getStringExtra("register_tel_num");
		if(strTelNum!= null&&!strTelNum.equals("")){
			// Appends the number after the existing tip text, separated by a space.
			tvTitleTip.append(" " + strTelNum);
		}
		mTimerTag = getString(R.string.reset_timer_tag);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_next: // 下一步
			if(NetState.isConnect(this)){
				if(checkField()){
					if (imm.isActive()) {
		            	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		            }
					authCodeVerify();
				}else{
					//信息填写完整
					Toast.makeText(this, R.string.please_input_the_verification_code, Toast.LENGTH_SHORT).show();
				}
			}else{
				//请连接网络
				Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_reset_verification_code:// 重新获取验证码
			// Restarts the countdown before asking for a new code. The link is only clickable
			// after the previous countdown has cancelled its own timer.
			startTimer();
			userPswdResetCheck(strTelNum);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 
	 * @Title: startTimer
	 * @Description: 启动定时器
	 */
	private void startTimer(){
		// The timer is scheduled with zero delay, so the display moves to 59 right away and then
		// drops by one each second.
		nCurTime = 60;
		mTimer=new Timer();  
		mTimerTask=new TimerTask() {  
	      @Override    
	      public void run() {    
	    	nCurTime--;
	        Message msg = mUIHandler.obtainMessage(MESSAGE_TIME_STEP);
			msg.sendToTarget();
	      }   
		};   
	    mTimer.schedule(mTimerTask,0,1000);    
	    // Resend stays disabled until the tick handler sees nCurTime below zero.
	    tvResetVerCode.setClickable(false);
	}
	
	/**
	 * The code must be non-blank after trimming; its length and content are left to the server.
	 */
	private boolean checkField(){
		boolean result = true;
		if(etVerCode.getText().toString().trim() == null || etVerCode.getText().toString().trim().equals("")){
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the final step's success back to the first screen and closes this one, which lets
		// the chain unwind.
		if(requestCode == REQUEST_CODE_FINISH && resultCode == Activity.RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void authCodeVerify(){
		// The same trimmed code checked here is sent to the server and later forwarded to the next
		// screen.
		final String authCode = etVerCode.getText().toString().trim();
		if(authCode != null && !authCode.equals("")){
			mProDialog.show();
			new Thread(new Runnable(){

				@Override
				public void run() {
					// Encodes the phone number through DtoUtils.toEncode and then URLEncoder. If
					// UTF-8 encoding throws, the partly encoded values are used.
					String telNum = DtoUtils.toEncode(strTelNum);
					String code = authCode;
					try {
						telNum = URLEncoder.encode(telNum, "utf-8");
						code = URLEncoder.encode(authCode, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String url = "https://api3.service.example/rest/index.php?ac=user_auth_code_verify&phone=" + telNum;
					// 验证码不写入日志
					Log.d(TAG, "url=" + url);
					// The code is appended only after Log.d; moving this line above the log call
					// would write the code into the log.
					url = url + "&auth_code=" + code;
					// A timeout comes back as the literal string "connection_timed_out" rather
					// than as an exception.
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
								Message msg = mUIHandler.obtainMessage(MESSAGE_AUTH_CODE_CHECK);
								msg.sendToTarget();
							}else{
								Message msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = info;
								msg.sendToTarget();
							}
								
						} catch (JsonParseException e) {
							e.printStackTrace();
							// Parse failures show the timeout dialog, and because that message is
							// not a tick, the spinner is dismissed as well.
							mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
						} catch (JsonMappingException e) {
							e.printStackTrace();
							mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
						} catch (IOException e) {
							e.printStackTrace();
							mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
						}
	                }
					
				}}).start();
		}
	}
	
	/**
	 * 
	 * @param telNum
	 * 重新获取验证码
	 */
	private void userPswdResetCheck(final String telNum){
		// Requests a fresh code for the given number with the same pattern as the first screen,
		// shows the spinner and posts exactly one message back.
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
					String url = "https://api3.service.example/rest/index.php?ac=user_pswd_reset_check&phone=" + strTelNum +"&type=1";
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
								// The handler has no case for this code, so success only dismisses
								// the spinner. The countdown was already restarted by onClick.
								Message msg = mUIHandler.obtainMessage(MESSAGE_PSWD_RESET_CHECK);
								msg.sendToTarget();
							}else{
								Message msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = info;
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
		// Sends a registration check for the number, with no type parameter.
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
							// The parsed success value is not consulted here. Any parsable reply
							// posts MESSAGE_REGISTER_CHECK, which the handler only uses to dismiss
							// the spinner.
							Boolean.valueOf(info.getSuccess());
							Message msg = mUIHandler.obtainMessage(MESSAGE_REGISTER_CHECK);
							msg.sendToTarget();
								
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
		// The timer is cancelled before the queue is cleared so that no further ticks post
		// MESSAGE_TIME_STEP to a finished activity.
		if(mTimerTask!=null){
			mTimerTask.cancel();
		}
		if(mTimer!=null){
			mTimer.cancel(); 
		}
		if(mUIHandler != null)
		{
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(MESSAGE_AUTH_CODE_CHECK);
			mUIHandler.removeMessages(MESSAGE_REGISTER_CHECK);  
			mUIHandler.removeMessages(MESSAGE_PSWD_RESET_CHECK);
			mUIHandler.removeMessages(MESSAGE_TIME_STEP);
		}
		System.gc();
	}
			
}
