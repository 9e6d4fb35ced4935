/*
 * Fills message rows from a list of RelatedMessage entries. Each row shows the sender's avatar and
 * name, a line with a tag chosen by send type plus the target title, an optional description with
 * smiley images, a relative time, and either the target image or the target description. Clicking
 * the avatar or the name opens UserInfoActivity for a User copied from the sender. changeText
 * turns raw text into a SpannableStringBuilder in which each expression token matched by mPattern
 * is drawn as an image. The builder field is shared by all rows and is replaced each time getView
 * converts text.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.RelatedMessage;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.utils.ImageViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendsMsgsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RelatedMessage> objs;

	private Pattern mPattern;
	/**
	 * Holds whichever spanned text changeText produced most recently; getView reassigns it before
	 * each setText that uses it.
	 */
	private SpannableStringBuilder builder;

	/**
	 * A send_type of 1 is a like: the row shows the like icon and hides both text lines.
	 */
	private static final int ACTION_TYPE_OF_LIEK = 1;
	private DisplayImageOptions mDisOptions;

	public FriendsMsgsAdapter(Context context, ArrayList<RelatedMessage> objs) {
		this.context = context;
		this.objs = objs;
		// The pattern is built from the default expression name, and its matches must be keys of
		// MyApplication.mSmileyToRes for changeText to resolve them.
		mPattern = MainPageActivity.buildPattern(MyApplication.defaultExpressionName, "(");
		builder = new SpannableStringBuilder();
		mDisOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.collection_loading_default)
		.showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public Object getItem(int position) {
		return objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RelatedMessage data = objs.get(position);

		Holder holder;

		// A recycled row still shows the previous message, so the code below sets the text,
		// visibility and listeners of each view on every call.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_friends_message, null);

			holder = new Holder();

			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);

			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content_xxx);
			holder.tvContentDes = (TextView) convertView
					.findViewById(R.id.tv_content_des);

			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);

			holder.ivBearObj = (ImageView) convertView
					.findViewById(R.id.iv_bear_obj);
			holder.tvBearObj = (TextView) convertView
					.findViewById(R.id.tv_bear_obj);

			holder.ivLike = (ImageView) convertView.findViewById(R.id.iv_like);

			// This runs only when a row is first inflated, not when a row is recycled.
			ImageViewUtil.initImageView(holder.ivAvatar, holder.ivBearObj,holder.ivLike);

			convertView.setTag(holder);
		}

		if (data != null && data.getSend_user() != null) {
			// The copy keeps only the avatar, id and name; being final, it is captured by both
			// click listeners and sent as the "other" extra.
			final User user = new User();
			user.setUser_avatar(data.getSend_user().getUser_avatar());
			user.setUser_id(data.getSend_user().getUser_id());
			user.setUser_name(data.getSend_user().getUser_name());
			
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("other", user);
					context.startActivity(intent);
				}
			});
			
			// The avatar path is appended to a fixed host, and the full URL is also stored as the
			// ImageView's tag.
			String imageUrl = "http://www.host.example/" + data.getSend_user().getUser_avatar();
			holder.ivAvatar.setTag(imageUrl);
			ImageLoader.getInstance().displayImage(imageUrl, holder.ivAvatar, mDisOptions);

			// Concatenating with "" turns a null name into the text "null" rather than throwing.
			holder.tvUsername.setText(data.getSend_user().getUser_name() + "");
			holder.tvUsername.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							UserInfoActivity.class);
					intent.putExtra("other", user);
					context.startActivity(intent);
				}
			});
		} else {
			// Without a sender, listeners and the tag are cleared and a null URI makes the loader
			// show the empty-URI placeholder, so the previous sender cannot stay visible or
			// clickable.
			holder.ivAvatar.setOnClickListener(null);
			holder.ivAvatar.setTag(null);
			ImageLoader.getInstance().displayImage(null, holder.ivAvatar, mDisOptions);
			holder.tvUsername.setText("");
			holder.tvUsername.setOnClickListener(null);
		}
	
		if (data.getSend_type() == ACTION_TYPE_OF_LIEK) {
			holder.tvContent.setText("");
			holder.tvContent.setVisibility(View.GONE);
			holder.tvContentDes.setVisibility(View.GONE);
			holder.ivLike.setVisibility(View.VISIBLE);
		} else {
			builder.clear();
			builder = changeText(data.getSend_description());
			String tag = "";
			// Types 2 to 6 pick a string resource; for example, type 3 gives fri_msg_tag_3 + " " +
			// title, and any other type gives an empty tag, so the line starts with a space.
			switch (data.getSend_type()) {
			case 2:
				tag = context.getString(R.string.fri_msg_tag_2);
				break;
			case 3:
				tag = context.getString(R.string.fri_msg_tag_3);
				break;
			case 4:
				tag = context.getString(R.string.fri_msg_tag_4);
				break;
			case 5:
				tag = context.getString(R.string.fri_msg_tag_5);
				break;
			case 6:
				tag = context.getString(R.string.fri_msg_tag_6);
				break;
			default:
				tag = "";
				break;
			}
			holder.tvContent.setText(tag + " " + data.getTarget_title());
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.ivLike.setVisibility(View.GONE);
			
			// The spanned builder is shown only for a non-empty description; otherwise the
			// description line is hidden and emptied.
			if(data.getSend_description()==null || data.getSend_description().equals("")){
				holder.tvContentDes.setVisibility(View.GONE);
				holder.tvContentDes.setText("");
			}else{
				holder.tvContentDes.setVisibility(View.VISIBLE);
				holder.tvContentDes.setText(builder);
			}
		}

		// send_time must be a decimal long string; null or non-numeric text makes parseLong throw
		// NumberFormatException.
		Long time = Long.parseLong(data.getSend_time());
		String relationTime = DateUtils.getEssayRelativeTime(time, System.currentTimeMillis());
		holder.tvDate.setText(relationTime);

		String targetImg = data.getTarget_img();
		String targetDes = data.getTarget_description();

		// A target image takes precedence and hides the description view; the description is shown
		// only when there is no image, and both views are hidden when both are empty.
		if (targetImg == null || targetImg.equals("")) {
			if (targetDes == null || targetDes.equals("")) {
				holder.ivBearObj.setVisibility(View.GONE);
				holder.tvBearObj.setText("");
				holder.tvBearObj.setVisibility(View.GONE);

				builder.clear();
			} else {
				holder.ivBearObj.setVisibility(View.GONE);
				holder.tvBearObj.setVisibility(View.VISIBLE);

				builder.clear();
				builder = changeText(targetDes);

				holder.tvBearObj.setText(builder);
			}
		} else {
			holder.ivBearObj.setVisibility(View.VISIBLE);
			holder.tvBearObj.setText("");
			holder.tvBearObj.setVisibility(View.GONE);
			
			// The target image value is used as a complete URL, without the host prefix the avatar
			// gets.
			ImageLoader.getInstance().displayImage(targetImg, holder.ivBearObj, mDisOptions);
		}

		return convertView;
	}

	public void recycle() {

	}

	/**
	 * Keeps the row's views, looked up once at inflation and reused through the view tag.
	 */
	class Holder {
		ImageView ivAvatar, ivBearObj, ivLike;

		TextView tvUsername;
		TextView tvContent;
		TextView tvContentDes;
		TextView tvDate;

		TextView tvBearObj;
	}

	/**
	 * A null content is treated as empty text. Each match is looked up in mSmileyToRes and the
	 * result is unboxed to int, so every matched token must be in the map.
	 * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at a span's edges out of the image span. Each
	 * call returns a new builder.
	 */
	private SpannableStringBuilder changeText(String content) {
		Log.e("aaaa", "content:" + content);
		if (content == null) {
			content = "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		Matcher matcher = mPattern.matcher(content);
		while (matcher.find()) {
			int resId = MyApplication.mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(context, resId), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		return builder;
	}

}
