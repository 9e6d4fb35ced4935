package com.fenbenex.support.lib.pulltorefresh2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 第二套下拉刷新控件，行为与pulltorefresh包相同，只是回调接口属于本包。
 */
public abstract class PullToRefreshBase<T extends View> extends
		com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase<T> {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener<T> refreshListener) {
		if (refreshListener == null) {
			super.setOnRefreshListener(null);
			return;
		}
		super.setOnRefreshListener(new com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase.OnRefreshListener<T>() {
			@Override
			public void onPullDownToRefresh(
					com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase<T> refreshView) {
				refreshListener.onPullDownToRefresh(PullToRefreshBase.this);
			}

			@Override
			public void onPullUpToRefresh(
					com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase<T> refreshView) {
				refreshListener.onPullUpToRefresh(PullToRefreshBase.this);
			}
		});
	}
}
