/*
 * Prepares WebViews for the app's pages. It sizes views to an image's aspect ratio and sends the
 * device and session values with page requests, either as query parameters or as HTTP headers. It
 * also installs the clients that handle links, load errors, file picking and a JavaScript bridge.
 * The session values are read fresh on every call, from the token in the "settings" preferences
 * and from static fields of MyApplication. The load methods and the file choosers cast the context
 * to Activity, so it must be one. Link interception, the error page and the bridge apply only to
 * loads made after initWebWebView has configured the view.
 */
package com.fenbenex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fenbenex.MyApplication;
import com.fenbenex.bean.WebCallAndroid;

import java.util.HashMap;

/**
 * 设置WebView和图片加载WebView的工具类
 */
public class WebViewUtil {

	private Context mContext;
	private DensityUtil mDensityUtil;
	/**
	 * Request code for every file chooser started below; the host Activity sees it in
	 * onActivityResult for picks started here.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;

	public WebViewUtil(Context context) {
		mContext = context;
	}

	/**
	 * 根据图片实际比例，修改WebView布局的大小
	 * 
	 * @param webView
	 * @param img_x
	 * @param img_y
	 */
	public void setWebViewLayoutParam(WebView webView, int img_x, int img_y) {
		// Width becomes the screen width and height scales by img_y / img_x; for example, a
		// 1080-pixel screen and a 640x480 image give 1080*480/640 = 810. Zero sizes are rejected,
		// so the division cannot fail, and multiplying before dividing keeps integer rounding
		// small.
		if (webView != null && img_x != 0 && img_y != 0) {
			DensityUtil densityUtil = new DensityUtil(mContext);
			webView.getLayoutParams().width = densityUtil.getScreenWidth();
			webView.getLayoutParams().height = densityUtil.getScreenWidth()
					* img_y / img_x;
		}
	}

	/**
	 * 根据图片实际比例，修改ImageView布局的大小
	 * 
	 * @param imgView
	 * @param img_x
	 * @param img_y
	 */
	public void setImageViewLayoutParam(ImageView imgView, int img_x, int img_y) {
		// Same sizing rule as setWebViewLayoutParam, applied to an ImageView.
		if (imgView != null && img_x != 0 && img_y != 0) {
			DensityUtil densityUtil = new DensityUtil(mContext);
			imgView.getLayoutParams().width = densityUtil.getScreenWidth();
			imgView.getLayoutParams().height = densityUtil.getScreenWidth()
					* img_y / img_x;
		}
	}

