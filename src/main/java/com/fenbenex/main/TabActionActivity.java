/*
 * Hosts four fragment pages (ActionFragment1, MainNearbyFragment, NearbyPartyFragment1,
 * DiscoverColFragment) in a ViewPager under a row of tab labels with a sliding cursor, and routes
 * the header's location and filter buttons to a popup menu for the current page. Setup waits for
 * the first onResume, where initData builds the fragments, menus and preferences before initView
 * binds views that depend on them. Each resume then fetches action counts on a worker thread and
 * posts them to mHandler, which refreshes the tip badge. A page change runs resetTab, reLoadData
 * and updateMessageTip in that order, and menu callbacks, the city picker result and two
 * broadcasts push choices into the fragments held by fixed index in mPageList.
 */
package com.fenbenex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.CityListActivity;
import com.fenbenex.DiscoverColFragment;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.ActionCountStruct;
import com.fenbenex.bean.CollectionTypesStruct;
import com.fenbenex.bean.CountInfo;
import com.fenbenex.ui.base.BaseFragmentActivity;
import com.fenbenex.ui.party.AddPartyActivity;
import com.fenbenex.ui.party.NearbyPartyFragment1;
import com.fenbenex.utils.DensityUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.view.CreateColDialog;
import com.fenbenex.view.TabActionRightMenu;
import com.fenbenex.view.TabColRightMenu;
import com.fenbenex.view.TabWineFriRightMenu;
import com.fenbenex.view.TabWinePartyLocationMenu;
import com.fenbenex.view.TabWinePartyRightMenu;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as its own click, page-change and action-menu listener; the other menus get anonymous
 * listeners that forward to the private handlers below.
 */
