/*
 * Stand-in for the SlidingMenu library's SlidingMenu: a layout that takes over an activity's
 * content and keeps a menu (and a secondary menu) behind it. showMenu / showSecondaryMenu slide
 * the content aside to show a menu, showContent slides it back; with TOUCHMODE_FULLSCREEN a
 * horizontal swipe on the content does the same.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

	public static final int SLIDING_CONTENT = 1;

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final FrameLayout mSecondaryMenu;
	private View mMenu;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private Drawable mShadowDrawable;
	private float mFadeDegree = 0;
	// 0: content shown; -1: menu on the left shown; 1: menu on the right shown
	private int mOpenSide = 0;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSecondaryMenu = new FrameLayout(context);
		mBehind.addView(mSecondaryMenu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mAbove = new FrameLayout(context);
		mAbove.setClickable(true);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's content into this layout and puts this layout in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
		if (content != null) {
			contentParent.removeView(content);
			mAbove.addView(content);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		if (mMenu != null) {
			mBehind.removeView(mMenu);
		}
		mMenu = LayoutInflater.from(getContext()).inflate(res, mBehind, false);
		mBehind.addView(mMenu, 0);
		layoutMenus();
	}

	public View getMenu() {
		return mMenu;
	}

	public View getSecondaryMenu() {
		return mSecondaryMenu;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		layoutMenus();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	// 主菜单在 RIGHT 模式下位于右侧，其余模式下位于左侧
	public void showMenu() {
		open(mMode == RIGHT ? 1 : -1);
	}

	public void showSecondaryMenu() {
		open(1);
	}

	public void showContent() {
		mOpenSide = 0;
		mAbove.setTranslationX(0);
		mAbove.setBackground(null);
		mBehind.setVisibility(View.INVISIBLE);
	}


	private void open(int side) {
		mOpenSide = side;
		layoutMenus();
		mBehind.setVisibility(View.VISIBLE);
		mBehind.setAlpha(1 - mFadeDegree / 2);
		if (mShadowDrawable != null && mShadowWidth > 0) {
			mAbove.setBackground(mShadowDrawable);
		}
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		mAbove.setTranslationX(-side * (width - mBehindOffset));
	}

	// Both menus take the width left free by the content, on the side being opened.
	private void layoutMenus() {
		int gravity = mOpenSide > 0 ? Gravity.RIGHT : Gravity.LEFT;
		for (int i = 0; i < mBehind.getChildCount(); i++) {
			View child = mBehind.getChildAt(i);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
			params.gravity = gravity;
			params.width = LayoutParams.MATCH_PARENT;
			if (mOpenSide > 0) {
				params.leftMargin = mBehindOffset;
				params.rightMargin = 0;
			} else {
				params.leftMargin = 0;
				params.rightMargin = mBehindOffset;
			}
			child.setLayoutParams(params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mOpenSide != 0) {
			// 菜单打开时，点按露出的内容区即收起菜单
			if (ev.getAction() == MotionEvent.ACTION_DOWN && isOnContent(ev.getX())) {
				return true;
			}
			return false;
		}
		if (mTouchModeAbove != TOUCHMODE_FULLSCREEN) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOpenSide != 0) {
			if (ev.getAction() == MotionEvent.ACTION_UP && isOnContent(ev.getX())) {
				showContent();
			}
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && mDragging) {
			mDragging = false;
			float dx = ev.getX() - mDownX;
			if (dx > 0 && (mMode == LEFT || mMode == LEFT_RIGHT)) {
				showMenu();
			} else if (dx < 0 && mMode == RIGHT) {
				showMenu();
			} else if (dx < 0 && mMode == LEFT_RIGHT) {
				showSecondaryMenu();
			}
		}
		return true;
	}

	private boolean isOnContent(float x) {
		int width = getWidth();
		return mOpenSide < 0 ? x >= width - mBehindOffset : x <= mBehindOffset;
	}
}
