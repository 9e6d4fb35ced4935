package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.PLMessage;
import com.fenbenex.bean.PLMessageObj;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PLMessageAdapter extends BaseAdapter {

	private ArrayList<PLMessage> mDataList;
	private Context mContext;
	private DisplayImageOptions mDisOptions;
	private long currentSecondTime;

	public PLMessageAdapter(Context context, ArrayList<PLMessage> dataList) {
		this.mDataList = dataList;
		this.mContext = context;
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Captured once, in seconds, so every row's relative time is measured from when the
		// adapter was built and does not advance on rebinding. For example, 5,500 ms becomes 5 s.
		currentSecondTime = System.currentTimeMillis() / 1000;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Rows are recycled. The Holder caches the view lookups, so every field set for one row
		// must be set or reset for every other row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_of_pl_message, null);
			holder = new Holder();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.llGenderAndAge = (LinearLayout) convertView
					.findViewById(R.id.rl_gender_and_age);
			holder.ivGender = (ImageView) convertView
					.findViewById(R.id.iv_user_gender);
			holder.tvAge = (TextView) convertView
					.findViewById(R.id.tv_user_age);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content_xxx);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvMessageTip = (TextView) convertView
					.findViewById(R.id.tv_msg_tip_num);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (null != mDataList && mDataList.get(position) != null) {
			PLMessage message = mDataList.get(position);
			PLMessageObj msgObj = message.getList_obj();
			if (msgObj != null) {

				int type = msgObj.getType();

				UserInfo userInfo = msgObj.getUser();

				// Type 3 rows show the app icon and a fixed event label. The name's selector
				// background and click listener are cleared because a recycled type 0 row may have
				// set them.
				if (type == 3) {
					holder.ivAvatar.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.ic_launcher));
					holder.tvUsername.setText(mContext
							.getString(R.string.event_message));

					holder.ivGender.setBackgroundResource(0);
					holder.ivGender.setVisibility(View.GONE);
					holder.tvUsername.setBackgroundResource(0);
					holder.tvUsername.setOnClickListener(null);

					int gender = userInfo.getGender();
					int age = userInfo.getAge();

					if (holder.ivGender != null) {
						// Gender 0 uses the male icon and 1 the female icon. Any other value hides
						// the icon.
						if (gender == 0) {
							holder.ivGender.setVisibility(View.VISIBLE);
							holder.ivGender
									.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
						} else if (gender == 1) {
							holder.ivGender.setVisibility(View.VISIBLE);
							holder.ivGender
									.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
						} else {
							holder.ivGender.setVisibility(View.GONE);
							holder.ivGender.setBackgroundResource(0);
						}
					}

					if (holder.llGenderAndAge != null) {
						// The gender/age badge is hidden only when the gender is neither 0 nor 1
						// and the age is 0. A known gender with age 0 still shows "0".
						if (!(gender == 0 || gender == 1)
								&& userInfo.getAge() == 0) {
							holder.llGenderAndAge.setVisibility(View.GONE);
						} else {
							holder.llGenderAndAge.setVisibility(View.VISIBLE);
							if (gender == 0) {
								holder.llGenderAndAge
										.setBackgroundResource(R.drawable.nearby_friend_male_bg);
							} else if (gender == 1) {
								holder.llGenderAndAge
										.setBackgroundResource(R.drawable.nearby_friend_female_bg);
							} else {
								holder.llGenderAndAge.setBackgroundResource(0);
							}
						}
					}

					if (holder.tvAge != null) {
						holder.tvAge.setText("" + age);
					}

				} else if (type == 0) {
					if (userInfo != null) {
						// The avatar is a path relative to the server host.
						String avatarUrl = "http://www.app.example/"
								+ userInfo.getUser_avatar();
						ImageLoader.getInstance().displayImage(avatarUrl,
								holder.ivAvatar, mDisOptions);
						// String concatenation shows a null name as the text "null" instead of
						// throwing.
						holder.tvUsername.setText(userInfo.getUser_name() + "");

						int gender = userInfo.getGender();
						int age = userInfo.getAge();

						if (holder.ivGender != null) {
							if (gender == 0) {
								holder.ivGender.setVisibility(View.VISIBLE);
								holder.ivGender
										.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
							} else if (gender == 1) {
								holder.ivGender.setVisibility(View.VISIBLE);
								holder.ivGender
										.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
							} else {
								holder.ivGender.setVisibility(View.GONE);
								holder.ivGender.setBackgroundResource(0);
							}
						}

						if (holder.llGenderAndAge != null) {
							if (!(gender == 0 || gender == 1)
									&& userInfo.getAge() == 0) {
								holder.llGenderAndAge.setVisibility(View.GONE);
							} else {
								holder.llGenderAndAge
										.setVisibility(View.VISIBLE);
								if (gender == 0) {
									holder.llGenderAndAge
											.setBackgroundResource(R.drawable.nearby_friend_male_bg);
								} else if (gender == 1) {
									holder.llGenderAndAge
											.setBackgroundResource(R.drawable.nearby_friend_female_bg);
								} else {
									holder.llGenderAndAge
											.setBackgroundResource(0);
								}
							}
						}

						if (holder.tvAge != null) {
							holder.tvAge.setText("" + age);
						}
						
					}
					
					holder.tvUsername
							.setBackgroundResource(R.drawable.user_name_selector);

					// Only the id, name and avatar are copied into the User passed to the profile
					// screen.
					if (userInfo != null) {
						User user = new User();
						user.setUser_id(userInfo.getUser_id());
						user.setUser_name(userInfo.getUser_name());
						user.setUser_avatar(userInfo.getUser_avatar());
						
						// The click handler reads the user from the tag at click time, so the
						// recycled view opens the user of the row it currently shows.
						holder.tvUsername.setTag(user);
						holder.tvUsername
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										User user = (User) v.getTag();
										Intent intent = new Intent(mContext,
												UserInfoActivity.class);
										intent.putExtra("other", user);
										// The transition call casts mContext to Activity, so this
										// adapter must be built with an Activity context.
										mContext.startActivity(intent);
										((Activity) mContext)
												.overridePendingTransition(
														R.anim.slide_rigth_to_left_in,
														R.anim.slide_rigth_to_left_out);
									}
								});
					}
				}

				// Content and time are set for every message type.
				holder.tvContent.setText(msgObj.getContent() + "");
				holder.tvTime.setText(DateUtils.getLetterTime(
						msgObj.getCreate_time(), currentSecondTime));
			}

			// The unread badge is read from the message itself, even when list_obj is null. It is
			// capped at two digits: 99 shows "99" and 150 shows "99+".
			int unReadNum = message.getList_unreadnum();
			if (unReadNum > 0) {
				holder.tvMessageTip.setVisibility(View.VISIBLE);
				if (unReadNum > 99) {
					holder.tvMessageTip.setText("99+");
				} else {
					holder.tvMessageTip.setText(unReadNum + "");
				}
			} else {
				holder.tvMessageTip.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * View references for one row, stored as the row view's tag.
	 */
	class Holder {
		TextView tvTime;
		TextView tvUsername;
		ImageView ivAvatar;
		TextView tvContent;
		TextView tvAge;
		ImageView ivGender;
		LinearLayout llGenderAndAge;
		TextView tvMessageTip;

	}

}
