/*
 * Fills notification rows from CommonData entries, using the same row layout as the message list.
 * Each row shows the acting member's avatar and name, content that depends on the action type, a
 * relative time, and the spanned content of an attached BearObj. Clicking the avatar opens
 * UserInfoActivity for a User copied from the action member. Plain content goes through
 * changeText, which replaces expression tokens with image spans, and the shared builder field is
 * reassigned each time.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.ActionMember;
import com.fenbenex.bean.myinfo.BearObj;
import com.fenbenex.bean.myinfo.CommonData;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendsNotiAdapter extends ArrayAdapter<CommonData> {
	private Context context;
	private ListView listView;
	private ArrayList<CommonData> objs;

	private Pattern mPattern;
	private SpannableStringBuilder builder;

	/**
	 * action_type codes: 4 and 3 show fixed strings, 1 shows the like icon, and any other value
	 * shows action_content as spanned text.
	 */
	private static final int ACTION_TYPE_OF_ASKING_ATTENTION = 4;
	private static final int ACTION_TYPE_OF_ATTENTION = 3;
	private static final int ACTION_TYPE_OF_LIEK = 1;
	
	private DisplayImageOptions mDisOptions;
	private String currentUserName,currentUserId;
	

	/**
	 * textViewResourceId is only passed to super, because getView inflates row_friends_message
	 * itself; objs is the same list given to super and is read directly.
	 */
	public FriendsNotiAdapter(Context context, int textViewResourceId, ArrayList<CommonData> objs,ListView listView) {
		super(context, textViewResourceId, objs);
		this.context = context;
		this.objs = objs;
		this.listView=listView;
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

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}
	
	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("objs size = "+objs.size());
		// Rows are taken from objs by index, so position must be within its size.
		final CommonData data = objs.get(position);

		Holder holder;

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

			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);


			holder.ivBearObj = (ImageView) convertView
					.findViewById(R.id.iv_bear_obj);
			holder.tvBearObj = (TextView) convertView
					.findViewById(R.id.tv_bear_obj);

			holder.ivLike = (ImageView) convertView.findViewById(R.id.iv_like);

			convertView.setTag(holder);
		}

		// The click listener is attached only when an action member exists; the block after this
		// one clears it otherwise.
		if (data != null && data.getAction_member() != null) {
			final User user = new User();
			user.setUser_avatar(data.getAction_member().getUser_avatar());
			user.setUser_id(data.getAction_member().getUser_id());
			user.setUser_name(data.getAction_member().getUser_name());
			
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("other", user);
					context.startActivity(intent);
				}
			});
		}

		// Without an action member, a null URI shows the empty-URI placeholder and the name is
		// emptied.
		if (data.getAction_member() != null) {
			ActionMember actionMember = data.getAction_member();
			String imageUrl = "http://www.host.example/" + actionMember.getUser_avatar();
			holder.ivAvatar.setTag(imageUrl);
			ImageLoader.getInstance().displayImage(imageUrl, holder.ivAvatar, mDisOptions);
			holder.tvUsername.setText(actionMember.getUser_name() + "");
		} else {
			holder.ivAvatar.setOnClickListener(null);
			ImageLoader.getInstance().displayImage(null, holder.ivAvatar, mDisOptions);
			holder.tvUsername.setText("");
		}
		// setBackgroundResource(0) removes any background from the content view in each
		// text-showing branch.
		if (data.getAction_type() == ACTION_TYPE_OF_ASKING_ATTENTION) {
			holder.tvContent
					.setText(context
							.getString(R.string.aciton_content_for_asking_attention));
			holder.tvContent.setBackgroundResource(0);
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.ivLike.setVisibility(View.GONE);
		} else if (data.getAction_type() == ACTION_TYPE_OF_ATTENTION) {
			holder.tvContent.setText(context
					.getString(R.string.aciton_content_for_attention));
			holder.tvContent.setBackgroundResource(0);
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.ivLike.setVisibility(View.GONE);
		} else if (data.getAction_type() == ACTION_TYPE_OF_LIEK) {
			holder.tvContent.setText("");
			holder.tvContent.setVisibility(View.GONE);
			holder.ivLike.setVisibility(View.VISIBLE);
		} else {
			// For example, content containing a smiley token is shown with an ImageSpan covering
			// that token; null content gives empty text.
			builder.clear();
			builder = changeText(data.getAction_content());
			holder.tvContent.setBackgroundResource(0);
			holder.tvContent.setVisibility(View.VISIBLE);
			// The spanned text is set directly so its ImageSpans are shown.
			holder.tvContent.setText(builder);
			holder.ivLike.setVisibility(View.GONE);
		}

		// action_time must parse as a long; otherwise NumberFormatException is thrown. It is
		// formatted with getRelativeTime, not the essay variant used for messages.
		Long time = Long.parseLong(data.getAction_time());
		String relationTime = DateUtils.getRelativeTime(time, System.currentTimeMillis());
		holder.tvDate.setText(relationTime);

		BearObj bearObj = data.getBearobj();
		// Only the text of tvBearObj is set here; ivBearObj and the visibility of tvBearObj are
		// left as the layout or a previous row set them.
		if (bearObj != null) {
			String bearObjContent = bearObj.getContent();
			builder.clear();
			builder = changeText(bearObjContent);
			holder.tvBearObj.setText(builder);
		} else {
			holder.tvBearObj.setText("");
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
		TextView tvDate;
		TextView tvBearObj;
	}

	/**
	 * A null content is treated as empty text. Each match must be a key of mSmileyToRes, because
	 * the looked-up value is unboxed to int, and each match is covered by an ImageSpan from start
	 * to end.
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
