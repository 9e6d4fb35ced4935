package com.fenbenex;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Collection;
import com.fenbenex.utils.ImageUpload;

import java.util.HashMap;
import java.util.Map;

/**
 * After a camera shot or a gallery pick ("filePath"): the user titles the photo, chooses or
 * creates a collection, and the photo is uploaded into it.
 */
public class FavoriteFromCameraActivity extends FavoriteActivity {
	private EditText etTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		etTitle = (EditText) findViewById(R.id.et_photo_title);
		etTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void collectInto(final Collection collection) {
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("ac", "user_send_photo");
		parameters.put("api_ver", MyApplication.api_ver);
		parameters.put("device_type", "android");
		parameters.put("device_id", MyApplication.deviceId);
		parameters.put("token", mSettings.getString("token", ""));
		parameters.put("collection_id", collection.getCollection_id() + "");
		parameters.put("title", etTitle.getText().toString());
		mProDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseStruct struct = null;
				try {
					String response = new ImageUpload().postImg("http://api.photoshare.example/rest/index.php",
							parameters, getIntent().getStringExtra("filePath"), "attachment");
					struct = new ObjectMapper().readValue(response, BaseStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = struct != null && Boolean.valueOf(struct.getSuccess());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProDialog.dismiss();
						if (success) {
							updateActivityUI(collection);
						} else {
							jsonParseError();
						}
					}
				});
			}
		}).start();
	}
}
