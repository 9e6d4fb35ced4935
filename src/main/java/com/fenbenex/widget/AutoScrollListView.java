package com.fenbenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 能把指定行滚到屏幕内的ListView
 */
public class AutoScrollListView extends ListView {

	public AutoScrollListView(Context context) {
		super(context);
	}

	public AutoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 行已经完整显示时不动，否则滚到该行
	 *
	 * @param position 行的位置
	 * @param smoothScroll 是否平滑滚动
	 */
	public void requestPositionToScreen(int position, boolean smoothScroll) {
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition();
		if (getChildCount() > 0 && position > first && position < last) {
			return;
		}
		if (smoothScroll) {
			smoothScrollToPositionFromTop(position, 0);
		} else {
			setSelection(position);
		}
	}
}
