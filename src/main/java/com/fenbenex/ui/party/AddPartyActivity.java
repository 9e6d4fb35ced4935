/*
 * Shows a three-tab screen for choosing what kind of party to post and starts the matching
 * creation screen when the post button is pressed. Each tab changes the explanatory text and the
 * button label. resetTabStatus stores the selected tab in mIndex, and onClick later passes it to
 * startActivity. startActivity reads the login token, its expiry flag and the mobile number from
 * the "settings" preferences. From these it decides whether to send the user to login, ask them to
 * bind a mobile number, or open the creation screen. Creation screens are started for result, so a
 * RESULT_OK reply with REQUEST_CODE_FINISH closes this screen as well.
 */
package com.fenbenex.ui.party;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.LoginActivity;
import com.fenbenex.R;
import com.fenbenex.myinfo.AccountSetting;
import com.fenbenex.ui.base.BaseActivity;

public class AddPartyActivity extends BaseActivity implements View.OnClickListener {		
	private Button btnBack, btnPostParty;
	private TextView tvTitle, tvCharacteristic, tvWithWine, tvCost, tvAddParty, tvTabWineParty, tvTabOtherParty, tvRecommendation, tvTip;
	private LinearLayout llTabWineParty, llTabOtherParty, llRecommendation, llCharacteristic, llWithWine, llCost, llAddParty, llTip;	
	private ImageView ivCursorWineParty, ivCursorOtherParty, ivCursorRecommendation;
	/**
	 * Selected tab: 0 is wine party, 1 other party, 2 recommendation. Only resetTabStatus writes
	 * it, and the post button reads it.
	 */
	private int mIndex = 0;
	private SharedPreferences mSettings;
	
