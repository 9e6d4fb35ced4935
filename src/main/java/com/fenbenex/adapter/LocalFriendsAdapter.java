/*
 * Binds a list of UserInfo records to rows of the item_of_local_friends layout, one row per list
 * entry. getView inflates a row only when no recycled view is given and caches its child views in
 * a HolderUser tag. It then fills the avatar, name, gender and age badge, signature, fan count and
 * follow button from the record at that position. A tap on the follow button passes a User
 * carrying only the id, the value 3 and the row position to whatever FollowUserCallback was last
 * given to setCallback. The list passed to the constructor is kept by reference, so later changes
 * to it show once the adapter is notified.
 */
package com.fenbenex.adapter;

import android.content.Context;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LocalFriendsAdapter extends BaseAdapter {
    public static final int TYPE_SUBJECT = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_TITLE = 2;

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<UserInfo> mItems;
    /**
     * Image options shared by every row. One loading drawable is shown while loading, for an empty
     * URI and on failure, and results are cached in memory and on disk as RGB_565 bitmaps, which
     * take two bytes per pixel.
     */
    private DisplayImageOptions mDisOptions;

    /**
     * Receives follow taps. It stays null until setCallback is called, and taps are ignored while
     * it is null.
     */
    private FollowUserCallback mCallback;

    public LocalFriendsAdapter(Context context, ArrayList<UserInfo> items) {
        this.mContext = context;
       
        this.mItems = items;

        mInflater = LayoutInflater.from(mContext);
        mDisOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.collection_loading_default)
                .showImageForEmptyUri(R.drawable.collection_loading_default).showImageOnFail(R.drawable.collection_loading_default)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        // One row per entry, null entries included. A null entry's row keeps whatever the recycled
        // view last showed, because getView binds nothing for it.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderUser holderUser;
        // With no view to recycle, a row is inflated and its looked-up children are stored in its
        // tag, so later reuse skips findViewById.
        if (convertView == null) {
            holderUser = new HolderUser();

            // The row is inflated without a parent, so the root's layout_* attributes from the XML
            // are not applied.
            convertView = mInflater.inflate(R.layout.item_of_local_friends, null);
            holderUser.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holderUser.llGenderAndAge = (LinearLayout) convertView.findViewById(R.id.rl_gender_and_age);
            holderUser.ivGender = (ImageView) convertView.findViewById(R.id.iv_user_gender);
            holderUser.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
            holderUser.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            holderUser.tvContent = (TextView) convertView.findViewById(R.id.tv_content_xxx);
            holderUser.tvFansCount = (TextView) convertView.findViewById(R.id.tv_fans_count);
            holderUser.btnAddAttention = (Button) convertView.findViewById(R.id.btn_add_attention);

            convertView.setTag(holderUser);
        } else {
            holderUser = (HolderUser) convertView.getTag();
        }

        UserInfo userInfo = mItems.get(position);
        if (userInfo != null) {
            // The avatar field is a relative path appended to the fixed host. A null avatar yields
            // the text "null" after the slash.
            String avartarPath = "http://www.app-host.example/" + userInfo.getUser_avatar();
            ImageLoader.getInstance().displayImage(avartarPath, holderUser.ivAvatar, mDisOptions);

            // Appending "" turns a null name into the text "null" instead of failing.
            holderUser.tvUsername.setText(userInfo.getUser_name() + "");

            int gender = userInfo.getGender();
            int age = userInfo.getAge();
            if (holderUser.ivGender != null) {
                // Gender 0 shows the male icon and 1 the female icon. Any other value hides the
                // icon and clears its background, so a recycled row keeps no earlier icon.
                if (gender == 0) {
                    holderUser.ivGender.setVisibility(View.VISIBLE);
                    holderUser.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
                } else if (gender == 1) {
                    holderUser.ivGender.setVisibility(View.VISIBLE);
                    holderUser.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
                } else {
                    holderUser.ivGender.setVisibility(View.GONE);
                    holderUser.ivGender.setBackgroundResource(0);
                }
            }

            // For gender 0 or 1 the badge is shown with the matching background. For any other
            // gender it is hidden when age is 0 and otherwise shown with background 0, which means
            // none.
            if (holderUser.llGenderAndAge != null) {
                if (gender != 0 && gender != 1) {
                    if (userInfo.getAge() == 0) {
                        holderUser.llGenderAndAge.setVisibility(View.GONE);
                    } else {
                        holderUser.llGenderAndAge.setVisibility(View.VISIBLE);
                        if (gender == 0) {
                            holderUser.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
                        } else if (gender == 1) {
                            holderUser.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
                        } else {
                            holderUser.llGenderAndAge.setBackgroundResource(0);
                        }
                    }
                } else {
                    holderUser.llGenderAndAge.setVisibility(View.VISIBLE);
                    if (gender == 0) {
                        holderUser.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
                    } else if (gender == 1) {
                        holderUser.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
                    } else {
                        holderUser.llGenderAndAge.setBackgroundResource(0);
                    }
                }
            }

            if (holderUser.tvAge != null) {
                // The age is written even when it is 0, though the badge holding it may have been
                // hidden above.
                holderUser.tvAge.setText(age + "");
            }

            // A space is appended to the signature, so a null signature shows as "null ".
            String contentStr = userInfo.getSignature() + " ";
            holderUser.tvContent.setText(contentStr);

            int fansNum = userInfo.getFan_nums();
            // Zero or negative counts hide the line and clear its text. For example, 5 gives "5",
            // then the localized attention string, then "TA".
            if (fansNum > 0) {
                holderUser.tvFansCount.setVisibility(View.VISIBLE);
                holderUser.tvFansCount.setText(fansNum + mContext.getString(R.string.local_friends_action_attention) + "TA");
            } else {
                holderUser.tvFansCount.setVisibility(View.GONE);
                holderUser.tvFansCount.setText("");
            }

            String followedStr = userInfo.getFollowed();
            // "0" shows the button and wires the follow click. Any other value hides the button.
            // Null shows the button with no click listener.
            if (followedStr != null) {
                if (followedStr.equals("0")) {
                    holderUser.btnAddAttention.setVisibility(View.VISIBLE);

                    // Only the user id is set on the User handed to the callback.
                    final User user = new User();
                    user.setUser_id(userInfo.getUser_id());
                    holderUser.btnAddAttention.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (null != mCallback) {
                                // position is captured at bind time, so the callback gets the row
                                // this view was last bound to. The value 3 is passed unchanged as
                                // rela.
                                mCallback.followUser(user, 3, position);
                            }
                        }

                    });
                } else {
                    holderUser.btnAddAttention.setVisibility(View.GONE);
                }
            } else {
                holderUser.btnAddAttention.setVisibility(View.VISIBLE);
                // Clearing the listener keeps a recycled row from holding a follow listener bound
                // to another user.
                holderUser.btnAddAttention.setOnClickListener(null);
            }
        }

        return convertView;
    }

    /**
     * Implemented outside the adapter. The adapter only reports which user, rela code and row were
     * tapped.
     */
    public interface FollowUserCallback {
        public void followUser(User user, int rela, int position);
    }

    public void setCallback(FollowUserCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Per-row cache of child views, kept as the row's tag. ivGender, llGenderAndAge and tvAge are
     * null-checked in getView, so the layout may lack them.
     */
    class HolderUser {
        ImageView ivAvatar;
        LinearLayout llGenderAndAge;
        ImageView ivGender;
        TextView tvAge;
        TextView tvUsername;
        TextView tvContent;
        TextView tvFansCount;

        Button btnAddAttention;
    }
}
