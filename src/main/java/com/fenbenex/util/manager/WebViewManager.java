/*
 * Applies one fixed configuration to a WebView: JavaScript on, a wide viewport fitted to the
 * screen, pinch zoom with no on-screen buttons, and hidden scroll bars. It also sets default
 * caching, file, DOM and database storage, and an app cache in a folder under the app's files
 * directory.
 */
package com.fenbenex.util.manager;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewManager {
	/**app cache 子目录*/
    private static final String APP_CACAHE_DIRNAME = "/webCache";
    
    
	 /**
     * 初始化WebView设置
     * */
    public static void initWebView(Context context,WebView webView){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true) ; 

        webSettings.setUseWideViewPort(true); 
        webSettings.setLoadWithOverviewMode(true);
        
        //滚动条样式，外置覆盖滚动条，其它设置如静止滚动等，均为View的属性
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        
        //两个操作(屏蔽系统缩放按钮，自定义控制按钮)，是分开独立的。
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setBuiltInZoomControls(true);
            // Zoom stays enabled for gestures while setDisplayZoomControls(false) hides the
            // buttons; that method exists only from API 11, hence the version check.
            webSettings.setDisplayZoomControls(false);
      	}
      
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
          //缓存网络数据
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true); 
        
         //使用localStorage 则必须打开
        webSettings.setDomStorageEnabled(true);

        //启用数据库存储
        webSettings.setDatabaseEnabled(true);
        
        // The database path and the app cache path both point at this one webCache folder under
        // getFilesDir().
        String cacheDirPath = context.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;  
        Log.i("test aa", "cacheDirPath="+cacheDirPath);
        webSettings.setDatabasePath(cacheDirPath);  
        webSettings.setAppCachePath(cacheDirPath);  
        webSettings.setAppCacheEnabled(true);        
    }
}
