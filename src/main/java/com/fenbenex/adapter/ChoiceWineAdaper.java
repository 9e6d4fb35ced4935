/*
 * Shows wine labels as grid cells, each with an icon loaded from the label's icon path and the
 * label's name. A null list passed to the constructor becomes an empty one. getView reuses the
 * cell's Holder when a recycled view arrives, and otherwise inflates grid_item_of_choice_wine,
 * then binds the label at that position. All icons share one set of options, which uses a
 * wine-label placeholder for loading, empty URI and failure, with memory and disc caching.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.WineLabel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChoiceWineAdaper extends BaseAdapter {
    
    private Context mContext;
    private List<WineLabel> mList;
    private DisplayImageOptions mDisOptions;
    @SuppressWarnings("unused")
	private int ivWidth = 0;
    
    public ChoiceWineAdaper(Context context,ArrayList<WineLabel> list){
        mContext = context;
        mList = (list==null?new ArrayList<WineLabel>():list);
        mDisOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.wine_label_loading_default)
            .showImageForEmptyUri(R.drawable.wine_label_loading_default)
            .showImageOnFail(R.drawable.wine_label_loading_default)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
        	holder = new Holder();
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_of_choice_wine, null);
        	holder.ivWine = (ImageView) convertView.findViewById(R.id.iv_wine);
        	holder.tvWine = (TextView) convertView.findViewById(R.id.tv_wine_name);
            convertView.setTag(holder);
        } else {
            // With a single view type, any recycled convertView carries a Holder, so the cast
            // holds.
            holder = (Holder) convertView.getTag();
        }
        WineLabel wine = mList.get(position);
        // The icon path goes to the loader as given, with no prefix added for relative paths.
        ImageLoader.getInstance().displayImage(wine.getIco_path(), holder.ivWine, mDisOptions);
        // Appending an empty string makes a null name display as the text null instead of leaving
        // the view empty.
        holder.tvWine.setText(wine.getName()+"");
        return convertView;
    }
    
    class Holder{
    	ImageView ivWine;
        TextView tvWine;
    }

    
}
