package com.fenbenex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 格子（grid_item、grid_item1）的控件缓存，放在行View的tag里，控件第一次用到时才查找
 */
public class ViewCache {

	private View baseView;
	private ImageView imageView;
	private TextView textView;
	private TextView tvStatus;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.image);
		}
		return imageView;
	}

	public TextView getTextView() {
		if (textView == null) {
			textView = (TextView) baseView.findViewById(R.id.tv_name);
		}
		return textView;
	}

	public TextView getTvStatus() {
		if (tvStatus == null) {
			tvStatus = (TextView) baseView.findViewById(R.id.tv_status);
		}
		return tvStatus;
	}
}
