/*
 * Records one voice note while a hold-down button is pressed and uploads it for the server id
 * passed in the intent. Pressing the button shows a recording popup that is created once;
 * releasing it dismisses the popup and starts uploadVoice on a worker thread. On a success
 * response the worker deletes the local latter.amr and latter.zip and tells mUIHandler, which
 * shows a toast and closes the screen. onDestroy deletes the same two files whether or not the
 * upload succeeded.
 */
package com.fenbenex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.ReviewbyVoiceStruct;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.voice.HoldDownButton;
import com.fenbenex.util.voice.RecordPopupWindow;
import com.fenbenex.util.voice.VoiceImageView;
import com.fenbenex.utils.ImageUpload;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 语音评审界面-上传语音
 */
public class UploadAudioActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UploadAudioDialog";
	
	/**
	 * Sent by the upload thread only when the server reports success.
	 */
	private static final int MESSAGE_UPLOADE_AUDIO = 1;
	
	private Button btnClose;
	private Button btnNextClose;
	
	private String strServerId;
	private SharedPreferences settings;
	private String token;
	/**
	 * Relative to the external storage root; the recording and the zip built from it both live
	 * here.
	 */
	private String strUploadAudioFolderPath = "/fenbenex/download/Audios/";
	
	private RecordPopupWindow recordPop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_audio_upload);
		// Resizes the window to fill the screen after the content layout is set.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);//重新设置Activity为全屏
		
		Intent intent = getIntent();
		strServerId = intent.getStringExtra("server_id");
		
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		token = settings.getString("token", "");
		btnClose = (Button)findViewById(R.id.btn_back);		
		btnNextClose = (Button)findViewById(R.id.btn_next_close);
		btnNextClose.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		((HoldDownButton) findViewById(R.id.btn_record_voice)).setOnHoldListener(new HoldDownButton.OnHoldListener() {
			@Override
			public void onDown(HoldDownButton view) {
				// The popup is built on the first press and reused afterwards.
				createPopIfNeed();
				recordPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}

			@Override
			public void onUp(HoldDownButton view) {
				recordPop.dismiss();
				// Each release starts a new upload of the same fixed file path.
				uploadVoice(strServerId, new File(recordPop.getmFolderPath(), recordPop.getmFileName()).getAbsolutePath());
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_next_close:
			finish();
			
			break;
			
		default:
			break;
		}
		
	}
	
	private void createPopIfNeed() {
		if (recordPop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_record, null);
			VoiceImageView iv = (VoiceImageView) contentView.findViewById(R.id.foreground_image);
			recordPop = new RecordPopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, iv);
			// The recorder writes latter.amr into this folder, the same path uploadVoice and
			// onDestroy use.
			recordPop.setmFolderPath(new File(Environment.getExternalStorageDirectory() + strUploadAudioFolderPath).getAbsolutePath());
			recordPop.setmFileName("latter.amr");
		}
	}
	

	private  void uploadVoice(final String serverId, final String filePath) {
		new Thread(new Runnable() {
			public void run() {
				
				// Gives this worker thread a Looper, which is quit before the thread ends.
				Looper.prepare();
				
				String token = settings.getString("token", "");
				// Device and session fields taken from MyApplication are sent with the token and
				// server id.
				Map<String, String> uploadVoicePar = new HashMap<String, String>();
				uploadVoicePar.put("api_ver", MyApplication.api_ver);
				uploadVoicePar.put("device_type", "android");
				uploadVoicePar.put("device_id", MyApplication.deviceId);
				uploadVoicePar.put("push_token", MyApplication.pushToken);
				uploadVoicePar.put("online", new StringBuilder().append(MyApplication.nOnline).toString());
				uploadVoicePar.put("device_resolution", new StringBuilder().append(MyApplication.screenWidth).append("_").append(MyApplication.screenHeight).toString());
				uploadVoicePar.put("token", token);
				// Sends the strServerId field read in onCreate.
				uploadVoicePar.put("server_id", strServerId);
				uploadVoicePar.put("type", "audio");
				uploadVoicePar.put("filename_map", "{\"audio\":\"latter.amr\"}");
				
				String url = "https://api3.example/rest/index.php?ac=scan_record_attachment_add";
				if(url!=""){
				// postZip sends the recording under the form field "archive".
				String responseInfo = new ImageUpload().postZip(url, uploadVoicePar, filePath, "archive");
					// An empty reply or the timeout marker string is treated as failure; the user
					// sees nothing.
					if (!responseInfo.equals("") && !responseInfo.equals("connection_timed_out")) {
						ObjectMapper mapper = new ObjectMapper();
						ReviewbyVoiceStruct reviewbyVoiceStruct = null;
						try {
								reviewbyVoiceStruct = mapper.readValue(responseInfo, ReviewbyVoiceStruct.class);
								// Only a success reply deletes the local files and notifies the
								// UI.
								boolean success = Boolean.valueOf(reviewbyVoiceStruct.getSuccess());
								if (success) {
									File file = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath + "latter.amr");
									if (file.exists()) {
										file.delete();
									}
									
									File zipFile = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath + "latter.zip");
									if (zipFile.exists()) {
										zipFile.delete();
									}
									
									Message msg = mUIHandler.obtainMessage(MESSAGE_UPLOADE_AUDIO);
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
					Looper.myLooper().quit();
					Looper.loop();
			}
			}
		}).start();
	}
	
	/**
	 * Created during construction on the main thread, so the toast and finish() run on the UI
	 * thread.
	 */
	private Handler mUIHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPLOADE_AUDIO:
				Toast.makeText(UploadAudioActivity.this, getString(R.string.upload_audio_success), Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leftover recording files are removed on exit, even when no upload succeeded.
		File file = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath + "latter.amr");
		if (file.exists()) {
			file.delete();
		}
		
		File zipFile = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath + "latter.zip");
		if (zipFile.exists()) {
			zipFile.delete();
		}
	}
	
}
