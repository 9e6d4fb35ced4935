/*
 * A dialog that tells the user a photo must be retaken, shows which side failed (front, back or
 * both) with a reason text, and then either closes or opens CustomCameraActivity with the barcode,
 * service id and failed status before finishing the hosting Activity. Each show overload stores
 * the values the button will send and then shows the dialog; the views are found in onCreate,
 * which Dialog runs on the first show, so changeUI has to run after show. The context passed in
 * must be an Activity, since onClick casts it.
 */
package com.fenbenex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.BarcodeInfo;
import com.fenbenex.camera.CustomCameraActivity;

public class RePhotoDialog extends Dialog implements android.view.View.OnClickListener {
	private Button mClose;
	private Button mNextAct;
	private Context mContext;
	private String mBarCode;
	private String strServiceId;
	private static final int FAILED_STATUS_FRONT = 1;
	private static final int FAILED_STATUS_BACK = 2;
	private static final int FAILED_STATUS_BOTH = 3;
	/**
	 * Defaults to 0, which changeUI treats like "both"; it is also passed to the camera screen.
	 */
	private int failedStatus = 0;
	private TextView tvTitleTip;
	private ImageView ivFront,ivBack;

	public RePhotoDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public RePhotoDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	@Override
	public void show() {
		super.show();
	}
	
	public void show(String barCode,String serviceId){
		mBarCode = barCode;
		strServiceId = serviceId;
		show();
	}
	
	public void show(String barCode,String serviceId,int frontOrBack){
		mBarCode = barCode;
		strServiceId = serviceId;
		show();
		// Called after show so the views from onCreate exist.
		changeUI(frontOrBack);
	}

	public void show(BarcodeInfo barcodeInfo) {
		if (barcodeInfo != null) {
			mBarCode = barcodeInfo.getBarcode();
			strServiceId = barcodeInfo.getServer_id();
			show();
			changeUI(barcodeInfo);
		}
	}

	/**
	 * Only the barcode is replaced; the service id and failed status keep whatever an earlier call
	 * stored.
	 */
	public void show(String barCode) {
		mBarCode = barCode;
		show();
	}

	public void changeUI(int frontOrBack) {
	}

	public void changeUI(BarcodeInfo barcodeInfo) {
		if (barcodeInfo != null) {
			failedStatus = barcodeInfo.getFailed_status();
			String failReason;
			// Status 1 shows only the front hint and 2 only the back hint; any other value, 3 or
			// not, shows both. Each branch takes its reason from its own map and blanks the text
			// when the map or reason is missing.
			if (failedStatus == FAILED_STATUS_FRONT) {
				ivFront.setVisibility(View.VISIBLE);
				ivBack.setVisibility(View.GONE);
				if (barcodeInfo.getFi_failed_map() != null && barcodeInfo.getFi_failed_map().getPopup_reason() != null) {
					failReason = barcodeInfo.getFi_failed_map().getPopup_reason();
					tvTitleTip.setText(failReason);
				}else {
					tvTitleTip.setText("");
				}
				
			}else if (failedStatus == FAILED_STATUS_BACK) {
				ivFront.setVisibility(View.GONE);
				ivBack.setVisibility(View.VISIBLE);
				if (barcodeInfo.getBi_failed_map() != null && barcodeInfo.getBi_failed_map().getPopup_reason() != null) {
					failReason = barcodeInfo.getBi_failed_map().getPopup_reason();
					tvTitleTip.setText(failReason);
				}else {
					tvTitleTip.setText("");
				}
			}else {
				ivFront.setVisibility(View.VISIBLE);
				ivBack.setVisibility(View.VISIBLE);
				if (barcodeInfo.getBoth_failed_map() != null && barcodeInfo.getBoth_failed_map().getPopup_reason() != null) {
					failReason = barcodeInfo.getBoth_failed_map().getPopup_reason();
					tvTitleTip.setText(failReason);
				}else {
					tvTitleTip.setText("");
				}
			}
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.custom_dialog_enter_and_exit);
		getWindow().setGravity(Gravity.CENTER); 
		setContentView(R.layout.dialog_re_photo);
		mClose = (Button) findViewById(R.id.btn_close);
		mNextAct = (Button) findViewById(R.id.btn_next_act);
		mClose.setOnClickListener(this);
		mNextAct.setOnClickListener(this);
		tvTitleTip = (TextView) findViewById(R.id.tv_dialog_re_photo_tip);
		ivFront = (ImageView) findViewById(R.id.iv_re_photo_front_tip);
		ivBack = (ImageView) findViewById(R.id.iv_re_photo_back_tip);
	}

	public void onClick(View view) {
		// The cast runs before the switch, so a context that isn't an Activity fails on any click.
		Activity activity = (Activity) this.mContext;
		switch (view.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.btn_next_act:
			// The dialog is dismissed before the hosting Activity finishes, which closes its
			// screen after launching the camera.
			dismiss();
			Intent i = new Intent(mContext, CustomCameraActivity.class);
			i.putExtra("barCode", mBarCode);
			i.putExtra("serviceId", strServiceId);
			i.putExtra("failedStatus", failedStatus);
			mContext.startActivity(i);
			activity.finish();
			break;
		}
	}
}
