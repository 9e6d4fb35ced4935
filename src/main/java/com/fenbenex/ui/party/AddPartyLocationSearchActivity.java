/*
 * Lets the user search for a party location in one of two modes and returns the chosen place to
 * the calling screen as an activity result. In DP mode a worker thread calls a business-search web
 * API one page at a time and posts the parsed page to mUIHandler, which fills mList. In BD mode
 * the keyword goes through the Baidu geocoder, then the reverse geocoder, then a nearby POI
 * search, whose callback appends to mList. Both modes share mList, nPageIndex and bIsRefresh and
 * start from the pull-to-refresh list: a pull down restarts at the first page and a pull up loads
 * the next one. Keyword history and picked businesses are read through DianPingInfoManager at
 * start, shown in the list header, and saved back with the mode and city in onDestroy.
 */
package com.fenbenex.ui.party;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.DPCityListActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.AddPartyLocationAdapter;
import com.fenbenex.bean.BaiduWebStruct;
import com.fenbenex.bean.DPAndBdInfo;
import com.fenbenex.bean.DPSearchRecord;
import com.fenbenex.bean.DianPingInfo;
import com.fenbenex.bean.DianPingInfoManager;
import com.fenbenex.bean.DianPingInfoStruct;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.DianPingApiTool;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPartyLocationSearchActivity extends BaseActivity implements OnClickListener,
		OnGetPoiSearchResultListener, OnEditorActionListener, OnItemClickListener,
		OnGetSuggestionResultListener, OnGetGeoCoderResultListener {

	/**
	 * Values held by nCurrentSearchMode; the mode is restored from DianPingInfoManager preferences
	 * in initData and saved back when the mode panel closes and in onDestroy.
	 */
	private static final int SEARCH_MODE_DP = 1;
	private static final int SEARCH_MODE_BD = 2;

	/**
	 * Request code for DPCityListActivity; onActivityResult copies the returned "city_name" extra
	 * into strCurrentCity.
	 */
	private static final int REQUEST_CODE_SELECT_CITY = 20;

	/**
	 * What codes for messages that worker threads post to mUIHandler.
	 */
	private static final int ERROR = 1;
	private static final int GET_DIANPING_DATA_SUCCESS = 2;
	private static final int GET_MORE_DIANPING_DATA_SUCCESS = 3;
	private static final int GET_BAIDU_WEB_DATA_SUCCESS = 4;

	// 切换模式
	private RelativeLayout rlSearchRestaurant, rlSearchSite;
	private LinearLayout llSearchMode;

	private LinearLayout llTabDp, llTabLocation;
	private TextView tvTabCursorDp, tvTabCursorLocation, tvTabCurrentCity;
	private Button btnTabSelectCity;
	// 切换模式
	private TextView tvSearchModeDP, tvSearchModeBD, tvCursorDP, tvCursorBD;
	private TextView tvSelectCity, tvSearchModeClose;

	// lbs locaiton model
	private MyLocationConfiguration.LocationMode mCurrentMode;

	private TextView tvNoResult;
	private TextView tvNoMore;
	private TextView tvCurrentSearchMode;

	private Button btnBack;
	private EditText edtSearch;
	private TextView tvSearch;

	private PoiSearch mPoiSearch = null;
	private GeoCoder mSearch = null;

	/**
	 * Backs mAdapter. The list view has one header view, so list position p shows mList index p -
	 * 1, as onItemClick relies on.
	 */
	private List<DPAndBdInfo> mList;
	private AddPartyLocationAdapter mAdapter;

	private PullToRefreshListView ptrvLbs;

	// 百度坐标
	private LatLng mLatLng;

	// 搜索页码
	private int nPageIndex = 0;

	/**
	 * True for a pull down, which replaces the list, and false for a pull up, which appends;
	 * getDianPingData uses it to pick the message code.
	 */
	private boolean bIsRefresh = true;

	/**
	 * Endpoint passed to DianPingApiTool.requestApi together with the key and secret held by
	 * MyApplication.
	 */
	private String apiUrl = "http://api.dianping.com/v1/business/find_businesses";

	/**
	 * The initial value is replaced in initData by the mode stored in preferences.
	 */
	private int nCurrentSearchMode = SEARCH_MODE_DP;
	/**
	 * City for DP searches. An empty value means no city is chosen, which the close button of the
	 * mode panel and the pull-down path both check for.
	 */
	private String strCurrentCity = "";

	private InputMethodManager imm;

	private DianPingInfoManager mDianPingInfoManager;

	private LinearLayout llRecordContainer, llRecordSearchKeyContainer,
			llRecordSearchDianPingContainer, llHeaderContainer;

	private LinearLayout llSearchKeyTip, llSearchDianPingTip;
	private TextView tvSearchKeyTip, tvSearchDianPingTip;
	private TextView tvClearRecord;
	/**
	 * Keyword history, newest first, shown as header rows by bindRecord. addRecord keeps one entry
	 * per trimmed keyword, and onDestroy saves the list with file kind 2.
	 */
	private ArrayList<DPSearchRecord> mSearchRecords;
	/**
	 * Businesses the user has picked, newest first, shown by bindDianPingRecord. onItemClick keeps
	 * one entry per business id, and onDestroy saves the list with file kind 3.
	 */
	private ArrayList<DPAndBdInfo> mSelectRecords;

	private DisplayImageOptions mDisOptions;

	/**
	 * Read from the "location_latitude" and "location_longitude" extras, with 0 when they are
	 * absent.
	 */
	private double dLocationLatitude;
	private double dLocationLongitude;

	/**
	 * City from the "location_city" extra; a BD search passes it as the city of the geocode
	 * request.
	 */
	private String strLocaitonCity = "";

	/**
	 * Built in initData from the web app key; getBaiduWebData appends the keyword to it.
	 */
	private String baiduWebUrl;

	private MyApplication app;

	/**
	 * A Handler created with no looper argument binds to the thread that creates it, here the main
	 * thread, so results from the getDianPingData thread change mList and the views on the UI
	 * thread.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// First page of a new search: the list is cleared before the businesses are added, so
			// an old search leaves no rows behind.
			case GET_DIANPING_DATA_SUCCESS:
				if (msg.obj != null) {
					DianPingInfoStruct dianPingInfoStruct = (DianPingInfoStruct) msg.obj;
					ArrayList<DianPingInfo> dianPingInfos = dianPingInfoStruct
							.getBusinesses();
					mList.clear();

					// A pull down has set nPageIndex to 0, so it becomes 1 here and the next pull
					// up asks the API for page 2.
					nPageIndex++;

					for (DianPingInfo dianPingInfo : dianPingInfos) {
						DPAndBdInfo mDPAndBdInfo = new DPAndBdInfo();
						// Type 0 marks a DP business; onItemClick and bindDianPingRecord branch on
						// this value.
						mDPAndBdInfo.setType(0);
						mDPAndBdInfo.setDianPingInfo(dianPingInfo);
						mList.add(mDPAndBdInfo);
					}
					int nCount = dianPingInfoStruct.getCount();
					int nTotalCount = dianPingInfoStruct.getTotal_count();

					// The no-result text appears only when the API reports zero for both the page
					// count and the total.
					if (nCount == 0 && nTotalCount == 0) {
						tvNoResult.setVisibility(View.VISIBLE);
					}

					// More pages remain while fewer rows are loaded than the total. With
					// total_count 45 and 20 rows loaded, 20 < 45 keeps the footer; once mList
					// holds 45 rows, loading stops and the "no more" text shows.
					if (mList.size() < nTotalCount) {
						ptrvLbs.onPullDownRefreshComplete();
						ptrvLbs.onPullUpRefreshComplete();
						ptrvLbs.setHasMoreData(true);
						ptrvLbs.showFooterView();

						if (nCount > 0 && nTotalCount > 0) {
							tvNoMore.setVisibility(View.GONE);
						}
					} else {
						ptrvLbs.onPullDownRefreshComplete();
						ptrvLbs.onPullUpRefreshComplete();
						ptrvLbs.setHasMoreData(false);

						if (nCount > 0 && nTotalCount > 0) {
							ptrvLbs.dismissFooterView();
							tvNoMore.setVisibility(View.VISIBLE);
						}
					}

					mAdapter.notifyDataSetChanged();
				}
				break;

			// Next page from a pull up: rows are appended to mList, which is not cleared.
			case GET_MORE_DIANPING_DATA_SUCCESS:
				if (msg.obj != null) {
					DianPingInfoStruct dianPingInfoStruct = (DianPingInfoStruct) msg.obj;
					ArrayList<DianPingInfo> dianPingInfos = dianPingInfoStruct
							.getBusinesses();

					nPageIndex++;
					for (DianPingInfo dianPingInfo : dianPingInfos) {
						DPAndBdInfo mDPAndBdInfo = new DPAndBdInfo();
						mDPAndBdInfo.setType(0);
						mDPAndBdInfo.setDianPingInfo(dianPingInfo);
						mList.add(mDPAndBdInfo);
					}
					mAdapter.notifyDataSetChanged();

					dianPingInfoStruct.getCount();
					int nTotalCount = dianPingInfoStruct.getTotal_count();

					// Same end test as for the first page. A page that brings mList up to
					// total_count hides the footer and shows the "no more" text.
					if (mList.size() < nTotalCount) {
						ptrvLbs.onPullDownRefreshComplete();
						ptrvLbs.onPullUpRefreshComplete();
						ptrvLbs.setHasMoreData(true);
						ptrvLbs.showFooterView();
					} else {
						ptrvLbs.onPullDownRefreshComplete();
						ptrvLbs.onPullUpRefreshComplete();
						ptrvLbs.setHasMoreData(false);
						ptrvLbs.dismissFooterView();
						tvNoMore.setVisibility(View.VISIBLE);
					}

				}
				break;

			// On failure only the two pull indicators are stopped; rows already in the list stay.
			case ERROR:
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The order matters: initData creates mAdapter and reads the stored mode before initView uses
	 * them, and initRecord needs the header views that initView inflates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_party_location_search);

		initData();

		initView();

		initBaiduData();

		initRecord();
	}

	/**
	 * Reads the intent extras and stored preferences and creates the list, adapter, record lists
	 * and image options that the later init steps use.
	 */
	private void initData() {
		app = (MyApplication) getApplication();
		baiduWebUrl = "http://api.map.baidu.com/geocoder/v2/?ak="
				+ app.baiduWebAppKey
				+ "&callback=renderOption&output=json&address=";

		Intent intent = getIntent();

		// 定位经纬度
		double nLatitude = intent.getDoubleExtra("latitude", 0);
		double nLongitude = intent.getDoubleExtra("longitude", 0);

		// 定位城市
		String strCiy = intent.getStringExtra("location_city");
		if (null != strCiy) {
			strLocaitonCity = strCiy;
		}

		dLocationLatitude = intent.getDoubleExtra("location_latitude", 0);
		dLocationLongitude = intent.getDoubleExtra("location_longitude", 0);

		// Center for nearby POI searches, from the "latitude" and "longitude" extras with 0 as the
		// default. onGetReverseGeoCodeResult can move it, and the new center then also serves
		// later pull ups.
		mLatLng = new LatLng(nLatitude, nLongitude);

		mList = new ArrayList<DPAndBdInfo>();
		mAdapter = new AddPartyLocationAdapter(this, mList);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mDianPingInfoManager = new DianPingInfoManager(this);

		// 获取本地存储最后一次的模式和城市，用于每次进入时的显示

		nCurrentSearchMode = mDianPingInfoManager.getSearchMode();
		strCurrentCity = mDianPingInfoManager.getSearchCity();

		mSearchRecords = new ArrayList<DPSearchRecord>();
		mSelectRecords = new ArrayList<DPAndBdInfo>();

		// Image options for the business photos in the history rows built by bindDianPingRecord.
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Finds the views, wires the click and pull listeners, adds the header and footer, and applies
	 * the restored mode to the tabs.
	 */
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		edtSearch = (EditText) findViewById(R.id.edt_search_key);
		tvSearch = (TextView) findViewById(R.id.tv_search);

		ptrvLbs = (PullToRefreshListView) findViewById(R.id.ptrv_poi);
		ptrvLbs.getRefreshableView().setOnItemClickListener(this);
		// Both pull handlers run a search only for a non-blank keyword; otherwise they just stop
		// the indicators.
		ptrvLbs.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (edtSearch.getText().toString() != null
						&& !edtSearch.getText().toString().trim().equals("")) {
					tvNoResult.setVisibility(View.GONE);
					tvNoMore.setVisibility(View.GONE);
					ptrvLbs.showFooterView();

					// A pull down always starts over: the page count returns to 0, and bIsRefresh
					// makes the DP result clear the list.
					bIsRefresh = true;
					nPageIndex = 0;
					// BD mode starts a callback chain: geocode the keyword, then
					// onGetGeoCodeResult, then onGetReverseGeoCodeResult, then a nearby search
					// whose page arrives in onGetPoiResult.
					if (nCurrentSearchMode == SEARCH_MODE_BD) {
						mSearch
								.geocode(new GeoCodeOption()
										.address(edtSearch.getText()
												.toString())
										.city(strLocaitonCity));
						Log.i("test2 locationcity", strLocaitonCity);
					} else {

						// With no DP city chosen, a prompt asks for one and the pull indicators
						// stop.
						if (strCurrentCity == null
								|| strCurrentCity.equals("")) {
							MyDialog.showInfoDialog(
									AddPartyLocationSearchActivity.this,
									getString(R.string.tips),
									getString(R.string.plaese_select_city_1));
							ptrvLbs.onPullDownRefreshComplete();
							ptrvLbs.onPullUpRefreshComplete();
						}
						getDianPingData(bIsRefresh);
					}

					// Once a search starts, the history section in the header is hidden.
					llRecordContainer.setVisibility(View.GONE);
				} else {
					ptrvLbs.onPullDownRefreshComplete();
					ptrvLbs.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (edtSearch.getText().toString() != null
						&& !edtSearch.getText().toString().trim().equals("")) {
					// A pull up leaves nPageIndex as it is, so the request goes on from the pages
					// already loaded.
					bIsRefresh = false;

					if (nCurrentSearchMode == SEARCH_MODE_BD) {
						// A pull up in BD mode searches near mLatLng directly and skips geocoding.
						// nPageIndex equals the number of pages received, so after one page of 20
						// it requests page 1.
						mPoiSearch.searchNearby(new PoiNearbySearchOption()
								.location(mLatLng).keyword(edtSearch.getText()+"")
								.pageNum(nPageIndex).pageCapacity(20));
					} else {
						getDianPingData(bIsRefresh);
					}

				} else {
					ptrvLbs.onPullDownRefreshComplete();
					ptrvLbs.onPullUpRefreshComplete();
				}
			}

		});

		llSearchMode = (LinearLayout) findViewById(R.id.ll_location_search_mode);
		tvSearchModeDP = (TextView) findViewById(R.id.tv_search_by_dianping_title);
		tvSelectCity = (TextView) findViewById(R.id.tv_search_by_dianping);
		tvSearchModeBD = (TextView) findViewById(R.id.tv_search_by_badiu);
		tvSearchModeClose = (TextView) findViewById(R.id.tv_search_mode_close);
		tvCursorDP = (TextView) findViewById(R.id.tv_cursor_dp);
		tvCursorBD = (TextView) findViewById(R.id.tv_cursor_bd);

		rlSearchRestaurant = (RelativeLayout) findViewById(R.id.rl_search_restaurant);
		rlSearchSite = (RelativeLayout) findViewById(R.id.rl_search_site);

		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		initHeaderView();
		initFooterView();
		// The list starts with no further pages until a search reports otherwise.
		ptrvLbs.setHasMoreData(false);
		ptrvLbs.getRefreshableView().setAdapter(mAdapter);

		btnBack.setOnClickListener(this);
		edtSearch.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		edtSearch.setOnEditorActionListener(this);

		tvSearchModeClose.setOnClickListener(this);
		rlSearchRestaurant.setOnClickListener(this);
		rlSearchSite.setOnClickListener(this);
		tvSelectCity.setOnClickListener(this);

		// setCurrentMode fills the city label and setSearchMode highlights the tab for the
		// restored mode.
		setCurrentMode(nCurrentSearchMode);
		setSearchMode(nCurrentSearchMode);

	}

	/**
	 * Inflates the list header, which holds the two history sections, the mode tabs, the city
	 * label and the no-result text, and keeps its views in fields for later methods.
	 */
	private void initHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.head_of_add_party_location_search, null);
		llHeaderContainer = (LinearLayout) headerView
				.findViewById(R.id.ll_container);
		tvCurrentSearchMode = (TextView) headerView
				.findViewById(R.id.tv_current_search_mode);
		ptrvLbs.getRefreshableView().addHeaderView(headerView);

		llRecordContainer = (LinearLayout) headerView
				.findViewById(R.id.ll_search_record_container);
		llRecordSearchKeyContainer = (LinearLayout) headerView
				.findViewById(R.id.ll_search_record_key_container);
		llRecordSearchDianPingContainer = (LinearLayout) headerView
				.findViewById(R.id.ll_search_record_dian_ping_container);
		llSearchKeyTip = (LinearLayout) headerView
				.findViewById(R.id.ll_search_record_key_tip);
		llSearchDianPingTip = (LinearLayout) headerView
				.findViewById(R.id.ll_search_record_dian_ping_tip);

		tvSearchKeyTip = (TextView) headerView
				.findViewById(R.id.search_record_key_tip);
		tvSearchDianPingTip = (TextView) headerView
				.findViewById(R.id.search_record_dian_ping_tip);

		tvNoResult = (TextView) headerView.findViewById(R.id.tv_no_result);
		llTabDp = (LinearLayout) headerView.findViewById(R.id.ll_tab_dp);

		llTabLocation = (LinearLayout) headerView
				.findViewById(R.id.ll_tab_location);
		tvTabCursorDp = (TextView) headerView.findViewById(R.id.tv_tab_cursor_dp);
		tvTabCursorLocation = (TextView) headerView.findViewById(R.id.tv_tab_cursor_location);
		tvTabCurrentCity = (TextView) headerView.findViewById(R.id.tv_tab_current_city);
		btnTabSelectCity = (Button) headerView.findViewById(R.id.btn_re_select_city);
		tvClearRecord = (TextView) headerView.findViewById(R.id.tv_clear_record);
		tvClearRecord.setOnClickListener(this);
		llTabDp.setOnClickListener(this);
		llTabLocation.setOnClickListener(this);
		btnTabSelectCity.setOnClickListener(this);
	}

	/**
	 * The footer holds only the "no more" text that the result handlers show and hide.
	 */
	private void initFooterView() {
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.item_of_add_party_location_tip, null);
		ptrvLbs.getRefreshableView().addFooterView(footerView);
		tvNoMore = (TextView) footerView.findViewById(R.id.tv_no_more);
	}

	private void initBaiduData() {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		initListener();
		LatLng center = new LatLng(0, 0);
		MapStatus ms = new MapStatus.Builder().overlook(0).target(center)
				.zoom(18).build();
		MapStatusUpdateFactory.newMapStatus(ms);

		// Both search objects report to this activity's callbacks and are destroyed in onDestroy.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * Loads the saved keyword history and picked-business history into the in-memory lists. Each
	 * header section is shown only when its list is not empty, and rows are built only in that
	 * case.
	 */
	private void initRecord() {
		// 记录关键词部分
		ArrayList<DPSearchRecord> dpSearchRecords = mDianPingInfoManager
				.getDPSearchKeyRecordsFromFile();
		if (dpSearchRecords != null && dpSearchRecords.size() > 0) {
			mSearchRecords.addAll(dpSearchRecords);
		}

		if (mSearchRecords.size() > 0) {
			llSearchKeyTip.setVisibility(View.VISIBLE);
			tvSearchKeyTip.setVisibility(View.VISIBLE);
			llRecordSearchKeyContainer.setVisibility(View.VISIBLE);
			bindRecord();
		} else {
			llSearchKeyTip.setVisibility(View.GONE);
			tvSearchKeyTip.setVisibility(View.GONE);
			llRecordSearchKeyContainer.setVisibility(View.GONE);
		}

		// 记录点评部分
		ArrayList<DPAndBdInfo> dPAndBdInfos = mDianPingInfoManager
				.getDPRecordsFromFile();
		if (dPAndBdInfos != null && dPAndBdInfos.size() > 0) {
			mSelectRecords.addAll(dPAndBdInfos);
		}

		if (mSelectRecords.size() > 0) {
			llSearchDianPingTip.setVisibility(View.VISIBLE);
			tvSearchDianPingTip.setVisibility(View.VISIBLE);
			llRecordSearchDianPingContainer.setVisibility(View.VISIBLE);
			bindDianPingRecord();
			Log.i("test2 abcdefg", "3333333333333333333");
		} else {
			llSearchDianPingTip.setVisibility(View.GONE);
			tvSearchDianPingTip.setVisibility(View.GONE);
			llRecordSearchDianPingContainer.setVisibility(View.GONE);
			Log.i("test2 abcdefg", "44444444444444444");
		}
	}

	/**
	 * Adds one header row per keyword record. A type 0 row switches to DP mode with the city
	 * stored in the record; a type 1 row switches to BD mode and clears the city. Rows of any
	 * other type get no click listener.
	 */
	private void bindRecord() {
		for (final DPSearchRecord dpSearchRecord : mSearchRecords) {
			View searchKey = LayoutInflater.from(this).inflate(
					R.layout.item_record_search_key, null);

			TextView key = (TextView) searchKey
					.findViewById(R.id.tv_record_key);

			key.setText(dpSearchRecord.getSearchKey() + "");

			switch (dpSearchRecord.getType()) {
			case 0:
				searchKey.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 设置模式为大众点评，并搜索
						strCurrentCity = dpSearchRecord.getSearchCity();
						nCurrentSearchMode = SEARCH_MODE_DP;
						setCurrentMode(nCurrentSearchMode);
						setSearchMode(nCurrentSearchMode);

						edtSearch.setText(dpSearchRecord.getSearchKey() + "");

						// doPullRefreshing runs onPullDownToRefresh, so a history row searches
						// through the same path as a manual pull.
						ptrvLbs.doPullRefreshing(true, 0);
					}
				});
				break;
			case 1:
				searchKey.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 设置模式为百度地图，并搜索
						strCurrentCity = "";
						nCurrentSearchMode = SEARCH_MODE_BD;
						setCurrentMode(nCurrentSearchMode);
						setSearchMode(nCurrentSearchMode);

						edtSearch.setText(dpSearchRecord.getSearchKey() + "");

						ptrvLbs.doPullRefreshing(true, 0);
					}
				});
				break;

			default:
				break;
			}

			llRecordSearchKeyContainer.addView(searchKey);
		}
	}

	/**
	 * Adds one header row per picked record. Type 1 rows show name and address and have no click
	 * action. Type 0 rows with business info show photo, rating, name, address and distance, and a
	 * tap returns the business just as onItemClick does.
	 */
	private void bindDianPingRecord() {
		Log.i("test2 qqqqqqqqqqqqqqq", "1111111111111111111");
		for (final DPAndBdInfo dpAndBdInfo : mSelectRecords) {
			Log.i("test2 qqqqqqqqqqqqqqq", "1111111111111111111");

			final int type = dpAndBdInfo.getType();

			View convertView = null;

			switch (type) {
			case 1:
				Log.i("test2 qqqqqqqqqqqqqqq", "1111111111111111111");
				convertView = LayoutInflater.from(this).inflate(
						R.layout.item_of_add_party_location, null);
				TextView tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				TextView tvAddress = (TextView) convertView
						.findViewById(R.id.tv_address);

				tvName.setText(dpAndBdInfo.getName());
				tvAddress.setText(dpAndBdInfo.getAddress());

				break;

			case 0:
				Log.i("test2 qqqqqqqqqqqqqqq", "1111111111111111111");
				convertView = LayoutInflater.from(this).inflate(
						R.layout.item_dianping_business, null);
				ImageView ivSubject = (ImageView) convertView
						.findViewById(R.id.iv_subject);

				ImageView ivRating = (ImageView) convertView
						.findViewById(R.id.iv_rating);

				TextView tvSubjectName = (TextView) convertView
						.findViewById(R.id.tv_subject_name);

				TextView tvSubjectLocation = (TextView) convertView
						.findViewById(R.id.tv_subject_location);

				TextView tvDistance = (TextView) convertView
						.findViewById(R.id.tv_distance);

				if (dpAndBdInfo.getDianPingInfo() != null) {
					final DianPingInfo dianPingInfo = dpAndBdInfo
							.getDianPingInfo();
					ImageLoader.getInstance().displayImage(
							dianPingInfo.getS_photo_url(), ivSubject,
							mDisOptions);
					ImageLoader.getInstance().displayImage(
							dianPingInfo.getRating_s_img_url(), ivRating);

					if (dianPingInfo.getName() != null) {
						tvSubjectName.setText(dianPingInfo.getName());
					} else {
						tvSubjectName.setText("");
					}

					if (dianPingInfo.getAddress() != null) {
						tvSubjectLocation.setText(dianPingInfo.getAddress());
					} else {
						tvSubjectLocation.setText("");
					}

					// A value of -1 means no distance. Other values are treated as meters, so 1500
					// shows as "1.5km".
					if (dianPingInfo.getDistance() != -1) {
						float f = (float) dianPingInfo.getDistance() / 1000;
						tvDistance.setText(f + "km");
					} else {
						tvDistance.setText("");
					}

					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent data = new Intent();

							data.putExtra("latitude",
									dianPingInfo.getLatitude());
							data.putExtra("longitude",
									dianPingInfo.getLongitude());

							// The record itself is put in the result, so the caller gets the same
							// DPAndBdInfo stored in the history.
							data.putExtra("dp_bd_info", dpAndBdInfo);
							data.putExtra("data_type", type);

							setResult(RESULT_OK, data);
							finish();
						}
					});
				}

				break;

			default:
				break;
			}
			if (convertView != null) {
				llRecordSearchDianPingContainer.addView(convertView);
			}
		}

	}

	private void initListener() {
	}

	/**
	 * Makes the DP request on a new thread and hands the parsed page to mUIHandler:
	 * GET_DIANPING_DATA_SUCCESS for a pull down, GET_MORE_DIANPING_DATA_SUCCESS for a pull up, and
	 * ERROR on a bad status, an empty reply or a parse failure.
	 */
	private void getDianPingData(final boolean isRefresh) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("platform", "2");
				paramMap.put("city", strCurrentCity + "");
				paramMap.put("category", getString(R.string.rich_foood));
				paramMap.put("keyword", edtSearch.getText().toString() + "");
				// The API page number is one more than the pages loaded, so the first search of a
				// keyword sends page 1.
				paramMap.put("page", (nPageIndex + 1) + "");

				String strResult = "";

				strResult = DianPingApiTool.requestApi(apiUrl,
						app.dianPingAppKey, app.dianPingAppSecret, paramMap);

				Log.i("test2 点评", strResult + "");

				if (strResult != null && !strResult.equals("")) {
					ObjectMapper objectMapper = new ObjectMapper();
					DianPingInfoStruct dianPingInfoStruct;
					try {
						dianPingInfoStruct = objectMapper.readValue(strResult,
								DianPingInfoStruct.class);
						String strStatus = dianPingInfoStruct.getStatus();
						// Only the status "OK" counts as success. Any other status, and an empty
						// response, post ERROR so the pull indicators stop. A parse exception
						// also posts ERROR.
						if (strStatus != null && strStatus.equals("OK")) {
							if (isRefresh) {
								Message mess = mUIHandler
										.obtainMessage(GET_DIANPING_DATA_SUCCESS);
								mess.obj = dianPingInfoStruct;
								mess.sendToTarget();
							} else {
								Message mess = mUIHandler
										.obtainMessage(GET_MORE_DIANPING_DATA_SUCCESS);
								mess.obj = dianPingInfoStruct;
								mess.sendToTarget();
							}
						} else {
							Message mess = mUIHandler.obtainMessage(ERROR);
							mess.sendToTarget();
						}

					} catch (JsonParseException e) {

						e.printStackTrace();
						mUIHandler.obtainMessage(ERROR).sendToTarget();
					} catch (JsonMappingException e) {

						e.printStackTrace();
						mUIHandler.obtainMessage(ERROR).sendToTarget();
					} catch (IOException e) {

						e.printStackTrace();
						mUIHandler.obtainMessage(ERROR).sendToTarget();
					}
				} else {
					Message mess = mUIHandler.obtainMessage(ERROR);
					mess.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * The city is taken whenever the picker returns an Intent, whatever the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_SELECT_CITY:
			if (data != null) {
				strCurrentCity = data.getStringExtra("city_name");
				tvTabCurrentCity.setText(strCurrentCity + "");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Dispatches clicks for the top bar, the mode panel and the header tabs by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.tv_search:
			String strKey = edtSearch.getText().toString();

			// Text that is only spaces passes this check, but onPullDownToRefresh and addRecord
			// both skip blank keywords.
			if (strKey != null && !strKey.equals("")) {
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				tvNoResult.setVisibility(View.GONE);
				tvNoMore.setVisibility(View.GONE);
				ptrvLbs.showFooterView();

				// The pull-down path runs the search, and addRecord then puts the keyword at the
				// top of the history.
				ptrvLbs.doPullRefreshing(true, 0);
				addRecord();
			}

			break;

		case R.id.rl_search_restaurant:
			setSearchMode(SEARCH_MODE_DP);
			break;

		case R.id.tv_search_by_dianping:
			Intent intent = new Intent(this, DPCityListActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
			break;

		case R.id.rl_search_site:
			setSearchMode(SEARCH_MODE_BD);
			break;

		// In DP mode the panel stays open until a city is chosen. Otherwise the panel animates out
		// and the mode and city are saved so the next visit restores them.
		case R.id.tv_search_mode_close:
			if (nCurrentSearchMode == SEARCH_MODE_DP
					&& (strCurrentCity == null || strCurrentCity.equals(""))) {
				DialogUtil
						.showInfoDialogSimple(
								this,
								getString(R.string.tip_title),
								getString(R.string.plaese_select_city_1));
			} else {
				setCurrentMode(nCurrentSearchMode);
				llSearchMode.setVisibility(View.INVISIBLE);
				llSearchMode.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_top_out));
				mDianPingInfoManager.saveToPreference(nCurrentSearchMode,
						strCurrentCity);
			}
			break;

		case R.id.ll_tab_dp:

			// Tapping the DP tab while already in DP mode opens the city picker; from BD mode it
			// only switches modes.
			if (nCurrentSearchMode == SEARCH_MODE_DP) {
				setSearchMode(SEARCH_MODE_DP);
				setCurrentMode(nCurrentSearchMode);
				Intent intentCity = new Intent(this, DPCityListActivity.class);
				startActivityForResult(intentCity, REQUEST_CODE_SELECT_CITY);
			} else {
				setSearchMode(SEARCH_MODE_DP);
				setCurrentMode(nCurrentSearchMode);
			}

			break;

		case R.id.btn_re_select_city:
			setSearchMode(SEARCH_MODE_DP);
			setCurrentMode(nCurrentSearchMode);
			Intent intentReCity = new Intent(this, DPCityListActivity.class);
			startActivityForResult(intentReCity, REQUEST_CODE_SELECT_CITY);
			break;

		case R.id.ll_tab_location:
			setSearchMode(SEARCH_MODE_BD);
			setCurrentMode(nCurrentSearchMode);
			break;

		// Only the in-memory keyword list and its rows are cleared; onDestroy then saves the empty
		// list.
		case R.id.tv_clear_record:
			mSearchRecords.clear();
			llRecordSearchKeyContainer.removeAllViews();
			llSearchKeyTip.setVisibility(View.GONE);
			tvSearchKeyTip.setVisibility(View.GONE);
			llRecordSearchKeyContainer.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Hides the soft keyboard before the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		super.onPause();
	}

	/**
	 * Releases both Baidu search objects, saves the mode, city and both histories, and drops
	 * handler messages that are still queued.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mPoiSearch.destroy();
		mSearch.destroy();

		if (mDianPingInfoManager != null) {
			mDianPingInfoManager.saveToPreference(nCurrentSearchMode,
					strCurrentCity);
		}

		if (mSearchRecords != null) {
			mDianPingInfoManager.saveToFile(JsonUtils.genJson(mSearchRecords),
					2);
		}

		if (mSelectRecords != null) {
			mDianPingInfoManager.saveToFile(JsonUtils.genJson(mSelectRecords),
					3);
		}

		if (mUIHandler != null) {
			mUIHandler.removeMessages(ERROR);
			mUIHandler.removeMessages(GET_DIANPING_DATA_SUCCESS);
			mUIHandler.removeMessages(GET_MORE_DIANPING_DATA_SUCCESS);
			mUIHandler.removeMessages(GET_BAIDU_WEB_DATA_SUCCESS);
		}
	}

	/**
	 * Stores the mode and restyles both the panel and the header tabs to match it. Only DP mode
	 * makes the city selector clickable, and an unknown mode leaves everything unchanged.
	 */
	private void setSearchMode(int mode) {

		switch (mode) {
		case SEARCH_MODE_DP:
			ColorStateList colorSelectCityTitle = getResources()
					.getColorStateList(
							R.color.click_text_location_search_mode_select_city);
			nCurrentSearchMode = SEARCH_MODE_DP;
			// 设置绘制文本的颜色
			tvSearchModeDP.setTextColor(Color.parseColor("#01b5ea"));
			tvSelectCity.setTextColor(colorSelectCityTitle);
			tvSelectCity.setClickable(true);

			tvSearchModeBD.setTextColor(Color.parseColor("#333333"));

			tvCursorDP.setVisibility(View.VISIBLE);
			tvCursorBD.setVisibility(View.INVISIBLE);

			tvTabCursorDp.setVisibility(View.VISIBLE);
			tvTabCursorLocation.setVisibility(View.INVISIBLE);

			break;

		case SEARCH_MODE_BD:
			nCurrentSearchMode = SEARCH_MODE_BD;
			tvSearchModeDP.setTextColor(Color.parseColor("#333333"));
			tvSelectCity.setTextColor(Color.parseColor("#333333"));
			tvSelectCity.setClickable(false);

			tvSearchModeBD.setTextColor(Color.parseColor("#01b5ea"));

			tvCursorDP.setVisibility(View.INVISIBLE);
			tvCursorBD.setVisibility(View.VISIBLE);

			tvTabCursorDp.setVisibility(View.INVISIBLE);
			tvTabCursorLocation.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}
	}

	/**
	 * Shows strCurrentCity on the header label, or a "please select a city" prompt when it is null
	 * or empty; the mode argument has no effect.
	 */
	private void setCurrentMode(int mode) {

		if (strCurrentCity != null && !strCurrentCity.equals("")) {
			tvTabCurrentCity.setText(strCurrentCity);
		} else {
			tvTabCurrentCity.setText(getString(R.string.plaese_select_city));
		}
	}

	/**
	 * Appends a page of nearby POIs to mList without clearing it; the geocode callbacks clear the
	 * list before the first page. A null result or RESULT_NOT_FOUND ends paging and shows the
	 * no-result text if the list is empty, or the "no more" text if it is not.
	 */
	@Override
	public synchronized void onGetPoiResult(PoiResult result) {
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {

			ptrvLbs.onPullDownRefreshComplete();
			// 停止上拉刷新
			ptrvLbs.onPullUpRefreshComplete();
			ptrvLbs.setHasMoreData(false);

			if (mList.size() == 0) {
				tvNoResult.setVisibility(View.VISIBLE);
				ptrvLbs.showFooterView();
			} else {
				tvNoResult.setVisibility(View.GONE);
				tvNoMore.setVisibility(View.VISIBLE);
				ptrvLbs.dismissFooterView();
			}
			mAdapter.notifyDataSetChanged();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			for (PoiInfo poiInfo : result.getAllPoi()) {
				DPAndBdInfo mDPAndBdInfo = new DPAndBdInfo();
				// Type 1 marks a Baidu POI; onItemClick returns its own latitude and longitude.
				mDPAndBdInfo.setType(1);
				mDPAndBdInfo.setName(poiInfo.name);
				mDPAndBdInfo.setCity(poiInfo.city);
				mDPAndBdInfo.setAddress(poiInfo.address);
				
				if (poiInfo != null) {
					mDPAndBdInfo.setLatitude(poiInfo.location.latitude);
					mDPAndBdInfo.setLongitude(poiInfo.location.longitude);
				}
				
				mList.add(mDPAndBdInfo);
			}

			// The page count moves on only while rows exist. After a first page of 20 it becomes
			// 1, so the next pull up asks for page 1.
			if (mList.size() > 0) {
				nPageIndex++;
			}

			mAdapter.notifyDataSetChanged();

			ptrvLbs.onPullDownRefreshComplete();
			ptrvLbs.onPullUpRefreshComplete();

			// An empty page is taken as the end of the results; otherwise the list allows another
			// pull up.
			if (result.getAllPoi() == null
					|| result.getAllPoi().size() == 0) {
				ptrvLbs.setHasMoreData(false);

				if (mList.size() == 0) {
					tvNoResult.setVisibility(View.VISIBLE);
					ptrvLbs.showFooterView();
				} else {
					tvNoResult.setVisibility(View.GONE);
					tvNoMore.setVisibility(View.VISIBLE);
					ptrvLbs.dismissFooterView();
				}

			} else {
				ptrvLbs.setHasMoreData(true);
			}

			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
		}
	}

	/**
	 * Fetches the web geocoder reply for the keyword on a new thread. It keeps the text from the
	 * first opening brace, which drops the callback wrapper the URL asks for, and posts the parsed
	 * struct only when its status is "0". An IOException is only printed.
	 */
	private void getBaiduWebData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = baiduWebUrl + edtSearch.getText().toString();
				try {
					String strResult = HttpUrlConnectionUtils.get(url, "");

					strResult = strResult.substring(strResult.indexOf("{"),
							strResult.lastIndexOf("}"));

					if (strResult != null && !strResult.equals("")) {

						ObjectMapper objectMapper = new ObjectMapper();
						BaiduWebStruct baiduWebStruct = objectMapper
								.readValue(strResult, BaiduWebStruct.class);

						String strStatus = baiduWebStruct.getStatus();

						if (strStatus != null && strStatus.equals("0")) {
							Message mess = mUIHandler
									.obtainMessage(GET_BAIDU_WEB_DATA_SUCCESS);
							mess.obj = baiduWebStruct;
							mess.sendToTarget();
						}
					}

				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * A type 1 row returns its own coordinates. A type 0 row returns the business coordinates and
	 * also moves that business to the front of the picked history before the activity finishes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表带有头部和底部视图，点击它们时没有对应的数据项
		if (mList == null || position < 1 || position > mList.size()
				|| mList.get(position - 1) == null) {
			return;
		}

		int type = mList.get(position - 1).getType();

		switch (type) {
		case 1:

			if (mList.get(position - 1) != null) {
				Intent data = new Intent();

				data.putExtra("latitude",
						mList.get(position - 1).getLatitude());
				data.putExtra("longitude", mList.get(position - 1)
						.getLongitude());

				data.putExtra("dp_bd_info", mList.get(position - 1));
				data.putExtra("data_type", 1);

				setResult(RESULT_OK, data);
				finish();
			}
			break;
		case 0:
			if (mList.get(position - 1).getDianPingInfo() != null) {
				DianPingInfo dianPingInfo = mList.get(position - 1)
						.getDianPingInfo();

				Intent data = new Intent();

				data.putExtra("latitude", dianPingInfo.getLatitude());
				data.putExtra("longitude", dianPingInfo.getLongitude());

				data.putExtra("dp_bd_info", mList.get(position - 1));
				data.putExtra("data_type", 0);

				setResult(RESULT_OK, data);

				// 这里要记录要获取热门点击
				ArrayList<Integer> deletePositions = new ArrayList<Integer>();
				String strId = dianPingInfo.getBusiness_id();

				// Matching indices go in at the front of the list, so they are in descending order
				// and each removal leaves the lower indices valid. Matches at 1 and 4 give [4, 1].
				// delPos is an int, so remove works by index, not by object.
				for (int i = 0; i < mSelectRecords.size(); i++) {
					DPAndBdInfo selectRecord = mSelectRecords.get(i);
					if (selectRecord.getDianPingInfo() != null
							&& selectRecord.getDianPingInfo().getBusiness_id() != null
							&& !selectRecord.getDianPingInfo().getBusiness_id()
									.equals("")
							&& selectRecord.getDianPingInfo().getBusiness_id()
									.equals(strId)) {
						deletePositions.add(0, i);
					}
				}

				for (int delPos : deletePositions) {
					mSelectRecords.remove(delPos);
				}

				// 直接将当前的点击项添加至list的顶端
				mSelectRecords.add(0, mList.get(position - 1));

				finish();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Records the trimmed keyword at the front of the history. The record is type 0 with its city
	 * only in DP mode with a city chosen, and type 1 otherwise. Older entries with the same
	 * keyword are removed whatever their type.
	 */
	private void addRecord() {
		// 添加搜索记录
		Log.i("test2 zzzzzzzzzz", "11111111111111");
		if (edtSearch.getText().toString() != null
				&& !edtSearch.getText().toString().trim().equals("")) {

			Log.i("test2 zzzzzzzzzz", "222222222222222");
			DPSearchRecord newDpSearchRecord = new DPSearchRecord();

			if (nCurrentSearchMode == SEARCH_MODE_DP
					&& strCurrentCity != null && !strCurrentCity.equals("")) {
				Log.i("test2 zzzzzzzzzz", "333333333333333");
				newDpSearchRecord.setType(0);
				newDpSearchRecord.setSearchKey(edtSearch.getText().toString()
						.trim());
				newDpSearchRecord.setSearchCity(strCurrentCity);
			} else {
				Log.i("test2 zzzzzzzzzz", "444444444444444");
				newDpSearchRecord.setType(1);
				newDpSearchRecord.setSearchKey(edtSearch.getText().toString()
						.trim());
				newDpSearchRecord.setSearchCity(strCurrentCity);
			}

			ArrayList<Integer> readyToDelPositions = new ArrayList<Integer>();
			// Indices are collected in descending order, as in onItemClick, so the removals below
			// do not shift the ones still to come.
			for (int i = 0; i < mSearchRecords.size(); i++) {
				DPSearchRecord prDpSearchRecord = mSearchRecords.get(i);
				String strSearchKey = prDpSearchRecord.getSearchKey();
				if (strSearchKey != null
						&& strSearchKey.equals(edtSearch.getText().toString()
								.trim())) {
					readyToDelPositions.add(0, i);
				}
				Log.i("test2 zzzzzzzzzz", "555555555555");
			}

			for (int removePosition : readyToDelPositions) {
				mSearchRecords.remove(removePosition);
			}
			Log.i("test2 zzzzzzzzzz", "66666666666");
			mSearchRecords.add(0, newDpSearchRecord);
		}

	}

	/**
	 * Returns true for any non-empty text, so the action is consumed even when it is not a search.
	 * Only IME_ACTION_SEARCH runs the same steps as the search button.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean bIsOnAction = false;
		String strResult = v.getText().toString();
		if (strResult != null && !strResult.equals("")) {
			bIsOnAction = true;
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				tvNoResult.setVisibility(View.GONE);
				tvNoMore.setVisibility(View.GONE);
				ptrvLbs.showFooterView();

				ptrvLbs.doPullRefreshing(true, 0);
				addRecord();
				break;

			default:
				break;
			}
		}
		return bIsOnAction;
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {

	}

	/**
	 * If geocoding fails, the list is cleared and a nearby search runs around the current mLatLng.
	 * If it succeeds, the found point is passed to the reverse geocoder.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			mList.clear();
			mPoiSearch.searchNearby(new PoiNearbySearchOption().location(mLatLng).keyword("" + edtSearch.getText())
					.pageNum(nPageIndex).pageCapacity(20));
			Log.i("test3 onGetGeoCodeResult", "00000000000000");
			return;
		}
		LatLng ptCenter = new LatLng(result.getLocation().latitude,
				result.getLocation().longitude);

		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));// Geo搜索

	}

	/**
	 * Clears the list and, when the reverse lookup has POIs, adds one type 1 entry named after the
	 * city at the first POI's location, so that entry heads the results. If the keyword contains
	 * the city name, mLatLng moves to that POI before the nearby search; otherwise the search
	 * stays around the old center.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		mList.clear();

		Log.i("test3 onGetRever", "1111111111");
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			mAdapter.notifyDataSetChanged();
		}

		if (result != null && result.getPoiList() != null && result.getPoiList().size() > 0) {
			String city = result.getAddressDetail().city;

			Log.i("test2 city bb" ,JsonUtils.genJson(result.getPoiList()));

			PoiInfo poiInfo = result.getPoiList().get(0);
			
			DPAndBdInfo mDPAndBdInfo = new DPAndBdInfo();
			mDPAndBdInfo.setType(1);
			Log.i("test2 city" , poiInfo.city + "....");
			
			mDPAndBdInfo.setName(city);
			mDPAndBdInfo.setCity(city);
			mDPAndBdInfo.setAddress(city);
			
			if (poiInfo != null) {
				mDPAndBdInfo.setLatitude(poiInfo.location.latitude );
				mDPAndBdInfo.setLongitude(poiInfo.location.longitude);
			}
			
			mList.add(mDPAndBdInfo);
			mAdapter.notifyDataSetChanged();
			
			// A keyword that contains the city name is taken as a place in that city, so the
			// search center moves there. The new mLatLng also serves later pull ups.
			if (edtSearch.getText().toString().contains(city)) {
				mLatLng = new LatLng(poiInfo.location.latitude,
						poiInfo.location.longitude);
				mPoiSearch.searchNearby(new PoiNearbySearchOption().location(mLatLng).keyword("" + edtSearch.getText())
						.pageNum(nPageIndex).pageCapacity(20));
				
				return;
			}
		}

		mPoiSearch.searchNearby(new PoiNearbySearchOption().location(mLatLng).keyword("" + edtSearch.getText())
				.pageNum(nPageIndex).pageCapacity(20));
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		
	}
}
