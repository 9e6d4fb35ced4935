/*
 * Runs a screen that fills a list header from a recommendations request and lets the user search
 * for people by keyword, page through the results, open a profile, follow a user or open an ad.
 * Every request runs on a worker thread; results come back as mUIHandler messages, so
 * mArrUserInfos, nBeginIndex and the views change only on the main thread. onCreate must run
 * initData before initComponent and the first request, because those steps use the list, screen
 * size and token that initData reads. mergeSearch appends a page and moves nBeginIndex forward,
 * while refreshMergeSearch replaces the list and resets the offset to the size of the new page.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.adapter.AdverPagerAdapter;
import com.fenbenex.adapter.SearchUserAdapter;
import com.fenbenex.bean.Adver;
import com.fenbenex.bean.AdverClick;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.MergeSearchStruct;
import com.fenbenex.bean.Recommendation;
import com.fenbenex.bean.RecommendationData;
import com.fenbenex.bean.RecommendationStruct;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.User;
import com.fenbenex.bean.gen.SendMessagePar;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;
import com.fenbenex.widget.AdverViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One activity fills several roles: click handler, pull-to-refresh listener, follow callback for
 * SearchUserAdapter rows, ad click listener, list item listener and keyboard action listener. Each
 * callback is wired up in initComponent or in the init helpers it calls.
 */
