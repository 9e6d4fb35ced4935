/*
 * Sets up WebViews for activity pages and wires text views in nearby-activity lists to open
 * related screens. init installs clients that route link loads through WebViewUtil.openOtherSite
 * and expose WebCallAndroid to page scripts. setActOnClickListener picks a colour list and a click
 * target from a type code. getWebUrl appends device, location and session parameters to a page
 * URL. The Context must be an Activity, since getWebUrl and the event-detail click cast it to one.
 */
package com.fenbenex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.NearbyFriendActivity;
import com.fenbenex.R;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.MyObj;
import com.fenbenex.bean.User;
import com.fenbenex.bean.WebCallAndroid;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.myinfo.MyColActivity;
import com.fenbenex.myinfo.MyPhotoActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.party.OtherPartyDetailActivity;
import com.fenbenex.ui.party.WinePartyDetailActivity;

import java.io.IOException;

/**
 * 附近个人活动util
 * 
 */
public class NearbyActUtil {
	private String strAction;
    private Context mContext;
    private DensityUtil mDensityUtil;
	/**
	 * The context is used for resources, preferences and starting activities.
	 */
	public NearbyActUtil(Context context) {
		super();
		mContext = context;
	}
	
	/**
	 * 获取活动webview的webview设置
	 */
	public void init(WebView webview,String backgroundColor) {
		// A null WebView is ignored; backgroundColor goes through Color.parseColor, so it must be
		// a colour string such as "#FFFFFF".
		if (webview!=null) {
			webview.setBackgroundColor(Color.parseColor(backgroundColor));
			webview.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
				}
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);

				};
			});
			webview.setWebViewClient(new WebViewClient(){			
				// Returning true keeps the WebView from handling the URL itself: links that
				// openOtherSite does not take are loaded into this same view.
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{	
					if (!WebViewUtil.openOtherSite(mContext, view, url)) {
						view.loadUrl(url);
					}
					return true;
				}
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);

				}
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					
				}
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					//处理结束H5页面回调Android方法
					view.loadUrl("javascript:FenbeNexLoadEnd()");

				}
			});
			webview.getSettings().setJavaScriptEnabled(true); //启用支持javascript
			// Page scripts reach WebCallAndroid under the name hsWebIn; JavaScript must be enabled
			// above for this to be callable.
			webview.addJavascriptInterface(new WebCallAndroid(mContext), "hsWebIn");
		}
	}
	
	/**
	 * type selects the behaviour: 1 opens an event, 2 nearby friends, 3 disables the view, 4
	 * photos, 5 the user profile, 6 the collection list, 7 a web page; other values leave the view
	 * unchanged. isLeft picks between two colour lists, and object must match the type: an
	 * EventDetail for 1, a MyObj for 2, a URL String for 7.
	 */
	public void setActOnClickListener(final TextView tvAct,final Object object,
			final UserInfo userInfo,final int type,boolean isLeft){
		ColorStateList colorFriend;
		switch (type) {
		case 1:
			if (isLeft) {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend);
			}
			else {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend_right);
			}
			tvAct.setTextColor(colorFriend);
			tvAct.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (object == null) {
						Log.i("test2  abcd", "mObject空");
					}
					else {
						Log.i("test2  abcd", "mObject不是空");
					}
					// object must be an EventDetail or null; null makes the click do nothing.
					EventDetail eventDetail = (EventDetail)object;
					if (eventDetail != null) {
						// Event type 1 opens WinePartyDetailActivity with a slide transition; any
						// other type opens OtherPartyDetailActivity with the default one.
						if (eventDetail.getType() == 1) {
							Intent it = new Intent(mContext,WinePartyDetailActivity.class);
						    it.putExtra("event_detail",eventDetail);
					        mContext.startActivity(it);
					    	((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
						else {
							Intent it = new Intent(mContext,OtherPartyDetailActivity.class);
							it.putExtra("event_detail",eventDetail);
						    mContext.startActivity(it);
						}
					}
				}
			});
			break;
		case 2:
			if (isLeft) {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend);
			}
			else {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend_right);
			}
			tvAct.setTextColor(colorFriend);
			tvAct.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Needs both userInfo and a non-null MyObj; the friend id travels as the
					// string extra "fid" together with the object's title.
					if (userInfo != null) {
						MyObj myObj = (MyObj)object;
						if (myObj != null) {
							Intent it = new Intent(mContext,NearbyFriendActivity.class);
							it.putExtra("fid", userInfo.getUser_id()+"");
							it.putExtra("title", myObj.getTitle());
							mContext.startActivity(it);
						}
					}
				}
			});
			break;
		case 3:{
				// Type 3 takes the disabled colour regardless of isLeft and removes any listener,
				// so taps do nothing.
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend_unable);
				tvAct.setTextColor(colorFriend);
				tvAct.setOnClickListener(null);
			}
			break;
		case 4:
			if (isLeft) {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend);
			}
			else {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend_right);
			}
			tvAct.setTextColor(colorFriend);
			tvAct.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userInfo != null) {
						// The numeric id becomes a string by concatenation, e.g. 42 gives "42".
						String fidString = userInfo.getUser_id()+"";
						//启动相册activity
						Intent intent = new Intent(mContext, MyPhotoActivity.class);
						intent.putExtra("user_id",fidString);
						mContext.startActivity(intent);
					}
				}
			});
			break;
		case 5:
			if (isLeft) {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend);
			}
			else {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend_right);
			}
			tvAct.setTextColor(colorFriend);
			tvAct.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userInfo != null) {
						//启动用户资料页
						User user = new User();
						user.setUser_id(userInfo.getUser_id());
						user.setUser_name(userInfo.getUser_name());
						Intent intent = new Intent(mContext, UserInfoActivity.class);
						intent.putExtra("other", user);
						mContext.startActivity(intent);
					}
				}
			});
			break;
		case 6:
			if (isLeft) {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend);
			}
			else {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend_right);
			}
			tvAct.setTextColor(colorFriend);
			tvAct.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userInfo != null) {
						String fidString = userInfo.getUser_id()+"";
						//启动收藏列表activity
						Intent intent = new Intent(mContext, MyColActivity.class);
						intent.putExtra("user_id", fidString);
						mContext.startActivity(intent);
					}
				
				}
			});
			break;
		case 7:
			if (isLeft) {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend);
			}
			else {
				colorFriend = mContext.getResources().getColorStateList(R.color.click_text_nearby_friend_right);
			}
			tvAct.setTextColor(colorFriend);
			tvAct.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userInfo != null) {
						// The URL passes through getWebUrl, so the web page receives the client
						// parameters.
						String urlString = (String)object;
						if (urlString != null) { 
							Intent it = new Intent(mContext, WebViewActivity.class);
							it.putExtra("web_url", getWebUrl(urlString));
							mContext.startActivity(it);
						}
					}
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * 把json string转成相应的对象
	 */
	private Object getObject(String string,int type){
		ObjectMapper mapper = new ObjectMapper();	
		Object object = null;
		// Type 1 parses the JSON into an EventDetail, logging parse errors and returning null;
		// type 7 returns the string unchanged; other types return null.
		switch (type) {
		case 1:
			//获取活动对象
			EventDetail eventDetail;
			try {
				eventDetail = mapper.readValue(string, EventDetail.class);
				object = eventDetail;
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 7:
			{
				object = string;
			}
			break;
		default:
			break;
		}
		
		return object;
	}
	
	/**
	 * 获取web所需的url
	 */
	public String getWebUrl(String actUrl){
		String strUrl = "";
		
		// Null or empty input yields an empty string rather than a URL with only parameters.
		if (actUrl == null || actUrl.equals("")) {
			return strUrl;
		}
		
		MyApplication application = (MyApplication) ((Activity) mContext).getApplication();
		SharedPreferences settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);

		// Token saved in the private "settings" preferences; when missing, the token parameter is
		// left empty.
		String token = settings.getString("token", "");

		String mPara = "";
		mPara += "&api_ver=" + MyApplication.api_ver;
		mPara += "&device_type=" + "android";
		mPara += "&app_id=" + "jiusousou";
		mPara += "&device_id=" + MyApplication.deviceId;
		mPara += "&push_token=" + MyApplication.pushToken;
		mPara += "&longitude="
				+ MyApplication.mLongitude;
		mPara += "&latitude="
				+ MyApplication.mLatitude;
		mPara += "&token=" + token;
		mPara += "&online=" + MyApplication.nOnline;

		strUrl = actUrl + mPara;
		return strUrl;
	}
	
}
