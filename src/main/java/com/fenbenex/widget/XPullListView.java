/*
 * A ListView with a pull-to-refresh header and a load-more footer. Vertical drags change the
 * header layout's top padding, and a rotating refresh icon is painted over the list in
 * dispatchDraw. Releasing past MAX_ROTATION_TOP sets the refreshing state and calls the listener's
 * onRefresh, then a Scroller animates the padding back to -headToTop. dispatchDraw reads mState to
 * place and spin the icon, reposts itself while refreshing or rebounding, and advances the
 * Scroller. refreshComplete switches to the rebound state, which lifts the icon out of view and
 * returns to normal; bIsMe controls whether the background update button animates in.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenbenex.R;

/**
 * Registers itself as its own scroll listener in init, so scroll-idle events can re-show the
 * update button.
 */
public class XPullListView extends ListView implements
		AbsListView.OnScrollListener {
	private static final String TAG = "XPullListView";
	private OnRefreshListener onRefreshListener;
	/**
	 * Dismissed on any drag move, so a popup does not stay anchored while the list is pulled.
	 */
	private PopupWindow mPopWind;

	public void setPopWind(PopupWindow popupWindow) {
		this.mPopWind = popupWindow;
	}

	private LinearLayout headerView;
	private LinearLayout footerView;
	private Bitmap refreshBitmap;
	private Bitmap headerBitmap;
	private Rect headerSrc;
	private RectF headerDst;
	/**
	 * Y of the icon's centre on the canvas, recomputed on every draw according to mState.
	 */
	private float rotationTop = 0;
	/**
	 * X of the icon's centre; each constructor overwrites it with screenWidth / 12, e.g. 1080 px
	 * gives 90.
	 */
	private float rotationLeft = 50;
	private int rotationSpeed = 3;// 手动拉的时候的速度
	private int autoRotationSpeed = 15;// 释放的时候的速度
	private int refreshSpacing = 10;// 旋转的时间间隔，越小，旋转速度越快
	private int rebundSpeed = 1;// 回弹到原位置的速度
	/**
	 * List top captured in the first layout; -headToTop is the resting (closed) header padding.
	 */
	private int headToTop = 0;
	/**
	 * Current header top padding; every change is pushed to headerView with setPadding so the two
	 * stay in sync.
	 */
	private int paddingTop = 0;
	/**
	 * Header content height, read once in onLayout; 0 means it has not been captured yet.
	 */
	private int headerViewHight = 0;// 下拉的部分整个高度
	private Rect refreshSrc;
	private RectF refreshDst;
	private Paint paint;
	private ImageView ivUpdateBg;
	private ImageView ivUserBg;
	private TextView tvUserName;
	private CustomAvatarView ivAvatar;
	private Scroller mScroller; // 用来辅助平滑事件
	/**
	 * Icon rotation in degrees, kept in [0, 360) by the modulo in dispatchDraw.
	 */
	private int angle;
	/**
	 * Pull threshold for refreshing and the cap for the icon's Y; onLayout resets it to a quarter
	 * of the width, e.g. 1080 wide gives 270.
	 */
	private int MAX_ROTATION_TOP = 200;
	private int mState = STATE_NORMAL;

	private int mTouchSlop;
	/**
	 * Finger Y and padding at the start of a drag; the new padding is downPaddingTop plus the
	 * finger's travel from downY.
	 */
	private int downY;
	private int downPaddingTop = 0;
	public static final int STATE_REFRESHING = 0;
	public static final int STATE_NORMAL = 2;
	public static final int STATE_REFRESH_REBUND = 3;
	private RelativeLayout rlHeaderContent;
	private boolean refreshAble = true;
	private boolean bIsMe = false;
	private LinearLayout llLoading;
	private Animation mAnimUpdateBg;
	/**
	 * Set false while the update-button animation runs, so scroll idle or a finished bounce cannot
	 * restart it mid-play.
	 */
	private boolean bNeedAnim = true;

	private TextView tvLoadMore;

	/**
	 * Only stored and returned by its getter and setter here.
	 */
	private int loadState = NO_LOADING;
	public static final int NO_LOADING = 0;
	public static final int LOADING_ABLE = 1;
	public static final int LOADING = 2;

	/**
	 * Adds anti-aliasing and bitmap filtering so the rotated icon is drawn smoothly.
	 */
	private PaintFlagsDrawFilter filter;
	private int screenWidth;
	private int screenHeight;

	public XPullListView(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		rotationLeft = screenWidth / 12;
		init();
	}

	public XPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		rotationLeft = screenWidth / 12;
		init();
	}

	public XPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		rotationLeft = screenWidth / 12;
		init();
	}

	private void init() {
		setOnScrollListener(this);
		mAnimUpdateBg = AnimationUtils.loadAnimation(getContext(),
				R.anim.btn_update_user_bg_in);
		// Toggles bNeedAnim around the update-button animation.
		mAnimUpdateBg.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				bNeedAnim = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bNeedAnim = true;
			}
		});
		headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.weixing_listview_headerview, null);
		addHeaderView(headerView);
		ivAvatar = (CustomAvatarView) headerView.findViewById(R.id.ivAvater);
		ivUpdateBg = (ImageView) headerView.findViewById(R.id.iv_update_bg);
		ivUserBg = (ImageView) headerView.findViewById(R.id.iv_user_bg);
		tvUserName = (TextView) headerView.findViewById(R.id.tvUserName);
		rlHeaderContent = (RelativeLayout) headerView
				.findViewById(R.id.rlHeaderContent);
		BitmapDrawable bd = (BitmapDrawable) getContext().getResources()
				.getDrawable(R.drawable.refresh);
		refreshBitmap = bd.getBitmap();
		// Scales the icon to 2/5 with integer math, e.g. 100x100 becomes 40x40.
		refreshBitmap = Bitmap.createScaledBitmap(refreshBitmap,
				refreshBitmap.getWidth() * 2 / 5,
				refreshBitmap.getHeight() * 2 / 5, true);
		bd = (BitmapDrawable) getContext().getResources().getDrawable(
				R.drawable.iv_test_action_bg);
		headerBitmap = bd.getBitmap();
		mScroller = new Scroller(getContext());
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		initRect();

		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		footerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.xpulllist_footer, null);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvLoadMore = (TextView) footerView.findViewById(R.id.tvLoadMore);
		// With no listener set, a tap does nothing; otherwise it calls onLoadMore and swaps the
		// text for the loading row.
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
		filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * Own-profile mode shows the background update button; other modes hide it.
	 */
	public void setbIsMe(boolean isMe) {
		this.bIsMe = isMe;
		if (isMe) {
			ivUpdateBg.setVisibility(View.VISIBLE);
		} else {
			ivUpdateBg.setVisibility(View.GONE);
		}
	}

	public void setLoading() {
		llLoading.setVisibility(VISIBLE);
		tvLoadMore.setVisibility(GONE);
	}

	public void setLoadAble() {
		tvLoadMore.setVisibility(VISIBLE);
		llLoading.setVisibility(GONE);
	}

	public CustomAvatarView getIvAvatar() {
		return ivAvatar;
	}

	public ImageView getIvUserBg() {
		return ivUserBg;
	}

	public TextView getTvUserName() {
		return tvUserName;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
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

	public LinearLayout getHeaderView() {
		return headerView;
	}

	public RelativeLayout getHeaderContentView() {
		return rlHeaderContent;
	}

	/**
	 * refreshDst is centred on the origin, so after translate and rotate the icon spins about its
	 * own centre, e.g. 40 px wide spans -20 to 20.
	 */
	private void initRect() {
		headerSrc = new Rect();
		headerDst = new RectF();
		refreshSrc = new Rect();
		refreshDst = new RectF();
		headerSrc.left = 0;
		headerSrc.top = 0;
		headerSrc.right = headerBitmap.getWidth();
		headerSrc.bottom = headerBitmap.getHeight();
		refreshSrc.left = 0;
		refreshSrc.top = 0;
		refreshSrc.right = refreshBitmap.getWidth();
		refreshSrc.bottom = refreshBitmap.getHeight();
		refreshDst.left = -refreshBitmap.getWidth() / 2;
		refreshDst.top = -refreshBitmap.getHeight() / 2;
		refreshDst.right = refreshBitmap.getWidth() / 2;
		refreshDst.bottom = refreshBitmap.getHeight() / 2;
	}

	/**
	 * Only the source rect depends on the bitmap; headerDst is recomputed on each draw.
	 */
	public void setHeaderBitmap(Bitmap mHeaderBitmap) {
		this.headerBitmap = mHeaderBitmap;
		headerSrc.left = 0;
		headerSrc.top = 0;
		headerSrc.right = headerBitmap.getWidth();
		headerSrc.bottom = headerBitmap.getHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only until a nonzero header height is read; if the content still measures 0, the
		// next layout repeats this.
		if (headerViewHight == 0) {
			headerViewHight = rlHeaderContent.getHeight();
			headToTop = t;
			// Sets the resting padding to minus the top offset, e.g. t = 0 gives padding 0.
			paddingTop = -t;
			headerView.setPadding(0, paddingTop, 0, 0);
			Log.v(TAG, "paddingTop=" + paddingTop);
			headerDst.left = l;
			headerDst.right = r;
			MAX_ROTATION_TOP = (r - l) / 4;
			Log.v(TAG, "l=" + l + ",t=" + t + ",r=" + r + ",b=" + b);
		}
	}

	/**
	 * Timestamp of the last refreshing frame, used only to log frame intervals.
	 */
	long curTime = 0;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Draws only while the header row is the first visible item.
		if (getFirstVisiblePosition() == 0) {
			if (headerDst.right != 0) {
				headerDst.left = 0;
				headerDst.right = canvas.getWidth();
			}
			headerDst.top = headerView.getTop() + paddingTop;
			headerDst.bottom = headerView.getTop() + paddingTop + headerViewHight;
			// While refreshing, the icon stays at the threshold offset by the header's top, so it
			// moves with the header as it bounces back.
			if (mState == STATE_REFRESHING) {
				rotationTop = MAX_ROTATION_TOP + headerView.getTop();
			} else if (mState == STATE_REFRESH_REBUND) {
				// Rebound lifts the icon 10 px per frame; once it goes above 0 the state becomes
				// normal and the repost loop below stops.
				rotationTop = rotationTop - 10;
				if (rotationTop < 0)
					mState = STATE_NORMAL;
			} else {
				// In the normal state the icon follows the header top but never goes below
				// MAX_ROTATION_TOP, and the angle comes from the pull distance, e.g. padding 60,
				// headToTop 0, speed 3 gives 180 degrees.
				if (headerDst.top + refreshBitmap.getHeight() / 2 > MAX_ROTATION_TOP) {
					rotationTop = MAX_ROTATION_TOP + headerView.getTop();
				} else {
					rotationTop = headerDst.top + refreshBitmap.getHeight() / 2;
				}
				angle = (paddingTop + headToTop) * rotationSpeed % 360;
			}
			canvas.save();
			canvas.translate(rotationLeft, rotationTop);
			canvas.rotate(angle);
			Log.v("XPullListView", "rotationLeft=" + rotationLeft
					+ ",rotationTop=" + rotationTop + ",angle=" + angle
					+ ",refreshSpacing" + refreshSpacing + ",autoRotationSpeed"
					+ autoRotationSpeed + ",rotationSpeed" + rotationSpeed);

			canvas.setDrawFilter(filter);
			canvas.drawBitmap(refreshBitmap, refreshSrc, refreshDst, paint);
			canvas.restore();

			// Keeps redrawing every refreshSpacing ms, each frame adding autoRotationSpeed
			// degrees: 10 ms and 15 degrees make a full turn in 24 frames.
			if (mState == STATE_REFRESHING || mState == STATE_REFRESH_REBUND) {
				postInvalidateDelayed(refreshSpacing);
				angle = (angle + autoRotationSpeed) % 360;
				Log.e("XPullListViewSTATE_REFRESHING", angle + ","
						+ refreshSpacing + ","
						+ (System.currentTimeMillis() - curTime));
				curTime = System.currentTimeMillis();
			}

			// The Scroller is advanced here rather than in computeScroll; each draw applies its
			// next padding value until the bounce ends.
			if (mScroller.computeScrollOffset()) {
				paddingTop = mScroller.getCurrY();
				headerView.setPadding(0, paddingTop, 0, 0);
				// When the bounce settles fully open at the top in own-profile mode, the update
				// button plays its entrance animation.
				if (getFirstVisiblePosition() == 0
						&& headerView.getTop() >= 0 && paddingTop == 0
						&& bIsMe && bNeedAnim) {
					ivUpdateBg.setVisibility(View.VISIBLE);
					ivUpdateBg.startAnimation(mAnimUpdateBg);
				}
			}
		}
	}

	/**
	 * Adds nothing; the Scroller is advanced in dispatchDraw.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// DOWN reaches the intercept before any child, so the bounce is stopped here and the drag
		// anchor recorded even when a row takes the touch.
		case MotionEvent.ACTION_DOWN:
			// 用户按下
			mScroller.forceFinished(true);
			downY = (int) ev.getY();
			downPaddingTop = paddingTop;
			onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.v(TAG, "footerView bottom=" + footerView.getBottom()
				+ ",footerView top=" + footerView.getTop() + ",firstVisible="
				+ getFirstVisiblePosition() + ",visible count="
				+ getChildCount());

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mPopWind != null && mPopWind.isShowing()) {
				mPopWind.dismiss();
			}
			// 移动的长度
			int moveY = (int) (ev.getY() - downY);
			if ((headerView.getTop() != 0 || headerView.getPaddingTop() != 0)
					&& bIsMe) {
				ivUpdateBg.clearAnimation();
				ivUpdateBg.setVisibility(View.GONE);
			}

			// Pulling is only possible when the header is at the very top and refreshing is
			// enabled.
			if (getFirstVisiblePosition() == 0 && headerView.getTop() >= 0
					&& refreshAble) {
				// Beyond the threshold, extra travel counts one third, e.g. MAX 270 and raw 360
				// give 270 + 30 = 300; returning true stops the list from scrolling too.
				if (moveY >= mTouchSlop) {
					paddingTop = downPaddingTop + moveY;
					if (paddingTop > MAX_ROTATION_TOP) {
						paddingTop = MAX_ROTATION_TOP
								+ (paddingTop - MAX_ROTATION_TOP) / 3;
					}
					headerView.setPadding(0, paddingTop, 0, 0);
					return true;
				} else if (paddingTop > -headToTop) {
					paddingTop = downPaddingTop + moveY;
					if (paddingTop < -headToTop) {
						paddingTop = -headToTop;
					}
					headerView.setPadding(0, paddingTop, 0, 0);
					return true;
				}

			} else {
				downY = (int) ev.getY();
				downPaddingTop = paddingTop;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 用户抬起
			if (paddingTop <= -headToTop) {
				break;
			}
			// Fires onRefresh only once per refresh, even if the header is pulled again during it.
			if (paddingTop >= MAX_ROTATION_TOP && mState != STATE_REFRESHING) {
				mState = STATE_REFRESHING;
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			// Animates the padding back to closed, taking rebundSpeed ms per pixel, e.g. padding
			// 300 and headToTop 0 take 300 ms; postInvalidate starts the draw-driven steps.
			mScroller.startScroll(0, paddingTop, 0, -headToTop - paddingTop,
					rebundSpeed * Math.abs(-headToTop - paddingTop));
			postInvalidate();
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Starts the rebound phase; the redraw runs dispatchDraw's loop until the icon leaves the top.
	 */
	public void refreshComplete() {
		mState = STATE_REFRESH_REBUND;
		postInvalidate();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * onRefresh is called on a pull-release past the threshold; onLoadMore is called by the
	 * footer's text tap.
	 */
	public interface OnRefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public boolean isRefreshAble() {
		return refreshAble;
	}

	/**
	 * While false, drags only re-anchor; a release with the header open still bounces back.
	 */
	public void setRefreshAble(boolean refreshAble) {
		this.refreshAble = refreshAble;
	}

	/**
	 * On scroll idle at the top in own-profile mode, re-shows and animates the update button
	 * unless it is already animating.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getFirstVisiblePosition() == 0 && headerView.getTop() >= 0
					&& bIsMe && bNeedAnim) {
				ivUpdateBg.setVisibility(View.VISIBLE);
				ivUpdateBg.startAnimation(mAnimUpdateBg);
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
