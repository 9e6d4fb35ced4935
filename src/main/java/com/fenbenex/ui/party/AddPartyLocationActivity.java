/*
 * Lets the user pick a party location on a Baidu map and returns it to the calling screen. The
 * first location fix centres the map, and each finished pan reverse-geocodes the centre into the
 * address label and reloads a pull-to-refresh list of nearby food businesses from the Dianping
 * API. The API is called on worker threads, and results come back to the UI thread through
 * mUIHandler. A search screen, list clicks and map pans all write the shared selection
 * mSelectLatLng and mSelectDpAndBdInfo, and a confirm returns that selection with the address.
 * Chosen Dianping records are kept as a history that is loaded at start and saved in onDestroy.
 */
package com.fenbenex.ui.party;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.AddPartyLocationAdapter;
import com.fenbenex.bean.DPAndBdInfo;
import com.fenbenex.bean.DianPingInfo;
import com.fenbenex.bean.DianPingInfoManager;
import com.fenbenex.bean.DianPingInfoStruct;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DianPingApiTool;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for clicks, POI and suggestion results, geocoder results, list
 * item clicks and the adapter's select callback, so every callback reads and writes the fields
 * below.
 */
public class AddPartyLocationActivity extends BaseActivity implements View.OnClickListener,
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener, AdapterView.OnItemClickListener, 
		OnGetGeoCoderResultListener, AddPartyLocationAdapter.OnSelectDpListener {

	private Button btnBack;
	private Button btnOk;
	private Button btnAddressOk;
	private Button btnShowMapFullscreen;
	private TextView tvTitle;
	private MapView mMapView;
	private PullToRefreshListView ptrvLbs;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor mBitmapDescriptor;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private TextView tvCurLocAddress;
	private LinearLayout llContainer;
	private RelativeLayout rlMapContainer;
	
	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Only the first fix moves the map and starts a load; the later fixes that arrive every 1000
	 * ms are ignored once this is false.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	public MyLocationListenner myListener = new MyLocationListenner();
	
	// 选中经纬度坐标
	private LatLng mSelectLatLng;
	// 定位的经纬度坐标
	private LatLng mLocationLatLng;
	// 定位的城市
	private String strLocationCity;
	
	private Marker mMarker;
	
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private GeoCoder mGeoCoder = null;
	private ArrayAdapter<String> sugAdapter = null;
	
	private MyApplication app;
	/**
	 * Rows shown by the list: type 0 wraps a Dianping business and type 1 holds a Baidu POI's
	 * name, city, address and coordinates.
	 */
	private List<DPAndBdInfo> mList;
	private AddPartyLocationAdapter mAdapter;
	/**
	 * Number of API pages already loaded, so each request asks for page nPageIndex + 1; a
	 * pull-down refresh resets it to 0.
	 */
	private int nPageIndex = 0;
	/**
	 * True when the current load replaces the list and false when it appends; onGetPoiResult also
	 * reads it.
	 */
	private boolean bIsRefresh = true;
	/**
	 * Cleared before a move made by code so that the next onMapStatusChangeFinish updates the
	 * address but skips the list reload; that listener sets it back to true after every finish.
	 */
	private boolean bNeedRefresh = true;
	/**
	 * 0 while the map has its normal height; otherwise it holds the saved height while the map
	 * container is stretched to MATCH_PARENT.
	 */
	private int nMapContainerHeight = 0;
	
	private String apiUrl = "http://api.dianping.com/v1/business/find_businesses";
	private DianPingInfoManager mDianPingInfoManager;
	/**
	 * History of chosen records, newest at index 0, loaded in initData, reordered in onSelectDp
	 * and written back in onDestroy.
	 */
	private ArrayList<DPAndBdInfo> mSelectRecords;
	/**
	 * Set by clicks on type 0 rows and by the search screen's result, and returned as the
	 * "dp_bd_info" extra.
	 */
	private DPAndBdInfo mSelectDpAndBdInfo;
	
	/**
	 * Message codes that worker threads post to mUIHandler.
	 */
	private static final int ERROR = 1;
	private static final int GET_DIANPING_DATA_SUCCESS = 2;
	private static final int GET_MORE_DIANPING_DATA_SUCCESS = 3;
	private static final int GET_DIANPING_DATA_SUCCESS_1 = 4;
	
	/**
	 * The Handler is built during field initialisation on the activity's main thread, so
	 * handleMessage runs where the list and adapter may be touched.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ERROR:
				// A null or empty response, or a failed or non-OK plain request, arrives here. It just stops the spinners and
				// leaves the list as it was.
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				break;

			// A first page replaces the list. Example: total_count 45 with 20 rows received leaves
			// 20 < 45, so more data stays enabled.
			case GET_DIANPING_DATA_SUCCESS:
				if (msg.obj != null) {
					DianPingInfoStruct struct = (DianPingInfoStruct) msg.obj;
					ArrayList<DianPingInfo> dianPingInfos = struct.getBusinesses();
					mList.clear();
					
					// The page counter advances here on the UI thread, so the next pull-up asks
					// for the page after this one.
					nPageIndex += 1;
					for (DianPingInfo dianPingInfo : dianPingInfos) {
						DPAndBdInfo dAndBdInfo = new DPAndBdInfo();
						dAndBdInfo.setType(0);
						dAndBdInfo.setDianPingInfo(dianPingInfo);
						
						mList.add(dAndBdInfo);
					}
					mAdapter.notifyDataSetChanged();
					
					int pageCount = struct.getCount();
					int allCount = struct.getTotal_count();
					// The accumulated list size is compared with the server total. Example: pages
					// of 20, 20 and 5 give 45, which equals a total of 45, so pull-up loading
					// ends.
					if (mList.size() < allCount) {
						ptrvLbs.onPullDownRefreshComplete();
						ptrvLbs.onPullUpRefreshComplete();
						ptrvLbs.setHasMoreData(true);
					} else {
						ptrvLbs.onPullDownRefreshComplete();
						ptrvLbs.onPullUpRefreshComplete();
						ptrvLbs.setHasMoreData(false);
					}
				}
				break;

			// A later page appends to the list without clearing it.
			case GET_MORE_DIANPING_DATA_SUCCESS:
				if (msg.obj != null) {
					DianPingInfoStruct struct = (DianPingInfoStruct) msg.obj;
					ArrayList<DianPingInfo> dianPingInfos = struct.getBusinesses();
					
					nPageIndex += 1;
					for (DianPingInfo dianPingInfo : dianPingInfos) {
						DPAndBdInfo dAndBdInfo = new DPAndBdInfo();
						dAndBdInfo.setType(0);
						dAndBdInfo.setDianPingInfo(dianPingInfo);
						
						mList.add(dAndBdInfo);
					}
					mAdapter.notifyDataSetChanged();
					
					int pageCount = struct.getCount();
					int allCount = struct.getTotal_count();
					if (mList.size() < allCount) {
						ptrvLbs.onPullDownRefreshComplete();
						ptrvLbs.onPullUpRefreshComplete();
						ptrvLbs.setHasMoreData(true);
					} else {
						ptrvLbs.onPullDownRefreshComplete();
						ptrvLbs.onPullUpRefreshComplete();
						ptrvLbs.setHasMoreData(false);
					}
				}
				break;
		
			}
		};
	};
	
	/**
	 * Request code for the search screen, matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_LOCATION_SEARCH = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_party_location);
		
		// initData creates mAdapter before initView attaches it, and initBaiduData starts location
		// last because the location listener uses ptrvLbs and tvCurLocAddress from initView.
		initData();
		initView();
		initBaiduData();
	}
	
	private void initData() {
		app = (MyApplication) getApplication();
		mList = new ArrayList<DPAndBdInfo>();
		mAdapter = new AddPartyLocationAdapter(this, mList);
		mAdapter.setOnSelectDpListener(this);
		sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
		mDianPingInfoManager = new DianPingInfoManager(this);
		mSelectRecords = new ArrayList<DPAndBdInfo>();
		
		// A null or empty saved history leaves mSelectRecords empty.
		ArrayList<DPAndBdInfo> dPAndBdInfos = mDianPingInfoManager.getDPRecordsFromFile();
		if (dPAndBdInfos != null && dPAndBdInfos.size() > 0) {
			mSelectRecords.addAll(dPAndBdInfos);
		}
	}

	private void initView() {
		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		rlMapContainer = (RelativeLayout) findViewById(R.id.rl_map);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnAddressOk = (Button) findViewById(R.id.btn_address_ok);
		btnShowMapFullscreen = (Button) findViewById(R.id.btn_show_map_fullscreen);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ptrvLbs = (PullToRefreshListView) findViewById(R.id.ptrv_poi);
		ptrvLbs.getRefreshableView().setOnItemClickListener(this);
		ptrvLbs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and replaces the rows.
				bIsRefresh = true;
				nPageIndex = 0;
				getDianPingData(bIsRefresh);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps nPageIndex, so the next page is requested and appended.
				bIsRefresh = false;
				getDianPingData(bIsRefresh);
			}
		});
		ptrvLbs.getRefreshableView().setAdapter(mAdapter);
		tvCurLocAddress = (TextView) findViewById(R.id.tv_cur_address);
		
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnShowMapFullscreen.setOnClickListener(this);
		btnAddressOk.setOnClickListener(this);
		
		tvTitle.setText(getString(R.string.party_address_location));
		btnOk.setBackgroundResource(R.drawable.icon_choice_wine_search_selector);
	}
	
	private void initBaiduData() {
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);
		
		mBitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_mark);
		// 地图初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 去掉缩放控件
		dismissZoomControls();
		
		initListener();
		
		// The map starts at (0,0) with zoom 18, which keeps mSelectLatLng non-null until the first
		// fix moves it.
		mSelectLatLng = new LatLng(0.0, 0.0);
		MapStatus ms = new MapStatus.Builder().overlook(0).target(mSelectLatLng).zoom(18).build();
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.setMapStatus(msu);

		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, null));
		mBaiduMap.setMyLocationEnabled(false);
		
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// bd09ll fixes share the map's coordinate system, so a fix can be used as a map target
		// without conversion.
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// Poi搜索注册
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		// 联想搜索注册
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
	}
	
	/**
	 * Network load for a refresh or a next page. It runs on a new thread that reads mSelectLatLng
	 * and nPageIndex when it starts, and it posts a success code picked by isRefresh or ERROR.
	 */
	private void getDianPingData(final boolean isRefresh) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Map<String, String> paramMap = new HashMap<String, String>();
		    	// Map coordinates are BD-09 and are converted to GCJ-02 before they are sent;
		    	// onItemClick converts business coordinates back the other way.
		    	double[] latLng = MapUtils.Convert_BD09_To_GCJ02(mSelectLatLng.latitude, mSelectLatLng.longitude);
		    	double latitude = latLng[0];
		    	double longitude = latLng[1];
		    	
		    	paramMap.put("platform", "2");
		    	paramMap.put("offset_type", "1");
		    	paramMap.put("latitude", latitude + "");
		    	paramMap.put("longitude", longitude + "");
		        paramMap.put("category", getString(R.string.rich_foood) + "");
		        // Example: nPageIndex 0 sends "1", and after one successful page it sends "2".
		        paramMap.put("page", (nPageIndex + 1) + "");
		        paramMap.put("sort", "7");
				// requestApi is a blocking network call made with the key and secret held by
				// MyApplication, which is why it runs off the UI thread.
				String response = DianPingApiTool.requestApi(apiUrl,
						app.dianPingAppKey, app.dianPingAppSecret, paramMap);
				Log.i("test2 a", response + "");
				// A parse exception or a status other than "OK" posts ERROR, like an empty response.
				if (response != null && !response.equals("")) {
					ObjectMapper mapper = new ObjectMapper();
					DianPingInfoStruct struct = null;
					try {
						struct = mapper.readValue(response,
								DianPingInfoStruct.class);
						String status = struct.getStatus();
						if (status != null && status.equals("OK")) {
							if (isRefresh) {
								Message msg = mUIHandler.obtainMessage(GET_DIANPING_DATA_SUCCESS);
								msg.obj = struct;
								msg.sendToTarget();
							} else {
								Message msg = mUIHandler.obtainMessage(GET_MORE_DIANPING_DATA_SUCCESS);
								msg.obj = struct;
								msg.sendToTarget();
							}
						} else {
							mUIHandler.sendEmptyMessage(ERROR);
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessage(ERROR);
					} catch (JsonMappingException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessage(ERROR);
					} catch (IOException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessage(ERROR);
					}
				} else {
					Message msg = mUIHandler.obtainMessage(ERROR);
					msg.sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Same request as the one-argument overload, but pins firstData as row 0 and marks it
	 * selected. firstData must not be null, since it is dereferenced once the status is OK. On
	 * refresh the page counter is reset here, on the calling thread, before the worker starts.
	 */
	private void getDianPingData(final boolean isRefresh, final DPAndBdInfo firstData) {
		// For a refresh the reset happens before the thread starts, so the request sends page "1".
		if (isRefresh) {
			nPageIndex = 0;
		}

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Map<String, String> paramMap = new HashMap<String, String>();
		    	double[] latLng = MapUtils.Convert_BD09_To_GCJ02(mSelectLatLng.latitude, mSelectLatLng.longitude);
		    	double latitude = latLng[0];
		    	double longitude = latLng[1];
		    	
		    	paramMap.put("platform", "2");
		    	paramMap.put("offset_type", "1");
		    	paramMap.put("latitude", latitude + "");
		    	paramMap.put("longitude", longitude + "");
		        paramMap.put("category", getString(R.string.rich_foood) + "");
		        paramMap.put("page", (nPageIndex + 1) + "");
		        paramMap.put("sort", "7");
				String response = DianPingApiTool.requestApi(apiUrl,
						app.dianPingAppKey, app.dianPingAppSecret, paramMap);
				Log.i("test2 a", response + "");
				if (response != null && !response.equals("")) {
					ObjectMapper mapper = new ObjectMapper();
					DianPingInfoStruct struct = null;
					try {
						struct = mapper.readValue(response,
								DianPingInfoStruct.class);
						String status = struct.getStatus();
						if (status != null && status.equals("OK")) {
							// A record with no Dianping part, such as a Baidu POI row, skips the
							// pinning and the page is shown as received.
							if (firstData.getDianPingInfo() != null) {
								String firstId = firstData.getDianPingInfo().getBusiness_id();
								
								// 去掉与选中商户重复的一条，再把选中商户放到第一位
								if (firstId != null && !firstId.equals("")) {
									for (DianPingInfo info1 : struct.getBusinesses()) {
										if (info1 != null && firstId.equals(info1.getBusiness_id())) {
											struct.getBusinesses().remove(info1);
											// Stopping right after remove avoids a
											// ConcurrentModificationException from iterating the
											// list after changing it.
											break;
										}
									}
								}
								
								// Example: a page of 20 that already holds the selected business
								// at index 7 loses that entry and gets it back at index 0, still
								// 20 rows; if the business is absent the page grows to 21.
								struct.getBusinesses().add(0, firstData.getDianPingInfo());
								// The selection position is queued on the same handler before the
								// success message, so it is applied first.
								mUIHandler.post(new Runnable() {
									@Override
									public void run() {
										mAdapter.setnSelectPos(0);
									}
								});
							}
							if (isRefresh) {
								Message msg = mUIHandler.obtainMessage(GET_DIANPING_DATA_SUCCESS);
								msg.obj = struct;
								msg.sendToTarget();
							} else {
								Message msg = mUIHandler.obtainMessage(GET_MORE_DIANPING_DATA_SUCCESS);
								msg.obj = struct;
								msg.sendToTarget();
							}
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Message msg = mUIHandler.obtainMessage(ERROR);
					msg.sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Each finished pan or zoom makes the map centre the selection, asks the geocoder for its
	 * address, and reloads the list unless the move was started by code.
	 */
	private void initListener() {
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			public void onMapStatusChangeStart(MapStatus status) {
				
			}
			
			public void onMapStatusChangeFinish(MapStatus status) {
				mSelectLatLng = status.target;
				mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mSelectLatLng));
				
				if (bNeedRefresh) {
					// Starts a pull-down refresh of the list for the new centre.
					ptrvLbs.doPullRefreshing(true, 0);
				}
				// Reset after every finish, so a cleared flag suppresses only one reload.
				bNeedRefresh = true;
			}
			
			public void onMapStatusChange(MapStatus status) {
				
			}
		});
	}
	
	/**
	 * Looks through the map view's direct children for a ZoomControls and hides the first one
	 * found.
	 */
	private void dismissZoomControls() {
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOCATION_SEARCH:
				if (data != null) {
					// Missing extras give 0.0, and a missing data_type counts as 1, which uses the
					// coordinates unconverted.
					double latitude = data.getDoubleExtra("latitude", 0.0);
					double longitude = data.getDoubleExtra("longitude", 0.0);
					int type = data.getIntExtra("data_type", 1);
					double lati;
					double longi;
					// Type 0 results carry Dianping coordinates converted to BD-09 for the map;
					// other types are used as they are.
					if (type == 0) {
                        double[] latL = MapUtils.Convert_GCJ02_To_BD09(latitude, longitude);
                        lati = latL[0];
                        longi = latL[1];
						Log.i("test3 type==0 点评", "11111");
					} else {
						lati = latitude;
						longi = longitude;
						Log.i("test3 type==1", "11111");
					}
					Log.i("test2 onActivityResult latitude", latitude + "");
					Log.i("test2 onActivityResult longitude", longitude + "");
					mSelectLatLng = new LatLng(lati, longi);
					mSelectDpAndBdInfo = (DPAndBdInfo) data.getSerializableExtra("dp_bd_info");
					
					final MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mSelectLatLng);
					// The work runs on the main thread after a 1000 ms delay. The flag is cleared
					// before the animation so that the move's finish callback does not start a
					// plain reload alongside the pinned one.
					tvTitle.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							bNeedRefresh = false;
							mBaiduMap.animateMapStatus(u);
							getDianPingData(true, mSelectDpAndBdInfo);
						}
					}, 1000);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok: {
			// mLocationLatLng is set only by the first location fix, so search opens only after a
			// fix has arrived.
			if (mLocationLatLng == null || mSelectLatLng == null) {
				return;
			}
			Intent intent = new Intent(this, AddPartyLocationSearchActivity.class);
			intent.putExtra("latitude", mSelectLatLng.latitude);
			intent.putExtra("longitude", mSelectLatLng.longitude);
			intent.putExtra("location_city", strLocationCity);
			intent.putExtra("location_latitude", mLocationLatLng.latitude);
			intent.putExtra("location_longitude", mLocationLatLng.longitude);
			startActivityForResult(intent, REQUEST_CODE_LOCATION_SEARCH);
		}
			break;
		// Confirmation needs non-empty address text; a failed reverse geocode clears the text and
		// so blocks it.
		case R.id.btn_address_ok: {
			if (mSelectLatLng == null || tvCurLocAddress.getText() == null || tvCurLocAddress.getText().toString() == null
					|| tvCurLocAddress.getText().toString().equals("")) {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("latitude", mSelectLatLng.latitude);
			intent.putExtra("longitude", mSelectLatLng.longitude);
			intent.putExtra("address", tvCurLocAddress.getText().toString());
			intent.putExtra("dp_bd_info", mSelectDpAndBdInfo);
			setResult(RESULT_OK, intent);
			finish();
		}
			break;
			
		case R.id.btn_show_map_fullscreen: {
			// The button toggles the map height: the first press saves the height and fills the
			// parent, and the second restores it and resets the field to 0.
			if (nMapContainerHeight == 0) {
				ViewGroup.LayoutParams layoutParams = rlMapContainer.getLayoutParams();
				nMapContainerHeight = layoutParams.height;
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				rlMapContainer.setLayoutParams(layoutParams);
				btnShowMapFullscreen.setBackgroundResource(R.drawable.btn_map_down_selector);
			} else {
				ViewGroup.LayoutParams layoutParams = rlMapContainer.getLayoutParams();
				layoutParams.height = nMapContainerHeight;
				nMapContainerHeight = 0;
				rlMapContainer.setLayoutParams(layoutParams);
				btnShowMapFullscreen.setBackgroundResource(R.drawable.btn_map_up_selector);
			}
		}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	/**
	 * Location updates stop and the SDK objects are released; mMapView is set to null so that any
	 * location callback arriving later returns early.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		mGeoCoder.destroy();
		mMapView.onDestroy();
		mMapView = null;
		
		if (mSelectRecords != null && mDianPingInfoManager != null) {
			// The history is saved as JSON by the manager.
			mDianPingInfoManager.saveToFile(JsonUtils.genJson(mSelectRecords), 3);
		}
	}

	// 联想搜索
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		sugAdapter.clear();
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			if (info.key != null)
				sugAdapter.add(info.key);
		}
		sugAdapter.notifyDataSetChanged();
	}

	// Poi搜索
	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
	}

	/**
	 * Turns Baidu POI results into type 1 rows, replacing or appending according to bIsRefresh. A
	 * null or not-found result ends both spinners and turns off more data, and an
	 * ambiguous-keyword result changes nothing.
	 */
	@Override
	public synchronized void onGetPoiResult(PoiResult result) {
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			ptrvLbs.onPullDownRefreshComplete();
			ptrvLbs.onPullUpRefreshComplete();
			ptrvLbs.setHasMoreData(false);
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (bIsRefresh) {
				mList.clear();
			}
			for (PoiInfo poiInfo : result.getAllPoi()) {
				DPAndBdInfo dpAndBdInfo = new DPAndBdInfo();
				dpAndBdInfo.setType(1);
				dpAndBdInfo.setName(poiInfo.name);
				dpAndBdInfo.setCity(poiInfo.city);
				dpAndBdInfo.setAddress(poiInfo.address);
				if (poiInfo != null) {
					dpAndBdInfo.setLatitude(poiInfo.location.latitude);
					dpAndBdInfo.setLongitude(poiInfo.location.longitude);
				}
				
				mList.add(dpAndBdInfo);
			}
			// The counter advances whenever the list holds rows after adding, and whether more
			// data stays enabled depends only on this result's POI count.
			if (mList.size() > 0) {
				nPageIndex++;
			}
			mAdapter.notifyDataSetChanged();
			ptrvLbs.onPullDownRefreshComplete();
			ptrvLbs.onPullUpRefreshComplete();
			if (result.getAllPoi() == null || (result.getAllPoi() != null && result.getAllPoi().size() == 0)) {
				ptrvLbs.setHasMoreData(false);
			} else {
				ptrvLbs.setHasMoreData(true);
			}

			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
		}
	}// Poi搜索

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			if (isFirstLoc) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				isFirstLoc = false;
				
				mSelectLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				mLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				strLocationCity = location.getCity();
				final MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mSelectLatLng);
				mBaiduMap.animateMapStatus(u);

				if (location.getAddrStr() != null) {
					tvCurLocAddress.setText(location.getAddrStr() + "");
				} else {
					tvCurLocAddress.setText("");
				}
				ptrvLbs.doPullRefreshing(true, 0);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}// 定位SDK监听函数

	/**
	 * 一些操作的覆写
	 */
	private class MyPoiOverlay extends PoiOverlay {
		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			if (poi.hasCaterDetails) {
				mPoiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poi.uid));
			}
			return true;
		}
	}// 一些操作的覆写

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Log.i("test2 zzzzzzzz", "11111111111");
		if (mList != null && mList.get(position) != null) {
			Log.i("test2 zzzzzzzz", "222222222222222222");
			int type = mList.get(position).getType();
			switch (type) {
			case 0: {
				Log.i("test2 zzzzzzzz", "33333333333333");
				if (mList.get(position).getDianPingInfo() != null) {
					DianPingInfo dianPingInfo = mList.get(position).getDianPingInfo();
					bNeedRefresh = false;
					double[] latL = MapUtils.Convert_GCJ02_To_BD09(dianPingInfo.getLatitude(), dianPingInfo.getLongitude());
					double latitude = latL[0];
					double longitude = latL[1];
					LatLng latLng = new LatLng(latitude, longitude);
					mSelectLatLng = latLng;
					mSelectDpAndBdInfo = mList.get(position);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mSelectLatLng);
					mBaiduMap.animateMapStatus(u);
					Log.i("test2 zzzzzzzz onitem click", dianPingInfo.getAddress() + "");
					mAdapter.setnSelectPos(position);
					mAdapter.notifyDataSetChanged();
				}
			}
				break;

			case 1: {
				Log.i("test2 zzzzzzzz", "555555555555");
				if (mList.get(position) != null) {
					bNeedRefresh = false;
					LatLng latLng = new LatLng(mList.get(position).getLatitude(), mList.get(position).getLongitude());
					mSelectLatLng = latLng;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mSelectLatLng);
					mBaiduMap.animateMapStatus(u);
					Log.i("test2 zzzzzzzz", "66666666666");
					mAdapter.setnSelectPos(position);
					mAdapter.notifyDataSetChanged();
				}
			}
				break;
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		// An empty label blocks both confirm paths.
		if (arg0 != null && arg0.getAddress() != null) {
			tvCurLocAddress.setText(arg0.getAddress() + "");
		} else {
			tvCurLocAddress.setText("");
		}
	}

	@Override
	public void onSelectDp(int position) {
		if (mSelectLatLng == null || tvCurLocAddress.getText() == null || tvCurLocAddress.getText().toString() == null
				|| tvCurLocAddress.getText().toString().equals("")) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("latitude", mSelectLatLng.latitude);
		intent.putExtra("longitude", mSelectLatLng.longitude);
		intent.putExtra("address", tvCurLocAddress.getText().toString());
		intent.putExtra("dp_bd_info", mSelectDpAndBdInfo);
		setResult(RESULT_OK, intent);
		
		try {
			ArrayList<Integer> deletePositions = new ArrayList<Integer>();
			// If no Dianping record is selected this throws and the catch skips the history
			// update, but the result is still set and the screen still finishes.
			String businessId = mSelectDpAndBdInfo.getDianPingInfo().getBusiness_id();
			for (int i = 0; i < mSelectRecords.size(); i++) {
				DPAndBdInfo dpAndBdInfo = mSelectRecords.get(i);
				if (dpAndBdInfo.getDianPingInfo() != null && dpAndBdInfo.getDianPingInfo().getBusiness_id() != null
						&& !dpAndBdInfo.getDianPingInfo().getBusiness_id().equals("")
						&& dpAndBdInfo.getDianPingInfo().getBusiness_id().equals(businessId)) {
					// Inserting at 0 stores the indices in descending order. Example: matches at 1
					// and 4 give [4, 1], and removing 4 before 1 keeps index 1 valid; int pos
					// selects remove(int index), not remove(Object).
					deletePositions.add(0, i);
				}
			}

			// 从后往前按下标删除
			for (int pos : deletePositions) {
				mSelectRecords.remove(pos);
			}
			mSelectRecords.add(0, mSelectDpAndBdInfo);
		} catch (Exception e) {
		}

		finish();
	}
	
}
