/*
 * A ListView whose header stretches as the user drags down, by changing the header's top padding,
 * with a background bitmap drawn behind it and a refresh icon that turns as it moves. onLayout
 * records the list's top once and sets the header's resting padding to minus that value.
 * onTouchEvent moves the padding while dragging, starts mScroller to spring it back on release and
 * may enter the refreshing state. computeScroll applies each scroller's position, and onDraw
 * paints the background and icon. The owner calls overRefresh after onRefresh, and the state then
 * moves from REFRESHING through REFRESH_OVER back to NO_REFRESH.
 */
package com.fenbenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.Toast;

import com.fenbenex.R;
import com.fenbenex.widget.XListViewFooter;

/**
 * 可下拉刷新的ListView
 */
public class PullListView extends ListView {
	private static final String TAG="PullListView";

	/** 绘制位图时的目标区域 **/
	private RectF dst;
	private Rect src;

	private int bitmapHeight;
	private int bitmapWidth;

	/**
	 * The list's top from the first usable layout; -heightToTop is the header's resting padding,
	 * and heightToTop is the lowest point the icon's center may reach.
	 */
	private int heightToTop;

	private Context mContext;

	/**
	 * Extra bottom padding added by pulling up at the end of the list; computeScroll eases it back
	 * to 0.
	 */
	private int paddingBottom;

	private Paint paint;

	private final static int NO_REFRESH = 3;

	private final static int REFRESHING = 1;
	private final static int REFRESH_OVER = 2;

	/**
	 * The value 1 means refreshing, 2 means a refresh has just ended and the icon is rebounding,
	 * and 3 means idle.
	 */
	private int lastY;

	/**
	 * 刷新图片的旋转角度
	 **/
	private float angle = 60f;
	public View headerView;
	private int headerViewHeight = 0;
	/** 背景高度,宽度*/
	private int backBitmapWidth = 0;
	private int backBitmapHeight = 0;
	private Bitmap headerViewBackBitmap;

	/** 刷新图片的左、上偏移值**/
	private int refreshLeft = 20;
	private int refreshTop = 0;

	/** 刷新图片resDrawable**/
	private Bitmap refreshBitmap;
	/** 刷新图片旋转的point的Y轴坐标**/
	private float rotationTop = 0f;
	/**最小滑动距离*/
	private int mTouchSlop;
	/** 上下拉的时候paddingTop的值 **/
	private int paddingTop;
	/** 当初始按下时paddingTop的值 **/
	private int downPaddingTop = 0;
	private int downY = 0;
	private float reboundSpeed;
	private float rotationSpeed;
	/** 弹性滚动条，当回弹时使用 **/
	private Scroller reboundScroller;
	/** 弹性滚动条，当滑动头部时使用 **/
	private Scroller mScroller;
	private Scroller mbottomScroller;
	private int refreshRotationSpeed;
	/** 标记是否处于按下状态**/
	private boolean isDown;
	/**
	 * header的状态(没有刷新,正在刷新, 刷新已经结束)
	 */
	private int statue;
	public interface OnRefreshLinear {
		void onRefresh();
	}
	private OnRefreshLinear onRefreshLinear;
	private View footerView;
	public PullListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		/** 弹性滚动条默认设置 **/
		reboundSpeed = 2f;
		rotationSpeed = 15f;
		refreshRotationSpeed = 5;
		statue=NO_REFRESH;

		headerView = LayoutInflater.from(getContext()).inflate(
				R.layout.friends_listview_headerview, null);
		addHeaderView(headerView);
		footerView=new XListViewFooter(mContext);

		BitmapDrawable bd = (BitmapDrawable) getContext().getResources()
				.getDrawable(R.drawable.refresh);
		refreshBitmap = bd.getBitmap();
		refreshBitmap = Bitmap.createScaledBitmap(refreshBitmap,
				refreshBitmap.getWidth() / 3, refreshBitmap.getHeight() / 3,
				true);
		bitmapHeight = refreshBitmap.getHeight();
		Log.i("test bitmpa height", bitmapHeight + "");
		bitmapWidth = refreshBitmap.getWidth();

