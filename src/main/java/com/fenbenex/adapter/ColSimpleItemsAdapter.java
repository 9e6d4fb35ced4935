package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 专辑列表（简单样式）：第一张分享的缩略图、专辑名、描述和分享数
 */
public class ColSimpleItemsAdapter extends ArrayAdapter<Collection> {

	private LayoutInflater mInflater;
	private DisplayImageOptions mDisOptions;

	public ColSimpleItemsAdapter(Context context, int textViewResourceId,
			ArrayList<Collection> objects, ListView listView) {
		super(context, textViewResourceId, objects);
		this.mInflater = LayoutInflater.from(context);
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		ArrayList<BaseItem> items = collection.getItems();
		if (items != null && items.size() > 0 && items.get(0).getItem_image() != null
				&& items.get(0).getItem_image().size() > 0) {
			String imageUrl = getImageUrl(items.get(0).getItem_image().get(0));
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
	 * 相对路径加上站点前缀
	 */
	static String getImageUrl(ImageBean imageBean) {
		String thumb = imageBean.getThumb();
		if (thumb != null && thumb.startsWith("http")) {
			return thumb;
		}
		return "http://www.app.example/" + thumb;
	}

	class Holder {
		ImageView iv0;
		TextView tvItemTitle, tvItemDes, tvItemNum;
	}
}
