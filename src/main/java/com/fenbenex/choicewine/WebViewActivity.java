/*
 * Shows a web page from the "web_url" extra in a WebView, and intent extras style the title bar,
 * back controls, share button and loading overlay. On the first load, device, location and
 * login-token values go out as HTTP headers; a bundled error page is used when offline. The page
 * reports back through a "hsWebIn" bridge whose messages replace the share parameters. A login
 * broadcast hands it a new token, and file-chooser requests complete in onActivityResult. The
 * receiver registered in onCreate is unregistered in onDestroy, which also destroys the WebView.
 */
package com.fenbenex.choicewine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.WebCallAndroid;
import com.fenbenex.bean.WebMessage;
import com.fenbenex.bean.WebPara;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.util.manager.AndroidVersionManager;
import com.fenbenex.utils.NetState;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class WebViewActivity extends UmengCoutingBaseActivity implements WebCallAndroid.WebCallAndroidListener{

	private TextView tvTitle, tvBack;
	private Button btnBack, btnShare;
	/**
	 * Loading overlay; it is hidden by whichever comes first, progress reaching 80 or
	 * onPageFinished.
	 */
	private RelativeLayout rlLoading;
	private ImageView ivLoading;
	private TextView tvLoading;
	private WebView webContent;
	
	private String webUrl = "";
	
	private SharedPreferences mSettings;
	
	private boolean bfinishAnim = true;
	private BroadcastReceiver mReceiver;
	
	/**
	 * Share parameters for the share button, first taken from the "WebPara" extra and replaced by
	 * each bridge message; the button does nothing while this is null.
	 */
	private WebPara mWebPara;
	
	private boolean bFromSubject = false;
	
	/**
	 * From "close_style"; any value above zero shows the text back control instead of the image
	 * button.
	 */
	private int mCloseStyle = 0;
	
	private static final int MESSAGE_LOAD_WEB_FAILED= 1;
	
	/**
	 * Pending file-chooser callback, set by openFileChooser and completed then cleared in
	 * onActivityResult, so only one request is tracked at a time.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * A MESSAGE_LOAD_WEB_FAILED message with non-null obj swaps in the bundled error page; the
	 * error text is not shown.
	 */
	Handler mUIhandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch(msg.what){  
            case MESSAGE_LOAD_WEB_FAILED:
            	if(msg.obj!=null) {
	            	String err = (String)msg.obj;
	            	webContent.loadUrl("file:///android_asset/web_error.html");
            	}
            	break;
            }
        }  
    };
    
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		setContentView(R.layout.activity_web_view);
		
        // Hex colour without the leading "#", such as "ff6551"; Color.parseColor throws
        // IllegalArgumentException on text it cannot read.
        String bg_color = getIntent().getStringExtra("bg_color");
        
        if (bg_color!=null && !bg_color.equals("")) {
        	String color = "#" + bg_color;
            View decorView = this.getWindow().getDecorView();
            decorView.setBackgroundColor(Color.parseColor(color));
        }
		 
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		webUrl = getIntent().getStringExtra("web_url");
		
		mWebPara = (WebPara)getIntent().getSerializableExtra("WebPara");
		bfinishAnim = getIntent().getBooleanExtra("finish_anim", true);
        
		rlLoading = (RelativeLayout)findViewById(R.id.rl_loading);
		ivLoading = (ImageView)findViewById(R.id.iv_loading);
		tvLoading = (TextView)findViewById(R.id.tv_loading);
		
		bFromSubject = getIntent().getBooleanExtra("from_subject", false);
		// Pages opened from a subject screen get their own loading image and text.
		if(bFromSubject) {
			ivLoading.setImageDrawable(getResources().getDrawable(R.drawable.icon_web_loading_s));
			tvLoading.setText(getString(R.string.web_loading_ｓ));
		}
		
		
        tvTitle = (TextView)findViewById(R.id.tv_title);

        
        btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
        
        btnShare = (Button)findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mWebPara!=null)
				{
					WorthBuyDetailActivity.showShare(false, null, mWebPara, WebViewActivity.this);
				}
			}
		});
        // The share button is shown only when "need_sharebtn" is above zero; the default 0 hides
        // it.
        int i_need_sharebtn = getIntent().getIntExtra("need_sharebtn", 0);
        if(i_need_sharebtn>0)
        	btnShare.setVisibility(View.VISIBLE);
        else
        	btnShare.setVisibility(View.GONE);
        
        tvBack = (TextView)findViewById(R.id.tv_back);	
        tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
        mCloseStyle = getIntent().getIntExtra("close_style", 0);
        
        if(mCloseStyle>0){
        	tvBack.setVisibility(View.VISIBLE);
        	btnBack.setVisibility(View.GONE);
        }else{
        	 tvBack.setVisibility(View.GONE);	
             btnBack.setVisibility(View.VISIBLE);
        }
        final RelativeLayout rl_top = (RelativeLayout)findViewById(R.id.rl_top);
        
        final int head_styl = getIntent().getIntExtra("head_styl", 0);
        String logMsg = "head_styl" + " " +head_styl;
        Log.v("sdfasfasdfafsf", logMsg);
        // Style 1 gives white text and icons on a coloured bar; any other value, including the
        // default 0, gives grey text on a white bar.
        if(head_styl == 1){
        	tvBack.setTextColor(Color.parseColor("#ffffff"));
        	tvTitle.setTextColor(Color.parseColor("#ffffff"));
        	rl_top.setBackgroundColor(Color.parseColor("#ff6551"));
        	btnBack.setBackgroundResource(R.drawable.actionbar_logo_with_back_white_selector);
        	btnShare.setBackgroundResource(R.drawable.btn_worth_buy_share_white);
        }else{
        	tvBack.setTextColor(Color.parseColor("#666666"));
        	rl_top.setBackgroundColor(Color.parseColor("#ffffff"));
        	tvTitle.setTextColor(Color.parseColor("#666666"));
        	btnBack.setBackgroundResource(R.drawable.btn_back_selector);
        	btnShare.setBackgroundResource(R.drawable.btn_worth_buy_share_selector);
        }
        
        
        webContent = (WebView)findViewById(R.id.web_content);
        initWebView(webContent);
        webContent.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                // Hiding the overlay at 80 percent shows content before loading fully ends.
                if (newProgress >= 80 && rlLoading.getVisibility() == View.VISIBLE)
                	rlLoading.setVisibility(View.GONE);
                super.onProgressChanged(view, newProgress);
            }
            
        	// File chooser callbacks used by older WebView versions
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            	// These overloads override no public WebChromeClient method. Each one stores the
            	// callback and starts a system chooser for openable content with request code
            	// FILECHOOSER_RESULTCODE.
            	mUploadMessage = uploadMsg;
   			 	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
   	        	i.addCategory(Intent.CATEGORY_OPENABLE);
   	        	i.setType("image/*");
   	        	startActivityForResult(Intent.createChooser(i, "File Chooser" ), FILECHOOSER_RESULTCODE );
        	}

	         // The parameter shadows the field, hence WebViewActivity.this; unlike the other two
	         // overloads, this one accepts any file type, not only images.
	         public void openFileChooser(ValueCallback mUploadMessage, String acceptType) {
	        	 WebViewActivity.this.mUploadMessage = mUploadMessage;
	        	 Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
	        	 i.addCategory(Intent.CATEGORY_OPENABLE);
	        	 i.setType("*/*");
	        	 startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE); 
	         }

	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	        	mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
	         }

        });
        
        webContent.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	        }

			// Hides the overlay for pages that finish without a progress report of 80 or more,
			// then calls the page's global FenbeNexLoadEnd function through a javascript: URL.
			public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
                if (rlLoading.getVisibility() == View.VISIBLE)
                	rlLoading.setVisibility(View.GONE);				
                view.loadUrl("javascript:FenbeNexLoadEnd()");
	        }
		});

        if(webUrl!=null && !webUrl.equals("")) {
	        if(NetState.isConnect(this)) {
	        	if(!webUrl.startsWith("http"))
	        		webUrl = "http://" + webUrl;

	    		// Values are sent as request headers, not query parameters; appending "" turns a
	    		// null from MyApplication into the text "null".
	    		HashMap<String, String> header = new HashMap<String, String>();
	    		
	    		String native_android_version = AndroidVersionManager.getSDKVersionNumber()+"";
	    		
	    		String api_ver = MyApplication.api_ver;
				String device_type = "android";
		        String app_id = "your_app_id";
		        String device_id = MyApplication.deviceId;
		        String push_token = MyApplication.pushToken;
		        double longitude = MyApplication.mLongitude;
		        double latitude = MyApplication.mLatitude;
		        int online = MyApplication.nOnline;
		        String device_resolution = MyApplication.screenWidth+"_" +MyApplication.screenHeight;
		        String token = mSettings.getString("token", "");
	    		
		        header.put("android_ver", native_android_version + "");
		        header.put("api_ver", api_ver + "");
		        header.put("device_type", device_type + "");
		        header.put("app_id", app_id + "");
		        header.put("device_id", device_id + "");
		        // The device id is sent under both "device_id" and "deviceId".
		        header.put("deviceId", device_id + "");
		        header.put("push_token", push_token + "");
		        header.put("longitude", longitude + "");
		        header.put("latitude", latitude + "");
		        header.put("token", token + "");
		        header.put("online", online + "");
		        header.put("device_resolution", device_resolution + "");
		        
	        	webContent.loadUrl(webUrl, header);
	        }
	        else {
	        	webContent.loadUrl("file:///android_asset/web_error.html");
	        }
        }
        
        // After a login elsewhere in the app, the page receives the new token through its
        // PageSaveToken function without reloading.
        IntentFilter filter = new IntentFilter("com.fenbenex.login_success");
        mReceiver = new BroadcastReceiver()
        {
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				if(webContent!=null)
				{
					mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
					// The token is re-read at broadcast time and wrapped in single quotes, giving
					// for example PageSaveToken('abc123').
					String strtoken = "PageSaveToken('"+mSettings.getString("token", "")+"')";
					webContent.loadUrl("javascript:"+strtoken);
				}
			}
        	
        };
        // Kept in mReceiver so onDestroy can unregister it.
        registerReceiver(mReceiver, filter);
        
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(webContent != null) {
			webContent.onPause();
			// Looks up WebView.onPause by name and invokes it on webContent through reflection;
			// any lookup or invocation failure is printed and ignored.
			try {
		    	Class.forName("android.webkit.WebView")
				.getMethod("onPause", (Class[])null)
				.invoke(webContent, (Object[])null);
			} catch(IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	
	
	 	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
	 		super.onActivityResult(requestCode, resultCode, intent);
	 		
		 		 // With no pending callback there is nothing to complete. Otherwise the page gets
		 		 // the chosen Uri, or null when the intent is missing or the result is not
		 		 // RESULT_OK, so a cancelled chooser still completes the request. The field is
		 		 // then cleared.
		 		 if (requestCode == FILECHOOSER_RESULTCODE) { 
		 		    if (null == mUploadMessage) return; 
		 		    Uri result = (intent == null) ?
		 		             null :
		 		             intent.getData();
		 		    if (resultCode != RESULT_OK) {
		 		        result = null; 
		 		    }
		 		    mUploadMessage.onReceiveValue(result);
		 		    mUploadMessage = null; 
		 		 } 
	 	}

	/**
	 * Stops and clears the WebView before destroying it, then unregisters the login receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (webContent != null) {
		    webContent.stopLoading();
		    webContent.clearView();
		    webContent.clearHistory();
		    webContent.destroy();
		  }
		
		if(mReceiver!=null)
		{
			unregisterReceiver(mReceiver);
		}
	}
	
	/**
	 * Back with WebView history steps the page back and consumes the key; otherwise default
	 * handling runs.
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
	
	/**
	 * Same display settings as the promotion screen, plus default caching and DOM storage. It also
	 * registers the bridge with this activity as its listener, so page messages reach
	 * webCallAndroid.
	 */
	@SuppressLint("NewApi")
	private void initWebView(WebView webView) {
	    WebSettings settings = webView.getSettings();
	     // enable JavaScript
	    settings.setJavaScriptEnabled(true);

	    settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);  
        settings.setLoadWithOverviewMode(true); 
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        
	    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    webView.setVerticalScrollBarEnabled(false);
	    webView.setHorizontalScrollBarEnabled(false);       //  设置不能横向拉动
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	settings.setBuiltInZoomControls(true);
        	settings.setDisplayZoomControls(false);
    	}
	    
	    // JavaScript bridge exposed to the page as "hsWebIn"
	    WebCallAndroid webCallAndroid = new WebCallAndroid(this);
	    webCallAndroid.setWebCallAndroidListener(this);
	    
	    webView.addJavascriptInterface(webCallAndroid, "hsWebIn");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(webContent != null) {
			webContent.onResume();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		if(bfinishAnim)
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Each non-null message replaces the share parameters, even when its para is null, which
	 * leaves the share button inert.
	 */
	@Override
	public void webCallAndroid(WebMessage webMessage) {
		if(webMessage!=null)
			mWebPara = webMessage.getPara();
	}

	
}
