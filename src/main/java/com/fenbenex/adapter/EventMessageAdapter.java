package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.EventMessage;
import com.fenbenex.bean.User;
import com.fenbenex.myinfo.PrivateDetailActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.party.OtherPartyDetailActivity;
import com.fenbenex.ui.party.WinePartyDetailActivity;
import com.fenbenex.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * List adapter for event messages. Each row shows the event, the sender, the message text and an
 * unread badge, and opens the matching screens on click.
 */
public class EventMessageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<EventMessage> mDataList;
	private DisplayImageOptions mDisOptions;
	private SharedPreferences mSettings;
	private String strMyUserId = "-1";
	
	public EventMessageAdapter(Context context, ArrayList<EventMessage> dataList) {
		this.mDataList = dataList;
		this.mContext = context;
		mDisOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.collection_loading_default)
                .showImageForEmptyUri(R.drawable.collection_loading_default).showImageOnFail(R.drawable.collection_loading_default)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// The id is read only once, so a later login change is not
		// seen until a new adapter is built.
		mSettings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		strMyUserId = mSettings.getString("user_id", "-1");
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
			
			// With a null parent the root layout params of the item layout are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_of_event_message, null);
			holder = new Holder();
			
			
			holder.llEvent = (LinearLayout) convertView.findViewById(R.id.ll_event);
			holder.llBottomContainer = (LinearLayout) convertView.findViewById(R.id.ll_bottom_container);
			holder.tvEventTime = (TextView) convertView.findViewById(R.id.tv_event_time);
			holder.tvEventName = (TextView) convertView.findViewById(R.id.tv_event_name);
			
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.ivGender = (ImageView) convertView.findViewById(R.id.iv_user_gender);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_xxx);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvMessageTip = (TextView) convertView.findViewById(R.id.tv_msg_tip_num);
			holder.tvSendLetter = (TextView) convertView.findViewById(R.id.tv_info);
			holder.tvMore = (TextView) convertView.findViewById(R.id.tv_more);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		// A null item skips every bind step, so a recycled row keeps the views of its previous
		// item.
		if (mDataList !=null && mDataList.get(position)!=null) {
			
			final EventMessage eventMessage = mDataList.get(position);
			final EventDetail eventDetail = eventMessage.getFunction();
			if (eventDetail!=null) {
				holder.tvEventTime.setText(DateUtils.getPartyCommentTimeFromTimeMillis3(Long.valueOf(eventDetail.getStart_time())));
				holder.tvEventName.setText(eventDetail.getSubject()+"");
				// The detail is stored on each clickable view so the listeners read it from the
				// view at click time. Rebinding a recycled row replaces the tag along with the
				// listener.
				holder.llEvent.setTag(eventDetail);
				holder.llBottomContainer.setTag(eventDetail);
				holder.tvMore.setTag(eventDetail);
				holder.llEvent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EventDetail eventDetail = (EventDetail) v.getTag();
						// Type 1 opens the wine party screen. Any other type opens the generic
						// party screen.
						if (eventDetail.getType() == 1) {
							Intent intent = new Intent(mContext,WinePartyDetailActivity.class);
							intent.putExtra("event_detail", eventDetail);
							// The transition call after this casts mContext to Activity, so the
							// adapter must be built with an Activity context.
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}else {
							Intent intent = new Intent(mContext,OtherPartyDetailActivity.class);
							intent.putExtra("event_detail", eventDetail);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
					}
				});
				
				holder.llBottomContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EventDetail eventDetail = (EventDetail) v.getTag();
						if (eventDetail.getType() == 1) {
							Intent intent = new Intent(mContext,WinePartyDetailActivity.class);
							intent.putExtra("event_detail", eventDetail);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}else{
							Intent intent = new Intent(mContext,OtherPartyDetailActivity.class);
							intent.putExtra("event_detail", eventDetail);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
					}
				});
				
				holder.tvMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EventDetail eventDetail = (EventDetail) v.getTag();
						if (eventDetail.getType() == 1) {
							Intent intent = new Intent(mContext,WinePartyDetailActivity.class);
							intent.putExtra("event_detail", eventDetail);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}else {
							Intent intent = new Intent(mContext,OtherPartyDetailActivity.class);
							intent.putExtra("event_detail", eventDetail);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
					}
				});
			}else {
				// Only llEvent loses its click listener here.
				holder.tvEventTime.setText("");
				holder.tvEventName.setText("");
				holder.llEvent.setOnClickListener(null);
			}

			
			final User user = eventMessage.getSender();
			if (user!=null) {
				// The avatar field holds a path relative to the server root.
				String avatarUrl = "http://www.wineapp.example/" + user.getUser_avatar();
				ImageLoader.getInstance().displayImage(avatarUrl, holder.ivAvatar, mDisOptions);
				holder.tvUsername.setText(user.getUser_name()+"");
				// Gender 0 is male and 1 is female. Any other value clears the icon, so a recycled
				// row does not keep the previous sender's icon.
				if (user.getGender()==0) {
					holder.ivGender.setBackgroundResource(R.drawable.icon_action_male);
				}else if (user.getGender()==1) {
					holder.ivGender.setBackgroundResource(R.drawable.icon_action_female);
				}else {
					holder.ivGender.setBackgroundResource(0);
				}
				

				holder.tvUsername.setTag(user);
				holder.ivAvatar.setTag(user);
				
				holder.tvUsername.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						User user = (User) v.getTag();
						Intent intent = new Intent(mContext,UserInfoActivity.class);
						intent.putExtra("other", user);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
					}
				});
				
				holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						User user = (User) v.getTag();
						Intent intent = new Intent(mContext,UserInfoActivity.class);
						intent.putExtra("other", user);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
					}
				});
				
				
				// No private letter to oneself
				if (!strMyUserId.equals("-1") &&(user.getUser_id()+"").equals(strMyUserId)) {
					// Hidden only when a stored id exists and equals the sender id.
					holder.tvSendLetter.setVisibility(View.GONE);
				}else {
					holder.tvSendLetter.setVisibility(View.VISIBLE);
					holder.tvSendLetter.setTag(user);
					holder.tvSendLetter.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							User user = (User) v.getTag();
							Intent intent = new Intent(mContext,PrivateDetailActivity.class);
							intent.putExtra("user", user);
							// Reads eventDetail from this bind, not from a view tag.
							intent.putExtra("event_id", eventDetail.getId());
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
							
							eventMessage.setUnreadnum(0);
							notifyDataSetChanged();
						}
					});
				}
			}
			holder.tvContent.setText(eventMessage.getDescript());
			holder.tvTime.setText(DateUtils.getPartyCommentTimeFromTimeMillis2(Long.valueOf(eventMessage.getCreation_date())));
			int unreadNum = eventMessage.getUnreadnum();
			if (unreadNum > 0) {
				holder.tvMessageTip.setVisibility(View.VISIBLE);
				// The badge is capped: 150 unread shows "99+", 99 shows "99".
				if (unreadNum > 99) {
					holder.tvMessageTip.setText("99+");
				}else {
					holder.tvMessageTip.setText(unreadNum+"");
				}
				
			}else {
				// Zero or negative counts hide the badge. The text is cleared too, so a recycled
				// row shows no stale number.
				holder.tvMessageTip.setVisibility(View.GONE);
				holder.tvMessageTip.setText("");
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's views. It is stored as the row tag so recycled rows skip findViewById.
	 */
	class Holder{
		LinearLayout llEvent;
		LinearLayout llBottomContainer;
		TextView tvEventTime;
		TextView tvEventName;
		ImageView ivAvatar;
		ImageView ivGender;
		TextView tvUsername;
		TextView tvContent;
		TextView tvTime;
		TextView tvMessageTip;
		TextView tvSendLetter;
		TextView tvMore;
	}

}
