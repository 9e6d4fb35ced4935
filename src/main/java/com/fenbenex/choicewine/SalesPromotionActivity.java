/*
 * Shows a promotion web page whose address comes from the "web_url" extra. Device, location and
 * login-token values are added to that URL as query parameters, or a bundled error page is shown
 * when there is no network. The title bar follows the page's own title. A Handler on the creating
 * thread applies title updates queued by setTitle. On resume, a newly stored token makes the page
 * reload with a fresh suffix. JSON page messages can open a subject detail screen or a share
 * sheet, and the back key steps through the WebView history before it leaves the activity.
 */
package com.fenbenex.choicewine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.WebCallAndroid;
import com.fenbenex.bean.WebMessage;
import com.fenbenex.bean.WebPara;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.OneKeyShareCallback;
import com.fenbenex.utils.ShareContentCustomize;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SalesPromotionActivity extends UmengCoutingBaseActivity implements WebCallAndroid.WebCallAndroidListener{

	private TextView tvTitle;
	private Button btnBack;
	private WebView webContent;
	
	private String webUrl = "";
	
	private MyApplication app;
	
	private SharedPreferences settings;
	/**
	 * Token in use for the loaded URL; onResume compares the stored token with it, and
	 * reloadWebView refreshes it.
	 */
	private String token;
	/**
	 * From the "finish_anim" extra (default true); finish uses it to decide whether to play the
	 * slide transition.
	 */
	private boolean bfinishAnim = true;
	
	private static final int MESSAGE_UPDATE_TITLE = 1;
	private static final int MESSAGE_LOAD_WEB_FAILED= 2;
	
	/**
	 * Created without a Looper argument, so messages run on the thread that builds the activity;
	 * callers post MESSAGE_UPDATE_TITLE or MESSAGE_LOAD_WEB_FAILED with a String in obj.
	 */
	Handler mUIhandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch(msg.what){  
            case MESSAGE_UPDATE_TITLE:
            	if(msg.obj!=null && tvTitle!=null) {
            		String tmp = (String)msg.obj;
            		// Every newline, carriage return, tab and space is removed, including interior
            		// ones, so " Wine Deal\n" is shown as "WineDeal".
            		tmp = tmp.replace("\n", "");
            		tmp = tmp.replace("\r", "");
            		tmp = tmp.replace("\t", "");
            		tmp = tmp.replace(" ", "");
            		tvTitle.setText(tmp.toString().trim());
            		String tmp2 = tmp.toString().trim();
            		try {
						// The GBK bytes are only logged; if the charset is missing the exception
						// is printed, and the title has already been set.
						byte[] bytes = tmp.toString().getBytes("gbk");
						if(bytes.length>0)
							Log.i("test bytes[0]", "bytes[0]="+bytes[0]);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
            		Log.i("test abc", tmp2);
            	}
            	break;
            case MESSAGE_LOAD_WEB_FAILED:
            	if(msg.obj!=null) {
	            	String err = (String)msg.obj;
	            	// Any non-null obj replaces the page with the bundled error page; the error
	            	// text itself is not displayed, and a null obj is ignored.
	            	webContent.loadUrl("file:///android_asset/web_error.html");
            	}
            	break;
            }
        }  
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		setContentView(R.layout.activity_web_view);
		
		webUrl = getIntent().getStringExtra("web_url");
		bfinishAnim = getIntent().getBooleanExtra("finish_anim", true);
		
		app = (MyApplication)getApplication();
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		token = settings.getString("token", "");
		
		String api_ver = MyApplication.api_ver;
		String device_type = "android";
        String app_id = "your_app_id";
        String device_id = MyApplication.deviceId;
        String push_token = MyApplication.pushToken;
        double longitude = MyApplication.mLongitude;
        double latitude = MyApplication.mLatitude;
        int online = MyApplication.nOnline;
        String device_resolution = MyApplication.screenWidth+"_" +MyApplication.screenHeight;
        // The suffix starts with "&", so it extends the query string already present in webUrl; an
        // empty token yields "&token=" with nothing after it.
        String urlend = "&api_ver="+api_ver+"&device_type="+device_type+"&app_id="+app_id
        		+"&device_id="+device_id+"&push_token="+push_token
        		+"&longitude="+longitude+"&latitude="+latitude+"&token="+token
        		+"&online="+online+"&device_resolution="+device_resolution;
		
        tvTitle = (TextView)findViewById(R.id.tv_title);
        
        btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SalesPromotionActivity.this.finish();
			}
		});
        
        webContent = (WebView)findViewById(R.id.web_content);
        initWebView(webContent);
        webContent.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }
        });
        webContent.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	        }
		});
        webContent.getSettings().setJavaScriptEnabled(true);
        // Exposes a WebCallAndroid object to page scripts under the name "hsWebIn"; this needs
        // JavaScript enabled, which the line above and initWebView both do.
        webContent.addJavascriptInterface(new WebCallAndroid(this),"hsWebIn");
        
        // No URL means nothing is loaded; otherwise NetState chooses between the live page with
        // its suffix and the bundled error page.
        if(webUrl!=null && !webUrl.equals("")) {
	        if(NetState.isConnect(this)) {
	        	webContent.loadUrl(webUrl + urlend);
	        }
	        else {
	        	webContent.loadUrl("file:///android_asset/web_error.html");
	        }
        }
	}
	
	/**
	 * Enables JavaScript and pinch zoom, and uses a wide viewport with overview mode so wide pages
	 * fit the screen; scroll bars are hidden.
	 */
	private void initWebView(WebView webView) {
	    WebSettings settings = webView.getSettings();
	     // enable JavaScript
	    settings.setJavaScriptEnabled(true);

	    settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);  
        settings.setLoadWithOverviewMode(true); 
        
	    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    webView.setVerticalScrollBarEnabled(false);
	    webView.setHorizontalScrollBarEnabled(false);       //  设置不能横向拉动
	    // On Honeycomb and later, zoom gestures stay on while the on-screen zoom buttons are
	    // hidden; setDisplayZoomControls is absent below that level.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	settings.setBuiltInZoomControls(true);
        	settings.setDisplayZoomControls(false);
    	}
	}
	
	/**
	 * Reloads only when a non-empty stored token differs from the one in use, for example after a
	 * login on another screen; reloadWebView then updates token, so later resumes do not reload
	 * again.
	 */
	protected void onResume() {
		super.onResume();

		String _token = settings.getString("token", "");
		if(!_token.equals("")) {
			
			if(!_token.equals(token)) {
				reloadWebView();
			}
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		if (webContent != null) {
		    webContent.stopLoading();
		    webContent.clearView();
		    webContent.clearHistory();
		  }
	}
	
	/**
	 * Re-reads the token and rebuilds the suffix before loading webUrl again; this suffix omits
	 * the online and device_resolution values that onCreate sends.
	 */
	private void reloadWebView() {
		app = (MyApplication)getApplication();
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		token = settings.getString("token", "");
		String api_ver = MyApplication.api_ver;
		String device_type = "android";
        String app_id = "your_app_id";
        String device_id = MyApplication.deviceId;
        String push_token = MyApplication.pushToken;
        double longitude = MyApplication.mLongitude;
        double latitude = MyApplication.mLatitude;
        String urlend = "&api_ver="+api_ver+"&device_type="+device_type+"&app_id="+app_id
        		+"&device_id="+device_id+"&push_token="+push_token
        		+"&longitude="+longitude+"&latitude="+latitude+"&token="+token;
        // Checks the URL and the WebView, since this runs from onResume.
        if(webUrl!=null && !webUrl.equals("") && webContent!=null)
        	webContent.loadUrl(webUrl + urlend);
	}
	
	/**
	 * Calling overridePendingTransition right after super.finish replaces the default exit
	 * transition with the slide-left pair.
	 */
	@Override
	public void finish() {
		super.finish();
		
		if(bfinishAnim)
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Back with WebView history steps the page back and consumes the event; any other key, or back
	 * with no history, gets default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bBackIntecept = false;
		if (webContent != null && webContent.canGoBack()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				bBackIntecept =  true;
				webContent.goBack();
			}
		}
		
		if(!bBackIntecept){
			return super.onKeyDown(keyCode, event);
		}else{
			return true;
		}
	}
	
	@Override
	public void webCallAndroid(WebMessage webMessage) {
	}

	
	/**
	 * Parses the JSON text into WebMessage with Jackson; null or empty input is skipped, and parse
	 * or mapping errors are printed with no visible effect.
	 */
	private void handleWebMessage(String message) {
		if (message != null && !message.equals("")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				WebMessage webMessage = mapper.readValue(message, WebMessage.class);
				WebPara webPara = webMessage.getPara();
				
				// Type 1 opens SubjectDetailsActivity for the message's item id, marked as item
				// type 2; type 2 opens the share sheet; other types do nothing.
				switch(webMessage.getType()) {
				case 1:
					SubjectItem sitem = new SubjectItem();
					sitem.setItem_id(webPara.getItem_id());
					Intent intent = new Intent(SalesPromotionActivity.this, SubjectDetailsActivity.class);
					sitem.setItem_type(2);
					intent.putExtra("base_item", sitem);
					startActivity(intent);	
					
					break;
				case 2:
					showShare(false, null, webMessage.getPara());
					break;
				default:
					break;
				}
			}
			catch(JsonParseException e) {
				e.printStackTrace();
			}
			catch(JsonMappingException e) {
				e.printStackTrace();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	 private void showShare(boolean silent, String platform, WebPara webPara) {
		 if(webPara==null)
			 return;
		 
	 		OnekeyShare oks = new OnekeyShare();
	 		oks.setUrl(webPara.getLink_url());
	 		String strContent = webPara.getContent();
	 		// Text over 120 characters is cut to its first 119 plus "...", so a 150-character text
	 		// keeps 119; text of exactly 120 is kept whole. Tags are appended either way, and the
	 		// title and the text both end with the link URL.
	 		if(strContent.length()>120)
	 			strContent = strContent.substring(0, 119) + "..."  + " #示例酒坊# @示例酒坊 ";
	 		else
	 			strContent +=  " #示例酒坊# @示例酒坊 ";
 			oks.setTitle(strContent + webPara.getLink_url());
	 		oks.setTitleUrl(webPara.getLink_url());
	 		oks.setText(strContent + webPara.getLink_url());
	 		oks.setImageUrl(webPara.getImage_url());
	 		oks.setImagePath(null);
	 		oks.setShareContentCustomizeCallback(new ShareContentCustomize(webPara.getLink_url(),null));
	 		oks.setSite("示例酒坊");
	 		oks.setSiteUrl("http://www.winesite.example/");
	 		// The target platform is set only when one is given.
	 		if (platform != null) {
	 			oks.setPlatform(platform);
	 		}
	 		oks.setSilent(silent);
	 		oks.setCallback(new OneKeyShareCallback(SalesPromotionActivity.this));
	 		// 启动分享GUI
	 		oks.show(this);
	 }
	
	/**
	 * Queues the update on mUIhandler instead of touching tvTitle, so callers on other threads can
	 * use it; null, empty and the literal "undefined" are dropped, as are calls made before
	 * tvTitle is bound.
	 */
	private void setTitle(String title)
	{
		if(title!=null && !title.equals("") && !title.equals("undefined")
			&& tvTitle!=null
			)
		{
			Message msgTitle = mUIhandler.obtainMessage(MESSAGE_UPDATE_TITLE);
			msgTitle.obj = title;
			msgTitle.sendToTarget();
		}
	}
	
}