		BitmapDrawable bd1 = (BitmapDrawable) getContext().getResources()
				.getDrawable(R.drawable.iv_test_action_bg);
		headerViewBackBitmap = bd1.getBitmap();
		backBitmapWidth = headerViewBackBitmap.getWidth();
		backBitmapHeight = headerViewBackBitmap.getHeight();
		mScroller = new Scroller(getContext(), new LinearInterpolator());
		mbottomScroller=new Scroller(getContext(), new LinearInterpolator());
		reboundScroller = new Scroller(getContext(), new LinearInterpolator());
		paint = new Paint();
		paint.setAntiAlias(true);
		src = new Rect();
		dst = new RectF();
		// 取得被识别为滑动的最小距离
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	/**
	 * 设置刷新监听
	 * @param onRefreshLinear
	 */
	public void setOnRefreshLinear(OnRefreshLinear onRefreshLinear){
		this.onRefreshLinear=onRefreshLinear;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			paddingTop = mScroller.getCurrY();
			headerView.setPadding(0, mScroller.getCurrY(), 0, 0);
		}
		/**
		 * 当刷新头回弹到顶部
		 */
		if (reboundScroller.computeScrollOffset()) {
			// The icon turns by as much as it has risen since the last frame: rotationTop 100 and
			// currY 90 add 10 degrees.
			angle = angle + rotationTop - reboundScroller.getCurrY();
			rotationTop = reboundScroller.getCurrY();
			/**
			 * 头部滚动已结束时，由此处更新view
			 */
			if (!mScroller.computeScrollOffset()) {
				postInvalidate();
			}

		} else if (statue == REFRESH_OVER) {
			statue = NO_REFRESH;
		}
		
		if(mbottomScroller.computeScrollOffset()&&paddingBottom>0){
			// finalY - currY is the distance still to go, so the padding shrinks to 0 whatever the
			// start value: start 10 with paddingBottom 60 gives final 70, and at currY 40 the
			// padding is 30.
			paddingBottom=mbottomScroller.getFinalY()-mbottomScroller.getCurrY();
			if(paddingBottom<0) paddingBottom=0;
			setPadding(0, 0, 0, paddingBottom);
			postInvalidate();
		}

