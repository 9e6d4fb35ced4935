/*
 * Shows user search results in the same local-friends row layout, backed by an ArrayAdapter over
 * the caller's list. Each row gets avatar, name, gender icon, signature and a fan count that ends
 * in a pronoun chosen from the gender. A follow button appears only for users not yet followed and
 * hands the user id, follow type 3 and the position to the listener set by setListener.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchUserAdapter extends ArrayAdapter<UserInfo> {

	private static final int FOLLOW_TYPE__OF_FOLLOWED = 1;

	private OnAttentionClickListener mListener;
	private Context mContext;
	private ArrayList<UserInfo> mItems;
	private LayoutInflater mInflater;
	private DisplayImageOptions mDisOptions;

	private SharedPreferences settings;
	private ListView listView;

	public interface OnAttentionClickListener {
		void followUser(User user, int followType, int position);
	}

	public SearchUserAdapter(Context context, int textViewResourceId,
			ArrayList<UserInfo> users, ListView listView) {
		// ArrayAdapter uses the passed list as its backing list, so getCount from the superclass
		// and getView's reads through mItems see the same elements.
		super(context, textViewResourceId, users);
		this.mContext = context;
		this.mItems = users;
		this.listView = listView;

		settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);

		mInflater = LayoutInflater.from(context);

		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderUser holderUser;
		if (convertView == null) {
			holderUser = new HolderUser();
			convertView = mInflater.inflate(R.layout.item_of_local_friends,
					null);
			holderUser.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holderUser.ivGender = (ImageView) convertView
					.findViewById(R.id.iv_user_gender);
			holderUser.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			holderUser.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content_xxx);
			holderUser.tvFansCount = (TextView) convertView
					.findViewById(R.id.tv_fans_count);
			holderUser.btnAddAttention = (Button) convertView
					.findViewById(R.id.btn_add_attention);

			convertView.setTag(holderUser);
		} else {
			holderUser = (HolderUser) convertView.getTag();
		}

		final UserInfo userInfo = mItems.get(position);
		if (userInfo != null) {
			String avatarUrl = "http://www.app-host.example/"
					+ userInfo.getUser_avatar();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(avatarUrl, holderUser.ivAvatar,
					mDisOptions);

			holderUser.tvUsername.setText(new StringBuilder(String.valueOf(userInfo.getUser_name())).toString());

			// Gender 1 selects the "her" string; gender 0 and any other value select "him", but
			// only 0 and 1 show an icon, and other values hide it and clear its background.
			String he = "";
			int gender = userInfo.getGender();
			if (gender == 0) {
				he = mContext.getString(R.string.him);
				holderUser.ivGender.setVisibility(View.VISIBLE);
				holderUser.ivGender
						.setBackgroundResource(R.drawable.icon_action_male);
			} else if (gender == 1) {
				he = mContext.getString(R.string.her);
				holderUser.ivGender.setVisibility(View.VISIBLE);
				holderUser.ivGender
						.setBackgroundResource(R.drawable.icon_action_female);
			} else {
				he = mContext.getString(R.string.him);
				holderUser.ivGender.setVisibility(View.GONE);
				holderUser.ivGender
						.setBackgroundResource(0);
			}

			String content = new StringBuilder(String.valueOf(userInfo.getSignature()))
					.append(" ").toString();
			holderUser.tvContent.setText(content);

			int fansNum = userInfo.getFan_nums();
			if (fansNum == 0) {
				holderUser.tvFansCount.setVisibility(View.GONE);
				holderUser.tvFansCount.setText("");
			} else {
				holderUser.tvFansCount.setVisibility(View.VISIBLE);
				// The count, the attention string and the pronoun are joined, so gender 1 with 5
				// fans gives "5", that string and the "her" text.
				holderUser.tvFansCount.setText(new StringBuilder(String.valueOf(fansNum))
								.append(mContext
										.getString(R.string.local_friends_action_attention))
								.append(he).toString());
			}

			String followed = userInfo.getFollowed();
			// Only the exact string "0" shows the button. The listener, if set, receives a fresh
			// User with just the id, follow type 3 and this position.
			if (followed != null && followed.equals("0")) {
				holderUser.btnAddAttention.setVisibility(View.VISIBLE);
				final User user = new User();
				user.setUser_id(userInfo.getUser_id());
				holderUser.btnAddAttention
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (mListener != null)
									mListener.followUser(user, 3, position);
							}
						});
			} else {
				holderUser.btnAddAttention.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class HolderUser {
		ImageView ivAvatar, ivGender;
		TextView tvUsername, tvContent, tvFansCount;
		Button btnAddAttention;
	}

	public void setListener(OnAttentionClickListener listener) {
		this.mListener = listener;
	}
}
