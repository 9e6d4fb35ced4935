/*
 * Binds NewUser entries, each with a name and an optional matched UserInfo, to rows of a single
 * layout. For an entry with a user, the row shows avatar, user name and the entry's name, a follow
 * button or status text chosen from the follow fields, and opens UserInfoActivity when the name or
 * avatar is tapped. An entry without a user shows only the name, with both controls hidden and
 * every listener cleared. Follow taps go to an ActUserCallback registered through setCallback.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.NewUser;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AddNewUserAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied; changes need notifyDataSetChanged.
	 */
	private ArrayList<NewUser> mUserInfos;
	private DisplayImageOptions mDisOptions;
	private ActUserCallback mCallback;

	public static final int TYPE_TITLE = 0, TYPE_CONTACT = 1, TYPE_USER = 2;

	public AddNewUserAdapter(Context context, ArrayList<NewUser> contactInfos) {
		mContext = context;
		mUserInfos = contactInfos;
		mInflater = LayoutInflater.from(mContext);
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return mUserInfos.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		HolderUser holderUser = null;

		if (convertView == null) {
			holderUser = new HolderUser();
			convertView = mInflater.inflate(R.layout.item_of_add_new_user, null);

			holderUser.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holderUser.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			holderUser.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holderUser.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_status);
			holderUser.btnAct = (Button) convertView.findViewById(R.id.btn_act);
			convertView.setTag(holderUser);
		} else {
			holderUser = (HolderUser) convertView.getTag();
		}

		if (mUserInfos != null && mUserInfos.get(position) != null) {
			final NewUser ni = mUserInfos.get(position);

			if (ni.getUser() != null) {

				final UserInfo ui = ni.getUser();
				if (ui != null) {
					// followedType 1 shows the status text and hides the button; otherwise
					// followed "0" shows the button, and any other value hides both. When
					// followedType is not 1, getFollowed must be non-null because equals is called
					// on it.
					if (ui.getFollowedType() == 1) {
						holderUser.btnAct.setVisibility(View.GONE);
						holderUser.tvStatus.setVisibility(View.VISIBLE);
					} else {
						String followed = ui.getFollowed();

						if (followed.equals("0")) {
							holderUser.btnAct.setVisibility(View.VISIBLE);
							holderUser.tvStatus.setVisibility(View.GONE);

						} else {
							holderUser.btnAct.setVisibility(View.GONE);
							holderUser.tvStatus.setVisibility(View.GONE);
						}
					}

					String avatar = ui.getUser_avatar();
					// Values starting with "http" are used as is; a null avatar stays null and
					// gets the empty-URI placeholder.
					if (avatar!=null && !avatar.startsWith("http")) {
						avatar = "http://www.app-server.example/" + ui.getUser_avatar();
					}
					ImageLoader.getInstance().displayImage(avatar,
							holderUser.ivAvatar, mDisOptions);

					// Appending "" shows null values as the text "null".
					holderUser.tvUsername.setText(ui.getUser_name() + "");
					holderUser.tvContent.setText(ni.getName() + "");

					// The tap passes the row's UserInfo, the value 3 and the position captured at
					// bind time.
					holderUser.btnAct
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									if (mCallback != null) {
										mCallback.followUser(ui, 3, position);
									}
								}
							});
				}
				// Name and avatar taps both open the profile screen with a User carrying the id
				// and name under the "other" extra, then play the slide animation; the cast
				// requires the adapter's Context to be an Activity.
				holderUser.tvUsername
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								if (ui != null) {
									Intent intent = new Intent(mContext,
											UserInfoActivity.class);
									User user = new User();
									user.setUser_id(ui.getUser_id());
									user.setUser_name(ui.getUser_name());
									intent.putExtra("other", user);
									mContext.startActivity(intent);
									((Activity) mContext).overridePendingTransition(
											R.anim.slide_rigth_to_left_in,
											R.anim.slide_rigth_to_left_out);
								}

							}
						});

				holderUser.ivAvatar.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						if (ui != null) {
							Intent intent = new Intent(mContext,
									UserInfoActivity.class);
							User user = new User();
							user.setUser_id(ui.getUser_id());
							user.setUser_name(ui.getUser_name());
							intent.putExtra("other", user);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.slide_rigth_to_left_in,
									R.anim.slide_rigth_to_left_out);
						}
					}
				});
			} else {
				// With no matched user, the controls are hidden and all three listeners cleared,
				// so a recycled row from a matched entry keeps neither its buttons nor its taps.
				ImageLoader.getInstance().displayImage(null,
						holderUser.ivAvatar, mDisOptions);
				holderUser.tvUsername.setText("");
				holderUser.tvContent.setText(ni.getName() + "");
				holderUser.btnAct.setVisibility(View.GONE);
				holderUser.tvStatus.setVisibility(View.GONE);
				holderUser.btnAct.setOnClickListener(null);
				holderUser.tvUsername.setOnClickListener(null);
				holderUser.ivAvatar.setOnClickListener(null);
			}
		}
		return convertView;
	}

	public void setCallback(ActUserCallback callback) {
		mCallback = callback;
	}

	/**
	 * followUser receives the tapped row's UserInfo, the value 3 and its position.
	 */
	public interface ActUserCallback {
		public void followUser(UserInfo user, int followed, int pos);

		public void sendSms(int pos);
	}

	/**
	 * Caches child views so findViewById runs once per inflated row.
	 */
	private class HolderUser {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvContent;
		TextView tvStatus;
		Button btnAct;
	}

}
