/*
 * Shows a prompt as soon as the activity is created, offering either to log in or to cancel.
 * Choosing login opens LoginActivity with a push-up transition, and either choice finishes this
 * activity.
 */
package com.fenbenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.utils.DialogUtil;

/**
 * 通过一个dialog来进入登陆界面
 */
public class DialogActivity extends UmengCoutingBaseActivity {

	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		app = (MyApplication) this.getApplication();
		DialogUtil.showInfoDialog(this, getString(R.string.tip_title),
				getString(R.string.force_to_exit),
				getString(R.string.to_login), getString(R.string.cancel),
				false,new DialogUtil.OnClickMyDialogListener2(){

					@Override
					public void onClickMyPositiveDialogListener() {
						Intent intent = new Intent(DialogActivity.this,
								LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
						finish();				
					}

					@Override
					public void onClickMyNegativeDialogListener() {
						DialogActivity.this.finish();
					}});
		
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the activity's own key handling, such as
		// back, from running, so the dialog buttons are the way out.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
