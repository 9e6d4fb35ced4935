/*
 * Shows a pull-to-refresh list of nearby people (type 0) or of common friends of one id (type 1),
 * read from a REST endpoint on a background thread. getNearbyData builds the query from the
 * filter, paging and roaming-city fields and parses the JSON into a NearbyStruct. It then turns
 * each entry's embedded object into a typed value and posts the list to mUIHandler, which replaces
 * or extends mNearbyDatas and notifies the adapter. For type 0, a refreshed response is written to
 * a file cache that the first reLoadData shows at once, and a LocationManager fix triggers one
 * more refresh. reLoadData, setRoamingCityId and setChoiceMode use views and fields set in
 * onActivityCreated, so they need it to have run first.
 */
package com.fenbenex.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.ActionActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.NearbyFriendAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.MyObj;
import com.fenbenex.bean.NearbyData;
import com.fenbenex.bean.NearbyDataList;
import com.fenbenex.bean.NearbyFriend;
import com.fenbenex.bean.NearbyStruct;
import com.fenbenex.bean.WebPara;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.constants.AdverConstants;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.util.manager.LocationManager;
import com.fenbenex.utils.DensityUtil;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.view.CustomPopMenuView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.util.ArrayList;

public class MainNearbyFragment extends UmengCoutingBaseFragment implements
		View.OnClickListener, CustomPopMenuView.OnMainMenuClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,  LocationManager.UpdateLocationInfo,AdapterView.OnItemClickListener {
	private static final String TAG = "MainNearbyFragment";

	/**
	 * Message codes sent from the request thread; mUIHandler switches on them to pick the UI
	 * update.
	 */
	private static final int CONNECTION_TIME_OUT = 0;
	private static final int SERVER_RESPONSE_ERROR = 1;
	private static final int ERRORS = 2;
	private static final int REFRESH_NEARBY_DATA_SUCCESS = 3;
	private static final int LOAD_NEARBY_DATA_SUCCESS = 4;
	private static final int LOAD_NEARBY_DATA__FROM_CACHE_SUCCESS = 5;
	
	/**
	 * Directory for the cached type-0 response; getDefault reads WebPara JSON files from the same
	 * directory, named by their URL.
	 */
	private static String fileCachePath = "/fenbenex/download/FileCache";

	private DisplayImageOptions mDisOptions; // 缩略图显示设置
	private DensityUtil mDensityUtil;
	
	private static String actionCacheName = "nearby_friend";

	private ImageView ivAdverLoading;
	private ImageView ivAdverDefault;
	private WebView webAdver;
	private LinearLayout llLoading;
	private TextView tvLocating;
	private CustomPopMenuView popMenuView;
	private PullToRefreshListView ptrListView;

	private LocationManager mLocationManager;
	private long lastLoadAdTime = 0;

	private SharedPreferences settings;

	private NearbyFriendAdapter mAdapter;

	/**
	 * Sent as travel_city_id until setRoamingCityId replaces it.
	 */
	private String mRoamingCityId = "0";
	/**
	 * Filters read from the "likeAndCollected" prefs in initData and replaced by setChoiceMode;
	 * only the type-0 query sends them.
	 */
	private int nGender = 0;
	private int nExistPhoto = 0;

	/**
	 * Paging state. nGetCount is the offset: 0 on refresh, or the current list size on pull-up.
	 * nGetDirection is 2 for a refresh and 1 for loading more, and nGetNum is the page size. After
	 * 20 rows, a pull-up sends get_count=20&get_direction=1&get_num=20.
	 */
	private int nGetCount = 0;
	private int nGetDirection = 2;
	private int nGetNum = 20;
	private int nAllDatasCount = 0;
	private ArrayList<NearbyData> mNearbyDatas = new ArrayList<NearbyData>();
	private int nType = 0;						//0显示附近的人，1显示共同好友
	private String strFId = "";
	/**
	 * bHasRefresh is set once a server refresh fills the list. bHasCache is set when the cached
	 * response parsed with success, and reloadData then skips the location prompt.
	 */
	private boolean bHasRefresh = false;
	private boolean bHasCache = false;

	/**
	 * Coordinates passed with each request; copied from MyApplication before most refreshes, or
	 * taken from the location callback.
	 */
	public double dLongitude = 0;
	public double dLatitude = 0;
	/**
	 * True until the first reLoadData call, which alone loads the cache and starts location.
	 */
	private boolean isFirstIn = true;
	
	public interface IUpdateTitle{
		public void updateTitle();
	}
	private IUpdateTitle mUpdateTitle;

	public MainNearbyFragment(){}
	public MainNearbyFragment(String fid,int type){
		strFId = fid;
		nType = type;
		// kept as arguments, so a fragment the system makes again shows the same list
		Bundle args = new Bundle();
		args.putString("fid", fid);
		args.putInt("type", type);
		setArguments(args);
	}
	
	public static MainNearbyFragment newInstance() {
		return new MainNearbyFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, strFId stays empty and nType stays 0, which gives the nearby list.
		if (getArguments() != null) {
			strFId = getArguments().getString("fid");
			nType = getArguments().getInt("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_nearby, null);//to use xml layout
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers with the host only when it is a MainPageActivity.
        if (getActivity() instanceof MainPageActivity) {
            ((MainPageActivity) getActivity()).setFragment(this);
        }
        // initData must run first, because it creates the adapter and settings that initView and
        // the loaders use.
        initData();
        initView();
	}

	private synchronized void loadWebAdver() {
		String token = settings.getString("token", "");
		String adServer = "http://www.nearby-app.example/mobile.php?call=mobile.ad.get_111";
		String adUrl = AdverConstants.getAdverUrl(adServer, token);
		webAdver.loadUrl(adUrl);
	}
	/**
	 * On the first call, posts the cached list, requests page one with the coordinates from
	 * initData, and starts location for type 0; the later fix refreshes again. After that,
	 * localtion true forces a refresh with MyApplication's current coordinates. Otherwise a
	 * refresh happens only when the list is still empty.
	 */
	public void reLoadData(boolean localtion){
		if(isFirstIn){
			getFromCache();
			this.nGetCount = 0;
			this.nGetDirection = 2;
			getNearbyData(true);
			if(this.nType == 0) {
                mLocationManager.startLocation();
            }
			isFirstIn = false;
		}else if(localtion){
			llLoading.setVisibility(View.VISIBLE);
			this.nGetCount = 0;
			this.nGetDirection = 2;
			this.dLongitude = MyApplication.mLongitude;
			this.dLatitude = MyApplication.mLatitude;
			getNearbyData(true);
		}else if(0 == mNearbyDatas.size()){
			llLoading.setVisibility(View.VISIBLE);
			this.nGetCount = 0;
			this.nGetDirection = 2;
			this.dLongitude = MyApplication.mLongitude;
			this.dLatitude = MyApplication.mLatitude;
			getNearbyData(true);
		}
	}
	/**
	 * Type 0 only: parses the cached JSON and, if its success flag reads true, posts data_list as
	 * a cache message. Parse failures are ignored and the list stays as it is.
	 */
	private void getFromCache(){
		if(this.nType == 0) {
            String response = FileHelper.read(fileCachePath,actionCacheName);
            // An empty read means there is no cache, so nothing is posted.
            if (!response.equals("")) {
                NearbyStruct struct = new NearbyStruct();
                ObjectMapper mapper = new ObjectMapper();
                try {
                    struct = mapper.readValue(response, NearbyStruct.class);
                    boolean success = Boolean.valueOf(struct.getSuccess());
                    if (success) {
                        bHasCache = true;
                        Message msg = mUIHandler.obtainMessage(LOAD_NEARBY_DATA__FROM_CACHE_SUCCESS);
                        msg.obj = struct.getData_list();
                        msg.sendToTarget();
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                }
            }
        }
	}
	/**
	 * Each call starts a new thread. The query reads nGetCount, nGetDirection and the filters as
	 * they are when the thread runs. Every outcome ends in exactly one message to mUIHandler.
	 */
	private void getNearbyData(final boolean isRefresh){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loaded lazily in case the thread runs before initData has set it.
				if(settings == null){
					settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
				}
				
				String token = settings.getString("token", "");
				String url = "";
				
				// Type 0 sends the gender and photo filters; type 1 sends the friend id instead.
				if(nType == 0){
					url = "https://api3.nearby-app.example/rest/index.php?ac=friend_nearby" + 
               	    "&token=" + token +
               	    "&gender=" + nGender +
               	    "&exist_photo=" + nExistPhoto +
               	    "&get_count=" + nGetCount +
               	    "&get_direction=" + nGetDirection + 
               	    "&get_num=" + nGetNum + 
               	    "&travel_city_id=" + mRoamingCityId;
				}else if(nType == 1){
					 url = 
		               	    "https://api3.nearby-app.example/rest/index.php?ac=friend_common" +
		               	    "&token=" + token +
		               	    "&fid=" + strFId +
		               	    "&get_count=" + nGetCount +
		               	    "&get_direction=" + nGetDirection + 
		               	    "&get_num=" + nGetNum + 
		               	 "&travel_city_id=" + mRoamingCityId;
				}
           	 String response = HttpUrlConnectionUtils.get(url, "", dLongitude, dLatitude);
           	 // An empty body or the "connection_timed_out" marker counts as a failed connection
           	 // and goes to CONNECTION_TIME_OUT.
           	 if(!response.equals("") && !response.equals("connection_timed_out")){
           		 NearbyStruct struct;
           		 ObjectMapper mapper=new ObjectMapper();
           		 try {
           			 struct = mapper.readValue(response, NearbyStruct.class);
           			 struct.getData_list();
           			 boolean success = Boolean.valueOf(struct.getSuccess());
           			 if(success){
           				 if(struct.getData_list() != null && 
           						 struct.getData_list().getD_arr() != null){
           					 // Entries, their data and friends may each be null and are skipped.
           					 // Each friend's raw obj string is turned into a typed object by
           					 // getObject, chosen by its type.
           					 for(NearbyData nearbyData : struct.getData_list().getD_arr()){
           						 if(nearbyData != null && 
           								 nearbyData.getN_data() != null && 
           								 nearbyData.getN_data().getS_arr() != null){
           							 for(NearbyFriend nearbyFriend : nearbyData.getN_data().getS_arr()){
           								 if(nearbyFriend != null){
           									 Object obj = MainNearbyFragment.this.getObject(nearbyFriend.getObj(),
                  							 nearbyFriend.getType());
           									 nearbyFriend.setObject(obj);
           								 }
           							 }		 
           							 // Entries of n_type 2 with a non-empty w_s URL get a WebPara
           							 // read from the file cache under that URL. If it is missing
           							 // or cannot be parsed, webPara stays unset.
           							 if(nearbyData.getN_type() == 2 && 
           									 nearbyData.getN_data() != null &&
           									 nearbyData.getN_data().getW_s() != null &&
           									 nearbyData.getN_data().getW_s().getUrl() != null && 
           									!nearbyData.getN_data().getW_s().getUrl().equals("")){
           								 String webUrl = nearbyData.getN_data().getW_s().getUrl();
           								 WebPara webPara = MainNearbyFragment.this.getDefault(webUrl);
           								 if(webPara != null){
           									nearbyData.setWebPara(webPara); 
           								 }
           								}
           						 }
           					 }
           				 }
           				// A refresh posts REFRESH and, for type 0, overwrites the cache with the
           				// raw response. Loading more posts LOAD and leaves the cache alone.
           				if(isRefresh){
           					Message msg = mUIHandler.obtainMessage(REFRESH_NEARBY_DATA_SUCCESS);
           					msg.obj = struct.getData_list();
           					msg.sendToTarget();
           					if(nType == 0) {
                                FileHelper.write(fileCachePath, actionCacheName, response);
                            }
           				}else{
           					Message msg = mUIHandler.obtainMessage(LOAD_NEARBY_DATA_SUCCESS);
           					msg.obj = struct.getData_list();
           					msg.sendToTarget();
           				}
           			 }else{
                        // A success flag that is not true passes the whole struct to ERRORS, which
                        // shows it in a dialog.
                        Message msg = mUIHandler.obtainMessage(ERRORS);
                        msg.obj = struct;
                   		msg.sendToTarget();
           			 }
				} catch (JsonParseException e) {
					e.printStackTrace();
					// Any parse failure of the server body shows the generic response-error
					// dialog.
					mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
				} catch (JsonMappingException e) {
					e.printStackTrace();
					mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
				}
           	 }else{
           		 Message msg = mUIHandler
							.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
           	 }
			}
		}).start();
	}
	
	/**
	 * Returns null for a null or empty key, a missing file, or JSON that fails to parse.
	 */
	private WebPara  getDefault(String key){
   	 WebPara webPara = null;
   	 if(key != null && !key.equals("")){
   		 String response = FileHelper.read(fileCachePath,key);
   		 if(!response.equals("")){
   			ObjectMapper mapper = new ObjectMapper();
   			try {
				webPara = mapper.readValue(response, WebPara.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
   		 }
   	 }
   	 return webPara;
   	 }
	
	/**
	 * Parse failures and types other than 1, 2 and 7 give null. Type 7 keeps the raw string as the
	 * object.
	 */
	private Object getObject(String action , int type){
   	 Object object = null;
   	 ObjectMapper mapper=new ObjectMapper();
   	 switch(type){			 					//对象类型 0:无 1:活动详情 2:个人资料部分内容 7:url
			 			 		case 1:
			 			 				try {
											object = mapper.readValue(action, EventDetail.class);
										} catch (JsonParseException e) {
											e.printStackTrace();
										} catch (JsonMappingException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
			 			 				break;
			 			 		case 2:
			 			 				try {
											object = mapper.readValue(action, MyObj.class);
										} catch (JsonParseException e) {
											e.printStackTrace();
										} catch (JsonMappingException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
			 			 				break;
			 			 		case 7:
			 			 				object = action;
			 			 				break;
			 			 				
   	 }
   	 return object;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	private void initData() {
		settings = getActivity().getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		// Thumbnail options: cached in memory and on disk, decoded as RGB_565.
		mDisOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		 mDensityUtil = new DensityUtil(getActivity());

		mAdapter = new NearbyFriendAdapter(getActivity(),mNearbyDatas);
		
		// Only the nearby list uses location; for type 1, mLocationManager stays null and
		// reLoadData does not touch it.
		if(this.nType == 0){
			mLocationManager = new LocationManager(getActivity());
			mLocationManager.setmUpLocationInfo(this);
		}

		dLongitude = MyApplication.mLongitude;
		dLatitude = MyApplication.mLatitude;
		
		SharedPreferences mPref = getActivity().getSharedPreferences("likeAndCollected", Context.MODE_PRIVATE);
		// Both filters default to 0 when no choice was ever stored.
		nGender = mPref.getInt("nearby_gender_pref", 0);
		nExistPhoto = mPref.getInt("nearby_photo_pref", 0);
	}

	private void initView() {
		llLoading = (LinearLayout) getView().findViewById(R.id.ll_loading);
		tvLocating = (TextView) getView().findViewById(R.id.tv_locating);
		popMenuView = (CustomPopMenuView) getView().findViewById(
				R.id.custom_pop_menu_view);
		popMenuView.setOnMainMenuClickListener(this);
		
		// Shown only under MainPageActivity, because onMainMenuClick casts the host to that type.
		if (getActivity() instanceof MainPageActivity){
			popMenuView.setVisibility(View.VISIBLE);
		} else {
			popMenuView.setVisibility(View.GONE);
		}
			

		ptrListView = (PullToRefreshListView) getView().findViewById(R.id.ptrv_nearby_friend);
		ptrListView.setOnRefreshListener(this);
		ptrListView.getRefreshableView().setAdapter(mAdapter);
		ptrListView.getRefreshableView().setOnItemClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		switch (vid) {

		default:
			break;
		}
	}

	@Override
	public void onMainMenuClick() {
		if (getActivity() != null)
			((MainPageActivity) getActivity()).showMainMenu();
	}

	@Override
	public void onMainMenuFriendsClick() {
		Intent intent = new Intent(getActivity(), ActionActivity.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_rigth_to_left_in,
				R.anim.slide_rigth_to_left_out);
	}

	/**
	 * 设置漫游城市的id,并重新加载数据
	 */
	public void setRoamingCityId(String cityId) {

		// A null id is ignored. Otherwise it reloads from the start with requestLocationPerssion
		// false, so no location dialog appears.
		if (cityId != null) {
			this.mRoamingCityId = cityId;
			
			llLoading.setVisibility(View.VISIBLE);
			reloadData(true,false);
		}

	}

	/**
	 * 从头重新加载列表
	 */
	public void reloadData(boolean isreload,boolean requestLocationPerssion) {
		// A true isreload always requests page one. The prompt check runs right after the thread
		// starts, so mNearbyDatas still holds the list from before this refresh.
		if (isreload) {
			nGetCount = 0;
			nGetDirection = 2;
			this.dLongitude = MyApplication.mLongitude;
			this.dLatitude = MyApplication.mLatitude;
			this.getNearbyData(true);
			
			//判断坐标是不是接近(0.0,0.0)
			try {
				// Either coordinate within 0.3 of zero counts as having no fix: longitude 116.4
				// with latitude 0.1 passes. The prompt also needs an empty list and no cache.
				if ((Math.abs(dLongitude) <= 0.3 || Math
						.abs(dLatitude) <= 0.3) && mNearbyDatas.size() == 0 && !bHasCache) {
					if(requestLocationPerssion){
						DialogUtil
								.showInfoDialog(
										getActivity(),
										getString(R.string.dialog_builder_title_location_limit),
										getString(R.string.dialog_builder_msg_location_limit),
										getString(R.string.dialog_builder_positive_location_limit),
										getString(R.string.dialog_builder_negative_location_limit),
										new DialogUtil.OnClickMyDialogListener() {

											@Override
											public void onClickMyDialogListener() {
												// The positive button opens a hint page in
												// WebViewActivity. Its URL carries the API version,
												// device, push, coordinate, token and online values
												// from MyApplication and settings.
												String webBaseUrl = "http://www.nearby-app.example/mobile.php?call=mobile.hint.get_100";
						                         String apiVer = MyApplication.api_ver;
						                         String deviceType = "android";
						                         String appId = "YOUR_APP_ID";
						                         String deviceId = MyApplication.deviceId;
						                         String pushToken = MyApplication.pushToken;
						                         double longitude = MyApplication.mLongitude;
						                         double latitude = MyApplication.mLatitude;
						                         int online = MyApplication.nOnline;
						                         String token = settings.getString("token", "");
						 				 
						 				         String end = "&api_ver=" + apiVer + "&device_type=" + deviceType + "&app_id=" + appId + 
							                			  "&device_id=" + deviceId + "&push_token=" + pushToken +"&longitude=" + longitude + 
							                			  "&latitude=" + latitude + "&token=" + token + "&online=" + online;
						 						 Intent intent = new Intent(getActivity(), WebViewActivity.class);
						 						 intent.putExtra("web_url", webBaseUrl + end);
						 						 startActivity(intent);
											}
										});
					}

				}
			} catch (Exception e) {

			}

		} else {
			// Without a forced reload, page one is requested only if a coordinate is near zero or
			// the list is empty; otherwise nothing happens.
			if (Math.abs(dLongitude) <= 0.3 || Math.abs(dLatitude) <= 0.3 || mNearbyDatas.size() == 0) {
				nGetCount = 0;
				nGetDirection = 2;
				this.dLongitude = MyApplication.mLongitude;
				this.dLatitude = MyApplication.mLatitude;
				this.getNearbyData(true);
			}

		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull down restarts from offset 0 with fresh coordinates and replaces the list.
		nGetCount = 0;
		nGetDirection = 2;
		this.dLongitude = MyApplication.mLongitude;
		this.dLatitude = MyApplication.mLatitude;
		getNearbyData(true);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull up asks for the rows after those already shown and keeps the current coordinates;
		// the result is appended.
		nGetCount = mNearbyDatas.size();
		nGetDirection = 1;
		getNearbyData(false);

	}

	/**
	 * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
	 * fragment. Each case ends the refresh indicators it relates to, and the loading overlay is
	 * hidden after every message.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// A timeout only stops the indicators; no message is shown to the user.
			case CONNECTION_TIME_OUT:
				ptrListView.onPullUpRefreshComplete();
				ptrListView.onPullDownRefreshComplete();
				
				switch (msg.arg2) {
				case 0:

					break;

				default:
					break;
				}
				break;
			case SERVER_RESPONSE_ERROR:
				ptrListView.onPullUpRefreshComplete();
				ptrListView.onPullDownRefreshComplete();
				
				MyDialog.showInfoDialog(getActivity(), R.string.tips,
						R.string.response_data_error);
				break;
			case ERRORS:
				ptrListView.onPullUpRefreshComplete();
				ptrListView.onPullDownRefreshComplete();
				
				try {
					if (msg.obj != null) {
						// Failures in the cast or the dialog are swallowed, so a bad payload just
						// shows nothing.
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(getActivity(), struct);
					}
				} catch (Exception e) {

				}

				break;
			case REFRESH_NEARBY_DATA_SUCCESS:
				ptrListView.onPullDownRefreshComplete();
				if (msg.obj != null) {
					NearbyDataList nearbyDataList = (NearbyDataList) msg.obj;
					nAllDatasCount = nearbyDataList.getD_total();
					// A refresh replaces the whole list, marks bHasRefresh and scrolls back to the
					// top.
					mNearbyDatas.clear();
					ArrayList<NearbyData> datas = nearbyDataList.getD_arr();
					// A list with no array lists no one.
					if (datas != null)
					for(NearbyData data : datas){
						mNearbyDatas.add(data);
					}
					mAdapter.notifyDataSetChanged();
					bHasRefresh = true;
					ptrListView.getRefreshableView().setSelection(0);
				}
				break;
			case LOAD_NEARBY_DATA__FROM_CACHE_SUCCESS:
				ptrListView.onPullDownRefreshComplete();
				if (msg.obj != null) {
					NearbyDataList nearbyDataList = (NearbyDataList) msg.obj;
					nAllDatasCount = nearbyDataList.getD_total();
					// Cached rows replace the list but leave bHasRefresh unset and keep the scroll
					// position.
					mNearbyDatas.clear();
					ArrayList<NearbyData> datas = nearbyDataList.getD_arr();
					// A list with no array lists no one.
					if (datas != null)
					for(NearbyData data : datas){
						mNearbyDatas.add(data);
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			case LOAD_NEARBY_DATA_SUCCESS:
				ptrListView.onPullUpRefreshComplete();
				
				if(msg.obj != null){
					NearbyDataList nearbyDataList = (NearbyDataList) msg.obj;
					nAllDatasCount = nearbyDataList.getD_total();
				
					// Loading more appends the page after the rows already shown.
					ArrayList<NearbyData> datas = nearbyDataList.getD_arr();
					// A list with no array lists no one.
					if (datas != null)
					for(NearbyData data : datas){
						mNearbyDatas.add(data);
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			if(llLoading.getVisibility() == View.VISIBLE){
				llLoading.setVisibility(View.GONE);
			}
		};
	};
	
	/**
	 * Stores the filters only in fields and reloads from offset 0; the prefs keep their old
	 * values, so initData reads those next time.
	 */
	public void setChoiceMode(int gender,int existPhoto){
		llLoading.setVisibility(View.VISIBLE);
		this.nGender = gender;
		this.nExistPhoto = existPhoto;
		this.nGetCount = 0;
		this.nGetDirection = 2;
		getNearbyData(true);
	}


	@Override
	public void updateLocationInfo(double longitude, double latitude,
			String address, int errorCode) {
		// Only a fix with both coordinates non-zero and a non-empty address is used; any other
		// callback is ignored and location keeps running. A usable fix updates MyApplication,
		// requests page one and stops location, so one fix gives one refresh.
		if(longitude != 0 && latitude != 0 && address != null && !address.equals("")){
			// 更新MyApplication中的经度纬度和地址信息
			MyApplication.setLocation(longitude, latitude, address);
			dLongitude = longitude;
			dLatitude = latitude;
			nGetCount = 0;
			nGetDirection = 2;
			getNearbyData(true);
			mLocationManager.stopLocation();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	public void setUpdateTitle(IUpdateTitle updateTitle){
		this.mUpdateTitle = updateTitle;
	}
}
