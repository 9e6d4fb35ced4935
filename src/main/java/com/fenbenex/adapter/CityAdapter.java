package com.fenbenex.adapter;

import android.content.Context;

import com.fenbenex.R;
import com.fenbenex.bean.CityBean;

import java.util.ArrayList;

/**
 * 城市列表：type为0的是分组标题（省份、字母），type为1的是城市
 */
public class CityAdapter extends GroupedListAdapter<CityBean> {

	public CityAdapter(ArrayList<CityBean> list, Context context) {
		super(list, context, R.layout.item_of_city);
	}
}
