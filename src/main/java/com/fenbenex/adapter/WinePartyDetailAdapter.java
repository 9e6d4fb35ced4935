/*
 * Builds each row of a party detail screen from an EventJoin: the joining user's avatar, name,
 * gender and age badge, distance, comment and join status, followed by a strip of the wines that
 * user brings. What a row offers depends on the viewer. The viewer's id is read once from the
 * settings preferences and compared with the row's user id and with the event creator's id, so
 * setEventDetail should be called before rows are drawn. Taps open a profile, an image pager over
 * the row's wine pictures, the wine-adding screen for the viewer's own row, or the join management
 * screen; the last two start for a result on the hosting Activity.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.EventJoin;
import com.fenbenex.bean.User;
import com.fenbenex.bean.Wine;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.party.AddMoreWineActivity;
import com.fenbenex.ui.party.PartyManagementActivity;
import com.fenbenex.utils.ImageViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WinePartyDetailAdapter extends BaseAdapter implements
		OnClickListener {

	private Context mContext;
	private ArrayList<EventJoin> mData;
	private DisplayImageOptions mDisOptions;
	private SharedPreferences mSettings;
	/**
	 * Id of the signed-in viewer. An empty string means none is stored, and then no row offers the
	 * edit arrow or the add tile.
	 */
	private String strUserId;
	/**
	 * Set through setEventIdAndJoinNum together with nJoinNum, and passed on unchanged in the
	 * Intents that open AddMoreWineActivity.
	 */
	private String strEventId = "";
	/**
	 * Event shown on the screen. Its creator decides which rows get the creator tag and whether
	 * the viewer sees highlighted names and the review link.
	 */
	private EventDetail mEventDetail;
	private int nJoinNum = 0;

	/**
	 * Child views of one item_of_detail_wine_party_join row, looked up once when the row is
	 * inflated and stored as its tag.
	 */
	class Holder {
		ImageView ivAvatar;
		LinearLayout llGenderAndAge;
		ImageView ivGender;
		TextView tvAge;
		TextView tvName;
		TextView tvDistance;
		TextView tvContent;
		ImageView ivArrow;

		ImageView ivJoinStatus;
		TextView tvToCheckJoin;
		TextView tvJoinStatus;
		TextView tvJoinOffline;
		TextView tvUserStatus;

		TextView tvWithWineTip;
		LinearLayout llWithWineContainer;
	}

	public WinePartyDetailAdapter(Context context,
			ArrayList<EventJoin> arrayList, DisplayImageOptions options) {
		this.mContext = context;
		this.mData = arrayList;
		this.mDisOptions = options;

		mSettings = mContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		// Read only here, so a viewer id stored after construction is not seen until a new adapter
		// is made.
		strUserId = mSettings.getString("user_id", "");
	}

	public void setEventIdAndJoinNum(String eventId, int nJoinNum) {
		strEventId = eventId;
		this.nJoinNum = nJoinNum;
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
		// The position doubles as the id; rows carry no stable ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a new row is inflated and has its children looked up. A recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_of_detail_wine_party_join, null);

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
			holder.tvUserStatus = (TextView) convertView
					.findViewById(R.id.tv_username_status);
			holder.tvJoinOffline = (TextView) convertView
					.findViewById(R.id.tv_user_join_offline);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.ivArrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			holder.tvToCheckJoin = (TextView) convertView
					.findViewById(R.id.tv_to_check_join);
			holder.tvJoinStatus = (TextView) convertView
					.findViewById(R.id.tv_join_status);
			holder.ivJoinStatus = (ImageView) convertView
					.findViewById(R.id.iv_join_status);

			holder.tvWithWineTip = (TextView) convertView
					.findViewById(R.id.tv_with_wine_tip);
			holder.llWithWineContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_with_wine);

			ImageViewUtil.initImageView(holder.ivAvatar, holder.ivGender,
					holder.ivArrow, holder.ivJoinStatus);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final EventJoin eventJoin = mData.get(position);
		if (eventJoin != null) {
			final UserInfo userInfo = eventJoin.getUser();
			// Left empty when the row has no user, so the id comparisons below simply fail for
			// that row.
			final String uid = userInfo != null ? userInfo.getUser_id() + "" : "";
			int nOpen = eventJoin.getOpen();

			if (userInfo != null) {
				String strUrlAvatar = "http://www.partyapp.example/"
						+ userInfo.getUser_avatar();
				ImageLoader.getInstance().displayImage(strUrlAvatar,
						holder.ivAvatar, mDisOptions);
				holder.tvName.setText(userInfo.getUser_name() + "");
				// An open join always gets the highlight colour, the user_name_selector background
				// and no offline tag. Otherwise the name is highlighted only when the viewer
				// created the event, and the offline tag is shown.
				if (nOpen > 0) {
					holder.tvName.setTextColor(Color.parseColor("#1f9fce"));
					holder.tvName
							.setBackgroundResource(R.drawable.user_name_selector);
					holder.tvJoinOffline.setVisibility(View.GONE);
				} else {
					if (strUserId != null
							&& strUserId.equals(mEventDetail.getCreater()
									.getUser_id()
									+ "")) {
						holder.tvName.setTextColor(Color.parseColor("#1f9fce"));
						holder.tvName
								.setBackgroundResource(R.drawable.user_name_selector);
					} else {
						holder.tvName.setTextColor(Color.parseColor("#666666"));
						// Clearing the background keeps a recycled row from showing the previous
						// row's selector.
						holder.tvName.setBackgroundResource(0);
					}

					holder.tvJoinOffline.setVisibility(View.VISIBLE);
				}
				int gender = userInfo.getGender();
				int age = userInfo.getAge();

				// gender: 0 = male, 1 = female, anything else = unknown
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
					// For example, gender 2 with age 30 shows the badge with no background, while
					// gender 2 with age 0 hides it.
					if (gender == 0
							|| gender == 1
							|| userInfo.getAge() != 0) {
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
					} else {
						holder.llGenderAndAge.setVisibility(View.GONE);
					}
				}

				if (holder.tvAge != null) {
					holder.tvAge.setText(age + "");
				}

				// Opens the profile screen with a fresh User that carries only the id and name.
				// Ids of 0 or below do nothing.
				holder.ivAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (userInfo.getUser_id() > 0) {
							Intent intent = new Intent(mContext,
									UserInfoActivity.class);
							User u = new User();
							u.setUser_id(userInfo.getUser_id());
							u.setUser_name(userInfo.getUser_name());
							intent.putExtra("other", u);
							// The transition call that follows casts mContext to Activity, so the
							// adapter must be built with an Activity context.
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.slide_rigth_to_left_in,
									R.anim.slide_rigth_to_left_out);
						}
					}
				});

				// Same action as tapping the avatar.
				holder.tvName.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						if (userInfo.getUser_id() > 0) {
							Intent intent = new Intent(mContext,
									UserInfoActivity.class);
							User u = new User();
							u.setUser_id(userInfo.getUser_id());
							u.setUser_name(userInfo.getUser_name());
							intent.putExtra("other", u);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.slide_rigth_to_left_in,
									R.anim.slide_rigth_to_left_out);
						}
					}
				});

				// Shows the creator tag only on the row that belongs to the event's creator.
				// Without event detail or a creator, the tag stays hidden.
				if (mEventDetail != null && mEventDetail.getCreater() != null) {
					if (uid.equals(mEventDetail.getCreater().getUser_id() + "")) {
						holder.tvUserStatus.setVisibility(View.VISIBLE);
					} else {
						holder.tvUserStatus.setVisibility(View.GONE);
					}
				} else {
					holder.tvUserStatus.setVisibility(View.GONE);
				}

				// With no viewer id, nothing is editable. Otherwise only the viewer's own row
				// shows the arrow and opens AddMoreWineActivity with request code 21. Other rows
				// get a null listener, because a recycled view would otherwise keep the listener
				// of the row it last showed.
				if (strUserId.equals("")) {
					holder.ivArrow.setVisibility(View.INVISIBLE);
					convertView.setOnClickListener(null);
				} else {
					if (uid.equals(strUserId)) {
						holder.ivArrow.setVisibility(View.VISIBLE);
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										AddMoreWineActivity.class);
								intent.putExtra("event_join", eventJoin);
								intent.putExtra("position", position);
								intent.putExtra("join_num", nJoinNum);
								intent.putExtra("event_id", strEventId);
								intent.putExtra("event_detail", mEventDetail);
								((Activity) mContext).startActivityForResult(
										intent, 21);
								((Activity) mContext).overridePendingTransition(
										R.anim.slide_rigth_to_left_in,
										R.anim.slide_rigth_to_left_out);
							}
						});
					} else {
						holder.ivArrow.setVisibility(View.INVISIBLE);
						convertView.setOnClickListener(null);
					}
				}
			}

			// Unlike the comment below, an absent or empty distance keeps its view visible and
			// only blanks the text.
			if (eventJoin.getDistance() != null
					&& !eventJoin.getDistance().equals("")) {
				holder.tvDistance.setVisibility(View.VISIBLE);
				holder.tvDistance.setText(eventJoin.getDistance() + "");
			} else {
				holder.tvDistance.setVisibility(View.VISIBLE);
				holder.tvDistance.setText("");
			}

			if (eventJoin.getContent() != null
					&& !eventJoin.getContent().equals("")) {
				holder.tvContent.setVisibility(View.VISIBLE);
				holder.tvContent.setText(eventJoin.getContent() + "");
			} else {
				holder.tvContent.setVisibility(View.GONE);
				holder.tvContent.setText("");
			}

			// Status 1 shows the joined label. Any other status shows the review link only when
			// the viewer created the event.
			if (eventJoin.getStatus() == 1) {
				holder.tvJoinStatus.setVisibility(View.VISIBLE);
				holder.tvToCheckJoin.setVisibility(View.GONE);
			} else {
				if (mEventDetail != null) {
					if (strUserId != null
							&& strUserId.equals(mEventDetail.getCreater()
									.getUser_id()
									+ "")) {
						holder.tvJoinStatus.setVisibility(View.GONE);
						holder.tvToCheckJoin.setVisibility(View.VISIBLE);
					} else {
						holder.tvJoinStatus.setVisibility(View.GONE);
						holder.tvToCheckJoin.setVisibility(View.GONE);
					}
				}
			}

			// Attached on every row, whether or not the link is visible. It reads the join count
			// and the id from mEventDetail when tapped, then starts PartyManagementActivity for a
			// result with request code 20.
			holder.tvToCheckJoin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int eventJoinNum = mEventDetail.getJoin_num();
					String strEventId = mEventDetail.getId();

					Intent intent = new Intent(mContext,
							PartyManagementActivity.class);
					intent.putExtra("event_detail", mEventDetail);
					intent.putExtra("join_num", eventJoinNum);
					intent.putExtra("event_id", strEventId);
					((Activity) mContext).startActivityForResult(intent, 20);
				}
			});

			// The wine strip is rebuilt on each bind, because a recycled row still holds the
			// previous row's wine views.
			holder.llWithWineContainer.removeAllViews();
			ArrayList<Wine> wines = eventJoin.getWines();

			if (wines != null && wines.size() > 0) {
				holder.tvWithWineTip.setVisibility(View.VISIBLE);
			} else {
				holder.tvWithWineTip.setVisibility(View.GONE);
			}
			// A missing list is treated as empty, so the arrays and loops below get size zero.
			if (wines == null) {
				wines = new ArrayList<Wine>();
			}

			// Full image urls and captions handed to the image pager
			final String[] imageUrls = new String[wines.size()];
			final String[] imageDes = new String[wines.size()];
			// Both arrays follow wines index for index, so each thumbnail's captured index opens
			// its own picture and caption in the pager. A wine without a picture leaves a null url
			// at its index.
			for (int i = 0; i < wines.size(); i++) {
				Wine wine = wines.get(i);
				if (wine.getPic() != null) {
					String strImageUrl = wine.getPic().getImage();
					// Relative paths get the host prefix; values that already start with http are
					// used as they are.
					if (!strImageUrl.startsWith("http")) {
						strImageUrl = "http://www.partyapp.example/" + strImageUrl;
					}
					imageUrls[i] = strImageUrl;
				}
				if (wine.getDescription() != null
						&& !wine.getDescription().equals("")) {
					// For example, name Merlot with description dry gives "Merlot--dry"; with no
					// description the caption is just the name.
					imageDes[i] = wine.getName() + "--"
							+ wine.getDescription();
				} else {
					imageDes[i] = wine.getName();
				}
			}

			// A second pass inflates one view per wine into the container, applying the same url
			// rule to the thumbnail.
			for (int i = 0; i < wines.size(); i++) {
				Wine wine = wines.get(i);

				View view_wine = LayoutInflater.from(mContext).inflate(
						R.layout.item_of_wine_party_join_list_with_wine, null);
				ImageView imageView = (ImageView) view_wine
						.findViewById(R.id.iv_wine);
				TextView tvName = (TextView) view_wine
						.findViewById(R.id.tv_wine_name);
				TextView tvDes = (TextView) view_wine
						.findViewById(R.id.tv_wine_description);

				ImageViewUtil.initImageView(imageView);

				if (wine.getPic() != null) {
					String strImageUrl = wine.getPic().getImage();
					if (!strImageUrl.startsWith("http")) {
						strImageUrl = "http://www.partyapp.example/" + strImageUrl;
					}
					ImageLoader.getInstance().displayImage(strImageUrl,
							imageView, mDisOptions);
				}

				if (wine.getName() != null) {
					tvName.setVisibility(View.VISIBLE);
					tvName.setText(wine.getName() + "");
				} else {
					tvName.setVisibility(View.GONE);
					tvName.setText("");
				}

				if (wine.getDescription() != null) {
					tvDes.setVisibility(View.VISIBLE);
					tvDes.setText(wine.getDescription() + "");
				} else {
					tvDes.setVisibility(View.GONE);
					tvDes.setText("");
				}

				// Copied to a final local so each anonymous listener keeps its own index.
				final int index = i;
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext,
								ImagePagerActivity.class);
						intent.putExtra("image_index", index);
						intent.putExtra("image_urls", imageUrls);
						intent.putExtra("image_des", imageDes);
						mContext.startActivity(intent);
					}
				});

				holder.llWithWineContainer.addView(view_wine);
			}

			// Only the viewer's own row ends with an add tile. It opens the same
			// AddMoreWineActivity request as tapping that row, again with request code 21.
			if (!strUserId.equals("") && uid.equals(strUserId)) {
				View view_wine_add = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.item_of_wine_party_join_list_with_wine_add,
								null);
				ImageView imageAdd = (ImageView) view_wine_add
						.findViewById(R.id.iv_add);
				imageAdd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								AddMoreWineActivity.class);
						intent.putExtra("event_join", eventJoin);
						intent.putExtra("position", position);
						intent.putExtra("join_num", nJoinNum);
						intent.putExtra("event_id", strEventId);
						intent.putExtra("event_detail", mEventDetail);
						((Activity) mContext).startActivityForResult(intent, 21);
						((Activity) mContext).overridePendingTransition(
								R.anim.slide_rigth_to_left_in,
								R.anim.slide_rigth_to_left_out);
					}
				});
				holder.llWithWineContainer.addView(view_wine_add);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}
}
