/*
 * Binds a list of Comment records to list rows that show the commenter's avatar, name, gender and
 * age badge, the comment text and an optional video icon. getView inflates a row only when none is
 * recycled and keeps its child views in a Holder stored as the row's tag. Each bind sets
 * visibility and click listeners in both branches, because a recycled row still carries the
 * previous comment's state. Tapping the avatar or name opens UserInfoActivity with a User holding
 * only the id and name, and tapping the video icon opens WebViewActivity with the video URL.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.User;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.FileDownLoadUtil;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.widget.VoiceButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @description 达人评测页Adapter
 */
public class ExpertCommentAdapter extends BaseAdapter {

	/**
	 * Kept to build Intents and inflate rows; click handlers also use it to start activities.
	 */
	private Context mContext;
	/**
	 * The caller's list is held by reference, so changes to it show once the adapter is notified.
	 */
	private ArrayList<Comment> mDataList;
	private DisplayImageOptions mDisOptions;
	private DisplayImageOptions mDisOptions2;
	private FileDownLoadUtil mFileDownLoadUtil;
	
	private static String CACHE_DIR = "/fenbenex/download/Audios";
	private VoiceButton preVoiceButton;
	
	public ExpertCommentAdapter(Context context, ArrayList<Comment> dataList) {
		this.mDataList = dataList;
		this.mContext = context;
		// Avatar options: the loading placeholder also covers empty and failed loads, images are
		// cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
		mDisOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.collection_loading_default)
                .showImageForEmptyUri(R.drawable.collection_loading_default).showImageOnFail(R.drawable.collection_loading_default)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Same caching for the video thumbnail, but with no placeholder drawables.
		mDisOptions2 = new DisplayImageOptions.Builder()
	    .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		mFileDownLoadUtil = new FileDownLoadUtil(context);
	}

	public VoiceButton getPreVoiceButton() {
		return preVoiceButton;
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
		// The row id is just the position, so it is not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if (convertView == null) {
			
			// The layout is inflated once per new row; recycled rows skip this and the
			// findViewById lookups below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_of_expert_comment, null);
			holder = new Holder();
			
			
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.llGenderAndAge = (LinearLayout) convertView.findViewById(R.id.rl_gender_and_age);
			holder.ivGender = (ImageView) convertView.findViewById(R.id.iv_user_gender);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.ivVideo = (ImageView) convertView.findViewById(R.id.iv_expert_video);
			holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tvSplit = (TextView) convertView.findViewById(R.id.tv_split);
			
			// Runs once per inflated row, not on each rebind.
			ImageViewUtil.initImageView(holder.ivAvatar,holder.ivGender);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		// Rows whose entry is null skip all binding.
		if (mDataList !=null && mDataList.get(position)!=null) {
			
			final Comment comment = mDataList.get(position);
			final User user = comment.getUser_info();
			if (user!=null) {
				// The stored avatar is a relative path, so it is prefixed with the server base
				// URL.
				String avatarUrl = "http://www.wineapp.example/" + user.getUser_avatar();
				ImageLoader.getInstance().displayImage(avatarUrl, holder.ivAvatar, mDisOptions);
				// Concatenating with "" makes a null name display as the text null.
				holder.tvName.setText(user.getUser_name()+"");
				
				int gender = user.getGender();//0,男;1,女
				int age = user.getAge();
				// findViewById returns null when the layout lacks an id, so the optional views are
				// null-checked.
				if (holder.ivGender !=null) {
					if (gender == 0) {
						holder.ivGender.setVisibility(View.VISIBLE);
						holder.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					}else if (gender == 1) {
						holder.ivGender.setVisibility(View.VISIBLE);
						holder.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					}else {
						holder.ivGender.setVisibility(View.GONE);
						holder.ivGender.setBackgroundResource(0);
					}
				}
				
				if (holder.llGenderAndAge != null) {
					// The badge shows when the gender is known or the age is nonzero. For example,
					// gender 2 with age 25 shows the badge with no background, the icon hidden and
					// the text 25, while gender 0 with age 0 shows a male badge reading 0.
					if (gender==0 || gender==1 || user.getAge()!=0) {
						holder.llGenderAndAge.setVisibility(View.VISIBLE);
						if (gender == 0) {
							holder.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						}else if (gender == 1) {
							holder.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						}else {
							holder.llGenderAndAge.setBackgroundResource(0);
						}
					}else {
						holder.llGenderAndAge.setVisibility(View.GONE);
					}
				}
				
				if (holder.tvAge != null) {
					// The age text is set even when the badge is hidden.
					holder.tvAge.setText(age+"");
				}
				
				// Listeners are re-created on every bind so they capture this row's user rather
				// than a recycled row's.
				holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,UserInfoActivity.class);
						// Only the id and name are copied into the extra, and User must be
						// Serializable or Parcelable for putExtra to accept it.
						User other = new User();
						other.setUser_id(user.getUser_id());
						other.setUser_name(user.getUser_name());
						intent.putExtra("other", other);
						mContext.startActivity(intent);
					}
				});
				
				holder.tvName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,UserInfoActivity.class);
						User other = new User();
						other.setUser_id(user.getUser_id());
						other.setUser_name(user.getUser_name());
						intent.putExtra("other", other);
						mContext.startActivity(intent);
					}
				});
			}
			
			// Clears every user field a recycled row may hold. The null URI makes the loader show
			// the empty-uri placeholder, and removing the listeners stops a tap from opening the
			// previous row's user.
			if (user==null) {
				ImageLoader.getInstance().displayImage(null, holder.ivAvatar, mDisOptions);
				holder.tvName.setText("");
				if (holder.ivGender !=null) {
					holder.ivGender.setVisibility(View.GONE);
				}
				if (holder.llGenderAndAge != null) {
					holder.llGenderAndAge.setVisibility(View.GONE);
				}
				holder.ivAvatar.setOnClickListener(null);
				holder.tvName.setOnClickListener(null);
			}
			
			// The icon shows only for a non-null, non-empty video URL.
			if (comment.getExpert_video()!=null
					&&comment.getExpert_video().getVideo_url()!=null
					&&!comment.getExpert_video().getVideo_url().equals("")) {
				holder.ivVideo.setVisibility(View.VISIBLE);
				holder.ivVideo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,WebViewActivity.class);
						intent.putExtra("web_url", comment.getExpert_video().getVideo_url());
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				
			}else {
				holder.ivVideo.setVisibility(View.GONE);
			}
			
			// The thumbnail is checked separately from the URL, so an image may load into the icon
			// even when it is hidden.
			if (comment.getExpert_video() !=null
					&& comment.getExpert_video().getVideo_image() !=null
					&& !comment.getExpert_video().getVideo_image().equals("")) {
				ImageLoader.getInstance().displayImage(comment.getExpert_video().getVideo_image(), holder.ivVideo, mDisOptions2);
			}
			// A null comment shows as empty text.
			holder.tvComment.setText(comment.getComment_content()!=null ? comment.getComment_content()+"" : "");
		}
		
		return convertView;
	}

	/**
	 * Caches one row's child views so rebinding avoids repeated lookups.
	 */
	private class Holder {
		ImageView ivAvatar;
		LinearLayout llGenderAndAge;
		ImageView ivGender;
		TextView tvAge;
		TextView tvName;
		ImageView ivVideo;
		TextView tvComment;
		TextView tvSplit;
	}
	
}
