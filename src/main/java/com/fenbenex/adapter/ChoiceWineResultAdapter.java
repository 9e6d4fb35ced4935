/*
 * Fills one row per subject item with its name, an English name shown only when non-empty, a price
 * text, an optional shop count and a picture loaded through ImageLoader with shared placeholder
 * options. The price follows a fixed precedence: a non-empty price range is shown as is, otherwise
 * a price that trims to neither empty nor "0" gets a yen sign, otherwise the no-price string
 * resource is used. Rows are recycled through a Holder, so each optional view gets both its
 * visibility and its text set on every bind.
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
import com.fenbenex.bean.ImageBean;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChoiceWineResultAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept as the caller's own list with no null check; getCount calls size on it directly.
     */
    private ArrayList<SubjectItem> mBaseitems = null;
    private DisplayImageOptions mDisOptions;

    public ChoiceWineResultAdapter(Context context, ArrayList<SubjectItem> baseitems){
        this.context = context;
        mBaseitems = baseitems;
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
        Log.d("ChoiceListAdapter", "baseItem size="+mBaseitems.size());
        return mBaseitems.size();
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
        Holder holder = null;
        SubjectItem baseItem = mBaseitems.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.row_subject, null);
            holder = new Holder();
            holder.tvItemName = (TextView)convertView.findViewById(R.id.tv_item_name);
            holder.tvItemNameEn = (TextView)convertView.findViewById(R.id.tv_item_name_en);
            holder.tvUnitPrice = (TextView)convertView.findViewById(R.id.tv_unit_price);
            holder.tvSailersNum = (TextView)convertView.findViewById(R.id.tv_sailers_num);
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        holder.tvItemName.setText(baseItem.getItem_name());
        //英文
        if(baseItem.getEn_name() != null && !baseItem.getEn_name().equals("")){
            holder.tvItemNameEn.setVisibility(View.VISIBLE);
            holder.tvItemNameEn.setText(baseItem.getEn_name());
        }else{
            // Text is cleared as well as hidden so a recycled row never carries the previous
            // item's English name.
            holder.tvItemNameEn.setVisibility(View.GONE);
            holder.tvItemNameEn.setText("");
        }
        //价格
        if(baseItem.getPrice_range() != null && !baseItem.getPrice_range().equals("")){
            //后台返回有价格区间时最优先显示
            holder.tvUnitPrice.setText("" + baseItem.getPrice_range());
        }else if(baseItem.getPrice() != null && !baseItem.getPrice().trim().equals("") && !baseItem.getPrice().trim().equals("0")){
            //自己定义了价格时显示自己定义的价格
            holder.tvUnitPrice.setText("￥"+baseItem.getPrice());
        }else{
            //显示暂无价格
            holder.tvUnitPrice.setText(context.getString(R.string.choice_wine_no_price));
        }
        //店家数量
        if(baseItem.getShop_nums() != 0){
            // A shop count of zero hides the line; any other value, negative included, is shown
            // through the there_are_sailers template and Utils.replayDigital.
            holder.tvSailersNum.setVisibility(View.VISIBLE);
            holder.tvSailersNum.setText(Utils.replayDigital(context.getString(R.string.there_are_sailers),baseItem.getShop_nums()));
        }else{
            holder.tvSailersNum.setVisibility(View.GONE);
            holder.tvSailersNum.setText("");
        }
        // Prefer the thumbnail, fall back to the full image; relative paths get the site prefix
        String url = baseItem.getItem_image().get(0).getThumb();
        // Worked cases: a thumb of "img/a.jpg" becomes the site prefix plus "img/a.jpg"; a thumb
        // already starting with "http" is used unchanged; a null or empty thumb switches to the
        // full image path, which goes through the same prefix check.
        if(url != null && !url.equals("")){
            if(!url.startsWith("http"))
            url = "http://www.winestore.example/" + url;
        }else{
            // Only the first ImageBean is consulted, so the item's image list must contain at
            // least one entry.
            url = baseItem.getItem_image().get(0).getImage();
            if(!url.startsWith("http"))
            url = "http://www.winestore.example/" + url;
        }
        holder.icon.setTag(url);
        // Loading goes through the shared ImageLoader singleton with this adapter's options, which
        // show the placeholder while loading, for an empty URI and on failure.
        ImageLoader.getInstance().displayImage(url,holder.icon , mDisOptions);
        
        return convertView;
    }


    class Holder{
        TextView tvItemName;
        TextView tvItemNameEn;
        TextView tvUnitPrice;
        TextView tvSailersNum;
        ImageView icon;

    }

    public void recycle() {
    }

}
