/*
 * Renders a history feed: each list row shows a day and month header plus one entry view built
 * from a CommonData record. The header is blanked when the record just above falls on the same day
 * and month, so a run of same-day records sits under one date. Records of bearobj type 3 show the
 * first image's thumb, an image count and the content. Type 2 shows the collection description or
 * name and the new item's first image. All text passes through changeText, and tapping an entry
 * opens HistoryDetailActivity1 with its record.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.ActionItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.bean.myinfo.BearObj;
import com.fenbenex.bean.myinfo.CommonData;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.myinfo.HistoryDetailActivity1;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.utils.Utils;
import com.fenbenex.widget.UserInfoPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryListAdapter extends BaseAdapter {

	/**
	 * setDatas keeps the caller's list reference, not a copy; it must not be null because getCount
	 * reads its size.
	 */
	private ArrayList<CommonData> datas = new ArrayList<CommonData>();
	private Context context;
	private UserInfoPullListView mListView;
	/**
	 * Built once per adapter from MyApplication.defaultExpressionName; changeText turns each of
	 * its matches into an image.
	 */
	private Pattern mPattern;

	/**
	 * The only bearobj types getView fills in; any other type still gets an entry view, but its
	 * picture, count and text stay as inflated from item_history.
	 */
	private static final int BEAROBJ_TYPE_COLLECTION = 2;
	private static final int BEAROBJ_TYPE_ESSAY = 3;
	private LayoutInflater inflater;
	/**
	 * The same placeholder is used while loading, for an empty URI and on failure; RGB_565
	 * decoding uses 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions mDisOptions;

	public HistoryListAdapter(Context context) {
		this.context = context;
		mPattern = MainPageActivity.buildPattern(MyApplication.defaultExpressionName, "(");
		this.inflater = LayoutInflater.from(context);
		mDisOptions =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_loading_default)
		.showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public HistoryListAdapter(Context context, UserInfoPullListView mListView) {
		this.context = context;
		mPattern = MainPageActivity.buildPattern(MyApplication.defaultExpressionName, "(");
		this.mListView = mListView;
		this.inflater = LayoutInflater.from(context);
		mDisOptions =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_loading_default)
		.showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public void setDatas(ArrayList<CommonData> datas) {
		this.datas = datas;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return datas.size();
	}

	@Override
	public Object getItem(int postion) {

		return datas.get(postion);
	}

	@Override
	public long getItemId(int postion) {

		return postion;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final CommonData action = datas.get(position);
		Holder myholder;

		// A recycled row already carries its Holder in the tag, so only a fresh row is inflated
		// and tagged.
		if (convertView != null) {
			myholder = (Holder) convertView.getTag();
		} else {

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.row_history, null);

			myholder = new Holder();
			myholder.tvDay = (TextView) convertView
					.findViewById(R.id.tv_date_of_day);
			myholder.tvMonth = (TextView) convertView
					.findViewById(R.id.tv_date_of_month);
			myholder.llItems = (LinearLayout) convertView
					.findViewById(R.id.ll_items);
			convertView.setTag(myholder);
		}
		// A null or blank action_time clears both header fields so a recycled row keeps no older
		// date; otherwise the time is parsed as a long, and a non-numeric value throws
		// NumberFormatException.
		if (action != null && action.getAction_time() != null && !action.getAction_time().trim().equals("")) {
			//取出该条数据的时间，和前一条数据进行比较，判断是否显示
			String act_time=DateUtils.getPartyCommentTimeFromTimeMillis3(Long.parseLong(action.getAction_time()));
			String day=DateUtils.getDayFromTime(act_time);
			String month=DateUtils.getMothFromTime(act_time);
			
			if (position == 0) {
				 myholder.tvDay.setText(day);
				 myholder.tvMonth.setText(month);
			} else {
				// The previous entry's action_time is parsed only when it is not blank, so it must
				// then also be a numeric string.
				CommonData before_action = datas.get(position-1);
				if(before_action!=null && before_action.getAction_time()!=null && !before_action.getAction_time().trim().equals("")){
					String before_act_time=DateUtils.getPartyCommentTimeFromTimeMillis3(Long.parseLong(before_action.getAction_time()));
					String before_day=DateUtils.getDayFromTime(before_act_time);
					String before_month=DateUtils.getMothFromTime(before_act_time);
					
					// Example: if this record and the one above both give the same day and the
					// same month, both fields are emptied and the date shows only on the first
					// record of that run. An empty day or month never counts as a match.
					if(day != null && !day.equals("") && day.equals(before_day)
							&& month!=null && !month.equals("") && month.equals(before_month)){
						 myholder.tvDay.setText("");
						 myholder.tvMonth.setText("");
					}else{
						 myholder.tvDay.setText(day);
						 myholder.tvMonth.setText(month);
					}
				}else{
					 myholder.tvDay.setText(day);
					 myholder.tvMonth.setText(month);
				}
			}
		}else{
			myholder.tvDay.setText("");
			myholder.tvMonth.setText("");
		}
		// Recycled rows still hold the child from their last use, so they are cleared before at
		// most one new child is added.
		myholder.llItems.removeAllViews();
		if(action!=null){
			View child = inflater.inflate(R.layout.item_history, null);
			ImageView ivPic = (ImageView) child.findViewById(R.id.iv_history_pic);
			TextView tvDes = (TextView) child.findViewById(R.id.tv_history_des);
			TextView tvNum = (TextView) child.findViewById(R.id.tv_photo_num);
			//1日记
			if(action.getBearobj_type() == BEAROBJ_TYPE_ESSAY){
				BearObj bearObj = action.getBearobj();//找出图片
				ArrayList<ImageBean> imgs = bearObj.getImages();
				// With images, the first thumb is loaded and the total image count goes to
				// Utils.replayDigital with num_of_all; for example, 3 images pass 3. With no
				// images, picture and count are both hidden.
				if(imgs!=null && imgs.size()>0){
					String imgUrl = "http://www.photoshare.example/" + imgs.get(0).getThumb();
					ivPic.setVisibility(View.VISIBLE);
					tvNum.setVisibility(View.VISIBLE);
					ivPic.setTag(imgUrl);
					ImageLoader.getInstance().displayImage(imgUrl, ivPic,mDisOptions);
					String num = Utils.replayDigital(context.getString(R.string.num_of_all),imgs.size());
					tvNum.setText(num);
				}else{
					ivPic.setVisibility(View.GONE);
					tvNum.setVisibility(View.GONE);
				}
				tvDes.setText(changeText(bearObj.getContent()));
				
			}
			//2创建集合
			if(action.getBearobj_type() == BEAROBJ_TYPE_COLLECTION){
				BearObj bearObj = action.getBearobj();
				if(bearObj.getCollection_info()!=null){
					if(bearObj.getCollection_info().getCollection_des()!=null){//找出文字
						Collection col = bearObj.getCollection_info();
						if(col.getCollection_des().equals("")){
							tvDes.setText(changeText(col.getCollection_name()));
						}else{
							tvDes.setText(changeText(col.getCollection_des()));
						}
					}
					
					ActionItem actionItem = bearObj.getNew_item();//找出图片
					if(actionItem!=null && actionItem.getItem_image()!=null && actionItem.getItem_image().size()>0 ){
						ivPic.setVisibility(View.VISIBLE);
						String imgUrl = "http://www.photoshare.example/" + actionItem.getItem_image().get(0).getImage();
						ivPic.setTag(imgUrl);
						ImageLoader.getInstance().displayImage(imgUrl, ivPic,mDisOptions);
						Collection col = bearObj.getCollection_info();
						if(col!=null){
							tvNum.setVisibility(View.VISIBLE);
							// The count shown is the collection's image_num, not the size of the
							// new item's image list.
							String num = Utils.replayDigital(context.getString(R.string.num_of_all),col.getImage_num());
							tvNum.setText(num);
						}else{
							tvNum.setVisibility(View.GONE);
							String num = Utils.replayDigital(context.getString(R.string.num_of_all),0);
							tvNum.setText(num);
						}
					}else{
						ivPic.setVisibility(View.GONE);
						tvNum.setVisibility(View.GONE);
					}
					
				}
			}
			
			// The listener captures the final record for this position, so a tap always opens the
			// detail screen for the record this row showed.
			child.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, HistoryDetailActivity1.class);
					it.putExtra("common_data", action);
					context.startActivity(it);
				}
			});
			
			myholder.llItems.addView(child);
		}

		return convertView;
	}

	/**
	 * Null becomes empty text. Each mPattern match is looked up in MyApplication.mSmileyToRes for
	 * a drawable id and covered by an ImageSpan, so those characters draw as an image.
	 * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
	 */
	private SpannableStringBuilder changeText(String str){
		if(str == null)
			str = "";
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		
        Matcher matcher = mPattern.matcher(str);
        while (matcher.find()) {
        	int resId=MyApplication.mSmileyToRes.get(matcher
					.group()).intValue();
					builder.setSpan(new ImageSpan(context, resId), matcher
							.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
		return builder;
	}
	
	class Holder {
		TextView tvDay;
		TextView tvMonth;
		LinearLayout llItems;
	}
}
