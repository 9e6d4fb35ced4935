/*
 * Binds a list of visiting users to rows of the local-friends item layout: avatar, name, gender
 * icon and coloured age badge, signature, fan count and, for users not yet followed, a follow
 * button. The button does no work itself; it hands a User carrying only the id, follow type 3 and
 * the row position to the listener registered by setListener, and it does nothing while no
 * listener is set. Views are looked up once per inflated row and kept in a HolderUser tag for
 * reuse.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.utils.ImageViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecentVisitorAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<UserInfo> mDataList;

	/**
	 * Optional callback set through setListener; it may stay null.
	 */
	private OnAttentionClickListener mListener;
	private LayoutInflater mInflater;
	private DisplayImageOptions mDisOptions;

	public interface OnAttentionClickListener {
		void followUser(User user, int followType, int position);
	}

	public RecentVisitorAdapter(Context context, ArrayList<UserInfo> dataList) {
		this.mDataList = dataList;
		this.mContext = context;

		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		HolderUser holderUser;
		if (convertView == null) {
			holderUser = new HolderUser();

			convertView = mInflater.inflate(
					R.layout.item_of_local_friends, null);

			holderUser.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holderUser.llGenderAndAge = (LinearLayout) convertView
					.findViewById(R.id.rl_gender_and_age);
			holderUser.ivGender = (ImageView) convertView
					.findViewById(R.id.iv_user_gender);
			holderUser.tvAge = (TextView) convertView
					.findViewById(R.id.tv_user_age);
			holderUser.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			holderUser.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content_xxx);
			holderUser.tvFansCount = (TextView) convertView
					.findViewById(R.id.tv_fans_count);
			holderUser.btnAddAttention = (Button) convertView
					.findViewById(R.id.btn_add_attention);

			// Runs once per inflated row, not when a row is reused.
			ImageViewUtil.initImageView(holderUser.ivAvatar,
					holderUser.ivGender);
			convertView.setTag(holderUser);
		} else {
			holderUser = (HolderUser) convertView.getTag();
		}

		final UserInfo userInfo = mDataList.get(position);
		if (userInfo != null) {
			String avatarUrl = "http://www.app-host.example/"
					+ userInfo.getUser_avatar();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(avatarUrl, holderUser.ivAvatar,
					mDisOptions);

			holderUser.tvUsername.setText(new StringBuilder(String.valueOf(userInfo.getUser_name())).toString());

			int gender = userInfo.getGender();
			int age = userInfo.getAge();

			// The gender, badge and age views are null-checked, so binding carries on if
			// findViewById finds none of them in the layout.
			if (holderUser.ivGender != null) {
				// Gender 0 gets the male icon and 1 the female icon; any other value hides the
				// icon and clears its background, so a recycled row never keeps an earlier icon.
				if (gender == 0) {
					holderUser.ivGender.setVisibility(View.VISIBLE);
					holderUser.ivGender
							.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
				} else if (gender == 1) {
					holderUser.ivGender.setVisibility(View.VISIBLE);
					holderUser.ivGender
							.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
				} else {
					holderUser.ivGender.setVisibility(View.GONE);
					holderUser.ivGender
							.setBackgroundResource(0);
				}
			}

			if (holderUser.llGenderAndAge != null) {
				// The badge shows when gender is 0 or 1 or the age is nonzero: gender 2 with age
				// 25 shows it with no background, and gender 2 with age 0 hides it. The age text
				// is set either way, "0" included.
				if ((gender == 0 || gender == 1) || userInfo.getAge() != 0) {
					holderUser.llGenderAndAge.setVisibility(View.VISIBLE);

					if (gender == 0) {
						holderUser.llGenderAndAge
								.setBackgroundResource(R.drawable.nearby_friend_male_bg);
					} else if (gender == 1) {
						holderUser.llGenderAndAge
								.setBackgroundResource(R.drawable.nearby_friend_female_bg);
					} else {
						holderUser.llGenderAndAge
							.setBackgroundResource(0);
					}
				} else {
					holderUser.llGenderAndAge.setVisibility(View.GONE);
				}
			}

			if (holderUser.tvAge != null) {
				holderUser.tvAge.setText(new StringBuilder(String.valueOf(age)).toString());
			}

			// String.valueOf shows a null signature as "null", and a trailing space is appended.
			String content = new StringBuilder(String.valueOf(userInfo.getSignature()))
					.append(" ").toString();
			holderUser.tvContent.setText(content);

			int fansNum = userInfo.getFan_nums();
			// Zero fans hides and clears the count; otherwise the count, the attention string and
			// "TA" are joined, so 12 fans gives "12" followed by that string and "TA".
			if (fansNum == 0) {
				holderUser.tvFansCount.setVisibility(View.GONE);
				holderUser.tvFansCount.setText("");
			} else {
				holderUser.tvFansCount.setVisibility(View.VISIBLE);
				holderUser.tvFansCount.setText(new StringBuilder(String.valueOf(fansNum))
								.append(mContext
										.getString(R.string.local_friends_action_attention))
								.append("TA").toString());
			}

			String followed = userInfo.getFollowed();
			// Only the exact string "0" shows the button, while null or any other value hides it.
			// A fresh User holding just the id is built on each bind and captured together with
			// the position.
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
		TextView tvUsername, tvContent, tvFansCount, tvAge;
		Button btnAddAttention;

		LinearLayout llGenderAndAge;
	}

	public void setListener(OnAttentionClickListener listener) {
		this.mListener = listener;
	}
}
