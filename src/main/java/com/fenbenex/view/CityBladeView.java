package com.fenbenex.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenbenex.R;

import java.util.ArrayList;

/**
 * 城市列表的索引条：定位城市加各省份。城市列表按省份名的前两个字建索引，所以每个索引都是两个字。
 */
public class CityBladeView extends BladeView {

	private static final String[] PROVINCES = { "北京", "天津", "河北", "山西", "内蒙", "辽宁", "吉林",
			"黑龙", "上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东",
			"广西", "海南", "重庆", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆",
			"香港", "澳门", "台湾" };

	public CityBladeView(Context context) {
		super(context);
	}

	public CityBladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CityBladeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String[] createLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		String locate = getContext().getString(R.string.locate_city);
		if (locate != null && locate.length() >= 2) {
			labels.add(locate.substring(0, 2));
		}
		for (String province : PROVINCES) {
			labels.add(province);
		}
		return labels.toArray(new String[labels.size()]);
	}
}
