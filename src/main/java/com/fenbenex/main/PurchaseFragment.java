/*
 * Shows a list of wine categories with a rotating banner of ads above it, and lets the user drill
 * from a category into its intentions. onActivityCreated builds state and views, then fills the
 * list from a cache file. reLoadData fetches categories and ads on background threads, which post
 * results to mUIHandler so views are only changed on the handler's thread. A list tap stores the
 * chosen category in wineCatBean, filters and intentions, and a later grid tap reads those fields,
 * so the grid only works after a list tap. overLoad and lastLoadAdTime decide whether later reload
 * calls refetch anything.
 */
package com.fenbenex.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.R;
import com.fenbenex.adapter.AdverPagerAdapter;
import com.fenbenex.adapter.IntentionAdapter;
import com.fenbenex.adapter.WineCatAdapter;
import com.fenbenex.bean.AdsStruct;
import com.fenbenex.bean.Adver;
import com.fenbenex.bean.AdverClick;
import com.fenbenex.bean.WebCallAndroid;
import com.fenbenex.bean.WebPara;
import com.fenbenex.bean.choice.Filter;
import com.fenbenex.bean.choice.Intention;
import com.fenbenex.bean.choice.WineCatBean;
import com.fenbenex.bean.choice.WineCatStruct;
import com.fenbenex.choicewine.ChoiceResultActivity;
import com.fenbenex.choicewine.SalesPromotionActivity;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.constants.AdverConstants;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.DensityUtil;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.WebViewUtil;
import com.fenbenex.widget.AdverViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends UmengCoutingBaseFragment  implements Constants,
AdapterView.OnItemClickListener, View.OnClickListener ,AdverViewPager.OnAdverClickListener{

	private static final String TAG = "PurchaseFragment";
	/**
	 * Factory taking no arguments; all state is built later in onActivityCreated.
	 */
	public static PurchaseFragment newInstance() {
		return new PurchaseFragment();
	}

	private ListView list;
	private WineCatAdapter adapter;
	/**
	 * Backing list handed to WineCatAdapter; onItemClick indexes it by list position and ignores
	 * taps while it is empty.
	 */
	private ArrayList<WineCatBean> beans;
	private ArrayList<Filter> filters;
	
	private LinearLayout llChoiceCatDetail;
	private LinearLayout llRowChoiceCat;
	private TextView tvCatName ;
	private TextView tvDes;
	private ImageView ivAvatar;
	private GridView grid;
	private IntentionAdapter intentionAdapter;
	/**
	 * Replaced by the tapped category's own list on each list tap; grid positions index into it.
	 */
	private ArrayList<Intention> intentions;
	
	private LinearLayout llSalesPromotion;
	
	/**
	 * Message code for categories fetched from the server, as opposed to
	 * WHAT_DID_LOAD_DATA_FROM_CACHE, which comes from the cache file.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;

	private DisplayImageOptions mDisOptions;
	private SharedPreferences mSettings;
	private WineCatBean wineCatBean;

	private RelativeLayout headView;
	/**
	 * Posted by getWineCatsFromServer and getAds when the HTTP helper reports a timeout.
	 */
	private static final int CONNECTION_TIME_OUT = 3;
	/**
	 * Posted by getWineCatsFromServer when the response cannot be parsed as JSON.
	 */
	private static final int SERVER_RESPONSE_ERROR = 4;
	/**
	 * Set true only after a server load fills the list; reLoadData then stops refetching
	 * categories. A cache load leaves it false so the server copy still replaces it.
	 */
	private boolean overLoad = false;

	private static final int WHAT_DID_LOAD_DATA_FROM_CACHE = 1;
	
	/**
	 * Directory passed to FileHelper for every cache file this fragment reads or writes;
	 * purchaseCacheName holds the raw category JSON.
	 */
	private static String fileCachePath = "/fenbenex/download/FileCache";
	private static String purchaseCacheName = "purchase";

   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied
		// against the container.
		return inflater.inflate(R.layout.fragment_purchase, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainPageActivity) getActivity()).setFragment(this);
		// initData must run before initComponent, because initComponent sizes the banner with
		// mDensityUtil and binds adapters to the lists created here.
		initData();
		initComponent();
		// The cache read posts to mUIHandler, so the list is filled after this callback returns
		// and after the adapter exists.
		getFromCache();
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// The banner rotates only while the fragment is resumed; onPause stops it.
		vpAdver.autoAdver();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		vpAdver.stopAutoAdver();
	}
	private WebView webAdver;
	private LinearLayout llHeadAdvCursor;;
	private ImageView ivAdverDefault;
	private RelativeLayout rlHeadAdv;
	
	private AdverPagerAdapter mAdverAdpter;
	private List<View> mAdverList;
	private ArrayList<Adver> mAdvers;
	private DisplayMetrics mDisplayMetrics;
	private int nScreenW;
	private int nScreenH;
	private DensityUtil mDensityUtil;
	private AdverViewPager vpAdver;
	
	/**
	 * Time in milliseconds of the last successful ad load; 0 forces the next reload check to fetch
	 * again.
	 */
	private long lastLoadAdTime = 0;
	
	private void initData() {
		beans = new ArrayList<WineCatBean>();
		intentions = new ArrayList<Intention>();
		mDisplayMetrics = new DisplayMetrics();
		// Screen size in pixels, sent with the ad request so the server can fit images.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		nScreenW = mDisplayMetrics.widthPixels;
		nScreenH = mDisplayMetrics.heightPixels;
		mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Private settings file holding the login token and the token_expired flag read in onClick
		// and loadWebAdver.
		mSettings = this.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		mDensityUtil = new DensityUtil(getActivity());

	}

	/**
	 * Called from outside to refresh. Categories load only until one server load succeeds. Ads
	 * reload when more than 30 whole minutes have passed, so with integer division 1,860,000 ms
	 * (31 min) reloads but 1,859,999 ms (30 min) does not.
	 */
	public void reLoadData() {
		if (!overLoad) {
			loadData();
		}
		long nowTime = System.currentTimeMillis();
		if ((nowTime - lastLoadAdTime)/1000/60 >30){
			loadAds();
		}
	}

	private void initComponent() {
		// Header row acting as a loading indicator; mUIHandler removes it once data arrives or
		// changes its text to "no record" on failure.
		headView = (RelativeLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.pulldown_header, null);

		list = (ListView) getView().findViewById(R.id.list);
		list.addHeaderView(headView);
		adapter = new WineCatAdapter(getActivity(),
				android.R.layout.simple_list_item_1,beans,list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		llChoiceCatDetail = (LinearLayout) getView().findViewById(R.id.ll_choice_cat_detail);
		// The detail panel stays hidden until a category in the list is tapped.
		llChoiceCatDetail.setVisibility(View.INVISIBLE);
		llSalesPromotion = (LinearLayout) getView().findViewById(R.id.ll_sales_promotion);
		llSalesPromotion.setOnClickListener(this);
		ivAvatar = (ImageView) llChoiceCatDetail.findViewById(R.id.iv_avatar);
		
		llRowChoiceCat = (LinearLayout) getView().findViewById(R.id.ll_row_choice_cat);
		llRowChoiceCat.setOnClickListener(this);
		tvCatName = (TextView) llRowChoiceCat.findViewById(R.id.tv_cat_name);
		tvDes = (TextView) llRowChoiceCat.findViewById(R.id.tv_des);
		
		grid = (GridView) getView().findViewById(R.id.grid);
		// 取消点击.拖动背景变色
		grid.setSelector(R.drawable.hide_listview_yellow_selector);
		intentionAdapter = new IntentionAdapter(getActivity(),intentions);
		grid.setAdapter(intentionAdapter);
		grid.setOnItemClickListener(this);
		
		//头部广告
		rlHeadAdv = (RelativeLayout) getView().findViewById(R.id.rl_adver);
		llHeadAdvCursor =  (LinearLayout) getView().findViewById(R.id.ll_adver_cursor);
		vpAdver = (AdverViewPager) getView().findViewById(R.id.vp_adver);
		// Banner spans the screen width at a quarter of that height, e.g. 1080 px wide gives 270
		// px tall.
		vpAdver.getLayoutParams().width = mDensityUtil.getScreenWidth();
		vpAdver.getLayoutParams().height = mDensityUtil.getScreenWidth()/4;
		mAdverList = new ArrayList<View>();
		mAdvers = new ArrayList<Adver>();
		mAdverAdpter = new AdverPagerAdapter(mAdverList);
		vpAdver.setAdapter(mAdverAdpter);
		vpAdver.setOnAdverClickListener(this);
		//给ViewPager添加监听事件 让游标跟着变化
		vpAdver.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int positon) {
				// Exactly one cursor dot, the one at the selected page index, gets the selected
				// drawable; addAds makes one dot per page, so the indexes match.
				for (int i = 0; i < llHeadAdvCursor.getChildCount(); i++) {
					   if (positon == i) {
						   llHeadAdvCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);						   
					   } else{
						   llHeadAdvCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);												   
					   }
				}
			}

			@Override
			public void onPageScrolled(int positon, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int positon) {
				
			}
			
		});
	}
	private String linkUrl;
	private String picUrl;

	/**
	 * Sets up the web ad area. A cached JSON entry keyed by the ad URL, if present, supplies an
	 * image for ivAdverDefault and a link opened in WebViewActivity on tap. The WebView is then
	 * configured with progress, navigation and JavaScript handling.
	 */
	private void initWebAdverData() {
		webAdver = (WebView) getView().findViewById(R.id.web_adver);
		ivAdverDefault = (ImageView) getView().findViewById(R.id.iv_adver_default);
		
		String response = "";
		String url = "http://www.fenbenex.com/mobile.php?call=mobile.ad.get_111";
		response = FileHelper.read(fileCachePath, url);		
		// An empty string from FileHelper.read means nothing is cached, so the default image keeps
		// no picture or click handler.
		if(!response.equals("")){
			WebPara webPara = new WebPara();
			ObjectMapper mapper = new ObjectMapper();
			try {
				webPara = mapper.readValue(response, WebPara.class);
				picUrl = webPara.getPic_url();
				linkUrl = webPara.getLink_url();
				ImageLoader.getInstance().displayImage(picUrl, ivAdverDefault, mDisOptions);
				ivAdverDefault.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("web_url", linkUrl);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}
	
		WebChromeClient mWebChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// On full load, the view is shown and the time stamped only when a network is
				// present. Otherwise it is hidden and the stamp reset to 0 so reLoadWebAdver
				// retries on its next call.
				if (newProgress == 100) {
					if(NetState.isConnect(getActivity())){
						webAdver.setVisibility(View.VISIBLE);
						lastLoadAdTime = System.currentTimeMillis();
					} else {
						webAdver.setVisibility(View.GONE);
						lastLoadAdTime = 0;
					}

				}
			}

		};

		webAdver.setWebChromeClient(mWebChromeClient);
		WebViewClient mWebViewClient = new WebViewClient() {
			// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true
			// ，否则忽略这条消息直接返回false。
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never navigates on its own: either
				// WebViewUtil handles the URL or it is loaded here in the same view.
				if (!WebViewUtil.openOtherSite(getActivity(), view, url)) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			// 在网页加载过程中如果出现错误，会回调这个函数，
			// 你可以对错误页面进行处理。回调这个函数时，主页面并没有被替换掉。
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load clears the timestamp, making the next reLoadWebAdver call reload
				// regardless of the 30 minute window.
				lastLoadAdTime = 0;
			}

			@Override
			// 在网页开始加载的时候回调， 如果http协议的头部有301或者302的状态码表示网页重定向了，
			// 也会回调这个函数我们可以做一些提前跳转的工作。
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			// 在网页加载完成的时候回调这个函数，如果发生错误，也会被调用！！！
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every finish, including error pages, telling the page script that
				// loading ended.
				view.loadUrl("javascript:FenbeNexLoadEnd()");// 调用js函数
			}

		};
		webAdver.setWebViewClient(mWebViewClient);

		WebSettings mWebSettings = webAdver.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		// JavaScript is enabled just above so the page can call the WebCallAndroid object under
		// the name given here.
		webAdver.addJavascriptInterface(new WebCallAndroid(getActivity()), "hsWebIn");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sales_promotion:
			String token = mSettings.getString("token", "");
			boolean tokenExpired = mSettings.getBoolean("token_expired", false);
			// A missing token or the expired flag sends the user to login with a tip instead of
			// opening the promotion page.
			if (token.equals("") || tokenExpired){
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("show_tip", true);
				getActivity().startActivity(intent);	
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);				
			} else {
				Intent intent = new Intent(getActivity(),SalesPromotionActivity.class);
				intent.putExtra("web_url", "http://www.wineshop.example/mobile.php?call=mobile.flash_buy.now");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		
			}	
			break;			
		case R.id.ll_row_choice_cat:
			// Hides the detail panel; the old animation is cleared first so the slide-out is not
			// mixed with a running slide-in.
			llChoiceCatDetail.setVisibility(View.INVISIBLE);
			llChoiceCatDetail.clearAnimation();
			llChoiceCatDetail.setAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_up_out));
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Positions are used directly as indexes: the list header is removed once data arrives, so
		// list position 0 is then the first category.
		if (beans.size() > 0) {
			switch (adapterView.getId()) {
			case R.id.list:
				wineCatBean =beans.get(position);
                filters = wineCatBean.getFilters();
				tvCatName.setText(wineCatBean.getType_name());
				tvDes.setText(wineCatBean.getDes());
				// Takes the category's own intentions list and copies it into the grid adapter,
				// replacing the previous category's items.
				intentions = wineCatBean.getIntentions();
				intentionAdapter.clear();
				for(Intention i : intentions) {
					intentionAdapter.add(i);
				}
				intentionAdapter.notifyDataSetChanged();
				llChoiceCatDetail.clearAnimation();
				llChoiceCatDetail.setVisibility(View.VISIBLE);
				llChoiceCatDetail.setAnimationCacheEnabled(true);
				llChoiceCatDetail.setAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.push_up_in));
			    // The category image path is relative and is joined to the site root before
			    // loading.
			    String imageUrl = "http://www.wineshop.example/" + wineCatBean.getImage();
			    ImageLoader.getInstance().displayImage(imageUrl, ivAvatar, mDisOptions);
				break;
			case R.id.grid:
				// Sends the category, filters and intentions stored by the last list tap, plus the
				// tapped intention and its index.
				Intent intent = new Intent(getActivity(),ChoiceResultActivity.class);
				intent.putExtra("wine_cat_bean",wineCatBean);
				intent.putExtra("intention",intentions.get(position));
				intent.putExtra("intentions",intentions);
				intent.putExtra("filters",filters);
				intent.putExtra("position",position);
				startActivity(intent);
				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * Created with the default constructor, so it is bound to the thread that builds the fragment
	 * and its callbacks may update views; the worker threads only post messages here.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Fills the list from cached data and drops the loading header, but leaves overLoad
			// false so a server load still follows.
			case WHAT_DID_LOAD_DATA_FROM_CACHE:
				if (msg.obj != null) {
					if(adapter != null && list != null){
						@SuppressWarnings("unchecked")
						ArrayList<WineCatBean> wineCatBeans = (ArrayList<WineCatBean>) msg.obj;
						adapter.clear();
						for(WineCatBean f : wineCatBeans) {
							adapter.add(f);
						}

						list.removeHeaderView(headView);
						adapter.notifyDataSetChanged();
					}
				} else {
					TextView tvTipText = (TextView) headView
							 .findViewById(R.id.pulldown_header_text);
				 ProgressBar pdTips = (ProgressBar)headView.findViewById(R.id.pulldown_header_loading);
				 tvTipText.setText(R.string.no_record);
				 pdTips.setVisibility(View.INVISIBLE);
				}
				break;
			case WHAT_DID_LOAD_DATA:
				// Same list refresh as the cache case, but also sets overLoad so reLoadData stops
				// fetching categories.
				if (msg.obj != null) {
					if(adapter != null && list != null){
						@SuppressWarnings("unchecked")
						ArrayList<WineCatBean> wineCatBeans = (ArrayList<WineCatBean>) msg.obj;
						adapter.clear();
						for(WineCatBean f : wineCatBeans) {
							adapter.add(f);
						}

						list.removeHeaderView(headView);
						adapter.notifyDataSetChanged();
						overLoad = true;
					}
				} else {
					TextView tvTipText = (TextView) headView
							.findViewById(R.id.pulldown_header_text);
					ProgressBar pdTips = (ProgressBar)headView.findViewById(R.id.pulldown_header_loading);
					tvTipText.setText(R.string.no_record);
					pdTips.setVisibility(View.INVISIBLE);
				}
				break;
			case MESSAGE_GET_ADS_SUCCESS:
				if (msg != null && msg.obj != null) {
					ArrayList<Adver> advers = (ArrayList<Adver>)msg.obj;
					// Only ads from the network stamp the load time; cached ads leave it unchanged
					// so a network fetch still happens.
					lastLoadAdTime = System.currentTimeMillis();
					addAds(advers);
				}
				break;
			case MESSAGE_GET_ADS_FROM_CACHE_SUCCESS:
				if (msg != null && msg.obj != null) {
					ArrayList<Adver> advers = (ArrayList<Adver>)msg.obj;
					addAds(advers);
				}
				break;			
			case SERVER_RESPONSE_ERROR_WITH_ERR_DES:
				// The error description sent by getWineCatsFromServer; the dialog's confirm button
				// only closes it.
				final String errorString = (String)msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyHoloDialog);
				builder.setTitle("提示");
				builder.setMessage("" + errorString);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
				break;
			}
		}
		
	};
	
	@SuppressWarnings("unchecked")
	private void getFromCache() {
		String response = "";
		response = FileHelper.read(fileCachePath, purchaseCacheName);	
		if(!response.equals("")){
			ArrayList<WineCatBean> wineCatBeans=new ArrayList<WineCatBean>();

			WineCatStruct wineCatStruct=null;

			ObjectMapper mapper = new ObjectMapper();
			try {
				wineCatStruct = mapper.readValue(response, WineCatStruct.class);
				boolean success = Boolean.valueOf(wineCatStruct.getSuccess());
				if(success){
					wineCatBeans = wineCatStruct.getData();
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA_FROM_CACHE);
					msg.obj = wineCatBeans;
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

	/**
	 * Runs on the loadData worker thread and always returns a list, which is empty on timeout,
	 * server error or parse failure. On success the raw response is saved as the cache that
	 * getFromCache reads on the next start.
	 */
	private ArrayList<WineCatBean> getWineCatsFromServer() {
		String url = "http://api3.wineshop.example/rest/index.php?ac=getChoiceWinePage";
		String response = HttpUrlConnectionUtils.get(url,"");
		ArrayList<WineCatBean> beans =new ArrayList<WineCatBean>();
		WineCatStruct wineCatStruct=null;
		// The HTTP helper returns this exact string instead of a body when the connection times
		// out.
		if (response.equals("connection_timed_out")) {
            Message msg=mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
            msg.sendToTarget();
		} else {
		ObjectMapper mapper = new ObjectMapper();
		try {
			wineCatStruct = mapper.readValue(response, WineCatStruct.class);
			boolean success = Boolean.valueOf(wineCatStruct.getSuccess());
			if(success){
				beans = wineCatStruct.getData();
                FileHelper.write(fileCachePath, purchaseCacheName, response);
			}else {
				Message msg = mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR_WITH_ERR_DES);
				msg.obj = wineCatStruct.getError_des();
				msg.sendToTarget();
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
			Message msg=mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR);
			msg.sendToTarget();
		} catch (JsonMappingException e) {
			e.printStackTrace();
			Message msg=mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR);
			msg.sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		return beans;
	}

	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<WineCatBean> wineCatBeans = getWineCatsFromServer();
				if (wineCatBeans != null) {
					Log.i(TAG, "on loadData friend info size : " + wineCatBeans.size());
				}
				// An empty result is turned into null so the handler shows the no-record text
				// instead of an empty list.
				if (wineCatBeans == null || wineCatBeans.size() == 0) {
					wineCatBeans = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = wineCatBeans;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Rebuilds the banner: each ad gets one image page, tagged with its ad info, and one cursor
	 * dot, with the first dot marked selected because page 0 shows first. A null or empty list
	 * leaves the current banner unchanged. mAdvers is replaced by the given list so onAdverClick
	 * indexes the same order as the pages.
	 */
	private synchronized void addAds(ArrayList<Adver> advers) {
		if (this == null) {
			return;
		}
		if (advers != null && advers.size() > 0) {
			rlHeadAdv.setVisibility(View.VISIBLE);
			mAdvers.clear();
			mAdverList.clear();
			mAdvers = advers;
			llHeadAdvCursor.removeAllViews();
			for (int i =0; i<advers.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setTag(advers.get(i).getAd_info());
				mAdverList.add(imageView);
				String adverUri = advers.get(i).getAd_image();
				// Relative paths get the site root prepended, e.g. "img/a.jpg" becomes root plus
				// "img/a.jpg"; anything starting with "http" is kept as is.
				if(adverUri!=null &&!adverUri.startsWith("http")) {
					adverUri = "http://www.wineshop.example/" + advers.get(i).getAd_image();
				}
				ImageLoader.getInstance().displayImage(adverUri, imageView, mDisOptions);
				mAdverAdpter.notifyDataSetChanged();

				ImageView cursor = new ImageView(getActivity());
				cursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams cursorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				cursorLayoutParams.setMargins(7, 0, 7, 0);
				cursor.setLayoutParams(cursorLayoutParams);
				// 因为默认第一显示，所以第一个游标换一张图片
				if (i == 0) {
					cursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);
				} else {
					cursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);
				}
				llHeadAdvCursor.addView(cursor);
			}
		}
	}
	
	private void loadAds() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getAds();
			}
		}).start();
	}

	/**
	 * Same 30 minute rule as reLoadData, but for the WebView ad page; a timestamp of 0 always
	 * reloads.
	 */
	public void reLoadWebAdver() {
		long nowTime = System.currentTimeMillis();
		if ((nowTime - lastLoadAdTime)/1000/60 >30){
			loadWebAdver();
		}
	}	
	private synchronized void loadWebAdver() {
		String token = mSettings.getString("token", "");
		// The request URL is built together with the login token, which is empty when the user is
		// not logged in.
		String url_ceshi = AdverConstants.getAdverUrl("http://www.wineshop.example/mobile.php?call=mobile.ad.get_130", token);
		webAdver.loadUrl(url_ceshi);
		
	}

	private static final int MESSAGE_GET_ADS_SUCCESS = 5;
	private static final int MESSAGE_GET_ADS_FROM_CACHE_SUCCESS = 6;
	private static final int SERVER_RESPONSE_ERROR_WITH_ERR_DES = 22;
	
	private static String adverCacheName = "purchase_adver";
	
	/**
	 * Ad type code sent as the type query parameter.
	 */
	private String strAdvType = "4";

	/**
	 * Runs on the loadAds worker thread. The URL carries the ad type and screen size. A successful
	 * response is posted to mUIHandler and written to the ad cache file; failures are only logged.
	 */
	private void getAds() {
		String url = "http://api3.wineshop.example/rest/index.php?ac=other_ads_get&type=" + strAdvType + "&width=" + nScreenW + "&height=" + nScreenH;
		String response = HttpUrlConnectionUtils.get(url,"");
		AdsStruct adsStruct = null;
		ObjectMapper mapper = new ObjectMapper();
		if (response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			try {				
				adsStruct = mapper.readValue(response,
						AdsStruct.class);
				boolean success = Boolean.valueOf(adsStruct.getSuccess());
				if (success) {
					ArrayList<Adver> advers = adsStruct.getAds();
					Message msg = mUIHandler.obtainMessage(MESSAGE_GET_ADS_SUCCESS);
					msg.obj = advers;
					msg.sendToTarget();
					// 存储广告
					FileHelper.write(fileCachePath, adverCacheName, response);	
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

	@Override
	public void onAdverClick(int position) {
		// Ignores positions outside the pager's page count, then resolves the ad at the same index
		// in mAdvers, which addAds keeps in step with the pages.
		if (position >= 0 && position < mAdverAdpter.getCount()) {
			AdverClick ad = new AdverClick(getActivity(), mAdvers.get(position));
			ad.onClick();
		}
	
	}
}
