/*
 * Renders a private-message conversation with two row layouts: a message whose sender id matches
 * the current user id uses the outgoing layout, and any other message uses the incoming one.
 * getItemViewType and getView apply the same id comparison, so a recycled row handed back by the
 * list always carries the holder of the matching layout. Each row shows either plain text, with
 * emoticon codes turned into image spans by changeText through the pattern built in the
 * constructor, or an event card that opens a party detail screen on tap. Avatars and covers load
 * through the shared ImageLoader with one options object. Dates are formatted against a timestamp
 * taken once at construction.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.Photo;
import com.fenbenex.bean.PrivateDetail;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.party.OtherPartyDetailActivity;
import com.fenbenex.ui.party.WinePartyDetailActivity;
import com.fenbenex.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 私信多布局
 * */
public class PrivateLetterListAdapter extends BaseAdapter {
	private ArrayList<PrivateDetail> objs;
	private Context mContext;
	private Pattern mPattern;
	/**
	 * Scratch builder shared by all rows; getView replaces it with changeText's result for each
	 * text row, so it only holds the text of the most recently bound row.
	 */
	private SpannableStringBuilder builder;

	private ListView listView;
	private DisplayImageOptions mDisOptions; // 显示图片的设置

	/**
	 * Construction time in whole seconds (milliseconds divided by 1000), passed to DateUtils as
	 * "now" for every row, so relative dates stay fixed for the adapter's lifetime instead of
	 * advancing.
	 */
	private long currentSecondTime;

