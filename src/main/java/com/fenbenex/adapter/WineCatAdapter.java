package com.fenbenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.choice.WineCatBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 选酒页的酒类列表：图片、类名和描述
 */
public class WineCatAdapter extends ImageItemsAdapter<WineCatBean> {

	public WineCatAdapter(Context context, int textViewResourceId,
			ArrayList<WineCatBean> objects, ListView listView) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_of_wine_cat, null);
			holder = new Holder();
			holder.ivCat = (ImageView) convertView.findViewById(R.id.iv_cat);
			holder.tvCatName = (TextView) convertView.findViewById(R.id.tv_cat_name);
			holder.tvDes = (TextView) convertView.findViewById(R.id.tv_des);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		WineCatBean bean = getItem(position);
		holder.tvCatName.setText(bean.getType_name());
		holder.tvDes.setText(bean.getDes());
		// 图片是站点上的相对路径
		String imageUrl = "http://www.wineshop.example/" + bean.getImage();
		holder.ivCat.setTag(imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl, holder.ivCat, mDisOptions);
		return convertView;
	}

	class Holder {
		ImageView ivCat;
		TextView tvCatName, tvDes;
	}
}
