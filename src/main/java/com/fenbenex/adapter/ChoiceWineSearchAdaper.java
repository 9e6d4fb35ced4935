/*
 * Shows a flat list of wine labels, one row per label with its name and an icon loaded through
 * ImageLoader, recycling rows through a Holder.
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

public class ChoiceWineSearchAdaper extends BaseAdapter {
    private Context mContext;
    private List<WineLabel> mDatas;
    private DisplayImageOptions mDisOptions;
    public ChoiceWineSearchAdaper(Context context,ArrayList<WineLabel> datas ) {
        mContext = context;
        // A null list becomes an empty one, so the adapter then reports no rows.
        mDatas = datas == null?new ArrayList<WineLabel>():datas;
        // One placeholder drawable covers loading, empty URI and failure, and RGB_565 decoding
        // uses two bytes per pixel instead of four.
        mDisOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.wine_label_loading_default)
        .showImageForEmptyUri(R.drawable.wine_label_loading_default)
        .showImageOnFail(R.drawable.wine_label_loading_default)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the label.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null){
             holder = new Holder();
             convertView = LayoutInflater.from(mContext).inflate(R.layout.item_of_choice_wine_search,null);
             holder.ivLabelPic = (ImageView)convertView.findViewById(R.id.iv_label_pic);
             holder.tvlabelName = (TextView)convertView.findViewById(R.id.tv_label_name);

             convertView.setTag(holder); 
        }else{
            holder = (Holder)convertView.getTag();
        }
        WineLabel data = mDatas.get(position);
        if(data != null){
            holder.tvlabelName.setText(""+data.getName());
        }
        // A null entry passes a null URI, which makes the loader show the empty-URI placeholder
        // instead of a recycled row's old icon; the name text is not reset in that case, so it
        // keeps whatever the recycled row showed.
        ImageLoader.getInstance().displayImage(data == null ? null : data.getIco_path(), holder.ivLabelPic,mDisOptions);
        return convertView;
    }
    class Holder{
        ImageView ivLabelPic;
        TextView tvlabelName;
    }

}
