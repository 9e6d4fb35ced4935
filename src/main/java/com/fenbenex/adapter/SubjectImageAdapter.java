/*
 * Fills a grid with subject images: each cell loads the thumbnail path appended to a fixed host,
 * and tapping a cell opens the image screen with the full-size image URL built the same way. Each
 * inflated cell carries a ViewCache tag, so a reused cell skips inflation and lookup.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenbenex.R;
import com.fenbenex.ViewCache;
import com.fenbenex.bean.myinfo.SubjectImage;
import com.fenbenex.myinfo.SubjectImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubjectImageAdapter extends ArrayAdapter<SubjectImage> {
	private Context context;
	private String baseUrl;
	private DisplayImageOptions mDisOptions; // 显示图片的设置
	private GridView gridView;

	public SubjectImageAdapter(Activity activity,
			List<SubjectImage> imageAndTexts,GridView grid) {
		// Resource id 0 is passed because getView inflates its own layout; the Activity parameter
		// keeps the later cast of getContext() to Activity valid.
		super(activity, 0, imageAndTexts);
		this.gridView = grid;
		baseUrl = "http://www.app-host.example/";
		this.context = activity;
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		final ViewCache viewCache;

		if (rowView == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			rowView = layoutInflater.inflate(R.layout.grid_item1, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		// 获取当前position对应的数据项
		final SubjectImage baseItem = getItem(position);
		// Thumb and image paths are appended to baseUrl as they are; the thumbnail fills the cell,
		// and the full image is used only on click.
		String imageUrl = baseUrl + baseItem.getThumb();
		ImageView imageView = viewCache.getImageView();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageUrl, imageView, mDisOptions);
		// The click listener is replaced on every bind, so a recycled cell opens the image for its
		// current position.
		rowView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, SubjectImageActivity.class);
				String imgUrl = baseUrl + baseItem.getImage();
				intent.putExtra("imageUrl", imgUrl);
				context.startActivity(intent);
			}
		});
		return rowView;
	}

}
