package com.fenbenex.ui.base;

import com.umeng.analytics.MobclickAgent;

/**
 * Activity counted as a page of its own in Umeng, named by its class. Activity duration tracking
 * is switched off at start (SplashActivity), so pages are reported here by hand.
 */
public class UmengCoutingBaseActivity extends BaseActivity {

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}
}
