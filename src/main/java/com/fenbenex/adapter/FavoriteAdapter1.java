/*
 * Binds a list of BaseItem entries to grid cells, each showing the first image thumbnail of its
 * item through the Universal Image Loader singleton. Each cell's view carries a ViewCache as its
 * tag, and getView reads the ImageView from that tag before starting the load. Thumbnail paths
 * that are not already absolute get the fixed base URL put in front of them.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenbenex.R;
import com.fenbenex.ViewCache;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteAdapter1 extends ArrayAdapter<BaseItem>{

	private Collection collection;
	/**
	 * Becomes true the first time getView replaces a recycled view for position 1, and nothing
	 * resets it, so that replacement happens at most once for each adapter instance.
	 */
	private boolean bFlag = false;
	private LayoutInflater mInflater;
	private DisplayImageOptions mDisOptions;
	private GridView gridView;
	private String baseUrl;
	private Activity context;

	public FavoriteAdapter1(Activity context,
			List<BaseItem> imageAndTexts, GridView theGridView) {
        super(context, 0, imageAndTexts);
        this.gridView= theGridView;
        baseUrl = "http://www.host.example/";
        // The loading-default drawable is shown while a load is running, for an empty URI and on
        // failure; bitmaps are cached in memory and on disk, decoded as RGB_565.
        mDisOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.collection_loading_default)
        .showImageForEmptyUri(R.drawable.collection_loading_default)
        .showImageOnFail(R.drawable.collection_loading_default)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        this.context = context;
        this.collection = new Collection();
        mInflater = context.getLayoutInflater();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.grid_item1, null);
			ViewCache viewCache = new ViewCache(convertView);
			viewCache.getImageView();
			convertView.setTag(viewCache);
		    viewCache = (ViewCache) convertView.getTag();
		} else {

			// a recycled view is replaced by a fresh one once, for position 1
			if (position == 1 && bFlag == false) {
				convertView = mInflater.inflate(R.layout.grid_item1, null);
				ViewCache viewCache = new ViewCache(convertView);
				viewCache.getImageView();
				convertView.setTag(viewCache);
				bFlag = true;
			}

		}
		
		// The tag is read again here so that the ViewCache always belongs to the view being
		// returned, whichever branch above ran.
		ViewCache  viewCache = (ViewCache) convertView.getTag();
		BaseItem baseItem = getItem(position);
		String imageUrl = null;
		if(!baseItem.getItem_image().get(0).getThumb().startsWith("http")){
			imageUrl= baseUrl + baseItem.getItem_image().get(0).getThumb();
		}else{
			imageUrl=baseItem.getItem_image().get(0).getThumb();
		}
		ImageView imageView = viewCache.getImageView();

		 ImageLoader.getInstance().displayImage(imageUrl, imageView, mDisOptions);
		return convertView;
	}

	public void recycle() {

	}

}
