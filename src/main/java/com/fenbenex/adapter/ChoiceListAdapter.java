/*
 * Lists product items as rows showing a name, an English name, a price, a seller count and a
 * thumbnail. The adapter starts empty; setBaseItemList replaces the whole list and notifies the
 * view, so every later getView reads from the new list. getView reuses a recycled row's Holder or
 * inflates row_subject, then binds the SubjectItem at that position.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChoiceListAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<BaseItem> baseitems;
	private DisplayImageOptions mDisOptions;
	
	public ChoiceListAdapter(Context context){
		this.context = context;
		this.baseitems = new ArrayList<BaseItem>();
		mDisOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.collection_loading_default)
		.showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * The list is kept by reference, so later changes to it show only after another notify. It
	 * must not be null, because getCount calls size on it.
	 */
	public void setBaseItemList(ArrayList<BaseItem> list){
		this.baseitems=list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Logs the current size at debug level on every call.
		Log.d("ChoiceListAdapter", "baseItem size=" + baseitems.size());
		return baseitems.size();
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
        // The cast requires every element to be a SubjectItem, and get(0) below also requires at
        // least one image.
        SubjectItem baseItem = (SubjectItem) baseitems.get(position);
        Holder holder;
        if (null == convertView) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.row_subject, null);
            holder.tvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.tvItemNameEn = (TextView) convertView.findViewById(R.id.tv_item_name_en);
            holder.tvUnitPrice = (TextView) convertView.findViewById(R.id.tv_unit_price);
            holder.tvSailersNum = (TextView) convertView.findViewById(R.id.tv_sailers_num);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tvItemName.setText(baseItem.getItem_name());
        holder.tvItemNameEn.setText(baseItem.getEn_name());
        // Same price choice as the grid cells: a non-empty range first, then a price not blank or
        // "0" after trimming, prefixed with the escaped symbol, and otherwise the no-price string.
        if(baseItem.getPrice_range()!=null&&!baseItem.getPrice_range().equals(""))
        	holder.tvUnitPrice.setText(baseItem.getPrice_range());
        else if(baseItem.getPrice()!=null&&!baseItem.getPrice().trim().equals("")&&!baseItem.getPrice().trim().equals("0"))
        	holder.tvUnitPrice.setText("\uffe5"+baseItem.getPrice());
        else
        	holder.tvUnitPrice.setText(context.getString(R.string.choice_wine_no_price));
        	
        
        // A seller count of 0 hides the line and clears its text, so a recycled row never shows
        // another item's count. Otherwise the there_are_sailers string and the count go to
        // Utils.replayDigital to build the text.
        if (0 != baseItem.getShop_nums()) {
            holder.tvSailersNum.setVisibility(View.VISIBLE);
            holder.tvSailersNum.setText(Utils.replayDigital(context.getString(R.string.there_are_sailers),baseItem.getShop_nums()));
        } else {
            holder.tvSailersNum.setVisibility(View.GONE);
            holder.tvSailersNum.setText("");
        }
        String imgUrl =baseItem.getItem_image().get(0).getThumb();
        // relative image paths are resolved against the site root
        if(imgUrl!=null&&!imgUrl.startsWith("http"))
        	imgUrl="http://www.shop.example/"+imgUrl;
        ImageView iv = holder.icon;
        iv.setTag(imgUrl);
        // No placeholder is set first here; the options' stub image is what shows while loading.
        ImageLoader.getInstance().displayImage(imgUrl, iv, mDisOptions);
        return convertView;
    }
	
	public void recycle()
    {
    	
    }
    
    class Holder {
        TextView tvItemName;
        TextView tvItemNameEn;
        TextView tvUnitPrice;
        TextView tvSailersNum;
        ImageView icon;
    }

}
