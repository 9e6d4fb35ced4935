package com.fenbenex.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与dp换算
 */
public class DensityUtil {

	private DisplayMetrics mDisplayMetrics;

	public DensityUtil(Context context) {
		mDisplayMetrics = context.getResources().getDisplayMetrics();
	}

	/** 屏幕宽度(像素) */
	public int getScreenWidth() {
		return mDisplayMetrics.widthPixels;
	}

	/** 屏幕高度(像素) */
	public int getScreenHeight() {
		return mDisplayMetrics.heightPixels;
	}

	public int dip2px(float dpValue) {
		return (int) (dpValue * mDisplayMetrics.density + 0.5f);
	}
}
