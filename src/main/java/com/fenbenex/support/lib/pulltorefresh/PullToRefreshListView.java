package com.fenbenex.support.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 下拉刷新的ListView。滑到最底部（或点击底部）时加载更多，底部布局作为ListView的footer。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	private ListView mListView;
	/** footer外层，内容隐藏时高度为0 */
	private LinearLayout mFooterContainer;
	private LoadingLayout mLoadMoreFooterLayout;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context);
		mListView.setOnScrollListener(this);

		mFooterContainer = new LinearLayout(context);
		mLoadMoreFooterLayout = createLoadingLayout(context, true);
		mLoadMoreFooterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoading();
			}
		});
		mFooterContainer.addView(mLoadMoreFooterLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(mFooterContainer, null, false);
		return mListView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		if (mListView.getCount() == 0 || mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	protected void onPullUpStateChanged(ILoadingLayout.State state) {
		if (mLoadMoreFooterLayout == null) {
			return;
		}
		mLoadMoreFooterLayout.setState(state);
	}

	@Override
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		super.setPullLoadEnabled(pullLoadEnabled);
		mLoadMoreFooterLayout.setVisibility(pullLoadEnabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示加载更多的底部
	 */
	public void showFooterView() {
		if (isPullLoadEnabled()) {
			mLoadMoreFooterLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏加载更多的底部
	 */
	public void dismissFooterView() {
		mLoadMoreFooterLayout.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			// 最后一项（footer）露出来时加载更多
			if (view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1
					&& mLoadMoreFooterLayout.getVisibility() == View.VISIBLE) {
				startLoading();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
