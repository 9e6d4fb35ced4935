/*
 * Binds EventJoin records to the rows of a party management list; each record carries a UserInfo
 * plus a distance, content text, an open flag and a status. Each bind refills the avatar, name,
 * gender/age badge, distance and content, then chooses the row's action. The creator's own row
 * hides the button and shows a fixed note. A pending request shows a clickable button that reports
 * its position through JoinCheckListener. A confirmed request shows a non-clickable label and a
 * decoded phone number. setCreaterId should be called before binding, because the creator is
 * recognised by comparing ids as strings.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.EventJoin;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.DtoUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PartyManagementAdapter extends BaseAdapter {

    private Context              mContext;
    private ArrayList<EventJoin> mData;
    private DisplayImageOptions  mDisOptions;
    /**
     * Compared with the user id turned into text, so id 42 matches only "42". Until setCreaterId
     * stores a real id, only a user whose id is -1 would match.
     */
    private String               strCreaterId  = "-1";
    private JoinCheckListener    mJoinCheck;
    
    /**
     * The display options come from the caller, and the list is kept by reference, so the caller's
     * later edits show on the next bind.
     */
    public PartyManagementAdapter(Context context, ArrayList<EventJoin> data, DisplayImageOptions dis) {
        mContext = context;
        mData = data;
        mDisOptions = dis;
    }

    public void setCreaterId(String id){
        // A null or empty id leaves the previous creator id in place.
        if(id == null || id.equals("")){
            return;
        }
        strCreaterId = id;
    }

    @Override
    public int getCount() {
        return mData.size();
    }


    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_of_party_management_join, null);
            holder = new Holder();
            holder.ivAvatar = (ImageView) convertView
                    .findViewById(R.id.iv_avatar);
            holder.llGenderAndAge = (LinearLayout) convertView
                    .findViewById(R.id.rl_gender_and_age);
            holder.ivGender = (ImageView) convertView
                    .findViewById(R.id.iv_user_gender);
            holder.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.btnInvite = (Button) convertView.findViewById(R.id.btn_invite);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Unlike the invite list, each row here wraps its user in an EventJoin, so the user is
        // read one level down.
        EventJoin eventJoin = mData.get(position);
        
        if (eventJoin != null) {
            final UserInfo userInfo = eventJoin.getUser();
            
            if (userInfo != null) {
                String avatarUrl = "http://www.site.example/"
                        + userInfo.getUser_avatar();
                ImageLoader.getInstance().displayImage(avatarUrl,
                        holder.ivAvatar, mDisOptions);
                holder.tvName.setText(userInfo.getUser_name() + "");
                
                // An id above zero marks a user who can be opened: the name gets a highlight
                // colour and a pressable background. An id of zero or below gets the grey colour,
                // and no background is set.
                if (userInfo.getUser_id() > 0) {
                    holder.tvName.setTextColor(Color
                            .parseColor("#1f9fce"));
                    holder.tvName
                        .setBackgroundResource(R.drawable.user_name_selector);
                } else {
                    holder.tvName.setTextColor(Color
                            .parseColor("#666666"));
                    holder.tvName.setBackgroundResource(0);
                }
                
                int gender = userInfo.getGender();
                int age = userInfo.getAge();
                
                if (holder.ivGender != null) {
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
                    // The badge is visible when gender is 0 or 1 or age is non-zero; an unknown
                    // gender keeps the badge but with no background.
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
                    holder.tvAge.setText(age + "");
                }
                
                /*
                 * 点头像，打开用户信息
                 */
                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps open a profile only for ids above zero. The User sent as "other"
                        // carries both the id and the name.
                        if (userInfo.getUser_id() > 0) {
                            Intent intent = new Intent(mContext,
                                    UserInfoActivity.class);
                            User user = new User();
                            user.setUser_id(userInfo.getUser_id());
                            user.setUser_name(userInfo.getUser_name());
                            intent.putExtra("other", user);
                            mContext.startActivity(intent);
                        }
                    }
                });

                // 点昵称，打开用户信息
                holder.tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userInfo.getUser_id() > 0) {
                            Intent intent = new Intent(mContext,
                                    UserInfoActivity.class);
                            User user = new User();
                            user.setUser_id(userInfo.getUser_id());
                            user.setUser_name(userInfo.getUser_name());
                            intent.putExtra("other", user);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }

            // Distance and content are always written first; the branches below may then overwrite
            // the content.
            holder.tvDistance.setText(eventJoin.getDistance() + "");
            holder.tvContent.setText(eventJoin.getContent() + "");
            
            if ( userInfo != null) {
                // On the creator's own row the button is made INVISIBLE rather than GONE, so it
                // keeps its space, and the content is replaced with a fixed string resource.
                if (strCreaterId.equals(userInfo.getUser_id() + "")) {
                    holder.btnInvite.setVisibility(View.INVISIBLE);
                    holder.tvContent.setText(mContext.getString(R.string.hoster_join_auto));
                } else {
                    holder.btnInvite.setVisibility(View.VISIBLE);
                    // An open value of 0 puts the offline string in front of whatever content the
                    // branch below writes.
                    int open =  eventJoin.getOpen();
                    String offLine =  mContext.getString(R.string.party_join_offline_2);
                    
                    int status =  eventJoin.getStatus();
                    
                    //0为待确定，否则为已确认
                    if (status == 0) {
                        // Clearing the text and making the button clickable undo the
                        // confirmed-state settings a recycled row may still carry.
                        holder.btnInvite.setBackgroundResource(R.drawable.btn_party_management_agress_selector);
                        holder.btnInvite.setText("");
                        holder.btnInvite.setClickable(true);
                        if ( open == 0) {
                            holder.tvContent.setText(offLine + "");
                        }else{
                            holder.tvContent.setText("");
                        }
                        
                        // The click reports this row's position so the caller can approve the
                        // matching EventJoin in its own list.
                        holder.btnInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (mJoinCheck != null) {
                                    mJoinCheck.onJoinCheck(position);
                                }
                            }
                        });
                        
                    } else {
                        // A confirmed row clears the background, shows the confirmed label and
                        // stops taking taps; its listener is also removed at the end of this
                        // branch, so a recycled row cannot fire a pending row's callback.
                        holder.btnInvite.setBackgroundResource(0);
                        holder.btnInvite.setText(mContext.getString(R.string.has_comfirmed));
                        holder.btnInvite.setClickable(false);
                        
                        // The stored mobile number is first decoded by DtoUtils.toDecode, and then
                        // a leading "86-" is removed. For example, "86-12345" becomes "12345".
                        String telNum = getMyTelNum(DtoUtils.toDecode(userInfo.getMobile_num()));
                        // With no number, the content falls back to the offline text when open is
                        // 0, or to nothing otherwise.
                        if ( telNum == null || telNum.equals("")) {
                            
                            if ( open == 0) {
                                holder.tvContent.setText(offLine);
                            }else{
                                holder.tvContent.setText("");
                            }
                        }else{
                            // Users with an id above zero get the offline text before the number
                            // only when open is 0. Ids of zero or below always get the offline
                            // text and two spaces before the number.
                            if (userInfo.getUser_id() > 0) {
                                if ( open == 0) {
                                    holder.tvContent.setText(offLine + "  "+ telNum);
                                }else{
                                    holder.tvContent.setText(telNum);
                                }
                            }else{
                                holder.tvContent.setText(mContext.getString(R.string.party_join_offline_2) + "  " + telNum);   
                            }
                        }
                        
                        holder.btnInvite.setOnClickListener(null);
                    }
                }
            }
        }
        
        return convertView;
    }

    /**
     * Returns "" for null or blank input and otherwise removes the prefix once. Other text comes
     * back unchanged and untrimmed, so " 123" stays " 123".
     */
    private String getMyTelNum(String telNum) {
        
        String tel = "";
        if (telNum == null || telNum.trim().equals("")) {
            return tel;
        }

        if (telNum.startsWith("86-")) {
            tel = telNum.substring(3);
        } else {
            tel = telNum;
        }
        
        return tel;
    }

    /**
     * Replaces any earlier listener; null stops approve taps from being reported.
     */
    public void setJoinCheckListener(JoinCheckListener listener) {
        mJoinCheck = listener;
    }

    /**
     * Receives the list position of the pending join request whose button was tapped.
     */
    public interface JoinCheckListener {
        public void onJoinCheck(int position);
    }

    /**
     * Caches the child views of one inflated row and is stored in that row's tag.
     */
    class Holder {
        ImageView ivAvatar;
        LinearLayout llGenderAndAge;
        ImageView ivGender;
        TextView tvName;
        TextView tvAge;
        TextView tvDistance;
        TextView tvContent;
        Button btnInvite;
    }
}
