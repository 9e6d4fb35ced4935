/*
 * Shows a strip of category tabs above a pull-to-refresh WebView, where each tab either runs a
 * JavaScript function in the page already loaded or loads its own URL. On creation it reads the
 * tab list from a file cache, then loads the start page with device headers and fetches the tab
 * list from the network on a background thread, caching each successful response. Both tab
 * sources, page load errors and refresh completion reach the UI thread as mHandler messages, and
 * mHandler is the only place mData is assigned. The isWebWithJS flag carries state between tab
 * clicks, pull-down refresh and scroll-to-bottom, choosing between page script calls and plain
 * reloads. Pages report load end through the "hsWebIn" JavaScript interface, which stops the
 * refresh spinner.
 */
package com.fenbenex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.BarcodeXpress.BXCamera.BXCameraActivity;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.WebCallAndroid;
import com.fenbenex.bean.WebMessage;
import com.fenbenex.bean.WebPara;
import com.fenbenex.bean.WorthBuyTab;
import com.fenbenex.bean.WorthBuyTabStruct;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshWebView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.manager.AndroidVersionManager;
import com.fenbenex.util.manager.WebViewManager;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.NetState;
import com.fenbenex.view.WorthbuyWebView;
import com.fenbenex.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class TabWorthBuyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PagerSlidingTabStrip.OnTabClickListener,WebCallAndroid.WebCallAndroidListener,PullToRefreshBase.OnRefreshListener<WebView> {

	private static final String TAG = "TabBuyActivity";
	private static String fileCachePath = "/fenbenex/download/FileCache";// 缓存地址
	private static String fileCacheName = "worth_buy";// 缓存文件名
	/**
	 * Codes handled by mHandler; codes 1 and 2 share one branch, so cached and network tab lists
	 * are applied the same way.
	 */
	private static final int MESSAGE_GET_WORTH_BUY_LABEL_FROM_CACHE = 1;
	private static final int MESSAGE_GET_WORTH_BUY_LABEL = 2;
	private static final int MESSAGE_LOAD_OPEN_URL = 3;
	private static final int MESSAGE_LOAD_JS_FUNC = 4;
	private static final int MESSAGE_LOAD_WEB_FAILED = 5;
	private static final int MESSAGE_REFRESH_COMPLETE = 6;

	private PullToRefreshWebView ptrvContent;
	private WebView wbContent;
	private PagerSlidingTabStrip tabs;
	private TextView tvReloadWeb;
	private LinearLayout llReload;
	private Button btnReload;
	private Button btnScanBarcode;

	/**
	 * Index used for the analytics page-end event on a tab click; set to 0 in initData and
	 * otherwise changed only through setPre_position.
	 */
	private int pre_position;// 上一标签位置;
	private ArrayList<WorthBuyTab> mData;// 值得买标签数据
	private String token;
	private SharedPreferences settings;

	private HashMap<String, String> mWebHeader = new HashMap<String, String>();// 需要传递的Web头数据;
	/**
	 * True means the current page is treated as exposing script functions such as LoadDefault and
	 * LoadMore; starting true lets the first tab click run that tab's js_func in the start page.
	 */
	private boolean isWebWithJS = true;// web页面是否有js函数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_buy);
		// initData must run before loadData, which puts the token into the headers, and initView
		// before loadData, which uses llReload and wbContent; a successful network tab list
		// arrives later and replaces the cached one.
		initData();
		initView();
		getFromCache();
		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the base Activity key handling is skipped and
		// every key is reported as unhandled here.
		return false;
	}

	private void initView() {
		btnScanBarcode = (Button) findViewById(R.id.btn_scan_barcode);

		ptrvContent = (PullToRefreshWebView) findViewById(R.id.ptrv_content);
		ptrvContent.setOnRefreshListener(this);
		// The inner view must be a WorthbuyWebView, because webViewScroolChangeListener casts it
		// on the next line.
		wbContent = ptrvContent.getRefreshableView();
		webViewScroolChangeListener();
		tvReloadWeb = (TextView) findViewById(R.id.tv_reload_web);
		llReload = (LinearLayout) findViewById(R.id.ll_re_load);
		btnReload = (Button) findViewById(R.id.btn_reload);
		btnReload.setOnClickListener(this);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_worth_buy);
		tabs.setOnTabClickListener(this);
		btnScanBarcode.setOnClickListener(this);
		tvReloadWeb.setOnClickListener(this);

		WebViewManager.initWebView(this, wbContent);
		wbContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		wbContent.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Called after every finished load, including the bundled error page, so the page
				// can run its own load-end script.
				view.loadUrl("javascript:FenbeNexLoadEnd()");
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Passes the failing URL to the UI thread, where the handler swaps in the bundled
				// error page.
				Message msg = mHandler.obtainMessage(MESSAGE_LOAD_WEB_FAILED);
				msg.obj = failingUrl;
				msg.sendToTarget();
			}
		});
		WebCallAndroid webCallAndroid = new WebCallAndroid(this);
		webCallAndroid.setWebCallAndroidListener(this);
		// Page script calls this object by the name "hsWebIn"; its messages arrive in
		// webCallAndroid.
		wbContent.addJavascriptInterface(webCallAndroid, "hsWebIn");
	}

	private void initData() {
		pre_position = 0;
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		// Defaults to an empty string when no token was stored; loadData sends it as the "token"
		// header.
		token = settings.getString("token", "");
	}
	
	private void getFromCache() {
		String response = FileHelper.read(fileCachePath, fileCacheName);
		// Expects a non-null string from FileHelper.read; an empty string means no cache, and
		// nothing is posted.
		if(!response.equals("")){
			WorthBuyTabStruct jRespons = new WorthBuyTabStruct();
			ObjectMapper mapper = new ObjectMapper();
			try {
				jRespons = mapper.readValue(response, WorthBuyTabStruct.class);
				// Boolean.valueOf gives true only for "true" in any case, so a null or other flag
				// drops the cached data; parse errors are only printed.
				boolean success = Boolean.valueOf(jRespons.getSuccess());
				if (success) {// 处理请求成功后的数据;
					Message msg = mHandler.obtainMessage(MESSAGE_GET_WORTH_BUY_LABEL_FROM_CACHE);
					msg.obj = jRespons;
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
	
	private void getWorthBuyLabel() {
		// Network and parsing run off the UI thread; results reach the views only through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://api3.app-vendor.example/rest/index.php?ac=goods_worthy_category";
					String response = HttpUrlConnectionUtils.get(url, "");
					// A null or empty response is ignored, leaving any cached tabs in place.
					if (response != null && !response.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						WorthBuyTabStruct jRespons = mapper.readValue(response, WorthBuyTabStruct.class);
						String success = jRespons.getSuccess();
						if (Boolean.valueOf(success)) {//处理请求成功后的数据;
								Message msg = mHandler.obtainMessage(MESSAGE_GET_WORTH_BUY_LABEL);
								msg.obj = jRespons;
								// The raw JSON is written to the cache only when the success flag
								// is true, so getFromCache later reads exactly what was parsed
								// here.
								msg.sendToTarget();
								// 放入缓存;
								FileHelper.write(fileCachePath, fileCacheName, response);
						}
					}
				} catch (IOException e) {
					// Jackson parse and mapping errors are IOExceptions too, so they end here with
					// no message sent.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void loadData() {
		//web header字段数据
		String api_ver = MyApplication.api_ver;
		String device_type = "android";
		String app_id = "jiusousou";
		String device_id = MyApplication.deviceId;
		String push_token = MyApplication.pushToken;
		double longitude = MyApplication.mLongitude;
		double latitude = MyApplication.mLatitude;
		int online = MyApplication.nOnline;
		// For example, a 1080 by 1920 screen gives "1080_1920".
		String device_resolution = MyApplication.screenWidth+"_"+MyApplication.screenHeight;

		// A fresh map on each call; tab clicks and the handler reuse it for every later URL load.
		mWebHeader = new HashMap<String, String>();
		mWebHeader.put("api_ver", api_ver);
		mWebHeader.put("device_type", device_type);
		mWebHeader.put("app_id", app_id);
		mWebHeader.put("device_id", device_id);
		mWebHeader.put("push_token", push_token);
		mWebHeader.put("longitude", longitude+"");
		mWebHeader.put("latitude", latitude+"");
		mWebHeader.put("token", token+"");
		mWebHeader.put("online", online+"");
		mWebHeader.put("device_resolution", device_resolution+"");

		// When offline the reload panel is shown and the WebView keeps its current content.
		if (NetState.isConnect(this)) {
			llReload.setVisibility(View.GONE);
			wbContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			wbContent.loadUrl("https://m.app-vendor.example/mapp.php", mWebHeader);
		} else {
			llReload.setVisibility(View.VISIBLE);
		}
		// The tab list is requested on every loadData call, including each reload button press,
		// whether or not the device is online.
		getWorthBuyLabel();
	}

	/*
	 * Activity被覆盖或返回后重新执行;
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	public void reLoadData() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan_barcode:
			// The barcode camera needs API 14 or higher; result code 101 is matched in
			// onActivityResult.
			if(AndroidVersionManager.getSDKVersionNumber()>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				Intent intent = new Intent(this, BXCameraActivity.class);
				// 扫描条码请求码
				startActivityForResult(intent, 101);
			} else {
				Toast.makeText(this, getString(R.string.you_android_sdk_version_is_low), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_reload_web:
			tvReloadWeb.setVisibility(View.INVISIBLE);
			loadData();
			break;
		case R.id.btn_reload:
			loadData();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and super.onActivityResult is reached only on that
		// path.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 101:
				//需要显示调用照相机权限提示页面;
				if(data != null){
					// The scanner reports a missing camera permission through the
					// "need_permission" extra; the dialog's positive action opens a hint page.
					boolean needPermission = data.getBooleanExtra("need_permission", false);
					if(needPermission){
						DialogUtil.showInfoDialog(this, getString(R.string.dialog_builder_title_camera_limit), 
								getString(R.string.dialog_builder_msg_camera_limit), 
								getString(R.string.dialog_builder_positive_camera_limit), 
								getString(R.string.dialog_builder_negative_camera_limit), 
								new DialogUtil.OnClickMyDialogListener() {

							@Override
							public void onClickMyDialogListener() {
								String webBaseUrl = "http://www.app-vendor.example/mobile.php?call=mobile.hint.get_102";
								String api_ver = MyApplication.api_ver;
								String device_type = "android";
								String app_id = "jiusousou";
								String device_id = MyApplication.deviceId;
								String push_token = MyApplication.pushToken;
								double longitude = MyApplication.mLongitude;
								double latitude = MyApplication.mLatitude;
								int online = MyApplication.nOnline;
								String token = settings.getString("token", "");

								// Each pair begins with "&" so it can follow the base URL's
								// existing query; only the token is URI-encoded, so "a b" becomes
								// "a%20b".
								String web_url = "&api_ver="+api_ver+"&device_type="+device_type
										+"&app_id="+app_id+"&device_id="+device_id
										+"&push_token="+push_token+"&longitude="+longitude
										+"&latitude="+latitude+"&token="+Uri.encode(token)+"&online="+online;
								Intent intent = new Intent(TabWorthBuyActivity.this, WebViewActivity.class);
								intent.putExtra("web_url", webBaseUrl+web_url);
								startActivity(intent);
							}
						});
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTabClickListener(int position) {
		// Clicks before the tab list arrives, or outside its range, are ignored.
		if(mData!=null && position<mData.size() && mData.get(position)!=null){
			ptrvContent.onPullDownRefreshComplete();
			ptrvContent.onPullUpRefreshComplete();
			MobclickAgent.onPageEnd(pre_position+"_"+mData.get(pre_position).getName());
			MobclickAgent.onPageStart(position+"_"+mData.get(position).getName());
			// In script mode a tab with a js_func runs it in the current page and an empty one
			// loads open_url and leaves script mode; outside script mode open_url is always loaded
			// and the flag follows whether the tab has a js_func. Example: tab A without js_func
			// loads its URL (flag false), tab B with one loads its URL (flag true), then tab C
			// with one runs C's function inside B's page.
			if(isWebWithJS){
				if (mData.get(position).getJs_func() == null || mData.get(position).getJs_func().equals("")) {
					wbContent.loadUrl(mData.get(position).getOpen_url(), mWebHeader);
					Log.e(TAG, "loadurl="+mData.get(position).getOpen_url());
					isWebWithJS = false;
				} else {
					wbContent.loadUrl("javascript:" + mData.get(position).getJs_func());
					Log.e(TAG, "LoadDefault="+mData.get(position).getH_id());
					isWebWithJS = true;
				}				
			} else {
				if (mData.get(position).getJs_func() == null || mData.get(position).getJs_func().equals("")) {
					wbContent.loadUrl(mData.get(position).getOpen_url(), mWebHeader);
					isWebWithJS = false;
					Log.e(TAG, "loadurl3="+mData.get(position).getOpen_url());
				} else {
					wbContent.loadUrl(mData.get(position).getOpen_url(), mWebHeader);
					isWebWithJS = true;
					Log.e(TAG, "loadurl2="+mData.get(position).getOpen_url());
				}
			}
			// Each tab switch starts at the top of the page.
			wbContent.scrollTo(0, 0);
		}
	}
	
	/**
	 * 与js交互调用
	 */
	@Override
	public void webCallAndroid(WebMessage webMessage) {
		// Type 20 is the only type handled; JavaScript interface calls arrive off the UI thread,
		// so the spinner is stopped through mHandler.
		if(webMessage!=null) {
			switch (webMessage.getType()) {			
			case 20:{// js数据加载结束
				Message msg = mHandler.obtainMessage(MESSAGE_REFRESH_COMPLETE);
				msg.sendToTarget();
				break;
			}
			default:
				break;
			}
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
		// In script mode LoadDefault reloads the current tab's items and the spinner stops when
		// the page sends type 20; otherwise the page reloads and the spinner stops after a fixed
		// 1500 ms.
		int position = tabs.getCurrentIndex();
		if (isWebWithJS) {
			if(mData!=null && position<mData.size() && mData.get(position)!=null) {
				wbContent.loadUrl("javascript:LoadDefault(" + mData.get(position).getH_id() + ")");
			}			
		} else {
			wbContent.reload();
			mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_COMPLETE, 1500);
		}
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
	}
	
	@SuppressWarnings("deprecation")
	private void webViewScroolChangeListener(){
		((WorthbuyWebView)wbContent).setOnCustomScroolChangeListener(new WorthbuyWebView.ScrollInterface() {
			
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Content height times scale gives on-screen pixels; for example 2000 times 1.5 is
				// 3000, and with a 1200 view height and 1800 scrollY the difference is 0, which
				// counts as the bottom. Only an exact 0 matches, after int truncation.
				int webViewContentHeight = (int) (wbContent.getContentHeight()*wbContent.getScale()); 
	            int webViewCurrentHeight = (wbContent.getHeight()+wbContent.getScrollY());
	            int differ = webViewContentHeight - webViewCurrentHeight;
	            if (differ == 0) {  
	                System.out.println("WebView滑动到了底端");
	                int position = tabs.getCurrentIndex();
	                if (isWebWithJS) {
	        			if(mData!=null && position<mData.size() && mData.get(position)!=null) {
	        				wbContent.loadUrl("javascript:LoadMore(" + mData.get(position).getH_id() + ")");
	        			}			
	        		} else {
	        			// Pages outside script mode get no more items; only the spinner is stopped
	        			// after 1500 ms.
	        			mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_COMPLETE, 1500);
	        		}
	            }
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GET_WORTH_BUY_LABEL_FROM_CACHE:
			case MESSAGE_GET_WORTH_BUY_LABEL:
				if (msg.obj != null) {
					WorthBuyTabStruct jData = (WorthBuyTabStruct) msg.obj;
					// The whole tab list is replaced, so a network result arriving after the
					// cached one wins.
					mData = jData.getData();
					tabs.setWorthBuyTabs(mData);
				}
				break;
			case MESSAGE_LOAD_OPEN_URL:{
				int position = msg.arg1;
				if(mData!=null && position<mData.size() && mData.get(position)!=null) {
					wbContent.loadUrl(mData.get(position).getOpen_url(), mWebHeader);
				}
				break;
			}
			case MESSAGE_LOAD_JS_FUNC:{
				WebPara webPara = (WebPara)msg.obj;
				int categoryId = webPara.getCategoryId();
				// The WebPara category id is used directly as an index into mData.
				if(mData!=null && categoryId<mData.size() && mData.get(categoryId)!=null) {
					wbContent.loadUrl("javascript:" + mData.get(categoryId).getJs_func());
				}
				break;
			}
			case MESSAGE_LOAD_WEB_FAILED: {
				if(msg.obj!=null){
					// The bundled error page replaces the failed page and triggers onPageFinished
					// like any other load.
					wbContent.loadUrl("file:///android_asset/worth_buy_web_error.html");
				}
				break;
			}
			case MESSAGE_REFRESH_COMPLETE:{
				// Stops both refresh directions, whichever was active.
				ptrvContent.onPullDownRefreshComplete();
				ptrvContent.onPullUpRefreshComplete();
				break;
			}
			default:
				break;
			}
		}
	};

	public int getPre_position() {
		return pre_position;
	}

	/**
	 * Besides initData, this is the only writer of pre_position.
	 */
	public void setPre_position(int pre_position) {
		this.pre_position = pre_position;
	}	
}
