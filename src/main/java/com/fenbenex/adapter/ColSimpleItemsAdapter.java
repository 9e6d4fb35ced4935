package com.fenbenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 专辑列表（简单样式）：第一张分享的缩略图、专辑名、描述和分享数
 */
public class ColSimpleItemsAdapter extends ImageItemsAdapter<Collection> {

	public ColSimpleItemsAdapter(Context context, int textViewResourceId,
			ArrayList<Collection> objects, ListView listView) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.colltion_item_simple, null);
			holder = new Holder();
			holder.iv0 = (ImageView) convertView.findViewById(R.id.iv_0);
			holder.tvItemTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.tvItemDes = (TextView) convertView.findViewById(R.id.tv_item_des);
			holder.tvItemNum = (TextView) convertView.findViewById(R.id.tv_item_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Collection collection = getItem(position);
		holder.tvItemTitle.setText(Utils.decodeSpecial(collection.getCollection_name()));
		holder.tvItemDes.setText(collection.getCollection_des());
		holder.tvItemNum.setText("包含" + collection.getItem_nums() + "个分享");

		// 没有分享的专辑显示空专辑图
		String imageUrl = getImageUrl(collection.getItems(), 0);
		if (imageUrl != null) {
			holder.iv0.setImageResource(R.drawable.collection_loading_default);
			holder.iv0.setTag(imageUrl);
			ImageLoader.getInstance().displayImage(imageUrl, holder.iv0, mDisOptions);
		} else {
			holder.iv0.setTag(null);
			holder.iv0.setImageResource(R.drawable.collection_simple_none_default);
		}
		return convertView;
	}

	/**
	 * 第index个分享的第一张缩略图，相对路径加上站点前缀；没有时返回null
	 */
	static String getImageUrl(ArrayList<BaseItem> items, int index) {
		if (items == null || index >= items.size() || items.get(index).getItem_image() == null
				|| items.get(index).getItem_image().size() == 0) {
			return null;
		}
		String thumb = items.get(index).getItem_image().get(0).getThumb();
		if (thumb == null) {
			return null;
		}
		if (thumb.startsWith("http")) {
			return thumb;
		}
		return "http://www.app.example/" + thumb;
	}

	class Holder {
		ImageView iv0;
		TextView tvItemTitle, tvItemDes, tvItemNum;
	}
}
