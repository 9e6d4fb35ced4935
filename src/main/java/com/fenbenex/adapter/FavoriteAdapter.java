/*
 * Fills a GridView with favourite items, each cell showing the item's first image, its name and a
 * status label that appears when the status is 0. Cells are recycled through a ViewCache kept as
 * the row's tag. A tap writes a type code of 1, 2 or 3 into the item according to its runtime
 * class, then passes the item as the "base_item" extra. SubjectItem opens SubjectDetailsActivity
 * and every other class opens ItemDetailsActivity.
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
import android.widget.TextView;

import com.fenbenex.ItemDetailsActivity;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.ViewCache;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.bean.PhotoItem;
import com.fenbenex.bean.SubjectItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteAdapter extends ArrayAdapter<BaseItem> {

	private String baseUrl;
	private GridView gridView;
	private Context context;
	private DisplayImageOptions mDisOptions;
	private Collection collection;


	public FavoriteAdapter(Activity context, List<BaseItem> imageAndTexts,
                           GridView gridView) {
		// Resource id 0 is passed because getView builds its own cells, so ArrayAdapter's default
		// view creation is never used.
		super(context, 0, imageAndTexts);
		this.gridView = gridView;
		baseUrl ="http://www.wineapp.example/";
		// showStubImage sets the loading placeholder, which is also used for empty and failed
		// loads.
		mDisOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.collection_loading_default)
                .showImageForEmptyUri(R.drawable.collection_loading_default).showImageOnFail(R.drawable.collection_loading_default)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.context = context;
		collection = new Collection();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// The constructor only accepts an Activity, so this cast holds.
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewCache viewCache;

		if (rowView == null) {
			LayoutInflater inflate = activity.getLayoutInflater();
			rowView = inflate.inflate(R.layout.grid_item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		// Each item needs at least one image, because get(0) throws on an empty list.
		final BaseItem baseItem = getItem(position);
		String url;
		// Relative image paths are resolved against the server base URL
		if(!baseItem.getItem_image().get(0).getImage().startsWith("http")){
			// For example, "upload/1.jpg" becomes the base URL followed by upload/1.jpg, while a
			// value starting with http is used as is.
			url = baseUrl+baseItem.getItem_image().get(0).getImage();
		}else{
			url =baseItem.getItem_image().get(0).getImage();
		}
		ImageView imageView = viewCache.getImageView();
		imageView.setTag(url);
		ImageLoader.getInstance().displayImage(url, imageView, mDisOptions);
		TextView textView = viewCache.getTextView();
		textView.setText(baseItem.getItem_name());
		TextView tvStatus = viewCache.getTvStatus();
		// Visibility is set in both branches so a recycled cell does not keep the last item's
		// label.
		if(baseItem.getStatus()==0){
			tvStatus.setVisibility(View.VISIBLE);
		}else{
			tvStatus.setVisibility(View.GONE);
		}
		// A new listener per bind captures this position's item.
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				// The type code is written onto the list's own item object before it is sent, so
				// the item keeps the new code afterward.
				if(baseItem instanceof PhotoItem){
					intent = new Intent(context,ItemDetailsActivity.class);
					baseItem.setItem_type(1);
				}else if(baseItem instanceof SubjectItem){
					intent = new Intent(context,SubjectDetailsActivity.class);
					baseItem.setItem_type(2);
				}else{
					intent = new Intent(context,ItemDetailsActivity.class);
					baseItem.setItem_type(3);
				}
				// Sending the item as an extra requires BaseItem to be Serializable or Parcelable.
				intent.putExtra("base_item", baseItem);
				context.startActivity(intent);
			}
		});
		
		return rowView;
	}
}
