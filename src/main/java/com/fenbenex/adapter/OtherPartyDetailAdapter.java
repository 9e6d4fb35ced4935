/*
 * Turns a list of EventJoin records into rows showing each participant's avatar, name, gender and
 * age badge, distance with an invited count, comment text, and an invite control. A participant
 * with a positive user id gets a link-styled name, and tapping the avatar or the name opens
 * UserInfoActivity for that user. The invite area appears only after setIsJoin(true), which also
 * refreshes the list. The invite button only reports the row position to the JoinInviteListener
 * set through setJoinInviteListener; that listener carries out the invite.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.EventJoin;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.ImageViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OtherPartyDetailAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<EventJoin> mData;

	private DisplayImageOptions mDisOptions;
	private boolean bIsJoin = false;
	private SharedPreferences mSettings;
	private String strUserId = "";
	private EventDetail mEventDetail;
	private JoinInviteListener mJoinInviteListener;

	/**
	 * The caller supplies the image options. The current user id is read from "settings" and
	 * defaults to "-1", and it is used to hide the invite controls on the user's own row.
	 */
	public OtherPartyDetailAdapter(Context context, ArrayList<EventJoin> data,
			DisplayImageOptions mDisOptions) {
		this.mContext = context;
		this.mData = data;
		this.mDisOptions = mDisOptions;

		mSettings = mContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		strUserId = mSettings.getString("user_id", "-1");
	}

	public void setIsJoin(boolean bIsJoin) {
		this.bIsJoin = bIsJoin;
		// Redraws every visible row so the invite container shows or hides at once.
		notifyDataSetChanged();
	}

	public void setEventDetail(EventDetail eventDetail) {
		this.mEventDetail = eventDetail;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Views are looked up only when a row is first inflated; recycled rows reuse the Holder
		// stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_of_detail_party_join, null);
			holder = new Holder();

			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.llGenderAndAge = (LinearLayout) convertView
					.findViewById(R.id.rl_gender_and_age);
			holder.ivGender = (ImageView) convertView
					.findViewById(R.id.iv_user_gender);
			holder.tvAge = (TextView) convertView
					.findViewById(R.id.tv_user_age);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tvJoinOffline = (TextView) convertView
					.findViewById(R.id.tv_user_join_offline);

			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.btnInvite = (Button) convertView
					.findViewById(R.id.btn_invite);
			holder.tvInvited = (TextView) convertView
					.findViewById(R.id.tv_invited);
			holder.llInviteContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_invite_container);

			ImageViewUtil.initImageView(holder.ivAvatar, holder.ivGender);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final EventJoin eventJoin = mData.get(position);

		if (eventJoin == null)
			return convertView;

		final UserInfo userInfo = eventJoin.getUser();

		// When the user is null, the avatar, name, badge and click listeners keep whatever the
		// recycled row last showed.
		if (userInfo != null) {
			// The avatar value is always given the server base prefix, even if it is already a
			// full address.
			String avatar = "http://www.partyapp.example/" + userInfo.getUser_avatar();
			ImageLoader.getInstance().displayImage(avatar, holder.ivAvatar,
					mDisOptions);
			holder.tvName.setText(userInfo.getUser_name() + "");
			// A positive id gets the blue name with the selector background and hides
			// tvJoinOffline. Zero or a negative id gets a grey plain name and shows tvJoinOffline.
			if (userInfo.getUser_id() > 0) {
				holder.tvName.setTextColor(Color.parseColor("#1f9fce"));
				holder.tvName
						.setBackgroundResource(R.drawable.user_name_selector);
				holder.tvJoinOffline.setVisibility(View.GONE);
			} else {
				holder.tvName.setTextColor(Color.parseColor("#666666"));
				holder.tvName.setBackgroundResource(0);
				holder.tvJoinOffline.setVisibility(View.VISIBLE);
			}
			int nGender = userInfo.getGender();
			int nAge = userInfo.getAge();

			// Gender 0 shows the male icon and 1 the female icon; any other value hides the icon
			// and clears its background.
			if (holder.ivGender != null) { // gender
				if (nGender == 0) {
					holder.ivGender.setVisibility(View.VISIBLE);
					holder.ivGender
							.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
				} else if (nGender == 1) {
					holder.ivGender.setVisibility(View.VISIBLE);
					holder.ivGender
							.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
				} else {
					holder.ivGender.setVisibility(View.GONE);
					holder.ivGender.setBackgroundResource(0); // 置空
				}
			}
			if (holder.llGenderAndAge != null) { // 性别年龄
				// The badge shows when the gender is 0 or 1 or the age is non-zero. Gender 2 with
				// age 25 shows it with no background; gender 2 with age 0 hides it.
				if (nGender == 0 || nGender == 1 || userInfo.getAge() != 0) {
					holder.llGenderAndAge.setVisibility(View.VISIBLE);
					if (nGender == 0) {
						holder.llGenderAndAge
								.setBackgroundResource(R.drawable.nearby_friend_male_bg);
					} else if (nGender == 1) {
						holder.llGenderAndAge
								.setBackgroundResource(R.drawable.nearby_friend_female_bg);
					} else {
						holder.llGenderAndAge.setBackgroundResource(0); // 置空
					}

				} else {
					holder.llGenderAndAge.setVisibility(View.GONE);
				}
			}

			if (holder.tvAge != null) { // 年龄显示
				// The age text is set even when the badge is hidden, so a row can hold "0".
				holder.tvAge.setText(nAge + "");
			}

			// Listeners are attached again on each bind so the closure holds this row's user. Ids
			// of zero or below do nothing on tap, and the transition call needs mContext to be an
			// Activity.
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (userInfo.getUser_id() > 0) {
						Intent intent = new Intent(mContext,
								UserInfoActivity.class);
						User user = new User();
						user.setUser_id(userInfo.getUser_id());
						user.setUser_name(userInfo.getUser_name());
						intent.putExtra("other", user);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.slide_rigth_to_left_in,
								R.anim.slide_rigth_to_left_out);
					}
				}
			});
			holder.tvName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (userInfo.getUser_id() > 0) {
						Intent intent = new Intent(mContext,
								UserInfoActivity.class);
						User user = new User();
						user.setUser_id(userInfo.getUser_id());
						user.setUser_name(userInfo.getUser_name());
						intent.putExtra("other", user);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.slide_rigth_to_left_in,
								R.anim.slide_rigth_to_left_out);
					}
				}
			});
		}

		int invitedNum = eventJoin.getInvited_num();

		// A non-empty distance comes first, and the invited count is appended only when it is
		// above zero.
		if (eventJoin.getDistance() != null
				&& !eventJoin.getDistance().equals("")) {
			holder.tvDistance.setVisibility(View.VISIBLE);
			if (invitedNum > 0) {
				// A distance "2km" with 3 invited gives "2km | " followed by join_invite_tag_1,
				// then 3, then join_invite_tag_2.
				holder.tvDistance.setText(""
						+ eventJoin.getDistance()
						+ " | "
						+ mContext.getString(R.string.join_invite_tag_1)
						+ invitedNum
						+ mContext.getString(R.string.join_invite_tag_2)); // 距离
			} else {
				holder.tvDistance.setText(eventJoin.getDistance() + ""); // 距离
			}

		} else {
			// With no distance, the row still shows when the invited count alone is positive; with
			// neither, the view is hidden and emptied.
			if (invitedNum > 0) {
				holder.tvDistance.setVisibility(View.VISIBLE);
				holder.tvDistance
						.setText(""
								+ mContext
										.getString(R.string.join_invite_tag_1)
								+ invitedNum
								+ mContext
										.getString(R.string.join_invite_tag_2));
			} else {
				holder.tvDistance.setVisibility(View.GONE);
				holder.tvDistance.setText(""); // 距离
			}

		}

		holder.tvContent.setText(eventJoin.getContent() + ""); // content信息

		if (bIsJoin) {
			holder.llInviteContainer.setVisibility(View.VISIBLE);

			// The current user's own row, or a row with no user, shows neither the invite button
			// nor the invited text.
			if (userInfo == null || (userInfo.getUser_id() + "").equals(strUserId)) {
				holder.btnInvite.setVisibility(View.GONE);
				holder.tvInvited.setVisibility(View.GONE);
			} else {
				int isInvited = eventJoin.getIs_invited();
				// is_invited 0 offers the button, and any other value shows the invited text
				// instead.
				if (isInvited == 0) {
					holder.btnInvite.setVisibility(View.VISIBLE);
					holder.tvInvited.setVisibility(View.GONE);
				} else {
					holder.btnInvite.setVisibility(View.GONE);
					holder.tvInvited.setVisibility(View.VISIBLE);
				}
				
				// Only the row position is passed, so the listener owner has to look the entry up
				// through getItem or its own list.
				holder.btnInvite.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mJoinInviteListener != null){
							mJoinInviteListener.onJoinInvite(position);
						}
					}
				});
			}

		} else {

			holder.llInviteContainer.setVisibility(View.GONE);

		}

		return convertView;
	}

	class Holder {
		ImageView ivAvatar, ivGender;
		TextView tvName, tvDistance, tvContent, tvAge, tvJoinOffline,
				tvInvited;
		Button btnInvite;
		LinearLayout llInviteContainer, llGenderAndAge;
	}
	
	/**
	 * Callback for the invite button; the receiver decides what inviting does.
	 */
	public interface JoinInviteListener{
		public void onJoinInvite(int position);
	}
	
	/**
	 * If no listener is set, or it is set to null, taps on the invite button are ignored.
	 */
	public void setJoinInviteListener(JoinInviteListener joinInviteListener){
		mJoinInviteListener = joinInviteListener;
	}

}
