/*
 * Shows a drop-down popup with four tab entries (nearby 0, choiceness 1, mine 2, add party 3) and
 * reports the tapped index to the listener registered with setOnItemClickListener. The Activity
 * constructor inflates the layout, sends all four rows' clicks to the one onClick, and sets up the
 * popup to wrap its content, stay non-focusable and be outside-touchable over a transparent
 * background. Nearby and choiceness report at once. Mine and add party first read the login token
 * from the "settings" preferences and open LoginActivity when it is missing or marked expired.
 * resetTextStatus tracks the highlighted entry, which getSelection returns.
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
import com.fenbenex.R;
import com.fenbenex.bean.ActionCountStruct;

public class TabWinePartyRightMenu extends PopupWindow implements
		View.OnClickListener {
	private View mMenuView;
	private Activity mContext;
	private SharedPreferences mSettings;
	private RelativeLayout rlNearby;
	private RelativeLayout rlChoiceness;
	private RelativeLayout rlMine;
	private RelativeLayout rlAddParty;
	private TextView tvNearby;
	private TextView tvChoiceness;
	private TextView tvMine;
	private TextView tvAddParty;
	/**
	 * Last highlighted index, 0 to 2; 3 is never stored because the add-party branch does not call
	 * resetTextStatus.
	 */
	private int mSelection = 0;
	private OnSubWinePartyItemClickListener mItemClickListener;

	public TabWinePartyRightMenu() {
		super();
	}

	public TabWinePartyRightMenu(Activity context) {
		super(context);

		this.mContext = context;

		// Same private "settings" store that the login-gated entries read on every tap.
		mSettings = mContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.pop_tab_wine_party_right, null);

		rlChoiceness = (RelativeLayout) mMenuView
				.findViewById(R.id.rl_tab_choiceness);
		rlNearby = (RelativeLayout) mMenuView.findViewById(R.id.rl_tab_nearby);
		rlMine = (RelativeLayout) mMenuView.findViewById(R.id.rl_tab_mine);
		rlAddParty = (RelativeLayout) mMenuView
				.findViewById(R.id.rl_tab_add_party);

		tvChoiceness = (TextView) mMenuView.findViewById(R.id.tv_tab_choiceness);
		tvNearby = (TextView) mMenuView.findViewById(R.id.tv_tab_nearby);
		tvMine = (TextView) mMenuView.findViewById(R.id.tv_tab_mine);
		tvAddParty = (TextView) mMenuView.findViewById(R.id.tv_tab_add_party);

		// All four rows share this object as click handler and are told apart by view id in
		// onClick.
		rlChoiceness.setOnClickListener(this);
		rlNearby.setOnClickListener(this);
		rlMine.setOnClickListener(this);
		rlAddParty.setOnClickListener(this);

		context.getWindowManager().getDefaultDisplay().getHeight();
		context.getWindowManager().getDefaultDisplay().getWidth();

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
	}

	public TabWinePartyRightMenu(View mMenuView) {
	}

	/**
	 * Get last selection
	 */
	public int getSelection() {
		return mSelection;
	}

	@Override
	public void showAsDropDown(View anchor) {
		// Shows the popup with no text refresh; the items keep whatever colours the last selection
		// gave them.
		super.showAsDropDown(anchor);
	}

	/**
	 * The count object is not read; this behaves like the one-argument show.
	 */
	public void showAsDropDown(View anchor, ActionCountStruct actionCountStruct) {
		super.showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_tab_nearby:
			// Reporting and highlighting both happen only when a listener is set.
			if (mItemClickListener != null) {
				mItemClickListener
						.onSubWinePartyItemClick(0);
				resetTextStatus(0);
			}
			break;
		case R.id.rl_tab_choiceness:
			if (mItemClickListener != null) {
				mItemClickListener
						.onSubWinePartyItemClick(1);
				resetTextStatus(1);
			}
			break;
		case R.id.rl_tab_mine:
			String token = mSettings.getString("token", "");
			boolean token_expired = mSettings.getBoolean("token_expired", false);
			// With no token or with the expired flag set, LoginActivity opens with a slide-up
			// transition and nothing is reported.
			if (token.equals("") || token_expired) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			} else {
				if (mItemClickListener != null) {
					mItemClickListener
							.onSubWinePartyItemClick(2);
					resetTextStatus(2);
				}
			}
			break;
		// Same login check as the mine entry, but on success it reports 3 without touching the
		// highlight, so getSelection still returns the previous tab.
		case R.id.rl_tab_add_party:
			String token1 = mSettings.getString("token", "");
			boolean token_expired1 = mSettings
					.getBoolean("token_expired", false);
			if (token1.equals("") || token_expired1) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			} else {
				if (mItemClickListener != null) {
					mItemClickListener
							.onSubWinePartyItemClick(3);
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
		// Colours the chosen entry with the accent and the other three grey; the add-party text is
		// greyed here but is never given the accent, and other positions only update mSelection.
		mSelection = position;
		switch (position) {
		case 0:
			tvNearby.setTextColor(Color.parseColor("#ff6551"));
			tvChoiceness.setTextColor(Color.parseColor("#666666"));
			tvMine.setTextColor(Color.parseColor("#666666"));
			tvAddParty.setTextColor(Color.parseColor("#666666"));
			break;
		case 1:
			tvNearby.setTextColor(Color.parseColor("#666666"));
			tvChoiceness.setTextColor(Color.parseColor("#ff6551"));
			tvMine.setTextColor(Color.parseColor("#666666"));
			tvAddParty.setTextColor(Color.parseColor("#666666"));
			break;
		case 2:
			tvNearby.setTextColor(Color.parseColor("#666666"));
			tvChoiceness.setTextColor(Color.parseColor("#666666"));
			tvMine.setTextColor(Color.parseColor("#ff6551"));
			tvAddParty.setTextColor(Color.parseColor("#666666"));
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces any earlier listener; with null, taps report nothing.
	 */
	public void setOnItemClickListener(
			OnSubWinePartyItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	public interface OnSubWinePartyItemClickListener {
		/**
		 * Index of the clicked menu item
		 * 
		 * @param item
		 *            0: nearby, 1: choiceness, 2: mine, 3: add party
		 */
		public void onSubWinePartyItemClick(int item);
	}
}
