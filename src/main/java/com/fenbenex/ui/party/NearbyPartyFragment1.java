/*
 * Shows a pull-to-refresh list of events split over three tabs: mine, nearby and featured. Each
 * tab keeps its own item list, server time and item count. Tab clicks and changeSelectType point
 * the shared adapter at that tab's list and fetch it when it is empty. Pull-down and refreshData
 * reset the tab's cursor and fetch the first page, while pull-up fetches the next page from the
 * saved cursor. getNearbyPartyDataFromServer does the HTTP call on a background thread and posts
 * the parsed result to mUIHandler, which replaces or appends the tab's list on the handler thread.
 * initData and initView must run before any tab switch, reload or handler message.
 */
package com.fenbenex.ui.party;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.NearbyPartyAdapter;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.EventListStruct;
import com.fenbenex.bean.knowledge.ArticleCat;
import com.fenbenex.bean.knowledge.ArticleCatData;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.util.manager.LocationManager;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.HttpUrlConnectionUtils;

import java.io.IOException;
import java.util.ArrayList;

public class NearbyPartyFragment1 extends UmengCoutingBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		LocationManager.UpdateLocationInfo {

	private static final String TAG = "NearbyPartyFragment1";

	/**
	 * Used only as a Handler message code for an empty or timed-out response, not as a duration,
	 * so it must stay different from the other what values 1, 2, 3 and 5.
	 */
	private static final int CONNECTION_TIME_OUT = 4;

	/**
	 * Message codes posted by the loader thread: 1 replaces a tab's list (refresh), 2 appends to
	 * it (pull-up), 3 only ends the refresh spinners.
	 */
	private static final int LOAD_DATA_SUCCESS = 1;
	private static final int LOAD_MOREDATA_SUCCESS = 2;
	private static final int LOAD_DATA_ERROR = 3;

	/**
	 * Request code for the detail screens opened in onItemClick; they are started through
	 * getActivity(), so the result is delivered to the activity's onActivityResult.
	 */
	private static final int REQUEST_CODE_JOIN_PARTY = 20;

	/**
	 * Folder and file name passed to FileHelper: each successful refresh response is written here,
	 * and getFromCache reads it back.
	 */
	private static String fileCachePath = "/fenbenex/download/FileCache";
	private static String cacheName = "nearby_party";

	// 活动列表适配器
	private NearbyPartyAdapter mAdapter;

	// 顶部标签栏
	private TextView tvTabChoiceness, tvTabNearby, tvTabMine;

	/**
	 * Also sent as the select_type query value and used to pick which list and which array slot a
	 * call works on.
	 */
	private int nSelectType = 2; // 1.我的活动，2.附近活动，3.精彩活动

	/**
	 * Holds the server_time of whichever tab answered last; each tab's own cursor is kept in
	 * lServerTimes.
	 */
	private long lServerTime = 0;

	/**
	 * Shared by all tabs and set only by the pull handlers, so refreshData sends whatever value is
	 * here: 2 at first and after a pull-down, 1 after a pull-up.
	 */
	private int nGetDirection = 2;

	private int nOldDataCount = 0;
	/**
	 * Page size sent as get_num; a reply with fewer items than this turns off load-more for the
	 * list.
	 */
	private int nGetNum = 10;
	private TextView tvNoRecord;

	/**
	 * Copied from MyApplication in reLoadData; the request URL built in this class does not
	 * include them.
	 */
	public double dLongitude = 0;
	public double dLatitude = 0;

	private SharedPreferences mSettings;

	private LocationManager mLocationManager;

	private LinearLayout llLoading;
	private PullToRefreshListView ptrListView;

	/**
	 * Receives a copy of the active tab's items on each switch, but the adapter is repointed at
	 * the tab list itself through setData, so the handler edits the tab lists directly.
	 */
	private ArrayList<EventDetail> mData;
	// 附近活动列表
	private ArrayList<EventDetail> mNearbyData;
	// 精彩活动列表
	private ArrayList<EventDetail> mChoiceData;
	// 我的活动列表
	private ArrayList<EventDetail> mMyData;

