/*
 * Shows a pull-to-refresh list of party events loaded page by page from a server. Pulling down
 * resets the paging cursor (lServerTime, nOldDataCount) and loads the first page. That page
 * replaces the list, and its raw response is written to a file cache. Pulling up sends the current
 * cursor and appends the next page. Each request runs on a new background thread that parses JSON
 * and posts a message to mUIHandler, so mData, the adapter and the refresh indicators are changed
 * only on the main thread. initData must run before initView, because initData creates the adapter
 * that initView attaches to the list.
 */
package com.fenbenex.ui.party;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.adapter.NearbyPartyAdapter;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.EventListStruct;
import com.fenbenex.bean.knowledge.ArticleCat;
import com.fenbenex.bean.knowledge.ArticleCatData;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.HttpUrlConnectionUtils;

import java.io.IOException;
import java.util.ArrayList;

public class NearbyPartyFragment extends UmengCoutingBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>{
	private static final String TAG = "NearbyPartyFragment";
	
	/**
	 * Message codes that the background thread posts to mUIHandler.
	 */
	private static final int LOAD_DATA_SUCCESS = 1;

	private static final int LOAD_MOREDATA_SUCCESS = 2;

	private static final int LOAD_DATA_ERROR = 3;

	private static final int CONNECTION_TIME_OUT = 4;

	private static final int WHAT_DID_LOAD_DATA_FROM_CACHE = 5;

	/**
	 * Directory and name that FileHelper uses to read and write the cached first-page response.
	 */
	private static String fileCachePath = "/fenbenex/download/FileCache";

	// 存储列表数据的缓存名
	private static String cacheName = "nearby_party";
	
	private PullToRefreshListView ptrListView;
	
	/**
	 * Sent as select_type with every request; a change from the constructor or setSelectType only
	 * affects the next request.
	 */
	private int nSelectType = 2;

	// 分页需要的数据，由服务器端提供的时间戳
	private long lServerTime = 0;

	// 获取数据的方向，默认为2
	private int nGetDirection = 2;

	/**
	 * Count of items already shown, sent as old_data_count; it is refreshed after each successful
	 * load.
	 */
	private int nOldDataCount = 0;

	// 设置单页请求多少条数据
	private int nGetNum = 10;
	
	private SharedPreferences mSettings;
	
	private NearbyPartyAdapter mAdapter;
	
	private ArrayList<EventDetail> mData;
	
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_SUCCESS:

