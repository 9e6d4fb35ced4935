package com.fenbenex.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 详情页头部图片翻页的适配器，每页一张图片View
 */
public class PartyDetailPagerAdapter extends AdverPagerAdapter {

	public PartyDetailPagerAdapter(ArrayList<View> views) {
		super(views);
	}
}
