package com.fenbenex.ui.base;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's plain activities. Each resume and pause is reported to Umeng, which builds
 * the usage sessions from them.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
