package com.fenbenex.support.lib.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 带切换动画的ViewPager。适配器在instantiateItem里用{@link #setObjectForPosition(Object, int)}
 * 登记每页的View，翻页时按偏移量给左右两页做动画。
 */
public class JazzyViewPager extends ViewPager {

	public static enum TransitionEffect {
		Standard, ZoomIn
	}

	/** ZoomIn时离开的页最小缩到的比例 */
	private static final float ZOOM_MIN = 0.5f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * 登记某一页对应的对象（页面View）
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		if (o == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (mEffect == TransitionEffect.ZoomIn) {
			animateZoom(left, right, offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * 左页随偏移缩小，右页从小放大到原大；停下时两页都恢复原大
	 */
	private void animateZoom(View left, View right, float offset) {
		if (left != null) {
			float scale = 1 - (1 - ZOOM_MIN) * offset;
			left.setPivotX(left.getWidth() * 0.5f);
			left.setPivotY(left.getHeight() * 0.5f);
			left.setScaleX(scale);
			left.setScaleY(scale);
		}
		if (right != null) {
			float scale = offset == 0 ? 1 : ZOOM_MIN + (1 - ZOOM_MIN) * offset;
			right.setPivotX(right.getWidth() * 0.5f);
			right.setPivotY(right.getHeight() * 0.5f);
			right.setScaleX(scale);
			right.setScaleY(scale);
		}
	}
}
