/*
 * Binds a list of Comment objects to rows of the comment item layout, caching each row's child
 * views in a Holder through the view tag so recycled rows skip the lookups. getView fills the
 * author's avatar, name, gender and age, then shows either a text body or a voice button depending
 * on the comment type string. Tapping the avatar or name opens UserInfoActivity for that author.
 * All voice buttons created here share one preVoiceButton field, so starting a clip in one row
 * stops a clip still playing in another.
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
 * 评论Item列表适配器
 *
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Comment> mDataList;
	private FileDownLoadUtil mFileDownLoadUtil;
	/**
	 * Folder under external storage where voice clips are cached; the click handler and
	 * FileDownLoadUtil both use it, so a clip downloaded once is found there on later taps.
	 */
	private static String CACHE_DIR = "/fenbenex/download/Audios";
	private DisplayImageOptions mDisOptions;
	/**
	 * Last voice button that was tapped in any row; getView reads and replaces it on each voice
	 * click, and getPreVoiceButton exposes it to the adapter's owner.
	 */
	private VoiceButton preVoiceButton;

	public CommentAdapter(Context mContext, ArrayList<Comment> dataList) {
		super();
		this.mDataList = dataList;
		this.mContext = mContext;
		// Every avatar request shares these options: the same loading drawable appears while
		// loading, for an empty URL and on failure, and results are cached in memory and on disc
		// as RGB_565 bitmaps.
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mFileDownLoadUtil = new FileDownLoadUtil(mContext);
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
			// Runs only when the row is first inflated, not on each rebind.
			ImageViewUtil.initImageView(holder.ivAvatar, holder.ivGender);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A null entry returns the recycled row unchanged, so it may still show the previous
		// comment's content.
		if (mDataList == null || mDataList.get(position) == null)
			return convertView;

		final Comment comment = mDataList.get(position);
		final User user = comment.getUser_info();
		if (user != null) {
			// The avatar URL is the server host followed by the user's relative avatar path.
			String url = "http://www.app-host.example/" + user.getUser_avatar();
			ImageLoader.getInstance().displayImage(url, holder.ivAvatar,
					mDisOptions);
			holder.tvName.setText(user.getUser_name() + "");
			int gender = user.getGender();
			int age = user.getAge();
			if (holder.ivGender != null) {
				// Gender 0 selects the male icon and 1 the female icon; any other value hides the
				// icon and clears its background.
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
				// The gender-and-age box stays visible when only the age is known; for example
				// gender 2 with age 25 shows the box with no tinted background and no icon.
				if ((gender == 0 || gender == 1)
						|| (user.getAge() != 0)) {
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
			if (holder.tvAge != null)
				holder.tvAge.setText(age + "");
			
			// Only the id and name are copied into a fresh User for the profile screen; the name
			// listener below does the same. The cast means mContext has to be an Activity.
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					User other = new User();
					other.setUser_id(user.getUser_id());
					other.setUser_name(user.getUser_name());
					intent.putExtra("other", other);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
				}
			});
			
			holder.tvName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					User other = new User();
					other.setUser_id(user.getUser_id());
					other.setUser_name(user.getUser_name());
					intent.putExtra("other", other);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
				}
			});
		} else {
			// Passing a null URI makes the loader show the empty-URI drawable, which replaces an
			// avatar left over from a recycled row.
			ImageLoader.getInstance().displayImage(null, holder.ivAvatar,
					mDisOptions);
			holder.tvName.setText("");
			if (holder.ivGender != null)
				holder.ivGender.setVisibility(View.GONE);
			if (holder.llGenderAndAge != null)
				holder.llGenderAndAge.setVisibility(View.GONE);
			if (holder.tvAge != null)
				holder.tvAge.setText("");
			holder.ivAvatar.setOnClickListener(null);
			holder.tvName.setOnClickListener(null);
		}

		String comment_type = comment.getComment_type();
		// Both the text and voice views start hidden, so a type that matches neither rule shows no
		// body.
		holder.tvCommentDetail.setVisibility(View.GONE);
		holder.btnVoice.setVisibility(View.GONE);
		if (comment_type != null) {
			// The type is read by position from its end: a last character of "1" means text,
			// otherwise a "1" in the third-from-last place means voice. For example "001" gives
			// text and "100" gives voice.
			if (comment_type.substring(comment_type.length() - 1).equals("1")) {
				holder.tvCommentDetail.setVisibility(View.VISIBLE);
				holder.btnVoice.setVisibility(View.GONE);
				// When a reply target has a non-empty name the body is prefixed with it, as in
				// "@Ann hello"; otherwise only the content is shown.
				if (comment.getTo_user_info() == null
						|| comment.getTo_user_info().getUser_name() == null
						|| comment.getTo_user_info().getUser_name().equals("")) {
					holder.tvCommentDetail.setText(comment.getComment_content()+ "");
				} else {
					holder.tvCommentDetail.setText("@"
							+ comment.getTo_user_info().getUser_name() + " "
							+ comment.getComment_content());
				}
			} else if (comment_type.substring(comment_type.length() - 3, comment_type.length() - 2).equals("1")) {
				holder.tvCommentDetail.setVisibility(View.GONE);
				holder.btnVoice.setVisibility(View.VISIBLE);
				// The full clip URL is kept in the button's tag because the shared listener reads
				// it back from the clicked view.
				holder.btnVoice.setTag("http://www.app-host.example/"+comment.getAudio());
				
				holder.btnVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String url = (String) v.getTag();
						// The cached file name comes from the URL, so the same URL always maps to
						// the same local file.
						final File file = new File(Environment.getExternalStorageDirectory() + CACHE_DIR,
								Util.toCharString(url));

						if (preVoiceButton != null) {
							// Tapping a different button while the earlier one is not stopped
							// stops the earlier clip, then plays this clip from the cache or
							// downloads it.
							if(!((String) v.getTag()).equals((String) preVoiceButton.getTag())
									&&(preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped)){
								preVoiceButton.processStopRequest();
								if (file.exists())
									((VoiceButton) v).create(
											file.getAbsolutePath(),
											"com.example.android.musicplayer.action.PLAY");
								else
									mFileDownLoadUtil.downFiletoSDCard(
											url,
											CACHE_DIR,
											Util.toCharString(url),(VoiceButton) v);
							}else{
								// Tapping the same button, or any button once the earlier clip is
								// stopped, acts as a toggle: a clip that is still playing is
								// stopped, otherwise this clip starts.
								if((preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped)){
									preVoiceButton.processStopRequest();
								}else{
									if (file.exists())
										((VoiceButton) v).create(
												file.getAbsolutePath(),
												"com.example.android.musicplayer.action.PLAY");
									else
										mFileDownLoadUtil.downFiletoSDCard(
												url,
												CACHE_DIR,
												Util.toCharString(url),(VoiceButton) v);
								}
							}
						} else {
							// First voice tap since this adapter was made: nothing can be playing
							// yet, so this clip plays at once.
							if (file.exists())
								((VoiceButton) v).create(file.getAbsolutePath(),
										"com.example.android.musicplayer.action.PLAY");
							else
								mFileDownLoadUtil.downFiletoSDCard(url,
										CACHE_DIR, Util.toCharString(url),
										(VoiceButton) v);
						}
						// Set after every branch, so the next tap compares against this button.
						preVoiceButton = (VoiceButton) v;
					}
				});
			}
		}
		
		// creation_date holds epoch milliseconds as a string; it is parsed to a long before being
		// formatted.
		holder.tvTime.setText(DateUtils.getCommentTimeFromTimeMillis(Long
				.valueOf(comment.getCreation_date())));

		return convertView;
	}

	/**
	 * Inner class, not static, holding the child views found once per inflated row and kept in the
	 * row's tag.
	 */
	private class Holder {
		public ImageView ivAvatar;
		public TextView tvName;
		public LinearLayout llGenderAndAge;
		public ImageView ivGender;
		public TextView tvAge;
		public TextView tvCommentDetail;
		public TextView tvTime;
		public VoiceButton btnVoice;
	}
}
