/*
 * Bridges JavaScript in a WebView to native screens: the page calls webCall with a JSON string,
 * which is parsed into a WebMessage whose numeric type selects an action. Actions include opening
 * an Activity, sharing, logging an analytics event, writing a cached ad file, or forwarding to a
 * registered listener. Login-gated actions read the token and expiry flag from the "settings"
 * preferences that case 4 clears, so once the page reports a failed login, later gated calls route
 * to LoginActivity. Many branches cast the context to Activity for animations and results, so the
 * object must be built with an Activity context.
 */
package com.fenbenex.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.wellaza.BarcodeXpress.BXCamera.BXCameraActivity;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.ActivityKnowledge;
import com.fenbenex.CollectionDetailsActivity;
import com.fenbenex.ItemDetailsActivity;
import com.fenbenex.LocalFriendsActivity;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.PostEssayActivity;
import com.fenbenex.R;
import com.fenbenex.SearchUserAndWineActivity;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.TabDiscoverActivity;
import com.fenbenex.barcode.TabScannedActivity;
import com.fenbenex.choicewine.SalesPromotionActivity;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.choicewine.WorthBuyDetailActivity;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.myinfo.AddFriendsActivity;
import com.fenbenex.myinfo.FeedBackActivity;
import com.fenbenex.myinfo.MyInfoDetailActivity;
import com.fenbenex.myinfo.PrivateLetterActivity;
import com.fenbenex.myinfo.SettingsActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.party.AddPartyActivity;
import com.fenbenex.ui.party.OtherPartyDetailActivity;
import com.fenbenex.ui.party.WinePartyDetailActivity;
import com.fenbenex.util.manager.AndroidVersionManager;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.OneKeyShareCallback;
import com.fenbenex.utils.ShareContentCustomize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebCallAndroid {

	/**
	 * Also cast to Activity in many branches, so passing an Application or Service context makes
	 * those casts throw.
	 */
	private Context mContext;
	/**
	 * The "settings" preferences hold "token", "token_expired" and "user_id"; every login check in
	 * handleWebMessage reads from here.
	 */
	private SharedPreferences mSettings;
	/**
	 * Optional receiver for message types 12, 17 and 20; when it is null those messages are
	 * silently ignored.
	 */
	private WebCallAndroidListener mWebCallAndroidListener;
	/**
	 * Serves both as the folder written by case 7 and as the base of isInsideCacheFolder, so the
	 * two always agree on where files may land.
	 */
	private static String fileCachePath = "/fenbenex/download/FileCache";      // 存放下载文件的文件夹名

	public WebCallAndroid(Context context){
		mContext = context;
		mSettings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Exposed to page script under whatever name the WebView registers for this object; the string
	 * is expected to be a JSON-encoded WebMessage.
	 */
	@JavascriptInterface
	public void webCall(String type){
		handleWebMessage(type);
	}

	/**
	 * Parses one message and dispatches on its type; a type with no matching case does nothing.
	 */
	private void handleWebMessage(String str_message) {
		// Null or empty input returns before a parse is attempted.
		if(str_message == null || str_message.equals(""))
			return;
		// json
		ObjectMapper mapper = new ObjectMapper();
		try {
			// A parse or mapping failure jumps to the catch blocks below, so a malformed message
			// has no effect beyond a printed stack trace.
			WebMessage webMessage = mapper.readValue(str_message, WebMessage.class);
			WebPara para = webMessage.getPara();

			Log.i("test2 handleWebMessage","回调para="+webMessage.getType());

			// Read once per message; the empty-string default means a user who never logged in is
			// treated like one whose token expired.
			String token = mSettings.getString("token", "");
			boolean tokenExpired = mSettings.getBoolean("token_expired", false);
			switch(webMessage.getType()){
				// 打开活动详情
			case 1:
				// The item type is fixed at 2 here; only the id comes from the message.
				SubjectItem baseItem = new SubjectItem();
				baseItem.setItem_id(para.getItem_id());
				Intent intent_subject = new Intent(mContext, SubjectDetailsActivity.class);
				baseItem.setItem_type(2);
				intent_subject.putExtra("base_item", baseItem);
				mContext.startActivity(intent_subject);
				break;
			case 2:
				// There is no break, so after opening the share sheet control continues into case
				// 3 and also previews the message's images when it has any.
				showShare(false, null,webMessage.getPara());
				// 分享后继续进入图片预览
			// 图片预览
			case 3:
				// With no images this returns from the whole handler, which also ends case 2's
				// fall-through quietly.
				if(para.getBimages() == null || para.getBimages().size() <= 0)
					return;
				ArrayList<PhotoOb> photos = para.getBimages();
				// Two parallel arrays keep URL i and description i at the same index, and the
				// pager opens at index 0.
				String[] imageUrls = new String[photos.size()];
				String[] imageDes = new String[photos.size()];
				for(int i=0;i<photos.size();i++){
					imageUrls[i] = photos.get(i).getImage_url();
					imageDes[i] = photos.get(i).getDescrp();
				}
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_index", 0);
				intent.putExtra("image_urls", imageUrls);
				intent.putExtra("image_des", imageDes);
				mContext.startActivity(intent);
				break;
				// 登录失败回调
			case 4:
				//token过期处理
				Intent intent_relogin = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent_relogin);
				((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putString("token", "");
				editor.putBoolean("token_expired", true);
				// commit writes synchronously, so the cleared token is stored before the next
				// message is handled.
				editor.commit();
				break;
				// Android打开另一个H5页面接口
			case 5:
				// A missing or empty URL ends the handler without opening anything.
				if(para.getUrl() == null || para.getUrl().equals(""))
					return;
				Intent intent_web = new Intent(mContext, WebViewActivity.class);
				// 加载web前调用
				if(para.getBg_color() != null && !para.getBg_color().equals(""))
					intent_web.putExtra("bg_color", para.getBg_color());
				intent_web.putExtra("web_url", para.getUrl());
				mContext.startActivity(intent_web);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
				// 打开闪购页
			case 6:
				// Not logged in: show the login screen with a hint flag instead of the flash-sale
				// page.
				if(token.equals("") || tokenExpired){
					Intent intent_to_login = new Intent(mContext, LoginActivity.class);
					intent_to_login.putExtra("show_tip", true);
					mContext.startActivity(intent_to_login);
					((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

				}else{
					Intent intent_flashbuy = new Intent(mContext, SalesPromotionActivity.class);
					intent_flashbuy.putExtra("web_url", "http://www.wineapp.example/mobile.php?call=mobile.flash_buy.now");
					mContext.startActivity(intent_flashbuy);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
				// 进入文件下载的base文件
			case 7:
				// Case 7 does two independent things: it preloads the ad picture and saves the
				// whole para as JSON under the ad type's file name.
				String picUrl = para.getPic_url(); //最底层的图片
				Log.i("test2 下载最底层广告图片 ",picUrl);
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions   options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				// Every listener callback is empty, so the load only matters for filling the
				// memory and disk caches chosen in options.
				imageLoader.loadImage(picUrl, options, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

				});
				//下载不同的广告格式
				String fileName =  para.getAd_type();
				Log.i("test abc xiazai",fileName);

				// If the name would resolve outside the cache folder, nothing is written; an
				// IOException from canonicalizing falls to the outer catch.
				Log.i("test abc xiazai2",JsonUtils.genJson(para));
				//写入下载的json文件
				if(!isInsideCacheFolder(fileName))
					break;
				FileHelper.write(fileCachePath, fileName, JsonUtils.genJson(para));
				break;
				// 打开发现页相关
			case 8:
				Intent intent_collectionlist = new Intent(mContext, TabDiscoverActivity.class);
				CollectionType col_type = new CollectionType();
				// Passes the collection id and name as a CollectionType extra so the discover tab
				// can open on that collection.
				col_type.setCollection_type_id(para.getC_id());
				col_type.setCollection_type_name(para.getC_name());
				intent_collectionlist.putExtra("col_type", col_type);
				mContext.startActivity(intent_collectionlist);
				((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
				break;
				// 图文详情页
			case 9:
				Collection collection_search = para.getCollection_info();
				// Without collection_info in the message nothing is opened.
				if(collection_search != null){
					Intent intent_colldetails = new Intent(mContext, CollectionDetailsActivity.class);
					intent_colldetails.putExtra("collection", collection_search);
					mContext.startActivity(intent_colldetails);
					((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
				}
				break;
				// 打开条目详情页
			case 10:
				// The item screen receives an empty User as author; only the item id and type come
				// from the message.
				Collection new_collection = new Collection();
				User author = new User();
				new_collection.setUser_info(author);
				BaseItem baseItem2 = new BaseItem();
				baseItem2.setItem_id(para.getI_id());
				baseItem2.setItem_type(para.getI_type());
				Intent intent_item = new Intent(mContext, ItemDetailsActivity.class);
				intent_item.putExtra("collection", new_collection);
				intent_item.putExtra("base_item", baseItem2);
				mContext.startActivity(intent_item);
				break;
				// 活动详情页
			case 11:
				int e_type = para.getE_type();
				EventDetail eventDetail = new EventDetail();
				// Converted with String.valueOf, so a null id or name becomes the text "null"
				// rather than failing.
				eventDetail.setId(new StringBuilder(String.valueOf(para.getE_id())).toString());
				eventDetail.setSubject(new StringBuilder(String.valueOf(para.getE_name())).toString());

				// e_type 1 opens the wine-party screen; any other value, including 0 when absent,
				// opens the generic event screen.
				if(e_type == 1){
					Intent intent_event = new Intent(mContext, WinePartyDetailActivity.class);
					intent_event.putExtra("event_detail", eventDetail);
					mContext.startActivity(intent_event);
					((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
				}else {
					Intent intent_event = new Intent(mContext, OtherPartyDetailActivity.class);
					intent_event.putExtra("event_detail", eventDetail);
					mContext.startActivity(intent_event);
					((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
				}
				break;
				// 连接ssc服务器
			case 12:
				// Handling is left to the listener, which receives the whole parsed message.
				if(mWebCallAndroidListener != null)
					mWebCallAndroidListener.webCallAndroid(webMessage);
				break;

			case 17:
			case 20:
				if(mWebCallAndroidListener != null)
					mWebCallAndroidListener.webCallAndroid(webMessage);
				break;
				
			case 13:
				String page_url = para.getPage_url();
				// The page URL is passed through unchecked; a null URL still starts the activity.
				Intent intent_worth_buy = new Intent(mContext, WorthBuyDetailActivity.class);
				intent_worth_buy.putExtra("web_url", page_url);
				mContext.startActivity(intent_worth_buy);
				break;
				// Android打开另一个H5页面（无切换动画）
			case 15:
				// Same as case 5 but without the transition animation.
				if(para.getUrl() == null || para.getUrl().equals(""))
					return;
				Intent intent_web_no_anim = new Intent(mContext, WebViewActivity.class);
				if(para.getBg_color() != null && !para.getBg_color().equals(""))
					intent_web_no_anim.putExtra("bg_color", para.getBg_color());
				intent_web_no_anim.putExtra("web_url", para.getUrl());
				mContext.startActivity(intent_web_no_anim);
				break;
				// 搜索
			case 19:
				// An empty keyword returns; case 26 page 12 is the way to open search without a
				// keyword.
				if(para.getKeyword() == null || para.getKeyword().equals(""))
					return;
				Intent intent_search = new Intent(mContext, SearchUserAndWineActivity.class);
				intent_search.putExtra("search_mode", 0);
				intent_search.putExtra("search_keyword", para.getKeyword());
				mContext.startActivity(intent_search);
				break;
				// 意见反馈
			case 21:
				Intent intent_fb = new Intent(mContext, FeedBackActivity.class);
				mContext.startActivity(intent_fb);
				break;
				// Android打开购买相关的另一个H5页面并发送统计
			case 22:
				if(para.getUrl() == null || para.getUrl().equals(""))
					return;
				Intent intent_worthbuy = new Intent(mContext, WebViewActivity.class);
				intent_worthbuy.putExtra("web_url", para.getUrl());
				// from_subject marks the page as a purchase page; the analytics event is sent
				// before the activity starts.
				intent_worthbuy.putExtra("from_subject", true);
				// 加载web前调用
				if(para.getBg_color() != null && !para.getBg_color().equals(""))
					intent_worthbuy.putExtra("bg_color", para.getBg_color());
				//发送统计
				onUmengEvent("worthbuy_dobuy", para, null);
				mContext.startActivity(intent_worthbuy);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
				// 进入某人的个人信息页面
			case 23:
				User user = new User();
				user.setUser_id(para.getUser_id());
				user.setUser_name(para.getUser_name());
				Intent intent_userinfo = new Intent(mContext, UserInfoActivity.class);
				intent_userinfo.putExtra("other", user);
				((Activity)mContext).startActivity(intent_userinfo);
				break;
				// Android打开另一个H5页面并传参数
			case 24:
				if(para.getUrl() == null || para.getUrl().equals(""))
					return;
				Intent intent_web_para = new Intent(mContext, WebViewActivity.class);
				intent_web_para.putExtra("web_url", para.getUrl());
				intent_web_para.putExtra("need_sharebtn", para.getNeed_sharebtn());  //是否需要分享
				intent_web_para.putExtra("head_styl", para.getHead_styl());          //头部样式
				intent_web_para.putExtra("WebPara", para);
				// Any positive seller_item marks the page as a purchase page, like case 22.
				if(para.getSeller_item() > 0){
					intent_web_para.putExtra("from_subject", true);
				}
				// 加载web前调用
				if(para.getBg_color() != null && !para.getBg_color().equals(""))
					intent_web_para.putExtra("bg_color", para.getBg_color());
				mContext.startActivity(intent_web_para);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
				// 友盟自定义事件统计
			case 25:
				// An empty event id returns before anything is logged.
				String uenveid = para.getU_eid();
				if(uenveid == null || uenveid.equals(""))
					return;
				// u_estate 0, either sent or left by a failed parse, only ends the event and logs
				// no parameters.
				int u_estate = 0;
				try{
					u_estate = Integer.parseInt(para.getU_estate());
				}catch(NumberFormatException nfe){
					System.out.println("Could not parse " + nfe);
				}
				// Example: u_estate "0" calls onEventEnd for the id and returns; "1" goes on to
				// log the key-value pairs.
				if(u_estate == 0){
					MobclickAgent.onEventEnd(mContext, uenveid);
					return;
				}
				int u_continuity = 0;
				try{
					u_continuity = Integer.parseInt(para.getU_continuity());
				}catch(NumberFormatException nfe){
					System.out.println("Could not parse " + nfe);
				}
				Map<String, String> map_ekv = new HashMap<String, String>();
				ArrayList<String> ukv_datas = para.getUkv_datas();
				// 每项形如 key(_*#_)value
				for (int i = 0; i < ukv_datas.size(); i++) {
					String kvstring = ukv_datas.get(i);
					int index = kvstring.indexOf("(_*#_)");
					boolean found = index >= 0;
					boolean inRange = index < kvstring.length();
					if(found&inRange)
						map_ekv.put(kvstring.substring(0, index), kvstring.substring(index + 6));
				}
				MobclickAgent.onEvent(mContext, uenveid, map_ekv);
				// u_continuity 0 (the default) ends the event right after logging it; a nonzero
				// value leaves it open for a later message with u_estate 0.
				if(u_continuity == 0){
					MobclickAgent.onEventEnd(mContext, uenveid);
				}
				break;
				// 打开主要功能页面
			case 26:
				int page_id = para.getPage_id();
				switch(page_id){
				case 1: // 扫一扫
					// API level 14 or higher starts the scanner with request code 101, so the
					// result arrives in the hosting Activity's onActivityResult.
					if(AndroidVersionManager.getSDKVersionNumber() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						Intent intent_bx_camera = new Intent( mContext , BXCameraActivity.class );
						((Activity)mContext).startActivityForResult(intent_bx_camera, 101);
					}else{
						Toast.makeText(mContext, "扫一扫”功能仅支持安卓4.0及以上系统版本，请见谅。", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2: // 随手写点
					// Writing a post requires login, as do private letters (4), my profile (9),
					// add friends (10) and favorites (14).
					if(token.equals("") || tokenExpired){
						Intent intent_to_login = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent_to_login);
						((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}else{
						Intent intent_post = new Intent(mContext, PostEssayActivity.class);
						mContext.startActivity(intent_post);
					}
					break;
				case 3: // 聚一聚
					Intent intent_party = new Intent(mContext, AddPartyActivity.class);
					mContext.startActivity(intent_party);
					break;
				case 4: // 私信
					if(token.equals("") || tokenExpired){
						Intent intent_to_login = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent_to_login);
						((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}else{
						Intent intent_pletter = new Intent(mContext, PrivateLetterActivity.class);
						mContext.startActivity(intent_pletter);
					}
					break;
				case 5: // 名庄酒坊
					Map<String, String> map_ekv1 = new HashMap<String, String>();
					// Tags the analytics event with the stored user id, or an empty string when
					// none is stored.
					map_ekv1.put("user_id", mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("user_id", ""));
					MobclickAgent.onEvent(mContext, "mingzhuanpf_event", map_ekv1);

					Intent intent_namezhuangpf = new Intent(mContext, WebViewActivity.class);
					intent_namezhuangpf.putExtra("web_url", "http://www.wineapp.example/mapp.php?call=chateau.index.index");
					// close_style 1 is passed only on this entry; the web page screen decides what
					// it means.
					intent_namezhuangpf.putExtra("close_style", 1);
					if(para.getBg_color() != null && !para.getBg_color().equals(""))
						intent_namezhuangpf.putExtra("bg_color", para.getBg_color());
					mContext.startActivity(intent_namezhuangpf);
					break;
				case 6:	// 酒界知识
					Map<String, String> map_ekv2 = new HashMap<String, String>();
					map_ekv2.put("user_id", mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("user_id", ""));
					MobclickAgent.onEvent(mContext, "wineknowledge_event", map_ekv2);

					Intent intent_activity_knowledge = new Intent(mContext, ActivityKnowledge.class);
					mContext.startActivity(intent_activity_knowledge);
					break;
				case 7:	//我的扫描
					Intent intent_venter = new Intent(mContext, TabScannedActivity.class);
					mContext.startActivity(intent_venter);
					break;
				case 8:	//设置
					Intent intent_settings = new Intent(mContext, SettingsActivity.class);
					mContext.startActivity(intent_settings);
					break;
				case 9:	//我的头像
					if(token.equals("") || tokenExpired){
						Intent intent_to_login = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent_to_login);
						((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}else{
						// The stored id is parsed as an int; a missing or non-numeric id throws
						// NumberFormatException here.
						int user_id_new = Integer.parseInt(mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("user_id", ""));
						Intent intent_myinfo = new Intent(mContext, MyInfoDetailActivity.class);
						intent_myinfo.putExtra("index", 0);
						intent_myinfo.putExtra("userId", user_id_new);
						mContext.startActivity(intent_myinfo);
					}
					break;
				case 10: // 添加好友
					if(token.equals("") || tokenExpired){
						Intent intent_to_login = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent_to_login);
						((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}else{
						Intent intent_addfriends = new Intent(mContext, AddFriendsActivity.class);
						mContext.startActivity(intent_addfriends);
						((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}
					break;
				case 11://查找本地好友
					Intent intent_local_friends = new Intent(mContext, LocalFriendsActivity.class);
					// An empty city name is passed rather than omitting the extra.
					intent_local_friends.putExtra("city_name", "");
					mContext.startActivity(intent_local_friends);
					((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					break;
					// search用户
				case 12:
					Intent intent_search_user = new Intent(mContext, SearchUserAndWineActivity.class);
					// search_mode 0 searches users and 1 searches wines, matching the case labels.
					intent_search_user.putExtra("search_mode", 0);
					mContext.startActivity(intent_search_user);
					break;
				case 13:
					Intent intent_search_wine = new Intent(mContext, SearchUserAndWineActivity.class);
					intent_search_wine.putExtra("search_mode", 1);
					mContext.startActivity(intent_search_wine);
					break;


				case 14:
					if(token.equals("") || tokenExpired){
						Intent intent_to_login = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent_to_login);
						((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}else{
						String my_collect_url = "http://m.wineapp.example/user.php?call=favorite.goods";
						// Appends the device, location and session values plus the current token
						// as query parameters so the favorites page can identify the user.
						my_collect_url = my_collect_url +
								"&api_ver=" + MyApplication.api_ver +
								"&device_type=" + "android" +
								"&app_id=" + "YOUR_APP_ID" +
								"&device_id=" + MyApplication.deviceId +
								"&push_token=" + MyApplication.pushToken +
								"&longitude=" + MyApplication.mLongitude +
								"&latitude=" + MyApplication.mLatitude +
								"&token=" + token +
								"&online=" + MyApplication.nOnline;
						Intent intent_collect = new Intent(mContext, WebViewActivity.class);
						intent_collect.putExtra("web_url", my_collect_url);
						intent_collect.putExtra("head_styl", 1);
						mContext.startActivity(intent_collect);
					}
					break;

				// 切换主页标签
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
					// Pages 15–19 do not open a screen; the page id is broadcast so a receiver
					// registered for this action can switch the home tab.
					Intent intent_tab = new Intent();
					intent_tab.putExtra("page_id",para.getPage_id());
					intent_tab.setAction("com.fenbenex.tabselectedfrom_js");  //只有action一致的接收者才能接收该广播
					mContext.sendBroadcast(intent_tab);

					break;
				}
				break;
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}



	/**
	 * Both paths are made canonical, so "../" segments and symbolic links are resolved before
	 * comparing; the appended separator stops a sibling such as "FileCache2" from matching.
	 */
	private static boolean isInsideCacheFolder(String fileName) throws IOException {
		File base = new File(fileCachePath).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		// Example: "ad.json" resolves to .../FileCache/ad.json and passes; "../x" resolves to
		// .../download/x and fails; an empty name resolves to the folder itself and fails.
		return target.getPath().startsWith(base.getPath() + File.separator);
	}

	/**
	 * 扩展的参数
	 * <WebPara>防止为空  ,  Map<String,String>传空map,不能传null
	 */
	//提供类似友盟带参数的统计功能
	private void onUmengEvent(String eventid,WebPara paraob,Map<String,String> mapping){
		//如果paraob有，就用paraob的字段
		if(paraob != null)
		{
			// Round-trips para through JSON to get its fields as a flat string map for the
			// analytics call.
			ObjectMapper writeMapper = new ObjectMapper();

			String paraString = null;
			try {
				paraString = writeMapper.writeValueAsString(paraob);
			} catch (JsonProcessingException e1) {
				e1.printStackTrace();
			}

			JsonFactory factory =new JsonFactory();
			ObjectMapper readMapper =new ObjectMapper(factory);
			TypeReference<HashMap<String,String>> typeRef =new TypeReference<HashMap<String,String>>(){};

			HashMap<String,String>  paraFields = null;
			try {
				// If reading fails, paraFields stays null and the event is still sent with a null
				// map.
				paraFields = readMapper.readValue(paraString, typeRef);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			MobclickAgent.onEvent(mContext, eventid,paraFields);
		}else
		{
			// Used only when paraob is null; the caller must then supply a non-null map, as the
			// doc comment above asks.
			MobclickAgent.onEvent(mContext, eventid,mapping);
		}
	}

	/**
	 * 一键分享界面
	 * @param silent  是否静默分享
	 * @param platform   null ，表示一键分享
	 * @param para（分享的内容）
	 */

	private void showShare(boolean silent, String platform,WebPara para) {
		// A null para shows no share sheet.
		if( para != null )
		{
			OnekeyShare oks = new OnekeyShare();
			oks.setUrl(para.getLink_url());
			// text是分享文本，所有平台都需要这个字段
			String text = para.getContent();
			// Content over 120 characters is cut to its first 119 plus "..."; e.g. 150 characters
			// become 119 + "..." before the site tag.
			if(text.length()> 120){
				text = text.substring(0, 119)+"..." + " @酒友网 ";
			}else{
				text = text + " @酒友网 ";
			}
			// The title takes the full, untruncated content, while only the text is shortened.
			oks.setTitle(para.getContent());
			// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
			oks.setTitleUrl(para.getLink_url());// titleUrl QQ和QQ空间跳转链接

			// The link URL is appended to the text so platforms that show only text still carry
			// the link.
			oks.setText(text + para.getLink_url());

			oks.setImageUrl(para.getImage_url());
			Log.i("test 2  闪购",para.getImage_url());
			oks.setImagePath(null);

			oks.setShareContentCustomizeCallback(new ShareContentCustomize(para.getLink_url(), null));

			oks.setSite("酒友网"); // site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSiteUrl("http://www.wineapp.example/");// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			// A null platform leaves the choice to the user in the share sheet.
			if(platform != null){
				oks.setPlatform(platform);
			}
			oks.setSilent(silent);
			oks.setCallback(new OneKeyShareCallback(mContext));
			// 启动分享GUI
			oks.show(mContext);
		}
	}

	/**
	 * Implemented by the hosting screen to handle message types 12, 17 and 20.
	 */
	public interface WebCallAndroidListener{
		void webCallAndroid(WebMessage webMessage);
	}

	/**
	 * Replaces any earlier listener; pass null to stop forwarding.
	 */
	public void setWebCallAndroidListener(WebCallAndroidListener listener){
		mWebCallAndroidListener = listener;
	}

	public static final int MESSAGE_ACTIVITY_FINISH_DELAY = 1;
}
