/*
 * Fills a grid with one cell per BaseItem: the first image's thumb loaded by ImageLoader, the item
 * name, and a status marker shown only when status is 0. Cells are reused through a ViewCache
 * stored in each view's tag.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.ViewCache;
import com.fenbenex.bean.BaseItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAndTextListAdapter extends ArrayAdapter<BaseItem> {
	private String baseUrl;
	private GridView gridView;

	private DisplayImageOptions mDisOptions;

	public ImageAndTextListAdapter(Activity context,
			List<BaseItem> imageAndTexts, GridView grid) {
		super(context, 0, imageAndTexts);
		gridView = grid;
		baseUrl = "http://www.photoshare.example/";
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The cast relies on the constructor taking an Activity, whose layout inflater builds new
		// cells.
		Activity context = (Activity) getContext();
		ViewCache viewCache;
		View rowView = view;
		// reuse views
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.grid_item,
					null);
			// configure view holder
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}

		BaseItem imageAndText = getItem(position);
		// fill data
		String imageUrl = baseUrl + imageAndText.getItem_image().get(0).getThumb();
		ImageView imageView = viewCache.getImageView();
		ImageLoader.getInstance().displayImage(imageUrl, imageView,mDisOptions);

		TextView textView = viewCache.getTextView();
		textView.setText(imageAndText.getItem_name());

		// 根据状态决定是否显示右上角的标记
		TextView tvStatus = viewCache.getTvStatus();
		// Visibility is set both ways so a recycled cell never keeps the previous item's marker.
		if (imageAndText.getStatus() == 0) {
			tvStatus.setVisibility(View.VISIBLE);
		} else {
			tvStatus.setVisibility(View.GONE);
		}

		return rowView;
	}
}
