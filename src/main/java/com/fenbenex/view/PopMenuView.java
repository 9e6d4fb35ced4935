/*
 * Draws a floating menu button in the view's bottom-right corner. Tapping it animates a column of
 * item bitmaps up out of the button while the background dims and the button rotates. The field
 * status is a small state machine (0 collapsed, 1 opening, 2 open, 3 closing): open and close only
 * set status and a start time and then invalidate, and onDraw moves each animation forward from
 * elapsed uptime until animTime has passed. onMeasure places the button and rebuilds the item
 * rectangles, and onTouchEvent turns a press and release into opening, closing or an item click
 * reported to the listener.
 */
package com.fenbenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenbenex.R;

import java.util.ArrayList;
import java.util.List;

public class PopMenuView extends View {

	/**
	 * Padding in dp; every use multiplies it by density to get pixels.
	 */
	private int paddingBottom = 10;

	private Rect menuRect;

	/**
	 * menuDstRect is centred on the origin, so drawing it after translating to the button centre
	 * makes the rotation spin the button about its own middle.
	 */
	private Rect menuSrcRect;
	private Rect menuDstRect;
	private Rect menuSelectSrcRect;
	private Bitmap menuBtnBitmap;
	private Bitmap menuSelectBitmap;
	private Paint paint;
	private float density;
	private int paddingRight = 10;
	/**
	 * Uptime in ms when the current animation began; takeTime is the elapsed part, clamped to
	 * animTime.
	 */
	private long startTime;
	private float takeTime;
	private int animTime = 500;
	private float alpha = 0.5f;// 背景透明度
	private int bgColor;
	// 0:已收缩 1:展开中 2:已展开 3:收缩中
	private int status = 0;
	/**
	 * Parallel per-item lists indexed the same way; dstRectList holds each item's resting
	 * position, filled by initRectList.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private List<Bitmap> selectBitmapList = new ArrayList<Bitmap>();
	private List<Rect> srcSelectRectList = new ArrayList<Rect>();
	private List<Rect> srcRectList = new ArrayList<Rect>();
	private List<Rect> dstRectList = new ArrayList<Rect>();
	/**
	 * Scratch rectangle reused for every item on every frame, so drawing allocates nothing.
	 */
	private Rect dstRect = new Rect();

	private OnMenuClickListener onItemClickListener;

	/**
	 * -1 means no press is being tracked for the current gesture.
	 */
	private int downX = -1, downY = -1;
	/**
	 * -2 means nothing pressed, -1 means the menu button, and 0 or more is an item index.
	 */
	private int selectItem = -2;
	private boolean bEnableTouch = true;

	public void enableTouch() {
		bEnableTouch = true;
	}

	public void disableTouch() {
		bEnableTouch = false;
	}

	private int mTouchSlop;

	/**
	 * 菜单的事件监听
	 */
	public interface OnMenuClickListener {

		/**
		 * 菜单展开之前
		 */
		void preOpenAnim();

		/**
		 * 菜单展开之后
		 */
		void afterOpenAnim();

		/**
		 * 收缩后操作(选中了内容项)
		 */
		void afterCloseAnim(int selectItem);

		/**
		 * 收缩后操作(隐藏菜单后操作)
		 */
		void afterCloseAnim();

		/**
		 * 菜单项点击事件
		 */
		void onItemClick(int selectIndex);

	}

	public PopMenuView(Context context) {

		this(context, null);
	}

