/*
 * Lists collection names for picking or creating a collection, drawing newly created entries in a
 * highlight color and others in grey. When a keyword is set, the first place it occurs in each
 * name is tinted with that highlight color. The list can be replaced with setCollections, which
 * refreshes the list, or edited in place with clear and add, which do not refresh it.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.Collection;

import java.util.ArrayList;

public class CreateColAdapter extends BaseAdapter{
	private ArrayList<Collection> collections;
	private Context context;
	/**
	 * Null or empty turns highlighting off.
	 */
	private String mKeyword = "";
	public CreateColAdapter(Context context,ArrayList<Collection> collections) {
		this.collections = collections;
		this.context = context;
	}
	/**
	 * Replaces the list reference and refreshes; clear and add change the list in place without
	 * refreshing, so callers must call notifyDataSetChanged themselves.
	 */
	public void setCollections(ArrayList<Collection> collections){
		this.collections = collections;
		this.notifyDataSetChanged();
	}
	public void clear(){
		if(collections!=null){
			collections.clear();
		}
	}
	public void add(Collection name){
		if(collections!=null){
			collections.add(name);
		}
	}
	@Override
	public int getCount() {
		return collections.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Collection.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Does not refresh; the keyword takes effect at the next getView.
	 */
	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Collection collection = collections.get(position);
		Holder holder = null;
		if(convertView!=null){
			holder = (Holder) convertView.getTag();
		}else{
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_of_create_col,null);
			holder.tvColName = (TextView) convertView.findViewById(R.id.tv_col_name);
			convertView.setTag(holder);
		}
		boolean isNewCreate = collection.isNewCreate();
		// Color is set on every bind so recycled rows do not keep the previous item's color.
		if(isNewCreate){
			holder.tvColName.setTextColor(Color.parseColor("#ff6551"));
		}else{
			holder.tvColName.setTextColor(Color.parseColor("#535353"));
		}
		if(mKeyword!=null&&!mKeyword.equals("")){
			SpannableString spanCol = new SpannableString(collection.getCollection_name());
			// Only the first occurrence is tinted. For the name "travel photos" and keyword
			// "photo", start is 7 and the span covers 7 to 12; with no match the name shows
			// untinted.
			int start = collection.getCollection_name().indexOf(mKeyword);
			if(start!=-1){
				ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6551"));
				spanCol.setSpan(span, start, start+mKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.tvColName.setText(spanCol);
		}else{
			holder.tvColName.setText(collection.getCollection_name());
		}
		return convertView;
	}
	class Holder{
		TextView tvColName;
	}

}
