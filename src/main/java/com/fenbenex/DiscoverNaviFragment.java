/*
 * Shows a row of navigation icons above an advert pager that advances by itself. onActivityCreated
 * wires the views and the pager adapter. Each onResume starts a background loop that posts
 * ADVER_AUTO_RUN messages to mUIHandler every five seconds, and onPause stops it. Adverts come
 * from getAds on a worker thread, which passes them to the handler. notifyData then starts image
 * loads, and each imageLoaded callback adds one page and one indicator dot. The pages, the dots
 * and mAdvers share one index, so a tap opens the advert on the current page.
 */
package com.fenbenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellaza.BarcodeXpress.BXCamera.BXCameraActivity;
import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.AdsStruct;
import com.fenbenex.bean.Adver;
import com.fenbenex.bean.AdverClick;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.myinfo.FriendsActivity;
import com.fenbenex.myinfo.ItemsStruct;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.AdverAsyncImageLoader;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.widget.CustomViewPager1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiscoverNaviFragment extends UmengCoutingBaseFragment implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		View.OnClickListener, AdverAsyncImageLoader.ImageCallback,CustomViewPager1.OnSingleTouchListener {
	/**
	 * Message codes that mUIHandler switches on. The value -1 is sent separately by onResume to
	 * clear bFirst.
	 */
	private static final int CONNECTION_TIME_OUT = 0;
	private static final int SERVER_RESPONSE_ERROR = 1;
	private static final int ERRORS = 2;
	private static final int WHAT_DID_LOAD_DATA = 3;
	private static final int ADVER_AUTO_RUN = 4;
	private static final int MESSAGE_GET_ADS_SUCCESS = 5;
	
	private Activity activity = null;

	 private MyApplication app;
	private AdverAsyncImageLoader mImageLoader;
	private SharedPreferences settings;

	/**
	 * This is the same list instance the adapter reads, so any change to it has to be followed by
	 * notifyDataSetChanged.
	 */
	private List<View> adverList;
	private AdverPagerAdapter adverPagerAdapter;
	/**
	 * Number of adverts from the last notifyData call. imageLoaded stops adding dots once llPoints
	 * holds this many.
	 */
	private int adverCount;
	private LinearLayout llPoints;
	
	private DisplayMetrics metrics;
	private int mScreenW;
	private int mScreenH;
	
	
	private ImageView ivSearch;	
	private ImageView ivShare;
	private ImageView ivChoice;
	private ImageView ivFriends;
	private ImageView ivBrowse;
	private ImageView ivKnowledge;
	private ImageView ivAdverPoint1;
	private ImageView ivAdverPoint2;
	private CustomViewPager1 vpAdver;
	/**
	 * imageLoaded reorders this list so that its first adverList.size() entries match the pager
	 * pages in order.
	 */
	private ArrayList<Adver> mAdvers = new ArrayList<Adver>();
	/**
	 * When true, the next dot created is drawn as selected. It is reset whenever the dot row is
	 * rebuilt.
	 */
	private boolean bAddPoint = true;
	/**
	 * Stays true until the delayed -1 message arrives. While it is true, onResume does not call
	 * loadAds.
	 */
	private boolean bFirst = true;
	private static final String TAG = "DiscoverNaviFragment";
	/**
	 * bAdverAuto keeps the loop running. bContinue is false while a finger is on the pager.
	 */
	private volatile boolean bAdverAuto = true;
	private volatile boolean bContinue = true;

	/**
	 * Written by the UI thread in the ADVER_AUTO_RUN handler and read by the loop thread, hence
	 * volatile.
	 */
	private volatile int adverStep = 0;
	/**
	 * The loop exits once this field points to a different thread, so a newer autoAdver call
	 * retires any older loop even if it was never interrupted.
	 */
	volatile Thread autoThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("test", "DiscoverNaviFragmentoncreaterView");
		return inflater.inflate(R.layout.discover_first, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity=getActivity();
		app = (MyApplication) activity.getApplication();
		initData();
		initCompnent();
	}
	
	/**
	 * Called on every onResume, which starts a fresh thread each time.
	 */
	private void autoAdver(){		
		bAdverAuto = true;
		autoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each pass posts the page to show; the UI thread then works out the next one from the
				// page now displayed, so a manual swipe carries forward. With 3 pages on page 2, the next
				// step is 3, which wraps to 0. While the pager is empty or touched, the loop checks
				// again every half second.
				while(bAdverAuto && autoThread == Thread.currentThread()){
					if(vpAdver.getChildCount() > 0 && bContinue){
						try {
							Message msg = mUIHandler.obtainMessage(ADVER_AUTO_RUN);
							msg.arg1=adverStep;
							mUIHandler.sendMessage(msg);
							Thread.sleep(5000);
						
						} catch (InterruptedException e) {
							// The interrupt from stopAutoAdver lands here. The loop condition then
							// sees bAdverAuto as false and ends the thread.
							e.printStackTrace();
						}
					} else {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		autoThread.start();
	}
	
	/**
	 * Expects autoAdver to have run in onResume, or autoThread is null. The flag is cleared before
	 * the interrupt so the woken thread leaves the loop.
	 */
	private void stopAutoAdver(){
		bAdverAuto = false;
		autoThread.interrupt();
	}

	/**
	 * Screen width and height are read here because getAds sends them in the advert request.
	 */
	private void initData() {
		mImageLoader = new AdverAsyncImageLoader(activity);
		settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);

		adverList = new ArrayList<View>();
		LayoutInflater.from(activity);

		adverPagerAdapter = new AdverPagerAdapter(adverList);

		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenW = metrics.widthPixels;
		mScreenH = metrics.heightPixels;
	}

	/**
	 * Needs getView to be non-null, which is why it runs from onActivityCreated, after
	 * onCreateView.
	 */
	private void initCompnent() {

		ivSearch = (ImageView) getView().findViewById(R.id.iv_discover_search);
		ivShare = (ImageView) getView().findViewById(R.id.iv_discover_share);
		ivChoice = (ImageView) getView().findViewById(R.id.iv_discover_choice);
		ivFriends = (ImageView) getView().findViewById(R.id.iv_discover_friends);
		ivBrowse = (ImageView) getView().findViewById(R.id.iv_discover_browse);
		ivKnowledge = (ImageView) getView().findViewById(R.id.iv_discover_kownledge);
		llPoints = (LinearLayout) getView().findViewById(R.id.ll_point);

		ivSearch.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivChoice.setOnClickListener(this);
		ivFriends.setOnClickListener(this);
		ivBrowse.setOnClickListener(this);
		ivKnowledge.setOnClickListener(this);

		vpAdver = (CustomViewPager1) getView().findViewById(R.id.vp_discover_adver);
		vpAdver.setAdapter(adverPagerAdapter);
		vpAdver.setOnSingleTouchListener(this);
		vpAdver.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				 // Highlights the dot whose index equals the page position. This depends on dots
				 // and pages being kept in the same order.
				 for(int i=0;i < llPoints.getChildCount();
				 i++){
				 if (position == i) {
				 llPoints.getChildAt(i).setBackgroundResource(R.drawable.iv_discover_navi_point_selected);
				 } else {
				 llPoints.getChildAt(i).setBackgroundResource(R.drawable.iv_discover_navi_point_nor);
				 }
				 }
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		vpAdver.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pause auto scrolling while the user is touching the pager
				switch (event.getAction()) {  
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:{
				        bContinue = false;
				        break;
					}
				    case MotionEvent.ACTION_UP:{
				    	bContinue = true;
				    	break;
				    }
				    default:{
				    	bContinue = true;
				    	break;
				    }
				}
				// Returning false lets the pager still handle the swipe. ACTION_CANCEL falls into
				// the default case, so auto scrolling resumes.
				return false;
			}
		});
		vpAdver.setOnClickListener(this);

	}
	
	/**
	 * Empty or null input leaves the current pages in place. Otherwise pages are rebuilt one at a
	 * time as imageLoaded callbacks arrive.
	 */
	public void notifyData(ArrayList<Adver> advers){
		if (mImageLoader == null || advers == null || advers.size() == 0)
			return;
		adverCount = advers.size();
		mAdvers.clear();
		adverList.clear();;
		
		
		// For example, with 3 dots and 4 adverts, the row is cleared and rebuilt. With 3 dots and
		// 3 adverts, the old dots stay and imageLoaded adds none, because the count is already not
		// below adverCount.
		if(llPoints.getChildCount() != advers.size()){
			bAddPoint = true;
			llPoints.removeAllViews();
		}

		for (Adver item : advers) {
			mAdvers.add(item);
			// imageLoaded matches the callback URL against this exact string, so both must be
			// built the same way.
			String url = "http://www.app.example/"+item.getAd_image();
			mImageLoader.loadDrawable(url, this);
		}
	}

	/**
	 * 事件监听
	 * 
	 * @param v
	 *            当前view
	 */
	public void onClick(View v) {
		Intent intent;
		// Share and friends both check for a stored token. When it is empty, the user is sent to
		// LoginActivity instead.
		switch (v.getId()) {
		case R.id.iv_discover_search:
			intent = new Intent(activity, BXCameraActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_discover_share:
			if(settings.getString("token", "").equals("")){
				intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				// The slide transition is set on the parent activity, the one that hosts this
				// fragment's activity.
				activity.getParent()
						.overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
				break;
			}
			SelectPhoto.getRiseUpDialog(activity, 2);
			break;
		case R.id.iv_discover_choice:
			// Switches the main tab, the sub-tab and the title bar. Choice uses title index 0 and
			// knowledge uses index 1.
			MainActivity.tabHost.setCurrentTabByTag("choice");
			MainActivity.radioGroup.check(R.id.main_tab_1);
			TabChoiceActivity.tabHost.setCurrentTabByTag("choice");
			((TabChoiceActivity) app.getTabChoiceActivity()).changeTitleBar(0);
			break;
		case R.id.iv_discover_browse:
			((TabDiscoverActivity) activity).getMenu().showMenu();
			break;
		case R.id.iv_discover_friends:
			String token = settings.getString("token", "");
			String username = settings.getString("username", "");
			if (token.equals("")) {
				intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				activity.getParent()
						.overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
				break;
			}
			intent = new Intent(activity, FriendsActivity.class);
			intent.putExtra("user_name", username);
			startActivity(intent);
			break;
		case R.id.iv_discover_kownledge:
			MainActivity.tabHost.setCurrentTabByTag("choice");
			MainActivity.radioGroup.check(R.id.main_tab_1);
			TabChoiceActivity.tabHost.setCurrentTabByTag("knowledge");
			((TabChoiceActivity) app.getTabChoiceActivity()).changeTitleBar(1);
			break;

		}
	}

	private void loadData() {

		new Thread(new Runnable() {

			@Override
			public void run() {

			}
		}).start();
	}
	
	/**
	 * Network I/O in getAds has to stay off the UI thread, so it runs on a new thread.
	 */
	private void loadAds() {
		new Thread(new Runnable() {

			public void run() {
				getAds();
			}
		}).start();
	}
	
	/**
	 * Reports its result only through the handler. A timeout string posts CONNECTION_TIME_OUT. A
	 * success flag that is not "true" (case ignored), or a parse failure, sends nothing, so the
	 * pager keeps its current pages.
	 */
	private void getAds() {
		String url = "http://api.app.example/rest/index.php?ac=getAds"
				 + "&type=1" + "&width="+mScreenW
				 + "&height="+mScreenH
				 ;
		String result = HttpUrlConnectionUtils.get(url, "");
		if (result.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				AdsStruct struct = mapper.readValue(result, AdsStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					ArrayList<Adver> advers = struct.getAds();
					Message msg = mUIHandler.obtainMessage(MESSAGE_GET_ADS_SUCCESS);
					msg.obj=advers;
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
	}

	/**
	 * Returns an empty list on any failure. An empty body or a timeout posts CONNECTION_TIME_OUT,
	 * and a false success flag posts ERRORS carrying the server's error description.
	 */
	private ArrayList<BaseItem> getDiscoverItemsFromServer(int itemDate,
			int pageNum, int dataDirection) {
		ArrayList<BaseItem> items = new ArrayList<BaseItem>();
		String url = "http://api.app.example/rest/index.php?ac=getDiscoverItems"
				+ "&item_date=" + itemDate + "&page_num=" + pageNum
				+ "&data_direction=" + dataDirection;
		String result = HttpUrlConnectionUtils.get(url, "");
		if (result.equals("") || result.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ItemsStruct struct = mapper.readValue(result, ItemsStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					items = struct.getItems();
				} else {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct.getError_des();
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

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	/**
	 * 异步加载图片回调函数
	 * 
	 * @param imageDrawable
	 *            加载好的位图
	 * @param imageUrl
	 *            图片地址，此值作为唯一的标志
	 */
	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		// Runs once per loaded image. After a rebuild, the first dot created is the selected one.
		ImageView point = new ImageView(activity);
		point.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(7, 0, 7, 0);
		point.setLayoutParams(layoutParams);
		if (bAddPoint) {
			point.setBackgroundResource(R.drawable.iv_discover_navi_point_selected);
			bAddPoint = false;
		} else {
			point.setBackgroundResource(R.drawable.iv_discover_navi_point_nor);
		}

		// Caps the dot count at adverCount, so repeat callbacks or kept dots never grow the row
		// past the advert count.
		if (llPoints.getChildCount() < adverCount) {
			llPoints.addView(point);
		}
		
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageDrawable(imageDrawable);
		// Pages are appended in the order the image callbacks arrive, and the advert is moved to
		// the same place in mAdvers. onSingleTouch and onPageSelected read mAdvers and llPoints
		// by the same pager index.
		for (int i = adverList.size(); i < mAdvers.size(); i++) {
			// Worked case: mAdvers is [A,B,C], adverList is empty, and B's image arrives first. At
			// i=1, B moves to index 0, giving [B,A,C]. The search starts at adverList.size(), so
			// adverts already placed are not moved.
			if (imageUrl.equals("http://www.app.example/" + mAdvers.get(i).getAd_image())) {
				mAdvers.add(adverList.size(), mAdvers.remove(i));
				break;
			}
		}
		adverList.add(imageView);
		Log.i("test DiscoverNaviFragment callback", "adverList.size()"+adverList.size());
		Log.i("test DiscoverNaviFragment callback", "llPoints.getChildCount()"+llPoints.getChildCount());
		Log.i("test DiscoverNaviFragment callback", "mAdvers.size()"+mAdvers.size());
		
		// The adapter count has just grown by one, so the pager must be told.
		adverPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 消息处理
	 * 
	 * @param msg
	 */
	private Handler mUIHandler = new Handler() {

		// Handles messages posted by the worker threads and the auto-scroll loop.
		public void handleMessage(Message msg) {
			Log.i(TAG, msg.what + "消息");
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				break;
			case SERVER_RESPONSE_ERROR:
				break;
			case ERRORS:
				break;

			case WHAT_DID_LOAD_DATA:
				break;
			case -1:
				// Once bFirst is cleared, every later onResume fetches adverts.
				bFirst = false;
				break;
				
			case ADVER_AUTO_RUN:
				vpAdver.setCurrentItem(msg.arg1);
				// The next step comes from the page actually shown after setCurrentItem. For
				// example, with 3 pages and arg1 of 2, the step becomes 3, which is reset to 0.
				// With no pages, 1 is not below 0, so the step also becomes 0.
				adverStep = vpAdver.getCurrentItem()+1;
				if(adverStep>=adverPagerAdapter.getCount()){
					adverStep = 0;
				}
				Log.i("test auto", msg.arg1+"");
				break;
			
			case MESSAGE_GET_ADS_SUCCESS:
				if (msg != null && msg.obj != null) {
					final ArrayList<Adver> advers = (ArrayList<Adver>) msg.obj;
					if (advers != null && advers.size() > 0) {
						notifyData(advers);
					}
				}
				break;

			}
		}

	};

	/**
	 * Each page is a fixed ImageView taken from the shared list. The view itself is the key
	 * object, so isViewFromObject compares by identity.
	 */
	private class AdverPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public AdverPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is added at child index 0 of the container. It is removed again in
			// destroyItem.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The auto loop starts before any fetch. It waits in half-second steps until the pager has
		// children.
		autoAdver();
		if(!bFirst){
			loadAds();
		}
		Log.i("test DiscoverNaviFragment", "adverList.size()"+adverList.size());
		Log.i("test DiscoverNaviFragment", "llPoints.getChildCount()"+llPoints.getChildCount());
		Log.i("test DiscoverNaviFragment", "mAdvers.size()"+mAdvers.size());
		
		if(bFirst){
			// Each resume while bFirst is still true schedules another -1 message, 15 seconds
			// later.
			mUIHandler.sendEmptyMessageDelayed(-1, 15000);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the loop so no page changes are posted while paused. onResume starts a new thread.
		stopAutoAdver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSingleTouch() {
		mAdvers.get(vpAdver.getCurrentItem()).getAd_info();
		// Uses the current pager index to pick from mAdvers, relying on the reordering done in
		// imageLoaded.
		AdverClick click = new AdverClick(getActivity(),mAdvers.get(vpAdver.getCurrentItem()));
		click.onClick();
	}

}
