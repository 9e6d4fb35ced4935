/*
 * Builds a discover screen from a ViewPager of fragments, a sliding menu holding a left-menu
 * fragment, and a header with a title, back and menu buttons, then fetches ads, discover items and
 * collection types in one combined POST. onCreate must call initComponent, initData and loadData
 * in that order. initComponent looks up the views, initData reads them and builds the request, and
 * loadData sends that request on a background thread. The worker parses the JSON reply and posts
 * results or errors to mUIHandler, which updates naviFrag, colFrag and leftMenuFrag on the main
 * thread. colTypes is shared between that handler, upDateColTypes and onLeftMenuClick, which
 * indexes into it; onActivityResult passes camera or album images on to
 * FavoriteFromCameraActivity.
 */
package com.fenbenex;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.CollectionTypeAndPreviewItemsAdapter;
import com.fenbenex.bean.Adver;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.CollectionType;
import com.fenbenex.bean.ComplexDatas;
import com.fenbenex.bean.ComplexDatasStruct;
import com.fenbenex.bean.gen.GetAdsPar;
import com.fenbenex.bean.gen.GetBaseInfoPar;
import com.fenbenex.bean.gen.GetCollectionTypesPar;
import com.fenbenex.bean.gen.GetDiscoverItemsPar;
import com.fenbenex.bean.gen.getComplexDatasPar;
import com.fenbenex.tasks.OnTaskFinishedListener;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.widget.AdverViewPager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TabDiscoverActivity extends FragmentActivity implements
		View.OnClickListener,
		CollectionTypeAndPreviewItemsAdapter.OnMoreClickListener,
		AdapterView.OnItemClickListener, OnTaskFinishedListener,
		MainMenuLeftFragment.OnLeftMenuClickListener {
	/**
	 * Request codes compared with requestCode in onActivityResult.
	 */
	public static final int INTENT_FROM_CAMERA = 11;
	public static final int INTENT_FROM_PHOTO_ALBUM = 12;
	public static final int INTENT_FROM_PHOTO_ZOOM = 13;

	/**
	 * Page size sent with the discover-items part of the combined request.
	 */
	private static final int COMPLEX_DISCOVER_ITEMS_PAGE_NUM = 8;
	/**
	 * Defaults that initData overwrites with the screen's pixel size before initComplexDatas
	 * copies them into the ads request; for example, a 720x1280 display sends width 720 and height
	 * 1280.
	 */
	private static int COMPLEX_ADS_WIDTH = 480;
	private static int COMPLEX_ADS_HEIGHT = 800;
	/**
	 * Set from MyApplication.api_ver in initData, then sent both at the top level of the request
	 * and in the collection-types part.
	 */
	private static String COMPLEX_COLLCTIONTYPES_APP_VER = "";

	private SlidingMenu menu;

	private Button btnMenuLeft;
	private Button btnMenuRight;
	private Button btnBack;

	private MainMenuLeftFragment leftMenuFrag;
	private MainMenuRightFragment rigthMenuFrag;
	private DiscoverColFragment colFrag;
	private DiscoverNaviFragment naviFrag;
	private ViewPager vpContent;
	private AdverViewPager vpAdver;
	private LinearLayout llNaviga;
	private LinearLayout llHeadAdvCursor;
	private RelativeLayout rlHeadAdv;
	private TextView tvTitle;

	/**
	 * Values of menuStatus, recording which side menu the last selected page enabled;
	 * resetMenuStatus turns them back into a SlidingMenu mode.
	 */
	private static final int SHOW_LEFT = 0;
	private static final int SHOW_RIGHT = 1;
	private static final int SHOW_NORMAL = 3;

	private DisplayMetrics metrics;

	/**
	 * Starts as SHOW_RIGHT to match initData, which leaves the menu in RIGHT mode.
	 */
	private int menuStatus = SHOW_RIGHT;

	private ArrayList<Fragment> pagerViewList;
	/**
	 * Starts empty so it is never null before the first reply; the handler and upDateColTypes
	 * replace the whole list rather than append to it.
	 */
	private ArrayList<CollectionType> colTypes = new ArrayList<CollectionType>();
	private ArrayList<Adver> adverList;
	private ArrayList<BaseItem> discoverItems;

	private DiscoverPagerAdapter pagerAdapter;

	/**
	 * Request body built once by initComplexDatas and turned into JSON on the worker thread in
	 * loadData.
	 */
	private getComplexDatasPar mComplexDatasPar;

	private static final String TAG = "TabDiscoverActivity";

	/**
	 * Values of msg.what posted to mUIHandler by getComplexDatas; the first three open a dialog,
	 * and the last three carry a list in msg.obj.
	 */
	private static final int ERRORS = 1;
	private static final int CONNECTION_TIME_OUT = 2;
	private static final int SERVER_RESPONSE_ERROR = 3;
	private static final int MESSAGE_GET_ADS_SUCCESS = 4;
	private static final int MESSAGE_GET_DISCOVER_ITEMS_SUCCESS = 5;
	private static final int MESSAGE_GET_COLLECTION_TYPES_SUCCESS = 6;

	/**
	 * Delay in milliseconds for the page-change runnable; onLeftMenuClick sets it to 500, and the
	 * runnable sets it back to 0 only when the pager has more than one page.
	 */
	private int POST_DELAY = 0;
	/**
	 * Title for every page except the first; it starts as the discover string and is replaced by
	 * the chosen collection type's name.
	 */
	private String mCurTitleName;

	/**
	 * Created while the activity is built, so handleMessage runs on the main thread, where views
	 * and fragments may be touched.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERRORS:

				try {
					// An ERRORS message without obj shows nothing, and any exception thrown while
					// casting or showing the dialog is swallowed.
					if (msg.obj != null) {
						BaseStruct errorInfo = (BaseStruct) msg.obj;

						MyDialog.showInfoDialog(TabDiscoverActivity.this,
								errorInfo);
					}
				} catch (Exception e) {
				}
				break;
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(TabDiscoverActivity.this);

				break;
			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(TabDiscoverActivity.this,
						R.string.tips, R.string.response_data_error);

				break;
			case MESSAGE_GET_ADS_SUCCESS:
				// Unchecked cast: msg.obj is the list that getComplexDatas took from the ads
				// section.
				adverList = (ArrayList<Adver>) msg.obj;
				naviFrag.notifyData(adverList);
				break;
			case MESSAGE_GET_DISCOVER_ITEMS_SUCCESS:
				// Only stored; no view is refreshed.
				discoverItems = (ArrayList<BaseItem>) msg.obj;
				break;
			case MESSAGE_GET_COLLECTION_TYPES_SUCCESS:
				// Same steps as upDateColTypes: replace the list, then push it to the content
				// fragment and to the left menu.
				colTypes = (ArrayList<CollectionType>) msg.obj;
				colFrag.setInitData(colTypes);
				leftMenuFrag.notifyData(colTypes);

				Log.i("test2 abc abc dd",
						"MESSAGE_GET_COLLECTION_TYPES_SUCCESS colTypes.size="
								+ colTypes.size());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(" 专辑", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);

		// initData reads tvTitle and vpContent found by initComponent, and loadData sends
		// mComplexDatasPar built by initData.
		initComponent();
		initData();
		loadData();
	}

	/**
	 * Lets other code supply a new collection-type list; later onLeftMenuClick positions index
	 * into this list.
	 */
	public void upDateColTypes(ArrayList<CollectionType> types) {
		colTypes = types;
		colFrag.setInitData(colTypes);
		leftMenuFrag.notifyData(colTypes);
	}

	private void loadData() {
		// The blocking POST runs on a new thread, and its results reach the UI only through
		// mUIHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String data = JsonUtils.genJson(mComplexDatasPar);
				getComplexDatas(data);
			}
		}).start();

	}

	/**
	 * Runs on the worker thread. Each of the three sections is checked on its own, so a failed
	 * section does not block the others. Only a failed ads section reports ERRORS. Parse failures
	 * post SERVER_RESPONSE_ERROR.
	 */
	private void getComplexDatas(String paramers) {
		// Stays empty if post throws IOException, so a network failure is reported below as
		// CONNECTION_TIME_OUT rather than as a parse error.
		String response = "";
		try {
			response = HttpUrlConnectionUtils
					.post("http://api.service-host.example/rest/index.php?ac=other_multi_apis_request",
							paramers, "application/json;charset=UTF-8");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// A blank reply or the literal connection_timed_out text shows the timeout dialog and
		// skips parsing.
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage();
			msg.what = CONNECTION_TIME_OUT;
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				Log.i("test2 abc abc dd", "0000000000000000000");
				ComplexDatasStruct responseData = mapper.readValue(response,
						ComplexDatasStruct.class);
				// Read up front, but used only as the dialog payload when the ads section fails.
				ComplexDatas complexDatas = responseData.getComplexDatas();

				boolean success = Boolean.valueOf(responseData.getGetAds()
						.getSuccess());
				Message msg;
				if (success) {
					msg = mUIHandler.obtainMessage();
					msg.what = MESSAGE_GET_ADS_SUCCESS;
					msg.obj = responseData.getGetAds().getAds();
					msg.sendToTarget();
					Log.i("test2 abc abc dd", "111111111111111");
				}else{
					msg = mUIHandler.obtainMessage();
					msg.what = ERRORS;
					msg.obj = complexDatas.getGetAds();
					msg.sendToTarget();
				}

				// A failed discover-items or collection-types section posts nothing, so the UI
				// silently keeps its earlier data.
				success = Boolean.valueOf(responseData.getGetDiscoverItems()
						.getSuccess());
				if (success) {
					msg = mUIHandler.obtainMessage();
					msg.what = MESSAGE_GET_DISCOVER_ITEMS_SUCCESS;
					msg.obj = responseData.getGetDiscoverItems().getItems();
					msg.sendToTarget();
					Log.i("test2 abc abc dd", "22222222222222222222222");
				}

				success = Boolean.valueOf(responseData.getGetCollectionTypes()
						.getSuccess());
				if (success) {
					msg = mUIHandler.obtainMessage();
					msg.what = MESSAGE_GET_COLLECTION_TYPES_SUCCESS;
					msg.obj = responseData.getGetCollectionTypes()
							.getCollectionTypes();
					msg.sendToTarget();

					Log.i("test2 abc abc dd", "33333333333333333333333333");

				}

			} catch (JsonParseException e) {
				e.printStackTrace();
				mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
			} catch (JsonMappingException e) {
				e.printStackTrace();
				mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
			}
		}
	}

	/**
	 * Assembles the combined request from four sub-requests; it reads COMPLEX_ADS_WIDTH,
	 * COMPLEX_ADS_HEIGHT and COMPLEX_COLLCTIONTYPES_APP_VER, so initData must set those first.
	 */
	private void initComplexDatas() {
		mComplexDatasPar = new getComplexDatasPar();

		GetAdsPar adsPar = new GetAdsPar();
		GetDiscoverItemsPar discoverItemsPar = new GetDiscoverItemsPar();
		GetCollectionTypesPar collectionTypesPar = new GetCollectionTypesPar();
		GetBaseInfoPar baseInfoPar = new GetBaseInfoPar();

		adsPar.setType(1);
		adsPar.setWidth(COMPLEX_ADS_WIDTH);
		adsPar.setHeight(COMPLEX_ADS_HEIGHT);

		discoverItemsPar.setPage_num(COMPLEX_DISCOVER_ITEMS_PAGE_NUM);
		discoverItemsPar.setItem_date(0);
		discoverItemsPar.setData_direction(1);

		collectionTypesPar.setApp_ver(COMPLEX_COLLCTIONTYPES_APP_VER);

		baseInfoPar.setToken("");

		mComplexDatasPar.setApp_ver(COMPLEX_COLLCTIONTYPES_APP_VER);
		mComplexDatasPar.setGetAds(adsPar);
		mComplexDatasPar.setGetDiscoverItems(discoverItemsPar);
		mComplexDatasPar.setGetCollectionTypes(collectionTypesPar);
		mComplexDatasPar.setGetBaseInfo(baseInfoPar);
	}

	/**
	 * Reads an optional col_type extra, sizes the ads request to the screen, and builds both the
	 * pager and the sliding menu with the left-menu fragment.
	 */
	private void initData() {
		Intent intent = getIntent();
		CollectionType colType = (CollectionType) intent
				.getSerializableExtra("col_type");

		// The screen size must be known before initComplexDatas runs, because it is copied into
		// the ads request.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		COMPLEX_ADS_WIDTH = metrics.widthPixels;
		COMPLEX_ADS_HEIGHT = metrics.heightPixels;

		COMPLEX_COLLCTIONTYPES_APP_VER = MyApplication.api_ver;
		mCurTitleName = getString(R.string.discover);
		initComplexDatas();

		// 1.添加管理的兄fragment
		pagerViewList = new ArrayList<Fragment>();

		getLayoutInflater();
		colFrag = new DiscoverColFragment();
		naviFrag = new DiscoverNaviFragment();
		leftMenuFrag = new MainMenuLeftFragment();
		rigthMenuFrag = new MainMenuRightFragment();

		// Without a col_type extra, the title keeps its layout text and colFrag gets no starting
		// type.
		if (colType != null) {
			colFrag.setCollectionType(colType);
			tvTitle.setText(colType.getCollection_type_name() + "");
		}
		pagerViewList.add(colFrag);

		// 为ViewPager数据
		pagerAdapter = new DiscoverPagerAdapter(getSupportFragmentManager(),
				pagerViewList);
		// Only colFrag is in pagerViewList, so the pager starts with a single page.
		vpContent.setAdapter(pagerAdapter);

		vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {

				// The title is set at once below and again in this runnable, but the menu mode
				// changes only after POST_DELAY, which is 0 unless a left-menu click has just set
				// it to 500.
				vpContent.postDelayed(new Runnable() {

					@Override
					public void run() {
						// While the pager holds only colFrag, getCount() is 1, so neither this
						// block nor the one below changes anything and POST_DELAY is not reset.
						if (pagerAdapter != null
								&& pagerAdapter.getCount() > 1) {
							// The first page enables only the left menu and the last page only the
							// right; middle pages turn off swiping onto either menu. For example,
							// with 3 pages, position 1 gives LEFT_RIGHT with TOUCHMODE_NONE.
							if (position == 0) {
								tvTitle.setText(getString(R.string.discover));
								menu.setMode(SlidingMenu.LEFT);
								menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
								menu.getMenu().setVisibility(View.VISIBLE);
								menu.getSecondaryMenu().setVisibility(View.GONE);
								menuStatus = SHOW_LEFT;
							} else if (position == pagerAdapter.getCount() - 1) {
								tvTitle.setText(mCurTitleName);
								menu.setMode(SlidingMenu.RIGHT);
								menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
								menu.getMenu().setVisibility(View.GONE);
								menu.getSecondaryMenu().setVisibility(View.VISIBLE);
								menuStatus = SHOW_RIGHT;
							} else {
								tvTitle.setText(mCurTitleName);
								menu.setMode(SlidingMenu.LEFT_RIGHT);
								menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
								menuStatus = SHOW_NORMAL;
							}
							POST_DELAY = 0;
						}
					}
				}, POST_DELAY);

				if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
					if (position == 0) {
						tvTitle.setText(getString(R.string.discover));
					} else if (position == pagerAdapter.getCount() - 1) {
						tvTitle.setText(mCurTitleName);
					} else {
						tvTitle.setText(mCurTitleName);
					}
				}
				// Highlights the navigation dot whose index equals the selected page and resets
				// every other child of llNaviga.
				for (int i = 0; i < llNaviga.getChildCount(); i++) {
					if (i == position)
						llNaviga.getChildAt(i).setBackgroundResource(
								R.drawable.iv_discover_navi_point_selected);
					else
						llNaviga.getChildAt(i).setBackgroundResource(
								R.drawable.iv_discover_navi_point_nor);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The mode is LEFT while the menu is attached and the left fragment is loaded into
		// menu_frame, then it switches to RIGHT, which matches the starting menuStatus.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		// commit is asynchronous, so leftMenuFrag is attached later on the main thread, not by the
		// time initData returns.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, leftMenuFrag).commit();
		menu.setMode(SlidingMenu.RIGHT);
		
	}


	public SlidingMenu getMenu() {
		return menu;
	}

	/**
	 * Sets RIGHT mode with full-screen touch, makes the primary menu view visible, then opens the
	 * primary menu; menuStatus is not updated.
	 */
	public void showLeftmenu() {
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		menu.getMenu().setVisibility(View.VISIBLE);

		menu.showMenu();
	}

	/**
	 * Hides the primary menu view and shows the secondary one before opening the secondary menu;
	 * menuStatus is not updated.
	 */
	public void showRightmenu() {
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		menu.getMenu().setVisibility(View.GONE);
		menu.getSecondaryMenu().setVisibility(View.VISIBLE);

		menu.showSecondaryMenu();
	}

	/**
	 * SHOW_NORMAL leaves the current mode unchanged.
	 */
	private void resetMenuStatus() {
		if (menuStatus == SHOW_LEFT) {
			menu.setMode(SlidingMenu.LEFT);
		} else if (menuStatus == SHOW_RIGHT) {
			menu.setMode(SlidingMenu.RIGHT);
		} else if (menuStatus == SHOW_NORMAL) {
		}
	}

	@Override
	public void updateActivityUI(Object obj) {

	}

	@Override
	public void jsonParseError() {

	}

	/**
	 * Looks up the pager, the navigation strip, the title and the buttons; all three buttons send
	 * clicks to onClick.
	 */
	private void initComponent() {
		vpContent = (ViewPager) findViewById(R.id.vp_discover_cotent);
		llNaviga = (LinearLayout) findViewById(R.id.ll_discover_naviga);
		btnMenuLeft = (Button) findViewById(R.id.btn_discover_menu_left);
		btnMenuRight = (Button) findViewById(R.id.btn_discover_menu_right);
		btnMenuLeft.setOnClickListener(this);
		btnMenuRight.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Replaces the fragment at index 1, so pagerViewList must already hold at least two entries,
	 * or remove(1) throws IndexOutOfBoundsException.
	 */
	private void switchFragment(Fragment fragment) {
		pagerViewList.remove(1);
		pagerViewList.add(fragment);
		pagerAdapter.notifyDataSetChanged();
		Log.i("test", fragment.getClass().getName() + "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMoreClick(int typeId) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Pager adapter over a fragment list supplied by the caller; getItem returns the stored
	 * instances instead of creating new ones.
	 */
	public class DiscoverPagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<Fragment> mFragments;

		private FragmentManager fm;

		/**
		 * Leaves mFragments null, so setFragments must run before the pager calls getCount or
		 * getItem.
		 */
		public DiscoverPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		/**
		 * The list must be an ArrayList because of the cast, and it is kept by reference, so
		 * changes to pagerViewList appear here after notifyDataSetChanged.
		 */
		public DiscoverPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = (ArrayList<Fragment>) fragments;
			this.fm = fm;
		}

		public ArrayList<Fragment> getmFragments() {
			return mFragments;
		}

		/**
		 * Removes every old fragment in one transaction and runs it at once with
		 * executePendingTransactions, so the manager no longer holds them when the new list is
		 * installed and the pager is notified.
		 */
		public void setFragments(ArrayList fragments) {
			if (mFragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : mFragments) {
					ft.remove(f);
				}
				ft.commit();
				ft = null;
				fm.executePendingTransactions();
			}

			mFragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public Fragment getItem(int position) {
			// 根据索引值返回一个Fragment对象
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	/**
	 * Back closes the activity, and the two header buttons open the primary or the secondary
	 * sliding menu.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_discover_menu_left:
			showLeftmenu();
			break;
		case R.id.btn_discover_menu_right:
			showRightmenu();
			break;
		}
	}

	/**
	 * Only the camera and album request codes are handled; both stop without a message when data
	 * is missing, and otherwise open FavoriteFromCameraActivity with the image path in the
	 * filePath extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("返回数据", requestCode + "");
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case INTENT_FROM_CAMERA:
			// The camera result comes from the file SelectPhoto recorded, not from data; a null or
			// zero-length file ends handling.
			File file = SelectPhoto.getmCurrentPhotoFile();
			if (file == null) {
				return;
			}

			Log.i(TAG,
					"url:" + file.getAbsolutePath() + " file length:"
							+ file.length());

			if (file.length() == 0) {
				return;
			}
			if (file == null || file.length() == 0) {
				return;
			}

			final Intent intent = new Intent(this,
					FavoriteFromCameraActivity.class);
			intent.putExtra("filePath", file.getAbsolutePath());
			startActivity(intent);
			break;
		case INTENT_FROM_PHOTO_ALBUM: // 获取相册返回的图片
			if (data == null) {
				return;
			}
			String filePath = "";

			// Turns the returned content Uri into a file path through the MediaStore DATA column;
			// any failure, such as a null cursor or a cursor with no row, leaves filePath null.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = this.getContentResolver().query(data.getData(), proj,
						null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(column_index);
			} catch (Exception e) {
				filePath = null;
			} finally {
				// Closed in finally so the cursor is released even when the lookup throws.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				cursor = null;
			}

			if (filePath == null || filePath.equals("")) {
				return;
			}

			Intent albumIntent = new Intent(this, FavoriteFromCameraActivity.class);
			albumIntent.putExtra("filePath", filePath);
			startActivity(albumIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * postion indexes colTypes and must be below its size, or get throws
	 * IndexOutOfBoundsException; for example, with 5 types the valid values are 0 to 4, and with
	 * the starting empty list every call throws.
	 */
	@Override
	public void onLeftMenuClick(int postion) {
		// Delays the next page-change runnable by 500 ms.
		POST_DELAY = 500;
		
		colFrag.setCurrentColType(colTypes.get(postion));
		mCurTitleName = colTypes.get(postion).getCollection_type_name();
		tvTitle.setText(mCurTitleName);
		// Closes an open menu so the content under the new title is visible.
		if (menu.isShown()) {

			menu.showContent();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Drops messages still queued on mUIHandler, so worker results already in the queue are not
	 * applied to a destroyed activity; the worker thread itself keeps running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUIHandler != null)
			mUIHandler.removeCallbacksAndMessages(null);
		System.gc();
	}

}
