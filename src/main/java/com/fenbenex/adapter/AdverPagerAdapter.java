package com.fenbenex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 广告翻页的适配器，每页是列表里的一个View。调用者往列表里追加View后notifyDataSetChanged即可。
 */
public class AdverPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public AdverPagerAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// 同一个View重新加入前先从原来的父容器里拿出来
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 列表内容会整体替换，刷新时所有页都重建
		return POSITION_NONE;
	}
}