	/**
	 * getItemViewType returns the same two values, 0 and 1, as plain literals rather than through
	 * these constants.
	 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private String currentUserName;
	private String currentUserId;
	
	public PrivateLetterListAdapter(Context context, ArrayList<PrivateDetail> objs,
			String currentUserName, String currentUserId) {
		mContext = context;
		this.objs = objs;
		this.listView = listView;
		this.currentUserName = currentUserName;
		this.currentUserId = currentUserId;

		mPattern = MainPageActivity.buildPattern(
				MyApplication.defaultExpressionName, "(");
		builder = new SpannableStringBuilder();

		// The placeholder drawable is shown while loading, for an empty URI and on failure; images
		// are cached in memory and on disc and decoded as RGB_565, which takes two bytes per pixel
		// instead of four.
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		currentSecondTime = System.currentTimeMillis() / 1000;
	}

	@Override
	public int getItemViewType(int position) {
		PrivateDetail message = objs.get(position);

		// The sender id goes through String.valueOf and is compared case-insensitively with
		// currentUserId, so sender id 42 and currentUserId "42" give type 0. This test must stay
		// identical to the one in getView or a recycled row could carry the wrong layout.
		if ((new StringBuilder(String.valueOf(message.getSender().getUser_id()))
				.toString()).equalsIgnoreCase(currentUserId)) {
			return 0;
		}
		return 1;

	}

	/**
	 * Get type count , see {@link IMsgViewType}
	 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1), because the
		// list keeps a separate recycle pool for each type.
		return 2;
	}

	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return objs.get(position);
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		System.out.println("objs size = " + objs.size());
		final PrivateDetail message = objs.get(position);

		Holder holder = null;
		// A non-null convertView comes from the pool of this position's view type, so its tag is a
		// Holder bound to the matching in or out layout.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			boolean isOut = false;

			if ((new StringBuilder(String.valueOf(message.getSender().getUser_id()))
					.toString()).equalsIgnoreCase(currentUserId)) {
				isOut = true;
			}

			LayoutInflater inflater = LayoutInflater.from(mContext);

			if (isOut) {
				convertView = inflater.inflate(R.layout.item_msg_out, null);
			} else {
				convertView = inflater.inflate(R.layout.item_msg_in, null);
			}
			holder = new Holder();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tvMessage = (TextView) convertView
					.findViewById(R.id.tv_message);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_date_time);

			holder.llEventContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_event_container);
			holder.ivEventCov = (ImageView) convertView
					.findViewById(R.id.iv_event_pic);
			holder.tvEventName = (TextView) convertView
					.findViewById(R.id.tv_event_name);
			holder.tvEventName1 = (TextView) convertView
					.findViewById(R.id.tv_event_name_1);
			holder.tvEventDes = (TextView) convertView
					.findViewById(R.id.tv_event_des);

			holder.proUpLoading = (ProgressBar) convertView
					.findViewById(R.id.pro_loading);

			
			convertView.setTag(holder);
		}

		if (message != null) {

			int type = message.getExp_type();
			
			// An exp type of 0 means a plain text row, and any other value shows the event card;
			// both branches set the visibility of the text and the card because rows are recycled
			// between the two kinds.
			if (type == 0) {
				holder.tvMessage.setText("");
				holder.tvMessage.setVisibility(View.VISIBLE);
				holder.llEventContainer.setVisibility(View.GONE);

				builder.clear();
				// String.valueOf turns a null content into "null"; Html.fromHtml then strips
				// markup and decodes entities, and changeText adds emoticon spans to the resulting
				// plain text.
				builder = changeText(Html.fromHtml(new StringBuilder(String.valueOf(message.getContent())).toString())
						.toString());

				holder.tvMessage.setText(builder);
			} else {
				holder.tvMessage.setText("");
				holder.tvMessage.setVisibility(View.GONE);
				holder.llEventContainer
						.setVisibility(View.VISIBLE);

				final EventDetail eventDetail = message
						.getExp_data();

				if (eventDetail != null) {
					Photo photo = eventDetail.getCover_pic();
					if (photo != null) {
						String coverUrl = photo.getImage();

						// A relative cover path gets the host prefixed; a URL already starting
						// with "http", "https" included, passes unchanged; a null URL stays null,
						// and the loader shows the empty-URI placeholder.
						if (coverUrl != null && !coverUrl.startsWith("http")) {
							coverUrl = "http://www.app-host.example/" + coverUrl;
						}

						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(coverUrl,
								holder.ivEventCov, mDisOptions);
					} else {
						// Loading null still goes through the loader, so a recycled row's previous
						// cover is replaced by the placeholder.
						ImageLoader.getInstance().displayImage(null,
								holder.ivEventCov, mDisOptions);
					}

					holder.tvEventName
							.setText(new StringBuilder(String.valueOf(eventDetail.getSubject())).toString());
					holder.tvEventDes
							.setText(new StringBuilder(String.valueOf(eventDetail.getDescript())).toString());

					// A new listener is set on every bind and captures this row's eventDetail, so
					// a recycled card opens its current event.
					holder.llEventContainer
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

									// Event type 1 opens the wine party screen, and any other type
									// opens the general party screen. Both pass the detail under
									// "event_detail", and both cast mContext to Activity for the
									// slide transition, so the adapter needs an Activity context.
									if (eventDetail.getType() == 1) {
										// 酒会详情
										Intent intent = new Intent(
												mContext,
												WinePartyDetailActivity.class);
										intent.putExtra("event_detail", eventDetail);
										mContext.startActivity(intent);
										((Activity) mContext)
												.overridePendingTransition(
														R.anim.slide_rigth_to_left_in,
														R.anim.slide_rigth_to_left_out);
									} else {
										// 其它聚会详情
										Intent intent = new Intent(
												mContext,
												OtherPartyDetailActivity.class);
										intent.putExtra("event_detail", eventDetail);
										mContext.startActivity(intent);
										((Activity) mContext)
												.overridePendingTransition(
														R.anim.slide_rigth_to_left_in,
														R.anim.slide_rigth_to_left_out);
									}
								}
							});

				}
			}

			if (message.isShow_date()) {
				// A null or empty formatted date hides the date view, as does a message whose
				// show_date flag is off.
				String date = DateUtils.getLetterDetailTime(
						message.getCreation_date(), currentSecondTime);

				if (date == null || date.equals("")) {
					holder.tvDate.setVisibility(View.GONE);
				} else {
					holder.tvDate.setVisibility(View.VISIBLE);
					holder.tvDate.setText(date);
				}
			} else
				holder.tvDate.setVisibility(View.GONE);

			if (message.isShow_loading()) {
				holder.proUpLoading.setVisibility(View.VISIBLE);
			} else {
				holder.proUpLoading.setVisibility(View.GONE);
			}

			// The avatar path is always prefixed with the host, without the "http" check applied
			// to covers; the URL is also stored as the view's tag.
			String imageUrl = "http://www.app-host.example/"
					+ message.getSender().getUser_avatar();
			ImageView iv = holder.ivAvatar;
			iv.setTag(imageUrl);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imageUrl, iv, mDisOptions);
			
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							UserInfoActivity.class);
					intent.putExtra("other", message.getSender());
					mContext.startActivity(intent);
				}
			});

		}

		return convertView;
	}

	class Holder {
		TextView tvMessage, tvEventName, tvEventName1, tvEventDes, tvDate;

		ImageView ivAvatar, ivEventCov;
		ProgressBar proUpLoading;
		LinearLayout llEventContainer;
	}

	/**
	 * A null input becomes empty. Each match of mPattern is looked up in
	 * MyApplication.mSmileyToRes and covered by an ImageSpan of that drawable from match start to
	 * end, and the text between matches stays as it is. EXCLUSIVE_EXCLUSIVE keeps text inserted at
	 * either edge outside the span.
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
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
