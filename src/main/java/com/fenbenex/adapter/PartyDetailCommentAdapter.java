/*
 * Binds a list of event comments into rows that show the author's avatar, name, gender icon and
 * time, plus either the comment text or a voice button. getView reuses inflated rows through a
 * Holder stored as the view tag, then fills the row from the comment at that position. Tapping the
 * avatar or the name opens the user's profile screen, passing only the user id. All voice buttons
 * share the preVoiceButton field, which remembers the last button tapped so that a new tap can
 * stop the clip that is playing before another one starts. Audio plays from a file under external
 * storage if that file exists, and is otherwise handed to the downloader.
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
import com.fenbenex.bean.EventComment;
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

public class PartyDetailCommentAdapter extends BaseAdapter {

	private ArrayList<EventComment> mDataList;
	private Context mContext;
	private DisplayImageOptions mDisOptions;

	/**
	 * Last voice button tapped in any row. It is set after every voice click, read to choose
	 * between stopping and starting playback, and exposed through getPreVoiceButton.
	 */
	private VoiceButton preVoiceButton;
	private FileDownLoadUtil mFileDownLoadUtil;

	/**
	 * Appended to the external storage root; each audio file is stored here under the name
	 * Util.toCharString derives from its URL.
	 */
	private static String CACHE_DIR = "/fenbenex/download/Audios";

	public PartyDetailCommentAdapter(Context context,
			ArrayList<EventComment> dataList) {
		this.mDataList = dataList;
		this.mContext = context;
		// The same placeholder is shown while loading, for an empty URI and on failure. RGB_565
		// decodes avatars at 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// A row is inflated and its views looked up only when there is no recycled view to reuse.
		// Recycled rows get their holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_of_detail_party_comment, null);
			holder = new Holder();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.ivGender = (ImageView) convertView
					.findViewById(R.id.iv_user_gender);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_username);
		
			holder.tvCommentDetail = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.btnVoice = (VoiceButton) convertView
					.findViewById(R.id.btn_voice);

			// 初始化图片样式
			ImageViewUtil.initImageView(holder.ivAvatar, holder.ivGender);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		if (mDataList != null && mDataList.get(position) != null) {
			final EventComment comment = mDataList.get(position);
			final User user = comment.getUser_info();
			if (user != null) {
				// The user's avatar path is appended to a fixed host to form an absolute URL.
				String avatarUrl = "http://www.app.example/" + user.getUser_avatar();
				ImageLoader.getInstance().displayImage(avatarUrl,
						holder.ivAvatar, mDisOptions);
				// Concatenating with an empty string turns a null name into the text "null".
				holder.tvName.setText(user.getUser_name() + "");

				int gender = user.getGender();
				int age = user.getAge();
				if (holder.ivGender != null) {
					// Gender 0 shows the male icon and 1 the female icon. Any other value hides
					// the icon and clears its background, so a recycled row does not keep the
					// previous user's icon.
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
					if (!(gender == 0 || gender == 1) && user.getAge() == 0) {
						holder.llGenderAndAge.setVisibility(View.GONE);
					} else {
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
					}
				}

				if (holder.tvAge != null) {
					holder.tvAge.setText("" + age);
				}
				
				// Listeners are set again on every bind, replacing those from the row's previous
				// position. The cast requires the adapter to be built with an Activity as its
				// context.
				holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								UserInfoActivity.class);
						// Only the id is copied into a fresh User, which travels as the "other"
						// extra.
						User other = new User();
						other.setUser_id(user.getUser_id());
						intent.putExtra("other", other);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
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
						((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
					}
				});
			}
			
			// For a type of "100", the last character is "0", so substring(0, 1) gives "1" and the
			// voice button is shown. Any type whose last character is not "1" needs at least three
			// characters, or substring throws StringIndexOutOfBoundsException.
			String commentType = comment.getComment_type();
			if (commentType.substring(commentType.length() - 1).equals("1")) {
				holder.tvCommentDetail.setVisibility(View.VISIBLE);
				holder.btnVoice.setVisibility(View.GONE);
				holder.tvCommentDetail.setText(comment.getComment_content()
						+ "");

			} else {
				String middle = commentType.substring(commentType.length() - 3,
						commentType.length() - 2);
				if (middle.equals("1")) {
					holder.tvCommentDetail.setVisibility(View.GONE);
					holder.btnVoice.setVisibility(View.VISIBLE);
					// The URL is kept in the tag so the listener reads it from the clicked view.
					// It is also compared with preVoiceButton's tag to tell whether the same clip
					// was tapped again.
					holder.btnVoice.setTag("http://www.app.example/" + comment.getAudio());
					holder.btnVoice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = (String) v.getTag();
							File file = new File(
									Environment.getExternalStorageDirectory()
											+ CACHE_DIR,
									Util.toCharString(url));
							// No clip has been tapped yet, so play the cached file or start a
							// download into CACHE_DIR.
							if (null == preVoiceButton) {
								if (file.exists()) {
									((VoiceButton) v).create(
											file.getAbsolutePath(),
											"com.example.android.musicplayer.action.PLAY");
								} else {
									mFileDownLoadUtil.downFiletoSDCard(url,
											CACHE_DIR,
											Util.toCharString(url),
											(VoiceButton) v);
								}
							} else if (!((String) v.getTag()).equals((String) preVoiceButton
									.getTag())
									&& preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped) {
								// Another clip is playing: stop it and play this one
								preVoiceButton.processStopRequest();
								if (file.exists()) {
									((VoiceButton) v).create(
											file.getAbsolutePath(),
											"com.example.android.musicplayer.action.PLAY");
								} else {
									mFileDownLoadUtil.downFiletoSDCard(url,
											CACHE_DIR,
											Util.toCharString(url),
											(VoiceButton) v);
								}
							} else if (preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped) {
								preVoiceButton.processStopRequest();
							} else {
								// The previous clip is stopped, so this clip plays, whether it is
								// the same URL or a different one.
								if (file.exists()) {
									((VoiceButton) v).create(
											file.getAbsolutePath(),
											"com.example.android.musicplayer.action.PLAY");
								} else {
									mFileDownLoadUtil.downFiletoSDCard(url,
											CACHE_DIR,
											Util.toCharString(url),
											(VoiceButton) v);
								}
							}
							// This is recorded after every branch, including the stop branch, so
							// the next tap on this button finds it stopped and plays again.
							preVoiceButton = (VoiceButton) v;
						}
					});
				} else {
					holder.tvCommentDetail.setVisibility(View.GONE);
					holder.btnVoice.setVisibility(View.GONE);
				}
			}
			// The current time is passed as seconds since the epoch, alongside the comment's
			// creation date.
			holder.tvTime.setText(DateUtils.getLetterDetailTime(
					comment.getCreation_date(),
					System.currentTimeMillis() / 1000));
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class Holder {
		TextView tvTime;
		TextView tvName;
		ImageView ivAvatar;
		TextView tvCommentDetail;
		ImageView ivGender;
		LinearLayout llGenderAndAge;
		TextView tvAge;
		VoiceButton btnVoice;

	}

}