	// 记录服务器时间:精彩活动,附近活动,我的活动
	private long[] lServerTimes = new long[3];
	/**
	 * Per-tab item count, sent as old_data_count on pull-up. It uses the same slot order as
	 * lServerTimes: 0 featured, 1 nearby, 2 mine, the reverse of nSelectType. For example, after a
	 * 10-item nearby refresh and a 10-item pull-up, slot 1 holds 20.
	 */
	private int[] nOldDataCounts = new int[3];

	// 标识漫游城市Id:默认0
	private String mRoamingCityId = "0";
	// 点击的项索引
	private int nClickPosition = -1;

	/**
	 * Android recreates fragments through this constructor, which leaves nSelectType at its
	 * default of 2.
	 */
	public NearbyPartyFragment1() {
	}

	/**
	 * Only sets the tab number; the tab colours are not updated until a tab is switched.
	 */
	public NearbyPartyFragment1(int nSelectType) {
		this.nSelectType = nSelectType;
	}

	public static NearbyPartyFragment1 newInstance() {
		return new NearbyPartyFragment1();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nearby_party, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.i("test5 fragment", TAG + "  onActivityCreated");

		// initData must come first because initView hands mAdapter to the list view.
		initData();
		initView();
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	public void setSelectType(int nSelectType) {
		this.nSelectType = nSelectType;
	}
	
	/**
	 * Reloads the active tab using the coordinates cached in MyApplication. It needs the views and
	 * lists, so it only works after onActivityCreated.
	 */
	public void reLoadData(boolean bIsRefresh) {
		
		// A coordinate within 0.3 of zero counts as no location fix yet, and then a refresh always
		// runs. For example, (0, 0) refreshes a nearby tab that holds 10 items, but the loading
		// view appears only if bIsRefresh is true. With (116.4, 39.9) and bIsRefresh false, that
		// same tab is left untouched.
		if (Math.abs(dLatitude) <= 0.3 || Math.abs(dLongitude) <= 0.3) {
			dLongitude = MyApplication.mLongitude;
			dLatitude = MyApplication.mLatitude;
			
			Log.i("test3 附件的活动", "11111111111");
			refreshData();

			switch (nSelectType) {
			case 1:
				if (mMyData.size() == 0 || bIsRefresh) {
					llLoading.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if (mNearbyData.size() == 0 || bIsRefresh) {
					llLoading.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if (mChoiceData.size() == 0 || bIsRefresh) {
					llLoading.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else {
			dLongitude = MyApplication.mLongitude;
			dLatitude = MyApplication.mLatitude;
			
			Log.i("test3 附件的活动", "222222222222222");
			switch (nSelectType) {
			case 1:
				if (mMyData.size() == 0 || bIsRefresh) {
					refreshData();
					llLoading.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if (mNearbyData.size() == 0 || bIsRefresh) {
					refreshData();
					llLoading.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if (mChoiceData.size() == 0 || bIsRefresh) {
					refreshData();
					llLoading.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	private void initView() {

		// getView() returns the view from onCreateView, which is why this runs from
		// onActivityCreated and not earlier.
		llLoading = (LinearLayout) getView().findViewById(R.id.ll_loading);
		ptrListView = (PullToRefreshListView) getView().findViewById(
				R.id.ptrv_nearby_party);
		ptrListView.setOnRefreshListener(this);

		// The tab labels and the empty-record text are taken from this separately inflated header
		// layout.
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.head_of_nearby_party, null);

		tvTabChoiceness = (TextView) headView
				.findViewById(R.id.tv_tab_choiceness);
		tvTabNearby = (TextView) headView.findViewById(R.id.tv_tab_nearby);
		tvTabMine = (TextView) headView.findViewById(R.id.tv_tab_mine);
		tvNoRecord = (TextView) headView.findViewById(R.id.tv_no_record);

		tvTabChoiceness.setOnClickListener(this);
		tvTabNearby.setOnClickListener(this);
		tvTabMine.setOnClickListener(this);

		ptrListView.getRefreshableView().setAdapter(mAdapter);
		ptrListView.getRefreshableView().setOnItemClickListener(this);
	}

	private void initData() {
		// The "settings" preferences supply the token, token_expired and user_id values read later
		// in this class.
		mSettings = getActivity().getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		mData = new ArrayList<EventDetail>();
		mAdapter = new NearbyPartyAdapter(getActivity(), mData);

		mNearbyData = new ArrayList<EventDetail>();
		mChoiceData = new ArrayList<EventDetail>();
		mMyData = new ArrayList<EventDetail>();
		// The adapter starts on the nearby list to match the default nSelectType of 2. It keeps
		// this list reference, so the clear and add calls in the handler show up after
		// notifyDataSetChanged.
		mAdapter.setData(mNearbyData);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("test5 fragment", TAG + "  onResume");
	}

	public void onPause() {
		super.onPause();
		Log.i("test5 fragment", TAG + "  onPause");
	}

	public void onDestroy() {
		super.onDestroy();

		// Drops every queued result code so that no pending message updates views after the
		// fragment is destroyed.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_MOREDATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA_FROM_CACHE);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are not passed to the base class.
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Mirrors a join or leave made on the detail screen in the local list, using the "join_party"
	 * extra: 1 means joined, 0 means left. For example, an item with join_num 5 and is_join 0 that
	 * gets join_party=1 becomes join_num 6, is_join 1. Only the featured and nearby tabs are
	 * handled.
	 */
	public void onActivityResult1(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_JOIN_PARTY:
				if (data != null) {
					int nJoin = data.getIntExtra("join_party", -1);

					// nClickPosition is set by onItemClick and is reset to -1 after the result is
					// handled. The counts change only when is_join actually flips, so a repeated
					// result does not count twice.
					if (nClickPosition >= 0) {
						if (nSelectType == 3) {
							if (nJoin == 1
									&& mChoiceData.get(nClickPosition)
											.getIs_join() == 0) {
								mChoiceData.get(nClickPosition).setJoin_num(
										mChoiceData.get(nClickPosition)
												.getJoin_num() + 1);
								mChoiceData.get(nClickPosition).setIs_join(1);

								mAdapter.notifyDataSetChanged();
							}

							if (nJoin == 0
									&& mChoiceData.get(nClickPosition)
											.getIs_join() == 1) {
								mChoiceData.get(nClickPosition).setJoin_num(
										mChoiceData.get(nClickPosition)
												.getJoin_num() - 1);
								mChoiceData.get(nClickPosition).setIs_join(0);

								mAdapter.notifyDataSetChanged();
							}
							nClickPosition = -1;
						} else if (nSelectType == 2) {
							if (nJoin == 1
									&& mNearbyData.get(nClickPosition)
											.getIs_join() == 0) {
								mNearbyData.get(nClickPosition).setJoin_num(
										mNearbyData.get(nClickPosition)
												.getJoin_num() + 1);
								mNearbyData.get(nClickPosition).setIs_join(1);

								mAdapter.notifyDataSetChanged();
							}

							if (nJoin == 0
									&& mNearbyData.get(nClickPosition)
											.getIs_join() == 1) {
								mNearbyData.get(nClickPosition).setJoin_num(
										mNearbyData.get(nClickPosition)
												.getJoin_num() - 1);
								mNearbyData.get(nClickPosition).setIs_join(0);

								mAdapter.notifyDataSetChanged();
							}
							nClickPosition = -1;
						}
					}
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is used directly as the index into the active tab's list, and it is
		// saved for onActivityResult1.
		if (position >= 0) {
			nClickPosition = position;
			switch (nSelectType) {
			case 1:
				if (mMyData != null && mMyData.get(position) != null) {
					int nType = mMyData.get(position).getType();

					// Type 1 events open WinePartyDetailActivity and all other types open
					// OtherPartyDetailActivity. Both receive the event under "event_detail" with
					// the same slide animation.
					if (nType == 1) {
						Intent intent = new Intent(getActivity(),
								WinePartyDetailActivity.class);
						intent.putExtra("event_detail", mMyData.get(position));
						getActivity().startActivityForResult(intent,
								REQUEST_CODE_JOIN_PARTY);
						getActivity()
								.overridePendingTransition(
										R.anim.slide_rigth_to_left_in,
										R.anim.slide_rigth_to_left_out);
					} else {
						Intent intent = new Intent(getActivity(),
								OtherPartyDetailActivity.class);
						intent.putExtra("event_detail", mMyData.get(position));
						getActivity().startActivityForResult(intent,
								REQUEST_CODE_JOIN_PARTY);
						getActivity()
								.overridePendingTransition(
										R.anim.slide_rigth_to_left_in,
										R.anim.slide_rigth_to_left_out);
					}
				}
				break;
			case 2:
				if (mNearbyData != null && mNearbyData.get(position) != null) {
					int nType = mNearbyData.get(position).getType();

					if (nType == 1) {
						Intent intent = new Intent(getActivity(),
								WinePartyDetailActivity.class);
						intent.putExtra("event_detail",
								mNearbyData.get(position));
						getActivity().startActivityForResult(intent,
								REQUEST_CODE_JOIN_PARTY);
						getActivity()
								.overridePendingTransition(
										R.anim.slide_rigth_to_left_in,
										R.anim.slide_rigth_to_left_out);
					} else {
						Intent intent = new Intent(getActivity(),
								OtherPartyDetailActivity.class);
						intent.putExtra("event_detail",
								mNearbyData.get(position));
						getActivity().startActivityForResult(intent,
								REQUEST_CODE_JOIN_PARTY);
						getActivity()
								.overridePendingTransition(
										R.anim.slide_rigth_to_left_in,
										R.anim.slide_rigth_to_left_out);
					}
				}
				break;
			case 3:
				if (mChoiceData != null && mChoiceData.get(position) != null) {
					int nType = mChoiceData.get(position).getType();

					if (nType == 1) {
						Intent intent = new Intent(getActivity(),
								WinePartyDetailActivity.class);
						intent.putExtra("event_detail",
								mChoiceData.get(position));
						getActivity().startActivityForResult(intent,
								REQUEST_CODE_JOIN_PARTY);
						getActivity()
								.overridePendingTransition(
										R.anim.slide_rigth_to_left_in,
										R.anim.slide_rigth_to_left_out);
					} else {
						Intent intent = new Intent(getActivity(),
								OtherPartyDetailActivity.class);
						intent.putExtra("event_detail",
								mChoiceData.get(position));
						getActivity().startActivityForResult(intent,
								REQUEST_CODE_JOIN_PARTY);
						getActivity()
								.overridePendingTransition(
										R.anim.slide_rigth_to_left_in,
										R.anim.slide_rigth_to_left_out);
					}
				}
				break;
			}
		}
	}

	/**
	 * Takes the same numbers as nSelectType (1 mine, 2 nearby, 3 featured), but calls
	 * updateTabStatus with its own indices (0 featured, 1 nearby, 2 mine).
	 */
	public void changeSelectType(int nType) {
		switch (nType) {
		case 1:
			String strToken = mSettings.getString("token", "");
			boolean bIsExpired = mSettings.getBoolean("token_expired", false);

			// The mine tab needs a stored, unexpired token. Without one, it opens LoginActivity
			// and returns, so the current tab and list stay as they were.
			if (strToken.equals("") || bIsExpired) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				return;
			} else {
				nSelectType = 1;
				updateTabStatus(2);
				// Load-more is turned back on at every switch because an earlier short page may
				// have turned it off for the list.
				ptrListView.setHasMoreData(true);
				mData.clear();

				for (EventDetail item : mMyData) {
					mData.add(item);
				}

				mAdapter.setData(mMyData);
				mAdapter.notifyDataSetChanged();

				// On the mine tab the empty label is hidden only when items exist. The other tabs
				// always hide it.
				if (mMyData.size() == 0) {
					refreshData();
					llLoading.setVisibility(View.VISIBLE);
				} else {
					tvNoRecord.setVisibility(View.GONE);
				}
			}
			break;
		case 2:
			nSelectType = 2;
			updateTabStatus(1);

			ptrListView.setHasMoreData(true);
			mData.clear();
			for (EventDetail item : mNearbyData) {
				mData.add(item);
			}

			mAdapter.setData(mNearbyData);
			mAdapter.notifyDataSetChanged();

			if (mNearbyData.size() == 0) {
				refreshData();
				llLoading.setVisibility(View.VISIBLE);
			}
			tvNoRecord.setVisibility(View.GONE);
			break;
		case 3:
			nSelectType = 3;
			updateTabStatus(0);
			ptrListView.setHasMoreData(true);
			mData.clear();
			for (EventDetail item : mChoiceData) {
				mData.add(item);
			}

			mAdapter.setData(mChoiceData);
			mAdapter.notifyDataSetChanged();

			if (mChoiceData.size() == 0) {
				refreshData();
				llLoading.setVisibility(View.VISIBLE);
			}
			tvNoRecord.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Handles the three header labels with the same steps as changeSelectType, including the login
	 * check for the mine tab.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_tab_choiceness:
			nSelectType = 3;
			updateTabStatus(0);
			ptrListView.setHasMoreData(true);

			mData.clear();
			for (EventDetail item : mChoiceData) {
				mData.add(item);
			}

			mAdapter.setData(mChoiceData);
			mAdapter.notifyDataSetChanged();

			if (mChoiceData.size() == 0) {
				refreshData();
				llLoading.setVisibility(View.VISIBLE);
			}
			tvNoRecord.setVisibility(View.GONE);
			break;
		case R.id.tv_tab_nearby:
			nSelectType = 2;
			updateTabStatus(1);
			ptrListView.setHasMoreData(true);

			mData.clear();

			for (EventDetail item : mNearbyData) {
				mData.add(item);
			}

			mAdapter.setData(mNearbyData);
			mAdapter.notifyDataSetChanged();

			if (mNearbyData.size() == 0) {
				refreshData();
				llLoading.setVisibility(View.VISIBLE);
			}
			tvNoRecord.setVisibility(View.GONE);
			break;
		case R.id.tv_tab_mine:
			String strToken = mSettings.getString("token", "");
			boolean bIsExpired = mSettings.getBoolean("token_expired", false);

			if (strToken.equals("") || bIsExpired) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				return;
			} else {
				nSelectType = 1;
				updateTabStatus(2);
				ptrListView.setHasMoreData(true);
				mData.clear();

				for (EventDetail item : mMyData) {
					mData.add(item);
				}

				mAdapter.setData(mMyData);
				mAdapter.notifyDataSetChanged();

				if (mMyData.size() == 0) {
					refreshData();
					llLoading.setVisibility(View.VISIBLE);
				} else {
					tvNoRecord.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	/*
	 * 更新tab状态:0表示精彩，1表示附近，2表示我的
	 */
	private void updateTabStatus(int nIndex) {
		// Guards calls made before initView has found the header labels.
		if (tvTabChoiceness == null || tvTabNearby == null || tvTabMine == null) {
			return;
		}
		switch (nIndex) {
		case 0:
			tvTabChoiceness.setTextColor(Color.parseColor("#ffffff"));
			tvTabNearby.setTextColor(Color.parseColor("#25b7f2"));
			tvTabMine.setTextColor(Color.parseColor("#25b7f2"));

			tvTabChoiceness.setBackgroundResource(R.drawable.event_tab_bg_select);
			tvTabNearby.setBackgroundResource(R.drawable.event_tab_right_bg);
			tvTabMine.setBackgroundResource(R.drawable.event_tab_right_bg);
			break;
		case 1:
			tvTabChoiceness.setTextColor(Color.parseColor("#25b7f2"));
			tvTabNearby.setTextColor(Color.parseColor("#ffffff"));
			tvTabMine.setTextColor(Color.parseColor("#25b7f2"));

			tvTabChoiceness.setBackgroundResource(R.drawable.event_tab_left_bg);
			tvTabNearby.setBackgroundResource(R.drawable.event_tab_bg_select);
			tvTabMine.setBackgroundResource(R.drawable.event_tab_right_bg);
			break;
		case 2:
			tvTabChoiceness.setTextColor(Color.parseColor("#25b7f2"));
			tvTabNearby.setTextColor(Color.parseColor("#25b7f2"));
			tvTabMine.setTextColor(Color.parseColor("#ffffff"));

			tvTabChoiceness.setBackgroundResource(R.drawable.event_tab_left_bg);
			tvTabNearby.setBackgroundResource(R.drawable.event_tab_left_bg);
			tvTabMine.setBackgroundResource(R.drawable.event_tab_bg_select);
			break;
		}
	}

	private static final int WHAT_DID_LOAD_DATA_FROM_CACHE = 5;

	/**
	 * handleMessage runs on the looper of the thread that created the fragment. After a load, it
	 * is the only code that replaces or extends the tab lists.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_SUCCESS:
				ptrListView.onPullDownRefreshComplete();
				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					if (bundle == null) {
						ptrListView.setHasMoreData(false);
						break;
					}
					// The tab comes from the bundle, not from the field, so a result lands in the
					// tab that requested it even if the user has switched tabs since.
					int nSelectType = bundle.getInt("select_type");
					lServerTime = bundle.getLong("server_time");
					ArrayList<EventDetail> nearbyData = (ArrayList<EventDetail>) bundle
							.get("data");

					switch (nSelectType) {
					case 1:
						// Mine results go to slot 2 of both arrays, nearby to slot 1 and featured
						// to slot 0.
						nOldDataCounts[2] = nearbyData.size();
						lServerTimes[2] = lServerTime;

						mMyData.clear();
						for (EventDetail item : nearbyData) {
							mMyData.add(item);
						}
						// The empty-record label is shown only for an empty mine tab; the nearby
						// and featured cases hide it.
						if (mMyData.size() == 0) {
							tvNoRecord.setVisibility(View.VISIBLE);
						}

						break;
					case 2:
						nOldDataCounts[1] = nearbyData.size();
						lServerTimes[1] = lServerTime;

						mNearbyData.clear();
						for (EventDetail item : nearbyData) {
							mNearbyData.add(item);
						}

						tvNoRecord.setVisibility(View.GONE);
						break;
					case 3:
						nOldDataCounts[0] = nearbyData.size();
						lServerTimes[0] = lServerTime;

						mChoiceData.clear();
						for (EventDetail item : nearbyData) {
							mChoiceData.add(item);
						}

						tvNoRecord.setVisibility(View.GONE);
						break;
					}

					mAdapter.notifyDataSetChanged();

					// A short first page means there is nothing more to load. For example, 7 items
					// with nGetNum 10 turns pull-up off.
					if (nearbyData.size() < nGetNum) {
						ptrListView.setHasMoreData(false);
					}
				}
				break;
			case LOAD_MOREDATA_SUCCESS:
				ptrListView.onPullUpRefreshComplete();
				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					if (bundle != null) {
						ArrayList<EventDetail> nearbyData = (ArrayList<EventDetail>) bundle
								.get("data");
						lServerTime = bundle.getLong("server_time");
						int nSelectType = bundle.getInt("select_type");

						switch (nSelectType) {
						case 1:
							for (EventDetail item : nearbyData) {
								mMyData.add(item);
							}
							// The count is the list's full size after appending, so the next
							// pull-up's old_data_count covers every page loaded so far.
							nOldDataCounts[2] = mMyData.size();
							lServerTimes[2] = lServerTime;
							break;
						case 2:
							for (EventDetail item : nearbyData) {
								mNearbyData.add(item);
							}
							nOldDataCounts[1] = mNearbyData.size();
							lServerTimes[1] = lServerTime;
							break;
						case 3:
							for (EventDetail item : nearbyData) {
								mChoiceData.add(item);
							}
							nOldDataCounts[0] = mChoiceData.size();
							lServerTimes[0] = lServerTime;
							break;
						}

						if (nearbyData == null || nearbyData.size() < nGetNum) {
							ptrListView.setHasMoreData(false);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case LOAD_DATA_ERROR:
				ptrListView.onPullUpRefreshComplete();
				ptrListView.onPullDownRefreshComplete();
				break;
			case CONNECTION_TIME_OUT:
				ptrListView.onPullDownRefreshComplete();
				ptrListView.onPullUpRefreshComplete();
				break;
			}
			// Runs after every message, including errors, timeouts and codes the switch does not
			// match, so the loading view is always hidden.
			if (llLoading.getVisibility() == View.VISIBLE) {
				llLoading.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Reads the last cached response and returns at once if the read gives an empty string. If the
	 * parsed success flag is true, it posts the category list with the cache message code. Parse
	 * errors are printed, and an IOException is ignored.
	 */
	private void getFromCache() {
		String response = FileHelper.read(fileCachePath, cacheName);
		if (response.equals(""))
			return;

		ArrayList<ArticleCat> mArticleCatList = new ArrayList<ArticleCat>();
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			ArticleCatData struct = objectMapper.readValue(response,
					ArticleCatData.class);
			boolean status = Boolean.valueOf(struct.getSuccess());
			if (status) {
				mArticleCatList = struct.getAcs();

				Message msg = mUIHandler
						.obtainMessage(WHAT_DID_LOAD_DATA_FROM_CACHE);
				msg.obj = mArticleCatList;
				msg.sendToTarget();
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
	}

	/**
	 * A null id is ignored. Any other id is sent as travel_city_id in every later request, and a
	 * forced reload of the active tab follows.
	 */
	public void setRoamingCityId(String strCityId) {
		if (strCityId != null) {
			mRoamingCityId = strCityId;
			reLoadData(true);
		}
	}

	/**
	 * 
	 * @param bIsRefresh
	 *            标识是否是刷新
	 * @param nSelectType
	 *            1.我的活动，2.附近活动，3.精彩活动
	 * @param lServerTime
	 *            表示起始时间点
	 * @param nGetDirection
	 *            1表示上拉加载，2表示下拉刷新
	 * @param nOldDataCount
	 *            表示本地该条时间线前已存在的数据
	 * @param nGetNum
	 *            表示获取数据的条数
	 */
	private void getNearbyPartyDataFromServer(final boolean bIsRefresh,
			final int nSelectType, final long lServerTime,
			final int nGetDirection, final int nOldDataCount, final int nGetNum) {
		// Each call starts a new thread, and nothing cancels an earlier one, so overlapping pulls
		// each post their own result.
		new Thread(new Runnable() {
			public void run() {
				ArrayList<EventDetail> nearbyData = new ArrayList<EventDetail>();

				// If the user is not logged in, the request goes out with an empty token.
				String strToken = mSettings.getString("token", "");

				String response = HttpUrlConnectionUtils.get(
						"https://api3.partyapp.example/rest/index.php?ac="
						+ "event_list&token=" + strToken + "&select_type="
						+ nSelectType + "&server_time=" + lServerTime
						+ "&get_direction=" + nGetDirection + "&old_data_count="
						+ nOldDataCount + "&get_num=" + nGetNum
						+ "&travel_city_id=" + mRoamingCityId, "");

				// The "connection_timed_out" string or an empty reply becomes a
				// CONNECTION_TIME_OUT message, which only ends the spinners.
				if (response.equals("connection_timed_out")
						|| "".equals(response)) {
					Message msg = mUIHandler
							.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				}

				ObjectMapper objectMapper = new ObjectMapper();
				/**
				 * 完成JSON字符串的反序列化,返回单个实体类对象
				 */
				try {
					EventListStruct struct = objectMapper.readValue(response,
							EventListStruct.class);

					boolean status = Boolean
							.valueOf(struct.getSuccess());
					Message msg = null;
					// A false success flag posts LOAD_DATA_ERROR instead of data, and the tab list
					// stays as it was.
					if (status) {
						ArrayList<EventDetail> data = struct
								.getEvent_list();

						Bundle bundle = new Bundle();
						// A missing event_list is replaced by an empty list, so the handler always
						// gets a list. On a refresh this empties the tab.
						bundle.putSerializable("data", data != null ? data : nearbyData);
						bundle.putLong("server_time", struct.getServer_time());
						bundle.putInt("select_type", nSelectType);

						// Only refresh responses are cached, and each one overwrites the single
						// cache file whatever tab it came from.
						if (bIsRefresh) {
							msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
							msg.obj = bundle;

							// 添加到缓存
							FileHelper.write(fileCachePath, cacheName, response);
						} else {
							msg = mUIHandler
									.obtainMessage(LOAD_MOREDATA_SUCCESS);
							msg.obj = bundle;
						}
					} else {
						msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
					}
					msg.sendToTarget();
				} catch (Exception e) {
					// Any failure while parsing or building the message posts LOAD_DATA_ERROR, so
					// the spinners still stop.
					Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
					msg.sendToTarget();
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Resets the active tab's server time and count to 0 and requests its first page as a refresh,
	 * which replaces the list.
	 */
	private void refreshData() {
		switch (nSelectType) {
		case 1:
			lServerTimes[2] = 0;
			nOldDataCounts[2] = 0;
			getNearbyPartyDataFromServer(true, nSelectType, lServerTimes[2],
					nGetDirection, nOldDataCounts[2], nGetNum);
			break;
		case 2:
			lServerTimes[1] = 0;
			nOldDataCounts[1] = 0;
			getNearbyPartyDataFromServer(true, nSelectType, lServerTimes[1],
					nGetDirection, nOldDataCounts[1], nGetNum);
			break;
		case 3:
			lServerTimes[0] = 0;
			nOldDataCounts[0] = 0;
			getNearbyPartyDataFromServer(true, nSelectType, lServerTimes[0],
					nGetDirection, nOldDataCounts[0], nGetNum);
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Before reloading, passes the stored user id and token expiry to the adapter when a user
		// id exists.
		if (mAdapter != null) {
			String strMyUserId = mSettings.getString("user_id", "");
			boolean bIsExpired = mSettings.getBoolean("token_expired", false);

			if (!strMyUserId.equals("")) {
				mAdapter.setMyUserId(strMyUserId, bIsExpired);
			}
		}

		// A pull-down always sets direction 2 and clears the tab's cursor, the same as
		// refreshData.
		switch (nSelectType) {
		case 1:
			nGetDirection = 2;
			lServerTimes[2] = 0;
			nOldDataCounts[2] = 0;
			getNearbyPartyDataFromServer(true, nSelectType, lServerTimes[2],
					nGetDirection, nOldDataCounts[2], nGetNum);
			break;
		case 2:
			nGetDirection = 2;
			lServerTimes[1] = 0;
			nOldDataCounts[1] = 0;
			getNearbyPartyDataFromServer(true, nSelectType, lServerTimes[1],
					nGetDirection, nOldDataCounts[1], nGetNum);
			break;
		case 3:
			nGetDirection = 2;
			lServerTimes[0] = 0;
			nOldDataCounts[0] = 0;
			getNearbyPartyDataFromServer(true, nSelectType, lServerTimes[0],
					nGetDirection, nOldDataCounts[0], nGetNum);
			break;
		}
	}

	/**
	 * Continues from the tab's saved cursor with bIsRefresh false, so the result is appended. For
	 * example, nearby with server time T and 10 items sends server_time=T, old_data_count=10,
	 * get_num=10.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (nSelectType) {
		case 1:
			nGetDirection = 1;
			getNearbyPartyDataFromServer(false, nSelectType, lServerTimes[2],
					nGetDirection, nOldDataCounts[2], nGetNum);
			break;
		case 2:
			nGetDirection = 1;
			getNearbyPartyDataFromServer(false, nSelectType, lServerTimes[1],
					nGetDirection, nOldDataCounts[1], nGetNum);
			break;
		case 3:
			nGetDirection = 1;
			getNearbyPartyDataFromServer(false, nSelectType, lServerTimes[0],
					nGetDirection, nOldDataCounts[0], nGetNum);
			break;
		}
	}

	/**
	 * On a location callback, refreshes the active tab and then stops further updates through
	 * mLocationManager.
	 */
	@Override
	public void updateLocationInfo(double longitude, double latitude,
			String addrStr, int getAddrError) {

		refreshData();
		mLocationManager.stopLocation();
	}

}
