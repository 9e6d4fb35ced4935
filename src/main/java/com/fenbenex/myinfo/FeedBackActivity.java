/*
 * Collects a suggestion and contact details and posts them with the stored login token as JSON,
 * using FeedbackTask off the main thread. A progress dialog covers the request, then the reply is
 * parsed. On success a thank-you toast is shown and the screen closes. On failure a dialog
 * explains why, and one specific error code also clears the saved login through logout.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.gen.FeedbackPar;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;

import java.io.IOException;

/**
 * 意见反馈Activity
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "FeedBackActivity";
	private Button btnBack;
	private TextView tvSubmit;
	private ProgressDialog dialog;
	private EditText etContent;
	private EditText etContacts;
	/**
	 * Private preferences file "settings"; the token lives under the key "token", is read on each
	 * submit and is blanked by logout.
	 */
	private SharedPreferences settings;
	// 获取token
	private String token;

	private InputMethodManager imm;

	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		settings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
		app = (MyApplication) this.getApplication();
		initComponent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			finish();
			break;
		case R.id.btnSubmit:
			// Hides the soft keyboard before submitting so it does not cover the progress dialog
			// or the result dialog.
			if (imm.isActive())
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// When there is no connection no request is made and the timeout dialog is shown
			// instead.
			if (NetState.isConnect(this))
				new FeedbackTask().execute(new Void[] { null });
			else
				TimeoutErrorDialog.showTimeoutError(this);
			break;
		default:
			break;
		}
	}

	private void initComponent() {
		btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		tvSubmit = (TextView) this.findViewById(R.id.btnSubmit);
		tvSubmit.setOnClickListener(this);

		etContent = (EditText) findViewById(R.id.et_content);// 建议内容
		etContacts = (EditText) findViewById(R.id.et_contacts);// 联系方式
	}

	/**
	 * 检查token失效
	 * 
	 * @param errorCode
	 * @return
	 */
	private boolean checkToken(String errorCode) {
		// Only this one server error code counts as an expired login.
		return errorCode.equals("GB2900520");
	}

	private void logout() {
		// commit writes synchronously; the application's token, user and user info are cleared as
		// well, so memory and storage agree.
		SharedPreferences.Editor editor = settings.edit();
		String token = "";
		editor.putString("token", token);
		editor.commit();
		app.setToken(token);
		app.setUser(null);
		app.setUserInfo(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * The progress dialog is shown before the request and closed after it; response is written by
	 * doInBackground and read in onPostExecute on the UI thread.
	 */
	private class FeedbackTask extends AsyncTask<Void, Void, Void> {

		private String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new ProgressDialog(FeedBackActivity.this);
			dialog.setMessage("正在提交数据，请稍后");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "http://api3.drinkguide.example/" + "rest/index.php";
			FeedbackPar par = new FeedbackPar();
			par.setAc("sendSuggestion");
			par.setContact(etContacts.getText().toString());
			par.setContent(etContent.getText().toString());
			// The token is re-read from preferences on each submit, so a login changed elsewhere
			// is picked up.
			token = settings.getString("token", "");
			par.setToken(token);

			String data = JsonUtils.genJson(par);

			try {
				// On IOException response stays null, which onPostExecute reports as a network
				// error.
				response = HttpUrlConnectionUtils.post(url, data,
						"application/json;charset=UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it never stays up even when parsing
			// fails.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			ObjectMapper mapper = new ObjectMapper();

			try {
				// A null or empty reply means the post failed or returned nothing, so a
				// network-error toast is shown.
				if (response == null || response.equals("")) {
					Toast.makeText(FeedBackActivity.this, R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					BaseStruct struct = mapper.readValue(response,
							BaseStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					if (success) {
						Toast.makeText(FeedBackActivity.this,"您的建议已经提交，感谢您对饮友网的支持",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						String errorMessage = Utils.parseCode(
								FeedBackActivity.this, struct.getError_des());
						AlertDialog.Builder builder = new AlertDialog.Builder(
								FeedBackActivity.this, R.style.MyHoloDialog);
						builder.setTitle("提交");
						// The message is chosen in order: empty suggestion text, then empty
						// contact text, then the server's error text decoded by Utils.parseCode.
						if (etContent.getText().toString().trim() == null
								|| "".equals(etContent.getText().toString()
										.trim())) {
							builder.setMessage("请输入您的建议");
						} else if (etContacts.getText().toString().trim() == null
								|| ""
										.equals(etContacts.getText().toString()
												.trim())) {
							builder.setMessage("请输入您的联系方式");
						} else {
							builder.setMessage(errorMessage);
							// An expired-token code replaces the title and message with the tip
							// strings and logs the user out.
							if (checkToken(struct.getError_code())) {
								builder.setTitle(R.string.tip_title);
								builder.setMessage(R.string.tip_content);
								logout();
							}
						}

						// The OK listener is empty; a positive button closes its dialog by
						// default.
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				}
			} catch (JsonParseException e) {
				// Only a parse failure shows the info dialog; mapping and other IO errors are just
				// logged and the user sees nothing.
				MyDialog.showInfoDialog(FeedBackActivity.this);
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
