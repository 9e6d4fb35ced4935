package com.fenbenex.myinfo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenbenex.R;
import com.fenbenex.ui.base.BaseActivity;

import java.util.HashMap;

/**
 * Binds or unbinds the third-party accounts (Wechat, Sina Weibo, QZone): a checked row is an
 * account with a valid session; tapping it unbinds, tapping an unchecked one authorizes.
 */
public class BindingActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
	private static final String[] PLATFORMS = { Wechat.NAME, SinaWeibo.NAME, QZone.NAME };
	private static final int[] ROW_IDS = { R.id.cb_bind_wechat, R.id.cb_bind_sina, R.id.cb_bind_qzone };
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		ShareSDK.initSDK(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		for (int id : ROW_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		updateRows();
	}

	private void updateRows() {
		for (int i = 0; i < PLATFORMS.length; i++) {
			((CheckBox) findViewById(ROW_IDS[i])).setChecked(ShareSDK.getPlatform(this, PLATFORMS[i]).isValid());
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ROW_IDS.length; i++) {
			if (v.getId() == ROW_IDS[i]) {
				Platform platform = ShareSDK.getPlatform(this, PLATFORMS[i]);
				if (platform.isValid()) {
					platform.removeAccount();
				} else {
					platform.setPlatformActionListener(this);
					platform.authorize();
				}
				updateRows();
				return;
			}
		}
		finish();
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateRows();
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		onComplete(platform, action, null);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		onComplete(platform, action, null);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
