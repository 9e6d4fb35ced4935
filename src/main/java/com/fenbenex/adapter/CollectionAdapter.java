/*
 * Shows a list of collections, each row carrying the title, description, picture and product
 * counts, the owner's avatar, gender icon and name, and up to three item thumbnails in fixed
 * slots. The list starts empty and is swapped through setCollections, which triggers a redraw.
 * Tapping the owner's name or avatar opens UserInfoActivity with the owner info as the "other"
 * extra. The constructor casts its context to an Activity to read the display width, so it needs
 * an Activity context.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so the adapter reports zero rows until setCollections is called.
     */
    private ArrayList<Collection> collections = new ArrayList<Collection>();
    private Context context;
    private DisplayImageOptions mDisOptions;
    private int llHeight;
    public CollectionAdapter(Context context){
        this.context = context;
        mDisOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.collection_loading_default)
        .showImageForEmptyUri(R.drawable.collection_loading_default)
        .showImageOnFail(R.drawable.collection_loading_default)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // One third of the display width; for example, a display 1080 px wide gives 360.
        llHeight = display.getWidth()/3;
    }
    
    /**
     * Replaces the whole list by reference and calls notifyDataSetChanged so the list asks again
     * for its count and rows.
     */
    public void setCollections(ArrayList<Collection> collections){
        this.collections = collections;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int position) {
       // Returns the position, not the collection.
       return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Collection collection = collections.get(position);
        Holder holder = null;
        if(convertView != null){
            holder = (Holder)convertView.getTag();
        }else{
            convertView  = LayoutInflater.from(context).inflate(R.layout.colltion_item_without_title1, null);
            holder = new Holder();
            //imageView
            holder.iv0 = (ImageView)convertView.findViewById(R.id.iv_0);
            holder.iv1 = (ImageView)convertView.findViewById(R.id.iv_1);
            holder.iv2 = (ImageView)convertView.findViewById(R.id.iv_2);
            //Title
            holder.tvItemTitle = (TextView)convertView.findViewById(R.id.tv_item_title);
            //描述
            holder.tvItemDes = (TextView)convertView.findViewById(R.id.tv_item_des);
            //图数
            holder.tvPictursNum = (TextView)convertView.findViewById(R.id.tv_picturs_num);
            //货物数量
            holder.tvGoodsNum = (TextView)convertView.findViewById(R.id.tv_goods_num);
            //头像
            holder.ivAvatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
            //性别
            holder.ivGender = (ImageView)convertView.findViewById(R.id.iv_user_gender);
            //姓名
            holder.tvUserName = (TextView)convertView.findViewById(R.id.tv_user_name);
            ImageViewUtil.initImageView(holder.iv0,holder.iv1,holder.iv2,holder.ivAvatar,holder.ivGender);
            convertView.setTag(holder);
        }
        String title = collection.getCollection_name();
        // Only the title goes through Utils.decodeSpecial; the description is shown as received.
        title = Utils.decodeSpecial(title);
        holder.tvItemTitle.setText(title);
        holder.tvItemDes.setText(collection.getCollection_des());
        // Concatenating with an empty string turns these counts into text; passing the int
        // straight to setText would be read as a string resource id.
        holder.tvPictursNum.setText(collection.getImage_num()+"");
        holder.tvGoodsNum.setText(collection.getProduct_num()+"");
        // The avatar path is always joined to the fixed site prefix.
        ImageLoader.getInstance().displayImage("http://www.winestore.example/" + collection.getUser_info().getUser_avatar(), holder.ivAvatar,mDisOptions);
        // Gender 0 and 1 set the male and female icons and 2 clears the background with resource
        // 0; any other value leaves whatever icon the recycled row last had.
        if(collection.getUser_info().getGender() == 0){
            //男
            holder.ivGender.setBackgroundResource(R.drawable.icon_action_male);
        }
        if(collection.getUser_info().getGender() == 1){
            //女
            holder.ivGender.setBackgroundResource(R.drawable.icon_action_female);
        }
        if(collection.getUser_info().getGender() == 2){
            //未填写
            holder.ivGender.setBackgroundResource(0);
        }
        holder.tvUserName.setText(collection.getUser_info().getUser_name());
        // The click handlers are set again on every bind and capture this row's final collection,
        // so a recycled row opens the owner it now shows.
        holder.tvUserName.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {
                if(collection != null && collection.getUser_info() != null){
                    Intent intent = new Intent(context,UserInfoActivity.class);
                    intent.putExtra("other", collection.getUser_info());
                    context.startActivity(intent);
                }
             
            }
        });
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(collection != null && collection.getUser_info() != null){
                    Intent intent = new Intent(context,UserInfoActivity.class);
                    intent.putExtra("other", collection.getUser_info());
                    context.startActivity(intent);
                }
            }
        });
        ArrayList<BaseItem> items = collection.getItems();
        // The three slot views in order; item i is drawn into slot i, so the loop below relies on
        // a collection having at most three items.
        ArrayList<ImageView> iamgeViews = new ArrayList<ImageView>();
        iamgeViews.add(holder.iv0);
        iamgeViews.add(holder.iv1);
        iamgeViews.add(holder.iv2);
        if(items != null){
            for(int i=0;i<items.size();i++){
               // Only the first image of each item is used.
               ImageBean imageBean = items.get(i).getItem_image().get(0);
               String url = null;
               // Only a thumbnail starting with "http" is used as is. Anything else is prefixed,
               // and a null thumbnail leaves the url null.
               if(imageBean.getThumb() != null && imageBean.getThumb().startsWith("http")){
                   url = imageBean.getThumb();
               }else if(imageBean.getThumb() != null){
                   url = "http://www.winestore.example/" + imageBean.getThumb();
               }
                ImageView iv = iamgeViews.get(i);
                iv.setTag(url);
                ImageLoader.getInstance().displayImage(url,iv , mDisOptions);
            }
        }
        // Slots beyond the item count are cleared: with one item, slots 1 and 2 get a null tag and
        // a null URI, so they show the placeholder instead of images left from a recycled row;
        // with null items all three slots are cleared.
        for(int i = (items != null ? items.size() : 0); i < iamgeViews.size(); i++){
            ImageView iv = iamgeViews.get(i);
            iv.setTag(null);
            ImageLoader.getInstance().displayImage(null, iv, mDisOptions);
        }
        return convertView;
    }
    class Holder{
        ImageView iv0,iv1,iv2;
        TextView tvItemTitle,tvItemDes,tvPictursNum,tvGoodsNum;
        ImageView ivAvatar,ivGender;
        TextView tvUserName;
    }

}
