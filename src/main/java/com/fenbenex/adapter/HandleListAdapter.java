/*
 * Shows a list of BarcodeInfo entries, each with a thumbnail, either an arrow or a delete
 * checkbox, and a description chosen by win status. The checkbox's checked state is kept in the
 * item itself, so it survives view recycling. When is_wine is undetermined, failed_status chooses
 * which failure map supplies the reason text; when it is not-win, the item's own description is
 * shown.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.BarcodeInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HandleListAdapter extends ArrayAdapter<BarcodeInfo> {

	private LayoutInflater mInflater;
	private String baseUrl;
	private DisplayImageOptions mDisOptions;
	private Context mContext;

	/**
	 * failed_status codes: 1 reads the front failure map, 2 the back one, 3 the one for both.
	 */
	private int FAILED_STATUS_FRONT = 1;
	private int FAILED_STATUS_BACK = 2;
	private int FAILED_STATUS_BOTH = 3;
	private static final int NOT_WINE = 0;
	/**
	 * is_wine codes: 1 means won and leaves the description empty, 0 shows getDes(), 2 shows a
	 * failure reason.
	 */
	private int STATUS_IS_WIN=1;
	private int STATUS_NOT_WIN=0;
	private int STATUS_INDETERMINACY=2;
	

	public HandleListAdapter(Context context, int textViewResourceId,
			List<BarcodeInfo> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.baseUrl = "http://www.host.example/";
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_of_handle_barcode,
					null);
			holder = new Holder();
			holder.iv0 = (ImageView) convertView.findViewById(R.id.iv_0);
			holder.ivArrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			holder.tvDes = (TextView) convertView
					.findViewById(R.id.tv_item_des);
			holder.tvFrontReason = (TextView) convertView
					.findViewById(R.id.tv_item_front_reason);

			holder.tvBackReason = (TextView) convertView
					.findViewById(R.id.tv_item_back_reason);
			holder.chkDel = (CheckBox) convertView.findViewById(R.id.chk_del);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final BarcodeInfo barcodeInfo = getItem(position);
		// The thumbnail path is always appended to the base URL, with no check for an absolute
		// URL.
		String imageUrl = baseUrl + barcodeInfo.getThumb_image();

		holder.iv0.setTag(imageUrl);
		holder.iv0.setBackgroundResource(0);

		ImageLoader.getInstance().displayImage(imageUrl, holder.iv0,
				mDisOptions);

		// When isbShow is true the row is in delete mode: the checkbox replaces the arrow.
		if (barcodeInfo.isbShow()) {
			holder.ivArrow.setVisibility(View.GONE);
			holder.chkDel.setVisibility(View.VISIBLE);
		} else {
			holder.ivArrow.setVisibility(View.VISIBLE);
			holder.chkDel.setVisibility(View.GONE);
		}

		// detach the listener of a recycled row before restoring the checked state
		holder.chkDel.setOnCheckedChangeListener(null);
		if (barcodeInfo.isbChecked()) {
			holder.chkDel.setChecked(true);
		} else {
			holder.chkDel.setChecked(false);
		}

		// The listener writes the new state into the captured item, so a checked row still shows
		// as checked after it scrolls off and back.
		holder.chkDel
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							barcodeInfo.setbChecked(true);
						} else {
							barcodeInfo.setbChecked(false);
						}
					}
				});

		// The text is emptied first, so won rows, unknown failed_status values and missing maps
		// all leave it blank. For example, is_wine 2 with failed_status 2 shows the back map's
		// process_reason.
		holder.tvDes.setText("");
		int isWin = barcodeInfo.getIs_wine();
		if (isWin== STATUS_INDETERMINACY) {
			int failStaus = barcodeInfo.getFailed_status();
			if (failStaus == FAILED_STATUS_FRONT) {
				if (barcodeInfo != null && barcodeInfo.getFi_failed_map() != null) {
					String failDes = barcodeInfo.getFi_failed_map().getProcess_reason();
					holder.tvDes.setText(failDes);
				}
			}
			if (failStaus == FAILED_STATUS_BACK) {
				if (barcodeInfo != null && barcodeInfo.getBi_failed_map() != null) {
					String failDes = barcodeInfo.getBi_failed_map() .getProcess_reason();
					holder.tvDes.setText(failDes);
				}
			}
			if (failStaus == FAILED_STATUS_BOTH) {
				if (barcodeInfo != null && barcodeInfo.getBoth_failed_map() != null) {
					String failDes = barcodeInfo.getBoth_failed_map() .getProcess_reason();
					holder.tvDes.setText(failDes);
				}
			}
		}else if(isWin == STATUS_NOT_WIN){
			String failDes =  barcodeInfo.getDes();
			holder.tvDes.setText(failDes);
		}

		return convertView;
	}

	public void recycle() {

	}

	/**
	 * Keeps the row's views, looked up once at inflation and reused through the view tag.
	 */
	class Holder {
		ImageView iv0, ivArrow;
		TextView tvDes, tvFrontReason, tvBackReason;
		CheckBox chkDel;
	}
}
