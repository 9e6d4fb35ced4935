package com.fenbenex.support.lib.pulltorefresh2;

import android.view.View;

/**
 * 第二套下拉刷新控件，行为与pulltorefresh包相同（控件就是那里的控件），只是回调接口属于本包。
 */
public interface PullToRefreshBase<T extends View> {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}
}
