/*
 * Supplies a Gallery with square ImageViews whose pictures Universal Image Loader fetches
 * asynchronously, cycling through the URL list so scrolling never reaches an end. Positions map
 * onto the list by modulo, and each view is sized from the width given to the constructor.
 */
package com.fenbenex.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenbenex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> imageUrls;
	private String[] largeImageUrls;
	private DisplayImageOptions mDisOptions;
	int mGalleryItemBackground;
	public static final BaseAdapter Adapter = null;
	private int imageViewWidth = 0;

	public void recycle(){}	
	
	public ImageAdapter(List<String> imageUrls, String[] largeImageUrls, Context context, int imageViewWidth ) 
	{  
		this.imageUrls = imageUrls;
		this.largeImageUrls = largeImageUrls;
		this.context = context;  
		// One placeholder covers loading, empty URI and failure; images are cached in memory and
		// on disk as RGB_565, two bytes per pixel.
		mDisOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.collection_loading_default)
		.showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		this.imageViewWidth = imageViewWidth;
	}  
	
	// Effectively endless so the gallery wraps around the image list
	public int getCount() 
	{  
		return Integer.MAX_VALUE;
	}  
	
	public Object getItem(int position) 
	{ 
		// Position 7 with 3 URLs gives index 1; an empty list makes the modulo throw
		// ArithmeticException.
		return	imageUrls.get(position % imageUrls.size());
	}
    
	public long getItemId(int position) 
	{  
		return position;
	}  

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ImageView view = null;
		if (convertView == null) {
			view = new ImageView(this.context);
			convertView=view;
			view.setTag(view);
		} else {
			view = (ImageView) convertView.getTag();
		}
		// With no URLs the modulo is skipped and the view gets only its size.
		if (imageUrls.size() > 0) {
			view.setTag(imageUrls.get(position % imageUrls.size()));
			ImageLoader.getInstance().displayImage(imageUrls.get(position % imageUrls.size()), view, mDisOptions);
		}
		
		// Width 500 gives a 400 by 400 item; integer division truncates, so 7 gives 5.
		Gallery.LayoutParams params = new Gallery.LayoutParams(imageViewWidth * 4 / 5, imageViewWidth * 4 / 5);
		view.setLayoutParams(params);		
		return convertView;
	} 
}
