/*
 * Runs a user search screen: a list with three header rows (a recommendation or ad banner, the
 * search box and a result title) above found or recommended users. The editor action stores the
 * keyword URL-encoded, resets the paging offset and starts a merge-search request on a worker
 * thread. A footer pull then fetches the next page from the current offset. Worker threads never
 * touch views: they post results, errors or timeouts to mUIHandler, which updates mArrUserInfos,
 * the adapter and the headers, then hides the loading row. Follow taps from the adapter reach
 * followUser, which needs a stored, unexpired token and otherwise opens the login screen.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
 * Acts as the listener for its own buttons, pull-to-refresh, adapter follow taps, ad clicks, list
 * rows and the search field. All these callbacks arrive on the main thread, so they may touch
 * views directly.
 */
public class AddFriendsSearchActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		SearchUserAdapter.OnAttentionClickListener, AdverViewPager.OnAdverClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	private static final String TAG = "SearchFriendsActivity";

	private static final String FOLLOW_TYPE_OF_FOLLOWED = "1";

	private static final int PAGE_NUM = 20;

	/**
	 * Number of users asked for in each merge-search request, sent as get_num.
	 */
	private static final int MERGER_SEARCH_GET_NUM = 20;

	/**
	 * Message codes read by mUIHandler's switch, together with the constants below. Each value
	 * must differ from every other, and onDestroy purges each of them.
	 */
	private static final int FOLLER_USER_SUCCESSFUL = 6;
	private static final int ERRORS = 2;

	/**
	 * Paging offset sent as begin_index. An appended page adds its size to it, a refreshed page
	 * sets it to that size, and a new keyword resets it to 0.
	 */
	private int nBeginIndex = 0;

	private static final int CONNECTION_TIME_OUT = 0;
	private static final int SERVER_RESPONSE_ERROR = 1;
	private static final int LOAD_SEARCH_USER = 3;
	private static final int REFRESH_SEARCH_USER = 4;
	private static final int LOAD_MORE_SEARCH_USER = 5;
	private static final int MESSAGE_GET_RECOMENDATIONS = 7;
	private static final int MESSAGE_MERGE_SEARCH = 8;
	private static final int MESSAGE_REFRESH_MERGE_SEARCH = 9;
	/**
	 * Login state re-read from preferences in initData and again in each onResume; followUser
	 * checks strToken and strTokenExpired.
	 */
	private String strToken;
	private boolean strTokenExpired;
	private String userId;
	private String deviceId;
	private SharedPreferences settings;
	private String deviceType;
	private RelativeLayout rlHeadAdv;
	private LinearLayout llHeadAdvCursor;

	private UserInfo toUserInfo;
	/**
	 * Rows shared with SearchUserAdapter. List row position p maps to index p - 3 here, because
	 * three header views come first.
	 */
	private ArrayList<UserInfo> mArrUserInfos;
	private ImageView ivHeadPhoto;

	private LinearLayout llLoading;
	private LinearLayout llHeadSubject;
	private LinearLayout llRecommendationTitle;
	private ProgressDialog mDialog;
	private InputMethodManager imm;
	private ArrayList<Adver> mAdvers;

	private TextView tvHeadContent;
	private TextView tvRecommendationTitle;

	private PullToRefreshView pullToRefreshView;

	private String nFlag = "p2,p3";

	private ListView list;
	private Button btnBack;
	private AdverViewPager vpAdver;
	private DisplayImageOptions mDisOptions;
	/**
	 * Pager pages, kept parallel to mAdvers so that page i shows ad i; addAds refills both
	 * together.
	 */
	private List<View> mAdverList;

	private AdverPagerAdapter mAdverAdpter;
	private SearchUserAdapter adapter;
	private DisplayMetrics mDisplayMetrics;
	private Button btnSearchReset;
	private EditText edtSearchKey;
	private Button btnStartSearch;

	/**
	 * Screen size in pixels from initData, sent with recommendation requests.
	 */
	private int nWidth;
	private int nHeight;
	/**
	 * Current keyword, already URL-encoded; while it is null or empty the load and refresh methods
	 * do nothing.
	 */
	private String searchKey;

	/**
	 * Created on the main thread, so every message posted by worker threads is handled there. That
	 * makes it the only place where network results reach views and mArrUserInfos.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(AddFriendsSearchActivity.this);
				break;
			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(AddFriendsSearchActivity.this, R.string.tips, R.string.response_data_error);
				break;
			// The object is expected to be the failed response struct; a null object or any
			// exception while casting or showing it is dropped without a dialog.
			case ERRORS:
				try {
					if (msg.obj != null) {
						BaseStruct bs = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(AddFriendsSearchActivity.this, bs);
					}
				} catch (Exception e) {

				}

				break;
			case MESSAGE_GET_RECOMENDATIONS:
				if (msg.obj != null) {
					RecommendationData rd = (RecommendationData) msg.obj;
					ArrayList<Recommendation> p2 = rd.getP2();
					// Only the first p2 entry is used, and it fills the top banner through
					// showHeadView.
					if (p2 != null && p2.size() > 0) {
						if (p2.get(0) != null) {
							Recommendation recommendation = p2.get(0);
							showHeadView(recommendation);
						}
					}
					ArrayList<Recommendation> p3 = rd.getP3();
					if (p3 != null && p3.size() > 0) {
						// Only p3 entries of type "user" become rows; other types are skipped.
						for (Recommendation r : p3) {
							if (r.getType().equals("user")) {
								mArrUserInfos.add(r.getUser());
							}
						}
						adapter.notifyDataSetChanged();
						llRecommendationTitle.setVisibility(View.VISIBLE);
						tvRecommendationTitle.setText(getString(R.string.recommend_search_friend_title));
					}
				}
				break;
			case FOLLER_USER_SUCCESSFUL:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// arg1 carries the row index in mArrUserInfos that followUserFromServer received
				// from the adapter.
				int position = msg.arg1;
				if (mArrUserInfos.get(position) != null) {
					mArrUserInfos.get(position).setFollowed("1");
					// Updates the local copy without a new request: followed becomes "1" and the
					// fan count goes up by one, so 12 fans show as 13.
					mArrUserInfos.get(position).setFan_nums(mArrUserInfos.get(position).getFan_nums() + 1);
					adapter.notifyDataSetChanged();
					Toast toast = Toast.makeText(AddFriendsSearchActivity.this, R.string.attention_success,
							Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			case MESSAGE_MERGE_SEARCH:
				if (msg.obj != null) {
					// Hides the keyboard only when a view has focus, since its window token is
					// needed.
					if (imm.isActive() && getCurrentFocus() != null)
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					MergeSearchStruct mss = (MergeSearchStruct) msg.obj;
					ArrayList<UserInfo> ui_list = mss.getUser_list();
					mss.getSubject_list();
					if (ui_list.size() > 0) {
						// Appends a page. Example: nBeginIndex 20 plus 15 new users gives 35 as
						// the next begin_index. An empty page leaves the offset unchanged.
						nBeginIndex = nBeginIndex+ui_list.size();
						for (UserInfo userInfo : ui_list) {
							mArrUserInfos.add(userInfo);
						}
						
					}
					llRecommendationTitle.setVisibility(View.VISIBLE);
					tvRecommendationTitle.setText(getString(R.string.recommend_search_friend_title_search_result));
					adapter.notifyDataSetChanged();
				}
				break;
			case MESSAGE_REFRESH_MERGE_SEARCH:
				if (msg.obj != null) {
					// Clears the old rows before adding, so a refreshed search replaces the list
					// instead of extending it.
					mArrUserInfos.clear();
					if (imm.isActive() && getCurrentFocus() != null)
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					MergeSearchStruct mss = (MergeSearchStruct) msg.obj;
					ArrayList<UserInfo> ui_list = mss.getUser_list();
					mss.getSubject_list();
					if (ui_list.size() > 0) {
						// After a refresh the offset equals the page size, so 20 results make the
						// next page start at 20.
						nBeginIndex = ui_list.size();
						for (UserInfo userInfo : ui_list) {
							mArrUserInfos.add(userInfo);
						}
					}
					llRecommendationTitle.setVisibility(View.VISIBLE);
					tvRecommendationTitle.setText(getString(R.string.recommend_search_friend_title_search_result));
					adapter.notifyDataSetChanged();
				}
				break;
			case LOAD_SEARCH_USER:
				break;
			case REFRESH_SEARCH_USER:
				break;
			case LOAD_MORE_SEARCH_USER:
				break;
			default:
				break;
			}

			// Runs after every message type, so a result, error or timeout always ends the loading
			// row started by refreshData.
			if (llLoading.getVisibility() == View.VISIBLE) {
				llLoading.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * Re-reads credentials so that values written to preferences while this screen was hidden take
	 * effect before the next request.
	 */
	protected void onResume() {
		super.onResume();
		strToken = settings.getString("token", "");
		strTokenExpired = settings.getBoolean("token_expired", false);
		userId = settings.getString("user_id", "");
		deviceId = settings.getString("deviceId", "");
		// Starts banner rotation; onPause stops it, so rotation runs only while the screen is in
		// front.
		vpAdver.autoAdver();
	}

	protected void onPause() {
		super.onPause();
		vpAdver.stopAutoAdver();
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
	}

	/**
	 * The reset button clears only the text field; rows, searchKey and nBeginIndex stay as they
	 * are.
	 */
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
	 * initData must run before initComponent, because the adapter built there wraps mArrUserInfos
	 * and the list uses settings, imm and mDisOptions.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friends_activity);
		initData();
		initComponent();
	}

	private void initData() {
		imm = (InputMethodManager) getSystemService("input_method");
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		userId = settings.getString("user_id", "");
		deviceId = settings.getString("deviceId", "");
		deviceType = "android";
		mArrUserInfos = new ArrayList<UserInfo>();
		mDialog = new ProgressDialog(this);
		mDisplayMetrics = new DisplayMetrics();
		// Full display size in pixels; recommendation requests pass it as width and height.
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		nWidth = mDisplayMetrics.widthPixels;
		nHeight = mDisplayMetrics.heightPixels;
		strToken = settings.getString("token", "");
		strTokenExpired = settings.getBoolean("token_expired", false);
		// Caches images in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Headers are added in the order banner, search box, title, and before setAdapter. This fixed
	 * count of three is what onItemClick subtracts.
	 */
	private void initComponent() {
		btnBack = (Button) findViewById(R.id.btn_back);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
		list = (ListView) findViewById(R.id.list_result);
		list.setOnItemClickListener(this);
		initRecommendation();
		initSearch();
		initRecommendationTitle();
		adapter = new SearchUserAdapter(this, android.R.layout.simple_list_item_1, mArrUserInfos, list);
		adapter.setListener(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		btnBack.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
	}

	private void initRecommendation() {
		// Inflated with no parent; the list becomes the parent when the view is added as a header.
		View view = LayoutInflater.from(this).inflate(R.layout.item_of_recommend, null);
		llHeadSubject = (LinearLayout) view.findViewById(R.id.ll_recommendation);
		ivHeadPhoto = (ImageView) view.findViewById(R.id.iv_photo);
		tvHeadContent = (TextView) view.findViewById(R.id.tv_content);
		list.addHeaderView(view);
		// ad
		rlHeadAdv = (RelativeLayout) view.findViewById(R.id.rl_adver);
		llHeadAdvCursor = (LinearLayout) view.findViewById(R.id.ll_adver_cursor);
		vpAdver = (AdverViewPager) view.findViewById(R.id.vp_adver);
		mAdverList = new ArrayList<View>();
		mAdvers = new ArrayList<Adver>();
		mAdverAdpter = new AdverPagerAdapter(mAdverList);
		vpAdver.setAdapter(mAdverAdpter);
		vpAdver.setOnAdverClickListener(this);
		vpAdver.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Marks the dot whose index equals the selected page and resets all others. This
			// relies on addAds creating exactly one dot per page.
			public void onPageSelected(int positon) {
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

			public void onPageScrolled(int positon, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int positon) {
			}
		});
	}

	/**
	 * The title row stays as inflated until the handler makes it visible and sets recommendation
	 * or search-result text.
	 */
	private void initRecommendationTitle() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_of_search_friend_title, null);
		llRecommendationTitle = (LinearLayout) view.findViewById(R.id.ll_search_title);
		tvRecommendationTitle = (TextView) view.findViewById(R.id.tv_title);
		list.addHeaderView(view);
	}

	/**
	 * The editor action on this field, not the start button, is what triggers a search here.
	 */
	private void initSearch() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_of_search_friends_search_1, null);
		btnSearchReset = (Button) view.findViewById(R.id.btn_search_reset);
		btnStartSearch = (Button) view.findViewById(R.id.btn_start_search);
		edtSearchKey = (EditText) view.findViewById(R.id.edt_search_key);
		edtSearchKey.setOnEditorActionListener(this);
		btnSearchReset.setOnClickListener(this);
		list.addHeaderView(view);
	}

	/**
	 * Fetches recommendations for the given flag on a new thread, sending screen size and token.
	 * The parsed data goes to the handler on success, and the whole struct goes there as ERRORS
	 * when success is false. An empty reply or an IOException sends nothing.
	 */
	private void getRecommedations(final String flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "https://api3.service.example/rest/index.php" + "?ac=other_recommendations_get&flag=" + flag
						+ "&width=" + nWidth + "&height=" + nHeight + "&token=" + strToken;
				try {
					String result = HttpUrlConnectionUtils.get(url, "");
					if (result != null && !result.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						RecommendationStruct rs = mapper.readValue(result, RecommendationStruct.class);
						String flagSuccess = rs.getSuccess();
						// Boolean.valueOf is true only for the text "true" in any case; null or
						// other text counts as failure.
						if (Boolean.valueOf(flagSuccess)) {
							// success
							Message msg = mUIHandler.obtainMessage(MESSAGE_GET_RECOMENDATIONS);
							msg.obj = rs.getData();
							msg.sendToTarget();
						} else {
							// error
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = rs;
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
	 * Fills the top banner from one recommendation: "user" shows an avatar and name that open the
	 * profile, "subject" shows an image and name that open the subject, and "ad" fills the ad
	 * pager. Null or empty types change nothing.
	 */
	private void showHeadView(Recommendation r) {
		String type = r.getType();
		if (type != null && !type.equals("")) {
			if (type.equals("user")) {
				llHeadSubject.setVisibility(View.VISIBLE);
				final UserInfo userInfo = r.getUser();
				int expert = userInfo.getExpert_type();
				// The avatar field is joined to a fixed site base without checking whether it is
				// already absolute.
				ImageLoader.getInstance().displayImage("http://www.service.example/" + userInfo.getUser_avatar(),
						ivHeadPhoto, mDisOptions);
				String temp = "<font color=\"#ffffff\">" + getString(R.string.recommend_you) + "</font>";
				String action = "";
				// Any expert_type above 0 picks the expert wording; 0 or below picks the normal
				// one.
				if (expert > 0) {
					action = "<font color=\"#ffffff\">" + getString(R.string.recommend_expert) + "</font>";
				} else {
					action = "<font color=\"#ffffff\">" + getString(R.string.recommend_normal) + "</font>";
				}
				String name = "<font color=\"#1f9fce\">" + userInfo.getUser_name() + "</font>";
				String conetnt = "<font color=\"#ffffff\">" + getString(R.string.recommend_looking_for) + "</font>";
				tvHeadContent.setText(Html.fromHtml(temp + action + " " + name + " , " + conetnt));
				llHeadSubject.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						User u = new User();
						u.setUser_id(userInfo.getUser_id());
						Intent intent = new Intent(AddFriendsSearchActivity.this, UserInfoActivity.class);
						intent.putExtra("other", u);
						startActivity(intent);
					}
				});
			}
			if (type.equals("subject")) {
				llHeadSubject.setVisibility(View.VISIBLE);
				Log.i("test search", "222222222222222222222");
				final SubjectItem subjectItem = r.getSubject();
				String imageUrl = "";
				if (subjectItem != null && subjectItem.getItem_image() != null && subjectItem.getItem_image().size() > 0) {
					imageUrl = subjectItem.getItem_image().get(0).getImage();
					Log.i("test search imageUrl", imageUrl + " 333333333333333");
				}
				// Paths not starting with "http" get the site base in front, and so does an empty
				// path when the subject has no images.
				if (imageUrl != null && !imageUrl.startsWith("http")) {
					imageUrl = "http://www.service.example/" + imageUrl;
				}
				String subjectName = subjectItem.getItem_name();
				// Names longer than 25 characters are cut. A 30-character name keeps its first 24
				// characters plus "...", 27 characters in all.
				if (subjectName.length() > 25) {
					subjectName = subjectName.substring(0, 24) + "...";
				}
				ImageLoader.getInstance().displayImage(imageUrl, ivHeadPhoto, mDisOptions);
				String temp = "<font color=\"#ffffff\">" + getString(R.string.recommend_you) + "</font>";
				String name = "<font color=\"#1f9fce\">" + subjectName + "</font>";
				String conetnt = "<font color=\"#ffffff\">" + getString(R.string.recommend_looking_for_2)
						+ "</font>";
				tvHeadContent.setText(Html.fromHtml(temp + " " + name + " , " + conetnt));
				Log.i("test search tvHeadContent", tvHeadContent.getText() + " 4444444444444");
				llHeadSubject.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(AddFriendsSearchActivity.this, SubjectDetailsActivity.class);
						// Marks the item with type 2 before it is passed to
						// SubjectDetailsActivity.
						subjectItem.setItem_type(2);
						intent.putExtra("base_item", subjectItem);
						startActivity(intent);
					}
				});
			}
			if (type.equals("ad")) {
				addAds(r.getAd());
			}
		}
	}

	/**
	 * Replaces the ads shown: a null or empty list returns early and keeps the current pages.
	 * Otherwise mAdvers, the pages and the cursor dots are rebuilt with one entry each per ad.
	 */
	private void addAds(ArrayList<Adver> adv) {
		if (adv == null || adv.size() <= 0)
			return;

		rlHeadAdv.setVisibility(View.VISIBLE);
		mAdvers.clear();
		mAdverList.clear();
		for (Adver adver : adv) {
			mAdvers.add(adver);
		}
		llHeadAdvCursor.removeAllViews();
		for (int i = 0; i < adv.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// The page's tag holds the ad info.
			iv.setTag(adv.get(i).getAd_info());
			mAdverList.add(iv);
			String adverUri = adv.get(i).getAd_image();
			if (adverUri != null && !adverUri.startsWith("http")) {
				adverUri = "http://www.service.example/" + adv.get(i).getAd_image();
			}
			ImageLoader.getInstance().displayImage(adverUri, iv, mDisOptions);
			// Notifies the pager once per added page, so the adapter always matches mAdverList
			// during the loop.
			mAdverAdpter.notifyDataSetChanged();

			ImageView cursor = new ImageView(this);
			cursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mParams.setMargins(7, 0, 7, 0);
			cursor.setLayoutParams(mParams);
			// Page 0 shows first, so only the first dot starts selected; onPageSelected moves the
			// selection later.
			if (i == 0) {
				cursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);
			} else {
				cursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);
			}
			llHeadAdvCursor.addView(cursor);
		}
	}

	/**
	 * Like loadMoreData, fetches the page at nBeginIndex and appends it.
	 */
	private void loadData() {
		if (searchKey == null || searchKey.equals(""))
			return;
		mergeSearch(searchKey);
	}

	/**
	 * Shows the loading row before the request; the handler hides it when any reply message
	 * arrives.
	 */
	private void refreshData() {
		if (searchKey == null || searchKey.equals(""))
			return;
		llLoading.setVisibility(View.VISIBLE);
		if (imm.isActive())
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		refreshMergeSearch(searchKey);
	}

	private void loadMoreData() {
		if (searchKey == null || searchKey.equals(""))
			return;
		mergeSearch(searchKey);
	}

	/**
	 * Queries the user search with the current nBeginIndex and page size on a new thread. On
	 * success the struct goes to the handler as MESSAGE_MERGE_SEARCH, which appends it.
	 */
	private void mergeSearch(final String keyword) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "https://api3.service.example/rest/index.php" + "?ac=merge_search&get_type=user&keyword="
						+ keyword + "&begin_index=" + nBeginIndex + "&get_num=" + MERGER_SEARCH_GET_NUM + "&token="
						+ strToken;
				try {
					String result = HttpUrlConnectionUtils.get(url, "");
					// An empty reply or the text "connection_timed_out" is reported as a timeout
					// dialog instead of being parsed.
					if (result != null && !result.equals("") && !result.equals("connection_timed_out")) {
						ObjectMapper mapper = new ObjectMapper();
						MergeSearchStruct mss = mapper.readValue(result, MergeSearchStruct.class);
						String flagSuccess = mss.getSuccess();
						if (Boolean.valueOf(flagSuccess)) {
							// success
							Message msg = mUIHandler.obtainMessage(MESSAGE_MERGE_SEARCH);
							msg.obj = mss;
							msg.sendToTarget();
						} else {
							// error
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = mss;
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
	 * Builds the same request as mergeSearch. It differs only in posting
	 * MESSAGE_REFRESH_MERGE_SEARCH, which makes the handler replace the rows. onEditorAction sets
	 * nBeginIndex to 0 first, so a new search starts from the first result.
	 */
	private void refreshMergeSearch(final String keyword) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "https://api3.service.example/rest/index.php" + "?ac=merge_search&get_type=user&keyword="
						+ keyword + "&begin_index=" + nBeginIndex + "&get_num=" + MERGER_SEARCH_GET_NUM + "&token="
						+ strToken;
				try {
					String result = HttpUrlConnectionUtils.get(url, "");
					if (result != null && !result.equals("") && !result.equals("connection_timed_out")) {
						ObjectMapper mapper = new ObjectMapper();
						MergeSearchStruct mss = mapper.readValue(result, MergeSearchStruct.class);
						String flagSuccess = mss.getSuccess();
						if (Boolean.valueOf(flagSuccess)) {
							// success
							Message msg = mUIHandler.obtainMessage(MESSAGE_REFRESH_MERGE_SEARCH);
							msg.obj = mss;
							msg.sendToTarget();
						} else {
							// error
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = mss;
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

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Removes every pending message code so that replies arriving after destruction do not update
	 * detached views.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mArrUserInfos != null)
			mArrUserInfos.clear();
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
		System.gc();
	}

	/**
	 * After one second, asks for the next page and ends the footer animation at once. The request
	 * itself finishes later on its own thread.
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				loadMoreData();
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Only ends the header animation after one second; it does not reload anything.
	 */
	public void onHeaderRefresh(PullToRefreshView view) {

		pullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * True only when the error code equals one fixed value. Callers then show the login prompt and
	 * open LoginActivity on OK.
	 */
	private boolean checkToken(String s) {
		return s.equals("GB2900520");
	}

	/**
	 * True only when the code equals another fixed value.
	 */
	private boolean checkLogin(String code) {
		return code.equals("GB2900586");
	}

	/**
	 * Does a blocking follow request on the calling thread, so it must run off the main thread, as
	 * followUser arranges. Success posts FOLLER_USER_SUCCESSFUL with the row index. Failure builds
	 * an alert and shows it through runOnUiThread.
	 */
	private BaseStruct followUserFromServer(final int positon, final User userInfo, final int followType) {
		BaseStruct result = null;
		// Reads the token fresh from preferences instead of using strToken.
		String TOKEN = settings.getString("token", "");
		String url = "https://api3.service.example/rest/index.php" + "?ac=followUser&user_id=" + userInfo.getUser_id()
				+ "&action_type=" + followType + "&token=" + TOKEN;
		String response = HttpUrlConnectionUtils.get(url, "");
		/* connection time out */
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msgTimeOut = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msgTimeOut.sendToTarget();
			return result;
		}
		ObjectMapper mapper = new ObjectMapper();
		try {
			final BaseStruct struct = mapper.readValue(response, BaseStruct.class);
			boolean flag = Boolean.valueOf(struct.getSuccess());
			if (flag) {
				// follow user success
				Message msg = mUIHandler.obtainMessage(FOLLER_USER_SUCCESSFUL);
				// The row index travels in arg1 so that the handler can update that row.
				msg.arg1 = positon;
				msg.obj = userInfo;
				msg.sendToTarget();
			} else {
				// follow fail
				final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
				// For the fixed token code a standard message is shown; for any other code the
				// server's own description is shown.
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
							Intent i = new Intent(AddFriendsSearchActivity.this, LoginActivity.class);
							startActivity(i);
						}
					}
				});
				// The dialog must be shown on the main thread, because this method runs on a
				// worker.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						builder.create().show();
					}
				});
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Called by the adapter. With a non-empty, unexpired token it follows on a new thread;
	 * otherwise it opens login with a push-up animation and sends no request.
	 */
	@Override
	public void followUser(final User userInfo, final int followType, final int position) {
		if (!strToken.equals("") && !strTokenExpired) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					followUserFromServer(position, userInfo, followType);
					// Nothing waits on this thread: a refusal's dialog is shown on the main thread.
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	/**
	 * Ignores indexes outside mAdvers and passes the clicked ad to AdverClick.
	 */
	@Override
	public void onAdverClick(int position) {
		if (position < 0 || position >= mAdvers.size())
			return;
		AdverClick ad = new AdverClick(this, mAdvers.get(position));
		ad.onClick();
	}

	/**
	 * Rows 0 to 2 are the headers and are ignored. Row 3 maps to mArrUserInfos index 0, and that
	 * user's id and name open their profile.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (position >= 3 && mArrUserInfos.get(position-3) != null) {
			Intent i = new Intent(this, UserInfoActivity.class);
			User other = new User();
			other.setUser_id(mArrUserInfos.get(position-3).getUser_id());
			other.setUser_name(mArrUserInfos.get(position-3).getUser_name());
			i.putExtra("other", other);
			startActivity(i);
		}
	}

	/**
	 * Responds to any editor action. Blank or whitespace-only text starts nothing, yet the event
	 * is still consumed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (v.getText() != null && !v.getText().toString().trim().equals("")) {
			searchKey = v.getText().toString().trim();
			try {
				// Encodes the keyword for the query string; a space becomes "+". If encoding
				// fails, the trimmed raw text is kept.
				searchKey = URLEncoder.encode(searchKey, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			nBeginIndex = 0;
			refreshData();
		}
		return true;
	}

	/**
	 * Posts a JSON message request for toUserInfo with the stored token and reports failures in a
	 * dialog. toUserInfo must be set before the task runs.
	 */
	private class SendMessageTask extends AsyncTask<Void, Void, Void> {
		private String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SendMessagePar par = new SendMessagePar();
			par.setAc("user_send_pm");
			par.setFid(toUserInfo.getUser_id());
			String token = AddFriendsSearchActivity.this.settings.getString("token", "");
			par.setToken(token);
			String data = JsonUtils.genJson(par);
			try {
				response = HttpUrlConnectionUtils.post("http://api3.service.example/rest/index.php", data,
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
				final BaseStruct struct = mapper.readValue(response, BaseStruct.class);
				boolean flag = Boolean.valueOf(struct.getSuccess());
				if (!flag) {
					// The error text shown is built by Utils.parseCode from the server's
					// description.
					String errString = Utils.parseCode(AddFriendsSearchActivity.this, struct.getError_des());
					AlertDialog.Builder builder = new AlertDialog.Builder(AddFriendsSearchActivity.this,
							R.style.MyHoloDialog);
					builder.setTitle(getString(R.string.tip_title));
					builder.setMessage(errString);
					// For the fixed token code, the generic tip replaces the parsed text, and OK
					// opens LoginActivity.
					if (checkToken(struct.getError_code())) {
						builder.setTitle(R.string.tip_title);
						builder.setMessage(R.string.tip_content);
					}
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (checkToken(struct.getError_code())) {
								Intent i = new Intent(AddFriendsSearchActivity.this, LoginActivity.class);
								startActivity(i);
							}
						}
					});
					builder.create().show();
				}
			} catch (JsonParseException e) {
				// Only a JSON parse failure shows the generic info dialog; the other exceptions
				// are only logged.
				MyDialog.showInfoDialog(AddFriendsSearchActivity.this);
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