	public PopMenuView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public PopMenuView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Spec sizes are used whatever the mode. Example: width 1080, density 3, button 150 wide
		// gives left 1080-30-150=900 and right 1050.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (width != 0 && height != 0) {
			menuRect.left = (int) (width - paddingRight * density - menuBtnBitmap
					.getWidth());
			menuRect.right = (int) (width - paddingRight * density);
			menuRect.top = (int) (height - paddingBottom * density - menuBtnBitmap
					.getHeight());
			menuRect.bottom = (int) (height - paddingBottom * density);
			Log.v("menuView", "menuRect.top:" + menuRect.top);
		}
		// Runs on every measure, so item positions follow the latest button position and bitmap
		// list.
		initRectList();
		setMeasuredDimension(width, height);
	}

	public void init() {

		density = getResources().getDisplayMetrics().density;
		// The pressed-button bitmap equals the normal one until setMenuBitmap supplies another.
		BitmapDrawable menuBtnDrawable = (BitmapDrawable) getResources()
				.getDrawable(R.drawable.btn_action_menu_nor);
		menuBtnBitmap = menuBtnDrawable.getBitmap();
		menuSelectBitmap = menuBtnBitmap;
		menuRect = new Rect();

		menuSrcRect = new Rect();
		menuSrcRect.left = 0;
		menuSrcRect.top = 0;
		menuSrcRect.right = menuBtnBitmap.getWidth();
		menuSrcRect.bottom = menuBtnBitmap.getHeight();

		menuSelectSrcRect = new Rect();
		menuSelectSrcRect.left = 0;
		menuSelectSrcRect.top = 0;
		menuSelectSrcRect.right = menuSelectBitmap.getWidth();
		menuSelectSrcRect.bottom = menuSelectBitmap.getHeight();

		menuDstRect = new Rect();
		menuDstRect.left = (int) (-0.5 * menuBtnBitmap.getWidth());
		menuDstRect.top = (int) (-0.5 * menuBtnBitmap.getHeight());
		menuDstRect.right = (int) (0.5 * menuBtnBitmap.getWidth());
		menuDstRect.bottom = (int) (0.5 * menuBtnBitmap.getHeight());

		paint = new Paint();
		paint.setAntiAlias(true);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Starts opening only from the collapsed state, and unlike the touch path it fires no
	 * preOpenAnim.
	 */
	public void startAnim() {

		if (status == 1 || status == 3)
			return;
		if (status == 0) {
			status = 1;
			startTime = SystemClock.uptimeMillis();
			invalidate();
		}
	}

	/**
	 * 设置菜单按钮的背景图
	 */
	public void setMenuBitmap(Bitmap menuBitmap, Bitmap menuSelectBitmap) {

		// No layout is requested here, so menuRect keeps its old size until the next measure.
		menuBtnBitmap = menuBitmap;
		this.menuSelectBitmap = menuSelectBitmap;
		menuSrcRect = new Rect();
		menuSrcRect.left = 0;
		menuSrcRect.top = 0;
		menuSrcRect.right = menuBtnBitmap.getWidth();
		menuSrcRect.bottom = menuBtnBitmap.getHeight();

		menuSelectSrcRect = new Rect();
		menuSelectSrcRect.left = 0;
		menuSelectSrcRect.top = 0;
		menuSelectSrcRect.right = menuSelectBitmap.getWidth();
		menuSelectSrcRect.bottom = menuSelectBitmap.getHeight();

		menuDstRect = new Rect();
		menuDstRect.left = (int) (-0.5 * menuBtnBitmap.getWidth());
		menuDstRect.top = (int) (-0.5 * menuBtnBitmap.getHeight());
		menuDstRect.right = (int) (0.5 * menuBtnBitmap.getWidth());
		menuDstRect.bottom = (int) (0.5 * menuBtnBitmap.getHeight());
	}

	/**
	 * 设置菜单内容项的背景图列表
	 * 
	 * @param bitmapList
	 *            普通时的背景图列表
	 * @param bitmapSelectList
	 *            点击时的背景图列表
	 */
	public void setBitmapList(List<Bitmap> bitmapList,
			List<Bitmap> bitmapSelectList) {
		// The lists are kept by reference. drawAnim reads selectBitmapList by the same index as
		// bitmapList, so it needs at least as many entries.
		this.bitmapList = bitmapList;
		this.selectBitmapList = bitmapSelectList;
		srcRectList.clear();
		for (int i = 0; i < bitmapList.size(); i++) {
			Rect srcRect = new Rect();
			srcRect.left = 0;
			srcRect.top = 0;
			srcRect.right = bitmapList.get(i).getWidth();
			srcRect.bottom = bitmapList.get(i).getHeight();
			srcRectList.add(srcRect);
		}
		srcSelectRectList.clear();
		for (int i = 0; i < selectBitmapList.size(); i++) {
			Rect srcSelectRect = new Rect();
			srcSelectRect.left = 0;
			srcSelectRect.top = 0;
			srcSelectRect.right = selectBitmapList.get(i).getWidth();
			srcSelectRect.bottom = selectBitmapList.get(i).getHeight();
			srcSelectRectList.add(srcSelectRect);
		}
		requestLayout();
	}

	/**
	 * Stacks the items upward, each right-aligned to the button's right edge plus padding.
	 * Example: button top 1500, density 3, items 120 high: item 0 spans 1350–1470 and item 1 spans
	 * 1230–1350.
	 */
	private void initRectList() {

		dstRectList.clear();
		for (int i = 0; i < bitmapList.size(); i++) {
			Rect dstRect = new Rect();
			dstRect.right = (int) (menuRect.right + paddingRight * density);
			dstRect.left = dstRect.right - bitmapList.get(i).getWidth();
			if (i == 0) {
				dstRect.bottom = (int) (menuRect.top - paddingBottom * density);
			} else {
				dstRect.bottom = dstRectList.get(i - 1).top;
			}
			dstRect.top = dstRect.bottom - bitmapList.get(i).getHeight();
			dstRectList.add(dstRect);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning false leaves the gesture to views underneath.
		if (!bEnableTouch)
			return false;

		// Touches are ignored while opening or closing.
		if (status == 1 || status == 3) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下
			// A press on the button sets selectItem to -1, so the collapsed draw shows the pressed
			// bitmap.
			if (menuRect.contains((int) event.getX(), (int) event.getY())) {
				downX = (int) event.getX();
				downY = (int) event.getY();
				selectItem = -1;
				invalidate();
				return true;
			}
			// When the menu is open, a press on an item highlights it until release.
			if (status == 2) {
				for (int i = 0; i < dstRectList.size(); i++) {
					if (dstRectList.get(i).contains((int) event.getX(),
							(int) event.getY())) {
						downX = (int) event.getX();
						downY = (int) event.getY();
						selectItem = i;
						invalidate();
						break;
					}
				}
			} else {
				downX = -1;
				downY = -1;
			}

			break;

		case MotionEvent.ACTION_MOVE: // 移动
			if (downX >= 0 && downY >= 0) {
				// Moving past the touch slop cancels the press and drops any highlight.
				if (Math.abs(event.getX() - downX) > mTouchSlop
						|| Math.abs(event.getY() - downY) > mTouchSlop) {
					downX = -1;
					downY = -1;
					selectItem = -2;
					invalidate();
				} else {
					Log.v("PopMenuView", "move:" + (event.getX() - downX)
							+ "mTouchSlop:" + mTouchSlop);
					return true;
				}
			}
			break;

		case MotionEvent.ACTION_UP:// 抬起
			// A release with no tracked press, such as a tap outside the items, closes an open menu.
			if (downX < 0 || downY < 0) {
				if (status != 0) {
					dismissMenu();
				}
				return true;
			}
			// Release after a tracked press while collapsed: open, then notify the listener.
			if (status == 0) {
				selectItem = -2;
				open();
				if (onItemClickListener != null) {
					onItemClickListener.preOpenAnim();
				}
			} else {
				// A press that began on the button closes the menu.
				if (menuRect.contains(downX, downY)) {
					selectItem = -2;
					dismissMenu();
				} else {
					// The item is hit-tested at the release point. selectItem keeps the index
					// taken on press, and closing uses that index.
					for (int i = 0; i < dstRectList.size(); i++) {
						if (dstRectList.get(i).contains((int) event.getX(),
								(int) event.getY())
								&& onItemClickListener != null) {
							onItemClickListener.onItemClick(i);
							break;
						}
					}
					dismissMenu();
				}
			}
			return true;
		default:
			break;
		}
		// Other actions are consumed only while the menu is not collapsed.
		if (status == 0) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Neither open nor close checks the current status; each restarts its animation from now.
	 */
	public void open() {

		status = 1;
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	public void close() {

		status = 3;
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn while the canvas has zero size.
		if (canvas.getWidth() == 0 || canvas.getHeight() == 0)// 画布尺寸为0时不绘制
			return;
		if (status == 0) {
			if (selectItem == -1) {
				canvas.drawBitmap(menuSelectBitmap, menuSelectSrcRect,
						menuRect, paint);
			} else {
				canvas.drawBitmap(menuBtnBitmap, menuSrcRect, menuRect, paint);
			}
			return;
		}
		// The fully open frame is drawn once and not invalidated, so redrawing stops until a state
		// change.
		if (status == 2) {
			drawAnim(canvas, 1);
		}
		if (status == 1 || status == 3) {
			// Example: animTime 500 and 250 ms elapsed give 0.5, which getFlag turns into 0.65625.
			takeTime = SystemClock.uptimeMillis() - startTime;

			if (takeTime > animTime) {
				takeTime = animTime;
			}
			if (status == 1) {
				drawAnim(canvas, getFlag(takeTime / animTime));
				// The clamp makes takeTime equal animTime exactly on the last frame, which ends
				// opening.
				if (takeTime == animTime) {
					selectItem = -2;
					status = 2;
					if (onItemClickListener != null) {
						onItemClickListener.afterOpenAnim();
					}
				}
			} else {
				// Closing runs linearly from 1 to 0. It uses the item animation if an item was
				// pressed and the ordinary reverse animation otherwise.
				if(selectItem<0)
				drawAnim(canvas, 1 - takeTime / animTime);
				else
				drawSelectAnim(canvas, 1 - takeTime / animTime);
				if (takeTime == animTime) {
					status = 0;
					if (selectItem >= 0) {
						if (onItemClickListener != null) {
							onItemClickListener.afterCloseAnim(selectItem);
						}
						selectItem = -2;
					} else if (onItemClickListener != null) {
						onItemClickListener.afterCloseAnim();
					}
					// The view hides itself once closed; showMenu makes it visible again.
					setVisibility(View.GONE);
				}
			}
			// Each animating frame schedules the next one. The frame after completion sees the new
			// status.
			invalidate();
		}
	}

	// 选中项放大淡出,其余项水平收缩
	private void drawSelectAnim(Canvas canvas, float flag) {
		// The byte times 0x01000000 lands in the alpha channel of black. Example: flag 1 gives
		// 127, i.e. 0x7F000000.
		bgColor = ((int) (255 * flag * alpha)) * 0x01000000;
		canvas.drawColor(bgColor);
		// The button turns counterclockwise by up to 135 degrees as flag goes to 1.
		float degree = 135 * flag;
		for (int i = 0; i < bitmapList.size(); i++) {
			// As flag falls, the chosen item fades and grows by a quarter of its size on each
			// side. The others narrow toward their centre by half their width per side, reaching
			// zero width at flag 0.
			if (selectItem == i) {
				paint.setAlpha((int) (255 * flag));
				dstRect.left = (int) (dstRectList.get(i).left - bitmapList
						.get(i).getWidth() * (1 - flag) / 4);
				dstRect.right = (int) (dstRectList.get(i).right + bitmapList
						.get(i).getWidth() * (1 - flag) / 4);
				dstRect.top = (int) (dstRectList.get(i).top - bitmapList.get(i)
						.getHeight() * (1 - flag) / 4);
				dstRect.bottom = (int) (dstRectList.get(i).bottom + bitmapList
						.get(i).getHeight() * (1 - flag) / 4);
			} else {
				dstRect.left = (int) (dstRectList.get(i).left + bitmapList
						.get(i).getWidth() * (1 - flag) / 2);
				dstRect.right = (int) (dstRectList.get(i).right - bitmapList
						.get(i).getWidth() * (1 - flag) / 2);
				dstRect.top = dstRectList.get(i).top;
				dstRect.bottom = dstRectList.get(i).bottom;
			}
			canvas.drawBitmap(bitmapList.get(i), srcRectList.get(i), dstRect,
					paint);
			// Alpha is reset so the remaining items and the button draw opaque.
			paint.setAlpha(255);
		}
		canvas.save();
		canvas.translate((menuRect.left + menuRect.right) / 2,
				(menuRect.top + menuRect.bottom) / 2);
		canvas.rotate(-degree);
		if (selectItem == -1 && status == 2) {
			canvas.drawBitmap(menuSelectBitmap, menuSelectSrcRect, menuDstRect,
					paint);
		} else {
			canvas.drawBitmap(menuBtnBitmap, menuSrcRect, menuDstRect, paint);
		}
		canvas.restore();
	}

	/**
	 * Eases with an overshoot. Example: 0.4 gives 0.525, 0.8 peaks at 1.05 and 1 gives 1.04, so
	 * the last opening frame is slightly larger than the open state.
	 */
	private float getFlag(float flag) // y=1.05*x/0.8 (x<=0.8);y=1.05-0.05*(x-0.8)
											// (x>0.8)
	{
		if (flag == 0)
			return 0;
		if (flag > 0.8) {
			return (float) (1.05 - (flag - 0.8) * 0.05);
		} else {
			return (float) (1.05 * flag / 0.8);
		}
	}

	/**
	 * Items grow out of the button: each bottom moves from the button's vertical centre toward its
	 * resting bottom, while width and height scale by flag. Example: flag 0.5, centre 1575,
	 * resting bottom 1470 gives bottom 1522.
	 */
	private void drawAnim(Canvas canvas, float flag) {
		Log.v("PopMenuView", "drawAnim selectItem:" + selectItem);
		bgColor = ((int) (255 * flag * alpha)) * 0x01000000;
		canvas.drawColor(bgColor);
		float degree = 135 * flag;
		for (int i = 0; i < bitmapList.size(); i++) {
			dstRect.right = (int) (dstRectList.get(i).right - menuBtnBitmap
					.getWidth()
					/ 2 * (1 - flag));
			dstRect.left = (int) (dstRect.right - bitmapList.get(i).getWidth()
					* flag);
			dstRect.bottom = (int) ((menuRect.top + menuRect.bottom) / 2 - ((menuRect.top + menuRect.bottom)
					/ 2 - dstRectList.get(i).bottom)
					* flag);
			dstRect.top = (int) (dstRect.bottom - bitmapList.get(i).getHeight()
					* flag);
			// The highlighted bitmap appears only when the menu is fully open.
			if (selectItem == i && status == 2) {
				canvas.drawBitmap(selectBitmapList.get(i),
						srcSelectRectList.get(i), dstRect, paint);
			} else {
				canvas.drawBitmap(bitmapList.get(i), srcRectList.get(i),
						dstRect, paint);
			}

		}
		canvas.save();
		canvas.translate((menuRect.left + menuRect.right) / 2,
				(menuRect.top + menuRect.bottom) / 2);
		canvas.rotate(-degree);
		if (selectItem == -1 && status == 2) {
			canvas.drawBitmap(menuSelectBitmap, menuSelectSrcRect, menuDstRect,
					paint);
		} else {
			canvas.drawBitmap(menuBtnBitmap, menuSrcRect, menuDstRect, paint);
		}
		canvas.restore();
	}

	/**
	 * Unlike a tap on the button, this path does not call preOpenAnim.
	 */
	public void showMenu() {
		setVisibility(View.VISIBLE);
		open();
	}

	public void dismissMenu() {

		close();
	}

	public void setOnItemClickListener(OnMenuClickListener onItemClickListener) {

		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Duration in milliseconds, read afresh on every animation frame.
	 */
	public void setAnimTime(int animTime) {
		this.animTime = animTime;
	}
}