				ptrListView.onPullDownRefreshComplete();

				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					if (bundle != null) {
						ArrayList<EventDetail> data = (ArrayList<EventDetail>) bundle
								.get("data");

						// The first page replaces the list and the paging cursor together.
						lServerTime = bundle.getLong("server_time");
						
						// Clears and refills the list in place, because the adapter holds this
						// same list instance; a null data list leaves it empty.
						mData.clear();
						
						if (data != null) for (EventDetail item : data) {
							mData.add(item);
						}
						nOldDataCount = mData.size();
						
						mAdapter.notifyDataSetChanged();

						if (data != null && data.size() > 0) {
							ptrListView.setHasMoreData(true);
						}
					} else {
						ptrListView.setHasMoreData(false);
					}
				}

				// 刷新完成后，重新设置是否能够再次刷新
				ptrListView.setHasMoreData(true);
				break;
			case LOAD_MOREDATA_SUCCESS:
				ptrListView.onPullUpRefreshComplete();

				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					if (bundle != null) {

						ArrayList<EventDetail> data = (ArrayList<EventDetail>) bundle
								.get("data");

						lServerTime = bundle.getLong("server_time");

						if (data != null && data.size() > 0) {
							for (EventDetail item : data) {
								mData.add(item);
							}
							nOldDataCount = mData.size();
							
							mAdapter.notifyDataSetChanged();

						} else {
							// 刷新完成后，不能够再次刷新
							ptrListView.setHasMoreData(false);
						}

					}
				}

				break;

			// Errors and timeouts only stop the spinners; the list and cursor are left unchanged,
			// so a retry sends the same cursor.
			case LOAD_DATA_ERROR:

				ptrListView.onPullUpRefreshComplete();
				ptrListView.onPullDownRefreshComplete();

				break;

			case CONNECTION_TIME_OUT:
				ptrListView.onPullDownRefreshComplete();
				ptrListView.onPullUpRefreshComplete();

				break;

			default:
				break;
			}
		}

	};
	
	public NearbyPartyFragment() {

	}

	public NearbyPartyFragment( int selectType ) {
		nSelectType = selectType;
	}
	
	public static NearbyPartyFragment newInstance() {
		return new NearbyPartyFragment();
	}

	@Override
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

		initData();

		initView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	public void setSelectType( int type ){
		nSelectType = type;
	}
	
	public void reLoadData(){
		if(mData==null|mData.size()==0)
		{
			ptrListView.doPullRefreshing(true, 0);
		}		
	}

	private void initView() {	
		
		ptrListView = (PullToRefreshListView) getView().findViewById(R.id.ptrv_nearby_party);
		ptrListView.setOnRefreshListener(this);
		ptrListView.getRefreshableView().setAdapter(mAdapter);
		ptrListView.getRefreshableView().setOnItemClickListener(this);
		
	}

	private void initData() {
		// The background thread reads the request token from these preferences.
		mSettings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		mData = new ArrayList<EventDetail>();
        mAdapter = new NearbyPartyAdapter(getActivity(), mData);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Type 1 opens the wine party detail screen and every other type opens the general one;
		// the whole EventDetail is passed as an extra.
		if(mData!=null&&mData.get(position)!=null)
		{
			if(mData.get(position).getType()==1){
				Intent intent = new Intent(getActivity(), WinePartyDetailActivity.class);
				intent.putExtra("event_detail", mData.get(position));
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			else{
				Intent intent = new Intent(getActivity(), OtherPartyDetailActivity.class);
				intent.putExtra("event_detail", mData.get(position));
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * 加载文件缓存数据
	 * 
	 */
	private void getFromCache() {
		// return if file not exist
		String response = FileHelper.read(fileCachePath, cacheName);
		// Parses the cached text as ArticleCatData and, on success, posts its list with
		// WHAT_DID_LOAD_DATA_FROM_CACHE.
		if (!response.equals("")) {
			ArrayList<ArticleCat> data = new ArrayList<ArticleCat>();

			// format response to objects
			ObjectMapper mapper = new ObjectMapper();
			try {
				ArticleCatData struct = mapper.readValue(response,
						ArticleCatData.class);
				boolean success = Boolean.valueOf(struct.getSuccess());

				if (success) {

					data = struct.getAcs();

					// send data to ui
					Message msg = this.mUIHandler
							.obtainMessage(WHAT_DID_LOAD_DATA_FROM_CACHE);
					msg.obj = data;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}
	}
	
	private void getNearbyPartyDataFromServer(final boolean refresh,final int selectType,final long serverTime,final int getDirection,final int oldDataCount,final int getNum
			) {

		// The parameters are final copies, so the thread uses the values from the moment of the
		// call even if the fields change later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Falls back to an empty token when none is stored.
				String token = mSettings.getString("token", "");
				
				String response = HttpUrlConnectionUtils.get(
						"https://api3.winesocial.example/rest/index.php" + "?ac=event_list"+"&token="+token+"&select_type="
								+ selectType + "&server_time=" + serverTime
								+ "&get_direction=" + getDirection+"&old_data_count="+oldDataCount+"&get_num="+getNum, "");


				// Both the helper's timeout marker and an empty body are treated as a timeout.
				if (response.equals("connection_timed_out") || "".equals(response)) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					try {

						EventListStruct struct = mapper.readValue(
								response, EventListStruct.class);
						// Boolean.valueOf accepts only "true", in any letter case, as success;
						// anything else is posted as LOAD_DATA_ERROR.
						boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg;
						if (success) {
							ArrayList<EventDetail> data = struct.getEvent_list();
							
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", data);
							bundle.putLong("server_time",
									struct.getServer_time());
							if(refresh){
								msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
							    msg.obj = bundle;
								// Only first-page responses are written to the cache, so it holds
								// the newest first page.
								FileHelper.write(fileCachePath, cacheName, response);
							}
							else{
								msg = mUIHandler.obtainMessage(LOAD_MOREDATA_SUCCESS);
							    msg.obj = bundle;
							}
						} else {
							msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
						}
						msg.sendToTarget();

					} catch (Exception e) {
						// Any parse or mapping failure still posts LOAD_DATA_ERROR, so the spinner
						// is stopped.
						Message msg = mUIHandler
								.obtainMessage(LOAD_DATA_ERROR);
						msg.sendToTarget();
						e.printStackTrace();
					}

				}
			}
		}).start();
	}
	
	/**
	 * 数据刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Resets the cursor so the server returns the list from its start.
		lServerTime = 0;
		nOldDataCount = 0;

		getNearbyPartyDataFromServer(true, nSelectType, lServerTime,
				nGetDirection, nOldDataCount, nGetNum);

	}

	/**
	 * 加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		getNearbyPartyDataFromServer(false, nSelectType, lServerTime,
				nGetDirection, nOldDataCount, nGetNum);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops messages already queued, so results posted before the fragment was destroyed no
		// longer touch its views.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_MOREDATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA_FROM_CACHE);
		}
	}
}
