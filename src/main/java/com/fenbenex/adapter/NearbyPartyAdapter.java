/*
 * Turns a list of EventDetail records into list rows, each showing a cover image, name, time,
 * distance and address, the creator with a gender icon, and a status label. The signed-in user id
 * is read from the "settings" preferences when the adapter is built, and setMyUserId can replace
 * it later. getView compares that id with each creator's id to choose between the labels for the
 * user's own events and the labels for their join state. Rows are recycled through a Holder kept
 * in the view tag, so each branch resets the view state it changed in the other outcome.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.Photo;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.utils.ImageViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NearbyPartyAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<EventDetail> mData;

	/**
	 * Display options shared by all rows: the default event background is shown while loading, for
	 * a null URI and on failure; images are cached in memory and on disk and decoded as RGB_565 (2
	 * bytes per pixel).
	 */
	private DisplayImageOptions mDisOptions;
	private SharedPreferences mSettings;
	/**
	 * The id is kept as text because it is compared with creator ids converted to strings; "-1"
	 * stands for no usable user id.
	 */
	private String strUserId = "";

	public NearbyPartyAdapter(Context context, ArrayList<EventDetail> data) {
		this.mContext = context;
		this.mData = data;
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.event_default_bg)
				.showImageForEmptyUri(R.drawable.event_default_bg)
				.showImageOnFail(R.drawable.event_default_bg).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mSettings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Falls back to "-1" when no id has been stored yet.
		strUserId = mSettings.getString("user_id", "-1");
	}
	
	/**
	 * An expired token forces "-1" whatever id is passed. Otherwise a null, empty or "-1" id is
	 * ignored and the current value is kept, so setMyUserId("", false) leaves "42" unchanged.
	 */
	public void setMyUserId(String strUserId, boolean is_token_expired){
	    if(is_token_expired){
	        this.strUserId = "-1";
	    }else if(strUserId != null && !strUserId.equals("") && !strUserId.equals("-1")){
	        this.strUserId = strUserId;
	    }
	}
	public String getMyUserId(){
		return this.strUserId ;
	}
	
	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for visible rows to
	 * redraw.
	 */
	public void setData(ArrayList<EventDetail> data){
		this.mData = data ;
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
		// The position is used as the id, so ids stay the same for a position even after setData
		// replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		// Inflates without a parent and looks the child views up once; later binds reuse the
		// Holder stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_of_nearby_party, null);
			holder = new Holder();

			holder.ivBg = (ImageView) convertView.findViewById(R.id.iv_party_item_bg);
			holder.ivToplabel = (ImageView) convertView
					.findViewById(R.id.iv_party_top_right);

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_party_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_party_time);
			holder.tvEventLocation = (TextView) convertView
					.findViewById(R.id.tv_party_location);
			holder.tvCreator = (TextView) convertView
					.findViewById(R.id.tv_party_creator);
			holder.tvJoined = (TextView) convertView.findViewById(R.id.tv_party_joined) ;

			ImageViewUtil.initImageView(holder.ivBg, holder.ivToplabel);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (mData == null || mData.get(position) == null)
			return convertView;

		EventDetail eventDetail = mData.get(position);
		if (eventDetail == null)
			return convertView;

		Photo nearbyCover = eventDetail.getCover_pic();
		if (nearbyCover != null) {
			String coverImage = nearbyCover.getImage();
			// A relative image path gets the server base prefix. A value that already starts with
			// "http", which also covers "https", is used as it is.
			if (coverImage != null && (!coverImage.startsWith("http"))) {
				coverImage = "http://www.partyapp.example/" + coverImage;
			}
			ImageLoader.getInstance().displayImage(coverImage, holder.ivBg,
					mDisOptions);
		} else {
			// A null URI makes the loader show the empty-URI default, which also replaces any
			// cover a recycled row still shows.
			ImageLoader.getInstance().displayImage(null, holder.ivBg,
					mDisOptions);
		}

		int type = eventDetail.getType(); // 类型
		String eventName = eventDetail.getSubject(); // event名字
		String eventLocation = eventDetail.getAddress_short(); // event地址
		String eventDistance = eventDetail.getDistance();
		long eventTime = eventDetail.getStart_time(); // event时间
		UserInfo creator = eventDetail.getCreater(); // creator

		// Type 1 shows the top-right label, and it also selects the own-event text further down.
		if (type == 1) {
			holder.ivToplabel.setVisibility(View.VISIBLE);
		} else {
			holder.ivToplabel.setVisibility(View.GONE);
		}

		if (eventName != null) {
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvName.setText(eventName);
		} else {
			holder.tvName.setVisibility(View.GONE);
			holder.tvName.setText("");
		}

		// Visibility depends on the start time being non-zero, while the text shown comes from
		// getEvent_time.
		if (eventTime != 0) {
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.tvTime
					.setText("" + eventDetail.getEvent_time());
		} else {
			holder.tvTime.setVisibility(View.GONE);
			holder.tvTime.setText("");
		}

		if (eventLocation != null) {
			holder.tvEventLocation.setVisibility(View.VISIBLE);
			// A non-empty distance is put in front of the address, so "1.2km" and "Main St" give
			// "1.2km, Main St".
			if(eventDistance != null && ! eventDistance.equals("")){
				holder.tvEventLocation.setText(eventDistance + ", " + eventLocation);
			}else{
				holder.tvEventLocation.setText(eventLocation);
			}			
		} else {
			holder.tvEventLocation.setVisibility(View.VISIBLE);
			holder.tvEventLocation.setText("");
		}

		if (creator != null) {
			holder.tvCreator.setVisibility(View.VISIBLE);
			holder.tvCreator.setText("" + creator.getUser_name());
			// Gender 0 puts the male icon in the right drawable slot, 1 puts the female icon, and
			// 2 clears the slot.
			if (creator.getGender() == 0) {
				holder.tvCreator
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								mContext.getResources().getDrawable(
										R.drawable.icon_action_male), null);
			}

			if (creator.getGender() == 1) {
				holder.tvCreator
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								mContext.getResources().getDrawable(
										R.drawable.icon_action_female), null);
			}

			if (creator.getGender() == 2) {
				holder.tvCreator
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			}
			
			// When the creator is the current user, the label depends only on the event type, and
			// is_join is not checked.
			if((creator.getUser_id() + "").equals(strUserId)){
				holder.tvJoined.setVisibility(View.VISIBLE);
				if(type == 1){
				    holder.tvJoined.setText(mContext.getString(R.string.party_status_about_me_3));
				}else{
				    holder.tvJoined.setText(mContext.getString(R.string.party_status_about_me_4));
				}
				
			}else{
				// For other users' events, is_join 2 and 1 each pick their own status string, and
				// any other value hides the label.
				if(eventDetail.getIs_join() == 2){
					holder.tvJoined.setVisibility(View.VISIBLE);
					holder.tvJoined.setText(mContext.getString(R.string.party_status_about_me_2));
				}else if(eventDetail.getIs_join() == 1){
					holder.tvJoined.setVisibility(View.VISIBLE);
					holder.tvJoined.setText(mContext.getString(R.string.party_status_about_me_1));
				}else{
					holder.tvJoined.setVisibility(View.GONE);
				}
			}
		} else {
			// Clears the text, the status label and the drawable, so a recycled row does not keep
			// the previous creator's details.
			holder.tvCreator.setVisibility(View.GONE);
			holder.tvCreator.setText("");
			holder.tvJoined.setVisibility(View.GONE);
			holder.tvCreator
					.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);

		}
		return convertView;
	}

	class Holder {
		ImageView ivBg, ivToplabel;
		TextView tvName, tvTime, tvEventLocation, tvCreator, tvJoined;
	}
}
