/*
 * Builds a nearby feed from NearbyData entries of two kinds. Entries with n_type 1 show a user
 * with avatar, gender, age, distance and up to two activity lines. Entries with n_type 2 show a
 * web view sized from the entry, along with two image views. getView inflates the layout matching
 * the entry's type into a holder and then binds it, handing user fields, distance, activity clicks
 * and web views to UserInfoUtil, NearbyActUtil and WebViewUtil. Those helpers are built once in
 * the constructor and shared by all rows. Tapping a user row opens UserInfoActivity, and tapping
 * the web entry's image opens WebViewActivity with its link.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.Nearby;
import com.fenbenex.bean.NearbyData;
import com.fenbenex.bean.NearbyFriend;
import com.fenbenex.bean.NearbyWeb;
import com.fenbenex.bean.User;
import com.fenbenex.bean.WebPara;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.NearbyActUtil;
import com.fenbenex.utils.UserInfoUtil;
import com.fenbenex.utils.Utils;
import com.fenbenex.utils.WebViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NearbyFriendAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NearbyData> mDatas;
    /**
     * Shared image options: one loading drawable for loading, empty URI and failure, memory and
     * disk caching, and RGB_565 bitmaps.
     */
    private DisplayImageOptions mDisOptions;
    
    private WebViewUtil mWebViewUtil;
    private NearbyActUtil mNearbyActUtil;
    private UserInfoUtil mUserInfoUtil;

    public NearbyFriendAdapter(Context context, ArrayList<NearbyData> datas) {
        mContext = context;
        mDatas = datas;
        
        mDisOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.collection_loading_default)
                .showImageForEmptyUri(R.drawable.collection_loading_default)
                .showImageOnFail(R.drawable.collection_loading_default)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        
        mWebViewUtil = new WebViewUtil(mContext);
        // The options built above are passed on, so user avatars load with the same settings as
        // the web entry's image.
        mUserInfoUtil = new UserInfoUtil(mContext, mDisOptions,1);
        mNearbyActUtil = new NearbyActUtil(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two recycle pools, so a web row's view is offered back only for another n_type
        // 2 entry, and a user row's view only for the other entries.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry falls into view type 0.
        NearbyData data = mDatas.get(position);
        // View type 1 marks a type-2 entry. Everything else is type 0.
        return (data != null && data.getN_type() == 2) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearbyData data = mDatas.get(position);
        // getN_type is read before any null check, so every entry in the list must be non-null.
        int type = data.getN_type();
        // A new row is inflated only when no view is recycled. For an n_type other than 1 or 2, no
        // layout is inflated here.
        if (convertView == null) {
            switch (type) {
                case 2:
                    HolderWeb holderWeb = new HolderWeb();
                    
                    convertView =  LayoutInflater.from(mContext).inflate(R.layout.item_nearby_friend_web, null);
                    
                    holderWeb.wbContent = (WebView) convertView.findViewById(R.id.wb_content);
                    holderWeb.ivAdverLoading = (ImageView) convertView.findViewById(R.id.iv_adver_loading);
                    holderWeb.ivAdverDefault = (ImageView) convertView.findViewById(R.id.iv_adver_default);
                    
                    // The web view is set up once per inflated row, with "#ffffff" passed as its
                    // color. Recycled rows keep that setup.
                    mWebViewUtil.initWebWebView(holderWeb.wbContent, "#ffffff");
                    
                    convertView.setTag(holderWeb);
                    break;
                case 1:
                    Holder holder = new Holder();
                    
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_friend, null);
                    
                    holder.llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
                    holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                    holder.ivGender = (ImageView) convertView.findViewById(R.id.iv_user_gender);
                    holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
                    holder.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
                    holder.llGenderAndAge = (LinearLayout) convertView.findViewById(R.id.rl_gender_and_age);

                    holder.llUserContainer = (LinearLayout) convertView.findViewById(R.id.ll_user_container);
                    holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
                    holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_xxx);
                    holder.tvAct = (TextView) convertView.findViewById(R.id.tv_act);
                    holder.tvAct2 = (TextView) convertView.findViewById(R.id.tv_act_2);
                    holder.wbContent = (WebView) convertView.findViewById(R.id.wb_content);
                    
                    ImageViewUtil.initImageView(holder.ivAvatar,holder.ivGender);
                    convertView.setTag(holder);
                    break;
                default:
                    break;
            }
        }

        switch (type) {
            case 1: {
                Holder holder = (Holder) convertView.getTag();
                
                if (data != null && data.getN_data() != null) {
                    Nearby nearby = data.getN_data();
                    
                    if (type == 1) {
                        holder.llUserContainer.setVisibility(View.VISIBLE);
                        // The user layout also carries a web view, and a user row hides it.
                        holder.wbContent.setVisibility(View.GONE);
                     
                        final UserInfo userInfo = nearby.getUser();
                        // The avatar, gender badge, gender icon, age, name and content text views
                        // are all filled by UserInfoUtil from userInfo.
                        mUserInfoUtil.bindUserInfo(userInfo, holder.ivAvatar, holder.llGenderAndAge, holder.ivGender, holder.tvAge,
                                                   holder.tvUserName, holder.tvContent);
                        
                        mUserInfoUtil.setUserDistance(holder.tvDistance, userInfo);
                        
                        ArrayList<NearbyFriend> nearbyFriends = nearby.getS_arr();
                        // The first activity goes to tvAct and the second to tvAct2. When there
                        // are fewer, the unused line is emptied and its listener cleared, so a
                        // recycled row shows nothing stale. For example, a list of one entry fills
                        // tvAct and blanks tvAct2.
                        if (nearbyFriends != null && nearbyFriends.size() > 0) {
                            NearbyFriend nearbyFriend = nearbyFriends.get(0);
                            
                            holder.tvAct.setText(Utils.decodeSpecial(nearbyFriend.getBody()));
                            
                            mNearbyActUtil.setActOnClickListener(holder.tvAct, nearbyFriend.getObject(), nearby.getUser(),nearbyFriend.getType(), true);
                        } else {
                            holder.tvAct.setText("");
                            holder.tvAct.setOnClickListener(null);
                        }
                        
                        if(nearbyFriends != null && nearbyFriends.size() > 1) {
                            NearbyFriend nearbyFriend = nearbyFriends.get(1);

                            holder.tvAct2.setText(Utils.decodeSpecial(nearbyFriend.getBody()));
                            
                            mNearbyActUtil.setActOnClickListener(holder.tvAct2, nearbyFriend.getObject(), nearby.getUser(),nearbyFriend.getType(), false);
                        } else {
                            holder.tvAct2.setText("");
                            holder.tvAct2.setOnClickListener(null);
                        }
                        
                        // A new listener is attached on every bind. It builds a User with only the
                        // id and name and passes it as "other".
                        holder.llContainer.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                // A row with no user still gets the listener, but a tap on it does
                                // nothing.
                                if (userInfo != null) {
                                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                                    User user = new User();
                                    user.setUser_id(userInfo.getUser_id());
                                    user.setUser_name(userInfo.getUser_name());
                                    intent.putExtra("other", user);
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    }
                }
                break;
            }
            case 2: {
                HolderWeb holderWeb = (HolderWeb) convertView.getTag();
                // When the entry, its nearby data or its web part is null, the recycled row is
                // left as it was last bound.
                if (data != null && data.getN_data() != null) {
                    Nearby nearby = data.getN_data();
                    NearbyWeb nearbyWeb = nearby.getW_s();
                    
                    // The check below compares against the URL as WebViewUtil.getWebUrl builds it
                    // from the entry. loadWebUrl, by contrast, receives the raw entry URL.
                    if (nearbyWeb != null) {
                        // reload only when the web view shows another page or is hidden
                        if (holderWeb.wbContent.getUrl() == null || !holderWeb.wbContent.getUrl().equals(mWebViewUtil.getWebUrl(nearbyWeb.getUrl()))
                                || holderWeb.wbContent.getVisibility() == View.INVISIBLE || holderWeb.wbContent.getVisibility() == View.GONE) {
                            // The entry's width and height size the web view and both image views
                            // alike, before the page is loaded.
                            int webWidth = nearbyWeb.getWidth();
                            int webHeight = nearbyWeb.getHeight();
                            
                            mWebViewUtil.setWebViewLayoutParam(holderWeb.wbContent, webWidth, webHeight);
                            mWebViewUtil.setImageViewLayoutParam(holderWeb.ivAdverLoading, webWidth, webHeight);
                            mWebViewUtil.setImageViewLayoutParam(holderWeb.ivAdverDefault, webWidth, webHeight);
                            
                            mWebViewUtil.loadWebUrl(holderWeb.wbContent, nearbyWeb.getUrl());
                        } 
                        
                        // Image settings come from the NearbyData entry itself, not from its
                        // nearby data. When there are none, any pending load for the image view is
                        // cancelled and the view and its listener are cleared, so a recycled web
                        // row shows no earlier image.
                        WebPara webPara = data.getWebPara();
                        if (webPara != null) {
                            String picUrl = webPara.getPic_url();
                            // Captured by the click listener, so a tap opens the link of the entry
                            // last bound to this row.
                            final String linkUrl = webPara.getLink_url();
                            
                            ImageLoader.getInstance().displayImage(picUrl, holderWeb.ivAdverDefault, mDisOptions);
                            
                            holderWeb.ivAdverDefault.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, WebViewActivity.class);
                                    intent.putExtra("web_url", linkUrl);
                                    mContext.startActivity(intent);
                                }
                            });
                        } else {
                            ImageLoader.getInstance().cancelDisplayTask(holderWeb.ivAdverDefault);
                            holderWeb.ivAdverDefault.setImageDrawable(null);
                            holderWeb.ivAdverDefault.setOnClickListener(null);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        return convertView;
    }

    /**
     * Holder for n_type 1 rows. It includes a web view because the user layout carries one, which
     * binding hides.
     */
    class Holder {
        LinearLayout llContainer;
        
        // user info 
        LinearLayout llUserContainer;
        ImageView ivAvatar;
        ImageView ivGender;
        LinearLayout llGenderAndAge;
        TextView tvAge;
        TextView tvUserName;
        TextView tvDistance;
        TextView tvContent;
        
        WebView wbContent;

        TextView tvAct;
        TextView tvAct2;
    }

    /**
     * Holder for n_type 2 rows: the web view and the two image views that WebViewUtil sizes along
     * with it.
     */
    class HolderWeb {
        WebView wbContent;
        ImageView ivAdverLoading;
        ImageView ivAdverDefault;
    }
}
