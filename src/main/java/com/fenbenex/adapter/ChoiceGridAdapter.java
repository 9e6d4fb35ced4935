/*
 * Shows product items as grid cells, each SubjectItem supplying a thumbnail, name, category, like
 * count and price text. getView reuses a recycled cell's ItemAdapter.ViewHolder when one is
 * passed, and otherwise inflates grid_item_subject and builds a holder, then binds the item at
 * that position. A null list given to the constructor becomes an empty one, so getCount returns 0
 * instead of failing.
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
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.widget.ItemAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChoiceGridAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<BaseItem> mList;
    private DisplayImageOptions mDisOptions;
    @SuppressWarnings("unused")
	private int ivWidth = 0;
    
    public ChoiceGridAdapter(Context context,ArrayList<BaseItem> list){
        mContext = context;
        mList = (list==null?new ArrayList<BaseItem>():list);
        mDisOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.collection_loading_default)
            .showImageForEmptyUri(R.drawable.collection_loading_default)
            .showImageOnFail(R.drawable.collection_loading_default)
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

        ItemAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.grid_item_subject, null);
            holder = new ItemAdapter.ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_catgory);
            holder.tvLikeNum = (TextView) convertView.findViewById(R.id.tv_like_num);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ItemAdapter.ViewHolder) convertView.getTag();
        }
        // Every element must be a SubjectItem with at least one image, because the cast and get(0)
        // run unchecked.
        SubjectItem subject = (SubjectItem) mList.get(position);
        String imgUrl =subject.getItem_image().get(0).getThumb();
        // relative image paths are resolved against the site root
        if(imgUrl!=null&&!imgUrl.startsWith("http"))
            imgUrl="http://www.shop.example/"+imgUrl;
        ImageView iv = holder.iv;
        iv.setTag(imgUrl);
        // The placeholder is set before loading, so a recycled cell does not show the previous
        // item's picture while the new one loads.
        iv.setImageResource(R.drawable.collection_loading_default);
        ImageLoader.getInstance().displayImage(imgUrl, iv, mDisOptions);
        holder.tvName.setText(subject.getItem_name());
        holder.tvCategory.setText(subject.getCategory());
        // Appending an empty string turns the number into text; passing the int itself would make
        // setText treat it as a string resource id.
        holder.tvLikeNum.setText(subject.getLike_num()+"");
        // Price text prefers a non-empty range, then a price that is neither blank nor "0" after
        // trimming, prefixed with the escaped symbol, and otherwise the no-price string. For
        // example, an empty range with the price " 0 " trims to 0 and shows the no-price text.
        if(subject.getPrice_range()!=null&&!subject.getPrice_range().equals(""))
        	holder.tvPrice.setText(subject.getPrice_range());
        else if(subject.getPrice()!=null&&!subject.getPrice().trim().equals("")&&!subject.getPrice().trim().equals("0"))
        	holder.tvPrice.setText("\uffe5"+subject.getPrice());
        else
        	holder.tvPrice.setText(mContext.getString(R.string.choice_wine_no_price));
        	
        return convertView;
    }
    
    public void recycle()
    {
    	
    }

    
}
