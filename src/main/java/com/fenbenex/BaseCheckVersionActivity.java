/*
 * Checks with a server for an app update in the background and, when the reply reports success,
 * shows a dialog whose OK button opens a download page. versionGet turns the request into JSON,
 * posts it on a worker thread, parses the reply into an UpdateStruct and hands it to mHandler as a
 * CHECK_VERSION_SUCCESS message, and the handler builds the dialog from it. The lifecycle
 * overrides only forward to the superclass.
 */
package com.fenbenex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.UpdateMessage;
import com.fenbenex.bean.UpdateStruct;
import com.fenbenex.bean.VersionGet;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;

public class BaseCheckVersionActivity extends UmengCoutingBaseActivity {

	/**
	 * The only message code the worker thread sends, and it sends it only after a successful
	 * reply.
	 */
	public static final int CHECK_VERSION_SUCCESS = 1000;

	public static boolean APP_VISIBLE_FLAG = false;
	private String TAG = "BaseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it; the dialog's OK button passes a
	 * fixed download address here.
	 */
	public void gotoCAS(String url) {

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	
	// ----------------------------------------------------版本号的检测------------------------------------------------------

		public Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages with any other what value reach default and are ignored.
				switch (msg.what) {
				case CHECK_VERSION_SUCCESS:
					UpdateStruct updateStruct = (UpdateStruct) msg.obj;
					ArrayList<UpdateMessage> updateMessage = updateStruct.getMessages();
					// Only the first message is shown. A null or empty list, a null first text, or a
					// screen that was closed while the check ran, means no dialog.
					if (isFinishing() || updateMessage == null || updateMessage.isEmpty() || updateMessage.get(0).getMessage() == null) {
						return;
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseCheckVersionActivity.this,R.style.MyHoloDialog);
					
					builder.setTitle(R.string.tip_title);
					builder.setMessage(updateMessage.get(0).getMessage());

					// The cancel listener is empty, so tapping it only dismisses the dialog.
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoCAS("http://www.download.example");
						}
					});
					builder.create().show();


					break;
				default:
					break;
				}
			}

		};

		// 检查版本更新
		public void versionGet(final VersionGet versionGet) {

			// The request runs on its own thread so the network call stays off the main thread.
			// The result comes back through mHandler, so the dialog is built on the thread that
			// created the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "http://api.vendor.example/rest/index.php";
					String data = JsonUtils.genJson(versionGet);
					String response;
					try {
						// The body is the JSON form of versionGet; the reply comes back as text
						// and Jackson then binds it to UpdateStruct.
						response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");

						ObjectMapper mapper = new ObjectMapper();
						UpdateStruct updateStruct = mapper.readValue(response, UpdateStruct.class);

						String success = updateStruct.getSuccess();

						// success is a string, and Boolean.valueOf gives true only for "true" in
						// any letter case, so null, "1" or "yes" send no message and show no
						// dialog.
						if (Boolean.valueOf(success)) {
							Message message = mHandler.obtainMessage(CHECK_VERSION_SUCCESS);
							message.obj = updateStruct;
							message.sendToTarget();
						}
					} catch (IOException e) {
						// Jackson's parse errors are IOExceptions too, so a network failure and a
						// malformed reply end the same way: a stack trace and no dialog.
						e.printStackTrace();
					}
				}
			}).start();
		}

}
