package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.fenbenex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 带网络图片的列表：图片加载中、地址为空或加载失败时显示默认图，缓存在内存和磁盘
 */
public abstract class ImageItemsAdapter<T> extends ArrayAdapter<T> {

	protected LayoutInflater mInflater;
	protected DisplayImageOptions mDisOptions;

	public ImageItemsAdapter(Context context, int textViewResourceId, ArrayList<T> objects) {
		super(context, textViewResourceId, objects);
		this.mInflater = LayoutInflater.from(context);
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
