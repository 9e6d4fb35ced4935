/*
 * Binds a list of UserInfo records to the rows of a party-detail invite list, showing each
 * person's avatar, name, gender/age badge, signature and follower count. getView inflates a row
 * only when no recycled view is offered and keeps its child views in a Holder stored as the view
 * tag. It then refills every field from the record at that position, so state left by a previously
 * shown user is overwritten. Tapping the avatar or name opens UserInfoActivity for that user.
 * Tapping the invite button passes the row position to the JoinInviteListener registered through
 * setJoinInviteListener.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.FileDownLoadUtil;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.widget.VoiceButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 聚会详情-邀请列表
 * 
 */
public class PartyDetailInviteAdapter extends BaseAdapter {

    private static String CACHE_DIR = "/fenbenex/download/Audios";
    private FileDownLoadUtil     mFileDownLoadUtil;
    private VoiceButton          preVoiceButton; // 上一次点的audio
    /**
     * Built once and shared by every row: a placeholder image while loading, for an empty URI and
     * on failure, with memory and disk caching and RGB_565 bitmaps, which use two bytes per pixel.
     */
    private DisplayImageOptions  mDisOptions;
    /**
     * The list passed in is kept, not copied, so changes the caller makes to it show up on the
     * next bind.
     */
    private ArrayList<UserInfo>  mDataList;
    private Context              mContext;
    /**
     * Stays null until setJoinInviteListener is called; until then, invite taps are ignored.
     */
    private JoinInviteListener   mJoinInviteListener;


