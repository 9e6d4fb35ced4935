package com.fenbenex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.NearbyActUtil;

/**
 * A nearby wine friend's activity ("fid", shown under "title"): the activity's web page with the
 * page-to-app bridge, set up by NearbyActUtil.
 */
public class NearbyFriendActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_friend);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView wvAct = (WebView) findViewById(R.id.wv_nearby_friend);
		new NearbyActUtil(this).init(wvAct, "#FFFFFF");
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		wvAct.loadUrl("http://www.nearby-app.example/mobile.php?call=mobile.nearby.act&fid="
				+ getIntent().getStringExtra("fid") + "&api_ver=" + MyApplication.api_ver
				+ "&device_type=android&device_id=" + MyApplication.deviceId
				+ "&longitude=" + MyApplication.mLongitude + "&latitude=" + MyApplication.mLatitude
				+ "&token=" + settings.getString("token", ""));
	}
}
