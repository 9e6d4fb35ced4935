/*
 * A ListView that adds a pull-down refresh gesture, a load-more footer and notices about whether
 * the header's tab row should stick. onInterceptTouchEvent and onTouchEvent turn drags at the top
 * of the list into top padding on the header the caller supplies. On release they either start a
 * refresh or hand a Scroller the trip back to the resting padding. dispatchDraw paints a rotating
 * refresh bitmap over the list, moves the header along the Scroller's path and keeps redrawing
 * while a refresh runs or winds down. The fields mState, paddingTop and headToTop tie these paths
 * together. setHeaderView must be called before touch and scroll events arrive, since those paths
 * read the header with no null check.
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

public class UserInfoPullListView extends ListView implements AbsListView.OnScrollListener{
	public static final int LOAD_STATUS_LOADING = 1;
	public static final int LOAD_STATUS_NO_MORE = 2;
	public static final int LOAD_STATUS_HIDING = 3;
	private LinearLayout llLoading;
	private TextView tvLoadMore;
	private ImageView ivPrivateBarcode;
	private Bitmap headerBitmap, refreshBitmap;
	private Rect headerSrc, refreshSrc;
	private RectF headerDst, refreshDst;
	private Paint paint;
	private Scroller mScroller;
	private int mTouchSlop;
	/**
	 * Holds the last value passed to setLoadStatus; only getLoadStatus reads it.
	 */
	private int mLoadStatus;
	private OnRefreshListener onRefreshListener;
	private LinearLayout footerView;
	// 刷新圆圈的当前旋转角度
	private int angle;
	/**
	 * rotationTop is the y of the refresh bitmap's centre, recomputed on each frame in
	 * dispatchDraw; rotationLeft is its fixed x, which every constructor replaces with a twelfth
	 * of the screen width.
	 */
	private float rotationTop = 0, rotationLeft = 50;
	/**
	 * Degrees of spin per pixel of pull, and degrees added per frame while the refresh animation
	 * runs.
	 */
	private int rotationSpeed = 3, autoRotationSpeed = 15;
	/**
	 * Delay in milliseconds between the animation frames that dispatchDraw requests.
	 */
	private int refreshSpacing = 10;
	/**
	 * Milliseconds of Scroller time per pixel the header must travel back, so the return takes as
	 * many ms as there are pixels.
	 */
	private int rebundSpeed = 1;
	/**
	 * The list's top coordinate at first layout; the header's resting padding is its negative, so
	 * paddingTop + headToTop is how far the header is pulled down.
	 */
	private int headToTop = 0;
	private int paddingTop = 0;
	private int headerViewHight = 0;
	/**
	 * Pull distance that triggers a refresh, and the depth where the refresh bitmap stops
	 * following the header; reset to a quarter of the list width at first layout.
	 */
	private int MAX_ROTATION_TOP = 200;
	private int mState = STATE_NORMAL;
	// 开始滚动时头部的paddingTop
	private int downPaddingTop = 0;
	// 正在刷新
	public static final int STATE_REFRESHING = 0;
	// 正常状态
	public static final int STATE_NORMAL = 2;
	// 下拉到刷新位置慢慢回弹
	public static final int STATE_REFRESH_REBUND = 3;
	private static final String TAG = "XPullListView";
	private PaintFlagsDrawFilter filter;
	private boolean refreshAble = true ;
	private ImageView ivUpdateBg;
	private boolean bIsMe = false;
	private boolean bNeedAnim = true;
	public OnHeaderStickListener mHeaderStickListener;
	private LinearLayout headerView;
	private RelativeLayout rlHeaderContent;
	private boolean mIsLoading = false;
	private PopupWindow mPopWind;
	private int screenWidth,screenHeight;
	private Animation mAnimUpdateBg;

	/**
	 * Time of the previous refresh frame, used only to log the spacing between frames.
	 */
	long curTime =0;
	public UserInfoPullListView(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();   
		screenWidth =dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Example: a screen 1080 px wide gives rotationLeft 90.
		rotationLeft = screenWidth/12;
		init();
	}

	public UserInfoPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();   
		screenWidth =dm.widthPixels;
		screenHeight = dm.heightPixels;
		rotationLeft = screenWidth/12;
		init();
	}

	public UserInfoPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();   
		screenWidth =dm.widthPixels;
		screenHeight = dm.heightPixels;
		rotationLeft = screenWidth/12;
		init();
	}
	
	public void setPopWind(PopupWindow mpopWind){
		mPopWind = mpopWind;
	}
	public void setHeaderView(LinearLayout header,RelativeLayout contentHeader){
		headerView = header;
		rlHeaderContent = contentHeader;
	}

	private void init() {
		setOnScrollListener(this);
		mAnimUpdateBg  = AnimationUtils.loadAnimation(getContext(), R.anim.btn_update_user_bg_in);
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
		BitmapDrawable bd = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.refresh);
		refreshBitmap = bd.getBitmap();
		// Integer scaling to two fifths: a 100x100 bitmap becomes 40x40. This must come before
		// initRect, which sizes refreshSrc and refreshDst from the scaled bitmap.
		refreshBitmap = Bitmap.createScaledBitmap(refreshBitmap,refreshBitmap.getWidth()*2/5,refreshBitmap.getHeight()*2/5,true);
		
		BitmapDrawable headerDrawable = (BitmapDrawable) getContext().getResources().getDrawable(
				R.drawable.iv_test_action_bg);
		headerBitmap = headerDrawable.getBitmap();
		mScroller = new Scroller(getContext());
		paint = new Paint();
		paint.setAntiAlias(true);
    	paint.setFilterBitmap(true);
		initRect();
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		footerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.xpulllist_footer, null);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		ivPrivateBarcode = (ImageView) footerView.findViewById(R.id.iv_private_barcode);
		tvLoadMore = (TextView) footerView.findViewById(R.id.tvLoadMore);
		tvLoadMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The footer comes after all rows, so seeing item getCount()-1 in onScrollStateChanged
		// means the footer is on screen.
		addFooterView(footerView);
		filter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	}
	
	/**
	 * Shows the given image view when bIsMe is true and hides it otherwise; the view must not be
	 * null.
	 */
	public void setbIsMe(boolean bIsMe,ImageView ivMyUpdateBg) {
		this.bIsMe = bIsMe;
		ivUpdateBg = ivMyUpdateBg;
		if(bIsMe)
			ivUpdateBg.setVisibility(View.VISIBLE);
		else
			ivUpdateBg.setVisibility(View.GONE);
	}
	
	public void setLoadMoreText(String moreTxt){
		if(tvLoadMore != null){
			tvLoadMore.setText(moreTxt);
		}
	}
	
	public void setLoading(){
		llLoading.setVisibility(View.VISIBLE);
		tvLoadMore.setVisibility(View.GONE);
	}
	
	public void setLoadAble(){
		tvLoadMore.setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
	}

	/**
	 * LOAD_STATUS_LOADING shows the spinner, which is what allows onScrollStateChanged to fire
	 * onLoadMore. NO_MORE shows the barcode image when bBottomOnly is set and the text otherwise.
	 * HIDING hides all three. Any other value is only stored.
	 */
	public void setLoadStatus(int loadStatus,boolean bBottomOnly) {
		mLoadStatus = loadStatus;
		if (loadStatus == LOAD_STATUS_LOADING) {
			llLoading.setVisibility(View.VISIBLE);
			tvLoadMore.setVisibility(View.GONE);
			ivPrivateBarcode.setVisibility(View.GONE);
		}
		if (loadStatus == LOAD_STATUS_NO_MORE) {
			llLoading.setVisibility(View.GONE);
			if(bBottomOnly){
				ivPrivateBarcode.setVisibility(View.VISIBLE);
				tvLoadMore.setVisibility(View.GONE);
			}else{
				ivPrivateBarcode.setVisibility(View.GONE);
				tvLoadMore.setVisibility(View.VISIBLE);
			}
		}
		if (loadStatus == LOAD_STATUS_HIDING) {
			tvLoadMore.setVisibility(View.GONE);
			llLoading.setVisibility(View.GONE);
			ivPrivateBarcode.setVisibility(View.GONE);
		}
	}
	
	/**
	 * onScrollStateChanged skips onLoadMore while this is true. Only refreshComplete clears it in
	 * this class, so callers must set it true when they start a load.
	 */
	public void setIsLoading(boolean isLoading){
		mIsLoading = isLoading;
	}

	public int getLoadStatus() {
		return mLoadStatus;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}

	public LinearLayout getHeaderView(){
		return headerView;
	}
	
	public RelativeLayout getHeaderContentView(){
		return rlHeaderContent;
	}
	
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
		// Centring the destination rect on the origin makes canvas.rotate spin the bitmap about
		// its own centre once translate has moved the origin. For example, a 40 px bitmap spans
		// -20 to 20.
		refreshDst.left = -refreshBitmap.getWidth() / 2;
		refreshDst.top = -refreshBitmap.getHeight() / 2;
		refreshDst.right = refreshBitmap.getWidth() / 2;
		refreshDst.bottom = refreshBitmap.getHeight() / 2;
	}

	/**
	 * Keeps headerSrc matching the new bitmap's full size; the bitmap must not be null.
	 */
	public void setHeaderBitmap(Bitmap bitmap) {
		headerBitmap = bitmap;
		headerSrc.left = 0;
		headerSrc.top = 0;
		headerSrc.right = headerBitmap.getWidth();
		headerSrc.bottom = headerBitmap.getHeight();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs once, because headerViewHight stays non-zero afterwards. If the header content
		// still measures 0 high, the block runs again on the next layout.
		if (rlHeaderContent != null && headerView != null && headerViewHight == 0) {
			headerViewHight = rlHeaderContent.getHeight();
			headToTop = top;
			// Example: a list top of 150 gives a resting padding of -150. The touch code clamps to
			// this value and the Scroller returns to it.
			paddingTop = -headToTop;
			headerView.setPadding(0, paddingTop, 0, 0);
			Log.v(TAG, "paddingTop="+paddingTop);
			headerDst.left = left;
			headerDst.right = right ;
			// Example: a list 1080 px wide gives a refresh threshold of 270 px of pull.
			MAX_ROTATION_TOP = (right - left) / 4;
			Log.v(TAG, "l="+left+",t="+top+",r="+right+",b="+bottom);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so that the refresh bitmap lands on top of the header.
		super.dispatchDraw(canvas);

		// 刷新圆圈在最左边
		if (getFirstVisiblePosition() == 0) {
			// Once onLayout has set a non-zero right edge, the header rect is widened to the full
			// canvas width.
			if(headerDst.right != 0){
				// headerVeiw固定居中
				headerDst.left = 0;
				headerDst.right = canvas.getWidth();
			}if (headerView != null) {
				headerDst.top = headerView.getTop() + paddingTop;
				headerDst.bottom = headerView.getTop() + paddingTop
						+ headerViewHight;
				if (mState == STATE_REFRESHING) {
					// 刷新圆圈固定在MAX_ROTATION_TOP的最大高度
					rotationTop = MAX_ROTATION_TOP + headerView.getTop();
				}else if (mState == STATE_REFRESH_REBUND) {
					// Winding down moves the bitmap up 10 px per frame. Once it passes y 0 the
					// state returns to STATE_NORMAL, which stops the repeated redraws below.
					rotationTop=rotationTop-10;
					if(rotationTop<0){
						mState = STATE_NORMAL;
					}
				} else {
					// The bitmap centre follows the header top until it would pass
					// MAX_ROTATION_TOP, then stays there relative to the header. The angle tracks
					// pull depth: a 60 px pull at rotationSpeed 3 gives 180 degrees.
					if (headerDst.top + refreshBitmap.getHeight() / 2 > MAX_ROTATION_TOP) {
						rotationTop = MAX_ROTATION_TOP + headerView.getTop();
					} else {
						// 刷新圆圈跟随headerview的移动
						rotationTop = headerDst.top + refreshBitmap.getHeight() / 2;
					}
				// 下拉刷新时旋转的角度
					angle = ((paddingTop + headToTop) * rotationSpeed) % 360;
				}
				// save and restore limit the translate, rotate and draw filter to this bitmap, so
				// later drawing is unaffected.
				canvas.save();
				canvas.translate(rotationLeft, rotationTop);
				// 刷新圆圈旋转
				canvas.rotate(angle);
				Log.v(TAG, "rotationLeft="+rotationLeft+",rotationTop="+rotationTop+",angle="+angle+",refreshSpacing"+refreshSpacing
						+",autoRotationSpeed"+autoRotationSpeed+",rotationSpeed"+rotationSpeed);
				canvas.setDrawFilter(filter);
				canvas.drawBitmap(refreshBitmap, refreshSrc, refreshDst, paint);
				canvas.restore();
				// 刷新状态一直转圈
				if (mState == STATE_REFRESHING || mState == STATE_REFRESH_REBUND) {
					// Requests the next frame 10 ms later and adds 15 degrees, so the bitmap keeps
					// spinning while refreshing or winding down.
					postInvalidateDelayed(refreshSpacing);
					angle = (angle + autoRotationSpeed) % 360;
					Log.e("XPullListViewSTATE_REFRESHING", angle+","+refreshSpacing+","+(System.currentTimeMillis()-curTime));
					curTime = System.currentTimeMillis();
				}
				
				// Drawing drives the return animation. Each frame applies the Scroller's current y
				// as header padding, and setPadding triggers another layout and draw until the
				// Scroller finishes.
				if (mScroller.computeScrollOffset()) {
					paddingTop = mScroller.getCurrY();
					headerView.setPadding(0,
							paddingTop, 0, 0);
					if (getFirstVisiblePosition() == 0
							&& headerView.getTop() >= 0
							&& paddingTop == 0
							&& bIsMe
							) {
					}
				}
			}
		}
	}
	
	public void computeScroll() {
		super.computeScroll();
	}
	
	private int downY;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running return, so the header stays where the finger caught
			// it. The drag origin is recorded here for onTouchEvent.
			mScroller.forceFinished(true);
			downY = (int) ev.getY();
			downPaddingTop = paddingTop;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@SuppressWarnings("all")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.v(TAG, "footerView bottom="+footerView.getBottom()+",footerView top="+footerView.getTop()+",firstVisible="+getFirstVisiblePosition()+",visible count="+getChildCount());
		final int movePaddingTop;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if(mPopWind != null){
				if(mPopWind.isShowing())
					mPopWind.dismiss();
			}
			// downY is reset on every move while the list is away from its top, so a pull that
			// starts mid-scroll counts from the moment the header reached the top.
			int moveY = (int) (ev.getY() - downY);
			Log.i("test headerView.getPaddingTop()=", headerView.getPaddingTop()+"");
			if(headerView.getTop() == 0 && headerView.getPaddingTop() != 0){
			}
			movePaddingTop = downPaddingTop + moveY;
			if (getFirstVisiblePosition() == 0 && headerView.getTop() >= 0 && refreshAble) {
				// Pulling down past the touch slop makes the padding follow the finger, damped to
				// a third beyond the threshold. For example, with a threshold of 270 and a raw
				// value of 420, the padding is 270 + 150/3 = 320. Returning true keeps the list
				// itself from scrolling.
				if (moveY >= mTouchSlop) {
					paddingTop = movePaddingTop;
					if (paddingTop > MAX_ROTATION_TOP) {
						paddingTop = MAX_ROTATION_TOP
								+ (paddingTop - MAX_ROTATION_TOP) / 3;
					}
					headerView.setPadding(0,paddingTop,0,0);
					return true;
				} else if (paddingTop > -headToTop) {
					paddingTop = movePaddingTop;
					if (paddingTop < -headToTop) {
						paddingTop = -headToTop;
					}
					headerView.setPadding(0,paddingTop,0,0);
					return true;
				}
				break;
			}
			// Away from the top, the drag origin follows the finger so that a later pull starts
			// fresh.
			downY = (int) ev.getY();
			downPaddingTop = paddingTop;
			break;
		case MotionEvent.ACTION_UP:
			 // Acts only when the header sits below rest. Reaching the threshold starts a refresh
			 // at most once. In either case the Scroller takes the padding back to rest at 1 ms
			 // per pixel, so 320 px takes 320 ms.
			 if (paddingTop > -headToTop) {
				if (paddingTop >= MAX_ROTATION_TOP && mState != STATE_REFRESHING) {
					mState = STATE_REFRESHING;
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				}
				mScroller.startScroll(0,
						paddingTop,
						0,
						-headToTop - paddingTop,
						rebundSpeed
								* Math.abs(-headToTop
										- paddingTop));
				postInvalidate();
			}
		// ACTION_UP falls through to here, and every event still reaches ListView's own handling
		// below.
		case MotionEvent.ACTION_CANCEL:
		default:
			break;
		}

		return super.onTouchEvent(ev);
	}
	
	/**
	 * 刷新完毕
	 */
	public void refreshComplete() {
		// Clears the load-more guard and enters the wind-down state; the redraw lets dispatchDraw
		// lift the bitmap away and end the spin.
		setIsLoading(false);
		mState = STATE_REFRESH_REBUND;
		postInvalidate();
	}
	
	/**
	 * 刷新
	 * @param onRefreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * onRefresh fires when a pull is released past the threshold in onTouchEvent; onLoadMore fires
	 * from onScrollStateChanged when scrolling stops with the footer in view.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
		public void onLoadMore();
	}
	
	public interface OnHeaderStickListener{
		public void onHeaderStick(boolean isStick);
	}

	public boolean isRefreshAble() {
		return refreshAble;
	}

	/**
	 * When false, drags no longer change the header padding, but a release still returns a header
	 * that was already pulled out.
	 */
	public void setRefreshAble(boolean refreshAble) {
		this.refreshAble = refreshAble;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// getLocalVisibleRect overwrites mRect with the visible part of the ll_tab row, so the hit
		// rect feeds only the log. The row is reported stuck when it is clipped or gone, but only
		// while the header is not pulled down. It is also stuck when it is fully visible and the
		// first visible row is 1 or more. Otherwise it is reported not stuck.
		Rect mRect = new Rect(); 
		
		view.getHitRect(mRect);
        
		Log.i("test4 getHitRect", "" + mRect.left+","+mRect.right+","+mRect.top+","+mRect.bottom);
		LinearLayout llTab = (LinearLayout) findViewById(R.id.ll_tab);
		if(llTab != null){
			Log.i("test4 getLocalVisibleRect", "" +llTab.getLocalVisibleRect(mRect)+mRect.left+","+mRect.right+","+mRect.top+","+mRect.bottom);
			
			if(!llTab.getLocalVisibleRect(mRect) || mRect.height() < llTab.getHeight()){
				Log.i("test1 stick MY MY", "scrollBounds.height()="+mRect.height()+","+llTab.getHeight());
				if(mHeaderStickListener != null && headerView.getPaddingTop() <= 0)
					mHeaderStickListener.onHeaderStick(true);
			}else{
				if(view.getFirstVisiblePosition() >= 1){
					Log.i("test1 stick MY MY", "222222222222222222");
					if(mHeaderStickListener != null)
						mHeaderStickListener.onHeaderStick(true);
				}else {
					Log.i("test1 stick MY MY", "3333333333333333333333333");
					if(mHeaderStickListener != null)
						mHeaderStickListener.onHeaderStick(false);
				}
			}
		}
	}

	@SuppressWarnings("all")
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i("test onScrollStateChanged", "onScrollStateChanged");
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getFirstVisiblePosition() == 0 && headerView.getTop() >= 0 && bIsMe) {
			}

			// Fires when scrolling stops with the last item visible, the spinner showing and no
			// load marked as running. Each such stop calls onLoadMore again until the caller sets
			// isLoading or changes the status.
			if (!mIsLoading && llLoading.getVisibility() == View.VISIBLE) {
				if ((view.getCount() > 0)
						&& (view.getLastVisiblePosition() == view
								.getCount()-1)) {
					if (onRefreshListener != null) {
						onRefreshListener.onLoadMore();
					}
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		default:
			break;
		}
		
	}

	public void setHeaderStickListener(OnHeaderStickListener stickListener) {
		mHeaderStickListener =stickListener;
	}
}
