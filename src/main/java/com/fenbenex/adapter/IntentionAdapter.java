package com.fenbenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.choice.Intention;

import java.util.ArrayList;

/**
 * 选酒用途（送礼、自饮……）的格子或列表，每项一个用途名
 */
public class IntentionAdapter extends ArrayAdapter<Intention> {

	private LayoutInflater mInflater;

	public IntentionAdapter(Context context, ArrayList<Intention> objects) {
		super(context, 0, objects);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvName;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_of_intention, null);
			tvName = (TextView) convertView.findViewById(R.id.tv_intention_name);
			convertView.setTag(tvName);
		} else {
			tvName = (TextView) convertView.getTag();
		}
		tvName.setText(getItem(position).getIntention_name());
		return convertView;
	}
}
