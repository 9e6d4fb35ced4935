/*
 * Extends ListView with a pull-down gesture that stretches one child of a header view the caller
 * supplies, and with a footer that asks for more rows. A touch-down, caught in
 * onInterceptTouchEvent, stops any spring-back and records the start y. While the list sits at its
 * top, each move in onTouchEvent sets the child's top padding to half the drag. On release it
 * fires onRefresh if the pull passed a threshold, then starts a Scroller that computeScroll
 * replays frame by frame back to zero padding. setHeaderView must be called before the first drag,
 * and callers report progress through refreshComplete, setLoading and setLoadAble.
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
import android.widget.Scroller;
import android.widget.TextView;

import com.fenbenex.R;

public class HistoryDetailPullListView extends ListView {
    
    private LinearLayout footerView;
    /**
     * Load-state values the caller keeps in loadState through setLoadState; the list only stores
     * and returns them.
     */
    public static final int LOADING_ABLE = 1;
    public static final int LOADING = 2;
    public static final int NO_LOADING = 0;
    
    private int headToTop = 0; // 头部控件顶部到屏幕最顶部的距离
    
    private int paddingTop = 0; // 当前头部控件的高度
    /**
     * Top padding, in pixels, the child must reach for a release to count as a refresh; because
     * the drag is halved, this takes a 400 px pull.
     */
    public static final int MAX_VALUE_TO_REFRESH = 200; // 头部空间拉动最大高度
    
    public static final int STATE_REFRESHING = 0;
    public static final int STATE_NORMAL = 2;
    public static final int STATE_REFRESH_REBUND = 3;
    
    /**
     * Goes from NORMAL to REFRESHING on a qualifying release and to REFRESH_REBUND in
     * refreshComplete; nothing here returns it to NORMAL, and after refreshComplete a later pull
     * can refresh again.
     */
    private int mState = STATE_NORMAL;
    
    private Paint paint; // 画笔
    
    private Scroller mScroller; // 通过Scroller控制
    
    private TextView tvLoadMore;
    
    private LinearLayout llLoading;
    
    private int loadState = NO_LOADING;
    
    private OnRefreshListener onRefreshListener;
    
    private int mTouchSlop;
    
    private View headerView;
    
    /**
     * The R.id.rl_adver child of headerView; its top padding is the visible pull and is the only
     * thing the Scroller animates.
     */
    private View headerAdver;
    
    private int downY;
    private boolean refreshAble = true; // 控制头部空间是否允许刷新
    
    private PopupWindow mPopWind;
    
    public void setPopWind(PopupWindow popWind){
    	mPopWind=popWind;
    }
    
    private final static String TAG = "MainActionPullListView";
    
    public HistoryDetailPullListView(Context context) {
        super(context);
        init();
    }
    
    public HistoryDetailPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public HistoryDetailPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init(){
    	// Linear interpolation moves the spring-back at a constant speed instead of easing out.
    	this.mScroller = new Scroller(getContext(), new LinearInterpolator());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        // Smallest downward drag, in pixels, that counts as a pull; smaller moves are left to the
        // list.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        
        footerView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.xpulllist_footer, null);
        llLoading = (LinearLayout)footerView.findViewById(R.id.llLoading);
        tvLoadMore = (TextView)footerView.findViewById(R.id.tvLoadMore);
        // Tapping the 'load more' text asks the listener for rows and swaps the text for the
        // progress row; with no listener the tap does nothing.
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
    }
    
    public void dismissFooterView(){
        footerView.setVisibility(View.GONE);
    }
    
    /**
     * Must be called before any drag, since onTouchEvent reads headerView's position and
     * headerAdver's padding directly.
     */
    public void setHeaderView(View headerView){
    	this.headerView=headerView;
    	headerAdver = headerView.findViewById(R.id.rl_adver);
    }
    
    /**
     * Shows the progress row and hides the 'load more' text; setLoadAble does the reverse.
     */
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
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 滑动
     */
    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs; each frame copies its current y
        // into the child's top padding, and invalidate schedules the next frame, which calls this
        // method again.
        if (this.mScroller.computeScrollOffset()) {
            if (headerAdver != null){
                headerAdver.setPadding(0, mScroller.getCurrY(), 0, 0);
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
            	// A new touch halts any spring-back still running, so the finger takes over the
            	// header at its present padding.
            	this.mScroller.forceFinished(true);
                // Every later drag distance in onTouchEvent is measured from this y.
                this.downY = (int)ev.getY();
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
                // Only a release below the touch-down point can refresh; headerAdver is read here
                // without a check, so it must exist.
                if (ev.getY() > downY ){
                    if (headerAdver.getPaddingTop() >= MAX_VALUE_TO_REFRESH) {
                        // Stops a second onRefresh while one is already in progress.
                        if (mState != STATE_REFRESHING) { 
                            mState = STATE_REFRESHING;
                            if (this.onRefreshListener != null) {
                                onRefreshListener.onRefresh();
                            }
                        }
                    }
                }
                if (headerAdver != null) {
                    // Every release, refreshing or not, animates the padding from its current
                    // value to 0; for example, from 240 the scroll starts at 240 with a delta of
                    // -240.
                    mScroller.startScroll(0, headerAdver.getPaddingTop(), 0, -headerAdver.getPaddingTop());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Any drag closes the popup set through setPopWind.
                if (mPopWind != null && mPopWind.isShowing()) {
                    mPopWind.dismiss();
                }
                int downMoveValue = (int)(ev.getY() - downY);
                // A pull needs the first row showing, the header's top not scrolled off,
                // refreshing enabled and a downward move of at least the touch slop.
                if ((this.getFirstVisiblePosition() == 0) && ((headerView.getTop() >= 0) && refreshAble) && downMoveValue >= mTouchSlop) {
                    if (headerAdver != null){
                    	// Half the drag becomes padding, so a 300 px pull shows 150 px.
                    	headerAdver.setPadding(0, downMoveValue/2, 0, 0);
                    }
                    // Consuming the move keeps the list from scrolling under the pull.
                    return true;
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
        // Marks the refresh done so the next qualifying pull can call onRefresh again, and
        // restarts the spring-back from the child's current padding to 0.
        mState = STATE_REFRESH_REBUND;

        mScroller.startScroll(0, headerAdver.getPaddingTop(), 0, -headerAdver.getPaddingTop());
        
        // postInvalidate queues the redraw that drives computeScroll and, unlike invalidate, may
        // be called off the UI thread.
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
     * When false, moves never pad the header, so dragging cannot start a refresh.
     */
    public void setRefreshAble(boolean refreshAble) {
        this.refreshAble = refreshAble;
    }
    
    
}
