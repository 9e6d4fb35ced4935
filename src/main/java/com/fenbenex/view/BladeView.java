package com.fenbenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 列表右侧的竖排索引条。手指按住或滑过某个索引时回调它，并在屏幕中间弹出该索引。
 * 国家列表用“热门”和字母A～Z作索引。
 */
public class BladeView extends View {

	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private static final String[] LETTERS = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnItemClickListener mOnItemClickListener;
	private PopupWindow mPopupWindow;
	private TextView mPopupText;
	private Paint mPaint = new Paint();
	private int mChoose = -1;
	private String[] mLabels;

	public BladeView(Context context) {
		super(context);
	}

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BladeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 索引文字，子类可以换成自己的
	 */
	protected String[] createLabels() {
		return LETTERS;
	}

	private String[] getLabels() {
		if (mLabels == null) {
			mLabels = createLabels();
		}
		return mLabels;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String[] labels = getLabels();
		if (labels.length == 0) {
			return;
		}
		int width = getWidth();
		float singleHeight = getHeight() / (float) labels.length;
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		for (int i = 0; i < labels.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#ff6551") : Color.parseColor("#666666"));
			float x = (width - mPaint.measureText(labels[i])) / 2;
			float y = singleHeight * i + singleHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
			canvas.drawText(labels[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		String[] labels = getLabels();
		int index = (int) (event.getY() / getHeight() * labels.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != mChoose && index >= 0 && index < labels.length) {
				mChoose = index;
				performItemClicked(labels[index]);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			dismissPopup();
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private void performItemClicked(String s) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(s);
		}
		showPopup(s);
	}

	private void showPopup(String s) {
		if (getWindowToken() == null) {
			return;
		}
		if (mPopupWindow == null) {
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
					getResources().getDisplayMetrics());
			mPopupText = new TextView(getContext());
			mPopupText.setBackgroundColor(Color.parseColor("#99000000"));
			mPopupText.setTextColor(Color.WHITE);
			mPopupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			mPopupText.setGravity(Gravity.CENTER);
			mPopupWindow = new PopupWindow(mPopupText, size, size);
		}
		mPopupText.setText(s);
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
		}
	}

	private void dismissPopup() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 页面销毁时关掉弹出的索引
	 */
	public void popupDismiss() {
		dismissPopup();
		mPopupWindow = null;
	}
}
