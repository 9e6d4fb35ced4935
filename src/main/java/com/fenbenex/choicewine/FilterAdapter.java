/*
 * Adapter that shows one row per filter, with the filter's name and the name of its currently
 * chosen value. filterResult holds the chosen value id for each filter position, and getView scans
 * that filter's values to find the matching name. setFilterResult swaps in a new array without
 * notifying, so callers must refresh the list themselves.
 */
package com.fenbenex.choicewine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.choice.Filter;
import com.fenbenex.bean.choice.Value;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Filter> filters;
	/**
	 * Indexed by the same position as filters, so it must be at least as long as the filter list.
	 */
	private int[] filterResult;

	public FilterAdapter(Context context, ArrayList<Filter> filters, int[] filterResult) {
		this.filters = filters;
		this.context = context;
		this.filterResult = filterResult;
	}
	
	public void setFilterResult(int[] filterResult) {
		this.filterResult = filterResult;
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHeader viewHeader;
		// Rows are recycled: a new row is inflated only when no view is passed in, and its text
		// views are cached in the tag.
		if (convertView == null) {
			viewHeader = new ViewHeader();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_filter, null);
			viewHeader.title = (TextView) convertView.findViewById(R.id.row_title);
			viewHeader.tvCurValue = (TextView) convertView
					.findViewById(R.id.tv_cur_value);
			convertView.setTag(viewHeader);
		} else {
			viewHeader = (ViewHeader) convertView.getTag();
		}
		
		viewHeader.title.setText(filters.get(position).getName());
		String valueName = null;
		for (Value value : filters.get(position).getValues()) {
			// If several values share the id, the last one wins. If none matches, the value text
			// is set to null.
			if (value.getValue_id() == filterResult[position]) {
				valueName = value.getValue_name();
			}
		}
		viewHeader.tvCurValue.setText(valueName);
		return convertView;
	}

	public class ViewHeader {
		TextView title;
		TextView tvCurValue;
	}

}
