/*
 * Binds each group of wine labels to one list row holding the group's name and a GridLayout of
 * label cells, each cell showing a name and an icon fetched through ImageLoader. Cells are rebuilt
 * on every bind and sized from the screen width and the column count. A tap on a cell sends the
 * row position and the cell's index inside its group to the listener set through
 * setOnChoiceItemClickListener. The column count is read only when a row is first inflated, so
 * setColumnNum has to run before the list draws rows for it to reach every grid.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.WineLabel;
import com.fenbenex.bean.WineLabelItem;
import com.fenbenex.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChoiceWineDetailAdaper extends BaseAdapter {
    private Context mContext;
    private List<WineLabelItem> mDatas;
    private DisplayImageOptions mDisOptions;
    private int ivWidth = 0;
    private int mColumnNum = 4;
    private DensityUtil mDensityUtil;
    ChoiceWineClickListener mClickListener;
    public interface ChoiceWineClickListener{
        public void onChoiceItemClick(int index,int subIndex);
    }

    public ChoiceWineDetailAdaper(Context context , ArrayList<WineLabelItem> datas){
        mContext = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        mDatas = datas == null?new ArrayList<WineLabelItem>():datas;
        mDisOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.wine_label_loading_default)
        .showImageForEmptyUri(R.drawable.wine_label_loading_default)
        .showImageOnFail(R.drawable.wine_label_loading_default)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        mDensityUtil = new DensityUtil(mContext); 
    }
    
    public void setColumnNum(int num) {
        mColumnNum = num;
    }

    @Override
    public int getCount() {
        return mDatas.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_of_choice_wine_detail,null);
            holder.tvlabel = (TextView)convertView.findViewById(R.id.tv_label);
            holder.glChoice = (GridLayout)convertView.findViewById(R.id.gl_choice_container);
            holder.tvBottomPadding = (TextView)convertView.findViewById(R.id.tv_bottom_padding);
            // The column count is fixed only when the row is created; a recycled row keeps the
            // count it was inflated with even after setColumnNum changes it.
            holder.glChoice.setColumnCount(mColumnNum);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        final WineLabelItem data = mDatas.get(position); 
        // Only the last row shows the bottom padding view; both branches set visibility because a
        // recycled row may still carry the previous state.
        if(position == mDatas.size()-1){
            holder.tvBottomPadding.setVisibility(View.VISIBLE);
        }else{
            holder.tvBottomPadding.setVisibility(View.GONE);
        }
        if(data != null){
            holder.tvlabel.setText(""+data.getName());  
            // Clearing is needed because a recycled row's grid still holds the cells of the group
            // it showed before.
            holder.glChoice.removeAllViews();
            ArrayList<WineLabel> labels = data.getDatas();
            if(labels != null){
                for(int i=0;i<labels.size();i++){
                    final WineLabel label = labels.get(i);
                    View view = LayoutInflater.from(mContext).inflate(R.layout.row_of_choice_wine_detail,null);
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    // Each cell gets an equal share of the screen minus 40dp, with both terms
                    // divided separately in integer math: for a 1080px screen, 4 columns and
                    // dip2px(40) returning 120, the width is 270 - 30 = 240.
                    layoutParams.width = mDensityUtil.getScreenWidth()/mColumnNum - mDensityUtil.dip2px(40)/mColumnNum;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(layoutParams);
                    LinearLayout choice1 = (LinearLayout)view.findViewById(R.id.ll_choice_1);
                    ImageView ivLabel = (ImageView)view.findViewById(R.id.iv_wine_1);
                    TextView tvLabel = (TextView)view.findViewById(R.id.tv_wine_name_1);
                    tvLabel.setText(""+label.getName());
                    // The cell's index is stored on the clickable view and read back in onClick,
                    // while the row position comes from the final parameter, so each listener
                    // reports its own pair.
                    choice1.setTag(i);
                    choice1.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // With no listener registered, taps are ignored.
                            if(mClickListener != null){
                                mClickListener.onChoiceItemClick(position, (Integer)v.getTag());
                            }
                        }
                    });
                    ImageLoader.getInstance().displayImage(label.getIco_path(), ivLabel, mDisOptions);
                    holder.glChoice.addView(view);
                }
            }
        }
        return convertView;
    }
    
    public void setOnChoiceItemClickListener(ChoiceWineClickListener listener) {
        mClickListener = listener;
    }
    
    class Holder{
        TextView tvlabel;
        GridLayout glChoice;
        TextView tvBottomPadding;
        ImageView ivBottomDiv;
    }

}
