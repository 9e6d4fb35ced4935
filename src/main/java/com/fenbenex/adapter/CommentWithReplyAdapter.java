/*
 * Binds a list of comments, each with its author's avatar, name, gender/age badge, post time and
 * either a text body or a voice clip button. getView reuses recycled rows through a Holder kept in
 * the row's tag, then fills every field from the Comment at that position. Voice clips are cached
 * as files under external storage: a click plays the cached file or downloads it through
 * FileDownLoadUtil into the clicked VoiceButton. preVoiceButton is shared by every row's voice
 * listener and makes sure only one clip plays at a time.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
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
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.utils.FileDownLoadUtil;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.widget.VoiceButton;
import com.krislq.cache.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 评论列表adapter
 */
public class CommentWithReplyAdapter extends BaseAdapter {
	/**
	 * Comments shown in list order; getView binds nothing for a null entry.
	 */
	private ArrayList<Comment> mDataList;
	private Context mContext;
	/**
	 * Sub-path under the external storage root where audio is cached, each clip under a file name
	 * built from its URL with Util.toCharString, so a later click finds the file instead of
	 * downloading again.
	 */
	private static String CACHE_DIR = "/fenbenex/download/Audios";
	private DisplayImageOptions mDisOptions;
	/** 代表上一条语音 */
	private VoiceButton preVoiceButton;
	/**
	 * Downloads a clip that is not cached yet and hands it to the clicked VoiceButton.
	 */
	private FileDownLoadUtil mFileDownLoadUtil;

