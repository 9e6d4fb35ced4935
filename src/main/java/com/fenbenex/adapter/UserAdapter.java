/*
 * Binds a list of User objects to ListView rows built from the row_user_info layout. getView
 * inflates a row only when it is not given a recycled view, keeps the row's child views in a
 * HolderUser stored as the view's tag, and then writes every field from the User at that position.
 * Because each field is written on every bind, a recycled row shows the new user rather than the
 * old one. Avatars load asynchronously through the shared ImageLoader, using placeholder options
 * built once in the constructor.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.User;
import com.fenbenex.utils.ImageViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @ClassName: UserAdapter
 */
public class UserAdapter extends ArrayAdapter<User> {

	private Context mContext;
	/**
	 * getView reads rows straight from this list by position; it is the same list handed to the
	 * ArrayAdapter superclass.
	 */
	private ArrayList<User> objs;
	private ListView listView;
	public boolean flag;

	public static final int TYPE_FOLLOW = 1;
	public static final int TYPE_FRIEND = 2;
	public static final int TYPE_FANS = 3;

	private int type;
	public static final int FOLLOW_USER = 3;
	public static final int UN_FOLLOW_USER = 4;
	private FollowUserCallback callback;
	private DisplayImageOptions mDisOptions;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserAdapter(Context context, int textViewResourceId,
			ArrayList<User> objs, ListView listView, int type) {
		super(context, textViewResourceId, objs);
		mContext = context;
		this.objs = objs;
		this.listView = listView;
		this.type = type;

		// Built once and shared by every row. The default avatar is shown while loading, for an
		// empty URI and on failure. Images are cached in memory and on disc and decoded as
		// RGB_565, which takes two bytes per pixel instead of four.
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderUser holderUser;
		System.out.println("objs size = " + objs.size());
		// Child lookups happen only for a newly inflated row. A recycled row gets its holder back
		// from the tag, which skips the findViewById calls.
		if (convertView == null) {
			holderUser = new HolderUser();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.row_user_info, null);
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

			ImageViewUtil.initImageView(holderUser.ivAvatar,
					holderUser.ivGender);
			convertView.setTag(holderUser);
		} else {
			holderUser = (HolderUser) convertView.getTag();
		}

		User user = objs.get(position);

		if (user != null) {
			// The stored avatar is a relative path, appended to a fixed host prefix.
			String avatar_url = "http://www.partyapp.example/" + user.getUser_avatar();
			ImageLoader.getInstance().displayImage(avatar_url,
					holderUser.ivAvatar, mDisOptions);

			holderUser.tvUsername.setText(user.getUser_name() + "");
			int gender = user.getGender();
			int age = user.getAge();

			// gender: 0 = male, 1 = female, anything else = unknown
			if (holderUser.ivGender != null) {
				if (gender == 0) {
					holderUser.ivGender.setVisibility(View.VISIBLE);
					holderUser
							.ivGender
							.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
				} else if (gender == 1) {
					holderUser.ivGender.setVisibility(View.VISIBLE);
					holderUser
							.ivGender
							.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
				} else {
					holderUser.ivGender.setVisibility(View.GONE);
					// Setting the background to 0 matters for recycled rows, which would otherwise
					// keep the previous user's icon.
					holderUser.ivGender.setBackgroundResource(0);
				}
			}

			if (holderUser.llGenderAndAge != null) {
				// The badge shows when the gender is known or the age is non-zero. For example,
				// gender 2 with age 25 shows the badge with no background, while gender 2 with age
				// 0 hides it.
				if (gender == 0 || gender == 1
						|| user.getAge() != 0) {
					holderUser.llGenderAndAge.setVisibility(View.VISIBLE);
					if (gender == 0) {
						holderUser.llGenderAndAge
								.setBackgroundResource(R.drawable.nearby_friend_male_bg);
					} else if (gender == 1) {
						holderUser.llGenderAndAge
								.setBackgroundResource(R.drawable.nearby_friend_female_bg);
					} else {
						holderUser.llGenderAndAge.setBackgroundResource(0);
					}
				} else {
					holderUser.llGenderAndAge.setVisibility(View.GONE);
				}
			}

			if (holderUser.tvAge != null) {
				holderUser.tvAge.setText(age + "");
			}

			String strSignature = user.getSignature() + " ";
			holderUser.tvContent.setText(strSignature);

			int nFanCount = user.getFan_nums();

			// For example, 12 fans gives "12", then the localized attention string, then the
			// literal TA. A count of zero or below hides the line and clears its text, so a
			// recycled row does not keep an old count.
			if (nFanCount > 0) {
				holderUser.tvFansCount.setVisibility(View.VISIBLE);
				holderUser.tvFansCount.setText(nFanCount
						+ this.mContext
								.getString(R.string.local_friends_action_attention)
						+ "TA");
			} else {
				holderUser.tvFansCount.setVisibility(View.GONE);
				holderUser.tvFansCount.setText("");
			}
		}
		return convertView;
	}

	public void recycle() {
	}

	/**
	 * The host implements this to receive a user and its row position; setCallback keeps a single
	 * receiver.
	 */
	public static interface FollowUserCallback {
		public void followUser(User user, int position);
	}

	public void setCallback(FollowUserCallback callback) {
		this.callback = callback;
	}

	class Holder {
		ImageView ivAvatar;
		TextView tvCancel;
		TextView tvInfo;
		TextView tvUsername;
		TextView tvDate;
		TextView tvContent;
	}

	/**
	 * Child views of one row_user_info row, looked up once per inflated row and stored as that
	 * row's tag.
	 */
	private class HolderUser {
		ImageView ivAvatar;
		LinearLayout llGenderAndAge;
		ImageView ivGender;
		TextView tvAge;
		TextView tvUsername;
		TextView tvContent;
		TextView tvFansCount;
		Button btnAddAttention;
	}
}
