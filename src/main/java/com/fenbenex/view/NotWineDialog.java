/*
 * Dialog that shows a barcode and a message, then hands control back to a camera host when it
 * closes. show(String, String) calls show() first so that onCreate has already looked up the text
 * views. dismiss() forwards a back key to a BXActivity host.
 */
package com.fenbenex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellaza.BarcodeXpress.BXCamera.BXActivity;
import com.fenbenex.R;
import com.wellaza.BarcodeXpress.BXCamera.BXCameraActivity;

/**
 * Both buttons close the dialog and restart the preview of a BXCameraActivity host.
 */
public class NotWineDialog extends Dialog implements android.view.View.OnClickListener
{
	private Button mNextAct;
	private Button mClose;
	private Context mContext;
	/**
	 * Looked up in onCreate, so null until the dialog has been shown once.
	 */
	private TextView tvBarcode;
	private TextView tvContent;

	public NotWineDialog(Context context , int theme) 
	{
		super(context , theme);
		this.mContext = context;
	}
	
	public NotWineDialog(Context context) 
	{
		super(context);
		this.mContext = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.custom_dialog_enter_and_exit);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_not_wine);
        mClose = (Button)findViewById(R.id.btn_close);
        mNextAct = (Button)findViewById(R.id.btn_next_act);
        tvBarcode = (TextView)findViewById(R.id.tv_bacode);
        tvContent = (TextView)findViewById(R.id.tv_content);
        mClose.setOnClickListener(this);
        mNextAct.setOnClickListener(this);
	}
	
	public void show() 
	{
		super.show();
	}
	
	public void dismiss()
	{
        super.dismiss();
		// A null context skips the forwarding. A BXActivity host gets a back key with a null event
		// after the window closes.
		if (null != this.mContext) 
		{
			if (mContext instanceof BXActivity) 
			{
				BXActivity activity = (BXActivity)mContext;
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);				
			}
		}
	}
	
	public void show(String sbarCode , String sbarText)
	{
		show();
		// Both text views depend on sbarText: show("123", "") leaves the barcode empty as well as
		// the message.
		if (sbarText != null && !sbarText.equals(""))
		{
			tvContent.setText(sbarText);
		}
		else
		{
			tvContent.setText("");
		}
		
		if (sbarText != null && !sbarText.equals(""))
		{
			tvBarcode.setText(sbarCode);
		}
		else
		{
			tvBarcode.setText("");
		}
		
	}

	@Override
	public void onClick(View v) 
	{
		// Next restarts the preview before dismissing, and close restarts it after. In both cases
		// the host also gets the back key from dismiss().
		switch (v.getId()) 
		{
		case R.id.btn_next_act:	
			if (this.mContext instanceof BXCameraActivity) 
			{
				((BXCameraActivity)mContext).restartPreviewAfterDelay(0L);
			}
			dismiss();
			break;
		case R.id.btn_close:
			dismiss();
			if (this.mContext instanceof BXCameraActivity) 
			{
				((BXCameraActivity)mContext).restartPreviewAfterDelay(0L);
			}
			break;

		default:
			break;
		}
	}
}
