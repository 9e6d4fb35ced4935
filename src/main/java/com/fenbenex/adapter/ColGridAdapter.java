/*
 * Shows BaseItems in a GridView, each cell displaying the first image of its item through
 * ImageLoader, with relative image paths joined to a fixed site prefix. Tapping a cell picks a
 * detail screen by the item's runtime type, stamps an item type number on it and starts that
 * screen with the item as an extra. The context passed in must be an Activity, because getView
 * casts getContext to one for its inflater.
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

public class ColGridAdapter extends ArrayAdapter<BaseItem>{

	/**
	 * 当前GridView对象
	 */
	private GridView gridView;
	/**
	 * 基本URL
	 */
	private String baseUrl;
	private DisplayImageOptions mDisOptions;
	private Collection collection;
	private Context context;

	public ColGridAdapter(Activity context, List<BaseItem> imageAndTexts,GridView gridView){
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// default ArrayAdapter row.
		super(context, 0, imageAndTexts);
		this.gridView = gridView;
		baseUrl = "http://www.winestore.example/";
		mDisOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.collection_loading_default)
		.showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		this.context = context;
		collection = new Collection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null){
			LayoutInflater lf = activity.getLayoutInflater();
			rowView = lf.inflate(R.layout.grid_item1, null);
			// 配置view对象
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else{
			viewCache = (ViewCache) rowView.getTag();
		}
		final BaseItem baseItem = getItem(position);
		String url;
		// Example: an image path of "pics/1.jpg" becomes baseUrl plus "pics/1.jpg", while a path
		// starting with "http" is used as is.
		if(!(baseItem.getItem_image().get(0).getImage().startsWith("http"))){
			url = baseUrl + baseItem.getItem_image().get(0).getImage();
		}else{
			url = baseItem.getItem_image().get(0).getImage();
		}
		ImageView iv = viewCache.getImageView();
		iv.setTag(url);
		ImageLoader.getInstance().displayImage(url,iv , mDisOptions);
		// The listener is attached on every bind so a recycled cell opens the item it now shows,
		// not the one it was created for.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			Intent intent = null;
			if(baseItem instanceof PhotoItem){
				intent = new Intent(ColGridAdapter.this.context, ItemDetailsActivity.class);
				// The type is written onto the item before it is put in the intent: PhotoItem gets
				// 1 and the item screen, SubjectItem gets 2 and the subject screen, anything else
				// gets 3 and the item screen.
				baseItem.setItem_type(1);
			}else if(baseItem instanceof SubjectItem){
				intent = new Intent(ColGridAdapter.this.context, SubjectDetailsActivity.class);
				baseItem.setItem_type(2);
			}else{
				intent = new Intent(ColGridAdapter.this.context, ItemDetailsActivity.class);
				baseItem.setItem_type(3);
			}
			intent.putExtra("base_item", baseItem);
			ColGridAdapter.this.context.startActivity(intent);
			}
		});
		return rowView;
	}

}
