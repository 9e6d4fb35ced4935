/*
 * Feeds a grid of Photo items into grid_item1 cells, loading each image from the fixed host plus
 * the photo's image path. setReadyToDelete switches every cell into or out of selection mode and
 * redraws the grid. In selection mode each cell shows a check box whose state comes from the
 * photo's status. The item list is held by reference, and ids are positions.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.fenbenex.R;
import com.fenbenex.bean.Photo;
import com.fenbenex.utils.ImageViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyPhotoAdaper extends BaseAdapter {

    private Context mContext;
    private ArrayList<Photo> mItems;
    /**
     * Public selection-mode switch. Set it through setReadyToDelete so the grid redraws.
     */
    public boolean bReadyToDelete = false;

    private ArrayList<String> readyToDeleteId = new ArrayList<String>();

    private boolean bFlag = false;

    private LayoutInflater mInflater;

    /**
     * Options shared by every cell: one loading drawable for loading, empty URI and failure,
     * memory and disk caching, and RGB_565 bitmaps.
     */
    private DisplayImageOptions mDisOptions;

    public MyPhotoAdaper(Context context, ArrayList<Photo> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        this.mItems = items;
       

        mDisOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.collection_loading_default)
                .showImageForEmptyUri(R.drawable.collection_loading_default)
                .showImageOnFail(R.drawable.collection_loading_default)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Setting the flag alone does not change the cells already on screen. notifyDataSetChanged
     * makes the grid call getView again for them.
     */
    public void setReadyToDelete(boolean bFlag) {
        bReadyToDelete = bFlag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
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

            convertView = mInflater.inflate(R.layout.grid_item1, null);

            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.image);
            holder.chkSelect = (CheckedTextView) convertView.findViewById(R.id.chk_icon_select);

            ImageViewUtil.initImageView(holder.ivPhoto);
            convertView.setTag(holder);
        } else {
            // the first cell is always inflated anew instead of reusing convertView
            if (position == 0) {
                holder = new Holder();

                convertView = mInflater.inflate(R.layout.grid_item1, null);

                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.image);
                holder.chkSelect = (CheckedTextView) convertView.findViewById(R.id.chk_icon_select);

                ImageViewUtil.initImageView(holder.ivPhoto);
                convertView.setTag(holder);
                bFlag = true;
            }
            // In both branches the holder comes from the tag of the view about to be returned. For
            // position 0 that is the freshly inflated view.
            holder = (Holder) convertView.getTag();
        }

        // A null photo leaves the cell's image and check box as the recycled view had them.
        if (null != mItems && null != mItems.get(position)) {
            Photo photo = mItems.get(position);
            String imageUri = "http://www.app-host.example/" + photo.getImage();

            ImageLoader.getInstance().displayImage(imageUri, holder.ivPhoto, mDisOptions);

            if (bReadyToDelete) {
                holder.chkSelect.setVisibility(View.VISIBLE);
                // Status 0 leaves the box unchecked. Any other status, for example 1 or -1, checks
                // it.
                if (photo.getStatus() == 0) {
                    holder.chkSelect.setChecked(false);
                } else {
                    holder.chkSelect.setChecked(true);
                }
            } else {
                // Outside selection mode the check box is hidden on every bound cell, whatever its
                // status.
                holder.chkSelect.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private class Holder {
        ImageView ivPhoto;
        CheckedTextView chkSelect;
    }
}
