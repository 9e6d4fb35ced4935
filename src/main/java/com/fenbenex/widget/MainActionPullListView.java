/*
 * Extends ListView with pull-to-refresh on a header view the caller supplies, and with a footer
 * that asks for more rows. A touch-down, caught in onInterceptTouchEvent, stops any spring-back
 * and stores the start y and the current pull height. Moves in onTouchEvent then set the header's
 * top padding to the raw drag while tracking a damped height in paddingTop. A release fires
 * onRefresh once that height reaches MAX_ROTATION_TOP, then starts a Scroller, replayed in
 * computeScroll, that returns the padding to zero. The constructors read the screen size before
 * init, which loads a refresh bitmap, scales it and sizes its draw rectangles.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenbenex.R;

public class MainActionPullListView extends ListView {
    
    /**
     * The refresh drawable scaled to two fifths of its size; refreshSrc covers all of it and
     * refreshDst centres it on the origin.
     */
    private Bitmap refreshBitmap;
    private Rect refreshSrc;
    private RectF refreshDst;

    
    private float rotationTop = 0;
    /**
     * Each constructor overwrites this with a twelfth of the screen width, for example 90 on a
     * screen 1080 px wide.
     */
    private float rotationLeft = 50;
    
    private int rotationSpeed = 3;
    private int autoRotationSpeed = 15;
    private int angle;

    private int refreshSpacing = 10;
    private int rebundSpeed = 1;
    
    private LinearLayout footerView;
    public static final int LOADING_ABLE = 1;
    public static final int LOADING = 2;
    public static final int NO_LOADING = 0;
    
    /**
     * Never reassigned here, so -headToTop is 0 and is the lowest value paddingTop may take.
     */
    private int headToTop = 0; // 头部控件顶部到屏幕最顶部的距离
    
    /**
     * Damped pull height, which differs from the header's actual padding (that follows the raw
     * drag); only this value decides whether a release refreshes.
     */
    private int paddingTop = 0; // 当前头部控件的高度
    /**
     * Pull height, in pixels, a release must reach to refresh, and the point past which paddingTop
     * grows at a third of the drag.
     */
    private int MAX_ROTATION_TOP = 200; // 头部空间拉动最大高度
    
    public static final int STATE_REFRESHING = 0;
    public static final int STATE_NORMAL = 2;
    public static final int STATE_REFRESH_REBUND = 3;
    
    private int mState = STATE_NORMAL;
    /**
     * paddingTop as it stood at touch-down or at the last re-base, added to the drag so the pull
     * resumes from that height.
     */
    private int downPaddingTop = 0;
    
    private PaintFlagsDrawFilter filter;
    
    private Paint paint; // 画笔
    
    private Scroller mScroller; // 通过Scroller控制
    
    private TextView tvLoadMore;
    
    private LinearLayout llLoading;
    
    private int loadState = NO_LOADING;
    
    private OnRefreshListener onRefreshListener;
    
    private int mTouchSlop;
    
    private View headerView;
    
    private int screenWidth;
    private int screenHeight;
    
    private int downY;
    private boolean refreshAble = true; // 控制头部空间是否允许刷新
    
    private PopupWindow mPopWind;
    
    public void setPopWind(PopupWindow popWind){
    	mPopWind=popWind;
    }
    
    private final static String TAG = "MainActionPullListView";
    
    public MainActionPullListView(Context context) {
        super(context);
        
        // Display pixels are used, not the view's own size, which is not known this early.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        
        rotationLeft = screenWidth/12;
        
        init();
    }
    
	public MainActionPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        rotationLeft = screenWidth/12;
        init();
    }
    
    public MainActionPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        rotationLeft = screenWidth/12;
        init();
    }
    
    private void init(){
    	// The drawable is cast to BitmapDrawable, so R.drawable.refresh must be a bitmap image; it
    	// is scaled with filtering to 2/5, so 100x100 becomes 40x40.
    	BitmapDrawable bd = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.refresh);
        refreshBitmap = bd.getBitmap();
        refreshBitmap = Bitmap.createScaledBitmap(refreshBitmap, refreshBitmap.getWidth()*2/5, refreshBitmap.getHeight()*2/5, true);
        
        // The default interpolator is used here, so the spring-back eases instead of moving
        // linearly.
        this.mScroller = new Scroller(getContext());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        // Must follow the scaling, because the rectangles are sized from the scaled bitmap.
        initRect();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        
        footerView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.xpulllist_footer, null);
        llLoading = (LinearLayout)footerView.findViewById(R.id.llLoading);
        tvLoadMore = (TextView)footerView.findViewById(R.id.tvLoadMore);
        // Tapping the 'load more' text calls onLoadMore and shows the progress row; with no
        // listener the tap does nothing.
        tvLoadMore.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (onRefreshListener != null){
                    onRefreshListener.onLoadMore();
                    setLoading();
                }
            }
        });
        
        addFooterView(footerView);
        
        // Draw filter that turns on anti-aliasing and bitmap filtering when set on a Canvas.
        this.filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }
    
    public void setHeaderView(View headerView){
    	this.headerView=headerView;
    }
    
    public void setLoading(){
        llLoading.setVisibility(View.VISIBLE);
        tvLoadMore.setVisibility(View.GONE);
    }
    
    public void setLoadAble(){
        tvLoadMore.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
    }
    
    public int getState(){
        return mState;
    }
    
    public void setState(int state){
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
    
    private void initRect(){
        refreshSrc = new Rect();
        refreshDst = new RectF();
        refreshSrc.left = 0;
        refreshSrc.top = 0;
        refreshSrc.right = refreshBitmap.getWidth();
        refreshSrc.bottom = refreshBitmap.getHeight();
        
        // Centred on (0,0) so that a canvas translated to the icon's centre can rotate it in
        // place; integer halves lose a pixel on odd sizes, so a width of 41 gives -20 to 20.
        refreshDst.left = -refreshBitmap.getWidth() / 2;
        refreshDst.top = -refreshBitmap.getHeight() / 2;
        refreshDst.right =refreshBitmap.getWidth() / 2;
        refreshDst.bottom = refreshBitmap.getHeight() / 2;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 滑动
     */
    @Override
    public void computeScroll() {
        // While the animation runs, each frame copies its current y into the header's top padding,
        // and invalidate schedules the next frame, which calls this method again.
        if (this.mScroller.computeScrollOffset()) {
            if (headerView != null){
                headerView.setPadding(0, mScroller.getCurrY(), 0, 0);
                Log.i("test mScroller", mScroller.getCurrY() + "");
            }
            invalidate();
        }
    }
    
    /**
     * 拦截TouchEvent
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Stop any spring-back and set this gesture's baseline; downPaddingTop carries
            	// over the tracked height, which is 0 after any release that started a
            	// spring-back.
            	this.mScroller.forceFinished(true);
                this.downY = (int)ev.getY();
                downPaddingTop = paddingTop;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    long curTime = 0;
    /**
     * touch事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.v(TAG, "footerView bottom=" + footerView.getBottom()+",footerView top=" + footerView.getTop()+",firstVisible="+getFirstVisiblePosition()+",visible count="+getChildCount());;
        
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                Log.i("test adc paddingTop", paddingTop + "");
                Log.i("test adc -headToTop", (-headToTop) + "");
                Log.i("test adc -getFirstVisiblePosition", this.getFirstVisiblePosition() + "");
                // With headToTop at 0, this needs a positive tracked height and a release below
                // the touch-down point; any other release leaves the header padding where it is.
                if (paddingTop > -headToTop && ev.getY() > downY ){
                    // Compares the damped height: a 260 px drag from 0 damps to 220 and refreshes,
                    // while a 190 px drag does not.
                    if (paddingTop >= MAX_ROTATION_TOP) {
                        // Stops a second onRefresh while one is in progress; refreshComplete's
                        // REFRESH_REBUND lets the next pull fire again.
                        if (mState != STATE_REFRESHING) { 
                            mState = STATE_REFRESHING;
                            if (this.onRefreshListener != null) {
                                onRefreshListener.onRefresh();
                            }
                        }
                    }
                    // The header springs back to 0 on every qualifying release, whether or not a
                    // refresh fired, and the tracked height goes back to 0 with it.
                    mScroller.startScroll(0, headerView.getPaddingTop(), 0, -headerView.getPaddingTop());
                    paddingTop = 0;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPopWind != null && mPopWind.isShowing()) {
                    mPopWind.dismiss();
                }
                int downMoveValue = (int)(ev.getY() - downY);
                // A pull is possible only while the first row is wholly visible and refreshing is
                // allowed.
                if ((this.getFirstVisiblePosition() == 0) && (headerView == null || headerView.getTop() >= 0) && refreshAble){
                	if (downMoveValue >= mTouchSlop) {
                        // The tracked height is the drag plus the height held at the baseline.
                        paddingTop = downMoveValue + downPaddingTop;
                        // 超过最大高度后按三分之一的比例继续拉动
                        if (paddingTop > MAX_ROTATION_TOP) {
                            // For example, a 350 px drag from 0 tracks 200 + 150/3 = 250, while
                            // the header padding below still shows the full 350.
                            paddingTop = MAX_ROTATION_TOP + (paddingTop - MAX_ROTATION_TOP) / 3;
                        } 
                        if (headerView != null){
                        	// Padding follows the raw drag, not paddingTop, so the visible pull is
                        	// not damped.
                        	headerView.setPadding(0, downMoveValue, 0, 0);
                        }
                        // Consuming the move stops the list scrolling under the pull.
                        return true;
                    } else if (paddingTop > -headToTop) {
                        paddingTop = downMoveValue + downPaddingTop;
                        if (paddingTop < -headToTop) {
                            paddingTop = -headToTop;
                        }
                        return true;
                    }  
                }else{
                    // While the list can't be pulled, the baseline moves with the finger, so once
                    // the top row arrives the pull is measured from there, not from the original
                    // touch-down.
                    downY = (int)ev.getY();
                    downPaddingTop = paddingTop;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
    
    /**
     * 刷新完成
     */
    public void refreshComplete(){
        // Only the state changes, because the spring-back already started on release;
        // REFRESH_REBUND lets a later pull call onRefresh again.
        mState = STATE_REFRESH_REBUND;

        postInvalidate();
    }
    
    /**
     * 当进行刷新回调
     */
    public interface OnRefreshListener{
        public void onRefresh();
        
        public void onLoadMore();
    }
    
    /**
     * 设置实现刷新接口的类
     * @param onRefreshListener
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener){
        this.onRefreshListener = onRefreshListener;
    }
    
    public boolean isRefreshAble() {
        return refreshAble;
    }

    /**
     * When false, no move starts or continues a pull, and the finger only re-bases the start
     * point.
     */
    public void setRefreshAble(boolean refreshAble) {
        this.refreshAble = refreshAble;
    }
    
    
}