		super.computeScroll();
	}

	/**
	 * 完成刷新
	 */
	public void overRefresh() {
		Log.v(TAG, "overRefresh");
		statue = REFRESH_OVER;
		/** 刷新图片上推到头部的回弹 **/
		int rotationdis = (int) (Math.abs(refreshTop + bitmapHeight / 2
				+ paddingTop - heightToTop) * reboundSpeed);
		reboundScroller.startScroll(0, heightToTop, 0, refreshTop
				+ bitmapHeight / 2 + paddingTop - heightToTop,
				rotationdis);
		postInvalidate();
	}
	
	/**
	 * 设置下拉刷新背景
	 * @param bitmap
	 */
	public void setHeaderViewBack(Bitmap bitmap){
		headerViewBackBitmap=bitmap;
		backBitmapWidth = headerViewBackBitmap.getWidth();
		backBitmapHeight = headerViewBackBitmap.getHeight();
	}
	
	public void setRotationBitmap(Bitmap bitmap){
		refreshBitmap=bitmap;
		bitmapHeight = refreshBitmap.getHeight();
		bitmapWidth = refreshBitmap.getWidth();
	}
	/**
	 * 计算paddingTop高度并且setPadding头部
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
			// This runs until the header has a nonzero height, so the rest position is taken from
			// a layout where the header is measured.
			if (headerViewHeight == 0) {
				headerViewHeight = headerView.getHeight();
			heightToTop = t;
			paddingTop = -t;
			headerView.setPadding(0, paddingTop, 0, 0);
			Log.v(TAG, "paddingTop="+paddingTop);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY(); //按下屏幕时的getY() 
			downPaddingTop = paddingTop; //此时头部被偏移值
			isDown = true;
			/** 强行停止滚动 **/
			mScroller.forceFinished(true); 
			reboundScroller.forceFinished(true);
			if (statue == REFRESH_OVER) {
				statue = NO_REFRESH;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A header pulled past its rest position springs back at 2 ms per pixel: heightToTop
			// 50 and paddingTop 30 scroll by -80 over 160 ms.
			if (paddingTop > -heightToTop) {
				int duration = (int) (Math.abs(-heightToTop - paddingTop) * reboundSpeed) ;
				mScroller.startScroll(0, paddingTop, 0, -heightToTop
						- paddingTop, duration);
				postInvalidate();
			}
			rotationTop = refreshTop + bitmapHeight / 2 + headerView.getTop()
					+ paddingTop;
			// The icon's center reaching heightToTop means the pull went far enough. The state
			// becomes REFRESHING even with no listener, but onRefresh and the toast happen only if
			// one is set.
			if (rotationTop >= heightToTop&&statue!=REFRESHING) {
				statue=REFRESHING;
				if(onRefreshLinear!=null){
					onRefreshLinear.onRefresh();
					Toast.makeText(getContext(), "refreshing", Toast.LENGTH_LONG).show();
				}
				postInvalidate();	
			}
			
			if(paddingBottom>0){
				// No duration is given, so Scroller's default is used.
				mbottomScroller.startScroll(0,getLastVisiblePosition(),0,paddingBottom);
				postInvalidate();
			}
			
			
			break;
		case MotionEvent.ACTION_MOVE:
			int padding = (int) (ev.getY() - downY);
			
			if (padding > 0) {
				// While the list isn't at its very top, the anchor keeps moving with the finger,
				// so the pull is measured only from the moment the header is reached.
				if (getFirstVisiblePosition() != 0
						|| headerView.getTop() != 0) {
					downY = (int) ev.getY();
					downPaddingTop = paddingTop;
					break;
				}
				Log.v(TAG, "downPaddingTop="+downPaddingTop+"  moveY="+padding);
				// 如果滑动了一定距离
				if (padding >= mTouchSlop) {
					paddingTop = downPaddingTop + padding;
					// 如果paddingTop的偏移值大于总头部高的1/3
					if (paddingTop > headerViewHeight / 3) {
						// Beyond a third of the header height, only a third of the further drag is
						// applied: header 300 and raw 160 give 100 + 60/3 = 120.
						paddingTop = headerViewHeight / 3 + (paddingTop - headerViewHeight / 3) / 3;
					}

					headerView.setPadding(0, paddingTop, 0, 0);
					/** 其他标注位重置 **/
					isDown = false;
					// Consuming the event keeps ListView from scrolling its items during the pull.
					return true;
				} else {
					if (paddingTop > -heightToTop) {
						paddingTop = downPaddingTop + padding;
						if (paddingTop < -heightToTop) {
							// The header is never pushed above its resting position.
							paddingTop = -heightToTop;
						}
						headerView.setPadding(0, paddingTop, 0, 0);
						/** 其他标注位重置 **/
						isDown = false;
						return true;
					} else {
						/** 头部已收起时重新记录按下位置 */
						if (!isDown) {
							downY = (int) ev.getY();
							downPaddingTop = paddingTop;
							// With the header at rest, the anchor is reset once and the event is
							// passed to ListView as a fresh down, so it starts its own scroll from
							// here; isDown keeps this from repeating.
							ev.setAction(MotionEvent.ACTION_DOWN);
							isDown = true;
						}
					}
				}
			}else{
				/*
				 * 当上拉时
				 */
				Log.i("PullListViewtest padding", padding+"");
				if(getChildAt(getCount()-1)==null){
					Log.i(TAG,"空getCount()-1"+(getCount()-1));
				}
				//footerview可以滚到刚好出现的位置
				if(getLastVisiblePosition()==getCount()-1&&getChildAt(getChildCount()-1).getBottom()<=getHeight()){
				setPadding(0,0,0,-padding);
				paddingBottom=-padding;
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.v(TAG, "paddingTop="+paddingTop+"   headerViewGetTop="+headerView.getTop()+"  heightToTop="+heightToTop+"  statue="+statue+"    angle="+angle+"   rotationTop="+rotationTop);
		// Nothing extra is drawn unless the first item, the header, is on screen.
		if (getFirstVisiblePosition() != 0)
			return;
		src.left=0;
		src.top=0;
		src.right=backBitmapWidth;
		src.bottom=backBitmapHeight;
		dst.left=0;
		dst.top=headerView.getTop()+headerView.getPaddingTop();
		dst.right=canvas.getWidth();
		// The background is stretched to the canvas width and one header height, starting where
		// the header content begins.
		dst.bottom=headerViewHeight+headerView.getTop()+headerView.getPaddingTop();
		canvas.drawBitmap(headerViewBackBitmap, src, dst, paint);
		
		if (statue == NO_REFRESH) {
			rotationTop = refreshTop + bitmapHeight / 2 + headerView.getTop()
					+ paddingTop;
			/** 刷新图片一直在header中 **/
			if (rotationTop > heightToTop) {
				rotationTop = heightToTop;
			}

			/** 下拉多少距离就转多少角度 **/
			angle = (paddingTop + heightToTop) * rotationSpeed;
		} else if (statue == REFRESHING) {
			/**
			 * 刷新图片一直在header中 **/
			rotationTop = refreshTop + bitmapHeight + headerView.getTop()
					+ paddingTop+(float) heightToTop;
			if (rotationTop > heightToTop) {
				rotationTop = heightToTop;
			}

			/** 整圈匀速旋转 **/
			angle = (angle + 20) % 360;
		}
		canvas.save();
		// Translating to the icon's center before rotating, and centering dst on the origin, makes
		// it spin about its own middle.
		canvas.translate(refreshLeft + bitmapWidth / 2, rotationTop);
		canvas.rotate(angle);

		src.left=0;
		src.top=0;
		src.right=bitmapWidth;
		src.bottom=bitmapHeight;
		dst.left=(int)(bitmapWidth*-0.5);
		dst.top=(int)(bitmapHeight*-0.5);
		dst.right=(int)(dst.left+bitmapWidth);
		dst.bottom=(int)(dst.top+bitmapHeight);
		canvas.drawBitmap(refreshBitmap, src, dst, paint);
		canvas.restore();
		/** refresh 正在刷新中 则每隔一段时间刷新一次后就延时重绘一次 **/
		if (statue == REFRESHING && mScroller.computeScrollOffset() == false) {
			// The spin is kept going by redrawing every 5 ms, but only once mScroller has stopped
			// moving the header.
			postInvalidateDelayed(refreshRotationSpeed);
		}
	}
}
