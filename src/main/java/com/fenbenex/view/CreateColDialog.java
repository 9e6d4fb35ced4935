/*
 * Shows a centred notice dialog whose only way out is its OK button. onCreate inflates the layout,
 * turns off both outside-touch and back-key cancelling, and sizes the window to three quarters of
 * the screen width from DensityUtil.
 */
package com.fenbenex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenbenex.R;
import com.fenbenex.utils.DensityUtil;

/**
 * <p>文件描述：自定义对话框<p>
 */
public class CreateColDialog extends Dialog implements android.view.View.OnClickListener{

	/** 上下文环境类 */
	private Context mContext;

	/** 确定按钮 */
	private Button btnOk;

	/** DensityUtil类 */
	private DensityUtil mDensityUtil;

	/**
	 * 构造函数
	 * @param context 上下文环境类
	 */
	public CreateColDialog(Context context) {
		super(context);
		this.mContext = context;
		mDensityUtil = new DensityUtil(context);
	}

	/**
	 * 构造函数
	 * @param context 上下文环境类
	 * @param theme 主题
	 */
	public CreateColDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		mDensityUtil = new DensityUtil(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);
		
		//点击位置之外不关闭对话框
        setCanceledOnTouchOutside(false);
        
        // With cancelable set to false the back key does nothing, so btnOk is the only way to
        // close the dialog.
        setCancelable(false);
        
        //设置xml布局
        setContentView(R.layout.dialog_create_col);
        
        // For example, a 1080-pixel-wide screen gives a window 1080 * 3 / 4 = 810 pixels wide,
        // with the height following the content.
        getWindow().setLayout(mDensityUtil.getScreenWidth() * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
      
        btnOk = (Button) findViewById(R.id.btn_ok);
              
        btnOk.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			dismiss();
			break;
		}
	}
}
