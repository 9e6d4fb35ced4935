/*
 * Shows a pull-to-refresh list of collections for one collection type, with an ad banner pager
 * added as the list's header row. Each network request runs on its own background thread: it
 * builds a URL from the current type, parses the JSON reply with Jackson, and posts the result as
 * a Message to mUIHandler, which updates the list, banner and loading overlay on the main thread.
 * A refresh asks for entries from index 0 and replaces the list; a load-more asks from the current
 * list size and appends. Choosing a type sets currentColType and strAdvType, then reloads both ads
 * and collections, so onActivityCreated must have built the views first.
 */
package com.fenbenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.AdverPagerAdapter;
import com.fenbenex.adapter.CollectionAdapter;
import com.fenbenex.bean.AdsStruct;
import com.fenbenex.bean.Adver;
import com.fenbenex.bean.AdverClick;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.CollectionType;
import com.fenbenex.bean.ColsStruct;
import com.fenbenex.myinfo.ItemsStruct;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.DensityUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.widget.AdverViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiscoverColFragment extends UmengCoutingBaseFragment implements 
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, AdverViewPager.OnAdverClickListener  {
	
	public final static int TYPE_DISCOVER = 0; // 发现
	public final static int TYPE_COLLECTION = 1; // 收藏
	private static final String TAG = "DiscoverColFragment";
	/**
	 * 连接超时
	 */
	private static final int CONNECTION_TIME_OUT = 0;
    /**
     * Message codes read by mUIHandler; a worker thread picks one to tell the handler which UI
     * update to run.
     */
    private static final int ERRORS = 2;
    private static final int COL_REFRESH_SUCCESS = 10;
    private static final int COL_LOADMORE_SUCCESS = 11;
    private static final int OTHER_ERROR = 12;
    /**
     * Number of collections asked for per page. A reply with at least this many entries keeps
     * paging on: 10 returned means more may exist, while 7 returned ends it.
     */
    private static final int COL_PAGE_SIZE = 10;
    private static final int MESSAGE_GET_ADS_SUCCESS = 6;
	
	private Activity activity;
	private ArrayList<CollectionType> collectionTypes = new ArrayList<CollectionType>();
	private CollectionAdapter adapter;
	/**
	 * Null until the first refresh arrives. A refresh replaces it, a load-more appends to it, and
	 * its size is the begin index of the next page.
	 */
	private ArrayList<Collection> collections;
	private PullToRefreshListView ptrListView;
    /**
     * Sort and order codes sent unchanged with every collection request.
     */
    private int colSortType = 1;
    private int colOrderType = 0;
    /**
     * Type whose collections and ads are shown; item clicks also pass it to the details screen.
     */
    private CollectionType currentColType;
    private DisplayImageOptions mDisOptions;
	private DisplayMetrics mDisplayMetrics;
	private int mCurType = -1;
	/**
	 * Screen size in pixels, filled in initData and sent to the ad endpoint.
	 */
	private int nWidth, nHeight;
    private boolean bFirst = true;
	
	private AdverViewPager vpAdver;
	/**
	 * Kept parallel to mAdvers: view i in the pager belongs to ad i, so a banner click position
	 * maps straight to its ad.
	 */
	private List<View> mAdverList;
	private ArrayList<Adver> mAdvers;
	private RelativeLayout rlHeadAdv;
	private RelativeLayout rl_refresh_tip;
	private RelativeLayout rlLoading;
	private LinearLayout llHeadAdvCursor;
	/**
	 * Ad type parameter, made of "3-" and the current type id; type 4 gives "3-4".
	 */
	private String strAdvType = "3" + "-" + "999999999";
	private AdverPagerAdapter mAdverAdpter;
	/**
	 * Fixed menu of types that setCurrentColType(int) indexes into.
	 */
	private ArrayList<CollectionType> mAllColTypes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.discover_second, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		Log.i("test5 fragment", "DiscoverColFragment  onActivityCreated");
		
		// initData runs first so the screen size and image options exist before any ad load, and
		// initView then finds views in the inflated layout.
		initData();
		initView();
        // When no type was set through setCollectionType before attach, a default type with id
        // 999999999 is used, and strAdvType is set to match it.
        if (currentColType == null) {
            currentColType = new CollectionType();
            currentColType.setCollection_type_id(999999999);
            currentColType.setCollection_type_name(getResources().getString(R.string.discover));
            strAdvType = "3" + "-" + currentColType.getCollection_type_id();

        }

        // Builds eleven entries: index 0 has id 999999999, and index n has id n for n from 1 to
        // 10, so setCurrentColType(3) selects id 3.
        mAllColTypes = new ArrayList<CollectionType>();
        CollectionType colType = new CollectionType();
        colType.setCollection_type_id(999999999);
        colType.setCollection_type_name(getString(R.string.menu_col_0));
        mAllColTypes.add(colType);

        colType = new CollectionType();
        colType.setCollection_type_id(1);
        colType.setCollection_type_name(getString(R.string.menu_col_1));
        mAllColTypes.add(colType);

        colType = new CollectionType();
        colType.setCollection_type_id(2);
        colType.setCollection_type_name(getString(R.string.menu_col_2));
        mAllColTypes.add(colType);

        colType = new CollectionType();
        colType.setCollection_type_id(3);
        colType.setCollection_type_name(getString(R.string.menu_col_3));
        mAllColTypes.add(colType);

        colType = new CollectionType();
        colType.setCollection_type_id(4);
        colType.setCollection_type_name(getString(R.string.menu_col_4));
        mAllColTypes.add(colType);

        colType = new CollectionType();
        colType.setCollection_type_id(5);
        colType.setCollection_type_name(getString(R.string.menu_col_5));
        mAllColTypes.add(colType);

        colType = new CollectionType();
        colType.setCollection_type_id(6);
        colType.setCollection_type_name(getString(R.string.menu_col_6));
        mAllColTypes.add(colType);

        colType = new CollectionType();
        colType.setCollection_type_id(7);
        colType.setCollection_type_name(getString(R.string.menu_col_7));
        mAllColTypes.add(colType);

        colType = new CollectionType();
        colType.setCollection_type_id(8);
        colType.setCollection_type_name(getString(R.string.menu_col_8));
        mAllColTypes.add(colType);

        colType = new CollectionType();
        colType.setCollection_type_id(9);
        colType.setCollection_type_name(getString(R.string.menu_col_9));
        mAllColTypes.add(colType);

        colType = new CollectionType();
        colType.setCollection_type_id(10);
        colType.setCollection_type_name(getString(R.string.menu_col_10));
        mAllColTypes.add(colType);
	}

    @Override
    public void onResume() {
        super.onResume();
        Log.i("test5 fragment", "DiscoverColFragment  onResume");
        bFirst = false;
        // Starts the banner's auto-scrolling; onPause stops it again, so it runs only while the
        // fragment is resumed.
        vpAdver.autoAdver();
    }
	
	public void setCollectionType(CollectionType colType) {
		// A null argument keeps the previous type; no reload is started here.
		if (colType != null) {
			currentColType = colType;
		}
	}
	@Override
    public void onPause() {
        super.onPause();
        vpAdver.stopAutoAdver();
		Log.i("test5 fragment", "DiscoverColFragment  onPause");
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages of these codes so the handler does not update views after the
		// fragment is destroyed.
		if(mUIHandler != null){
			mUIHandler.removeMessages(COL_REFRESH_SUCCESS);
			mUIHandler.removeMessages(COL_LOADMORE_SUCCESS);
			mUIHandler.removeMessages(OTHER_ERROR);
			mUIHandler.removeMessages(MESSAGE_GET_ADS_SUCCESS);
		}
	}
	
	private void initView() {
		// The header is added before setAdapter, as older ListView versions require. It also
		// shifts every data row down by one position, which onItemClick undoes.
		ptrListView = (PullToRefreshListView)getView().findViewById(R.id.ptrv_col);
		ptrListView.setOnRefreshListener(this);
		View viewHead = LayoutInflater.from(getActivity()).
				inflate(R.layout.item_of_collection_adver, null);
		ptrListView.getRefreshableView().addHeaderView(viewHead);
		
		rlHeadAdv = (RelativeLayout)viewHead.findViewById(R.id.rl_adver);
        rl_refresh_tip = (RelativeLayout)viewHead.findViewById(R.id.rl_refresh_tip);
		llHeadAdvCursor = (LinearLayout)viewHead.findViewById(R.id.ll_adver_cursor);
		vpAdver = (AdverViewPager)viewHead.findViewById(R.id.vp_adver);
		//设置广告显示比例
		DensityUtil densityUtil = new DensityUtil(getActivity());
		// The banner fills the screen width at a 4:1 ratio; a 1080-pixel-wide screen gives a
		// 270-pixel-high banner.
		ViewGroup.LayoutParams params = vpAdver.getLayoutParams();
		params.width = densityUtil.getScreenWidth();
		params.height = densityUtil.getScreenWidth() / 4;
		vpAdver.setLayoutParams(params);
		mAdverList = new ArrayList<View>();
		mAdvers = new ArrayList<Adver>();
		// The adapter wraps mAdverList, so addAds changes that list in place and then notifies the
		// adapter.
		mAdverAdpter = new AdverPagerAdapter(mAdverList);
		vpAdver.setAdapter(mAdverAdpter);
		vpAdver.setOnAdverClickListener(this);
		vpAdver.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	            
	            @Override
	            public void onPageSelected(int positon) {
	            	// Highlights the cursor dot whose index matches the selected page and resets
	            	// all the others.
	            	for(int i = 0; i < llHeadAdvCursor.getChildCount(); i++){
	                    if (positon == i){
	                    	llHeadAdvCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);
	                    } else {
	                    	llHeadAdvCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);
	                    }
	                }
	            }
	            
	            @Override
	            public void onPageScrolled(int positon, float arg1, int arg2) {
	            }
	            
	            @Override
				public void onPageScrollStateChanged(int arg0) {
				}
	        });
		adapter = new CollectionAdapter(activity);
		ptrListView.getRefreshableView().setAdapter(adapter);
		ptrListView.getRefreshableView().setOnItemClickListener(this);
		
		rlLoading = (RelativeLayout)getView().findViewById(R.id.rl_tips);
	}
	
	private void loadAds(){
		// Keeps the HTTP call off the main thread; the result returns through mUIHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getAds();
			}
		}).start();
	}
	private void getAds(){
		// The request carries strAdvType as read when the thread runs, plus the screen width and
		// height.
		String url = "http://api3.app.example/rest/index.php?ac=other_ads_get" + "&type=" + strAdvType + "&width=" + nWidth + "&height=" + nHeight;
		String data = HttpUrlConnectionUtils.get(url, "");
        // The HTTP helper returns this sentinel string on timeout; the handler then just ends the
        // refresh states and hides the overlay.
        if (data.equals("connection_timed_out")) {
            Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
            msg.sendToTarget();
        } else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				Log.e(TAG, "11111=   " + data + " url " + url);
				AdsStruct adsStruct = mapper.readValue(data, AdsStruct.class);
				// When the reply is not successful, no message is posted and the banner keeps its
				// current content.
				boolean success = Boolean.valueOf(adsStruct.getSuccess());
				if (success) {
					ArrayList<Adver> ads = adsStruct.getAds();
					Message msg = mUIHandler.obtainMessage(MESSAGE_GET_ADS_SUCCESS);
					msg.obj = ads;
					msg.sendToTarget();
				}
				Log.e(TAG, "222222=   " + data);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	private void initData() {
		mCurType = TYPE_DISCOVER;
		mDisplayMetrics = new DisplayMetrics();
		mDisOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Reads the default display's pixel size into mDisplayMetrics, which nWidth and nHeight
		// copy.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		nWidth = mDisplayMetrics.widthPixels;
		nHeight = mDisplayMetrics.heightPixels;
	}
	private void addAds(ArrayList<Adver> ads) {
	    try {
	    	// A non-empty list shows the header and rebuilds the pages; null or empty hides the
	    	// banner, the refresh tip and the pager.
	    	if(ads != null && ads.size() > 0){
				rlHeadAdv.setVisibility(View.VISIBLE);
				rl_refresh_tip.setVisibility(View.VISIBLE);
				vpAdver.setVisibility(View.VISIBLE);
				// Both lists are cleared together so index i stays aligned between ads and page
				// views.
				mAdvers.clear();
				mAdverList.clear();
				for (Adver adver : ads) {
					mAdvers.add(adver);
				}
				//提示控件
				llHeadAdvCursor.removeAllViews();// 添加广告页之前，先移除所有指示器
				// For each ad, this builds one pager view tagged with the ad info, starts its
				// image load, and appends one cursor dot; only the first dot starts out selected.
				for (int i = 0; i < ads.size(); i++) {
					ImageView ivAdv = new ImageView(getActivity());
					ivAdv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ivAdv.setTag(ads.get(i).getAd_info());
					mAdverList.add(ivAdv);
					String strUri = ads.get(i).getAd_image();
					// Relative image paths get the site base prepended; values already starting
					// with "http" and null values are passed on as they are.
					if(strUri != null && !strUri.startsWith("http")) {
						strUri = "http://www.app.example/" + ads.get(i).getAd_image();
					}
					ImageLoader.getInstance().displayImage(strUri, ivAdv, mDisOptions);
					
					// Notifies after each added view, so the pager sees the list grow one page at
					// a time.
					mAdverAdpter.notifyDataSetChanged();
					//添加提示布局控件
					// 创建LinearLayout中的子控件
					ImageView ivCursor = new ImageView(getActivity());
					ivCursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
					LinearLayout.LayoutParams paramsCursor = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Puts 7 pixels of space on each side of every cursor dot.
					paramsCursor.setMargins(7, 0, 7, 0);
					ivCursor.setLayoutParams(paramsCursor);
	
					if (i == 0) {
						ivCursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);
					} else {
						ivCursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);
					}
					// 给linearlayout添加控件
					llHeadAdvCursor.addView(ivCursor);
				}
			} else {
                Log.e(TAG, "dfgdsgdsgdsfgdg=");
                rl_refresh_tip.setVisibility(View.GONE);
                rlHeadAdv.setVisibility(View.GONE);
                vpAdver.setVisibility(View.GONE);
			}
	    }catch (Exception e) {
	    	
		}
	}
	/**
	 * Fetches discover items by date, page and direction. It returns an empty list on timeout,
	 * server failure or parse error, and on a server failure it posts ERRORS carrying the server's
	 * description.
	 */
	private ArrayList<BaseItem> getDiscoverItemsFromServer(Long itemDate, int pageNum, int dataDirection) {
		ArrayList<BaseItem> items = new ArrayList<BaseItem>();
		String url = "http://api3.app.example/rest/index.php?ac=getDiscoverItems" + "&item_date=" + itemDate + 
				"&page_num=" + pageNum + "&data_direction=" + dataDirection;
		String data = HttpUrlConnectionUtils.get(url, "");
        // An empty reply is treated the same as a timeout here.
        if (data.equals("") || data.equals("connection_timed_out")) {
            Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
            msg.sendToTarget();
        } else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ItemsStruct itemsStruct = mapper.readValue(data, ItemsStruct.class);
				boolean success = Boolean.valueOf(itemsStruct.getSuccess());
				if (success) {
					items = itemsStruct.getItems();
				} else {
	    			Log.i("test aaa", "2");
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = itemsStruct.getError_des();
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return items;
	}
	
	private void refreshColData(final int typeId){
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The request runs with a Looper prepared on the worker thread. quit is called
				// before loop, so loop returns at once and the thread ends.
				Looper.prepare();
				// Begin index 0 with isFirst true makes the handler replace the list instead of
				// appending to it.
				getColByTypeIdFromServer(typeId,0,COL_PAGE_SIZE,colSortType,colOrderType,true);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	private void loadMoreColData(final int typeId){
		Log.i(TAG, "on loadMoreData");
		// The begin index is read on the calling thread before the worker starts. With 20
		// collections loaded, the request asks from begin_index=20.
		final int beginIndex = collections.size();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getColByTypeIdFromServer(typeId,beginIndex,COL_PAGE_SIZE,colSortType,colOrderType,false);
			}
		}).start();
	}
	
	/**
	 * Possible outcomes: a timeout posts CONNECTION_TIME_OUT; success posts COL_REFRESH_SUCCESS or
	 * COL_LOADMORE_SUCCESS with the list; a server failure posts OTHER_ERROR with its description;
	 * a parse exception falls through to CONNECTION_TIME_OUT.
	 */
	private void getColByTypeIdFromServer(int typeId, int beginIndex, int pageNum, int sortType, int orderType, boolean isFirst) {
		String url = "http://api3.app.example/rest/index.php?ac=getCollectionsbyType" + "&collect_type_id=" + typeId + "&begin_index=" + beginIndex
				+ "&page_num" + "=" + pageNum + "&sort_type=" + sortType + "&order_type=" + orderType;
		Log.d(TAG, "url=" + url);
		ArrayList<Collection> colls = new ArrayList<Collection>();
		String data = HttpUrlConnectionUtils.get(url, "");
        if (data.equals("connection_timed_out")) {
            Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
            msg.sendToTarget();
        } else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ColsStruct colsStruct = mapper.readValue(data, ColsStruct.class);
				boolean success = Boolean.valueOf(colsStruct.getSuccess());
				if (success) {
					colls = colsStruct.getData();
					Message msg = null;
					if(isFirst){
						msg = mUIHandler.obtainMessage(COL_REFRESH_SUCCESS);
					}else{
						msg = mUIHandler.obtainMessage(COL_LOADMORE_SUCCESS);						
					}
					msg.obj = colls;
					msg.sendToTarget();
					// Returning here means the fallback message below is only reached after a
					// parse exception.
					return;
				} else {
					Message msg = mUIHandler.obtainMessage(OTHER_ERROR);
					msg.obj = colsStruct.getError_des();
					msg.sendToTarget();
					return;
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 解析失败时按连接超时处理
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
        }
	}
	
	public void setInitData(ArrayList<CollectionType> colTypes) {
		// Clearing first makes repeated calls replace the stored types rather than add to them.
		this.collectionTypes.clear();
		for(CollectionType col : colTypes){
			collectionTypes.add(col);
		}
	}
	
	public void setCurrentColType(int index){
		// An index at or beyond the menu size is ignored and nothing reloads.
		if(mAllColTypes != null && mAllColTypes.size() > index){
			currentColType = mAllColTypes.get(index);
			// Shows the loading overlay and starts the collection refresh, then updates strAdvType
			// before loadAds so the ad request uses the new type.
			rlLoading.setVisibility(View.VISIBLE);
			refreshColData(currentColType.getCollection_type_id());
			strAdvType = "3" + "-" + currentColType.getCollection_type_id();
			loadAds();
		}
	}
	
	/**
	 * 重新请求网络数据
	 * @param forceReLoading 是否强制重新加载
	 */
	public void reLoadData(boolean forceReLoading){
		// A forced reload always runs; otherwise it runs only when nothing is loaded yet, meaning
		// collections is null or empty.
		if (forceReLoading) {
			rlLoading.setVisibility(View.VISIBLE);
			setCurrentColType(currentColType);
		} else {
			if (collections == null || collections.size() == 0) {
				rlLoading.setVisibility(View.VISIBLE);
				setCurrentColType(currentColType);
			}
		}
	}
	
	/**
	 * Sets strAdvType before loadAds, because the ad thread reads that field when it builds its
	 * URL.
	 */
	public void setCurrentColType(CollectionType curColType) {
        currentColType = curColType;
        strAdvType = "3" + "-" + currentColType.getCollection_type_id();
        loadAds();
		refreshColData(currentColType.getCollection_type_id());
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// 列表第一项是广告头部，数据下标需减一
		if(collections != null && position - 1 >= 0 && position - 1 < collections.size()){
			// Position 1 maps to collections.get(0); position 0 is the header and fails the range
			// check.
			Collection collection = collections.get(position - 1);
			if (collection == null) {
				return;
			}
			Intent intent = new Intent(activity, CollectionDetailsActivity.class);
			intent.putExtra("collection", collection);
			intent.putExtra("col_type", currentColType);
			startActivity(intent);
			// The slide animation is applied right after startActivity so it affects this
			// transition.
			getActivity().overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the thread that creates the
	 * fragment, and all view updates from worker threads happen here.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG, msg.what + "消息");
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				// On timeout both pull states end and the overlay is hidden, while the shown list
				// is left untouched.
				ptrListView.onPullDownRefreshComplete();
				ptrListView.onPullUpRefreshComplete();
				rlLoading.setVisibility(View.GONE);
				break;
			case MESSAGE_GET_ADS_SUCCESS:
				if (msg != null && msg.obj != null) {
					ArrayList<Adver> ads = (ArrayList<Adver>)msg.obj;
					addAds(ads);
				}
				break;
			case COL_REFRESH_SUCCESS:
				ptrListView.onPullDownRefreshComplete();
				// A refresh replaces the list, scrolls back to the top, and enables load-more only
				// when a full page came back.
				collections = (ArrayList<Collection>) msg.obj;
				adapter.setCollections(collections);
				ptrListView.getRefreshableView().setSelection(0);
				if(collections != null && collections.size() >= COL_PAGE_SIZE){
					ptrListView.setHasMoreData(true);
				}else{
					ptrListView.setHasMoreData(false);
				}
				if(rlLoading.getVisibility() == View.VISIBLE){
					rlLoading.setVisibility(View.GONE);
				}
				break;
			case COL_LOADMORE_SUCCESS:
				ptrListView.onPullUpRefreshComplete();
				ArrayList<Collection> newColls = (ArrayList<Collection>) msg.obj;
				// New entries are appended only when a refresh has already set collections.
				// Whether more data exists depends only on the new page: 10 new entries means
				// more, 4 means none.
				if(collections != null){
					for(Collection col : newColls){
						collections.add(col);
					}
					adapter.setCollections(collections);
				}
				if(newColls != null && newColls.size() >= COL_PAGE_SIZE){
					ptrListView.setHasMoreData(true);
				}else{
					ptrListView.setHasMoreData(false);
				}
				break;
			case OTHER_ERROR:
				// Ends both pull states and shows the server's error description in a dialog with
				// a single dismiss button.
				ptrListView.onPullDownRefreshComplete();
				ptrListView.onPullUpRefreshComplete();
				String message = (String) msg.obj;
				Dialog dialog = new AlertDialog.Builder(
						activity, R.style.MyHoloDialog)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
				break;
			}
		}
	};

	@Override
	public void onAdverClick(int position) {
		// Positions outside the stored ad list are ignored.
		if (position >= 0 && position < mAdvers.size()) {
			AdverClick adverClick = new AdverClick(getActivity(), mAdvers.get(position));
			adverClick.onClick();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down restarts from index 0 for the current type; ads are not reloaded here.
		refreshColData(currentColType.getCollection_type_id());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up asks for the next page, starting at the current list size.
		loadMoreColData(currentColType.getCollection_type_id());
	}

}
