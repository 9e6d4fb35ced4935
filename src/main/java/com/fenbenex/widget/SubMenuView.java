/*
 * A LinearLayout that acts as a pressable sub-menu item. It scales itself up to 1.2x while a
 * finger moves inside it, and back to 1.0x when the finger is released or leaves it. onTouchEvent
 * drives the menuStatus state machine, and selectSubMenuItem starts the animations, whose end
 * callbacks finish each transition. When a non-cancelled release lands inside its bounds, the
 * registered MenuClickListener receives the menu index 100 ms later, the same length as the shrink
 * animation.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/**
 * 二级菜单，按压时带缩放效果
 */
public class SubMenuView extends LinearLayout {
    /**
     * The delayed click reads this index when it runs, so a setMenuIndex call made in between
     * changes what that pending click reports.
     */
    private int nMenuIndex = 0;
    /**
     * Values are 0 for idle at normal size, 2 for scaling up, 1 for fully scaled up and 3 for
     * scaling down; the animation end callbacks move the state from 2 to 1 and from 3 to 0.
     */
    private int menuStatus = 0;
    /**
     * When this is false, onTouchEvent consumes every event without animating or clicking.
     */
    private boolean touchEnable = true;
    /**
     * Duration in milliseconds for both animations, and also the delay before the click is
     * delivered.
     */
    private static final int ANIMATION_DURATION = 100;
    private MenuClickListener mMenuClickListener;

    public SubMenuView(Context context) {
	super(context);
    }

    public SubMenuView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public SubMenuView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	
    }

    public void setMenuIndex(int nIndex) {
	nMenuIndex = nIndex;
    }

    public void setTouchEnable(boolean bEnable) {
	touchEnable = bEnable;
    }

    @Override
    public void clearAnimation() {
	super.clearAnimation();
	// Sets the state straight back to idle rather than waiting on an end callback, so the next
	// move inside the view can start a new scale-up.
	menuStatus = 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
	// Returning true still claims the whole gesture, so nothing underneath receives it.
	if (touchEnable == false)
	    return true;
	switch (event.getAction()) {
	// A press only logs. The scale-up waits for the first ACTION_MOVE inside the bounds, so a tap
	// with no move events still clicks but never animates.
	case MotionEvent.ACTION_DOWN:
	    Log.i("test v.getid=", "ACTION_DOWN");
	    int downX = (int) event.getX();
	    int downY = (int) event.getY();
	    Log.i("test v.getid=", "downX=" + downX + ",downy=" + downY
		    + ",v.getx=" + this.getX() + ",v.gety" + this.getY()
		    + ",width=" + this.getWidth() + ",height="
		    + this.getHeight());
	    break;
	case MotionEvent.ACTION_UP:
	case MotionEvent.ACTION_CANCEL:
	    Log.i("test v.getid=", "ACITION_UP=" + event.getAction());
	    int upX = (int) event.getX();
	    int upY = (int) event.getY();
	    // A release outside the bounds shrinks the item back if it is scaled or scaling up, and
	    // then skips the click.
	    if (upX < 0 || upX > this.getWidth() || upY < 0
		    || upY > this.getHeight()) {
		Log.i("test v.getid=", "upX=" + upX + ",upY=" + upY
			+ ",v.getx=" + this.getX() + ",v.gety" + this.getY()
			+ ",width=" + this.getWidth() + ",height="
			+ this.getHeight());
		if (menuStatus != 0 && menuStatus != 3) {
		    selectSubMenuItem(true);
		}
		break;
	    }
	    if (menuStatus != 0 && menuStatus != 3) {
		selectSubMenuItem(true);
	    }
	    // A cancel shrinks the item but never clicks. For an up event the click is posted
	    // ANIMATION_DURATION later, which is 100 ms.
	    if (null != mMenuClickListener
		    && event.getAction() != MotionEvent.ACTION_CANCEL) {
		postDelayed(new Runnable() {
		    public void run() {
			mMenuClickListener.onMenuItemClick(nMenuIndex);
		    }
		}, ANIMATION_DURATION);
	    }
	    break;
	case MotionEvent.ACTION_MOVE:
	    int moveX = (int) event.getX();
	    int moveY = (int) event.getY();
	    if (moveX < 0 || moveX > this.getWidth() || moveY < 0
		    || moveY > this.getHeight()) {
		Log.i("test v.getid=", "moveX=" + moveX + ",movey=" + moveY
			+ ",v.getx=" + this.getX() + ",v.gety" + this.getY()
			+ ",width=" + this.getWidth() + ",height="
			+ this.getHeight());
		// Leaving the bounds shrinks the item only once the scale-up has finished (state 1). While
		// it is still scaling up (state 2) nothing happens here, and the release handles it later.
		if (menuStatus == 1) {
		    selectSubMenuItem(true);
		}
		break;
	    }
	    // Only starts from idle, so repeated moves inside the bounds don't restart the scale-up.
	    if (menuStatus == 0) {
		selectSubMenuItem(false);
	    }
	    break;
	}
	return true;
    }

    /**
     * 选中或撤销二级菜单.
     *
     * @param isDeselect
     *            false表示选中操作，true表示撤销操作.
     */
    private void selectSubMenuItem(boolean isDeselect) {
	Animation anim = null;
	if (!isDeselect) {
	    // The state is set before the animation starts, so moves during the next 100 ms do not
	    // start a second one.
	    menuStatus = 2;
	    // Grows from 1.0 to 1.2 on both axes around the view's centre (pivot 0.5, 0.5 relative to
	    // itself).
	    anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
		    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
		    0.5f);
	    anim.setDuration(ANIMATION_DURATION);
	    anim.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
		    menuStatus = 1;
		}
	    });
	}
	if (isDeselect) {
	    menuStatus = 3;
	    anim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
		    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
		    0.5f);
	    anim.setDuration(ANIMATION_DURATION);
	    anim.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
		    menuStatus = 0;
		}
	    });
	}
	if (null != anim) {
	    // With fill-after the final scale stays applied, so the view remains at 1.2 until the
	    // shrink animation starts from 1.2.
	    anim.setFillAfter(true);
	    startAnimation(anim);
	}
    }

    public interface MenuClickListener {
	void onMenuItemClick(int nIndex);
    }

    /**
     * Writes the same index field that setMenuIndex writes.
     */
    public void setOnMenuClickListener(MenuClickListener listener, int nIndex) {
	mMenuClickListener = listener;
	nMenuIndex = nIndex;
    }

}