	/**
	 * 适配器构造方法
	 */
	public CommentWithReplyAdapter(Context context,
			ArrayList<Comment> dataList) {
		this.mDataList = dataList;
		this.mContext = context;
		// Avatar options: the same placeholder while loading, for an empty URI and on failure;
		// cached in memory and on disk; RGB_565 bitmaps use 2 bytes per pixel instead of 4.
		mDisOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_loading_default)
		.showImageForEmptyUri(
				R.drawable.collection_loading_default)
		.showImageOnFail(
				R.drawable.collection_loading_default)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		mFileDownLoadUtil = new FileDownLoadUtil(context);
	}

	/**
	 * Last voice button clicked in any row, or null before the first voice click.
	 */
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
		// The position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// Child views are looked up only when a row is inflated; recycled rows take the Holder
		// from their tag, so every field below must be set again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_of_detail_party_comment, null);
			holder = new Holder();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.llGenderAndAge = (LinearLayout) convertView
					.findViewById(R.id.rl_gender_and_age);
			holder.ivGender = (ImageView) convertView
					.findViewById(R.id.iv_user_gender);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tvCommentDetail = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.btnVoice = (VoiceButton) convertView
					.findViewById(R.id.btn_voice);
			ImageViewUtil.initImageView(holder.ivAvatar, holder.ivGender);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (mDataList != null && mDataList.get(position) != null) {
			Comment comment = mDataList.get(position);
			final User user = comment.getUser_info();
			if (user != null) {
				// The avatar path is relative and is joined to the server base address.
				final String userAvatar = "http://www.app-server.example/"
						+ user.getUser_avatar();
				ImageLoader.getInstance().displayImage(
						userAvatar, holder.ivAvatar,
						mDisOptions);
				// Concatenating with an empty string keeps setText from getting null; a null name
				// shows as the text "null".
				holder.tvName.setText(user.getUser_name() + "");

				int gender = user.getGender();
				int age = user.getAge();
				if (holder.ivGender != null) {
					// 0 shows the male icon and 1 the female icon; any other value hides the icon
					// and clears its background so a recycled row keeps no old icon.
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
					// The badge shows when the gender is known or the age is non-zero. For gender
					// 2 and age 25 it is visible with no tint or icon and reads "25"; for gender 2
					// and age 0 it is hidden.
					if ((gender == 0 || gender == 1 || user.getAge() != 0)) {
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
				// Avatar and name both open the profile: only the user id is copied into a new
				// User passed as extra "other", and mContext must be an Activity because of the
				// cast.
				holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								UserInfoActivity.class);
						User other = new User();
						other.setUser_id(user.getUser_id());
						intent.putExtra("other", other);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.slide_rigth_to_left_in,
								R.anim.slide_rigth_to_left_out);
					}
				});
				holder.tvName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								UserInfoActivity.class);
						User other = new User();
						other.setUser_id(user.getUser_id());
						intent.putExtra("other", other);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.slide_rigth_to_left_in,
								R.anim.slide_rigth_to_left_out);
					}
				});
			}
			// Flag string: a last character "1" means text, and a "1" third from the end means
			// voice. "001" shows text; "100" shows voice. Text is checked first, so "101" shows
			// text.
			String flag = comment.getComment_type();
			// 文本
			if (flag.substring(flag.length() - 1).equals("1")) {
				holder.tvCommentDetail.setVisibility(View.VISIBLE);
				holder.btnVoice.setVisibility(View.GONE);
				holder.tvCommentDetail.setText(comment.getComment_content()
						+ "");
			} else if (flag.substring(flag.length() - 3,flag.length() - 2).equals("1")) { // 语音
				holder.tvCommentDetail.setVisibility(View.GONE);
				holder.btnVoice.setVisibility(View.VISIBLE);
				// The full clip URL goes into the tag; the listener reads it back and compares it
				// with the previous button's tag to tell a repeat click from a new clip.
				holder.btnVoice.setTag("http://www.app-server.example/" + comment.getAudio());
				holder.btnVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = (String)v.getTag();
						File file = new File(Environment.getExternalStorageDirectory() + CACHE_DIR,Util.toCharString(url));
						// First voice click on this adapter: play the cached file, or download it.
						if (preVoiceButton == null) {// 初始化
							if (file.exists()) {
								((VoiceButton) v).create(
										file.getAbsolutePath(),
										"com.example.android.musicplayer.action.PLAY");
							} else {
								mFileDownLoadUtil.downFiletoSDCard(url,CACHE_DIR,Util.toCharString(url),(VoiceButton)v);
							}
						} else if (!((String) v.getTag())
								.equals((String) preVoiceButton.getTag())
								&& preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped) {
							// 停止上一个，播放现在的
							preVoiceButton.processStopRequest();
							// A different clip was clicked while the previous one was still going:
							// the previous one has just been stopped so that only one plays, and
							// the new one starts from cache or download.
							if (file.exists()) {
								((VoiceButton) v).create(
										file.getAbsolutePath(),
										"com.example.android.musicplayer.action.PLAY");
							} else {
								mFileDownLoadUtil.downFiletoSDCard(url,CACHE_DIR,Util.toCharString(url),(VoiceButton)v);
							}
						} else if (preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped) {// 正在播放
							// Reached only when the same clip is clicked while it plays, so the
							// click acts as a stop toggle.
							preVoiceButton.processStopRequest();
						}  else {
							// The previous clip is stopped (same or different clip): play from
							// cache or download.
							if (file.exists()) {
								((VoiceButton) v).create(
										file.getAbsolutePath(),
										"com.example.android.musicplayer.action.PLAY");
							} else {
								mFileDownLoadUtil.downFiletoSDCard(url,CACHE_DIR,Util.toCharString(url),(VoiceButton)v);
							}
						}

						// Set after every branch, including the stop-only one, so the next click
						// compares against this button.
						preVoiceButton = (VoiceButton) v;
					}
				});
			}
			// The current time is passed in seconds (milliseconds / 1000).
			holder.tvTime.setText(DateUtils.getLetterDetailTime(comment.getCreation_date(),
					System.currentTimeMillis() / 1000));

		}

		return convertView;
	}

	/**
	 * View references found once when the row is inflated and kept in its tag.
	 */
	private class Holder {
		ImageView ivAvatar;
		ImageView ivGender;
		LinearLayout llGenderAndAge;
		TextView tvAge; 
		TextView tvName;
		TextView tvCommentDetail;
		VoiceButton btnVoice;
		TextView tvTime;
	}
}
