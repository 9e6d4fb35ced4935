/*
 * Lets the user type a 12–13 character barcode, confirm it in a dialog, and look it up on the
 * server, then routes to the next screen based on the reply. The flow is onClick to checkBarcode
 * to startLoading, which starts a worker thread running getSubjectByBarcode. The worker never
 * touches views; it reports back only through mUIHandler messages, whose what and arg1 values
 * decide the outcome. A match opens SubjectDetailsActivity and closes this screen; a barcode-info
 * reply opens NoBarActivity or NotWineActivity or shows a tip; other failures show an info or
 * timeout dialog. mBacode, token and deviceId are shared state read by the worker thread.
 */
package com.fenbenex.barcode;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.ItemDetailStruct2;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.gen.SubjectByBarcodePar;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;

public class EnterBarActivity extends BaseActivity implements View.OnClickListener{
	
	private final static String TAG = "EnterBarActivity";
	/**
	 * Counts sent in every lookup request as comment_num, like_users_num and recollect_users_num,
	 * each 10.
	 */
	private static final int COMMENT_NUM = 10;
	private static final int LIKE_USERS_NUM = 10;
	private static final int RECOLLECT_USERS_NUM = 10;
	
	/**
	 * Message codes handled by mUIHandler. CONNECTION_TIME_OUT shares the value 0 with
	 * RESULT_NOT_WINE without conflict, because the message codes are matched against msg.what and
	 * the RESULT_ values against msg.arg1.
	 */
	private static final int GET_SUBJECT_BY_BARCODE_SUCCESS = 1;
	private static final int MESSAGE_LOAD_WEB_FAILED = 5;
	private static final int MESSAGE_LOAD_SUBJECT_BY_BARCODE = 6;
	private static final int ERRORS = 3;
	private static final int ERRORS_BARCODE = 4;
	/**
	 * Compared with msg.arg1 of an ERRORS_BARCODE message, which carries the is_wine value from
	 * the server's barcode_info.
	 */
	private static final int RESULT_NOT_WINE = 0;
	private static final int RESULT_IS_WINE = 1;
	private static final int RESULT_OTHER = 2;
	private static final int CONNECTION_TIME_OUT = 0;
	
	private BroadcastReceiver mReceiver; 
	
	/**
	 * Set on each Send click and read later by the worker thread and by the handler when it builds
	 * follow-up intents, so it must not change while a lookup is running.
	 */
	private String mBacode;

	private Button btnBack;
	private Button btnSend;
	private EditText edtBarcode;
	/**
	 * Loaded once in initData and copied into every request built by getSubjectByBarcode.
	 */
	private String token;
	private String deviceId;
	private SharedPreferences mSettings;
	
