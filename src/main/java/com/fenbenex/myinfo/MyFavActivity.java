/*
 * Shows a user's favorited items in a pull-to-refresh grid, fetched 15 at a time from a REST
 * endpoint. onCreate reads the saved user id and the screen width, builds the views, may switch to
 * another user's id taken from the launching intent, and then starts the first fetch. Each fetch
 * runs on a new thread through getFavoriteElementsFromServer and reports back only by posting
 * messages to mUIHandler, which alone updates the adapter, the paging offset and the refresh
 * indicators. A broadcast receiver lets another screen ask for the next page, and that page is
 * broadcast back in the "data" extra.
 */
package com.fenbenex.myinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.ColAndSubjectActivity;
import com.fenbenex.R;
import com.fenbenex.adapter.FavoriteAdapter1;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.ColAndSubject;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class MyFavActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MyFavActivity";
	private TextView tvTitle, tvNoRecord, tvCount;
	private PullToRefreshView ptrvMyFav;
	private GridView gvMyFav;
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
	 * Offset of the next page to request. The handler sets it to 15 after a first load or refresh
	 * and adds 15 after each further page, so requests go 0, 15, 30.
	 */
	private int nBeginIndex = 0;// 用于加载更多
	/**
	 * Set on the UI thread before a next-page fetch starts and cleared only when its WHAT_DID_MORE
	 * message arrives, so overlapping pull-ups or broadcasts start at most one such fetch at a
	 * time.
	 */
	private boolean bLoadingMore = false;

	/**
	 * The message codes below are the what values that worker threads post to mUIHandler, and
	 * onDestroy removes each of them.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	private static final int WHAT_DID_LOAD_DATA = 3;
	private static final int WHAT_DID_REFRESH = 4;
	private static final int WHAT_DID_MORE = 5;

	private static final int MESSGE_NO_RECORD = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fav);

		initData();
		initComponent();
		bindData();
		// bindData has to run before loadData, because the worker thread reads nUserId when it
		// builds the request URL.
		loadData();
		initBrocast();
	}

	private BroadcastReceiver mBroadcastReceiver;
	private void initBrocast() {
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Requests the next page and flags it so the handler broadcasts the page back once
				// it arrives.
				loadMoreData(true);
			}
		};
		IntentFilter intentFilter = new IntentFilter("com.fenbenex.jazz.to.fav");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		// Drops queued results so the handler does not update views or open dialogs after the
		// activity is gone.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA);
			mUIHandler.removeMessages(WHAT_DID_REFRESH);
			mUIHandler.removeMessages(WHAT_DID_MORE);
			mUIHandler.removeMessages(MESSGE_NO_RECORD );
		}
	}
	/**
	 * Runs on the main thread. A fetch may post a timeout or error message from inside the request
	 * and then its own result message, so one fetch can produce two of these cases.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					if (tvNoRecord.getVisibility() == View.VISIBLE) {
						tvNoRecord.setVisibility(View.GONE);
					}
					// msg.obj carries the item list and arg2 the server's items_num; for
					// WHAT_DID_MORE, arg1 is 1 when the page must be broadcast.
					ArrayList<BaseItem> objs = (ArrayList<BaseItem>) msg.obj;
					adapterFav.clear();
					for (BaseItem detailData : objs) {
						adapterFav.add(detailData);
					}
					// A first page always moves the offset to 15, whatever number of items it
					// held.
					nBeginIndex = PAGE_SIZE;
					adapterFav.notifyDataSetChanged();
					// arg2 holds the total count from the server, shown with a localized suffix.
					String likeNum = msg.arg2 + getString(R.string.my_fav_like_num);
					tvCount.setText(likeNum);
				}

				break;
			case WHAT_DID_REFRESH:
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
					
					String likeNum = msg.arg2 + getString(R.string.my_fav_like_num);
					tvCount.setText(likeNum);
				}
				// Called even when msg.obj is null, so the pull-down indicator always stops.
				ptrvMyFav.onHeaderRefreshComplete();
				break;
			case WHAT_DID_MORE:
				// Cleared before the null check, so a failed next-page fetch, which still posts
				// this message, lets later requests through.
				bLoadingMore = false;
				if (msg.obj != null) {
					ArrayList<BaseItem> objs = (ArrayList<BaseItem>) msg.obj;
					for (BaseItem detailData : objs) {
						adapterFav.add(detailData);
					}
					// arg1 is 1 only for fetches started by the broadcast receiver.
					if(msg.arg1 == 1){
						sendLoadMoreBroadcast(objs);
					}
					// Adds 15 even when the server returned fewer items.
					nBeginIndex += PAGE_SIZE;
					adapterFav.notifyDataSetChanged();
				}
				ptrvMyFav.onFooterRefreshComplete();
				break;
			// Posted when a first load or refresh gets no items, including after a timeout or
			// error, and stops both indicators.
			case MESSGE_NO_RECORD:
				tvNoRecord.setVisibility(View.VISIBLE);
				ptrvMyFav.onHeaderRefreshComplete();
				ptrvMyFav.onFooterRefreshComplete();
				break;
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(MyFavActivity.this);
				ptrvMyFav.onHeaderRefreshComplete();
				ptrvMyFav.onFooterRefreshComplete();
				break;
			case ERRORS:// 服务器返回ERROR
				// Any failure while showing the dialog is ignored, so the indicators below are
				// still reset.
				try{
					if(msg.obj!=null){
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(MyFavActivity.this, struct);
					}
				}catch(Exception e){
				}
				ptrvMyFav.onHeaderRefreshComplete();
				ptrvMyFav.onFooterRefreshComplete();
				break;
			}
		};
	};

	/**
	 * Sends the appended page to whatever receiver listens for this action. The list goes as a
	 * Serializable extra, so its elements must be serializable.
	 */
	private void sendLoadMoreBroadcast(ArrayList<BaseItem> moreData){
		Intent intent = new Intent();
		intent.setAction("com.fenbenex.fav.to.jazz");
		intent.putExtra("data", moreData);
		sendBroadcast(intent);
	}

	private void initComponent() {
		ptrvMyFav = (PullToRefreshView) findViewById(R.id.ptrv_my_fav);
		ptrvMyFav.setOnHeaderRefreshListener(this);
		ptrvMyFav.setOnFooterRefreshListener(this);

		gvMyFav = (GridView) findViewById(R.id.grid_my_fav);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		// itemsFav is created in initData, which must therefore run before this method.
		adapterFav = new FavoriteAdapter1(this, itemsFav , gvMyFav);
		gvMyFav.setAdapter(adapterFav);
		
		gvMyFav.setOnItemClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_title);

		tvNoRecord = (TextView) findViewById(R.id.tv_no_record);
		tvNoRecord.setVisibility(View.GONE);
		
		tvCount = (TextView) findViewById(R.id.tv_count);
	}

	private void initData() {
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// "-1" is used when no user id was ever saved.
		nUserId = mSettings.getString("user_id", "-1");
		mDisplay = getWindowManager().getDefaultDisplay();
		int displayWidth = mDisplay.getWidth();
		nImgSizeType = Utils.getImgSizeType(displayWidth);

		itemsFav = new ArrayList<BaseItem>();
	}

	private void bindData() {
		String nHeUserId = getIntent().getStringExtra("user_id");
		// Only a non-empty id that differs from the signed-in one switches the screen to that
		// user's favorites and retitles it. Otherwise the saved id stays.
		if(null!= nHeUserId && !nHeUserId.equals("") && !nHeUserId.equals(nUserId)){
			nUserId = nHeUserId;
			tvTitle.setText(getString(R.string.he_fav));
		}
	}

	private void refreshData() {
		// Reset on the UI thread before the worker starts, so the request asks for the page at
		// offset 0.
		nBeginIndex = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ItemsStruct struct = getFavoriteElementsFromServer(nBeginIndex, PAGE_SIZE, ASC, DES);
				// An empty or failed response shows the no-record text. A non-empty one replaces
				// the whole grid.
				if(struct!=null&&struct.getItems()!=null&&struct.getItems().size()>0){
					Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = struct.getItems();
					msg.arg2=struct.getItems_num();
					msg.sendToTarget();
				}else{
					Message msg = mUIHandler.obtainMessage(MESSGE_NO_RECORD);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * No flag guards this call, unlike loadMoreData. It runs once from onCreate, while the offset
	 * is still 0.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ItemsStruct struct = getFavoriteElementsFromServer(nBeginIndex, PAGE_SIZE, ASC, DES);
				if(struct!=null&&struct.getItems()!=null&&struct.getItems().size()>0){
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					msg.obj = struct.getItems();
					msg.arg2=struct.getItems_num();
					msg.sendToTarget();
				}else{
					Message msg = mUIHandler.obtainMessage(MESSGE_NO_RECORD);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	private void loadMoreData(final boolean needBroadcast) {
		if (bLoadingMore) {
			return;
		}
		bLoadingMore = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ItemsStruct struct = getFavoriteElementsFromServer(nBeginIndex, PAGE_SIZE, ASC, DES);
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				// When the request fails, the message still goes out with obj null. The handler
				// treats that as no new page but still clears bLoadingMore.
				if(struct!=null&& struct.getItems()!=null){
					msg.obj = struct.getItems() ;
					msg.arg2 = struct.getItems_num();
					if(needBroadcast){
						msg.arg1=1;
					}else{
						msg.arg1=0;
					}
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Builds a GET URL from the paging arguments, nUserId and nImgSizeType; callers pass sort_type
	 * 1 and order_type 0. It returns the parsed struct only when the server reports success.
	 * Otherwise it returns a fresh empty ItemsStruct, after posting CONNECTION_TIME_OUT for an
	 * empty or "connection_timed_out" body, or ERRORS with the parsed struct. JSON and I/O
	 * failures are only printed. Called only from worker threads.
	 */
	private ItemsStruct getFavoriteElementsFromServer(int beginIndex, int pageNum,int sort_type, int order_type) {
		Log.i("test", "beginIndex="+beginIndex+",pageNum="+pageNum+",sortType="+sort_type+",order="+order_type);
		ItemsStruct result = new ItemsStruct();
		String getFavoriteElements = "http://api3.example/rest/index.php?ac=getFavoriteElements" + "&begin_index=" + beginIndex
								+ "&page_num=" + pageNum
								+ "&sort_type=" + sort_type 
								+ "&order_type=" + order_type
								+ "&user_id=" + nUserId
								+ "&item_image_size_type="+nImgSizeType;
		String strJson = HttpUrlConnectionUtils.get(getFavoriteElements, "");
		if (strJson.equals("") || strJson.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ItemsStruct struct = mapper.readValue(strJson,ItemsStruct.class);
				// Any success value that does not parse as true takes the error path.
				boolean isSuccess = Boolean.valueOf(struct.getSuccess());
				if (isSuccess) {
					result=struct;
				} else {
                    Log.i("test aaa", "2");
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
		return result;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posting with zero delay defers the fetch to a later turn of the main looper instead of
		// running it inside the view's callback.
		ptrvMyFav.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData(false);
			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		ptrvMyFav.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshData();
			}
		}, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Wraps each entry of itemsFav, the list handed to the adapter, so the detail screen can
		// page through all of them, starting at the tapped position.
		ArrayList<ColAndSubject> detaildata = new ArrayList<ColAndSubject>();
		for(BaseItem item : itemsFav){
			Log.i("test2 zzzzzzz", item.getItem_type()+"");
			ColAndSubject colAndSubject = new ColAndSubject();
			colAndSubject.setBaseItem(item);
			detaildata.add(colAndSubject);
		}
		// Skips the launch when the tapped position is past the end of the wrapped list.
		if (detaildata != null && detaildata.size() > position) {
			Intent intent = new Intent(MyFavActivity.this,ColAndSubjectActivity.class);
			intent.putExtra("col_and_subject", detaildata);
			intent.putExtra("index", position);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_rigth_to_left_in,R.anim.slide_rigth_to_left_out);
		}
	}
}
