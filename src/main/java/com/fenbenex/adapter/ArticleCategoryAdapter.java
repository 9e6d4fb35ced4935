package com.fenbenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.knowledge.ArticleCat;

import java.util.ArrayList;

/**
 * 酒知识的文章分类列表，每行一个分类名
 */
public class ArticleCategoryAdapter extends ArrayAdapter<ArticleCat> {

	private LayoutInflater mInflater;

	public ArticleCategoryAdapter(Context context, int textViewResourceId,
			ArrayList<ArticleCat> objects) {
		super(context, textViewResourceId, objects);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvName;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_of_article_category, null);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(tvName);
		} else {
			tvName = (TextView) convertView.getTag();
		}
		tvName.setText(getItem(position).getAc_name());
		return convertView;
	}
}
