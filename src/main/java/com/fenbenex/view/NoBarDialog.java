/*
 * Dialog that shows a barcode and offers two ways out of a camera screen. Close restarts the
 * host's preview and then dismisses. Next opens CustomCameraActivity with the barcode and service
 * id. show(String, String) stores both values before showing, because the click handler reads them
 * later.
 */
package com.fenbenex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellaza.BarcodeXpress.BXCamera.BXActivity;
import com.fenbenex.R;
import com.fenbenex.camera.CustomCameraActivity;
import com.wellaza.BarcodeXpress.BXCamera.BXCameraActivity;

public class NoBarDialog extends Dialog implements android.view.View.OnClickListener
{
	private String mBarCode;
	private Button mClose;
	private Context mContext;
	private String strServiceId;
	private Button mNextAct;
	private TextView tvBarCode;

	public NoBarDialog(Context context , int theme) 
	{
		super(context , theme);
		mContext = context;
	}
	
	public NoBarDialog(Context context) 
	{
		super(context);
		mContext = context;
	}
	
	/**
	 * Shows the stored mBarCode; the argument is not read.
	 */
	private void updateUi(String strBarCode)
	{
		tvBarCode.setText(mBarCode);
	}
	
	public void show()
	{
		// onCreate runs on the first show and looks up tvBarCode, so the text can only be set
		// after super.show().
		super.show();
		updateUi(mBarCode);	
	}
	
	public void show(String strBarCode , String serviceId)
	{
		mBarCode = strBarCode;
		strServiceId = serviceId;
		show();
	}

	public void dismiss()
	{
        super.dismiss();
		// The context must be an Activity, because this cast runs before the instanceof check. A
		// BXActivity host then receives a back key with a null event.
		Activity activity = (Activity)mContext;
		if (mContext instanceof BXActivity) 
		{
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);			
		}
	}
	
	/**
	 * Dismisses without forwarding a back key to the host. The next button uses this before it
	 * starts the new activity.
	 */
	public void dismiss(int what)
	{
        super.dismiss();
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.custom_dialog_enter_and_exit);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_no_bar);
        mClose = (Button)findViewById(R.id.btn_close);
        mNextAct = (Button)findViewById(R.id.btn_next_act);
        tvBarCode = (TextView)findViewById(R.id.tv_barcode);
        mClose.setOnClickListener(this);
        mNextAct.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// Null unless the host is a BXActivity. In that case the host is finished with finish(0)
		// once the camera activity has been started.
		BXActivity activity = (mContext instanceof BXActivity) ? (BXActivity)mContext : null;
		switch (v.getId()) 
		{
		case R.id.btn_next_act:
			dismiss(0);	
			Intent intent = new Intent(mContext, CustomCameraActivity.class);
			intent.putExtra("barCode", mBarCode);
			intent.putExtra("serviceId", strServiceId);
			mContext.startActivity(intent);
			if (activity != null) 
			{
				activity.finish(0);
			}
			break;
		case R.id.btn_close:
			if (mContext instanceof BXCameraActivity) 
			{
				BXCameraActivity captureActivity = (BXCameraActivity)mContext;
				captureActivity.restartPreviewAfterDelay(0L);	
			}
			dismiss();
			break;

		default:
			break;
		}
		
	}
}
