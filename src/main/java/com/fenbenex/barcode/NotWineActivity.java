/*
 * Shows a barcode and the server's description of it when the server says the item is not wine.
 * Both buttons only close the screen, returning to EnterBarActivity, which did not finish when it
 * opened this one.
 */
package com.fenbenex.barcode;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.ui.base.BaseActivity;

public class NotWineActivity extends BaseActivity implements View.OnClickListener{
	private Button btnBack;
	private Button mNextAct;
	private TextView tvBarcode;
	private TextView tvContent;
	
	private String mBarcode = "";
	private String mBarcodeDes = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_wine);
		btnBack = (Button) findViewById(R.id.btn_back);
		mNextAct = (Button) findViewById(R.id.btn_next_act);
		tvBarcode = (TextView) findViewById(R.id.tv_bacode);
		tvContent = (TextView) findViewById(R.id.tv_content);
		btnBack.setOnClickListener(this);
		mNextAct.setOnClickListener(this);
		
		// Either extra may be null; updateUI turns null or empty values into blank text.
		mBarcode = getIntent().getStringExtra("barcode");
		mBarcodeDes = getIntent().getStringExtra("barcode_des");
		
		updateUI(mBarcode, mBarcodeDes);
	}
	public void updateUI(final String barcode, String content) {
		// Each field is set explicitly in both branches, so a missing value clears any text the
		// layout provided.
		if (content != null && !content.equals("")) {
			tvContent.setText(content);
		} else {
			tvContent.setText("");
		}
		if (barcode != null && !barcode.equals("")) {
			tvBarcode.setText(barcode);
		} else {
			tvBarcode.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_next_act:
			finish();
			break;
		default:
			break;
		}
	}
}