public class SearchFriendsActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		SearchUserAdapter.OnAttentionClickListener, AdverViewPager.OnAdverClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	private static final String TAG = "SearchFriendsActivity";

	/**
	 * Built in initData with memory and disk caching and RGB_565 decoding, which uses two bytes
	 * per pixel instead of four. Shared by the header photo and every ad page image.
	 */
	private DisplayImageOptions mDisOptions;

	private DisplayMetrics mDisplayMetrics;
	private int nWidth; // 屏幕宽度
	private int nHeight; // 屏幕高度

	private EditText edtSearchKey;
	private Button btnSearchReset;
	private Button btnStartSearch;

	private UserInfo toUserInfo;
	private InputMethodManager imm;

	// UI Handler
	private static final int CONNECTION_TIME_OUT = 0;
	/**
	 * These codes tell apart the messages that worker threads post to mUIHandler. onDestroy
	 * removes pending messages for each code, so a value added here also needs a line there.
	 */
	private static final int SERVER_RESPONSE_ERROR = 1;
	private static final int ERRORS = 2;
	private static final int LOAD_SEARCH_USER = 3;
	private static final int REFRESH_SEARCH_USER = 4;
	private static final int LOAD_MORE_SEARCH_USER = 5;
	private static final int FOLLER_USER_SUCCESSFUL = 6;
	private static final int MESSAGE_GET_RECOMENDATIONS = 7;
	private static final int MESSAGE_MERGE_SEARCH = 8;
	private static final int MESSAGE_REFRESH_MERGE_SEARCH = 9;

	private static final int PAGE_NUM = 20; // 默认取二十条数据
	private static final String FOLLOW_TYPE__OF_FOLLOWED = "1";

	/**
	 * Offset of the next result page sent as begin_index. A new keyword resets it to 0, a refresh
	 * sets it to the refreshed page size and each loaded page adds its size, so two pages of 20
	 * and 15 users leave it at 35.
	 */
	private int nBeginIndex = 0;
	/**
	 * Asks the recommendations request for both sections: p2 feeds the single header item and p3
	 * feeds the recommended-user rows.
	 */
	private String nFlag = "p2,p3";
	/**
	 * Page size sent as get_num on both search requests.
	 */
	private static final int MERGER_SEARCH_GET_NUM = 20;
	private boolean strTokenExpired;
	private String strToken;

	private String userId;
	private String deviceId;
	private String deviceType;
	private SharedPreferences settings;

	/**
	 * Backing list of SearchUserAdapter, holding recommended users first and search results after
	 * a search. Only main-thread code changes it, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<UserInfo> mArrUserInfos;

	// 纯文本标题
	private LinearLayout llRecommendationTitle;
	private TextView tvRecommendationTitle;

	// 推荐顶部广告
	private RelativeLayout rlHeadAdv;
	private LinearLayout llHeadAdvCursor;
	private LinearLayout llHeadSubject;
	private TextView tvHeadContent;
	private ImageView ivHeadPhoto;
	private AdverViewPager vpAdver;
	private AdverPagerAdapter mAdverAdpter;
	private List<View> mAdverList;

	private ArrayList<Adver> mAdvers;

	private Button btnBack;
	private LinearLayout llTip;
	private PullToRefreshView pullToRefreshView;
	private ListView list;
	private ProgressDialog dialog;

	private String searchKey;

	private SearchUserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friends_activity);
		initData();
		initComponent();
		// The recommendation request starts once the three header views and the adapter exist,
		// because its handler fills them.
		getRecommedations(nFlag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		strToken = settings.getString("token", "");
		strTokenExpired = settings.getBoolean("token_expired", false);
		userId = settings.getString("user_id", "");
		deviceId = settings.getString("deviceId", "");

		// Carousel auto-scroll starts here and stops in onPause, so it runs only while the screen
		// is in front.
		vpAdver.autoAdver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		vpAdver.stopAutoAdver();
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search_reset:
			edtSearchKey.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化全局数据
	 */
	private void initData() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		userId = settings.getString("user_id", "");
		deviceId = settings.getString("deviceId", "");
		deviceType = "android";

		mArrUserInfos = new ArrayList<UserInfo>();

		dialog = new ProgressDialog(SearchFriendsActivity.this);
		// 获得屏幕分辨率
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		nWidth = mDisplayMetrics.widthPixels;
		nHeight = mDisplayMetrics.heightPixels;

		strToken = settings.getString("token", "");
		strTokenExpired = settings.getBoolean("token_expired", false);

		// 初始化图片加载默认参数
		mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		btnBack = (Button) findViewById(R.id.btn_back);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
		list = (ListView) findViewById(R.id.list_result);
		list.setOnItemClickListener(this);
		// Three header views are added in this order: recommendation and ad block, search bar,
		// then title. That order makes list positions 0 to 2 headers, which onItemClick relies on.
		// They are added before setAdapter, which older ListView versions require.
		initRecommendation();
		initSearch();
		initRecommendationTitle();

		adapter = new SearchUserAdapter(SearchFriendsActivity.this, android.R.layout.simple_list_item_1,
				mArrUserInfos, list);
		adapter.setListener(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		btnBack.setOnClickListener(this);

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		llTip = (LinearLayout) findViewById(R.id.ll_tips);
	}

	/**
	 * 初始化推荐内容
	 */
	private void initRecommendation() {
		// Inflated without a parent so that the view can become a list header. All its child
		// views, including the ad pager, are found inside this header view.
		View view = LayoutInflater.from(SearchFriendsActivity.this).inflate(R.layout.item_of_recommend, null);
		// 推荐专题或者用户
		llHeadSubject = (LinearLayout) view.findViewById(R.id.ll_recommendation);
		ivHeadPhoto = (ImageView) view.findViewById(R.id.iv_photo);
		tvHeadContent = (TextView) view.findViewById(R.id.tv_content);
		list.addHeaderView(view);
		// 广告
		rlHeadAdv = (RelativeLayout) view.findViewById(R.id.rl_adver);
		llHeadAdvCursor = (LinearLayout) view.findViewById(R.id.ll_adver_cursor);
		vpAdver = (AdverViewPager) view.findViewById(R.id.vp_adver);
		mAdverList = new ArrayList<View>();
		mAdvers = new ArrayList<Adver>();

		mAdverAdpter = new AdverPagerAdapter(mAdverList);
		vpAdver.setAdapter(mAdverAdpter);
		vpAdver.setOnAdverClickListener(SearchFriendsActivity.this);
		vpAdver.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int positon) {
				// Only the dot whose index matches the selected page gets the selected drawable.
				// The dots are built one per ad in addAds, so index i always pairs with page i.
				for (int i = 0; i < llHeadAdvCursor.getChildCount(); i++) {
					if (positon == i) {
						llHeadAdvCursor.getChildAt(i).setBackgroundResource(
								R.drawable.iv_adver_recommendation_cursor_select);
					} else {
						llHeadAdvCursor.getChildAt(i).setBackgroundResource(
								R.drawable.iv_adver_recommendation_cursor_nor);
					}
				}

			}

			@Override
			public void onPageScrolled(int positon, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int positon) {

			}
		});
	}

	/**
	 * 初始化推荐用户标题
	 */
	private void initRecommendationTitle() {

		View view = LayoutInflater.from(SearchFriendsActivity.this).inflate(R.layout.item_of_search_friend_title, null);
		llRecommendationTitle = (LinearLayout) view.findViewById(R.id.ll_search_title);
		tvRecommendationTitle = (TextView) view.findViewById(R.id.tv_title);
		// The title row starts hidden or empty, and is shown only once recommended users arrive.
		list.addHeaderView(view);
	}

	/**
	 * 初始化搜索条目
	 */
	private void initSearch() {
		View view = LayoutInflater.from(SearchFriendsActivity.this).inflate(R.layout.item_of_search_friends_search, null);
		btnSearchReset = (Button) view.findViewById(R.id.btn_search_reset);
		btnStartSearch = (Button) view.findViewById(R.id.btn_start_search);
		edtSearchKey = (EditText) view.findViewById(R.id.edt_search_key);
		edtSearchKey.setOnEditorActionListener(this);

		btnSearchReset.setOnClickListener(this);
		// The search bar sits inside the list as its second header, so it scrolls away with the
		// results.
		list.addHeaderView(view);
	}

	/**
	 * @Description: 获取推荐
	 */
	private void getRecommedations(final String flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				// Screen width and height are sent so the server can size what it returns. flag
				// selects which recommendation sections come back.
				url = "https://api.app.example/rest/index.php?ac=other_recommendations_get&flag=" + flag + "&width="
						+ nWidth + "&height=" + nHeight + "&token=" + strToken;
				String response;
				try {
					response = HttpUrlConnectionUtils.get(url, "");
					// A null or empty response is dropped without any message, so the header keeps
					// its initial state. Jackson parse errors are IOExceptions and are only logged
					// in the catch below.
					if (response != null && !response.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						RecommendationStruct recommendationsStruct = mapper.readValue(response,
								RecommendationStruct.class);

						String success = recommendationsStruct.getSuccess();
						// Boolean.valueOf yields true only for the text "true" in any case; null
						// or any other value is treated as a failure and routed to ERRORS.
						boolean isSuccess = Boolean.valueOf(success);
						if (isSuccess) {
							Message msg = mUIHandler.obtainMessage(MESSAGE_GET_RECOMENDATIONS);
							msg.obj = recommendationsStruct.getData();
							msg.sendToTarget();
						} else {
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = recommendationsStruct;
							msg.sendToTarget();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Chooses the header content by recommendation type: user, subject or ad. A null or empty type
	 * leaves the header unchanged, and any other type matches none of the branches.
	 */
	private void showHeadView(Recommendation recommendation) {
		String itemType = recommendation.getType();
		if (itemType == null || itemType.equals(""))
			return;
		// 推荐用户
		if (itemType.equals("user")) {
			// A user recommendation shows the avatar and a coloured sentence built with
			// Html.fromHtml. A tap opens UserInfoActivity with a User that carries only the id.
			llHeadSubject.setVisibility(View.VISIBLE);

			final UserInfo userInfo = recommendation.getUser();
			int nExpertType = userInfo.getExpert_type();
			// 头像
			ImageLoader.getInstance().displayImage("http://www.app.example/" + userInfo.getUser_avatar(), ivHeadPhoto,
					mDisOptions);

			String strRecommendYou = "<font color=\"#ffffff\">" + getString(R.string.recommend_you) + "</font>";
			String strRecommendExpert = null;
			// Any expert_type above 0 picks the expert wording; 0 or less picks the normal
			// wording.
			if (nExpertType > 0) {
				strRecommendExpert = "<font color=\"#ffffff\">" + getString(R.string.recommend_expert) + "</font>";
			} else {
				strRecommendExpert = "<font color=\"#ffffff\">" + getString(R.string.recommend_normal) + "</font>";
			}
			String strUserName = "<font color=\"#1f9fce\">" + userInfo.getUser_name() + "</font>";
			String strLookingFor = "<font color=\"#ffffff\">" + getString(R.string.recommend_looking_for) + "</font>";
			tvHeadContent.setText(Html.fromHtml(strRecommendYou + strRecommendExpert + " " + strUserName + " , "
					+ strLookingFor));
			llHeadSubject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					User user = new User();
					user.setUser_id(userInfo.getUser_id());
					Intent intent = new Intent(SearchFriendsActivity.this, UserInfoActivity.class);
					intent.putExtra("other", user);
					startActivity(intent);
				}
			});
		}
		// 推荐专题
		if (itemType.equals("subject")) {
			llHeadSubject.setVisibility(View.VISIBLE);
			Log.i("test search", "222222222222222222222");

			final SubjectItem subjectItem = recommendation.getSubject();
			String strImageUrl = "";
			// The photo is the first item image, if one exists. A path that does not start with
			// "http" is treated as relative and gets the site base prefixed.
			if (subjectItem != null && subjectItem.getItem_image() != null && subjectItem.getItem_image().size() > 0) {
				strImageUrl = subjectItem.getItem_image().get(0).getImage();
				Log.i("test search imageUrl", strImageUrl + " 333333333333333");
			}

			if (strImageUrl != null && (!strImageUrl.startsWith("http"))) {
				strImageUrl = "http://www.app.example/" + strImageUrl;
			}
			String titleName = subjectItem.getItem_name();
			// Names longer than 25 characters are cut to their first 24 plus "...", so a
			// 30-character name shows as 27 characters. A name of exactly 25 is kept as it is.
			if (titleName.length() > 25) {
				titleName = titleName.substring(0, 24) + "...";
			}
			ImageLoader.getInstance().displayImage(strImageUrl, ivHeadPhoto, mDisOptions);

			String strRecommendYou = "<font color=\"#ffffff\">" + getString(R.string.recommend_you) + "</font>";
			String strSubjectName = "<font color=\"#1f9fce\">" + titleName + "</font>";
			String strLookingFor = "<font color=\"#ffffff\">" + getString(R.string.recommend_looking_for_2)
					+ "</font>";
			tvHeadContent.setText(Html.fromHtml(strRecommendYou + " " + strSubjectName + " , " + strLookingFor));
			Log.i("test search tvHeadContent", tvHeadContent.getText() + " 4444444444444");

			llHeadSubject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 专题详情页
					Intent intent = new Intent(SearchFriendsActivity.this, SubjectDetailsActivity.class);
					subjectItem.setItem_type(2);
					intent.putExtra("base_item", subjectItem);
					startActivity(intent);
				}
			});
		}
		// 推荐广告
		if (itemType.equals("ad")) {
			// Ad recommendations fill the carousel instead of the single header row.
			ArrayList<Adver> adver = recommendation.getAd();
			addAds(adver);
		}
	}

	/**
	 * @Description: 添加广告
	 */
	private void addAds(ArrayList<Adver> mAdvers) {
		// A null or empty ad list returns early, so any carousel already shown keeps its pages.
		if (mAdvers == null || mAdvers.size() <= 0) {
			return;
		}
		rlHeadAdv.setVisibility(View.VISIBLE);
		// The parameter shadows the field of the same name. Its items are copied into this.mAdvers
		// so that onAdverClick indexes the same ads, in the same order, as the pager pages.
		this.mAdvers.clear();
		mAdverList.clear();
		for (Adver m : mAdvers) {
			this.mAdvers.add(m);
		}
		llHeadAdvCursor.removeAllViews();
		for (int i = 0; i < mAdvers.size(); i++) {
			ImageView imgView = new ImageView(SearchFriendsActivity.this);
			// 设置适应ImageView
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each ad adds one full-width pager page, tagged with its ad info, and one cursor dot.
			// For three ads that means three pages and three dots, with the dot at index 0
			// selected.
			imgView.setTag(mAdvers.get(i).getAd_info());
			mAdverList.add(imgView);
			String url = mAdvers.get(i).getAd_image();
			if (url != null && !url.startsWith("http")) {
				url = "http://www.app.example/" + mAdvers.get(i).getAd_image();
			}
			ImageLoader.getInstance().displayImage(url, imgView, mDisOptions);
			mAdverAdpter.notifyDataSetChanged();

			ImageView imCursor = new ImageView(SearchFriendsActivity.this);
			// 设置显示的图片的缩放方式
			imCursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 设置布局参数
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mParams.setMargins(7, 0, 7, 0);
			imCursor.setLayoutParams(mParams);

			// 默认显示第一张选中图片
			if (i == 0) {
				imCursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);
			} else {
				imCursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);
			}

			llHeadAdvCursor.addView(imCursor);
		}
	}

	/**
	 * 首次加载
	 */
	private void loadData() {
		if (searchKey != null && !searchKey.equals("")) {
			mergeSearch(searchKey);
		}
	}

	/**
	 * 刷新
	 */
	private void refreshData() {
		if (searchKey != null && !searchKey.equals("")) {
			refreshMergeSearch(searchKey);
		}
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// With no search key there is nothing to page, so the footer spinner is closed at once.
		// Otherwise it stays open until a handler message completes it.
		if (searchKey != null && !searchKey.equals("")) {
			mergeSearch(searchKey);
		} else {
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * keyword arrives already URL-encoded from onEditorAction. The request uses the current
	 * nBeginIndex and token. Success posts MESSAGE_MERGE_SEARCH, which appends the results.
	 */
	private void mergeSearch(final String keyword) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				url = "https://api.app.example/rest/index.php?ac=merge_search&get_type=user" + "&keyword=" + keyword
						+ "&" + "begin_index=" + nBeginIndex + "&get_num=" + MERGER_SEARCH_GET_NUM + "&token="
						+ strToken;
				String response;
				try {
					response = HttpUrlConnectionUtils.get(url, "");
					// An empty response, or the literal connection_timed_out text, counts as a
					// timeout and shows the timeout dialog through the handler.
					if (response != null && !response.equals("") && !response.equals("connection_timed_out")) {
						ObjectMapper mapper = new ObjectMapper();
						MergeSearchStruct mergeSearchStruct = mapper.readValue(response, MergeSearchStruct.class);

						String success = mergeSearchStruct.getSuccess();
						boolean isSuccess = Boolean.valueOf(success);
						if (isSuccess) {
							Message msg = mUIHandler.obtainMessage(MESSAGE_MERGE_SEARCH);
							msg.obj = mergeSearchStruct;
							msg.sendToTarget();
						} else {
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = mergeSearchStruct;
							msg.sendToTarget();
						}
					} else {
						mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
					mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Sends the same request as mergeSearch, but success posts MESSAGE_REFRESH_MERGE_SEARCH, whose
	 * handler replaces the list instead of appending to it.
	 */
	private void refreshMergeSearch(final String keyword) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				url = "https://api.app.example/rest/index.php?ac=merge_search&get_type=user" + "&keyword=" + keyword
						+ "&" + "begin_index=" + nBeginIndex + "&get_num=" + MERGER_SEARCH_GET_NUM + "&token="
						+ strToken;
				String response;
				try {
					response = HttpUrlConnectionUtils.get(url, "");
					if (response != null && !response.equals("") && !response.equals("connection_timed_out")) {
						ObjectMapper mapper = new ObjectMapper();
						MergeSearchStruct mergeSearchStruct = mapper.readValue(response, MergeSearchStruct.class);

						String success = mergeSearchStruct.getSuccess();
						boolean isSuccess = Boolean.valueOf(success);
						if (isSuccess) {
							Message msg = mUIHandler.obtainMessage(MESSAGE_REFRESH_MERGE_SEARCH);
							msg.obj = mergeSearchStruct;
							msg.sendToTarget();
						} else {
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = mergeSearchStruct;
							msg.sendToTarget();
						}
					} else {
						mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
					mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mArrUserInfos != null) {
			mArrUserInfos.clear();
		}
		// Pending messages for every code are removed, so no queued result is handled after the
		// activity is destroyed.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(LOAD_SEARCH_USER);
			mUIHandler.removeMessages(REFRESH_SEARCH_USER);
			mUIHandler.removeMessages(LOAD_MORE_SEARCH_USER);
			mUIHandler.removeMessages(FOLLER_USER_SUCCESSFUL);
			mUIHandler.removeMessages(MESSAGE_GET_RECOMENDATIONS);
			mUIHandler.removeMessages(MESSAGE_MERGE_SEARCH);
			mUIHandler.removeMessages(MESSAGE_REFRESH_MERGE_SEARCH);
		}
		// This only asks the runtime for a collection; it does not force one.
		System.gc();
	}

	/**
	 * Created on the main thread while the activity is constructed, so it binds to the main
	 * looper. Worker threads post to it, and every case runs on the UI thread.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(SearchFriendsActivity.this);
				pullToRefreshView.onFooterRefreshComplete();
				break;
			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(SearchFriendsActivity.this, R.string.tips, R.string.response_data_error);
				pullToRefreshView.onFooterRefreshComplete();
				break;
			case ERRORS:
				try {
					// Any failure to cast or show the error is swallowed, but the footer spinner
					// is still closed after it.
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(SearchFriendsActivity.this, struct);
					}
				} catch (Exception e) {
				}
				pullToRefreshView.onFooterRefreshComplete();
				break;
			case FOLLER_USER_SUCCESSFUL:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// arg1 is the adapter row index sent by followUser. The row is marked followed and
				// its fan count goes up by one, so 4 fans becomes 5.
				int position = msg.arg1;
				if (mArrUserInfos.get(position) != null) {
					mArrUserInfos.get(position).setFollowed("1");
					mArrUserInfos.get(position).setFan_nums(mArrUserInfos.get(position).getFan_nums() + 1);
					adapter.notifyDataSetChanged();
					Toast.makeText(SearchFriendsActivity.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
				}

				break;
			case MESSAGE_GET_RECOMENDATIONS:
				if (msg.obj != null) {
					RecommendationData recommend = (RecommendationData) msg.obj;
					// Only the first p2 item drives the header. From p3 only items of type user
					// become rows, and other types are skipped.
					ArrayList<Recommendation> recommendations = recommend.getP2();
					if (recommendations != null && recommendations.size() > 0) {
						if (recommendations.get(0) != null) {
							Recommendation rec = recommendations.get(0);
							showHeadView(rec);
						}
					}
					recommendations = recommend.getP3();
					if (recommendations != null && recommendations.size() > 0) {
						for (Recommendation rec : recommendations) {
							if (rec.getType().equals("user")) {
								mArrUserInfos.add(rec.getUser());
							}
						}
						adapter.notifyDataSetChanged();

						// 显示纯文本标题
						llRecommendationTitle.setVisibility(View.VISIBLE);
						tvRecommendationTitle.setText(getString(R.string.recommend_search_friend_title));
					}
				}
				break;
			case MESSAGE_MERGE_SEARCH:
				if (msg.obj != null) {
					// 关闭软键盘
					if (imm.isActive() && getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}

					MergeSearchStruct mergeSearchStruct = (MergeSearchStruct) msg.obj;
					ArrayList<UserInfo> list = mergeSearchStruct.getUser_list();
					mergeSearchStruct.getSubject_list();

					if (list.size() > 0) {
						// The offset grows by the page size, so the next load-more request asks
						// for the rows after the ones already shown.
						nBeginIndex += list.size();
						for (UserInfo user : list) {
							mArrUserInfos.add(user);
						}
					}
					tvRecommendationTitle.setText(getString(R.string.recommend_search_friend_title_search_result));
					adapter.notifyDataSetChanged();

					pullToRefreshView.onFooterRefreshComplete();
				}
				break;
			case MESSAGE_REFRESH_MERGE_SEARCH:
				if (msg.obj != null) {
					// The list is cleared before the refreshed page is added, so a new keyword
					// never mixes with old results or recommendations.
					mArrUserInfos.clear();

					// 关闭软键盘
					if (imm.isActive() && getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}

					MergeSearchStruct mergeSearchStruct = (MergeSearchStruct) msg.obj;
					ArrayList<UserInfo> list = mergeSearchStruct.getUser_list();
					mergeSearchStruct.getSubject_list();

					if (list.size() > 0) {
						// The offset is set, not added to: after a fresh page of 20 users the next
						// load-more request starts at 20.
						nBeginIndex = list.size();
						for (UserInfo user : list) {
							mArrUserInfos.add(user);
						}
					}
					tvRecommendationTitle.setText(getString(R.string.recommend_search_friend_title_search_result));
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			// The tip view is hidden after any handled message, whatever its code.
			if (llTip.getVisibility() == View.VISIBLE){
				llTip.setVisibility(View.GONE);
			}
		}

	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A zero delay still defers loadMoreData to a later pass of the main loop, outside the
		// refresh callback.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down does not reload anything; the header spinner just closes after one second.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	// TOKEN是否过期
	private boolean checkToken(String errorCode) {
		// Returns true only for the error code that the follow and message flows treat as an
		// expired token, which leads to the login prompt.
		return errorCode.equals("GB2900520");
	}
	
	private boolean checkLogin(String errorCode){
		return errorCode.equals("GB2900586");
	}

	/**
	 * Runs on a worker thread and reads the token from preferences on each call. Callers ignore
	 * the return value; results reach the UI only through mUIHandler messages or a dialog posted
	 * with runOnUiThread.
	 */
	private BaseStruct followUserFromServer(final int positon, final User user, final int type) {
		BaseStruct baseStruct = null;
		String token = settings.getString("token", "");
		String response = HttpUrlConnectionUtils.get("https://api.app.example/rest/index.php?" + "ac=followUser"
				+ "&user_id=" + user.getUser_id() + "&action_type=" + type + "&token=" + token, "");
		// An empty response or the literal connection_timed_out text counts as a timeout, handled
		// in the same way as in the search requests.
		if (response.equals("") || response.equals("connection_timed_out")) {
			// 链接超时
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {

				final BaseStruct struct = mapper.readValue(response, BaseStruct.class);
				boolean isSuccess = Boolean.valueOf(struct.getSuccess());
				// Success sends the row position in arg1 and the user in obj, so the handler can
				// update that exact row.
				if (isSuccess) {
					Message msg = mUIHandler.obtainMessage(FOLLER_USER_SUCCESSFUL);
					msg.arg1 = positon;
					msg.obj = user;
					msg.sendToTarget();
				} else {
					// For an expired token the dialog shows the fixed login tip, and OK opens
					// LoginActivity. For any other error it shows the server's error_des with an
					// OK button that does nothing more.
					final AlertDialog.Builder builder = new AlertDialog.Builder(SearchFriendsActivity.this,
							R.style.MyHoloDialog);
					// token过期弹出登录提示
					if (checkToken(struct.getError_code())) {
						builder.setTitle(R.string.tip_title);
						builder.setMessage(R.string.tip_content);
					} else {
						builder.setTitle(R.string.tip_title);
						builder.setMessage("" + struct.getError_des());
					}
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (checkToken(struct.getError_code())) {
								// token过期弹出登录提示
								Intent intent = new Intent(SearchFriendsActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						}
					});
					// Showing a dialog needs the UI thread, so only show() is posted there; the
					// builder is set up on the worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							builder.create().show();
						}
					});
					if (dialog.isShowing()) {
						dialog.dismiss();
					}

				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return baseStruct;
	}

	@Override
	public void followUser(final User user, final int type, final int position) {
		// Without a token, or with one marked expired, the user goes to login with a push-up
		// animation and no request is sent.
		if (strToken.equals("") || strTokenExpired) {
			Intent intent = new Intent(SearchFriendsActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Looper.prepare gives this worker thread its own message queue before
					// followUserFromServer runs.
					Looper.prepare();
					followUserFromServer(position, user, type);
					// Nothing waits on this thread: a refusal's dialog is shown on the main thread.
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	@Override
	public void onAdverClick(int position) {
		// Positions outside the current ad list are ignored, which keeps the mAdvers lookup in
		// range.
		if (position < 0 || position >= mAdvers.size()) {
			return;
		}
		AdverClick adverClick = new AdverClick(SearchFriendsActivity.this, mAdvers.get(position));
		adverClick.onClick();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表前有三个头部视图
		if (position < 3 || position - 3 >= mArrUserInfos.size()) {
			return;
		}
		// List positions include the three headers, so position 5 maps to mArrUserInfos index 2.
		// The profile Intent carries only the user id and name.
		if (mArrUserInfos.get(position - 3) != null) {
			Intent intent = new Intent(SearchFriendsActivity.this, UserInfoActivity.class);
			User user = new User();
			user.setUser_id(mArrUserInfos.get(position - 3).getUser_id());
			user.setUser_name(mArrUserInfos.get(position - 3).getUser_name());
			intent.putExtra("other", user);
			startActivity(intent);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only text that is non-blank after trimming starts a search; blank input does nothing,
		// but the action is still consumed.
		if (v.getText() != null && !v.getText().toString().trim().equals("")) {
			searchKey = v.getText().toString().trim();
			
			try {
				// The key is encoded as UTF-8 for the query string, so "Li Na" becomes "Li+Na". If
				// encoding fails, the trimmed raw text is used.
				searchKey = URLEncoder.encode(searchKey, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A new keyword always starts from offset 0 and goes through the refresh path, which
			// replaces the list.
			nBeginIndex = 0;
			refreshData();
		}
		// Returning true consumes the editor action, so the keyboard's own handling of it does not
		// run.
		return true;
	}

	/**
	 * Sends a private message request to toUserInfo and shows any refusal in a dialog. toUserInfo
	 * must be set before the task runs, because doInBackground reads its user id.
	 */
	private class SendMessageTask extends AsyncTask<Void, Void, Void> {
		private String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SendMessagePar sendMessage = new SendMessagePar();
			sendMessage.setAc("user_send_pm");
			// The request body is JSON built from the action name, the recipient id and the token
			// read freshly from preferences.
			sendMessage.setFid(toUserInfo.getUser_id());
			String token = settings.getString("token", "");
			sendMessage.setToken(token);
			String json = JsonUtils.genJson(sendMessage);
			try {
				response = HttpUrlConnectionUtils.post("https://api.app.example/rest/index.php", json,
						"application/json;charset=UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ObjectMapper mapper = new ObjectMapper();
			try {
				// onPostExecute runs on the UI thread, so the error dialog can be built and shown
				// here directly. A failed flag shows error_des after Utils.parseCode turns it into
				// display text.
				final BaseStruct struct = mapper.readValue(response, BaseStruct.class);
				boolean isSuccess = Boolean.valueOf(struct.getSuccess());
				if (!isSuccess) {
					String errorDes = Utils.parseCode(SearchFriendsActivity.this, struct.getError_des());
					AlertDialog.Builder builder = new AlertDialog.Builder(SearchFriendsActivity.this,
							R.style.MyHoloDialog);
					builder.setTitle(getString(R.string.tip_title));
					builder.setMessage(errorDes);
					// An expired-token error replaces both the title and the message, and OK then
					// opens LoginActivity.
					if (checkToken(struct.getError_code())) {
						builder.setTitle(R.string.tip_title);
						builder.setMessage(R.string.tip_content);

					}
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (checkToken(struct.getError_code())) {
								// token过期弹出登录提示
								Intent intent = new Intent(SearchFriendsActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						}
					});
					builder.create().show();
				}
			} catch (JsonParseException e) {
				MyDialog.showInfoDialog(SearchFriendsActivity.this);
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
