/*
 * Shows a drop-down popup with two entries, the current city and roaming, and reports which one is
 * tapped. The Activity constructor inflates the layout, sends both rows' clicks to onClick, sizes
 * the popup to its content, makes it non-focusable and outside-touchable over a transparent
 * background, and seeds the city text from MyApplication.mCity. setLocationCity replaces that
 * text, which showAsDropDown(View) shortens and writes into the first row. A tap passes index 0 or
 * 1 to the listener from setOnItemClickListener and highlights that row. The roaming entry first
 * checks the stored login token and opens LoginActivity instead when there is none.
 */
package com.fenbenex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.ActionCountStruct;

public class TabWinePartyLocationMenu extends PopupWindow implements
		View.OnClickListener {
	private View mMenuView;
	private Activity mContext;
	private SharedPreferences mSettings;
	private RelativeLayout rlDangQian;
	private RelativeLayout rlRoaming;
	private TextView tvDangQian;
	private TextView tvRoaming;
	/**
	 * Index of the last highlighted entry; it starts at 0 and only resetTextStatus changes it.
	 */
	private int mSelection = 0;
	private OnSubLocationItemClickListener mItemClickListener;
	/**
	 * Text for the current-place row, overwritten in place when showAsDropDown(View) shortens it.
	 */
	private String mAddress = "";

	public TabWinePartyLocationMenu() {
		super();
	}

	public TabWinePartyLocationMenu(Activity context) {
		super(context);
		this.mContext = context;

		// Private "settings" preferences, read on each roaming tap for the login token and its
		// expired flag.
		mSettings = mContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.pop_tab_wine_party_location, null);

		rlDangQian = (RelativeLayout) mMenuView
				.findViewById(R.id.rl_dang_qian);
		rlRoaming = (RelativeLayout) mMenuView
				.findViewById(R.id.rl_tab_roaming);

		tvDangQian = (TextView) mMenuView.findViewById(R.id.tv_tab_location);
		tvRoaming = (TextView) mMenuView.findViewById(R.id.tv_tab_roaming);

		rlDangQian.setOnClickListener(this);
		rlRoaming.setOnClickListener(this);

		context.getWindowManager().getDefaultDisplay().getHeight();
		context.getWindowManager().getDefaultDisplay().getWidth();

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);

		mAddress = MyApplication.mCity;
	}

	public TabWinePartyLocationMenu(View mMenuView) {
	}

	/**
	 * Get last selection
	 */
	public int getSelection() {
		return mSelection;
	}

	/**
	 * Change the name of location's city
	 */
	public void setLocationCity(String city) {
		// A null city is ignored, so the previous text stays.
		if (null != city) {
			mAddress = city;
		}
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);

		// A 6-character name keeps its first 4 characters plus "...", 7 in all, while a name of 4
		// or fewer stays whole; the shortened value is stored back and stays until setLocationCity
		// runs again.
		if (mAddress.length() > 4) {
			mAddress = mAddress.substring(0, 4) + "...";
		}
		// With no city known yet the entry keeps its word for the current place.
		tvDangQian.setText(mAddress.length() > 0 ? mAddress : mContext.getString(R.string.lbl_current_place));
	}

	/**
	 * Calls the base show directly, so the row text is neither refreshed nor shortened, and the
	 * count object is not read.
	 */
	public void showAsDropDown(View anchor, ActionCountStruct actionCountStruct) {
		super.showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_dang_qian:
			// Without a listener nothing is reported and the highlight does not move either.
			if (mItemClickListener != null) {
				mItemClickListener
						.onSubLocationItemClick(0);
				resetTextStatus(0);
			}
			break;
		case R.id.rl_tab_roaming:
			String token = mSettings.getString("token", "");
			boolean token_expired = mSettings.getBoolean("token_expired", false);
			// An empty token or a set expired flag opens LoginActivity with a slide-up transition,
			// and the selection and highlight stay unchanged.
			if (token.equals("") || token_expired) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			} else {
				if (mItemClickListener != null) {
					mItemClickListener
							.onSubLocationItemClick(1);
					resetTextStatus(1);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Highlight the selected menu item
	 */
	private void resetTextStatus(int position) {
		// The selected row gets the accent colour and the other gets grey; any position other than
		// 0 or 1 updates mSelection but no colours.
		mSelection = position;
		switch (position) {
		case 0:
			tvDangQian.setTextColor(Color.parseColor("#ff6551"));
			tvRoaming.setTextColor(Color.parseColor("#666666"));
			break;
		case 1:
			tvDangQian.setTextColor(Color.parseColor("#666666"));
			tvRoaming.setTextColor(Color.parseColor("#ff6551"));
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces any earlier listener; with null, taps neither report nor change the highlight.
	 */
	public void setOnItemClickListener(
			OnSubLocationItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	public interface OnSubLocationItemClickListener {
		/**
		 * Index of the clicked menu item
		 * 
		 * @param item
		 *            0: current city, 1: roaming
		 */
		public void onSubLocationItemClick(int item);
	}
}
