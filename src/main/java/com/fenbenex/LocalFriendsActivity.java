/*
 * Shows a pull-to-refresh list of users in one city, chosen by city id or else by city name, under
 * a header that can show a recommended user, a recommended subject or a pager of ads. Each network
 * call (first load, refresh, load-more, the recommendation and following a user) runs on a new
 * plain thread. It fetches with HttpUrlConnectionUtils.get, parses the JSON with Jackson and posts
 * its result as a Message to mUIHandler. The handler runs on the UI thread and is the only code
 * that changes mUsers, finishes the pull indicators and dismisses the progress dialog. nPageIndex
 * is shared between these steps as the running count of loaded users and is sent as the request
 * offset, and the two list header views shift every row position by two.
 */
package com.fenbenex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.fenbenex.adapter.AdverPagerAdapter;
import com.fenbenex.adapter.LocalFriendsAdapter;
import com.fenbenex.bean.Adver;
import com.fenbenex.bean.AdverClick;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.CityUserStruct;
import com.fenbenex.bean.Recommendation;
import com.fenbenex.bean.RecommendationData;
import com.fenbenex.bean.RecommendationStruct;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.widget.AdverViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LocalFriendsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		LocalFriendsAdapter.FollowUserCallback,
		AdverViewPager.OnAdverClickListener {

	private static final String TAG = "LocalFriendsActivity";

	/**
	 * Number of users asked for per request, sent as page_size; the offset sent with it as
	 * page_index is nPageIndex, the number already loaded.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Values of msg.what for mUIHandler; worker threads post them, and onDestroy removes any still
	 * queued for each code.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	private static final int MESSAGE_LOAD_CITY_USER = 3;
	private static final int MESSAGE_REFRESH_CITY_USER = 4;
	private static final int MESSAGE_LOADMORE_CITY_USER = 5;
	private static final int MESSAGE_FORROW_USER = 6;
	private static final int MESSAGE_GET_RECOMENDATIONS = 7;
	// Token
	private String strToken;
	/**
	 * Re-read in onResume together with strToken; followUser sends the user to login when this is
	 * true or the token is empty.
	 */
	private boolean bTokenExpired;
	// 城市名称
	private String strCityName;
	// 城市ID
	private String strCityId;
	// 页码
	private int nPageIndex = 0;
	// UI
	private Button btnBack;
	private PullToRefreshView ptrvLocalFris;
	private ListView lsLocalFris;
	// 头View中的可改变的内容
	private LinearLayout llHeadSubject;
	private ImageView ivHeadPhoto;
	private TextView tvHeadContent;
	private LinearLayout llHeadAdvCursor;
	private RelativeLayout rlHeadAdv;
	/**
	 * Lives inside the recommendation header; its auto-scroll is started in onResume and stopped
	 * in onPause.
	 */
	private AdverViewPager vpAdver;
	private View noRecord;
	private TextView tvNoRecord;

	// 加载notice
	private LinearLayout lltip;

	// Adaper
	private LocalFriendsAdapter mAdapter;
	private AdverPagerAdapter mAdverAdpter;
	// 数据
	private ArrayList<UserInfo> mUsers;
	/**
	 * addAds keeps these two lists index-aligned: pager page i shows mAdverList[i] and clicking it
	 * opens mAdvers[i]. mAdverList is the list handed to AdverPagerAdapter, so changing it and
	 * calling notifyDataSetChanged changes the pages.
	 */
	private ArrayList<Adver> mAdvers;
	private List<View> mAdverList;
	// sharedpreferences
	private SharedPreferences settings;
	/**
	 * RGB_565 stores two bytes per pixel instead of four, halving bitmap memory for header and ad
	 * images.
	 */
	private DisplayImageOptions mDisOptions;
	// 屏幕数据
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Screen size in pixels, sent to the recommendation endpoint as width and height.
	 */
	private int nWidth;
	private int nHeight;
	/**
	 * Shown only by followUser and dismissed after every handled message, so any reply, success or
	 * error, closes it.
	 */
	private ProgressDialog mProDialog;

	// 推荐flag
	private String strFlag = "p1";
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there; background threads reach views and mUsers only through it.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(LocalFriendsActivity.this);
				if (lltip.getVisibility() == View.VISIBLE) {
					lltip.setVisibility(View.GONE);
				}
				break;
			case ERRORS:
				try {
					// obj is null when a worker sent an empty ERRORS message; an obj that is not a
					// BaseStruct fails the cast and is dropped by the empty catch.
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(LocalFriendsActivity.this,
								struct);
					}
				} catch (Exception e) {

				}
				if (lltip.getVisibility() == View.VISIBLE) {
					lltip.setVisibility(View.GONE);
				}
				// ERRORS can come from any request, so both the header and the footer indicator
				// are finished here.
				ptrvLocalFris.onHeaderRefreshComplete();
				ptrvLocalFris.onFooterRefreshComplete();
				break;
			case MESSAGE_LOAD_CITY_USER:
				ArrayList<UserInfo> loadedUsers = (ArrayList<UserInfo>) msg.obj;
				// Only the first load shows the no-record hint for a null or empty list; refresh
				// and load-more leave the list and the hint as they are when nothing comes back.
				if (loadedUsers != null && loadedUsers.size() > 0) {
					Log.i("test 1111", "aaaaaaaaaaaa");
					if (tvNoRecord.getVisibility() == View.VISIBLE) {
						tvNoRecord.setVisibility(View.GONE);
					}
					mUsers.clear();
					// nPageIndex counts users, not pages: a first load of 10 sets it to 10, the
					// next load-more asks for page_index=10, and 4 more users raise it to 14.
					nPageIndex = loadedUsers.size();
					for (UserInfo userInfo : loadedUsers) {
						mUsers.add(userInfo);
					}
					mAdapter.notifyDataSetChanged();
					Log.i("test muiHander", "MESSAGE_LOAD_CITY_USER");
				} else {
					Log.i("test 1111", "bbbbbbbbbbbbbb");
					if (tvNoRecord.getVisibility() != View.VISIBLE) {
						Log.i("test 1111", "cccccccccccccccc");
						tvNoRecord.setVisibility(View.VISIBLE);
					}
				}
				break;
			case MESSAGE_REFRESH_CITY_USER:
				ArrayList<UserInfo> refreshedUsers = (ArrayList<UserInfo>) msg.obj;
				if (refreshedUsers != null && refreshedUsers.size() > 0) {

					if (tvNoRecord.getVisibility() == View.VISIBLE) {
						tvNoRecord.setVisibility(View.GONE);
					}

					// A refresh replaces the whole list, and the offset restarts at the size of
					// the new batch.
					mUsers.clear();
					nPageIndex = refreshedUsers.size();
					for (UserInfo userInfo : refreshedUsers) {
						mUsers.add(userInfo);
					}
					mAdapter.notifyDataSetChanged();
					Log.i("test muiHander", "MESSAGE_LOAD_CITY_USER");
				}
				// The header indicator is finished even when the refresh returned no users.
				ptrvLocalFris.onHeaderRefreshComplete();
				break;
			case MESSAGE_LOADMORE_CITY_USER:
				ArrayList<UserInfo> moreUsers = (ArrayList<UserInfo>) msg.obj;
				if (moreUsers != null && moreUsers.size() > 0) {

					if (tvNoRecord.getVisibility() == View.VISIBLE) {
						tvNoRecord.setVisibility(View.GONE);
					}

					// Load-more appends after the existing rows and moves the offset by the number
					// received.
					nPageIndex += moreUsers.size();
					for (UserInfo userInfo : moreUsers) {
						mUsers.add(userInfo);
					}
					mAdapter.notifyDataSetChanged();
					Log.i("test muiHander", "MESSAGE_LOAD_CITY_USER");
				}
				ptrvLocalFris.onFooterRefreshComplete();
				break;
			case MESSAGE_FORROW_USER:
				// arg2 is the position given by the adapter callback and is used directly as an
				// index into mUsers; arg1 and obj are not read. The fan count goes up by one
				// locally rather than being fetched again.
				int position = msg.arg2;
				mUsers.get(position).setFollowed("1");
				mUsers.get(position).setFan_nums(
						mUsers.get(position).getFan_nums() + 1);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(LocalFriendsActivity.this,
						R.string.attention_success, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_GET_RECOMENDATIONS:
				if (msg.obj != null) {
					RecommendationData data = (RecommendationData) msg.obj;
					// Only the p1 list is read, and only its first entry is shown in the header.
					ArrayList<Recommendation> recommendations = data.getP1();
					if (recommendations != null && recommendations.size() > 0) {
						// 取出第一个推荐
						if (recommendations.get(0) != null) {
							Recommendation recommendation = recommendations
									.get(0);
							showHeadView(recommendation);
						}
					}
				}
				if (lltip.getVisibility() == View.VISIBLE) {
					lltip.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			// Runs after every case, so the follow progress dialog closes on any reply.
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_local_city);

		strCityName = getIntent().getStringExtra("city_name");
		strCityId = getIntent().getStringExtra("city_id");
		try {
			// The encoded value is kept in strCityName, and that is what all three city-user
			// requests put into their URLs; for example "New York" becomes "New+York".
			strCityName = URLEncoder.encode(strCityName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// initData must come first: it creates mAdapter, which initComponent attaches to the list,
		// and it reads the settings and screen size that the requests below use.
		initData();

		initComponent();

		// Both requests run on separate threads, so their replies can reach the handler in either
		// order.
		getRecommedations(strFlag);

		getCityUser(strCityName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading these again here lets a login done in another activity take effect on return.
		strToken = settings.getString("token", "");
		bTokenExpired = settings.getBoolean("token_expired", false);
		vpAdver.autoAdver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		vpAdver.stopAutoAdver();
	}

	private void initComponent() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		ptrvLocalFris = (PullToRefreshView) findViewById(R.id.ptrv_local_friends);
		ptrvLocalFris.setOnHeaderRefreshListener(this);
		ptrvLocalFris.setOnFooterRefreshListener(this);
		lsLocalFris = (ListView) findViewById(R.id.ls_local_friends);

		LayoutInflater inflater = LayoutInflater.from(this);
		// 添加recommendation
		View view = inflater.inflate(R.layout.item_of_recommend, null);
		llHeadSubject = (LinearLayout) view
				.findViewById(R.id.ll_recommendation);
		ivHeadPhoto = (ImageView) view.findViewById(R.id.iv_photo);
		tvHeadContent = (TextView) view.findViewById(R.id.tv_content);
		// Both header views are added before setAdapter further down. Because there are two of
		// them, list positions 0 and 1 are not users, which is why onItemClick subtracts 2.
		lsLocalFris.addHeaderView(view);
		// 添加gallery
		rlHeadAdv = (RelativeLayout) view.findViewById(R.id.rl_adver);
		llHeadAdvCursor = (LinearLayout) view
				.findViewById(R.id.ll_adver_cursor);
		vpAdver = (AdverViewPager) view.findViewById(R.id.vp_adver);
		mAdverList = new ArrayList<View>();
		mAdvers = new ArrayList<Adver>();
		mAdverAdpter = new AdverPagerAdapter(mAdverList);
		vpAdver.setAdapter(mAdverAdpter);
		vpAdver.setOnAdverClickListener(this);
		vpAdver.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int positon) {
				// Highlights the dot whose index equals the selected page and resets the rest;
				// addAds creates one dot per ad.
				for (int i = 0; i < llHeadAdvCursor.getChildCount(); i++) {
					if (positon == i) {
						llHeadAdvCursor
								.getChildAt(i)
								.setBackgroundResource(
										R.drawable.iv_adver_recommendation_cursor_select);
					} else {
						llHeadAdvCursor
								.getChildAt(i)
								.setBackgroundResource(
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
		// Second header row; the handler only toggles its text between visible and gone.
		noRecord = inflater.inflate(R.layout.no_local_city_record, null);
		tvNoRecord = (TextView) noRecord.findViewById(R.id.tv_no_record);
		lsLocalFris.addHeaderView(noRecord);
		lsLocalFris.setAdapter(mAdapter);
		lsLocalFris.setOnItemClickListener(this);

		lltip = (LinearLayout) findViewById(R.id.ll_tips);
	}

	private void initData() {
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		strToken = settings.getString("token", "");

		// data
		mUsers = new ArrayList<UserInfo>();
		mAdapter = new LocalFriendsAdapter(this, mUsers);
		mAdapter.setCallback(this);
		mProDialog = new ProgressDialog(this);
		mDisplayMetrics = new DisplayMetrics();
		// Fills mDisplayMetrics with the default display's size, in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		nWidth = mDisplayMetrics.widthPixels;
		nHeight = mDisplayMetrics.heightPixels;
		mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes messages still queued so none of them is handled after the activity is
		// destroyed.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(MESSAGE_LOAD_CITY_USER);
			mUIHandler.removeMessages(MESSAGE_REFRESH_CITY_USER);
			mUIHandler.removeMessages(MESSAGE_LOADMORE_CITY_USER);
			mUIHandler.removeMessages(MESSAGE_FORROW_USER);
			mUIHandler.removeMessages(MESSAGE_GET_RECOMENDATIONS);
		}
	}

	private void showHeadView(Recommendation recommendation) {
		String type = recommendation.getType();
		// The three type checks are separate ifs; one type string can match at most one of them.
		if (type != null && !type.equals("")) {
			if (type.equals("user")) {
				llHeadSubject.setVisibility(View.VISIBLE);
				final UserInfo userInfo = recommendation.getUser();
				// Any expert_type above zero picks the expert phrase, and zero or below picks the
				// normal one.
				int expert = userInfo.getExpert_type();
				// The avatar field is treated as a path and appended to the site root.
				ImageLoader.getInstance().displayImage(
						"http://www.sample-app.example/" + userInfo.getUser_avatar(),
						ivHeadPhoto, mDisOptions);
				String recommendYouHtml = "<font color=\"#ffffff\">"
						+ getString(R.string.recommend_you) + "</font>";
				String userKindHtml;
				if (expert > 0) {
					userKindHtml = "<font color=\"#ffffff\">"
							+ getString(R.string.recommend_expert) + "</font>";
				} else {
					userKindHtml = "<font color=\"#ffffff\">"
							+ getString(R.string.recommend_normal) + "</font>";
				}
				String userNameHtml = "<font color=\"#1f9fce\">"
						+ userInfo.getUser_name() + "</font>";
				String lookingForHtml = "<font color=\"#ffffff\">"
						+ getString(R.string.recommend_looking_for)
						+ "</font>";
				// Html.fromHtml applies the font colours: the phrases in white and the user name
				// in blue.
				tvHeadContent.setText(Html.fromHtml(recommendYouHtml + userKindHtml + " " + userNameHtml
						+ " , " + lookingForHtml));
				llHeadSubject.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Only the user id is copied into the User passed to the profile screen.
						User user = new User();
						user.setUser_id(userInfo.getUser_id());
						Intent intent = new Intent(LocalFriendsActivity.this,
								UserInfoActivity.class);
						intent.putExtra("other", user);
						startActivity(intent);
					}
				});
			}
			if (type.equals("subject") && recommendation.getSubject() != null) {
				llHeadSubject.setVisibility(View.VISIBLE);
				final SubjectItem subjectItem = recommendation.getSubject();
				String imageUrl = "";
				if (subjectItem != null && subjectItem.getItem_image() != null) {
					if (subjectItem.getItem_image().size() > 0) {
						imageUrl = subjectItem.getItem_image().get(0).getImage();
					}
				}
				// Relative image paths get the site root in front and http or https URLs are kept.
				// When the subject has no image, the empty string also gets the prefix.
				if (imageUrl != null && !imageUrl.startsWith("http")) {
					imageUrl = "http://www.sample-app.example/" + imageUrl;
				}
				String subjectName = subjectItem.getItem_name();
				// Names over 25 characters keep their first 24 plus "...": a 30-character name
				// becomes 27 characters.
				if (subjectName.length() > 25) {
					subjectName = subjectName.substring(0, 24) + "...";
				}
				ImageLoader.getInstance().displayImage(imageUrl, ivHeadPhoto,
						mDisOptions);
				String recommendYouHtml = "<font color=\"#ffffff\">"
						+ getString(R.string.recommend_you) + "</font>";
				String subjectNameHtml = "<font color=\"#1f9fce\">" + subjectName
						+ "</font>";
				String lookingForHtml = "<font color=\"#ffffff\">"
						+ getString(R.string.recommend_looking_for_2)
						+ "</font>";
				tvHeadContent.setText(Html.fromHtml(recommendYouHtml + " " + subjectNameHtml + " , "
						+ lookingForHtml));
				llHeadSubject.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(LocalFriendsActivity.this,
								SubjectDetailsActivity.class);
						// The item type is set on the shared subjectItem each time before it is
						// passed to the details screen.
						subjectItem.setItem_type(2);
						intent.putExtra("base_item", subjectItem);
						startActivity(intent);
					}
				});
			}
			if (type.equals("ad")) {
				ArrayList<Adver> advers = recommendation.getAd();
				// Ads go to the pager; unlike the other two types this does not make llHeadSubject
				// visible.
				addAds(advers);
			}
		}
	}

	private void addAds(ArrayList<Adver> advers) {
		// A null or empty list leaves the current ad pages and the header visibility untouched.
		if (advers != null && advers.size() > 0) {
			rlHeadAdv.setVisibility(View.VISIBLE);
			// Both lists are cleared together so page and ad indexes stay aligned and no old ad
			// remains.
			mAdvers.clear();
			mAdverList.clear();
			for (Adver adver : advers) {
				mAdvers.add(adver);
			}
			// Old dots are removed so there is exactly one dot per new ad.
			llHeadAdvCursor.removeAllViews();
			for (int i = 0; i < advers.size(); i++) {

				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mAdverList.add(imageView);
				String imageUri = advers.get(i).getAd_image();
				if (imageUri != null && !imageUri.startsWith("http")) {
					imageUri = "http://www.sample-app.example/"
							+ advers.get(i).getAd_image();
				}
				ImageLoader.getInstance().displayImage(imageUri, imageView,
						mDisOptions);
				// The pager adapter is told of each new page as it is added inside the loop.
				mAdverAdpter.notifyDataSetChanged();

				ImageView cursor = new ImageView(this);
				cursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams cursorLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so the gap between dots is 7 pixels on each side,
				// whatever the screen density.
				cursorLayoutParams.setMargins(7, 0, 7, 0);
				cursor.setLayoutParams(cursorLayoutParams);
				// The first dot starts selected and the others normal; onPageSelected updates them
				// after that.
				if (i == 0) {
					cursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);
				} else {
					cursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);
				}
				llHeadAdvCursor.addView(cursor);
			}
		}
	}

	private void getCityUser(String cityName) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url;

				// city_id is preferred; city_name, already URL-encoded, is used only when no id
				// was passed.
				if (strCityId == null || strCityId.equals("")) {
					url = "https://api3.sample-app.example/rest/index.php?ac=get_action_cityuser"
							+ "&token=" + strToken
							+ "&city_name=" + cityName + "&page_index="
							+ nPageIndex + "&page_size=" + PAGE_SIZE;
				} else {
					url = "https://api3.sample-app.example/rest/index.php?ac=get_action_cityuser"
							+ "&token=" + strToken
							+ "&city_id=" + strCityId + "&page_index="
							+ nPageIndex + "&page_size=" + PAGE_SIZE;
				}
				try {
					// In this first load an empty response or an IOException posts no message, so
					// the screen stays as it was.
					String response = HttpUrlConnectionUtils.get(url, "");
					if (response != null && !response.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						CityUserStruct cityUserStruct = mapper.readValue(
								response, CityUserStruct.class);
						String success = cityUserStruct.getSuccess();
						// Boolean.valueOf is true only for "true", ignoring case; any other value,
						// null included, sends the whole struct to ERRORS for the info dialog.
						if (Boolean.valueOf(success)) {
							Message msg = mUIHandler
									.obtainMessage(MESSAGE_LOAD_CITY_USER);
							msg.obj = cityUserStruct.getUserlist();
							msg.sendToTarget();
						} else {
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = cityUserStruct;
							msg.sendToTarget();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void refreshCityUser() {
		// Reset on the calling thread before the worker starts, so the request built inside reads
		// offset 0.
		nPageIndex = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url;
				// Same id-or-name choice as getCityUser, written inline.
				url = "https://api3.sample-app.example/rest/index.php?ac=get_action_cityuser"
						+ "&token=" + strToken
						+ (strCityId == null || strCityId.equals("") ? "&city_name=" + strCityName : "&city_id=" + strCityId) + "&page_index="
						+ nPageIndex + "&page_size=" + PAGE_SIZE;

				try {
					String response = HttpUrlConnectionUtils.get(url, "");
					if (response != null && !response.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						CityUserStruct cityUserStruct = mapper.readValue(
								response, CityUserStruct.class);
						String success = cityUserStruct.getSuccess();
						if (Boolean.valueOf(success)) {
							Message msg = mUIHandler
									.obtainMessage(MESSAGE_REFRESH_CITY_USER);
							msg.obj = cityUserStruct.getUserlist();
							msg.sendToTarget();
						} else {
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = cityUserStruct;
							msg.sendToTarget();
						}
					} else {
						// Unlike the first load, an empty response or an IOException sends an
						// empty ERRORS message, so the pull header is still finished.
						mUIHandler.sendEmptyMessage(ERRORS);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mUIHandler.sendEmptyMessage(ERRORS);
				}
			}
		}).start();
	}

	private void loadMoreCityUser() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url;
				// Sends the current count as the offset: with 20 users shown it asks for
				// page_index=20&page_size=10.
				url = "https://api3.sample-app.example/rest/index.php?ac=get_action_cityuser"
						+ "&token=" + strToken
						+ (strCityId == null || strCityId.equals("") ? "&city_name=" + strCityName : "&city_id=" + strCityId) + "&page_index="
						+ nPageIndex + "&page_size=" + PAGE_SIZE;

				try {
					String response = HttpUrlConnectionUtils.get(url, "");
					if (response != null && !response.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						CityUserStruct cityUserStruct = mapper.readValue(
								response, CityUserStruct.class);
						String success = cityUserStruct.getSuccess();
						if (Boolean.valueOf(success)) {
							Message msg = mUIHandler
									.obtainMessage(MESSAGE_LOADMORE_CITY_USER);
							msg.obj = cityUserStruct.getUserlist();
							msg.sendToTarget();
						} else {
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = cityUserStruct;
							msg.sendToTarget();
						}
					} else {
						mUIHandler.sendEmptyMessage(ERRORS);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mUIHandler.sendEmptyMessage(ERRORS);
				}
			}
		}).start();
	}

	@Override
	public void followUser(final User user, final int followType,
			final int position) {
		// A logged-in, unexpired token is required; otherwise the login screen opens instead of a
		// request.
		if (!strToken.equals("") && !bTokenExpired) {
			mProDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// prepare gives this thread a Looper; quit is called before loop, so loop
					// returns at once instead of blocking the thread.
					Looper.prepare();
					followUserFromServer(user, followType, position);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} else {
			Intent intent = new Intent(LocalFriendsActivity.this,
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	private BaseStruct followUserFromServer(User user, int followType,
			int position) {
		BaseStruct baseStruct = null;
		// The token is read again from the preferences here instead of using strToken.
		String token = settings.getString("token", "");
		String response = HttpUrlConnectionUtils.get(
				"https://api3.sample-app.example/rest/index.php"
				+ "?ac=followUser" + "&user_id=" + user.getUser_id()
				+ "&action_type=" + followType + "&token=" + token, "");
		// The "connection_timed_out" response is treated like an empty one and shows the timeout
		// dialog.
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				BaseStruct struct = mapper.readValue(response, BaseStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					Message msg = mUIHandler.obtainMessage(MESSAGE_FORROW_USER);
					// The handler reads only arg2, the list position, from this message.
					msg.arg1 = followType;
					msg.arg2 = position;
					msg.obj = user;
					msg.sendToTarget();
				} else {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				mUIHandler.sendEmptyMessage(ERRORS);
			} catch (JsonMappingException e) {
				e.printStackTrace();
				mUIHandler.sendEmptyMessage(ERRORS);
			} catch (IOException e) {
				e.printStackTrace();
				mUIHandler.sendEmptyMessage(ERRORS);
			}
		} else {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}
		// baseStruct is never reassigned, so this returns null; the result reaches the UI only
		// through the messages above.
		return baseStruct;
	}

	private void getRecommedations(final String flag) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The flag (p1 from onCreate) and the screen size in pixels are the only
				// parameters.
				String url = "https://api3.sample-app.example/rest/index.php"
						+ "?ac=other_recommendations_get"
						+ "&flag=" + flag + "&width=" + nWidth + "&height="
						+ nHeight;
				try {
					String response = HttpUrlConnectionUtils.get(url, "");
					if (response != null && !response.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						RecommendationStruct struct = mapper.readValue(
								response, RecommendationStruct.class);
						String success = struct.getSuccess();
						// On success only the data part is posted; the handler reads its p1 list
						// whatever flag was sent.
						if (Boolean.valueOf(success)) {
							Message msg = mUIHandler
									.obtainMessage(MESSAGE_GET_RECOMENDATIONS);
							msg.obj = struct.getData();
							msg.sendToTarget();
						} else {
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
							msg.sendToTarget();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("test tongcheng", position + "");
		// the first two rows are the recommendation and no-record headers
		if (position < 2) {
			return;
		}
		// Row positions map to mUsers by subtracting the two headers: position 2 is mUsers[0].
		UserInfo user = mUsers.get(position - 2);
		if (user != null) {
			Intent intent = new Intent(this, UserInfoActivity.class);
			User otherUser = new User();
			// Only the id and name are copied into the User handed to the profile screen.
			otherUser.setUser_id(mUsers.get(position - 2).getUser_id());
			otherUser.setUser_name(mUsers.get(position - 2).getUser_name());
			intent.putExtra("other", otherUser);
			startActivity(intent);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A zero delay still queues the start on the UI thread, so it runs after this callback
		// returns.
		ptrvLocalFris.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshCityUser();
			}
		}, 0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Same zero-delay posting as the header refresh; loadMoreCityUser reads nPageIndex when
		// its thread runs.
		ptrvLocalFris.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadMoreCityUser();
			}
		}, 0);
	}

	@Override
	public void onAdverClick(int position) {
		// Positions outside mAdvers are ignored; the check also covers clicks before any ads have
		// loaded.
		if (position >= 0 && position < mAdvers.size()) {
			AdverClick adverClick = new AdverClick(this, mAdvers.get(position));
			adverClick.onClick();
		}
	}

}
