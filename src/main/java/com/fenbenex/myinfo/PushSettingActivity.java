/*
 * Shows and edits three push-notification switches for the user whose token is stored in the
 * "settings" preferences. On start, a worker thread fetches the current settings and posts them to
 * mUIHandler, which checks or unchecks each switch by config id 1, 2 or 3. Tapping a switch flips
 * it and records a PCFG with the new state; Done serializes only the recorded switches to JSON in
 * strPar, and SubmitSettingTask posts that, clearing the records on success. Timeouts and
 * unparsable replies lead to the timeout dialog, and server-reported failures to an info dialog,
 * mostly through handler message codes.
 */
package com.fenbenex.myinfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.gen.PushSettingsPar;
import com.fenbenex.bean.myinfo.PCFG;
import com.fenbenex.bean.myinfo.PCFGStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 推送设置
 */
public class PushSettingActivity extends BaseActivity implements
		View.OnClickListener, Constants {

	private static final String TAG = "PushSettingActivity";
	/**
	 * Message codes for mUIHandler: WHAT_DID_LOAD_DATA carries the fetched PCFGStruct or null,
	 * CONNECTION_TIME_OUT carries nothing, and ERRORS and COMMIT_ERRORS carry a server reply
	 * struct.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int CONNECTION_TIME_OUT = 3;
	private static final int ERRORS = 4;
	private static final int COMMIT_ERRORS = 5;
	private MyApplication app;
	private Button btnBack;
	private TextView tvDone;
	private CheckedTextView tvAttentionLike;
	private CheckedTextView tvPrivateLetterReview;
	private CheckedTextView tvAboutSysNotification;
	// 各推送设置
	private PCFG pcfgAttentionLike;
	/**
	 * Each pending-change field stays null until its switch is tapped, then holds that switch's
	 * latest state; null fields are left out of the request, and all three are reset to null after
	 * a successful submit.
	 */
	private PCFG pcfgPrivateLetterReview;
	private PCFG pcfgAboutSysNotification;
	/**
	 * Built on the UI thread in onClick and read later by SubmitSettingTask on its background
	 * thread.
	 */
	private String strPar;
	/**
	 * Values of pcfg_open; when loading, any value other than CLOSED counts as on.
	 */
	private static final int OPEN = 1;
	private static final int CLOSED = 0;
	private SharedPreferences settings;
	private ProgressDialog dialog;
	
	/**
	 * Preferences and the progress dialog must be set before initComponent, because it starts
	 * loadData, whose thread reads the token from settings.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_setting_activity);
		app = (MyApplication) getApplication();
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		dialog = new ProgressDialog(this);
		initComponent();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// 完成
		case R.id.btn_done:
			// Only switches tapped since the last successful submit are sent; for example, if just
			// the second switch was tapped, the list holds one PCFG with id 2.
			PushSettingsPar par = new PushSettingsPar();
			ArrayList<PCFG> list = new ArrayList<PCFG>();
			if (pcfgAttentionLike != null) {
				list.add(pcfgAttentionLike);
			}
			if (pcfgPrivateLetterReview != null) {
				list.add(pcfgPrivateLetterReview);
			}
			if (pcfgAboutSysNotification != null) {
				list.add(pcfgAboutSysNotification);
			}
			par.setSettings(list);
			strPar = JsonUtils.genJson(par);
			Log.i(TAG, "par=" + strPar);
			// Without a connection nothing is sent and the pending fields are kept, so a later
			// Done sends them again.
			if (NetState.isConnect(this)) {
				new SubmitSettingTask().execute((Void) null);				
			} else {
				TimeoutErrorDialog.showTimeoutError(this);
			}
			break;
		case R.id.tv_attention_like:
			// A fresh PCFG replaces any earlier one, so tapping twice sends only the final state:
			// a checked switch tapped once records CLOSED, and tapped again records OPEN.
			pcfgAttentionLike = new PCFG();
			pcfgAttentionLike.setPcfg_id(1);
			if (tvAttentionLike.isChecked()) {
				tvAttentionLike.setChecked(false);
				pcfgAttentionLike.setPcfg_open(CLOSED);
			} else {
				tvAttentionLike.setChecked(true);
				pcfgAttentionLike.setPcfg_open(OPEN);
			}
			break;
		case R.id.tv_private_letter_review:
			pcfgPrivateLetterReview = new PCFG();
			pcfgPrivateLetterReview.setPcfg_id(2);
			if (tvPrivateLetterReview.isChecked()) {
				tvPrivateLetterReview.setChecked(false);
				pcfgPrivateLetterReview.setPcfg_open(CLOSED);
			} else {
				tvPrivateLetterReview.setChecked(true);
				pcfgPrivateLetterReview.setPcfg_open(OPEN);
			}			
			break;
		case R.id.tv_about_system_notification:
			pcfgAboutSysNotification = new PCFG();
			pcfgAboutSysNotification.setPcfg_id(3);
			if (tvAboutSysNotification.isChecked()) {
				tvAboutSysNotification.setChecked(false);
				pcfgAboutSysNotification.setPcfg_open(CLOSED);
			} else {
				tvAboutSysNotification.setChecked(true);
				pcfgAboutSysNotification.setPcfg_open(OPEN);
			}
			break;
		default:
			break;
		}
	} 

	/**
	 * loadData runs last so that all views are found before the handler sets their checked state.
	 */
	private void initComponent() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		tvDone = (TextView) findViewById(R.id.btn_done);
		tvDone.setOnClickListener(this);
		tvAttentionLike = (CheckedTextView) findViewById(R.id.tv_attention_like);
		tvAttentionLike.setOnClickListener(this);
		tvPrivateLetterReview = (CheckedTextView) findViewById(R.id.tv_private_letter_review);
		tvPrivateLetterReview.setOnClickListener(this);
		tvAboutSysNotification = (CheckedTextView) findViewById(R.id.tv_about_system_notification);
		tvAboutSysNotification.setOnClickListener(this);
		
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		Log.i(TAG, "on loadData");
		// The request runs off the UI thread; its result is always posted as WHAT_DID_LOAD_DATA,
		// with a null obj after a timeout or parse failure.
		new Thread(new Runnable() {
			public void run() {
				PCFGStruct settings = getSettingsFromServer();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = settings;
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * 从服务器获取数据
	 * @return PCFGStruct   
	 */
	private PCFGStruct getSettingsFromServer() {
		String token = settings.getString("token", "");
		PCFGStruct settings = null;
		
		// An empty string is appended when no token is stored.
		String uri = "http://api.app.example/rest/index.php?ac=notificationPushGet&token=" + token;
		String response = HttpUrlConnectionUtils.get(uri, "");
		// "connection_timed_out" is the marker string HttpUrlConnectionUtils.get returns on
		// timeout; settings then stays null.
		if (response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				settings = mapper.readValue(response, PCFGStruct.class);
				boolean success = Boolean.valueOf(settings.getSuccess());
				// On a failed flag the struct is both sent as ERRORS and returned, and the
				// WHAT_DID_LOAD_DATA handler then skips it through its own success check.
				if (!success) {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = settings;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				// Malformed or unmappable JSON is reported like a timeout and the method returns
				// null.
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
		return settings;
	}
	/**
	 * Drops messages still queued for the handler when the screen is destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		if (mUIHandler != null) {
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA);
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(COMMIT_ERRORS);
		}
	}
	/**
	 * Created during field setup on the main thread, so handleMessage runs on the UI thread and
	 * may touch the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					PCFGStruct setting = (PCFGStruct) msg.obj;
					boolean success = Boolean.valueOf(setting.getSuccess());
					if (success) {
						ArrayList<PCFG> list = setting.getSettings();
						// Ids 1, 2 and 3 map to the three switches and other ids are ignored; the
						// pending fields are not set here, so loading alone marks nothing for
						// submission.
						for (PCFG pcfg : list) {
							if (pcfg.getPcfg_id() == 1) {
								int isOpen = pcfg.getPcfg_open();
								// Only 0 unchecks; any other value, such as 1 or 2, checks the
								// box.
								if (isOpen == CLOSED) {
									tvAttentionLike.setChecked(false);
								} else {
									tvAttentionLike.setChecked(true);
								}								
							} else if (pcfg.getPcfg_id() == 2) {
								int isOpen = pcfg.getPcfg_open();
								if (isOpen == CLOSED) {
									tvPrivateLetterReview.setChecked(false);
								} else {
									tvPrivateLetterReview.setChecked(true);
								}
							} else if (pcfg.getPcfg_id() == 3) {
								int isOpen = pcfg.getPcfg_open();
								if (isOpen == CLOSED) {
									tvAboutSysNotification.setChecked(false);
								} else {
									tvAboutSysNotification.setChecked(true);
								}
							}
						}
					}
				}
				break;
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(PushSettingActivity.this);
				break;

			case ERRORS:
				if (msg.obj != null) {
					Log.i("errors", msg.obj.toString());
					PCFGStruct baseStruct = (PCFGStruct) msg.obj;
					try {
						// Any exception thrown while showing the dialog is caught and dropped.
						MyDialog.showInfoDialog(PushSettingActivity.this, 
								baseStruct);
					} catch (Exception e) {
					}					
				}
				break;
				
			case COMMIT_ERRORS:
				if (msg.obj != null) {
					Log.i("errors", msg.obj.toString());
					PCFGStruct baseStruct = (PCFGStruct) msg.obj;
					String errorDes = baseStruct.getError_des();
					String errorCode = baseStruct.getError_code();
					// For the code matched by checkToken, fixed tip strings are shown; otherwise
					// the server's error_des is shown.
					if (checkToken(errorCode)) {
						MyDialog.showInfoDialog(PushSettingActivity.this, 
								R.string.tip_title, R.string.tip_content);
					} else {
						MyDialog.showInfoDialog(PushSettingActivity.this,
								"提示", errorDes);
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * True only when errorCode exactly equals that one fixed code.
	 */
	private boolean checkToken(String errorCode) {
		if (errorCode.equals("GB2900520")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Clears the stored token with a synchronous commit, then clears the token, user and user info
	 * held by the application object.
	 */
	private void logout1() {
		SharedPreferences.Editor editor = settings.edit();
		String token = "";
		editor.putString("token", token);
		editor.commit();
		app.setToken(token);
		app.setUser(null);
		app.setUserInfo(null);
	}
	
	/**
	 * 异步提交数据
	 */
	private class SubmitSettingTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set in doInBackground and read in onPostExecute; it stays null if the post throws
		 * IOException.
		 */
		private String response;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在提交数据...");			
			// The progress dialog is shown on the UI thread before the request starts, and closed
			// in onPostExecute.
			dialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The token is read again for each submit, so it reflects the latest stored value.
			String token = settings.getString("token", "");
			String uri = "http://api.app.example/rest/index.php?ac=notificationPushSetting&token=" + token;
			try {
				response = HttpUrlConnectionUtils.post(uri
						, strPar, "application/json;charset=UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null or empty reply goes straight to the timeout dialog, while the timeout marker
			// goes through the handler; both paths end in the same dialog.
			if (response == null || response.equals("")) {
				TimeoutErrorDialog
						.showTimeoutError(PushSettingActivity.this);
			} else if (response.equals("connection_timed_out")) {
				Message msg = mUIHandler
						.obtainMessage(CONNECTION_TIME_OUT);
				msg.sendToTarget();
			} else {
				ObjectMapper mapper = new ObjectMapper();
				try {
					// The reply is parsed as PCFGStruct and held as BaseStruct; on failure it is
					// sent as ERRORS, whose handler casts it back to PCFGStruct.
					BaseStruct baseStruct = mapper.readValue(response
							, PCFGStruct.class);
					boolean success = Boolean.valueOf(baseStruct.getSuccess());
					if (success) {
						Toast.makeText(PushSettingActivity.this, "提交成功", Toast.LENGTH_SHORT)
							.show();
						// With these cleared, pressing Done again without tapping any switch sends
						// an empty settings list.
						pcfgAttentionLike = null;
						pcfgPrivateLetterReview = null;
						pcfgAboutSysNotification = null;
					} else {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.obj = baseStruct;
						msg.sendToTarget();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
					TimeoutErrorDialog.showTimeoutError(PushSettingActivity.this);
				} catch (JsonMappingException e) {
					e.printStackTrace();
					TimeoutErrorDialog.showTimeoutError(PushSettingActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
					TimeoutErrorDialog.showTimeoutError(PushSettingActivity.this);
				}
			}
		}
	}
}
