/*
 * Feeds location choices into a list view, drawing each DPAndBdInfo row with one of three layouts
 * picked by its getType value. getView inflates a layout and builds its holder only when no
 * recycled view is passed, then binds the item's data on every call. Selection is shared state:
 * setnSelectPos records the chosen row and arms a one-shot slide-in animation for that row's
 * button bar, which getView plays the next time it binds that row. Choosing a business is reported
 * through OnSelectDpListener, while tapping its name or the look-over button opens WebViewActivity
 * with the business URL.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.DPAndBdInfo;
import com.fenbenex.bean.DianPingInfo;
import com.fenbenex.choicewine.WebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class AddPartyLocationAdapter extends BaseAdapter {

	private List<DPAndBdInfo> mlist;
	private Context mContext;
	/**
	 * Position whose button bar is shown; -1 matches no row, so no bar is expanded until
	 * setnSelectPos is called.
	 */
	private int nSelectPos = -1;
	/**
	 * Main photos get one default drawable for loading, empty URI and failure, plus memory and
	 * disc caching; RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	private DisplayImageOptions mDisOptions;
	private DisplayImageOptions mDisOptions2;
	/**
	 * Armed by setnSelectPos and cleared once the animation starts, so each selection change
	 * animates at most once.
	 */
	private boolean mNeddAnim = false;

	public AddPartyLocationAdapter(Context context, List<DPAndBdInfo> list) {
		this.mlist = list;
		this.mContext = context;

		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Rating images are cached the same way but get no placeholder drawable for loading, empty
		// URI or failure.
		mDisOptions2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getnSelectPos() {
		return nSelectPos;
	}

	/**
	 * This only records state; rows change when getView next binds them, for example after the
	 * caller notifies the adapter.
	 */
	public void setnSelectPos(int nSelectPos) {
		this.nSelectPos = nSelectPos;
		mNeddAnim = true;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The type must be 0, 1 or 2, because getViewTypeCount reports 3 and the list view uses
		// this value to pick a recycled view of the matching layout.
		return mlist.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 0: Dianping business, 1: map point, 2: tip
		int type = getItemViewType(position);
		// A recycled convertView already carries the holder for its type, because the list view
		// hands back only views of the same type.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_dianping_business, null);
				HolderDP holderDP = new HolderDP();

				holderDP.llContainer = (LinearLayout) convertView
						.findViewById(R.id.ll_container);
				holderDP.ivSubject = (ImageView) convertView
						.findViewById(R.id.iv_subject);
				holderDP.ivRating = (ImageView) convertView
						.findViewById(R.id.iv_rating);
				holderDP.tvSubjectName = (TextView) convertView
						.findViewById(R.id.tv_subject_name);
				holderDP.tvSubjectLocation = (TextView) convertView
						.findViewById(R.id.tv_subject_location);
				holderDP.tvDistance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				holderDP.tvCursor = (TextView) convertView
						.findViewById(R.id.tv_cursor);
				holderDP.llSelect = (LinearLayout) convertView
						.findViewById(R.id.ll_select);
				holderDP.btnLookOverDp = (Button) convertView
						.findViewById(R.id.btn_look_over_dp);
				holderDP.btnSelectDp = (Button) convertView
						.findViewById(R.id.btn_select_dp);

				convertView.setTag(holderDP);
				break;
			case 2:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_of_add_party_location_tip, null);
				HolderTip holderTip = new HolderTip();
				holderTip.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holderTip);
				break;
			case 1:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_of_add_party_location, null);
				Holder holder = new Holder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tv_address);
				convertView.setTag(holder);
				break;
			}

		}

		switch (type) {
		case 0:
			HolderDP holderDP = (HolderDP) convertView.getTag();
			if (mlist != null && mlist.get(position) != null
					&& mlist.get(position).getDianPingInfo() != null) {
				final DianPingInfo dianPingInfo = mlist.get(position)
						.getDianPingInfo();
				ImageLoader.getInstance().displayImage(
						dianPingInfo.getS_photo_url(), holderDP.ivSubject,
						mDisOptions);
				ImageLoader.getInstance().displayImage(
						dianPingInfo.getRating_s_img_url(), holderDP.ivRating,
						mDisOptions2);
				
				// Both branches reset the text and the click listener, so a recycled row never
				// keeps the previous item's name or link.
				if(dianPingInfo.getName()!=null){
					holderDP.tvSubjectName.setText(dianPingInfo.getName());
					holderDP.tvSubjectName.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,WebViewActivity.class);
							intent.putExtra("web_url", dianPingInfo.getBusiness_url());
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
					});
				}else{
					holderDP.tvSubjectName.setText("");
					holderDP.tvSubjectName.setOnClickListener(null);
				}
				
				if(dianPingInfo.getAddress()!=null){
					holderDP.tvSubjectLocation.setText(dianPingInfo.getAddress());
				}else{
					holderDP.tvSubjectLocation.setText("");
				}
				
				// -1 marks an unknown distance. Metres become kilometres with two decimals: 1234
				// gives 1.234 and the text 1.23km, and the 0 in the pattern keeps a leading zero,
				// so 50 gives 0.05km.
				if(dianPingInfo.getDistance()!=-1){
					float km = ((float)dianPingInfo.getDistance())/1000;
					DecimalFormat fnum = new DecimalFormat("##0.00"); 
					holderDP.tvDistance.setText(fnum.format(km)+"km");
				}else{
					holderDP.tvDistance.setText("");
				}
				
				// The animation needs the flag armed and the bar not yet visible, so binding the
				// selected row again while scrolling does not replay it. If that row is off
				// screen, the flag stays set until it is bound.
				if (position == nSelectPos) {
					if (mNeddAnim
							&& (holderDP.llSelect.getVisibility() == View.GONE || holderDP.llSelect
									.getVisibility() == View.INVISIBLE)) {
						Animation anim = AnimationUtils.loadAnimation(
								mContext, R.anim.push_up_in);
						holderDP.llSelect.startAnimation(anim);
						mNeddAnim = false;
					}
					holderDP.llSelect.setVisibility(View.VISIBLE);
				}else {
					holderDP.llSelect.setVisibility(View.GONE);
				}
				
				// Listeners are rebuilt on every bind so they capture this row's info and position
				// rather than those of the item the recycled view last held.
				holderDP.btnLookOverDp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,WebViewActivity.class);
						intent.putExtra("web_url", dianPingInfo.getBusiness_url());
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						
					}
				});
				holderDP.btnSelectDp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The listener is optional; with none registered the select button does
						// nothing.
						if(mSelectDpListener!=null)
							mSelectDpListener.onSelectDp(position);
					}
				});
				
			}
			break;
		case 2:
			HolderTip holderTip = (HolderTip) convertView.getTag();
			if (mlist != null && mlist.get(position) != null) {
				holderTip.tvName.setText(mlist.get(position).getName());
			}
			break;
		case 1:
			Holder holder = (Holder) convertView.getTag();
			if (mlist != null && mlist.get(position) != null) {
				holder.tvName.setText(mlist.get(position).getName());
				holder.tvAddress.setText(mlist.get(position).getAddress());
			}
			break;
		}

		return convertView;
	}

	private class Holder {
		TextView tvName;
		TextView tvAddress;
	}

	private class HolderDP {
		LinearLayout llContainer;
		ImageView ivSubject;
		ImageView ivRating;
		TextView tvSubjectName;
		TextView tvSubjectLocation;
		TextView tvDistance;
		TextView tvCursor;
		LinearLayout llSelect;
		Button btnLookOverDp;
		Button btnSelectDp;
	}

	private class HolderTip {
		TextView tvName;
	}
	
	/**
	 * Read on each select-button tap, so replacing it also changes what rows that are already
	 * bound report to.
	 */
	public OnSelectDpListener mSelectDpListener;
	
	public void setOnSelectDpListener(OnSelectDpListener onListener)
	{
		mSelectDpListener = onListener;
	}
	
	/**
	 * Receives the adapter position of the business whose select button was tapped; the caller can
	 * fetch that item with getItem.
	 */
	public interface OnSelectDpListener
	{
		public abstract void onSelectDp(int position);
	}
}
