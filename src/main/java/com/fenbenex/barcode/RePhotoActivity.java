package com.fenbenex.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.BarcodeInfo;
import com.fenbenex.camera.CustomCameraActivity;
import com.fenbenex.ui.base.BaseActivity;

/**
 * Tells the user which label photo, front, back or both, must be retaken, using the failure data
 * in a BarcodeInfo extra. It then hands the barcode, service id and failure status to
 * CustomCameraActivity.
 */
public class RePhotoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Values of BarcodeInfo's failed_status. changeUI treats 1 and 2 specially, and any other
	 * value, 3 included, gets the both-sides layout.
	 */
	private static final int FAILED_STATUS_FRONT = 1;
	private static final int FAILED_STATUS_BACK = 2;
	private static final int FAILED_STATUS_BOTH = 3;
	private Button btnBack;
	private Button mNextAct;
	private TextView tvFront;
	private TextView tvBack;
	private TextView tvTitleTip;
	
	private ImageView ivFront;
	private ImageView ivBack;
	private String mBarCode;
	private String strServiceId;
	/**
	 * Stays 0 when no barcode_info extra arrives, and is forwarded to the camera as is.
	 */
	private int failedStatus = 0;
	
	/**
	 * Picks one of three layouts from failed_status. Front only or back only shows a single large
	 * image at 19sp text, and anything else shows both small images at 17sp. The tip text comes
	 * from the matching fi, bi or both failed map's popup_reason, and is blank when the map or the
	 * reason is null. A null barcodeInfo leaves the views as the layout defined them.
	 */
	public void changeUI(BarcodeInfo barcodeInfo) {
		if (barcodeInfo != null) {
			failedStatus = barcodeInfo.getFailed_status();
			if (failedStatus == FAILED_STATUS_FRONT) {
				ivFront.setVisibility(View.VISIBLE);
				ivBack.setVisibility(View.GONE);
				
				tvFront.setVisibility(View.VISIBLE);
				tvBack.setVisibility(View.GONE);
				
				// Both sizes are set even though one view is hidden, so a later layout switch
				// would not keep stale sizes.
				tvFront.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				tvBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				
				ivFront.setBackgroundResource(R.drawable.iv_re_photo_front_l);
				
				if (barcodeInfo.getFi_failed_map() != null && barcodeInfo.getFi_failed_map().getPopup_reason() != null) {
					String failReason = barcodeInfo.getFi_failed_map().getPopup_reason();
					tvTitleTip.setText(failReason);
				} else {
					tvTitleTip.setText("");
				}
			} else if (failedStatus == FAILED_STATUS_BACK) {
				ivFront.setVisibility(View.GONE);
				ivBack.setVisibility(View.VISIBLE);
				
				tvFront.setVisibility(View.GONE);
				tvBack.setVisibility(View.VISIBLE);
				
				tvFront.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				tvBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				
				ivBack.setBackgroundResource(R.drawable.iv_re_photo_back_l);
				if (barcodeInfo.getBi_failed_map() != null && barcodeInfo.getBi_failed_map().getPopup_reason() != null) {
					String failReason = barcodeInfo.getBi_failed_map().getPopup_reason();
					tvTitleTip.setText(failReason);
				} else {
					tvTitleTip.setText("");
				}
			} else {
				ivFront.setVisibility(View.VISIBLE);
				ivBack.setVisibility(View.VISIBLE);
				
				tvFront.setVisibility(View.VISIBLE);
				tvBack.setVisibility(View.VISIBLE);
				
				tvFront.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				tvBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				
				ivFront.setBackgroundResource(R.drawable.iv_re_photo_front_s);
				ivBack.setBackgroundResource(R.drawable.iv_re_photo_back_s);
				if (barcodeInfo.getBoth_failed_map() != null && barcodeInfo.getBoth_failed_map().getPopup_reason() != null) {
					String failReason = barcodeInfo.getBoth_failed_map().getPopup_reason();
					tvTitleTip.setText(failReason);
				} else {
					tvTitleTip.setText("");
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_re_photo);
		btnBack = (Button) findViewById(R.id.btn_back);
		mNextAct = (Button) findViewById(R.id.btn_next_act);
		btnBack.setOnClickListener(this);
		mNextAct.setOnClickListener(this);
		
		tvTitleTip = (TextView) findViewById(R.id.tv_dialog_re_photo_tip);
		ivFront = (ImageView) findViewById(R.id.iv_re_photo_front_tip);
		ivBack = (ImageView) findViewById(R.id.iv_re_photo_back_tip);
		tvFront = (TextView) findViewById(R.id.tv_re_photo_front);
		tvBack = (TextView) findViewById(R.id.tv_re_photo_back);
		
		// Without this extra, mBarCode and strServiceId stay null and the views keep their layout
		// defaults.
		BarcodeInfo barcodeInfo = (BarcodeInfo)getIntent().getSerializableExtra("barcode_info");
		if (barcodeInfo != null) {
			mBarCode = barcodeInfo.getBarcode();
			strServiceId = barcodeInfo.getServer_id();
			changeUI(barcodeInfo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_next_act:
			// This screen is finished before the camera starts, so Back from the camera does not
			// return here. Unlike NoBarActivity, it also passes failedStatus.
			finish();
			Intent i = new Intent(RePhotoActivity.this, CustomCameraActivity.class);
			i.putExtra("barCode", mBarCode);
			i.putExtra("serviceId", strServiceId);
			i.putExtra("failedStatus", failedStatus);
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
