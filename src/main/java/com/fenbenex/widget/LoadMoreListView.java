package com.fenbenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 滑到底部时自动加载更多的ListView，还有数据时底部显示“正在加载...”
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void loadMoreData();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean bHasMoreData = true;
	private boolean bLoading = false;
	private LinearLayout llFooterContent;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOnScrollListener(this);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		llFooterContent = new LinearLayout(context);
		llFooterContent.setGravity(Gravity.CENTER);
		llFooterContent.setPadding(padding, padding, padding, padding);
		llFooterContent.addView(new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall));
		TextView tvLoading = new TextView(context);
		tvLoading.setText("正在加载...");
		tvLoading.setPadding(padding, 0, 0, 0);
		llFooterContent.addView(tvLoading);
		// 外层容器在内容隐藏时高度为0
		LinearLayout footer = new LinearLayout(context);
		footer.addView(llFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		llFooterContent.setVisibility(View.VISIBLE);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.mOnLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * 一次加载结束后调用，告诉列表是否还有下一页
	 */
	public void setHasMoreData(boolean hasMoreData) {
		bHasMoreData = hasMoreData;
		bLoading = false;
		llFooterContent.setVisibility(hasMoreData ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 底部的“正在加载”露出来时加载下一页
		if (bHasMoreData && !bLoading && mOnLoadMoreListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			bLoading = true;
			mOnLoadMoreListener.loadMoreData();
		}
	}
}