public class TabActionActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,
		TabActionRightMenu.OnSubActionItemClickListener {

	private static final String TAG = "TabActionActivity";

	/**
	 * Values of Message.what for results posted from the worker threads to mHandler.
	 */
	public static final int MESSAGE_GET_ACTION_COUNT = 1;
	public static final int MESSAGE_GET_COLLECTION_TYPES = 2;

	/**
	 * Passed to startActivityForResult when opening CityListActivity and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_CITY = 14;

	private LinearLayout llCursor;
	private RelativeLayout rlCursorContainer;
	/**
	 * Zero until the container's first layout pass; then the container width minus twice its left
	 * padding, a quarter of which becomes the cursor width.
	 */
	private int nTabCursorWidth = 0;
	/**
	 * Replaced by startCursorAnim on each tab change.
	 */
	private TranslateAnimation mCursorAnim;

	private ViewPager vpContent;

	private Button btnLocation;
	private Button btnSelectCondition;

	private TextView tvTabAction;
	private TextView tvTabWineFri;
	private TextView tvWineParty;
	private TextView tvTabCol;
	private TextView tvActionTip;
	private ImageView ivActionTip;

	private MainPagerAdapter mPageAdapter;
	private ArrayList<Fragment> mPageList;

	private TabActionRightMenu mTabActionMenu;
	private TabWinePartyRightMenu mTabWineMenu;
	private TabWineFriRightMenu mTabWineFriMenu;
	private TabWinePartyLocationMenu mTabLocationMenu;
	private TabColRightMenu mTabColRightMenu;
	/**
	 * The tab the cursor rests on; resetTab updates it only after starting the animation, so
	 * startCursorAnim still reads the old tab as the start point.
	 */
	private int nTabIndex = 0; // 0-3 四个子Tab
	private BroadcastReceiver mReceiver;
	private DensityUtil mDensityUtil;
	/**
	 * Makes the one-time setup in onResume run on the first resume only.
	 */
	private boolean isFirstIn = true;
	/**
	 * Latest successful count response, assigned on the main thread by mHandler; null until one
	 * arrives, and its counts are zeroed locally when the matching action filter is picked.
	 */
	private ActionCountStruct mActionCountStruct;

	/**
	 * Read by the count worker thread for the token; it is assigned in initData, which the first
	 * onResume runs before getActionCount.
	 */
	private SharedPreferences mSettings;

	/**
	 * Only inflates the layout; views and data are bound on the first onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_action);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Requires the hosting parent activity to be a HomePageActivity; the cast fails for any other
	 * parent.
	 */
	public void showBottomTab(boolean show) {
		((HomePageActivity) getParent()).showBottomTab(show);
	}

	/**
	 * Must run after initData, because it reads mPageList and mPageAdapter directly and
	 * mDensityUtil inside the layout listener.
	 */
	private void initView() {
		btnLocation = (Button) findViewById(R.id.btn_location);
		btnSelectCondition = (Button) findViewById(R.id.btn_select_condition);

		rlCursorContainer = (RelativeLayout) findViewById(R.id.rl_main_tab_cursor_container);
		llCursor = (LinearLayout) findViewById(R.id.ll_main_tab_cursor);

		tvTabAction = (TextView) findViewById(R.id.tv_main_tab_action);
		tvTabWineFri = (TextView) findViewById(R.id.tv_main_tab_wine_fri);
		tvWineParty = (TextView) findViewById(R.id.tv_main_tab_wine_party);
		tvTabCol = (TextView) findViewById(R.id.tv_main_tab_collection);

		ivActionTip = (ImageView) findViewById(R.id.iv_tab_action_tip);
		tvActionTip = (TextView) findViewById(R.id.tv_tab_action_tip_num);

		btnLocation.setOnClickListener(this);
		btnSelectCondition.setOnClickListener(this);

		tvTabAction.setOnClickListener(this);
		tvTabWineFri.setOnClickListener(this);
		tvWineParty.setOnClickListener(this);
		tvTabCol.setOnClickListener(this);

		// The container has no width before layout, so the cursor is sized in a one-shot global
		// layout listener that removes itself on its first call.
		ViewTreeObserver vto = rlCursorContainer.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				rlCursorContainer.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				// Example: a 1080 px container with 20 px left padding gives 1040, so the cursor
				// is 260 px wide with 8 dp of inner padding on each side.
				nTabCursorWidth = rlCursorContainer.getWidth()
						- rlCursorContainer.getPaddingLeft() * 2;
				llCursor.getLayoutParams().width = nTabCursorWidth / 4;
				llCursor.setPadding(mDensityUtil.dip2px(8), 0,
						mDensityUtil.dip2px(8), 0);
			}
		});

		vpContent = (ViewPager) findViewById(R.id.vp_content);
		// A limit equal to the page count keeps every page alive, so the fragments in mPageList
		// stay created while casts and calls reach them.
		vpContent.setOffscreenPageLimit(mPageList.size());
		vpContent.setAdapter(mPageAdapter);
		vpContent.setOnPageChangeListener(this);
	}

	/**
	 * Listens for a party-list refresh and for tab selection requests; the receiver is
	 * unregistered in onDestroy.
	 */
	private void registerBroadcaeListener() {
		IntentFilter intentFilter = new IntentFilter(
				"com.fenbenex.to.refresh_party_list");
		intentFilter.addAction("com.fenbenex.tabselectedfrom_js");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"com.fenbenex.to.refresh_party_list")) {
					// The size check guards the fixed-index cast; initData always fills the list
					// with four pages.
					if (mPageList != null && mPageList.size() == 4) {
						((NearbyPartyFragment1) mPageList.get(2))
								.reLoadData(true);
					}
				} else if (intent.getAction().equals("com.fenbenex.tabselectedfrom_js")){
					// A missing extra yields -1, which, like any id outside the switch, leaves the
					// current page unchanged.
					int page_id = intent.getIntExtra("page_id", -1);
					// page ids 16-19 map to tabs 0-3
					switch (page_id) {
					case 16:
						vpContent.setCurrentItem(0);
						break;
					case 17:
						vpContent.setCurrentItem(1);
						break;
					case 18:
						vpContent.setCurrentItem(2);
						break;
					case 19:
						vpContent.setCurrentItem(3);
						break;
					}
				}
			}
		};
		this.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Runs once, from the first onResume; it builds the pages, the adapter, the five popup menus
	 * and the preferences, then registers the receiver.
	 */
	private void initData() {
		mDensityUtil = new DensityUtil(this);

		mPageList = new ArrayList<Fragment>();

		// New instances are built each time but used only when findPage finds no fragment restored
		// by the FragmentManager.
		ActionFragment1 actionFrg = new ActionFragment1();
		MainNearbyFragment nearbyFrg = new MainNearbyFragment();
		NearbyPartyFragment1 partyFrg = new NearbyPartyFragment1();
		DiscoverColFragment colFrg = new DiscoverColFragment();
		mPageList.clear();
		mPageList.add(findPage(0, actionFrg));
		mPageList.add(findPage(1, nearbyFrg));
		mPageList.add(findPage(2, partyFrg));
		mPageList.add(findPage(3, colFrg));
		mPageAdapter = new MainPagerAdapter(getSupportFragmentManager(),
				mPageList);

		mTabActionMenu = new TabActionRightMenu(this);
		mTabActionMenu.setOnItemClickListener(this);

		mTabWineMenu = new TabWinePartyRightMenu(this);
		mTabWineMenu
				.setOnItemClickListener(new TabWinePartyRightMenu.OnSubWinePartyItemClickListener() {

					@Override
					public void onSubWinePartyItemClick(int position) {
						TabActionActivity.this
								.onSubWinePartyItemClick(position);
					}
				});

		mTabLocationMenu = new TabWinePartyLocationMenu(this);
		mTabLocationMenu.setOnItemClickListener(new TabWinePartyLocationMenu.OnSubLocationItemClickListener() {
			
			@Override
			public void onSubLocationItemClick(int position) {
				TabActionActivity.this.onSubLocationItemClick(position);
			}
		});
		
		mTabWineFriMenu = new TabWineFriRightMenu(this);
		mTabWineFriMenu
				.setOnItemClickListener(new TabWineFriRightMenu.OnSubWineFriItemClickListener() {

					@Override
					public void onSubWineFriItemClick(int position) {
						TabActionActivity.this.onSubWineFriItemClick(position);

					}
				});

		mTabColRightMenu = new TabColRightMenu(this);
		mTabColRightMenu.setOnItemClickListener(new TabColRightMenu.OnSubColItemClickListener() {
			
			@Override
			public void onSubColItemClick(int position) {
				TabActionActivity.this.onSubColItemClick(position);				
			}
		});

		mSettings = this.getSharedPreferences(
				"settings", MODE_PRIVATE);
		
		registerBroadcaeListener();
	}

	/**
	 * FragmentPagerAdapter tags each page it adds as "android:switcher:" plus the pager id and
	 * position; after recreation the manager restores those fragments, and reusing them keeps
	 * mPageList pointing at the instances the pager shows instead of fresh, unattached ones.
	 */
	private Fragment findPage(int position, Fragment fallback) {
		Fragment restored = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.vp_content + ":" + position);
		return restored != null ? restored : fallback;
	}

	/**
	 * Lets a fragment place itself in its slot; only ActionFragment1 (slot 0) and
	 * NearbyPartyFragment1 (slot 2) are recognised, and any other type is ignored.
	 */
	public void setFragment(Fragment fragment) {
		if (fragment instanceof ActionFragment1) {
			mPageList.set(0, fragment);
		}
		if (fragment instanceof NearbyPartyFragment1) {
			mPageList.set(2, fragment);
		}
	}

	/**
	 * Skips the superclass's default key handling and reports every key as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * initData must precede initView; the count fetch repeats on every resume so the badge follows
	 * server changes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isFirstIn) {
			initData();
			initView();
			isFirstIn = false;
		}
		getActionCount();
	}

	/**
	 * Refreshes the page that was just selected; positions outside 0-3 do nothing, and each case
	 * repeats the size check before its cast.
	 */
	public void reLoadData(int position) {
		switch (position) {
		case 0:
			if (mPageList != null && mPageList.size() == 4) {
				((ActionFragment1) mPageList.get(0)).reloadData();
			}
			break;
		case 1:
			if (mPageList != null && mPageList.size() == 4) {
				((MainNearbyFragment) mPageList.get(1)).reLoadData(false);
			}
			break;
		case 2:
			if (mPageList != null && mPageList.size() == 4) {
				((NearbyPartyFragment1) mPageList.get(2)).reLoadData(false);
			}
			break;
		case 3:
			if (mPageList != null && mPageList.size() == 4) {
				((DiscoverColFragment) mPageList.get(3)).reLoadData(false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only a city-picker result with RESULT_OK and data is acted on; both nearby pages get the new
	 * city id, or "0" when the user chose the current location.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CITY:
				if (data != null) {
					String city_name = data.getStringExtra("city_name");
					String city_id = data.getStringExtra("city_id");
					boolean is_location = data.getBooleanExtra("is_location", false);

					if (mPageList != null && mPageList.size() == 4) {
						if (is_location) {
							((NearbyPartyFragment1) mPageList.get(2))
									.setRoamingCityId("0");
						} else {
							((NearbyPartyFragment1) mPageList.get(2))
									.setRoamingCityId(city_id);
						}
					}
					if (mPageList != null && mPageList.size() == 4) {
						if (is_location) {
							((MainNearbyFragment) mPageList.get(1))
									.setRoamingCityId("0");
						} else {
							((MainNearbyFragment) mPageList.get(1))
									.setRoamingCityId(city_id);
						}
					}
					// The location menu shows the chosen name, and the button background marks
					// whether a non-default city is in use.
					mTabLocationMenu.setLocationCity(city_name);
					if (is_location) {
						btnLocation
								.setBackgroundResource(R.drawable.btn_tab_action_location_selector);
					} else {
						btnLocation
								.setBackgroundResource(R.drawable.btn_tab_action_location_not_default_selector);
					}
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Both header buttons first dismiss the action page's popup so two popups are not open
	 * together.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_location:
			if (mPageList != null && mPageList.size() == 4) {
				((ActionFragment1) mPageList.get(0)).dissMissPopWindow();
			}
			// The location menu opens only on pages 1 and 2, the pages where resetTab makes the
			// location button visible.
			int location_tab_index = vpContent.getCurrentItem();
			if (location_tab_index == 1 && !mTabLocationMenu.isShowing()) {
				mTabLocationMenu.showAsDropDown(v);
			}
			if (location_tab_index == 2 && !mTabLocationMenu.isShowing()) {
				mTabLocationMenu.showAsDropDown(v);
			}
			break;
		case R.id.btn_select_condition:
			if (mPageList != null && mPageList.size() == 4) {
				((ActionFragment1) mPageList.get(0)).dissMissPopWindow();
			}
			// Opens the menu of the current page only if it is not already showing; the action
			// menu receives the latest counts, which may still be null before the first response.
			int tab_index = vpContent.getCurrentItem();
			if (tab_index == 0 && !mTabActionMenu.isShowing()) {
				mTabActionMenu.showAsDropDown(v, this.mActionCountStruct);
			}
			if (tab_index == 1 && !mTabWineFriMenu.isShowing()) {
				mTabWineFriMenu.showAsDropDown(v);
			}
			if (tab_index == 2 && !mTabWineMenu.isShowing()) {
				mTabWineMenu.showAsDropDown(v);
			}
			if (tab_index == 3 && !mTabColRightMenu.isShowing()) {
				mTabColRightMenu.showAsDropDown(v);
			}
			break;
		case R.id.tv_main_tab_action:
			vpContent.setCurrentItem(0);
			break;
		case R.id.tv_main_tab_wine_fri:
			vpContent.setCurrentItem(1);
			break;
		case R.id.tv_main_tab_wine_party:
			vpContent.setCurrentItem(2);
			break;
		case R.id.tv_main_tab_collection:
			vpContent.setCurrentItem(3);
			break;
		}
	}

	/**
	 * Highlights the selected label (orange, 20 sp) and greys the rest (16 sp), shows the location
	 * button only on pages 1 and 2, and gives the filter button its non-default background
	 * whenever that page's menu selection is not 0.
	 */
	private void resetTab(int position) {
		switch (position) {
		case 0:
			tvTabAction.setTextColor(Color.parseColor("#ff6551"));
			tvTabAction.setTextSize(20);
			tvTabWineFri.setTextColor(Color.parseColor("#666666"));
			tvTabWineFri.setTextSize(16);
			tvWineParty.setTextColor(Color.parseColor("#666666"));
			tvWineParty.setTextSize(16);
			tvTabCol.setTextColor(Color.parseColor("#666666"));
			tvTabCol.setTextSize(16);

			btnLocation.setVisibility(View.INVISIBLE);
			btnSelectCondition.setVisibility(View.VISIBLE);
			if (mTabActionMenu.getSelection() != 0) {
				btnSelectCondition
						.setBackgroundResource(R.drawable.btn_tab_action_select_condition_not_default_selector);
			} else {
				btnSelectCondition
						.setBackgroundResource(R.drawable.btn_tab_action_select_condition_selector);
			}
			break;
		case 1:
			tvTabAction.setTextColor(Color.parseColor("#666666"));
			tvTabAction.setTextSize(16);
			tvTabWineFri.setTextColor(Color.parseColor("#ff6551"));
			tvTabWineFri.setTextSize(20);
			tvWineParty.setTextColor(Color.parseColor("#666666"));
			tvWineParty.setTextSize(16);
			tvTabCol.setTextColor(Color.parseColor("#666666"));
			tvTabCol.setTextSize(16);

			btnLocation.setVisibility(View.VISIBLE);
			btnSelectCondition.setVisibility(View.VISIBLE);
			if (mTabWineFriMenu.getSelection() != 0) {
				btnSelectCondition
						.setBackgroundResource(R.drawable.btn_tab_action_select_condition_not_default_selector);
			} else {
				btnSelectCondition
						.setBackgroundResource(R.drawable.btn_tab_action_select_condition_selector);
			}
			break;
		case 2:
			tvTabAction.setTextColor(Color.parseColor("#666666"));
			tvTabAction.setTextSize(16);
			tvTabWineFri.setTextColor(Color.parseColor("#666666"));
			tvTabWineFri.setTextSize(16);
			tvWineParty.setTextColor(Color.parseColor("#ff6551"));
			tvWineParty.setTextSize(20);
			tvTabCol.setTextColor(Color.parseColor("#666666"));
			tvTabCol.setTextSize(16);

			btnLocation.setVisibility(View.VISIBLE);
			btnSelectCondition.setVisibility(View.VISIBLE);
			if (mTabWineMenu.getSelection() != 0) {
				btnSelectCondition
						.setBackgroundResource(R.drawable.btn_tab_action_select_condition_not_default_selector);
			} else {
				btnSelectCondition
						.setBackgroundResource(R.drawable.btn_tab_action_select_condition_selector);
			}
			break;
		case 3:
			tvTabAction.setTextColor(Color.parseColor("#666666"));
			tvTabAction.setTextSize(16);
			tvTabWineFri.setTextColor(Color.parseColor("#666666"));
			tvTabWineFri.setTextSize(16);
			tvWineParty.setTextColor(Color.parseColor("#666666"));
			tvWineParty.setTextSize(16);
			tvTabCol.setTextColor(Color.parseColor("#ff6551"));
			tvTabCol.setTextSize(20);

			btnLocation.setVisibility(View.INVISIBLE);
			btnSelectCondition.setVisibility(View.VISIBLE);
			if (mTabColRightMenu.getSelection() != 0) {
				btnSelectCondition
						.setBackgroundResource(R.drawable.btn_tab_action_select_condition_not_default_selector);
			} else {
				btnSelectCondition
						.setBackgroundResource(R.drawable.btn_tab_action_select_condition_selector);
			}
			break;
		default:
			break;
		}
		// Animates only on a real change, and before nTabIndex is updated, because startCursorAnim
		// reads nTabIndex as the start position.
		if (position != nTabIndex) {
			startCursorAnim(position);
			nTabIndex = position;
		}
		if (mPageList != null && mPageList.size() == 4) {
			((ActionFragment1) mPageList.get(0)).dissMissPopWindow();
		}
	}

	/**
	 * Moves the cursor from nTabIndex times its width to position times its width; example with a
	 * 260 px cursor, going from tab 1 to tab 3 translates from 260 to 780 px.
	 */
	private void startCursorAnim(int position) {
		int nOneLen = llCursor.getWidth();
		int nTwoLen = nOneLen * 2;
		int nThreeLen = nOneLen * 3;
		switch (nTabIndex) {
		case 0:
			if (position == 1) {
				mCursorAnim = new TranslateAnimation(0, nOneLen, 0, 0);
			} else if (position == 2) {
				mCursorAnim = new TranslateAnimation(0, nTwoLen, 0, 0);
			} else if (position == 3) {
				mCursorAnim = new TranslateAnimation(0, nThreeLen, 0, 0);
			}
			break;
		case 1:
			if (position == 0) {
				mCursorAnim = new TranslateAnimation(nOneLen, 0, 0, 0);
			} else if (position == 2) {
				mCursorAnim = new TranslateAnimation(nOneLen, nTwoLen, 0, 0);
			} else if (position == 3) {
				mCursorAnim = new TranslateAnimation(nOneLen, nThreeLen, 0, 0);
			}
			break;
		case 2:
			if (position == 0) {
				mCursorAnim = new TranslateAnimation(nTwoLen, 0, 0, 0);
			} else if (position == 1) {
				mCursorAnim = new TranslateAnimation(nTwoLen, nOneLen, 0, 0);
			} else if (position == 3) {
				mCursorAnim = new TranslateAnimation(nTwoLen, nThreeLen, 0, 0);
			}
			break;
		case 3:
			if (position == 0) {
				mCursorAnim = new TranslateAnimation(nThreeLen, 0, 0, 0);
			} else if (position == 1) {
				mCursorAnim = new TranslateAnimation(nThreeLen, nOneLen, 0, 0);
			} else if (position == 2) {
				mCursorAnim = new TranslateAnimation(nThreeLen, nTwoLen, 0, 0);
			}
			break;
		}

		// fillAfter keeps the cursor drawn at the end offset; because the view's layout never
		// moves, each new animation states its start offset explicitly rather than reading the
		// view's position.
		if (mCursorAnim != null && llCursor != null) {
			mCursorAnim.setFillAfter(true);
			mCursorAnim.setDuration(300);
			llCursor.startAnimation(mCursorAnim);
		}
	}

	/**
	 * Unregisters the receiver registered by initData.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int positon, float poffset, int poffsetPixels) {
	}

	/**
	 * resetTab runs first so nTabIndex already holds the new page when updateMessageTip checks it.
	 */
	@Override
	public void onPageSelected(int position) {
		resetTab(position);
		this.reLoadData(position);
		this.updateMessageTip();
		// 清空评论区数据
		if (mPageList != null && mPageList.size() == 4)
			((ActionFragment1) mPageList.get(0)).dissmissCommentView();
	}

	/**
	 * Any pick closes the menu first; picking a city continues in onActivityResult with
	 * REQUEST_CODE_CITY.
	 */
	private void onSubLocationItemClick(int position) {
		if (mTabLocationMenu.isShowing()) {
			mTabLocationMenu.dismiss();
		}
		switch (position) {
		case 0: { //	使用当前位置
			if (mPageList != null && mPageList.size() == 4) {
				((NearbyPartyFragment1) mPageList.get(2))
						.setRoamingCityId("0");
			}
			if (mPageList != null && mPageList.size() == 4) {
				((MainNearbyFragment) mPageList.get(1))
						.setRoamingCityId("0");
			}
			btnLocation
					.setBackgroundResource(R.drawable.btn_tab_action_location_selector);
			// Restores the label to the city held in MyApplication.mCity, matching the reset to id
			// "0".
			mTabLocationMenu.setLocationCity(MyApplication.mCity);
		}
			break;
		case 1: { // 切换城市
			Intent intent = new Intent(this, CityListActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CITY);
		}
			break;
		default: {
			break;
		}
		}
	}
	
	/**
	 * -1 opens the create-collection dialog without touching the filter button; 0 to 10 set the
	 * collection type on DiscoverColFragment; other non-negative values only change the button
	 * background.
	 */
	private void onSubColItemClick(int position) {
		if (mTabColRightMenu.isShowing()) {
			mTabColRightMenu.dismiss();
		}
		if (position >= 0) {
			if (position != 0) {
				btnSelectCondition
						.setBackgroundResource(R.drawable.btn_tab_action_select_condition_not_default_selector);
			} else {
				btnSelectCondition
						.setBackgroundResource(R.drawable.btn_tab_action_select_condition_selector);
			}
		}
		switch (position) {
		case -1:
			if (mPageList != null && mPageList.size() == 4) {
				CreateColDialog dialog = new CreateColDialog(this,
						R.style.dialog);
				dialog.show();
			}
			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			if (mPageList != null && mPageList.size() == 4) {
				((DiscoverColFragment) mPageList.get(3))
						.setCurrentColType(position);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps menu rows to choice modes: row 0 to mode 0, row 1 to mode 2, row 2 to mode 1, each with
	 * a second argument of 0; any non-zero row marks the filter button as non-default, even a row
	 * with no case.
	 */
	private void onSubWineFriItemClick(int position) {
		if (mTabWineFriMenu.isShowing()) {
			mTabWineFriMenu.dismiss();
		}
		if (position != 0) {
			btnSelectCondition
					.setBackgroundResource(R.drawable.btn_tab_action_select_condition_not_default_selector);
		} else {
			btnSelectCondition
					.setBackgroundResource(R.drawable.btn_tab_action_select_condition_selector);
		}
		switch (position) {
		case 0:
			if (mPageList != null && mPageList.size() == 4) {
				((MainNearbyFragment) mPageList.get(1)).setChoiceMode(0, 0);
			}
			break;
		case 1:
			if (mPageList != null && mPageList.size() == 4) {
				((MainNearbyFragment) mPageList.get(1)).setChoiceMode(2, 0);
			}
			break;
		case 2:
			if (mPageList != null && mPageList.size() == 4) {
				((MainNearbyFragment) mPageList.get(1)).setChoiceMode(1, 0);
			}
			break;
		}
	}

	/**
	 * Maps menu rows to select types: row 0 to 2 with the default background, row 1 to 3 and row 2
	 * to 1 with the non-default one; row 3 opens AddPartyActivity and leaves the button as it was.
	 */
	private void onSubWinePartyItemClick(int position) {
		if (mTabWineMenu.isShowing()) {
			mTabWineMenu.dismiss();
		}
		switch (position) {
		case 0:
			btnSelectCondition
					.setBackgroundResource(R.drawable.btn_tab_action_select_condition_selector);
			if (mPageList != null && mPageList.size() == 4) {
				((NearbyPartyFragment1) mPageList.get(2)).changeSelectType(2);
			}
			break;
		case 1:
			btnSelectCondition
					.setBackgroundResource(R.drawable.btn_tab_action_select_condition_not_default_selector);
			if (mPageList != null && mPageList.size() == 4) {
				((NearbyPartyFragment1) mPageList.get(2)).changeSelectType(3);
			}
			break;
		case 2:
			btnSelectCondition
					.setBackgroundResource(R.drawable.btn_tab_action_select_condition_not_default_selector);
			if (mPageList != null && mPageList.size() == 4) {
				((NearbyPartyFragment1) mPageList.get(2)).changeSelectType(1);
			}
			break;
		case 3:
			Intent intent = new Intent(this, AddPartyActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Maps each menu row to an updaeData triple on the action page; unlike the other handlers,
	 * these cases check that slot 0 is not null instead of checking the list size.
	 */
	@Override
	public void onSubActionItemClick(int position) {
		if (mTabActionMenu.isShowing()) {
			mTabActionMenu.dismiss();
		}
		if (position != 0) {
			btnSelectCondition
					.setBackgroundResource(R.drawable.btn_tab_action_select_condition_not_default_selector);
		} else {
			btnSelectCondition
					.setBackgroundResource(R.drawable.btn_tab_action_select_condition_selector);
		}
		switch (position) {
		case 0:
			if (mPageList != null
					&& mPageList.get(0) != null) {
				((ActionFragment1) mPageList.get(0)).updaeData(
						0, 0, 0);
			}
			break;
		case 1: // 好友
			// Picking the friend or "my" filter zeroes that count locally and refreshes the badge
			// at once; the next fetch on resume replaces these values with the server's.
			if (mActionCountStruct != null && mActionCountStruct.getCountinfo() != null) {
				mActionCountStruct.getCountinfo().setCount_friend(0);
				this.updateMessageTip();
			}
			if (mPageList != null
					&& mPageList.get(0) != null) {
				((ActionFragment1) mPageList.get(0)).updaeData(
						0, 11, 0);
			}
			break;
		case 2: // 我的
			if (mActionCountStruct != null && mActionCountStruct.getCountinfo() != null) {
				mActionCountStruct.getCountinfo().setCount_my(0);
				this.updateMessageTip();
			}
			if (mPageList != null
					&& mPageList.get(0) != null) {
				((ActionFragment1) mPageList.get(0)).updaeData(
						0, 12, 0);
			}
			break;
		case 3:
			if (mPageList != null
					&& mPageList.get(0) != null) {
				((ActionFragment1) mPageList.get(0)).updaeData(
						0, 1, 0);
			}
			break;
		case 4:
			if (mPageList != null
					&& mPageList.get(0) != null) {
				((ActionFragment1) mPageList.get(0)).updaeData(
						1, 0, 0);
			}
			break;
		case 5:
			if (mPageList != null
					&& mPageList.get(0) != null) {
				((ActionFragment1) mPageList.get(0)).updaeData(
						2, 0, 0);
			}
			break;
		case 6:
			if (mPageList != null
					&& mPageList.get(0) != null) {
				((ActionFragment1) mPageList.get(0)).updaeData(
						0, 0, 1);
			}
			break;
		case 7:
			if (mPageList != null
					&& mPageList.get(0) != null) {
				((ActionFragment1) mPageList.get(0)).updaeData(
						0, 0, 2);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Starts a new worker thread per call; the token defaults to empty when none is stored, and
	 * only a response whose success string parses as true (case-insensitively) is handed to
	 * mHandler.
	 */
	private void getActionCount() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = mSettings.getString("token",
						"");
				String url = "https://api3.sample.example/rest/index.php?ac=get_action_count&token=" + token;
				String result = null;
				try {
					result = HttpUrlConnectionUtils.get(url, "");
					if (result != null && !result.equals("")) {
						ObjectMapper objectMapper = new ObjectMapper();
						ActionCountStruct messageCountStruct = objectMapper
								.readValue(result, ActionCountStruct.class);
						String success = messageCountStruct.getSuccess();
						if (Boolean.valueOf(success)) {
							Message msg = mHandler
									.obtainMessage(MESSAGE_GET_ACTION_COUNT);
							msg.obj = messageCountStruct;
							msg.sendToTarget();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Same fetch, parse and post pattern as getActionCount, without a token, posting the list of
	 * collection types.
	 */
	private void getCollectionTypes() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://api3.sample.example/rest/index.php?ac=getCollectionTypes";
				String result = null;
				try {
					result = HttpUrlConnectionUtils.get(url, "");
					if (result != null && !result.equals("")) {
						ObjectMapper objectMapper = new ObjectMapper();
						CollectionTypesStruct colTypesStruct = objectMapper
								.readValue(result, CollectionTypesStruct.class);
						String success = colTypesStruct.getSuccess();
						if (Boolean.valueOf(success)) {
							Message msg = mHandler
									.obtainMessage(MESSAGE_GET_COLLECTION_TYPES);
							msg.obj = colTypesStruct.getCollectionTypes();
							msg.sendToTarget();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * updates views on the UI thread for the worker threads.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GET_ACTION_COUNT:
				// Stores the response before updating the badge, because updateMessageTip reads
				// the stored field.
				if (msg.obj != null) {
					mActionCountStruct = (ActionCountStruct) msg.obj;
					updateMessageTip();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shares the mPageList instance, so getItem returns whatever that list holds at the moment the
	 * pager first needs a page.
	 */
	private class MainPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments;

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MainPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int positon) {
			return mFragments.get(positon);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	/**
	 * The badge can show only while page 0 is current and nTabIndex is 0; it shows when either
	 * count is positive, for example 0 friend and 3 "my" items, and hides when both are 0 or less.
	 */
	private void updateMessageTip() {
		if (vpContent.getCurrentItem() == 0) {
			// With no counts yet, the badge keeps whatever visibility it already had on page 0.
			if (mActionCountStruct != null
					&& mActionCountStruct.getCountinfo() != null) {
				CountInfo countInfo = mActionCountStruct.getCountinfo();
				int friNum = countInfo.getCount_friend();
				int myNum = countInfo.getCount_my();
				if (nTabIndex == 0) {
					if (friNum <= 0 && myNum <= 0) {
						ivActionTip.setVisibility(View.INVISIBLE);
					} else {
						ivActionTip.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// Any page other than 0 hides the badge regardless of the counts.
			ivActionTip.setVisibility(View.INVISIBLE);
		}
	}
}
