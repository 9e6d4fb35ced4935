/*
 * Shows private letters in a list, one row_message row per PrivateLetter, with the other party's
 * avatar and name, the HTML content and the date. The other party is chosen by comparing
 * currentUserId with the receiver's id, so setCurrentUserId must be called before the first row is
 * bound. setCurrentUserName must likewise be called before an avatar is tapped. Row views are
 * cached in viewMap by position rather than recycled. Tapping an avatar opens UserInfoActivity
 * with the other party under the extra "other".
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.myinfo.PrivateLetter;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageAdapter extends ArrayAdapter<PrivateLetter> {
    private Context context;
    
    private String currentUserName;
    
    private String currentUserId;

    private ArrayList<PrivateLetter> objs;

    /**
     * Maps each position to its row view. A row built for a position is returned again for that
     * position, and this class never removes entries.
     */
    private Map<Integer, View> viewMap;

    private ListView listView;
    
    private DisplayImageOptions mDisOptions;


    /**
     * 构造函数
     * 
     * @param c
     * @param res
     * @param objs
     */
    public MessageAdapter(Context c, int res, ArrayList<PrivateLetter> objs, ListView lv) {
        super(c, res, objs);
        this.context = c;
        this.objs = objs;
        this.listView = lv;
        this.viewMap = new HashMap<Integer, View>();
        
        mDisOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.collection_loading_default)
                .showImageForEmptyUri(R.drawable.collection_loading_default).showImageOnFail(R.drawable.collection_loading_default)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    
    public void setCurrentUserName(String currentUserName) {
        this.currentUserName = currentUserName;
    }
    
    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("objs size = " + objs.size());
        final PrivateLetter message = objs.get(position);
        View v = null;
        Holder holder;
        // rows are cached per position instead of recycling convertView
        if (viewMap.containsKey(position)) {
            v = viewMap.get(position);
            holder = (Holder) v.getTag();
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.row_message, null);
            holder = new Holder();
            holder.ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
            holder.tvUsername = (TextView) v.findViewById(R.id.tv_username);
            holder.tvContent = (TextView) v.findViewById(R.id.tv_content_xxx);
            holder.tvDate = (TextView) v.findViewById(R.id.tv_date);
            v.setTag(holder);
            viewMap.put(position, v);
        }
        holder.tvContent.setText(Html.fromHtml(message.getContent()));
        // creation_date is in seconds, and multiplying by 1000L gives milliseconds: 1000 becomes
        // 1000000. The result is passed to DateUtils as a string.
        holder.tvDate.setText(DateUtils.getStringFromTimeMillis(message.getCreation_date() * 1000L + ""));
        String imagePath;
        // When the current user is the receiver, the sender is shown. Otherwise the receiver is
        // shown.
        if (currentUserId.equalsIgnoreCase(message.getReceiver().getUser_id() + "")) {
            imagePath = "http://www.app-host.example/" + message.getSender().getUser_avatar();
            holder.tvUsername.setText(message.getSender().getUser_name());
        } else {
            imagePath = "http://www.app-host.example/" + message.getReceiver().getUser_avatar();
            holder.tvUsername.setText(message.getReceiver().getUser_name());
        }
        final ImageView iv = holder.ivAvatar;
        // The URL is stored as the image view's tag. Nothing in this class reads it back.
        iv.setTag(imagePath);
        ImageLoader.getInstance().displayImage(imagePath, iv, mDisOptions);
        iv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // The click picks the other party by user name, not by id as the binding above
                // does. Names that differ only in letter case still match.
                if (currentUserName.equalsIgnoreCase(message.getReceiver().getUser_name())) {
                    intent.putExtra("other", message.getSender());
                } else {
                    intent.putExtra("other", message.getReceiver());
                }
                context.startActivity(intent);
            }
        });
        return v;
    }

    class Holder {
        ImageView ivAvatar;

        TextView tvUsername;

        TextView tvContent;

        TextView tvDate;
    }
}
