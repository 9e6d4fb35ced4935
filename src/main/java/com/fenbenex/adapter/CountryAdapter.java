package com.fenbenex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.CountryBean;

import java.util.ArrayList;

/**
 * 国家和地区区号列表：type为0的是分组标题，type为1的是国家名和区号
 */
public class CountryAdapter extends GroupedListAdapter<CountryBean> {

	public CountryAdapter(ArrayList<CountryBean> list, Context context) {
		super(list, context, R.layout.item_of_country);
	}

	@Override
	protected void bindItem(View convertView, CountryBean countryBean) {
		((TextView) convertView.findViewById(R.id.tv_code)).setText(countryBean.getCode());
	}
}
