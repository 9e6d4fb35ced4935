package com.fenbenex.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 广告翻页：手指几乎没有移动就抬起算一次单击，通知监听者（由它读取当前页）
 */
public class CustomViewPager1 extends ViewPager {

	private OnSingleTouchListener onSingleTouchListener;
	private PointF downP = new PointF();
	private PointF curP = new PointF();

	public CustomViewPager1(Context context) {
		super(context);
	}

	public CustomViewPager1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 所有触摸都由onTouchEvent处理，单击在那里识别
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		curP.x = ev.getX();
		curP.y = ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downP.x = ev.getX();
			downP.y = ev.getY();
			// 在广告上滑动时不让外层抢走事件
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			getParent().requestDisallowInterceptTouchEvent(false);
			if (Math.abs(downP.x - curP.x) < 25 && Math.abs(downP.y - curP.y) < 25) {
				super.onTouchEvent(ev);
				onSingleTouch();
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void onSingleTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}
}
