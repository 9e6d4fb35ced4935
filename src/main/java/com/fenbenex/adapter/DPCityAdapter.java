package com.fenbenex.adapter;

import android.content.Context;

import com.fenbenex.bean.CityBean;

import java.util.ArrayList;

/**
 * 大众点评城市列表：字母标题加城市名，行与{@link CityAdapter}相同
 */
public class DPCityAdapter extends CityAdapter {

	public DPCityAdapter(ArrayList<CityBean> list, Context context) {
		super(list, context);
	}
}
