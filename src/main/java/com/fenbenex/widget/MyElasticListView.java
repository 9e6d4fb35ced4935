/*
 * Extends ListView so that, once the list has over-scrolled, dragging down with the first item
 * showing moves the whole view down at half the finger speed. On release, a 250 ms translate
 * animation slides it back. The original bounds saved in mRect mark that the view is displaced;
 * they are restored and cleared when the animation ends. While that animation runs, touches go
 * straight to the default list handling.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 没有使用scroller来实现弹性滑动的。这种实现方法非常简单，直接在MOVE事件里实时触发位移就行了
 */
public class MyElasticListView extends ListView implements AbsListView.OnScrollListener {

	/** list产生了overscrolled */
	private boolean mOverScrolled;
	/** 记录list本身的位置 */
	private Rect mRect;
	/**
	 * Y of the reference touch. 0 means unset: it is filled on the next MOVE and reset on UP or
	 * CANCEL.
	 */
	private int mLastY;
	/** 是否结束了动画？ */
	private boolean mAnimFinish;

	public MyElasticListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyElasticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyElasticListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mRect = new Rect();
		mLastY = 0;
		mAnimFinish = true;
		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouchEvent(ev);
		if (!mAnimFinish) {
			//1 动画进行中，交给系统默认处理
			return super.onTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				Log.i("test3 ACTION_DOWN", "111111111111111111111");
				//2 记录按下时的纵坐标

				mLastY = (int) ev.getY();
				
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				Log.i("test3 ACTION_MOVE", "222222222222222222222222222");
				if (mLastY == 0) {
					mLastY = (int) ev.getY();
				}
				//4 获取y轴的移动距离
				int dy = (int) (mLastY - ev.getY());
				//5 当前正处于弹性滑动区域就要移动了
				if (isNeedMove(dy)) { 
					// Bounds are saved only on the first elastic move, so later moves cannot
					// overwrite the original position. Each move then shifts the current bounds by
					// half of dy. mLastY is not updated while elastic, so dy is measured from
					// where the elastic drag began.
					if (mRect.isEmpty()) {
						//7 记录一份列表本身的位置，回弹时使用
						mRect.set(getLeft(), getTop(), getRight(), getBottom());
					}
	                                           //dy / 2是为了让移动比手指慢
					layout(getLeft(), getTop() - dy / 2, getRight(), getBottom() - dy / 2);
					
					// Consuming the event keeps the list itself from scrolling while it is
					// displaced.
					return true;
				} else {
					//8 否则就是正常移动
					mLastY = (int) ev.getY();
					break;
				}

			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				Log.i("test3 ACTION_UP", "33333333333333333333333333333");
				//9 抬起手指，如果需要回弹，那么开始执行动画
				if (isNeedAnimation()) {
					startMove(); 
				}
				mLastY = 0;
				break;
			}
			}
		}
		return super.onTouchEvent(ev);
	}

	
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		//10 监听OverScolled然后记录
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Stays true until a bounce-back animation ends, which is the only place it is cleared.
		mOverScrolled = true;
	}
	private void handleTouchEvent(MotionEvent ev) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	private boolean isNeedAnimation() {
		//3 记录过原始位置说明列表被移动过，需要回弹
		return !mRect.isEmpty();
	}

	/**
	 * 判断是否需要弹性移动：已经overscrolled，且第一项可见并向下拉
	 * @param dy
	 *            y轴滚动距离
	 * @return
	 */
	private boolean isNeedMove(int dy) {
		if (mOverScrolled && getChildCount() > 0) {
			if (getFirstVisiblePosition() == 0 && dy < 0) {
				// 第一项
				return true;
			}
		}
		return false;
	}

	private void startMove() {
		//1 平移回到记录的原始位置
		Log.i("test3 startMover", mRect.top + "," + getTop());
		// Animates back by the stored offset: an original top of 0 and a current top of 120 give a
		// -120 px translation.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, mRect.top - getTop());
		anim.setDuration(250);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				mAnimFinish = false;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				//2 完成动画，把布局还原到原始位置
				clearAnimation();
				mAnimFinish = true;
				mOverScrolled = false;
				if (!mRect.isEmpty()) {
					layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
					mRect.setEmpty();
				}
			}
		});
		startAnimation(anim);
	}


}
