package com.fenbenex.support.lib.pulltorefresh2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新的ListView，列表部分就是pulltorefresh包的那个，只是回调用本包的接口。
 */
public class PullToRefreshListView extends com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView
		implements PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final PullToRefreshBase.OnRefreshListener<ListView> refreshListener) {
		if (refreshListener == null) {
			super.setOnRefreshListener(null);
			return;
		}
		super.setOnRefreshListener(new com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase<ListView> refreshView) {
				refreshListener.onPullDownToRefresh(PullToRefreshListView.this);
			}

			@Override
			public void onPullUpToRefresh(
					com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase<ListView> refreshView) {
				refreshListener.onPullUpToRefresh(PullToRefreshListView.this);
			}
		});
	}
}
