/*
 * A ListView that stretches a header view when the list is at its top and dragged, then springs
 * the header back. dispatchTouchEvent inspects each event before handing it on to normal ListView
 * handling. Moves set the header's top padding to half the drag distance, and the release starts a
 * Scroller from that padding to zero. computeScroll then applies the Scroller's current value as
 * the header padding on each frame until it reaches zero. setHeaderView must be called before
 * touch events or drawing, because both paths use the header.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

public class UserInfoListView extends ListView {
    private View mHeaderView;
    private int mTouchSlop;
    private Scroller mScroller;

    public UserInfoListView(Context context) {
	super(context);
	init();
    }

    public UserInfoListView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
    }

    public UserInfoListView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init();
    }

    public void setHeaderView(View headerView) {
	mHeaderView = headerView;
    }

    private void init() {

	// The linear interpolator makes the padding shrink at a constant rate.
	mScroller = new Scroller(getContext(), new LinearInterpolator());
	ViewConfiguration configuration = ViewConfiguration.get(getContext());
	// The minimum drag distance before the header starts to stretch.
	mTouchSlop = configuration.getScaledTouchSlop();
    }

    private int nDownX = 0;
    private int nDownY = 0;
    private int nStauts = 0;// 0表示正常状态，1表示用户按下触屏开始滑动，2表示手指抬起开始缩放滚动状态
    /**
     * Set once a stretch has been applied. It gates the spring-back on release and is cleared when
     * the padding returns to zero.
     */
    private boolean bNeedScroll = false;

    public boolean dispatchTouchEvent(MotionEvent ev) {
	switch (ev.getAction()) {

	case MotionEvent.ACTION_DOWN:
	    nStauts = 1;
	    nDownY = (int) ev.getY();
	    break;
	case MotionEvent.ACTION_CANCEL:
	case MotionEvent.ACTION_UP:
	    if(ev.getAction() == MotionEvent.ACTION_CANCEL){
		Log.i("test3 ACTION_CANCEL", "ACTION_CANCEL");
	    }else{
		Log.i("test3 ACTION_UP", "ACTION_UP");
	    }
	    if (this.getFirstVisiblePosition() == 0 && bNeedScroll) {
		nStauts = 2;
		// Scrolls y from the current padding down to 0. For example, padding 40 gives
		// startScroll(0, 40, 0, -40) over the Scroller's default duration.
		mScroller.startScroll(0, mHeaderView.getPaddingTop(), 0,
			-mHeaderView.getPaddingTop());
		Log.i("test3 computScroll zzzzzzzzzzzzzzzzzzzzzzzzzz", mScroller.getCurrY()+"");
		invalidate();
	    } else {
		Log.i("test3 error getFirstVisiblePosition() == 0", (this.getFirstVisiblePosition() == 0)+"");
		Log.i("test3 error mHeaderView.getTop()", mHeaderView.getTop()+"");
	    }
	    
	    break;
	case MotionEvent.ACTION_MOVE:
	    // A finger 80 px below the down point gives padding 40; dragging upward gives negative
	    // padding.
	    int deltY = (int) (ev.getY() - nDownY);
	    if (this.getFirstVisiblePosition() == 0 && mHeaderView.getTop() >= 0
		    && Math.abs(deltY) >= mTouchSlop ) {
		Log.i("test3 3333333333 action_move delty/2", (deltY / 2 )+"");
		mHeaderView.setPadding(0, deltY / 2, 0, 0);
		bNeedScroll = true;
	    }
	    // 滑动
	    break;
	}
	// Every event still reaches the ListView, so normal list scrolling continues alongside the
	// stretch.
	return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
	return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
	super.computeScroll();
	if (mScroller != null) {
	    // While the scroll is running, each frame copies the current y into the padding and
	    // requests another frame.
	    if (mScroller.computeScrollOffset()) {
		if (mHeaderView != null) {
		    mHeaderView.setPadding(0, mScroller.getCurrY(), 0, 0);
		}
		invalidate();
	    }
	}
	// Once the header is back at zero or less, the gesture state resets and the spring-back flag
	// is cleared.
	if (mHeaderView.getPaddingTop() <= 0) {
	    nStauts = 0;
	    bNeedScroll = false;
	}
    }
}
