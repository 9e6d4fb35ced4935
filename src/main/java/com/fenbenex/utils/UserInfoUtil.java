/*
 * Fills whichever profile views a layout supplies (avatar, name, gender/age badge, signature,
 * distance) from one UserInfo, and makes the avatar and the name open UserInfoActivity for that
 * user. Every view argument may be null and is then skipped, so one binder serves layouts that
 * show only some fields. The context kept at construction starts the profile activity, and the
 * image options are handed to the shared ImageLoader for the avatar.
 */
package com.fenbenex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoUtil {
	private int type;
	private DisplayImageOptions mDisOptions;
	private Context mContext;

	public UserInfoUtil(Context context,DisplayImageOptions disOptions,int type) {
		mContext = context;
		mDisOptions = disOptions;
	}

	/**
	 * Does nothing when userInfo is null; otherwise each null view is skipped on its own.
	 */
	public void bindUserInfo(final UserInfo userInfo, ImageView ivAvatar,
			LinearLayout llGenderAndAge, ImageView ivGender, TextView tvAge,
			TextView tvUserName, TextView tvSignature) {

		int gender;
		final int age;
		String signature;

		if (userInfo != null) {

			if (ivAvatar != null) {
				// 头像
				String imgurl = "http://www.media-host.example/"
						+ userInfo.getUser_avatar();
				// The avatar URL is a fixed host prefix followed by the relative path from
				// getUser_avatar.
				ImageLoader.getInstance().displayImage(imgurl, ivAvatar,
						mDisOptions);
			}

			if (tvUserName != null) {
				// 用户名的颜色
				String u_name_color = userInfo.getU_n_col();
				// The colour arrives without a leading '#', so "ff0000" becomes "#ff0000"; a null
				// colour falls back to #1f9fce, and a malformed value makes Color.parseColor
				// throw.
				if (u_name_color != null) {
					int color = Color.parseColor("#" + u_name_color);
					tvUserName.setTextColor(color);
				} else {
					int color = Color.parseColor("#1f9fce");
					tvUserName.setTextColor(color);
				}
				// 用户名
				tvUserName.setText(userInfo.getUser_name() + "");
			}

			gender = userInfo.getGender();
			age = userInfo.getAge();
			signature = userInfo.getSignature();
			if (ivGender != null) {
				// Gender 0 selects the male icon and 1 the female icon; any other value hides the
				// icon and clears its background.
				if (gender == 0) {
					ivGender.setVisibility(View.VISIBLE);
					ivGender
							.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
				} else if (gender == 1) {
					ivGender.setVisibility(View.VISIBLE);
					ivGender
							.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
				} else {
					ivGender.setVisibility(View.GONE);
					ivGender.setBackgroundResource(0);
				}
			}

			if (llGenderAndAge != null) {
				// 性别年龄背景
				if ((gender != 0 && gender != 1) && userInfo.getAge() == 0) {
					llGenderAndAge.setVisibility(View.GONE);
				} else {
					llGenderAndAge.setVisibility(View.VISIBLE);
					if (gender == 0) {
						llGenderAndAge
								.setBackgroundResource(R.drawable.nearby_friend_male_bg);
					} else if (gender == 1) {
						llGenderAndAge
								.setBackgroundResource(R.drawable.nearby_friend_female_bg);
					} else {
						llGenderAndAge.setBackgroundResource(0);
					}
				}
			}

			if (tvAge != null) {
				// 年龄
				tvAge.setText(age + "");
			}
			if (tvSignature != null) {
				// 个性签名
				tvSignature.setText(signature + "");
			}


			/** 个人信息页面 */
			if (ivAvatar != null) {
				// Both click handlers capture the final userInfo; the profile screen gets a new
				// User carrying only the id and name, under the "other" extra.
				ivAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (userInfo != null) {
							Intent intent = new Intent(mContext,
									UserInfoActivity.class);
							User user = new User();
							user.setUser_id(userInfo.getUser_id());
							user.setUser_name(userInfo.getUser_name());

							intent.putExtra("other", user);
							mContext.startActivity(intent);
						}
					}
				});
			}
			
			if (tvUserName != null) {
				tvUserName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (userInfo != null) {
							Intent intent = new Intent(mContext,
									UserInfoActivity.class);
							User user = new User();
							user.setUser_id(userInfo.getUser_id());
							user.setUser_name(userInfo.getUser_name());
							intent.putExtra("other", user);
							mContext.startActivity(intent);
						}

					}
				});
			}
		}
	}

	/**
	 * Shows "distance | last time" when both are non-empty, the distance alone when only it is
	 * set, and otherwise the last-time string or empty text; for example, "1.2km" and "5 min ago"
	 * give "1.2km | 5 min ago".
	 */
	public void setUserDistance(TextView tvDistance, UserInfo userInfo) {
		if (userInfo != null && tvDistance != null) {
			if (userInfo.getDistance() != null
					&& !userInfo.getDistance().equals("")) {
				if (userInfo.getLast_time_str() != null
						&& !userInfo.getLast_time_str().equals("")) {
					tvDistance.setText(userInfo.getDistance() + " | "
							+ userInfo.getLast_time_str());
				} else {
					tvDistance.setText(userInfo.getDistance() + "");
				}
			} else {
				tvDistance.setText(userInfo.getLast_time_str() != null ? userInfo.getLast_time_str() : "");
			}
		}
	}
}
