package com.fenbenex.widget;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 单品格子的控件缓存
 */
public class ItemAdapter {

	public static class ViewHolder {
		public ImageView iv;
		public TextView tvName;
		public TextView tvCategory;
		public TextView tvLikeNum;
		public TextView tvPrice;
	}
}
