package com.fenbenex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 聚会首页的分页容器（精选、附近、我的）
 */
public class MainPartyViewPager extends ViewPager {

	public MainPartyViewPager(Context context) {
		super(context);
	}

	public MainPartyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
