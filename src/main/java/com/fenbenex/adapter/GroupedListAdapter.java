package com.fenbenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.GroupedItem;

import java.util.ArrayList;

/**
 * 分组列表：type为0的是分组标题，type为1的是行；行的布局由子类给出，名称显示在tv_name里
 */
public abstract class GroupedListAdapter<T extends GroupedItem> extends BaseAdapter {

	protected static final int TYPE_TITLE = 0;
	protected static final int TYPE_ITEM = 1;

	private ArrayList<T> mList;
	private LayoutInflater mInflater;
	private int mItemLayout;

	public GroupedListAdapter(ArrayList<T> list, Context context, int itemLayout) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		this.mItemLayout = itemLayout;
	}

	/**
	 * 行里名称以外的内容
	 */
	protected void bindItem(View convertView, T item) {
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
		return mList.get(position).getType() == TYPE_TITLE ? TYPE_TITLE : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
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
				convertView = mInflater.inflate(mItemLayout, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		T item = mList.get(position);
		holder.tvName.setText(item.getName());
		if (type == TYPE_ITEM) {
			bindItem(convertView, item);
		}
		return convertView;
	}

	class Holder {
		TextView tvName;
	}
}