    public PartyDetailInviteAdapter(Context context,
            ArrayList<UserInfo> dataList) {
        super();
        mDataList = dataList;
        mContext = context;
        mDisOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.collection_loading_default)
                .showImageForEmptyUri(R.drawable.collection_loading_default)
                .showImageOnFail(R.drawable.collection_loading_default)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mFileDownLoadUtil = new FileDownLoadUtil(context);
    }


    public VoiceButton getPreVoiceButton() {
        return preVoiceButton;
    }


    @Override
    public int getCount() {
        // The list given to the constructor must be non-null, because its size is read here
        // without a check.
        return mDataList.size();
    }


    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a user if the list is reordered.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        // A new row is inflated only when the ListView has no recycled view to hand back; later
        // binds reuse the Holder and skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_of_detail_party_invite, null);

            holder = new Holder();
            holder.ivAvatar = (ImageView) convertView
                    .findViewById(R.id.iv_avatar);
            holder.llGenderAndAge = (LinearLayout) convertView
                    .findViewById(R.id.rl_gender_and_age);
            holder.ivGender = (ImageView) convertView
                    .findViewById(R.id.iv_user_gender);
            holder.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tvFansNum = (TextView) convertView.findViewById(R.id.tv_fans_count);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_comment);


            holder.btnInvite = (Button) convertView.findViewById(R.id.btn_invite);
            holder.tvInvited = (TextView) convertView.findViewById(R.id.tv_invited);
            ImageViewUtil.initImageView(holder.ivAvatar,holder.ivGender);
            
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Binding happens only for a non-null entry, so the record read here is the one every
        // listener below captures.
        if (mDataList != null && mDataList.get(position) != null) {
            final UserInfo userInfo = mDataList.get(position);
            
            if (userInfo != null) {
                String avatarUrl = "http://www.site.example/" + userInfo.getUser_avatar();
                ImageLoader.getInstance().displayImage(avatarUrl, holder.ivAvatar, mDisOptions);
                holder.tvName.setText(userInfo.getUser_name() + "");
                
                int gender = userInfo.getGender();
                int age = userInfo.getAge();
                
                if (holder.ivGender != null) {
                    // Gender 0 shows the male icon and 1 the female icon. Any other value hides
                    // the icon and clears its background, so a recycled row cannot keep the
                    // previous user's icon.
                    if (gender == 0) {
                        holder.ivGender.setVisibility(View.VISIBLE);
                        holder.ivGender
                                .setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
                    } else if (gender == 1) {
                        holder.ivGender.setVisibility(View.VISIBLE);
                        holder.ivGender
                                .setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
                    } else {
                        holder.ivGender.setVisibility(View.GONE);
                        holder.ivGender.setBackgroundResource(0);
                    }
                }
                
                if (holder.llGenderAndAge != null) {
                    // The badge is shown when gender is known or age is non-zero. For example,
                    // gender 2 with age 25 is shown with no background, while gender 2 with age 0
                    // is hidden.
                    if (gender == 0 || gender == 1 || userInfo.getAge() != 0) {
                        holder.llGenderAndAge.setVisibility(View.VISIBLE);
                        if (gender == 0) {
                            holder.llGenderAndAge
                                    .setBackgroundResource(R.drawable.nearby_friend_male_bg);
                        } else if (gender == 1) {
                            holder.llGenderAndAge
                                    .setBackgroundResource(R.drawable.nearby_friend_female_bg);
                        } else {
                            holder.llGenderAndAge.setBackgroundResource(0);
                        }
                    } else {
                        holder.llGenderAndAge.setVisibility(View.GONE);
                    }
                }
                
                if (holder.tvAge != null) {
                    // The age is written even when it is 0, which can happen when the badge is
                    // visible only because the gender is known.
                    holder.tvAge.setText(age + "");
                }
                
                // 点击用户头像
                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the user id goes into the User sent as the "other" extra. The slide
                        // transition below casts mContext to Activity, so the adapter must be
                        // created with an Activity context.
                        Intent intent = new Intent(mContext, UserInfoActivity.class);
                        User user = new User();
                        user.setUser_id(userInfo.getUser_id());
                        intent.putExtra("other", user);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
                    }
                });
                
                // 点击用户昵称
                holder.tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserInfoActivity.class);
                        User user = new User();
                        user.setUser_id(userInfo.getUser_id());
                        intent.putExtra("other", user);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
                    }
                });
                
                
                // A null or empty signature hides the line and clears its text, so a recycled row
                // shows nothing stale.
                if (userInfo.getSignature() != null && !userInfo.getSignature().equals("")) {
                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tvContent.setText(userInfo.getSignature() + "");
                } else {
                    holder.tvContent.setVisibility(View.GONE);
                    holder.tvContent.setText("");
                }

                // A fixed suffix appended after the count and a localized string. For example, 12
                // fans gives "12", then the string resource, then "TA".
                String him = "TA";

                int fansNum = userInfo.getFan_nums();
                // A count of zero or below hides the line.
                if (fansNum > 0) {
                    holder.tvFansNum.setVisibility(View.VISIBLE);
                    holder.tvFansNum.setText(fansNum
                            + mContext.getString(R.string.local_friends_action_attention)
                            + him);
                } else {
                    holder.tvFansNum.setVisibility(View.GONE);
                    holder.tvFansNum.setText("");
                }
            }

            // An event_isinvite value of 0 shows the invite button; any other value shows the
            // invited label instead.
            int status = userInfo.getEvent_isinvite();
            if (status == 0) {
                holder.btnInvite.setVisibility(View.VISIBLE);
                holder.tvInvited.setVisibility(View.GONE);
            } else {
                holder.btnInvite.setVisibility(View.GONE);
                holder.tvInvited.setVisibility(View.VISIBLE);
            }

            // The listener is set again on every bind so that it reports this row's position. The
            // caller looks up the record in its own list from that position.
            holder.btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mJoinInviteListener != null) {
                        mJoinInviteListener.onJoinInvite(position);
                    }
                }
            });
        }

        return convertView;
    }


    /**
     * Holds the child views of one inflated row; it lives in the row's tag for as long as the row
     * is recycled.
     */
    private class Holder {
        ImageView ivAvatar;
        LinearLayout llGenderAndAge;
        ImageView ivGender;
        TextView tvName;
        TextView tvAge;
        TextView tvFansNum;
        TextView tvContent;
        Button btnInvite;
        TextView tvInvited;
    }

     /**
      * Replaces any earlier listener; passing null stops invite taps from being reported.
      */
     public void setJoinInviteListener(JoinInviteListener mJoinInviteListener) {
        this.mJoinInviteListener = mJoinInviteListener;
    }

    /**
     * Receives the list position of the row whose invite button was tapped.
     */
    public interface JoinInviteListener {
        public void onJoinInvite(int position);
    }

}
