/*
 * Binds a list of UserInfo records to rows that show only an avatar, with a holder caching each
 * row's image view. Relative avatar paths get the server base prefixed before ImageLoader loads
 * them with placeholder options set in the constructor. A public delete-mode flag and id list are
 * kept, and setReadyToDelete refreshes the list after changing the flag.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenbenex.R;
import com.fenbenex.bean.myinfo.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AddFriendsAdaper extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<UserInfo> mItems;

	public boolean bReadyToDelete = false;

	public ArrayList<String> readyToDeleteId = new ArrayList<String>();

	private DisplayImageOptions mDisOptions;

	public AddFriendsAdaper(Context context, ArrayList<UserInfo> ar) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = ar;
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * @param bReadyToDelete
	 *            the bReadyToDelete to set
	 */
	public void setReadyToDelete(boolean bReadyToDelete) {
		// notifyDataSetChanged makes the list call getView again for its visible rows.
		this.bReadyToDelete = bReadyToDelete;
		this.notifyDataSetChanged();
	}

	public int getCount() {

		return mItems.size();
	}

	public Object getItem(int position) {

		return mItems.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder s = null;

		if (convertView == null) {
			s = new Holder();
			convertView = mInflater.inflate(
					R.layout.item_of_add_friends_recommend, null);

			s.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(s);
		} else {
			s = (Holder) convertView.getTag();
		}
		// A null entry leaves the view as it was inflated or recycled.
		if (mItems.get(position) != null) {
			UserInfo ui = mItems.get(position);
			String avatar = ui.getUser_avatar();
			// Values starting with "http" (https too) are used as is; a null avatar stays null, so
			// the loader shows the empty-URI placeholder.
			if (avatar != null && !avatar.startsWith("http")) {
				avatar = "http://www.app-server.example/" + ui.getUser_avatar();
			}
			ImageLoader.getInstance().displayImage(avatar, s.ivAvatar,
					mDisOptions);
		}

		return convertView;
	}

	private class Holder {
		ImageView ivAvatar;

	}

}
