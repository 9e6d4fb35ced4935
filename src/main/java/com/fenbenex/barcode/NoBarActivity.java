/*
 * Shown when the server reports a barcode it cannot match. It displays the barcode with a styled
 * tip and offers to continue to the camera. Continuing passes the barcode and service id on to
 * CustomCameraActivity, closes this screen, and broadcasts "com.fenbenex.to.finish" so
 * EnterBarActivity closes too.
 */
package com.fenbenex.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.camera.CustomCameraActivity;
import com.fenbenex.ui.base.BaseActivity;

public class NoBarActivity extends BaseActivity implements View.OnClickListener{
	private Button btnBack;
	private Button mNextAct;
	private TextView tvBarCode;
	
	private TextView tvTip;
	
	private String mBarCode;
	private String strServiceId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_bar);
		btnBack = (Button) findViewById(R.id.btn_back);
		mNextAct = (Button) findViewById(R.id.btn_next_act);
		tvBarCode = (TextView) findViewById(R.id.tv_barcode);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		btnBack.setOnClickListener(this);
		mNextAct.setOnClickListener(this);
		
		// Both extras come from EnterBarActivity and may be null if the intent lacks them.
		mBarCode = getIntent().getStringExtra("barcode");
		strServiceId = getIntent().getStringExtra("service_id");
		
		String top = getString(R.string.dialog_no_bar_act_tip);
		SpannableString spanTop = new SpannableString(top);
		// Enlarges characters 6, 9 and 14–16 of the tip to 26 dip. The string resource must be at
		// least 17 characters long, or setSpan throws.
		spanTop.setSpan(new AbsoluteSizeSpan(26, true), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanTop.setSpan(new AbsoluteSizeSpan(26, true), 9, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanTop.setSpan(new AbsoluteSizeSpan(26, true), 14, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTip.setText(spanTop);
		
		updateUi(mBarCode);
	}

	private void updateUi(String barCode) {
		// Displays the mBarCode field; the barCode parameter is not read.
		tvBarCode.setText(mBarCode);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_next_act:
			Intent intent = new Intent(NoBarActivity.this, CustomCameraActivity.class);
			// Outgoing keys are camel-case, "barCode" and "serviceId", unlike the "barcode" and
			// "service_id" keys this screen received.
			intent.putExtra("barCode", mBarCode);
			intent.putExtra("serviceId", strServiceId);
			startActivity(intent);
			finish();
			// Sent after finish() so that EnterBarActivity's receiver closes it as well, leaving
			// the camera screen without the entry screens beneath it.
			Intent i = new Intent("com.fenbenex.to.finish");
			sendBroadcast(i);
			break;
		default:
			break;
		}
	}
}
