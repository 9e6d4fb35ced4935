/*
 * A Button that reports press and release to an optional OnHoldListener. onDown and onUp run
 * before the normal Button handling, so the listener sees the press before any click is performed.
 */
package com.fenbenex.util.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

public class HoldDownButton extends Button {

	private  String TAG = HoldDownButton.class.getSimpleName();
	private OnHoldListener onHoldListener;

	public HoldDownButton(Context context) {
		super(context);
		init();
	}

	public HoldDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HoldDownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Log.v(TAG, "初始化控件");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events other than down and up, such as move or cancel, skip super and are reported as
		// consumed, so a cancel never reaches onUp.
		boolean flag = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (onHoldListener != null) {
				onHoldListener.onDown(this);
			}
			flag = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			if (onHoldListener != null) {
				onHoldListener.onUp(this);
			}
			flag = super.onTouchEvent(event);
			break;
		}
		return flag;
	}

	/**
	 * 设置监听
	 * 
	 * @param onHoldListener
	 */
	public void setOnHoldListener(OnHoldListener onHoldListener) {
		this.onHoldListener = onHoldListener;
	}

	/**
	 * onDown is called on ACTION_DOWN and onUp on ACTION_UP, each with this button.
	 */
	public interface OnHoldListener {
		void onDown(HoldDownButton view);

		void onUp(HoldDownButton view);
	}

}
