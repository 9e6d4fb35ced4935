package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.User;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 专辑列表（带预览）：最多三张分享缩略图、专辑名、描述、图片数和商品数，以及专辑主人
 */
public class ColAndPreviewItemsAdapter extends ImageItemsAdapter<Collection> {

	private Context mContext;

	public ColAndPreviewItemsAdapter(Context context, int textViewResourceId,
			ArrayList<Collection> objects, ListView listView) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.colltion_item_without_title1, null);
			holder = new Holder();
			holder.ivs = new ImageView[] {
					(ImageView) convertView.findViewById(R.id.iv_0),
					(ImageView) convertView.findViewById(R.id.iv_1),
					(ImageView) convertView.findViewById(R.id.iv_2) };
			holder.tvItemTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.tvItemDes = (TextView) convertView.findViewById(R.id.tv_item_des);
			holder.tvPictursNum = (TextView) convertView.findViewById(R.id.tv_picturs_num);
			holder.tvGoodsNum = (TextView) convertView.findViewById(R.id.tv_goods_num);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.ivGender = (ImageView) convertView.findViewById(R.id.iv_user_gender);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Collection collection = getItem(position);
		holder.tvItemTitle.setText(Utils.decodeSpecial(collection.getCollection_name()));
		holder.tvItemDes.setText(collection.getCollection_des());
		holder.tvPictursNum.setText(collection.getImage_num() + "");
		holder.tvGoodsNum.setText(collection.getProduct_num() + "");

		// 预览图：有几张分享显示几张，其余清空
		ArrayList<BaseItem> items = collection.getItems();
		for (int i = 0; i < holder.ivs.length; i++) {
			ImageView iv = holder.ivs[i];
			String url = ColSimpleItemsAdapter.getImageUrl(items, i);
			if (url != null) {
				iv.setTag(url);
				ImageLoader.getInstance().displayImage(url, iv, mDisOptions);
			} else {
				iv.setTag(null);
				iv.setImageBitmap(null);
			}
		}

		final User user = collection.getUser_info();
		if (user != null) {
			ImageLoader.getInstance().displayImage(
					"http://www.app.example/" + user.getUser_avatar(), holder.ivAvatar,
					mDisOptions);
			// 0男 1女 2未填写
			if (user.getGender() == 0) {
				holder.ivGender.setBackgroundResource(R.drawable.icon_action_male);
			} else if (user.getGender() == 1) {
				holder.ivGender.setBackgroundResource(R.drawable.icon_action_female);
			} else {
				holder.ivGender.setBackgroundResource(0);
			}
			holder.tvUserName.setText(user.getUser_name());
			View.OnClickListener toUser = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					intent.putExtra("other", user);
					mContext.startActivity(intent);
				}
			};
			holder.ivAvatar.setOnClickListener(toUser);
			holder.tvUserName.setOnClickListener(toUser);
		} else {
			holder.ivAvatar.setImageBitmap(null);
			holder.ivGender.setBackgroundResource(0);
			holder.tvUserName.setText("");
			holder.ivAvatar.setOnClickListener(null);
			holder.tvUserName.setOnClickListener(null);
		}
		return convertView;
	}

	class Holder {
		ImageView[] ivs;
		TextView tvItemTitle, tvItemDes, tvPictursNum, tvGoodsNum;
		ImageView ivAvatar, ivGender;
		TextView tvUserName;
	}
}