	/**
	 * Passed to every startActivityForResult call here; onActivityResult finishes this activity
	 * when a child screen returns RESULT_OK with this code.
	 */
	private static final int REQUEST_CODE_FINISH = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_party);
		// The same preferences are read on every post press, so a login or mobile binding made
		// elsewhere counts without recreating this screen.
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		initView();
	}
	
	/**
	 * All views must be looked up before the final resetTabStatus call, because that method writes
	 * to every one of them.
	 */
	private void initView(){
		btnBack = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack.setOnClickListener(this);
		tvTitle.setText(getString(R.string.title_of_add_party));
		
		llTabWineParty = (LinearLayout) findViewById(R.id.ll_tab_wine_party);
		llTabOtherParty = (LinearLayout) findViewById(R.id.ll_tab_other_party);
		llRecommendation = (LinearLayout) findViewById(R.id.ll_tab_recommendation);
		
		tvTabWineParty = (TextView) findViewById(R.id.tv_tab_wine_party);
		tvTabOtherParty = (TextView) findViewById(R.id.tv_tab_other_party);
		tvRecommendation = (TextView) findViewById(R.id.tv_tab_recommendation);
		
		ivCursorWineParty = (ImageView) findViewById(R.id.iv_cursor_wine_party);
		ivCursorOtherParty = (ImageView) findViewById(R.id.iv_cursor_other_party);
		ivCursorRecommendation = (ImageView) findViewById(R.id.iv_cursor_recommendation);
		
		llCharacteristic = (LinearLayout) findViewById(R.id.ll_characteristic);
		llWithWine = (LinearLayout) findViewById(R.id.ll_with_wine);
		llCost = (LinearLayout) findViewById(R.id.ll_cost);
		llAddParty = (LinearLayout) findViewById(R.id.ll_add_party);
		llTip = (LinearLayout) findViewById(R.id.ll_tip);
		
		tvCharacteristic = (TextView) findViewById(R.id.tv_characteristic);
		tvWithWine = (TextView) findViewById(R.id.tv_with_wine);
		tvCost = (TextView) findViewById(R.id.tv_cost);
		tvAddParty = (TextView) findViewById(R.id.tv_add_party);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		
		btnPostParty = (Button) findViewById(R.id.btn_post_wine_party);
		
		llTabWineParty.setOnClickListener(this);
		llTabOtherParty.setOnClickListener(this);
		llRecommendation.setOnClickListener(this);
		btnPostParty.setOnClickListener(this);
		
		// Opens on the first tab so the highlight, the visible sections and mIndex agree from the
		// start.
		resetTabStatus(0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and super is called only for them; any other result
		// code returns without further work.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FINISH:
				finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.ll_tab_wine_party:
			resetTabStatus(0);
			break;
		case R.id.ll_tab_other_party:
			resetTabStatus(1);
			break;
		case R.id.ll_tab_recommendation:
			resetTabStatus(2);
			break;
		case R.id.btn_post_wine_party:
			// Posts for the tab currently shown, using the index saved by the most recent
			// resetTabStatus call.
			startActivity(mIndex);
			break;
		}
	}

	/**
	 * This int overload is separate from Activity.startActivity(Intent); the calls inside pass an
	 * Intent and so reach the framework method. An empty token or a true expiry flag opens
	 * LoginActivity with a plain start, not for result, so this screen stays open after login.
	 * Tabs 0 and 1 also require a saved mobile number. For example, a token "abc", token_expired
	 * false and an empty user_mobile on tab 1 show the bind dialog instead of
	 * AddOtherPartyActivity. An index outside 0 to 2 does nothing.
	 */
	private void startActivity(int index){
		// Missing keys fall back to an empty string or false, so a user who never logged in takes
		// the login branch.
		String token = mSettings.getString("token", "");
		boolean tokenExpired = mSettings.getBoolean("token_expired", false);
		String mobile = mSettings.getString("user_mobile", "");
		switch(index){
		case 0:
			if(token.equals("") || tokenExpired){
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			else{
				if (mobile.equals("")) {
					showBindMobile(this);
				} else {
					Intent intent = new Intent(this, AddWinePartyActivity.class);
					this.startActivityForResult(intent, REQUEST_CODE_FINISH);
				}
			}
			break;
		case 1:
			if(token.equals("") || tokenExpired){
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			else{
				if (mobile.equals("")) {
					showBindMobile(this);
				} else {
					Intent intent = new Intent(this, AddOtherPartyActivity.class);
					this.startActivityForResult(intent, REQUEST_CODE_FINISH);
				}
			}
			break;
		case 2:
			if(token.equals("") || tokenExpired){
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			else{
				// The recommendation tab needs only a valid token; it skips the mobile-number
				// check.
				Intent intent = new Intent(this, AddRecommendPartyActivity.class);
				this.startActivityForResult(intent, REQUEST_CODE_FINISH);
			}
			break;
		}
	}
	
	/**
	 * Highlights the chosen tab with #e5e5e5 and makes the other two transparent, shows only the
	 * chosen cursor, and fills the body text. Tabs 0 and 1 show the cost and add-party sections
	 * and hide the tip. Tab 2 hides those two sections, shows the tip, and reuses the tab-1
	 * with-wine text. Any other index updates mIndex but leaves every view unchanged.
	 */
	private void resetTabStatus(int index){
		mIndex = index;
		switch(index){
		case 0:
			llTabWineParty.setBackgroundColor(Color.parseColor("#e5e5e5"));
			llTabOtherParty.setBackgroundColor(Color.parseColor("#00000000"));
			llRecommendation.setBackgroundColor(Color.parseColor("#00000000"));
			
			ivCursorWineParty.setVisibility(View.VISIBLE);
			ivCursorOtherParty.setVisibility(View.INVISIBLE);
			ivCursorRecommendation.setVisibility(View.INVISIBLE);
			
			llCharacteristic.setVisibility(View.VISIBLE);
			llWithWine.setVisibility(View.VISIBLE);
			llCost.setVisibility(View.VISIBLE);
			llAddParty.setVisibility(View.VISIBLE);
			llTip.setVisibility(View.GONE);
			
			tvCharacteristic.setText(getString(R.string.party_characteristic_body_1));
			tvWithWine.setText(getString(R.string.party_with_wine_body_1));
			tvCost.setText(getString(R.string.party_cost_body_1));
			tvAddParty.setText(getString(R.string.party_add_body_1));
			
			btnPostParty.setText(getString(R.string.post_party_1));
			break;
		case 1:
			llTabWineParty.setBackgroundColor(Color.parseColor("#00000000"));
			llTabOtherParty.setBackgroundColor(Color.parseColor("#e5e5e5"));
			llRecommendation.setBackgroundColor(Color.parseColor("#00000000"));
			
			ivCursorWineParty.setVisibility(View.INVISIBLE);
			ivCursorOtherParty.setVisibility(View.VISIBLE);
			ivCursorRecommendation.setVisibility(View.INVISIBLE);

			llCharacteristic.setVisibility(View.VISIBLE);
			llWithWine.setVisibility(View.VISIBLE);
			llCost.setVisibility(View.VISIBLE);
			llAddParty.setVisibility(View.VISIBLE);
			llTip.setVisibility(View.GONE);
			
			tvCharacteristic.setText(getString(R.string.party_characteristic_body_2));
			tvWithWine.setText(getString(R.string.party_with_wine_body_2));
			tvCost.setText(getString(R.string.party_cost_body_2));
			tvAddParty.setText(getString(R.string.party_add_body_2));
			
			btnPostParty.setText(getString(R.string.post_party_2));
			break;
		case 2:
			llTabWineParty.setBackgroundColor(Color.parseColor("#00000000"));
			llTabOtherParty.setBackgroundColor(Color.parseColor("#00000000"));
			llRecommendation.setBackgroundColor(Color.parseColor("#e5e5e5"));
			
			ivCursorWineParty.setVisibility(View.INVISIBLE);
			ivCursorOtherParty.setVisibility(View.INVISIBLE);
			ivCursorRecommendation.setVisibility(View.VISIBLE);
			
			llCharacteristic.setVisibility(View.VISIBLE);
			llWithWine.setVisibility(View.VISIBLE);
			llCost.setVisibility(View.GONE);
			llAddParty.setVisibility(View.GONE);
			llTip.setVisibility(View.VISIBLE);
			
			tvCharacteristic.setText(getString(R.string.party_characteristic_body_3));
			tvWithWine.setText(getString(R.string.party_with_wine_body_2));
			tvTip.setText(getString(R.string.party_tip_body));
			
			btnPostParty.setText(getString(R.string.post_party_3));
			break;
		}
	}
	
	/**
	 * The positive button opens AccountSetting with a right-to-left slide, and the negative button
	 * only closes the dialog. In both cases this screen stays underneath, so the user can press
	 * post again once a number is bound.
	 */
	private void showBindMobile(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context , R.style.MyHoloDialog);
		builder.setTitle(R.string.dialog_builder_title_bind_mobile);							
		builder.setMessage(context.getString(R.string.dialog_builder_msg_bind_mobile));
		builder.setPositiveButton(context.getString(R.string.dialog_builder_positive_bing_mobile), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, AccountSetting.class);
				// Inside the anonymous listener this resolves to the enclosing activity's
				// startActivity(Intent), not the int overload above.
				startActivity(intent) ;  
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
		});
		builder.setNegativeButton(context.getString(R.string.dialog_builder_negative_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});		
		builder.create().show();
	}
	

}
