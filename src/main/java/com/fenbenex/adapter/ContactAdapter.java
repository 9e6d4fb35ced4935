/*
 * Shows a sectioned contact list mixing three row kinds (section titles, phone contacts and
 * registered users), chosen for each item by ContactInfo.getType(). getView inflates a layout and
 * holder for the kind when no recycled view is given, then binds the ContactInfo at that position.
 * Button taps go to an ActUserCallback set with setCallback: sendSms for contact rows and
 * followUser for user rows. Tapping a user's name or avatar opens UserInfoActivity, so the context
 * must be an Activity.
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
import com.fenbenex.bean.ContactInfo;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.ImageViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter{
	/**
	 * ContactInfo.getType() must return one of these values; ListView requires view types below
	 * getViewTypeCount(), which is 3.
	 */
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_CONTACT = 1;
	public static final int TYPE_USER = 2;

	private ActUserCallback mCallback;
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ContactInfo>  mContactInfos;
	private DisplayImageOptions mDisOptions;
	/**
	 * Implemented by the host: followUser gets the user, a status code and the row position;
	 * sendSms gets the row position.
	 */
	public interface ActUserCallback{
		void followUser(UserInfo user,int status,int position);   
		void sendSms(int position);
	}
	
	public ContactAdapter(Context context,ArrayList<ContactInfo> contactInfos) {
		this.mContext = context;
		this.mContactInfos = contactInfos;
		mInflater = LayoutInflater.from(mContext);
		mDisOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_loading_default)
		.showImageForEmptyUri(
				R.drawable.collection_loading_default)
		.showImageOnFail(
				R.drawable.collection_loading_default)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mContactInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; every position returns null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		return mContactInfos.get(position).getType();
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// ListView only passes back a convertView of the same view type, so the holder casts below
		// match the type.
		if (convertView == null) {
			switch (type) {
			case TYPE_TITLE:
				HolderTitle hTitle = new HolderTitle();
				convertView = mInflater.inflate(
						R.layout.item_of_contact_info_title, null);
				hTitle.tvTitleNum = (TextView) convertView
						.findViewById(R.id.tv_title_name_num);
				hTitle.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title_name);
				convertView.setTag(hTitle);
				break;
			case TYPE_CONTACT:
				HolderContact hContact = new HolderContact();
				convertView = mInflater.inflate(
						R.layout.item_of_contact_info_contact, null);
				hContact.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				hContact.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				hContact.btnAct = (Button) convertView
						.findViewById(R.id.btn_act);
				convertView.setTag(hContact);
				break;
			case TYPE_USER:
				HolderUser hUser = new HolderUser();
				convertView = mInflater.inflate(
						R.layout.item_of_contact_info_user, null);
				hUser.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				hUser.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				hUser.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				hUser.btnAct = (Button) convertView
						.findViewById(R.id.btn_act);
				convertView.setTag(hUser);
				ImageViewUtil.initImageView(hUser.ivAvatar);
				break;
			default:
				break;
			}
		}
		if (mContactInfos.get(position) != null) {
			final ContactInfo contactInfo = mContactInfos.get(position);
			switch (type) {
			case TYPE_TITLE:
				HolderTitle hTitle = (HolderTitle) convertView.getTag();
				hTitle.tvTitleNum.setText(contactInfo.getTitleNum() + "");
				hTitle.tvTitle.setText(contactInfo.getTitle() + "");
				break;
			case TYPE_CONTACT:
				HolderContact hContact = (HolderContact) convertView.getTag();
				// A non-empty label is added in parentheses. Name "Ann" with label "home" shows
				// "Ann(home)"; a null or empty label shows just "Ann".
				if(contactInfo.getMobile_label()!=null&&!contactInfo.getMobile_label().equals("")){
					hContact.tvUsername.setText(contactInfo.getName()+"("+contactInfo.getMobile_label()+")");
				}else{
					hContact.tvUsername.setText(contactInfo.getName());
				}
				hContact.tvContent.setText(contactInfo.getMobile());
				// The listener is set again on each bind so a recycled row reports its current
				// position.
				hContact.btnAct.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mCallback!=null){
							mCallback.sendSms(position);
						}
					}
				});
				break;
			case TYPE_USER:
				HolderUser hUser = (HolderUser) convertView.getTag();
				final UserInfo userInfo = contactInfo.getUser();
				if(userInfo!=null){

					// The follow button shows only when followed equals "0".
					if(userInfo.getFollowed().equals("0")){
						hUser.btnAct.setVisibility(View.VISIBLE);
					}else{
						hUser.btnAct.setVisibility(View.GONE);
					}

					String avatar = userInfo.getUser_avatar();
					// Relative avatar paths get the server base address; paths starting with
					// "http" are kept as they are. A null path stays null, and the loader shows
					// its empty-URI placeholder.
					if(avatar!=null){
						if(!avatar.startsWith("http")){
							avatar = "http://www.app-server.example/"+avatar;
						}
						
					}
					ImageLoader.getInstance().displayImage(
							avatar, hUser.ivAvatar,
							mDisOptions);
					
					hUser.tvUsername.setText(contactInfo.getUser().getUser_name()+"");
					hUser.tvContent.setText(contactInfo.getName()+"");
					hUser.btnAct.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mCallback!=null){
								// The status argument is always 3 from this row.
								mCallback.followUser(userInfo, 3, position);
							}
						}
					});
				}else{
					// With no user, the button is hidden and its listener removed so a recycled
					// row cannot act for a previous user.
					hUser.btnAct.setVisibility(View.GONE);
					hUser.btnAct.setOnClickListener(null);
				}
				

				// Name and avatar open the profile with user id and name; when userInfo is null
				// the listeners are still set but do nothing.
				hUser.tvUsername.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(userInfo!=null){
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
				
				hUser.ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(userInfo!=null){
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

				break;
			default:
				break;
			}
		}
		return convertView;
	}

	
	private class HolderTitle {
		TextView tvTitleNum;
		TextView tvTitle;
	}

	private class HolderContact {
		TextView tvUsername;
		TextView tvContent;
		Button btnAct;
	}

	private class HolderUser {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvContent;
		Button btnAct;
	} 
	
	/**
	 * With a null callback, the row button taps do nothing.
	 */
	public void  setCallback(ActUserCallback callback){
		this.mCallback = callback;
	}
}
