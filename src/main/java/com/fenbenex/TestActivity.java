/*
 * A lifecycle probe screen that shows a random number and logs each lifecycle callback under one
 * tag. On every resume it signals its parent activity, so it only works when a HomePageActivity
 * hosts it.
 */
package com.fenbenex;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.fenbenex.main.HomePageActivity;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;

public class TestActivity extends UmengCoutingBaseActivity {
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textview);

		textView = (TextView) findViewById(R.id.textview);
		// Math.random() is in [0, 1), so the text is a decimal from 0 up to but not including 100.
		textView.setText(Math.random()*100 + "");
		
		Log.i("test3 TestActivity", "onCreate");

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("test3 TestActivity", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("test3 TestActivity", "onRestart");
	}

	@Override
	protected void onResume() {
		// After the superclass resumes, getParent() is cast to HomePageActivity and what=10 is
		// sent to its mHandler; a different parent throws ClassCastException, and a missing parent
		// throws NullPointerException.
		super.onResume();
		Log.i("test3 TestActivity", "onResume");
		((HomePageActivity) getParent()).mHandler.sendEmptyMessage(10);
	}

	public void showToast(){
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("test3 TestActivity", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("test3 TestActivity", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("test3 TestActivity", "onDestroy");
	}
}
