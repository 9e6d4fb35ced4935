/*
 * Shows a centred two-button confirmation dialog in the dialog style. A constructor stores the
 * title, content and listener, and onCreate inflates the layout and fills in the title and content
 * when they were given. Each button then reports to the listener before dismissing the dialog.
 */
package com.fenbenex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenbenex.R;

/**
 * <p>文件描述：自定义对话框<p>
 */
public class MyCustomDialog extends Dialog implements android.view.View.OnClickListener{

	/** 上下文环境类 */
	private Context mContext;

	/** 标题字符串 */
	private String strTitle;

	/** 内容字符串 */
	private String strContent;

	/** 标题 */
	private TextView tvTitle;
	
	/** 内容 */
	private TextView tvContent;
	
	/** 取消按钮 */
	private Button btnCancel;

	/** 确定按钮 */
	private Button btnOk;

	/** 按钮点击监听类 */
	public MyClickListener onClickListener;

	/**
	 * 按钮点击接口
	 */
	public interface MyClickListener{

		/** 确定按钮 */
		public void onPositiveClick();
		
		/** 取消按钮 */
		public void onNegativeClick();
		
	}

	/**
	 * 构造函数
	 * @param context 上下文环境类
	 */
	public MyCustomDialog(Context context) {
		// This constructor and the theme one leave the listener, title and content null. The
		// layout's own texts then show, and clicks only dismiss unless onClickListener is assigned
		// first.
		super(context , R.style.dialog);
		this.mContext = context;
	}
	
	/**
	 * 构造函数
	 * @param context 上下文环境类
	 * @param listener 按钮点击监听类
	 * @param strTitle 标题字符串
	 * @param strContent 内容字符串
	 */
	public MyCustomDialog(Context context, MyClickListener listener, String strTitle, String strContent) {
		super(context , R.style.dialog);
		this.mContext = context;
		this.onClickListener = listener;
		this.strTitle = strTitle;
		this.strContent = strContent;
	}

	/**
	 * 构造函数
	 * @param context 上下文环境类
	 * @param theme 未使用，始终使用R.style.dialog
	 */
	public MyCustomDialog(Context context, int theme) {
		super(context , R.style.dialog);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);
		
		//点击位置之外不关闭对话框
        setCanceledOnTouchOutside(false);
        
        //设置xml布局
        setContentView(R.layout.dailog_my_custom);

        tvTitle = (TextView) findViewById(R.id.tv_dailog_title);
        tvContent = (TextView) findViewById(R.id.tv_dailog_content);      
        btnCancel = (Button) findViewById(R.id.btn_dailog_cancle);
        btnOk = (Button) findViewById(R.id.btn_dailog_ok);
        
        // The title and content are applied once, here, so they must be supplied to the
        // constructor before the dialog is first shown. A null value keeps the layout's default
        // text.
        if(strTitle != null){
        	tvTitle.setText("" + strTitle);
        }
        if(strContent != null){
        	tvContent.setText("" + strContent);
        } 
        
        btnCancel.setOnClickListener(this);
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

	/**
	 * Only these two buttons reach the listener. Closing with the back key, which stays enabled by
	 * default, goes through cancel and dismiss without calling either method.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_dailog_cancle:
			// The listener runs before dismiss, so it sees the dialog still showing.
			if(onClickListener != null){
				onClickListener.onNegativeClick();
			}
			dismiss();
			break;
		case R.id.btn_dailog_ok:
			if(onClickListener != null){
				onClickListener.onPositiveClick();
			}
			dismiss();
			break;
		}
	}
}
