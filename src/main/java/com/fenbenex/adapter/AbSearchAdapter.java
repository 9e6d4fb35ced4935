/*
 * Backs a list that mixes three row kinds (subject rows, user rows and section titles) from one
 * list of SubOrUserItem entries, each reporting its own kind through getType. getView inflates a
 * row and caches a holder for its kind the first time a view is made, then fills it from the
 * subject, user info or title the item carries. All images load through the shared ImageLoader
 * with one set of display options built in the constructor. Taps on a user row's follow button go
 * to a FollowUserCallback, and they do nothing until one is registered with setCallback.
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
import com.fenbenex.bean.SubOrUserItem;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AbSearchAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so callers that change this list must call
	 * notifyDataSetChanged; it must not be null because getCount reads its size.
	 */
	private ArrayList<SubOrUserItem> mItems;

	/**
	 * Shared by every image load here: the same placeholder shows while loading, for an empty URI
	 * and on failure, and bitmaps are cached in memory and on disk and decoded as RGB_565 to use
	 * less memory per pixel than ARGB_8888.
	 */
	private DisplayImageOptions mDisOptions;
	private FollowUserCallback mCallback;
	/**
	 * Row kinds reported by getItemViewType; they must stay within 0 to getViewTypeCount() - 1,
	 * which 0, 1 and 2 do for a count of 3.
	 */
	public static final int TYPE_SUBJECT = 0, TYPE_USER = 1, TYPE_TITLE = 2;

	public AbSearchAdapter(Context context, ArrayList<SubOrUserItem> items) {
		mContext = context;
		mItems = items;
		mInflater = LayoutInflater.from(mContext);
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The kind comes straight from each item, so every item must report one of the three TYPE_
	 * constants.
	 */
	public int getItemViewType(int position) {
		return mItems.get(position).getType();
	}

	/**
	 * Must equal the number of row kinds so the list keeps a separate recycle pool per kind; that
	 * is why getView can cast a recycled view's tag to the holder of the same kind.
	 */
	public int getViewTypeCount() {
		return 3;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		HolderSubject holderSubject = null;
		HolderUser holderUser = null;
		HolderTitle holderTitle = null;

		int type = getItemViewType(position);
		// Holders are built only for fresh views; a recycled convertView already carries the
		// matching holder in its tag.
		if (convertView == null) {
			switch (type) {
			case TYPE_SUBJECT:
				holderSubject = new HolderSubject();

				// Inflated without a parent, so the inflater does not apply the row root's layout
				// parameters from XML.
				convertView = mInflater.inflate(
						R.layout.item_ab_search_subject, null);
				holderSubject.ivSubject = (ImageView) convertView
						.findViewById(R.id.iv_subject);
				holderSubject.tvSubjectName = (TextView) convertView
						.findViewById(R.id.tv_subject_name);
				holderSubject.tvSubjectEnName = (TextView) convertView
						.findViewById(R.id.tv_subject_en_name);
				holderSubject.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_item_price);
				holderSubject.tvSailerNum = (TextView) convertView
						.findViewById(R.id.tv_sailers_num);
				convertView.setTag(holderSubject);
				break;

			case TYPE_USER:

				holderUser = new HolderUser();

				convertView = mInflater.inflate(R.layout.item_ab_search_user,
						null);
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
				convertView.setTag(holderUser);
				break;

			case TYPE_TITLE:

				holderTitle = new HolderTitle();
				convertView = mInflater.inflate(R.layout.item_ab_search_title,
						null);
				holderTitle.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holderTitle);
				break;
			}
		}
		// Below, holders are read back from the tag for both new and recycled views; a null item
		// returns the view unfilled.
		final SubOrUserItem suItem = mItems.get(position);
		if (suItem != null) {
			switch (type) {
			case TYPE_SUBJECT:
				holderSubject = (HolderSubject) convertView.getTag();
				SubjectItem sItem = suItem.getSubjectItem();

				if (sItem!=null) {
					
					// Only the first image's thumbnail is used; with no image list or an empty
					// one, a null URI makes the loader show the placeholder instead of the
					// previous row's image left in a recycled view.
					if (sItem.getItem_image()!=null && sItem.getItem_image().size()>0) {
						String imgUrl = "http://www.app-server.example/"
								+ sItem.getItem_image().get(0).getThumb();
						ImageLoader.getInstance().displayImage(imgUrl,
								holderSubject.ivSubject, mDisOptions);
					} else {
						ImageLoader.getInstance().displayImage(null,
								holderSubject.ivSubject, mDisOptions);
					}

					// Null names become empty strings, so an absent name hides its view and clears
					// its text, which a recycled view would otherwise keep.
					String cnName = sItem.getItem_name() != null ? sItem.getItem_name() : "";
					String enName = sItem.getEn_name() != null ? sItem.getEn_name() : "";
					if (!cnName.equals("")) {
						holderSubject.tvSubjectName.setVisibility(View.VISIBLE);
						holderSubject.tvSubjectName.setText(cnName);
					} else {
						holderSubject.tvSubjectName.setVisibility(View.GONE);
						holderSubject.tvSubjectName.setText("");
					}
					if (!enName.equals("")) {
						holderSubject.tvSubjectEnName.setVisibility(View.VISIBLE);
						holderSubject.tvSubjectEnName.setText(enName);
					} else {
						holderSubject.tvSubjectEnName.setVisibility(View.GONE);
						holderSubject.tvSubjectEnName.setText("");
					}
					
					// Price text takes the first case that applies: a non-empty range shown as is;
					// otherwise a price that is neither blank nor "0" after trimming, prefixed
					// with ￥ (e.g. "128" shows "￥128"); otherwise the no-price string.
					String priceRange = sItem.getPrice_range();
					String price = sItem.getPrice();
					int sailerNums = sItem.getShop_nums();
					if (priceRange!=null && !priceRange.equals("")) {
						holderSubject.tvPrice.setText(priceRange+"");
					}else if(price!=null && !price.trim().equals("") && !price.trim().equals("0")){
						StringBuilder sb = new StringBuilder("￥");
						sb.append(price);
						holderSubject.tvPrice.setText(sb.toString());
					}else{
						holderSubject.tvPrice.setText(mContext.getString(R.string.choice_wine_no_price));
					}
					// A count of zero hides the seller line; any other count goes with the string
					// resource to Utils.replayDigital to build the text.
					if (sailerNums!=0) {
						holderSubject.tvSailerNum.setVisibility(View.VISIBLE);
						holderSubject.tvSailerNum
								.setText(Utils
										.replayDigital(
												mContext.getString(R.string.there_are_sailers),
												sailerNums));
					} else {
						holderSubject.tvSailerNum.setVisibility(View.GONE);
						holderSubject.tvSailerNum.setText("");
					}
				}
				break;

			case TYPE_USER:
				holderUser = (HolderUser) convertView.getTag();
				UserInfo ui = suItem.getUserInfo();
				if (ui != null) {
					// The server base is always prefixed here, with no null-URI branch like the
					// subject row has.
					String avatar = "http://www.app-server.example/" + ui.getUser_avatar();
					ImageLoader.getInstance().displayImage(avatar,
							holderUser.ivAvatar, mDisOptions);
					// Appending "" turns a null name into the text "null".
					holderUser.tvUsername.setText(ui.getUser_name() + "");

					String ta = "TA";
					int userSex = ui.getGender();
					int age = ui.getAge();

					// Gender 0 shows the male icon and 1 the female icon; any other value hides
					// the icon and clears its background. The null checks let this code run when
					// the layout lacks these views.
					if (holderUser.ivGender != null) {
						if (userSex == 0) {
							holderUser.ivGender.setVisibility(View.VISIBLE);
							holderUser.ivGender
									.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);

						} else if (userSex == 1) {
							holderUser.ivGender.setVisibility(View.VISIBLE);
							holderUser.ivGender
									.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
						} else {
							holderUser.ivGender.setVisibility(View.GONE);
							holderUser.ivGender.setBackgroundResource(0);
						}
					}
					// The strip is hidden only when gender is neither 0 nor 1 and age is 0; e.g.
					// gender 2 with age 25 stays visible with no background.
					if (holderUser.llGenderAndAge != null) {
						if (userSex != 0 && userSex != 1
								&& ui.getAge() == 0) {
							holderUser.llGenderAndAge.setVisibility(View.GONE);
						} else {
							holderUser.llGenderAndAge
									.setVisibility(View.VISIBLE);
							if (userSex == 0) {
								holderUser.llGenderAndAge
										.setBackgroundResource(R.drawable.nearby_friend_male_bg);
							} else if (userSex == 1) {
								holderUser.llGenderAndAge
										.setBackgroundResource(R.drawable.nearby_friend_female_bg);
							} else {
								holderUser.llGenderAndAge
										.setBackgroundResource(0);
							}
						}
					}

					if (holderUser.tvAge != null) {
						holderUser.tvAge.setText(age + "");
					}
					// A trailing space is always added, so a null signature shows a single space.
					StringBuilder sb = new StringBuilder();
					String content = ui.getSignature() != null ? ui.getSignature() : "";
					sb.append(content);
					sb.append(" ");
					holderUser.tvContent.setText(sb.toString());

					// Zero or negative counts hide the line; e.g. 12 fans shows "12", then the
					// attention string, then "TA".
					int fansCount = ui.getFan_nums();
					if (fansCount > 0) {
						holderUser.tvFansCount.setVisibility(View.VISIBLE);
						StringBuilder sb1 = new StringBuilder();
						sb1.append(fansCount);
						sb1.append(mContext
								.getString(R.string.local_friends_action_attention));
						sb1.append(ta);
						holderUser.tvFansCount.setText(sb1.toString());
					} else {
						holderUser.tvFansCount.setVisibility(View.GONE);
						holderUser.tvFansCount.setText("");
					}

					// "0" shows the button and wires it to the callback; any other value hides it;
					// null leaves it visible but removes its listener so a recycled row does not
					// keep a previous row's tap.
					String isFollowed = ui.getFollowed();

					if (isFollowed != null) {
						if (isFollowed.equals("0")) {
							holderUser.btnAddAttention
									.setVisibility(View.VISIBLE);
							// Built on every bind with only the id, and captured by the listener
							// together with the final position so the tap reports the row bound
							// here.
							final User user = new User();
							user.setUser_id(ui.getUser_id());
							holderUser.btnAddAttention
									.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
											if (mCallback != null) {
												mCallback.followUser(user, 3,
														position);
											}

										}
									});
						} else {
							holderUser.btnAddAttention.setVisibility(View.GONE);
						}
					} else {
						holderUser.btnAddAttention.setVisibility(View.VISIBLE);
						holderUser.btnAddAttention.setOnClickListener(null);
					}
				}
				break;

			case TYPE_TITLE:

				holderTitle = (HolderTitle) convertView.getTag();

				String title = suItem.getTitle();
				holderTitle.tvTitle.setText(title);
				break;
			}

		}

		return convertView;
	}

	public void setCallback(FollowUserCallback callback) {
		mCallback = callback;
	}

	/**
	 * Receives follow taps from user rows: the target user, the value 3 and the adapter position
	 * of the tapped row.
	 */
	public interface FollowUserCallback {
		public void followUser(User user, int followed, int pos);
	}

	/**
	 * Holders cache child views so findViewById runs once per inflated row, not on every bind.
	 */
	private class HolderSubject {
		ImageView ivSubject;
		TextView tvSubjectName;
		TextView tvSubjectEnName;
		TextView tvPrice;
		TextView tvSailerNum;
	}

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

	private class HolderTitle {
		TextView tvTitle;
	}

}