	/**
	 * 加载url到指定WebView
	 * 
	 * @param webView
	 * @param url
	 */
	public void loadWebUrl(WebView webView, String url) {
		// url不存在
		if (webView == null || url == null || url.equals("")) {
			return;
		}

		// Without a connection nothing is loaded, and the view's visibility is left as it was.
		if (NetState.isConnect(mContext)) {
			MyApplication application = (MyApplication) ((Activity) mContext)
					.getApplication();
			SharedPreferences settings = mContext.getSharedPreferences(
					"settings", Context.MODE_PRIVATE);
			String token = settings.getString("token", "");
			String api_ver = MyApplication.api_ver;
			String device_type = "android";
			String app_id = "jiusousou";
			String device_id = MyApplication.deviceId;
			String push_token = MyApplication.pushToken;
			double longitude = MyApplication.mLongitude;
			double latitude = MyApplication.mLatitude;
			int online = MyApplication.nOnline;
			// Resolution is written as width_height, for example 1080_1920. Like every other value
			// it is appended without URL encoding. Each parameter starts with '&', so url needs an
			// existing query string: "page?id=3" becomes "page?id=3&api_ver=...".
			String device_resolution = MyApplication.screenWidth + "_"
					+ MyApplication.screenHeight;
			// 向服务器发送数据
			String urlhead = "&api_ver=" + api_ver + "&device_type="
					+ device_type + "&app_id=" + app_id + "&device_id="
					+ device_id + "&push_token=" + push_token + "&longitude="
					+ longitude + "&latitude=" + latitude + "&token=" + token
					+ "&online=" + online + "&device_resolution=" + device_resolution;
			// A view that onReceivedError hid after a failed load is made visible again before the
			// new load starts.
			if (webView.getVisibility() == View.GONE
					|| webView.getVisibility() == View.INVISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
			// 加载url
			webView.loadUrl(url + urlhead);

		}
	}

	/**
	 * 加载url到指定WebView，并设置请求的HTTP请求头
	 * 
	 * @param webView
	 * @param url
	 */
	public void loadWebUrlWithHeader(WebView webView, String url) {
		// url不存在
		if (webView == null || url == null || url.equals("")) {
			return;
		}
		// Collects the same values as loadWebUrl, but sends them as HTTP request headers, so the
		// url itself is loaded unchanged.
		if (NetState.isConnect(mContext)) {
			MyApplication application = (MyApplication) ((Activity) mContext)
					.getApplication();
			SharedPreferences settings = mContext.getSharedPreferences(
					"settings", Context.MODE_PRIVATE);
			String token = settings.getString("token", "");
			String api_ver = MyApplication.api_ver;
			String device_type = "android";
			String app_id = "jiusousou";
			String device_id = MyApplication.deviceId;
			String push_token = MyApplication.pushToken;
			double longitude = MyApplication.mLongitude;
			double latitude = MyApplication.mLatitude;
			int online = MyApplication.nOnline;
			String device_resolution = MyApplication.screenWidth + "_"
					+ MyApplication.screenHeight;

			// 加载url
			if (webView.getVisibility() == View.GONE
					|| webView.getVisibility() == View.INVISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}

			// Numbers become header strings by concatenation, for example a longitude of 116.4
			// becomes "116.4".
			HashMap<String, String> head = new HashMap<String, String>();
			head.put("api_ver", api_ver);
			head.put("device_type", device_type);
			head.put("app_id", app_id);
			head.put("device_id", device_id);
			head.put("push_token", push_token);
			head.put("longitude", longitude + "");
			head.put("latitude", latitude + "");
			head.put("token", token);
			head.put("online", online + "");
			head.put("device_resolution", device_resolution);
			

			// The headers go only with this request; links followed later are loaded by
			// shouldOverrideUrlLoading with view.loadUrl(url), which sends none of them.
			webView.loadUrl(url, head);

		}
	}

	/**
	 * 获取加载url
	 */
	public String getWebUrl(String url) {
		// url不存在
		if (url == null || url.equals("")) {
			// Returns "" for a missing url. Otherwise it builds the same query suffix as
			// loadWebUrl, with no network check, so a caller can get the full URL even when
			// offline.
			return "";
		}

		MyApplication application = (MyApplication) ((Activity) mContext)
				.getApplication();
		SharedPreferences settings = mContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		String token = settings.getString("token", "");
		String api_ver = MyApplication.api_ver;
		String device_type = "android";
		String app_id = "jiusousou";
		String device_id = MyApplication.deviceId;
		String push_token = MyApplication.pushToken;
		double longitude = MyApplication.mLongitude;
		double latitude = MyApplication.mLatitude;
		int online = MyApplication.nOnline;
		String device_resolution = MyApplication.screenWidth + "_"
				+ MyApplication.screenHeight;

		// 向服务器发送数据
		String urlhead = "&api_ver=" + api_ver + "&device_type=" + device_type
				+ "&app_id=" + app_id + "&device_id=" + device_id
				+ "&push_token=" + push_token + "&longitude=" + longitude
				+ "&latitude=" + latitude + "&token=" + token + "&online="
				+ online + "&device_resolution=" + device_resolution;

		return url + urlhead;
	}

	/**
	 * 初始化WebView参数
	 * 
	 * @param webview
	 * @param background
	 */
	public void initWebWebView(WebView webview, String background) {

		if (webview != null) {
			// background must be a colour string such as "#ffffff"; Color.parseColor throws on a
			// malformed value.
			webview.setBackgroundColor(Color.parseColor(background));

			webview.setWebChromeClient(new WebChromeClient() {
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}

				// 自定义处理相关请求的回调方法，用于打开本地文件
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					// These openFileChooser overloads carry no @Override, because older WebView
					// versions look them up by signature as hidden callbacks. Each starts a system
					// picker with FILECHOOSER_RESULTCODE: the one-argument and three-argument
					// forms offer images only, and the two-argument form offers any type.
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					((Activity) mContext).startActivityForResult(
							Intent.createChooser(i, "File Chooser"),
							FILECHOOSER_RESULTCODE);
				}

				public void openFileChooser(ValueCallback uploadMsg,
						String acceptType) {
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					((Activity) mContext).startActivityForResult(
							Intent.createChooser(i, "File Browser"),
							FILECHOOSER_RESULTCODE);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg,
						String acceptType, String capture) {
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					((Activity) mContext).startActivityForResult(
							Intent.createChooser(i, "File Chooser"),
							FILECHOOSER_RESULTCODE);
				}
			});
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links to another host are sent to an external app by openOtherSite, and
					// same-host links are loaded in this view. Returning true in both cases stops
					// the WebView from loading the url a second time on its own.
					if (!openOtherSite(mContext, view, url)) {
						view.loadUrl(url);
					}
					return true;
				}

				// 接收网页请求错误
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);

					// On an error the view is hidden and replaced by a bundled transparent page,
					// so the platform error page never shows; the next loadWebUrl or
					// loadWebUrlWithHeader call makes the view visible again.
					view.setVisibility(View.INVISIBLE);
					view.stopLoading();
					view.loadUrl("file:///android_asset/transparent_web.html");
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Runs after every finished page, calling the page's FenbeNexLoadEnd script
					// function to tell it that loading is done.
					view.loadUrl("javascript:FenbeNexLoadEnd()");
				}
			});
			// 支持javascript
			webview.getSettings().setJavaScriptEnabled(true);
			/** 添加js交互,提供js调用Android的接口 */
			webview.addJavascriptInterface(new WebCallAndroid(mContext),
					"hsWebIn");
		}
	}

	/**
	 * 其他站点的链接交给外部浏览器打开，返回true；本站的链接（或尚未加载页面时）返回false，由视图自己加载
	 */
	public static boolean openOtherSite(Context context, WebView view, String url) {
		// The decision uses the host of the page currently in the view. With no page yet (a null
		// url), or a current url without a host, every link stays in the view. Hosts that differ
		// only in letter case count as the same. A target with no host, such as a tel: link,
		// compares unequal and is handed to ACTION_VIEW.
		String current = view.getUrl();
		String host = current == null ? null : Uri.parse(current).getHost();
		if (host == null || host.equalsIgnoreCase(Uri.parse(url).getHost())) {
			return false;
		}
		// If no app handles the ACTION_VIEW intent, the exception is swallowed and true is still
		// returned, so the link is neither opened outside nor loaded in the view.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
		return true;
	}
}