	private ProgressDialog mProDialog;
	private InputMethodManager imm; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_bar);
		initData();
		initView();
	}
	
	private void initData() {
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		token = mSettings.getString("token", "");
		deviceId = mSettings.getString("deviceId", "");
		// An empty stored deviceId falls back to JPushInterface.getUdid. The result is not written
		// back to preferences, so it is fetched again on each create.
		if(deviceId.equals("")){
			deviceId = JPushInterface.getUdid(this);
		}else {
			Log.e(TAG, "deviceId error");
		}
		
		// Closes this screen when "com.fenbenex.to.finish" is broadcast, as NoBarActivity does once
		// it hands off to the camera. It is unregistered in onDestroy.
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		IntentFilter mIF = new IntentFilter("com.fenbenex.to.finish");
		registerReceiver(mReceiver, mIF);
		
		// Created once and reused. startLoading shows it, mUIHandler dismisses it on every
		// message, and onDestroy dismisses it if it is still showing.
		mProDialog = new ProgressDialog(this);
		mProDialog.setMessage(getResources().getString(R.string.being_queried));
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	}
	

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_send);
		edtBarcode = (EditText) findViewById(R.id.et_barcode);
		edtBarcode.addTextChangedListener(new TextWatcher() {
			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
            	// Send is enabled only for input of 12 or 13 characters
            	if(s != null && !s.toString().trim().equals("")){
            		// Length counts the untrimmed text, so spaces count. For example, 12 digits
            		// plus a trailing space gives 13 and enables Send, while text of only spaces
            		// fails the trim check above.
            		int length = s.toString().length();
            		if(length >= 12 && length <= 13 ){
            			btnSend.setBackgroundResource(R.drawable.btn_enter_bar_send_selector);
            			btnSend.setClickable(true);
            		}else{
            			btnSend.setBackgroundResource(R.drawable.btn_enter_bar_send_unable);
            			btnSend.setClickable(false);
            		}
            	}else{
            		btnSend.setBackgroundResource(R.drawable.btn_enter_bar_send_unable);
        			btnSend.setClickable(false);
        			
            	}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		// Must follow setOnClickListener, which makes the view clickable again. Send starts
		// disabled because onTextChanged does not run until the first edit.
		btnSend.setClickable(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			// Taken as typed, without trimming, so it matches what the length check in
			// onTextChanged saw.
			mBacode = edtBarcode.getText().toString();
			try {
				// Hiding the keyboard is best effort; any exception is swallowed so the confirm
				// dialog still opens.
				if ( imm != null && imm.isActive()) {  
					imm.hideSoftInputFromWindow(edtBarcode.getWindowToken(), 0); 
				} 
			}catch (Exception e) { }
			checkBarcode(mBacode);
			break;

		default:
			break;
		}
	}
	
	/**
	 * A non-null subject is posted from here, and a null result posts MESSAGE_LOAD_WEB_FAILED so the
	 * progress dialog is dismissed. Error and timeout messages are sent from inside
	 * getSubjectByBarcode.
	 */
	private void loadSubjectBybarcode(){
		Log.i(TAG, "on loadSubjectBybarcode");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because the HTTP post inside getSubjectByBarcode
				// blocks.
				SubjectItem data = getSubjectByBarcode(mBacode,  COMMENT_NUM,  LIKE_USERS_NUM,  RECOLLECT_USERS_NUM);
				if(data != null){

					Message msg = mUIHandler.obtainMessage(GET_SUBJECT_BY_BARCODE_SUCCESS);
					msg.obj = data;
					msg.sendToTarget();
				} else {
					mUIHandler.sendEmptyMessage(MESSAGE_LOAD_WEB_FAILED);
				}
			}
		}).start();
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views and start activities.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			// Runs first for every message, so each branch below starts with the progress dialog
			// closed, including MESSAGE_LOAD_WEB_FAILED, which reaches only the default case.
			if (mProDialog.isShowing() && !EnterBarActivity.this.isFinishing() && EnterBarActivity.this != null) {
				mProDialog.dismiss();
			}
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				// getSubjectByBarcode always sets obj to true here, so the timeout dialog is shown
				// whenever the response was empty or a timeout.
				if (msg.obj != null) {
					boolean timeOUt = (Boolean) msg.obj;
					if (timeOUt) {
						TimeoutErrorDialog.showTimeoutError(EnterBarActivity.this);
					}
				}
				if (mProDialog.isShowing() && !EnterBarActivity.this.isFinishing()  && EnterBarActivity.this != null) {
					mProDialog.dismiss();
				}
				break;
			case ERRORS:
				if (msg.obj != null) {
					try{
						BaseStruct baseStruct = (BaseStruct)msg.obj;
						MyDialog.showInfoDialog(EnterBarActivity.this, baseStruct);
					}catch(Exception e){
						
					}
				}
				break;
			case ERRORS_BARCODE:
				Log.e("test a", msg.arg1+"");
				// Routes on is_wine in arg1. A value of 2 opens NoBarActivity with barcode and
				// service_id, and 0 opens NotWineActivity with barcode_des. A value of 1 shows
				// nothing, and any other value shows error_des in a tip dialog. This screen stays
				// open in every case.
				if (msg.obj != null && !msg.obj.toString().equals("")) {
					Bundle bundle = (Bundle)msg.obj;
					String errorDes = bundle.getString("error_des");
					String barcodeDes = bundle.getString("barcode_des");
					String serviceId = bundle.getString("service_id");
					Log.e("test error_des", errorDes + "");
					Log.e("test error_barcodeDes", barcodeDes + "");
					if(EnterBarActivity.this != null && !EnterBarActivity.this.isFinishing()){
						if (msg.arg1 == RESULT_OTHER) {
							Intent i = new Intent(EnterBarActivity.this, NoBarActivity.class);
							i.putExtra("barcode", mBacode);
							i.putExtra("service_id", serviceId);
							startActivity(i);
						} else if (msg.arg1 == RESULT_NOT_WINE) {
							Intent i = new Intent(EnterBarActivity.this, NotWineActivity.class);
							i.putExtra("barcode", mBacode);
							i.putExtra("barcode_des", barcodeDes);
							startActivity(i);
						} else {
							if (msg.arg1 != RESULT_IS_WINE) {
								MyDialog.showInfoDialog1(EnterBarActivity.this, getString(R.string.tip_title), errorDes);
							}
						}
					}
				}
				break;
			case MESSAGE_LOAD_SUBJECT_BY_BARCODE:
				loadSubjectBybarcode();
				break;
				
			case GET_SUBJECT_BY_BARCODE_SUCCESS:
				if (mProDialog.isShowing() && EnterBarActivity.this != null && !EnterBarActivity.this.isFinishing()) {
					mProDialog.dismiss();
				}
				// item_type is set to 2 before the item goes into the intent. finish() then
				// removes this screen, so Back from the details screen does not return here.
				SubjectItem subjectItem = (SubjectItem) msg.obj;
				Intent intent = new Intent(EnterBarActivity.this, SubjectDetailsActivity.class);
				subjectItem.setItem_type(2);
				intent.putExtra("base_item", subjectItem);
				intent.putExtra("from_barcode", true);
				Log.i("test GET_SUBJECT_BY_BARCODE_SUCCESS id",subjectItem.getItem_id()+"");
				Log.i("test GET_SUBJECT_BY_BARCODE_SUCCESS type",subjectItem.getItem_type()+"");
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds the request, posts it as JSON, and parses the reply into ItemDetailStruct2. Returns
	 * the subject only when the reply reports success. For empty or timed-out replies and for
	 * server errors, it posts its own message to mUIHandler and returns null. A JSON or IO failure
	 * while parsing posts nothing here, so the caller's MESSAGE_LOAD_WEB_FAILED is what closes the
	 * progress dialog.
	 */
	private SubjectItem getSubjectByBarcode(String barcode, int comment_num, int like_users_num, int recollect_users_num){
		String response = "";
		SubjectItem subject = null;
		SubjectByBarcodePar par = new SubjectByBarcodePar();
		par.setBarcode(barcode);
		par.setComment_num(comment_num);
		par.setLike_users_num(like_users_num);
		par.setRecollect_users_num(recollect_users_num);
		par.setDeviceType("android");
		par.setDeviceId(deviceId);
		par.setToken(token);
		// Location is read from MyApplication's static fields at the moment the request is built.
		par.setScan(1);
		par.setLongitude(MyApplication.mLongitude);
		par.setLatitude(MyApplication.mLatitude);

		String data = JsonUtils.genJson(par);
		Log.i(TAG, "request data prepared");
		try {
			response = HttpUrlConnectionUtils.post("https://api.service.example/rest/index.php?ac=getSubjectByBarcode", 
			data, "application/json;charset=UTF-8");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Only a non-empty reply other than the literal "connection_timed_out" is parsed; both of
		// the other cases fall to the CONNECTION_TIME_OUT branch at the end.
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper(); 
			try {
				ItemDetailStruct2 iStruct = mapper.readValue(response, ItemDetailStruct2.class);
				boolean success = Boolean.valueOf(iStruct.getSuccess());
				if (success) {
					subject = iStruct.getSubject();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("error_des",iStruct.getError_des());
					
					// When barcode_info is present, it decides the next screen through
					// ERRORS_BARCODE. Otherwise the whole struct is sent as ERRORS, where the
					// handler casts it to BaseStruct inside a try block.
					if (iStruct.getBarcode_info()!= null) {
						Message msg = mUIHandler.obtainMessage(ERRORS_BARCODE);
						bundle.putString("barcode_des",iStruct.getBarcode_info().getDes());
						bundle.putString("service_id",iStruct.getBarcode_info().getServer_id());
						msg.obj = bundle;
						msg.arg1 = iStruct.getBarcode_info().getIs_wine();
						msg.sendToTarget();
					} else {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.obj = iStruct;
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
			// Both cases set obj to true, so the handler shows the timeout dialog for an empty
			// reply as well.
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			if (response.equals("")) {
				Log.e(TAG, "response is ''");
				msg.obj = true;
			} else {
				msg.obj = true;
			}
			msg.sendToTarget();
		}
		return subject;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData; without it the receiver would outlive the
		// activity.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// Dismissed here so that a dialog still showing when the activity is destroyed does not
		// leak its window.
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
		}
	}

	/**
	 * Reached only from the OK button of checkBarcode's dialog.
	 */
	private void startLoading() {
		mProDialog.show();
		loadSubjectBybarcode();
	}
	
	/**
	 * Shows the barcode in a custom dialog sized to 80% of the screen width, for example 864 px on
	 * a 1080 px screen. Cancel only closes the dialog, and OK closes it and starts the lookup.
	 */
	private void checkBarcode(String barcode) {
		final  Dialog dialog = new Dialog(this, R.style.dialog);
		View content = LayoutInflater.from(this).inflate(R.layout.dialog_check_barcode, null);
		Button btnCancel = (Button) content.findViewById(R.id.btn_dailog_add_party_cancle);
		Button btnOk = (Button) content.findViewById(R.id.btn_dailog_add_party_ok);
		TextView tvContent = (TextView) content.findViewById(R.id.tv_content);

		DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		int nScreenWidth = mMetrics.widthPixels;
		
		tvContent.setText(barcode);
		android.view.ViewGroup.LayoutParams params = new  android.view.ViewGroup.LayoutParams(nScreenWidth * 8 / 10, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		dialog.setContentView(content, params);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				startLoading();
			}
		});
		dialog.show();
	}
}
