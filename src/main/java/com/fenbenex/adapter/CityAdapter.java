package com.fenbenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.CityBean;

import java.util.ArrayList;

/**
 * 城市列表：type为0的是分组标题（省份、字母），type为1的是城市
 */
public class CityAdapter extends BaseAdapter {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_CITY = 1;

	private ArrayList<CityBean> mList;
	private LayoutInflater mInflater;

	public CityAdapter(ArrayList<CityBean> list, Context context) {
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
		return mList.get(position).getType() == TYPE_TITLE ? TYPE_TITLE : TYPE_CITY;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_CITY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == TYPE_TITLE) {
				convertView = mInflater.inflate(R.layout.item_of_city_title, null);
				holder = new Holder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
			} else {
				convertView = mInflater.inflate(R.layout.item_of_city, null);
				holder = new Holder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvName.setText(mList.get(position).getName());
		return convertView;
	}

	class Holder {
		TextView tvName;
	}
}
