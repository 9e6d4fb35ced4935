package com.fenbenex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.bean.WorthBuyTab;

import java.util.ArrayList;

/**
 * 可横向滚动的标签栏（值得买分类），选中的标签变色并在下方画一条指示线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface OnTabClickListener {
		public void onTabClickListener(int position);
	}

	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int COLOR_SELECTED = Color.parseColor("#ff6551");

	private LinearLayout tabsContainer;
	private OnTabClickListener onTabClickListener;
	private int currentIndex = 0;
	private Paint indicatorPaint;
	private int indicatorHeight;
	private int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(COLOR_SELECTED);
	}

	/**
	 * 每个值得买分类一个标签
	 */
	public void setWorthBuyTabs(ArrayList<WorthBuyTab> tabs) {
		tabsContainer.removeAllViews();
		if (tabs == null) {
			return;
		}
		for (int i = 0; i < tabs.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(tabs.get(i) == null ? "" : tabs.get(i).getName());
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(position);
					if (onTabClickListener != null) {
						onTabClickListener.onTabClickListener(position);
					}
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (currentIndex >= tabs.size()) {
			currentIndex = 0;
		}
		selectTab(currentIndex);
	}

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	private void selectTab(int position) {
		currentIndex = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED
					: COLOR_NORMAL);
		}
		final View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// 把选中的标签滚到中间
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentIndex);
		if (tab == null) {
			return;
		}
		int height = getHeight();
		canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height,
				indicatorPaint);
	}
}
