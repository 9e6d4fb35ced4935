/*
 * Extends ListView into a pull-to-refresh list that stretches its header by raising the top
 * padding of one child of the header view, and adds a footer row the user taps to load more.
 * onInterceptTouchEvent records where the finger went down. onTouchEvent turns a downward drag
 * into padding; on release it either starts a refresh and springs back to the tip height, or
 * springs back to zero. computeScroll then applies each Scroller step to the padding until the
 * animation settles. A header must be supplied through setHeaderView or setActionHeaderView before
 * the user drags, and refreshComplete closes the header after onRefresh.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenbenex.R;

public class MainActionPullListView1 extends ListView {
	 
	private static final String TAG = "MainActionPullListView";

	private LinearLayout footerView;
	private TextView tvLoadMore;
	private LinearLayout llLoading;
	public static final int LOADING_ABLE = 1;
	public static final int LOADING = 2;
	public static final int NO_LOADING = 0;
    private RelativeLayout rlRefreshTip;// 刷新的状态布局
	private View headerAdver;// 折叠的视图
	private View headerView;// 上面广告的整个视图
    // 手指按下的Y坐标
	private int downY;
	private int headToTop = 0;

	private TextView tvHeader;// 提示框
	
	private int paddingTop = 0;
	private Paint paint;
	// 是否刷新状态
	public final static int STATE_REFRESHING = 0;

	/**
	 * Starts as STATE_NORMAL. A release past the threshold fires onRefresh only while this is not
	 * STATE_REFRESHING. refreshComplete sets STATE_REFRESH_REBUND, which also differs from
	 * STATE_REFRESHING, so the next pull can refresh again.
	 */
	private int mState = STATE_NORMAL;
	// 普通状态
	public final static int STATE_NORMAL = 2;
	// 刷新后回滚状态
	public final static int STATE_REFRESH_REBUND = 3;
	private OnRefreshListener onRefreshListener;
	/**
	 * Padding in pixels at or past which a release starts a refresh. The field is static, so every
	 * instance shares it, and each construction recomputes it in init.
	 */
	public static int MAX_VALUE_TO_REFRESH = 200;// 最大值
	/**
	 * onRefresh fires when a pull is released past the threshold; onLoadMore fires when the
	 * footer's load-more text is tapped.
	 */
	public static interface OnRefreshListener {
        void onRefresh();
		void onLoadMore();
	}	
	private PopupWindow mPopWind;//弹出指南视图

	private Scroller mScroller;
	//抽象了可以和listView一起工作的最小距离的距离
	private int mTouchSlop;

	private boolean refreshAble = true;// 头部刷新是否可用
	private int loadState = NO_LOADING;

	private String strPullToRefresh;// 下拉刷新
	private String strRefreshing;// 刷新中
	private String strUpToRefresh;// 松开刷新
	long curTime = 0;

	public void setPopWind(PopupWindow popWind) {
		mPopWind = popWind;

	}

	public void dissMissPopWind() {
		if (mPopWind != null && mPopWind.isShowing()) {
			mPopWind.dismiss();
		}

	}
	/**
	 * Both header setters keep the whole header for the top check in onTouchEvent and differ only
	 * in which child gets its top padding stretched. The tip layout's height is the resting
	 * padding while a refresh runs.
	 */
	public void setHeaderView(View view) {
		headerView = view;
		headerAdver = view.findViewById(R.id.rl_adver);
		tvHeader = (TextView) view.findViewById(R.id.tv_header);
		rlRefreshTip = (RelativeLayout) view
				.findViewById(R.id.rl_refresh_tip);

	}
    public void setActionHeaderView(View view) {
		headerView = view;
		headerAdver = view.findViewById(R.id.action_needpadding);
		tvHeader = (TextView) view.findViewById(R.id.tv_header);
		rlRefreshTip = (RelativeLayout) view
				.findViewById(R.id.rl_refresh_tip);

	}
	public MainActionPullListView1(Context context) {
		super(context);
		this.init();
	}

	public MainActionPullListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public MainActionPullListView1(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	// 根据屏幕密度确定刷新阈值，并初始化滚动器和底部视图
	private void init() {
		// Scales 100 dp to pixels and snaps the result into buckets: density 1.5 gives 150 and
		// becomes 100, density 2.0 gives 200 and becomes 130, and density 3.0 gives 300 and
		// becomes 220. Values from 201 to 299, such as 275 at density 2.75, keep their computed
		// value.
		MAX_VALUE_TO_REFRESH = (int) (100 * getContext().getResources()
				.getDisplayMetrics().density);

		Log.i("test  MAX_VALUE_TO_REFRESH", MAX_VALUE_TO_REFRESH + "前面");

		if (MAX_VALUE_TO_REFRESH <= 150) {
			MAX_VALUE_TO_REFRESH = 100;
		} else if (MAX_VALUE_TO_REFRESH > 150 && MAX_VALUE_TO_REFRESH <= 200) {
			MAX_VALUE_TO_REFRESH = 130;
		} else if (MAX_VALUE_TO_REFRESH >= 300) {
			MAX_VALUE_TO_REFRESH = 220;
		}
		Log.i("test  MAX_VALUE_TO_REFRESH", MAX_VALUE_TO_REFRESH + "");

		strPullToRefresh = getContext().getString(R.string.action_pull_to_refresh);
		strUpToRefresh = getContext().getString(R.string.action_up_to_refresh);
		strRefreshing = getContext().getString(R.string.action_refreshing);

		//Scroller本身只是一个辅助类，需要借助View的computeScroll方法实现弹性滑动
		mScroller = new Scroller(getContext(), new LinearInterpolator());

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop()	
						;
		// The footer is inflated without a parent and added as the list footer, so it scrolls with
		// the items. Its click handler reports load-more and swaps the footer to its loading row.
		footerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.xpulllist_footer, null);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvLoadMore = (TextView) footerView.findViewById(R.id.tvLoadMore);
		tvLoadMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRefreshListener != null) {
					onRefreshListener.onLoadMore();
					setLoading();
				}
			}
		});
		addFooterView(footerView);
	}

	public void dismissFooterView() {
		footerView.setVisibility(View.GONE);
	}
	/**
	 * setLoading and setLoadAble switch between the loading row and the tap text. The text can be
	 * tapped again only after setLoadAble shows it.
	 */
	public void setLoading() {
		llLoading.setVisibility(View.VISIBLE);
		tvLoadMore.setVisibility(View.GONE);
	}
	public void setLoadAble() {
		tvLoadMore.setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
	}	
	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}	
	public int getLoadState() {
		return loadState;
	}	
	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}	
	public OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    }
	@Override
	//系统每次绘制都会调用computeScroll，弹性滑动逻辑在这里实现
	public void computeScroll() {
		//如果返回true，说明Scroller的滑动没有执行完成，需要继续刷新View
		if (mScroller.computeScrollOffset()) {
			// Each frame copies the Scroller's current Y into the padding. Once that falls below
			// 10 px, the hint goes back to the pull text, so a header that sprang back shows the
			// right prompt on the next pull.
			if (headerAdver != null) {

				headerAdver.setPadding(0, mScroller.getCurrY(), 0, 0);
				Log.i("test mScroller", mScroller.getCurrY() + "");
				if (mScroller.getCurrY() < 10) {
					if (tvHeader != null) {
						tvHeader.setText(strPullToRefresh);
					} else {
						Log.e("test", "tvHeader为空");
					}
				}
			}
			
			// Requests another draw so computeScroll runs again until computeScrollOffset reports
			// that the scroll has finished.
			invalidate();		
		}
	}

	//拦截
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//停止运动
			mScroller.forceFinished(true);
			// Stopping the Scroller leaves the padding wherever the animation had reached. downY
			// is the origin that every later MOVE and the UP check measure from.
			downY = (int) event.getY();
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v(TAG, "footerView bottom=" + footerView.getBottom() + ",footerView top=" +
			footerView.getTop() +	",firstVisible=" + getFirstVisiblePosition() + ",visible count=" +
getChildCount());
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mPopWind != null && mPopWind.isShowing()) {

				mPopWind.dismiss();
			}
			// Only a drag that starts with the first item on screen, the header not pushed above
			// the top, refresh enabled and at least the touch slop downward stretches the header.
			// headerView is read here, so a header setter must have run.
			int moveY = (int) (event.getY() - downY);

			if (getFirstVisiblePosition() == 0 && headerView.getTop() >= 0

			&& refreshAble && (moveY >= mTouchSlop)) {//向下滑的时候

				if (headerAdver != null) {
					// Padding grows at half the finger distance: a 300 px drag gives 150 px, which
					// with a threshold of 130 switches the hint to the release text.
					headerAdver.setPadding(0, moveY / 2, 0, 0);
					Log.e("test q", "pading" + moveY / 2);
				}
				if (headerAdver.getPaddingTop() >= MAX_VALUE_TO_REFRESH) {//该变text的值
					Log.e("test q", "111111111111");
					if (tvHeader != null) {
						Log.e("test q", "22222222222222");

						tvHeader.setText(strUpToRefresh);

					}

				}
			
				// Consuming the move keeps the list from scrolling while the header is stretched.
				return true;

			}
			
			break;
		// On release with the finger below its start or the header still open, the header
		// resolves. Padding at or above the threshold starts a refresh if one isn't running and
		// springs back to the tip height: for 180 px of padding and a 50 px tip, the scroll runs
		// from 180 by -130 to end at 50. Smaller padding springs back to zero.
		case MotionEvent.ACTION_UP:
			Log.i("test adc paddingTop", paddingTop + "");
			Log.i("test adc -headToTop", -headToTop + "");
			Log.i("test adc -getFirstVisiblePosition",
					getFirstVisiblePosition() + "");

			// Release is handled when the finger ends below where it went down, or when the header
			// is still stretched.
			if (event.getY() > downY
					|| (headerAdver != null && headerAdver.getPaddingTop() > 0)) {
				//判断头部的视图
				if (headerAdver.getPaddingTop() >= MAX_VALUE_TO_REFRESH) {
					//设置当前状态
					//检测到刷新状态
					if (mState != STATE_REFRESHING) {
						// The state changes even with no listener, but the refreshing text appears
						// only when a listener was called.
						mState = STATE_REFRESHING;
						if (onRefreshListener != null) {
							//调用刷新
							onRefreshListener.onRefresh();
							if (tvHeader != null) {
								tvHeader.setText(strRefreshing);
							}
						}
					}
					//回滚到只显示刷新提示的位置
					mScroller.startScroll(0, headerAdver.getPaddingTop(), 0,
							-headerAdver.getPaddingTop()
									+ rlRefreshTip.getLayoutParams().height
					);
				} else {
					//回滚到顶部
					mScroller.startScroll(0, headerAdver.getPaddingTop(), 0,
							-headerAdver.getPaddingTop());
				}
				// Starts the computeScroll loop that animates the padding toward its target.
				invalidate();
			}
			break;
		}
		// Returning the parent's result lets the list handle scrolling and item clicks for events
		// not consumed above.
		return super.onTouchEvent(event);
	}
		/**
		 * Springs the header from its current padding back to zero. postInvalidate lets this be
		 * called from a non-UI thread.
		 */
		public void refreshComplete() { //刷新完成
		// 动画回滚上去
		mState = STATE_REFRESH_REBUND;
		mScroller.startScroll(0, headerAdver.getPaddingTop(), 0,
				-headerAdver.getPaddingTop());
		postInvalidate();
		
	}
	//刷新接口
	public void setOnRefreshListener(

	OnRefreshListener onRefreshListener) {

		this.onRefreshListener = onRefreshListener;

	}

	public boolean isRefreshAble() {
		return refreshAble;
	}

	/**
	 * When false, downward drags at the top no longer stretch the header, but a release with
	 * padding already above zero still springs back.
	 */
	public void setRefreshAble(boolean refreshAble) {
		this.refreshAble = refreshAble;
	}
        
    
}
