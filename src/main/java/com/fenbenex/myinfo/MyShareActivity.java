/*
 * Shows the items a user has shared in a pull-to-refresh grid, pulled from a REST endpoint 15 at a
 * time. onCreate reads the saved user id and the screen width, builds the views, may switch to
 * another user's id from the intent, and starts the first fetch. Worker threads call
 * getElementsByUserFromServer and report only by posting messages to mUIHandler, which updates the
 * adapter and the paging offset on the main thread. The first load, refresh and next page all
 * share bLoading, so refresh and next-page requests are dropped while a fetch is running.
 */
package com.fenbenex.myinfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.adapter.FavoriteAdapter1;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class MyShareActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	private static final String TAG = "MyFavActivity";
	private TextView tvTitle, tvNoRecord;
	private PullToRefreshView ptrvMyShare;
	private GridView gvMyShare;
	private FavoriteAdapter1 adapterFav;
	private ArrayList<BaseItem> itemsFav;

	private Button btnBack;
	private Display mDisplay;
	private int nImgSizeType;
	private SharedPreferences mSettings;
	private String nUserId;
	private static final int DES = 0;
	private static final int ASC = 1;
	private static final int PAGE_SIZE = 15;
	/**
	 * Offset of the next page. It is 15 after the first load or a refresh, then grows by the size
	 * of each further page. For example, a following page of 7 items takes it from 15 to 22.
	 */
	private int nBeginIndex = 0;
	/**
	 * Set on the UI thread when a fetch starts. Every fetch path ends by posting a message whose
	 * case clears it, timeout and error paths included, since their callers still post a result
	 * afterwards.
	 */
	private boolean bLoading = false;

	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	private static final int WHAT_DID_LOAD_DATA = 3;
	private static final int WHAT_DID_REFRESH = 4;
	private static final int WHAT_DID_MORE = 5;

	private static final int MESSGE_NO_RECORD = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_share);

		initData();
		initComponent();
		bindData();
		// bindData has to come before loadData, because the worker reads nUserId.
		loadData();
	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				bLoading = false;
				if (msg.obj != null) {
					ArrayList<BaseItem> objs = (ArrayList<BaseItem>) msg.obj;
					if (tvNoRecord.getVisibility() == View.VISIBLE) {
						tvNoRecord.setVisibility(View.GONE);
					}
					adapterFav.clear();
					for (BaseItem detailData : objs) {
						adapterFav.add(detailData);
					}
					// The offset starts at 0 for the first load, so this leaves it at 15.
					nBeginIndex += PAGE_SIZE;
					adapterFav.notifyDataSetChanged();
				}

				break;
			case WHAT_DID_REFRESH:
				bLoading = false;
				if (msg.obj != null) {
					if (tvNoRecord.getVisibility() == View.VISIBLE) {
						tvNoRecord.setVisibility(View.GONE);
					}
					ArrayList<BaseItem> objs = (ArrayList<BaseItem>) msg.obj;
					adapterFav.clear();
					for (BaseItem detailData : objs) {
						adapterFav.add(detailData);
					}
					nBeginIndex = PAGE_SIZE;
					adapterFav.notifyDataSetChanged();
				}
				break;
			case WHAT_DID_MORE:
				bLoading = false;
				if (msg.obj != null) {
					ArrayList<BaseItem> objs = (ArrayList<BaseItem>) msg.obj;
					for (BaseItem detailData : objs) {
						adapterFav.add(detailData);
					}
					// Grows by the number of items actually received, so an empty page leaves the
					// offset unchanged.
					nBeginIndex += objs.size();
					adapterFav.notifyDataSetChanged();
				}
				break;
			case MESSGE_NO_RECORD:
				bLoading = false;
				// An empty first load or refresh also clears the grid before showing the no-record
				// text.
				adapterFav.clear();
				adapterFav.notifyDataSetChanged();
				tvNoRecord.setVisibility(View.VISIBLE);
				break;
			// The caller still posts a result message after this one, and that message resets
			// bLoading.
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(MyShareActivity.this);
				break;
			case ERRORS:// 服务器返回ERROR
				try{
					if(msg.obj!=null){
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(MyShareActivity.this, struct);
					}
				}catch(Exception e){
				}
				break;
			}
		};
	};

	private void initComponent() {
		ptrvMyShare = (PullToRefreshView) findViewById(R.id.ptrv_my_fav);
		ptrvMyShare.setOnHeaderRefreshListener(this);
		ptrvMyShare.setOnFooterRefreshListener(this);

		gvMyShare = (GridView) findViewById(R.id.grid_my_fav);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		adapterFav = new FavoriteAdapter1(this, itemsFav,gvMyShare);
		gvMyShare.setAdapter(adapterFav);

		tvTitle = (TextView) findViewById(R.id.tv_title);

		tvNoRecord = (TextView) findViewById(R.id.tv_no_record);
		tvNoRecord.setVisibility(View.GONE);
	}

	private void initData() {
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		nUserId = mSettings.getString("user_id", "-1");
		mDisplay = getWindowManager().getDefaultDisplay();
		int displayWidth = mDisplay.getWidth();
		nImgSizeType = Utils.getImgSizeType(displayWidth);

		itemsFav = new ArrayList<BaseItem>();
	}

	private void bindData() {
		String nHeUserId = getIntent().getStringExtra("user_id");
		// Only a non-empty id that differs from the saved one switches to that user's shares and
		// retitles the screen.
		if(null!= nHeUserId && !nHeUserId.equals("") && !nHeUserId.equals(nUserId)){
			nUserId = nHeUserId;
			tvTitle.setText(getString(R.string.he_share));
		}
	}

	private void refreshData() {
		if (bLoading) {
			return;
		}
		bLoading = true;
		// Reset before the worker starts, so the request fetches from offset 0.
		nBeginIndex = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<BaseItem> baseItems = getElementsByUserFromServer(nBeginIndex, PAGE_SIZE, ASC, DES);
				if(baseItems != null && baseItems.size()>0){
					Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = baseItems;
					msg.sendToTarget();
				}else{
					Message msg = mUIHandler.obtainMessage(MESSGE_NO_RECORD);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	private void loadData() {
		// Not guarded by bLoading. It runs once from onCreate.
		bLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<BaseItem> baseItems = getElementsByUserFromServer(nBeginIndex, PAGE_SIZE, ASC, DES);
				if(baseItems != null && baseItems.size()>0){
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					msg.obj = baseItems;
					msg.sendToTarget();
				}else{
					Message msg = mUIHandler.obtainMessage(MESSGE_NO_RECORD);
					msg.sendToTarget();
				}
				
			}
		}).start();
	}

	private void loadMoreData() {
		if (bLoading) {
			return;
		}
		bLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// nBeginIndex already points past the items loaded so far
				ArrayList<BaseItem> baseItems = getElementsByUserFromServer(nBeginIndex, PAGE_SIZE, ASC, DES);
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				// An empty list from a failed request reaches the handler as a page with no items,
				// which still clears bLoading.
				msg.obj = baseItems;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Same request shape as the favorites screen, against the per-user elements action. It returns
	 * the item list on success. It returns an empty list for a timeout body, for a server error
	 * (after posting ERRORS) and for a JSON or I/O failure.
	 */
	private ArrayList<BaseItem> getElementsByUserFromServer(int beginIndex, int pageNum,
			int sortType, int order){
		ArrayList<BaseItem> messages = new ArrayList<BaseItem>();
		
		Log.i("test  getElementsByUserFromServer", beginIndex + "");
		
		String url = "http://api3.example/rest/index.php?ac=getElementsByUser&begin_index="+beginIndex+"&page_num="+pageNum+"&sort_type="+sortType
		+"&order_type="+order+"&user_id="+ nUserId +"&item_image_size_type=" + nImgSizeType; 
		String jsonList = HttpUrlConnectionUtils.get(url, "");
		if (jsonList.equals("") || jsonList.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}else{
			ObjectMapper mapper = new ObjectMapper();
			try {
				ItemsStruct struct = mapper.readValue(jsonList,ItemsStruct.class);
				boolean isSuccess = Boolean.valueOf(struct.getSuccess());
				if(isSuccess){
					messages = struct.getItems();
				}else{
					Log.i("test aaa", "3");
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return messages;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The fetch starts one second after the pull.
		ptrvMyShare.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
				// Stops the indicator as soon as the fetch thread is started, without waiting for
				// its result.
				ptrvMyShare.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		ptrvMyShare.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshData();
				ptrvMyShare.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

}
