/*
 * Lets the user switch between being shown online and hidden. A checked box means hidden and is
 * stored as "on_line_mode" 2, while an unchecked box is stored as 1. Each change the user makes
 * posts a setting to the server on a worker thread. mUIHandler shows a toast on success, and on
 * timeout or failure it flips the box back and reports the error. isFirstIn lets the code set the
 * box itself without sending a request, and onStop persists the final box state.
 */
package com.fenbenex.myinfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.gen.OnOff;
import com.fenbenex.bean.gen.UserActionSettingPar;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.util.ArrayList;

public class SettingOffLineActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SettingOffLineActivity";
	private CheckBox chkOnline;
	private SharedPreferences mSettings;
	private Button btnBack;
	private LinearLayout llOnLine;
	private String token = "";
	private boolean tokenExpired = false;
	/**
	 * True while the code itself calls setChecked, so the change listener skips the network call.
	 * bindData and revertOnlineCheck are the places that open and close this window.
	 */
	private boolean isFirstIn = true;
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	/**
	 * CONNECTION_TIME_OUT, ERRORS and MESSAGE_USER_ACTION_SETTINGS are the what codes the worker
	 * thread sends. Each one carries arg1 = 1 when online was requested and 2 when hidden was
	 * requested.
	 */
	private static final int MESSAGE_USER_ACTION_SETTINGS = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_off_line);
		llOnLine = (LinearLayout) findViewById(R.id.ll_settings_offline);
		btnBack = (Button) findViewById(R.id.btn_back);
		chkOnline = (CheckBox) this.findViewById(R.id.chk_online);
		mSettings = this.getSharedPreferences("settings", MODE_PRIVATE);
		token = mSettings.getString("token", "");
		tokenExpired = mSettings.getBoolean("token_expired", false);
		btnBack.setOnClickListener(this);
		llOnLine.setOnClickListener(this);
		chkOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isFirstIn) {
					// An unchecked box asks to be shown (isShow true), and a checked box asks to
					// be hidden.
					if (!isChecked) {
						userActionSetting(true);
					} else {
						userActionSetting(false);
					}
				}
			}
		});
		// The listener is registered before bindData, so the setChecked inside bindData would fire
		// a request if isFirstIn did not start as true.
		bindData();
		
	}
	private void bindData() {
		int online = mSettings.getInt("on_line_mode", 1);
		if (online == 1) {
			chkOnline.setChecked(false);
		} else {
			chkOnline.setChecked(true);
		}
		// From here on, every check change counts as a user action and triggers a request.
		isFirstIn = false;
	}
	/**
	 * Undoes a failed request. For requested 1 (online, box unchecked) the box is set to checked
	 * again, and for 2 it is unchecked. isFirstIn is raised around the call so that this flip does
	 * not send another request.
	 */
	private void revertOnlineCheck(int requested) {
		isFirstIn = true;
		chkOnline.setChecked(requested == 1);
		isFirstIn = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Persists the box as it stands when the screen stops, including after a revert, and
		// mirrors it into MyApplication.nOnline.
		SharedPreferences.Editor editSettings = mSettings.edit();
		int online = 1;
		if (chkOnline.isChecked()) {
			online = 2;
		}
		editSettings.putInt("on_line_mode", online);
		editSettings.commit();
		MyApplication.nOnline = online;
	}

	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any of the three messages still queued for this handler once the activity is
		// destroyed.
		if (mUIHandler != null) {
		 mUIHandler.removeMessages(CONNECTION_TIME_OUT);
		 mUIHandler.removeMessages(ERRORS);
		 mUIHandler.removeMessages(MESSAGE_USER_ACTION_SETTINGS);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_settings_offline:
			// Tapping the whole row toggles the box, which then goes through the same listener as
			// a direct tap.
			chkOnline.setChecked(!chkOnline.isChecked());
			break;
		default:
			break;
		}
	}
	private void userActionSetting(final boolean isShow) {
	       new Thread(new Runnable() {
	           @Override
	           public void run() {
	               String json = "";
	               // The token is read fresh on the worker thread for each request.
	               String token = mSettings.getString("token", "");
	               String url = "https://api3.company.example/rest/index.php?ac=user_action_setting";
	               UserActionSettingPar userActionSettingPar = new UserActionSettingPar();
	               userActionSettingPar.setToken(token);
	               ArrayList<OnOff> settingData = new ArrayList<OnOff>();
	               OnOff onOff = new OnOff();
	               // Both branches send option id "5". Only the value differs: "1" when isShow is
	               // true and "0" otherwise.
	               if (!isShow) {
		               onOff.setOption_id("5");
		               onOff.setOption_val("0");
	               } else {
		               onOff.setOption_id("5");
		               onOff.setOption_val("1");
	               }
	               settingData.add(onOff);
	               userActionSettingPar.setSetting_data(settingData);
	               String parData = JsonUtils.genJson(userActionSettingPar);
	               try {
	                   // An IOException leaves json as "", which the next check treats as a
	                   // timeout.
	                   json = HttpUrlConnectionUtils.post(url, parData, "application/json;charset=UTF-8");
	               } catch (IOException e1) {
	                   e1.printStackTrace();
	               }
	               // The literal "connection_timed_out" or an empty reply is handled as a timeout,
	               // and the box is reverted.
	               if (json.equals("connection_timed_out") || "".equals(json)) {
	                   Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
	                   msg.arg1 = isShow ? 1 : 2;
	                   msg.sendToTarget();
	               } else {
	                   ObjectMapper mapper = new ObjectMapper();
	                   BaseStruct result = null;
	                   Message msg = null;
	                   try {
	                       // A success of "true" yields the success message. Any other value
	                       // yields ERRORS carrying the parsed struct. A parse failure or other
	                       // exception yields ERRORS with no obj.
	                       result = mapper.readValue(json, BaseStruct.class);
	                       String success = result.getSuccess();
	                       Boolean b = Boolean.valueOf(success);
	                       if (b == true) {
		   	               msg = mUIHandler.obtainMessage(MESSAGE_USER_ACTION_SETTINGS);
		                      if (isShow) {
		                    	  msg.arg1 = 1;
		                      } else {
		                    	  msg.arg1 = 2;
		                      }
	                       } else {
	                           msg = mUIHandler.obtainMessage(ERRORS);
	                           msg.obj = result;
	                           msg.arg1 = isShow ? 1 : 2;
	                       }
	                       msg.sendToTarget();
	                   } catch (Exception e) {
	                       msg = mUIHandler.obtainMessage(ERRORS);
	                       msg.arg1 = isShow ? 1 : 2;
	                       msg.sendToTarget();
	                       e.printStackTrace();
	                   }
	               }
	           }
	       }).start();
	   }
	 /**
	  * Bound to the main thread at construction, so every branch can touch the checkbox and show
	  * dialogs.
	  */
	 private Handler mUIHandler = new Handler() {
    
       @Override
       public void handleMessage(Message msg) {
           switch (msg.what) {
               case CONNECTION_TIME_OUT:
                   revertOnlineCheck(msg.arg1);
                   try {
                       TimeoutErrorDialog.showTimeoutError(SettingOffLineActivity.this);
                   } catch(Exception e) {
                       
                   }
                   break;
               case ERRORS:
                   revertOnlineCheck(msg.arg1);
                   try {
                       // obj is set only when the server answered with a success value that was
                       // not true. The catch path leaves it null, which falls back to a fixed
                       // failure toast.
                       if (msg.obj != null) {
                           BaseStruct struct = (BaseStruct) msg.obj;
                           MyDialog.showInfoDialog(SettingOffLineActivity.this, struct);
                       } else {
                           Toast.makeText(SettingOffLineActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                       }
                   } catch(Exception e) {
                       
                   }
                   break;
               case MESSAGE_USER_ACTION_SETTINGS:
             	  // arg1 1 shows the online-success toast and 2 shows the hidden-success toast.
             	  // Execution then falls into default, which only breaks.
             	  int tip = msg.arg1;
             	  if (tip == 1) {
             		 Toast.makeText(SettingOffLineActivity.this, "设置在线成功", Toast.LENGTH_SHORT).show();
             	  } else if (tip == 2) {
             		 Toast.makeText(SettingOffLineActivity.this, "设置隐身成功", Toast.LENGTH_SHORT).show();
             	  }
               default:
                   break;
           }
       }
   };
}
