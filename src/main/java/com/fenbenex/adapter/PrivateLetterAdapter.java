/*
 * Shows private letters as rows with the other party's avatar and name, the content rendered from
 * HTML, and a formatted date. Which side counts as the other party depends on currentUserId, so
 * setCurrentUserId must be called before the list binds, and setCurrentUserName must be called
 * before any avatar is tapped. Rows are not recycled through convertView: the row inflated for
 * each position is kept in viewMap and returned again on later calls for that position.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.myinfo.PrivateLetter;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrivateLetterAdapter extends ArrayAdapter<PrivateLetter> {
	private Context context;
	private ArrayList<PrivateLetter> objs;
	private String currentUserName;
	private String currentUserId;
	private DisplayImageOptions mDisOptions;
	/**
	 * Keyed by list position. Entries are added and never removed, so every row built for a
	 * position stays in memory along with its Holder.
	 */
	private Map<Integer, View> viewMap;
	private ListView listView;

	public PrivateLetterAdapter(Context context, int textViewResourceId,
			ArrayList<PrivateLetter> objs,ListView listView) {
		super(context, textViewResourceId, objs);
		this.context = context;
		this.objs = objs;
		this.listView = listView;
		viewMap = new HashMap<Integer, View>();

		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}
	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		
		System.out.println("objs size = " + objs.size());

		// 私信数据
		final PrivateLetter message = objs.get(position);
		Holder holder = null;

		// convertView is not used; a position that has been shown before gets back its own earlier
		// row, and all of its fields are rebound below.
		if (viewMap.containsKey(position)) {
			row = viewMap.get(position);
			holder = (Holder) row.getTag();
		} else {
			LayoutInflater liInflater = LayoutInflater.from(context);
			row = liInflater.inflate(R.layout.row_private_letter, null);
			holder = new Holder();
			holder.ivAvatar = (ImageView) row.findViewById(R.id.iv_avatar);
			holder.tvUsername = (TextView) row.findViewById(R.id.tv_username);
			holder.tvContent = (TextView) row
					.findViewById(R.id.tv_content_xxx);
			holder.tvDate = (TextView) row.findViewById(R.id.tv_date);
			row.setTag(holder);

			viewMap.put(position, row);
		}
		
		// The content is parsed as HTML, so tags in the message are rendered rather than shown as
		// text.
		holder.tvContent.setText(Html.fromHtml(message.getContent()));
		// creation_date is in seconds. Multiplying by 1000L gives milliseconds as a long, so large
		// values do not overflow int; for example, 1500 becomes "1500000".
		holder.tvDate.setText(DateUtils.getStringFromTimeMillis(message
				.getCreation_date() * 1000L + ""));
		String imageUrl;
		// If the current user is the receiver, the sender's avatar and name are shown; otherwise
		// the receiver's are. The ids are compared as text, ignoring case.
		if(currentUserId.equalsIgnoreCase(message.getReceiver().getUser_id()+"")){
			imageUrl = "http://www.site.example/"
					+ message.getSender().getUser_avatar();
			holder.tvUsername.setText(message.getSender().getUser_name());
		}else{
			imageUrl = "http://www.site.example/"
					+ message.getReceiver().getUser_avatar();
			holder.tvUsername.setText(message.getReceiver().getUser_name());
		}
		
		
		ImageView iv = holder.ivAvatar;
		iv.setTag(imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl, iv, mDisOptions);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				// On tap, the other party is chosen by comparing currentUserName with the
				// receiver's name, and that whole user object is sent as the "other" extra.
				if(currentUserName.equalsIgnoreCase(message.getReceiver()
						.getUser_name())){
					intent.putExtra("other",message.getSender());
				}else{
					intent.putExtra("other",message.getReceiver());
				}
				context.startActivity(intent);
			}
		});
		return row;
	}

	class Holder {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvContent;
		TextView tvDate;
	}

}
