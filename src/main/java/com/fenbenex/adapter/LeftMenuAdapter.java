/*
 * Lists collection types for a side menu, one text row per CollectionType showing its type name.
 * Rows are recycled through a Holder kept in each view's tag.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.CollectionType;

import java.util.ArrayList;

public class LeftMenuAdapter extends BaseAdapter {

	private ArrayList<CollectionType> mTypes;
	private Context mContext;
	private LayoutInflater mInflater;

	public LeftMenuAdapter(Context context, ArrayList<CollectionType> types) {
		mContext = context;
		// The list is kept by reference and must not be null, since getCount reads its size.
		// Changes to it show only after notifyDataSetChanged.
		mTypes = types;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return mTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		CollectionType type = mTypes.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_of_left_menu, null);
			holder = new Holder();
			holder.tvColName = (TextView) convertView
					.findViewById(R.id.tv_col_name);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses its cached TextView; only the text is replaced for the new
			// position.
			holder = (Holder) convertView.getTag();
		}

		holder.tvColName.setText(type.getCollection_type_name());

		return convertView;
	}

	class Holder {
		TextView tvColName;
	}

}
