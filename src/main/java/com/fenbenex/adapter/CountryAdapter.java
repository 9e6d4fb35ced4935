package com.fenbenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.CountryBean;

import java.util.ArrayList;

/**
 * 国家和地区区号列表：type为0的是分组标题，type为1的是国家名和区号
 */
public class CountryAdapter extends BaseAdapter {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_COUNTRY = 1;

	private ArrayList<CountryBean> mList;
	private LayoutInflater mInflater;

	public CountryAdapter(ArrayList<CountryBean> list, Context context) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getType() == TYPE_TITLE ? TYPE_TITLE : TYPE_COUNTRY;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_COUNTRY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new Holder();
			if (type == TYPE_TITLE) {
				convertView = mInflater.inflate(R.layout.item_of_city_title, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
			} else {
				convertView = mInflater.inflate(R.layout.item_of_country, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tv_code);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CountryBean countryBean = mList.get(position);
		holder.tvName.setText(countryBean.getName());
		if (type == TYPE_COUNTRY) {
			holder.tvCode.setText(countryBean.getCode());
		}
		return convertView;
	}

	class Holder {
		TextView tvName;
		TextView tvCode;
	}
}
