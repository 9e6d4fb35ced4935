package com.fenbenex.support.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的基类。头部布局放在可刷新View的上方，用负的paddingTop藏起来，
 * 下拉时整体滚动把头部露出；上拉加载更多由子类决定怎么触发，再调用{@link #startLoading()}。
 *
 * @param <T> 可刷新的View，例如ListView、WebView
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface OnRefreshListener<V extends View> {

		/**
		 * 下拉松手后刷新
		 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/**
		 * 加载更多
		 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与头部移动距离之比，拉起来有阻尼感 */
	private static final float OFFSET_RADIO = 2.5f;
	private static final int SCROLL_DURATION = 250;
	private static final int HEADER_HEIGHT_DP = 60;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private int mHeaderHeight;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = true;
	private boolean mHasMoreData = true;
	private ILoadingLayout.State mPullDownState = ILoadingLayout.State.NONE;
	private ILoadingLayout.State mPullUpState = ILoadingLayout.State.NONE;

	private Scroller mScroller;
	private int mTouchSlop;
	private float mLastMotionY = -1;
	private boolean mIsHandledTouchEvent = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = dp2px(context, HEADER_HEIGHT_DP);

		mHeaderLayout = createLoadingLayout(context, false);
		addView(mHeaderLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));

		mRefreshableView = createRefreshableView(context, attrs);
		// 头部藏在负padding里，可刷新View占满整个控件
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		setPadding(0, -mHeaderHeight, 0, 0);
	}

	/**
	 * 创建可刷新的View，不要把attrs里的id传给它，否则会和本控件重复
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的View是否已经滚到最顶部，只有这时才能下拉刷新
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 上拉加载的状态变了，子类据此更新自己的底部布局
	 */
	protected void onPullUpStateChanged(ILoadingLayout.State state) {
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public boolean isPullRefreshEnabled() {
		return mPullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public boolean isPullLoadEnabled() {
		return mPullLoadEnabled;
	}

	/**
	 * 设置是否还有更多数据，没有时不再触发加载更多
	 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (mPullUpState != ILoadingLayout.State.REFRESHING) {
			setPullUpState(hasMoreData ? ILoadingLayout.State.RESET
					: ILoadingLayout.State.NO_MORE_DATA);
		}
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	public boolean isPullRefreshing() {
		return mPullDownState == ILoadingLayout.State.REFRESHING;
	}

	public boolean isPullLoading() {
		return mPullUpState == ILoadingLayout.State.REFRESHING;
	}

	/**
	 * 下拉刷新完成，头部收回
	 */
	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			mPullDownState = ILoadingLayout.State.RESET;
			mHeaderLayout.setState(ILoadingLayout.State.RESET);
			smoothScrollTo(0);
		}
	}

	/**
	 * 加载更多完成
	 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			setPullUpState(mHasMoreData ? ILoadingLayout.State.RESET
					: ILoadingLayout.State.NO_MORE_DATA);
		}
	}

	/**
	 * 代码触发下拉刷新：展开头部并回调onPullDownToRefresh
	 *
	 * @param smoothScroll 是否平滑展开
	 * @param delayMillis 延迟多久开始
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (smoothScroll) {
					smoothScrollTo(-mHeaderHeight);
				} else {
					mScroller.forceFinished(true);
					scrollTo(0, -mHeaderHeight);
				}
				startRefreshing();
			}
		}, delayMillis);
	}

	/**
	 * 开始加载更多，子类在滑到底部或点击底部时调用
	 */
	protected void startLoading() {
		if (!mPullLoadEnabled || !mHasMoreData || isPullLoading() || isPullRefreshing()) {
			return;
		}
		setPullUpState(ILoadingLayout.State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void startRefreshing() {
		if (isPullRefreshing()) {
			return;
		}
		mPullDownState = ILoadingLayout.State.REFRESHING;
		mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void setPullUpState(ILoadingLayout.State state) {
		mPullUpState = state;
		onPullUpStateChanged(state);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mPullRefreshEnabled) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = event.getY() - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop || getScrollY() < 0) {
				mLastMotionY = event.getY();
				// 顶部时向下拉，或头部已经露出时，事件由本控件处理
				if (isReadyForPullDown()) {
					mIsHandledTouchEvent = getScrollY() < 0 || deltaY > 0.5f;
				}
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			if (mPullRefreshEnabled && isReadyForPullDown()) {
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				return true;
			}
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsHandledTouchEvent) {
				mIsHandledTouchEvent = false;
				if (mPullDownState == ILoadingLayout.State.RELEASE_TO_REFRESH) {
					smoothScrollTo(-mHeaderHeight);
					startRefreshing();
					return true;
				}
				// 刷新中松手停在头部高度，否则收回
				smoothScrollTo(isPullRefreshing() ? -mHeaderHeight : 0);
				if (!isPullRefreshing()) {
					mPullDownState = ILoadingLayout.State.RESET;
					mHeaderLayout.setState(ILoadingLayout.State.RESET);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void pullHeaderLayout(float delta) {
		mScroller.forceFinished(true);
		int oldScrollY = getScrollY();
		if (delta < 0 && oldScrollY - delta >= 0) {
			scrollTo(0, 0);
			return;
		}
		scrollBy(0, -(int) delta);
		if (isPullRefreshing()) {
			return;
		}
		int scrollY = Math.abs(getScrollY());
		mHeaderLayout.onPull(scrollY / (float) mHeaderHeight);
		mPullDownState = scrollY > mHeaderHeight ? ILoadingLayout.State.RELEASE_TO_REFRESH
				: ILoadingLayout.State.PULL_TO_REFRESH;
		mHeaderLayout.setState(mPullDownState);
	}

	private void smoothScrollTo(int newScrollY) {
		mScroller.forceFinished(true);
		int oldScrollY = getScrollY();
		if (oldScrollY == newScrollY) {
			return;
		}
		mScroller.startScroll(0, oldScrollY, 0, newScrollY - oldScrollY, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 头部和底部的加载布局：一个小进度圈加一行提示文字
	 */
	protected LoadingLayout createLoadingLayout(Context context, boolean footer) {
		return new LoadingLayout(context, footer);
	}

	private static int dp2px(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 刷新头部或加载更多的底部
	 */
	protected static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		private final boolean mFooter;
		private final ProgressBar mProgressBar;
		private final TextView mHintView;
		private State mState = State.NONE;

		public LoadingLayout(Context context, boolean footer) {
			super(context);
			mFooter = footer;
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			int padding = dp2px(context, 10);
			setPadding(padding, padding, padding, padding);
			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(View.GONE);
			addView(mProgressBar);
			mHintView = new TextView(context);
			mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mHintView.setTextColor(0xff666666);
			mHintView.setPadding(padding, 0, 0, 0);
			addView(mHintView);
			setState(State.RESET);
		}

		@Override
		public void onPull(float scaleOfLayout) {
		}

		@Override
		public int getContentSize() {
			return getHeight();
		}

		@Override
		public void setState(State state) {
			mState = state;
			mProgressBar.setVisibility(state == State.REFRESHING || state == State.LOADING
					? View.VISIBLE : View.GONE);
			switch (state) {
			case RELEASE_TO_REFRESH:
				mHintView.setText("松开后刷新");
				break;
			case REFRESHING:
			case LOADING:
				mHintView.setText(mFooter ? "正在加载..." : "正在刷新...");
				break;
			case NO_MORE_DATA:
				mHintView.setText("没有更多数据了");
				break;
			default:
				mHintView.setText(mFooter ? "查看更多" : "下拉可以刷新");
				break;
			}
		}

		@Override
		public State getState() {
			return mState;
		}
	}
}
