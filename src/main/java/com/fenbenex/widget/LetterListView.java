package com.fenbenex.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 私信对话列表：XListView，另外在尺寸变化（例如弹出软键盘）时通知监听者，好让它滚到最后一条
 */
public class LetterListView extends XListView {

	public interface ISizeChangedListener {
		public void onSizeChanged();
	}

	private ISizeChangedListener mSizeChangedListener;

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSizeChangedListener(ISizeChangedListener l) {
		mSizeChangedListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSizeChangedListener != null) {
			mSizeChangedListener.onSizeChanged();
		}
	}
}
