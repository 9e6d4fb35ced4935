/*
 * Shows the signed-in user's collections in a pull-to-refresh list, one page of twelve at a time,
 * and opens a collection's detail screen on tap. Each load, refresh or load-more runs the server
 * request on a new thread and hands the parsed page to mUIHandler as a message. Results are
 * applied to the adapter only inside the handler. nBeginIndex is the paging offset shared between
 * the request threads, which read it, and the handler, which advances or resets it. Timeouts and
 * server-reported failures arrive as separate messages that show a dialog and stop the refresh
 * indicators.
 */
package com.fenbenex.myinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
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
import com.fenbenex.CollectionDetailsActivity;
import com.fenbenex.R;
import com.fenbenex.adapter.ColSimpleItemsAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.ColsStruct;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class MyColFragment extends UmengCoutingBaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private SharedPreferences mSettings;
	private ColSimpleItemsAdapter adapterCol;
	/**
	 * Offset sent as begin_index for the next request, counted in items and moved in steps of
	 * PAGE_SIZE.
	 */
	private int nBeginIndex = 0;
	private static final String TAG = "MyColFragment";
	private static final int PAGE_SIZE = 12;
	private PullToRefreshListView ptrvMyCol;
	private static final int CONNECTION_TIME_OUT = 1, ERRORS = 2,
			WHAT_DID_LOAD_DATA_COL = 3, WHAT_DID_REFRESH_COL = 4,
			WHAT_DID_MORE_COL = 5;
	private String nUserId;
	private Display mDisplay;
	private TextView tvNoRecord;
	private boolean bIsMe = false;
	private static final int DES = 0, ASC = 1;
	/**
	 * List the adapter is built on and that onItemClick reads by position; created in initData.
	 */
	private ArrayList<Collection> cols;
	/**
	 * Image size bucket derived from the screen width and sent with every request.
	 */
	private int nImgSizeType;
	private LinearLayout llTips;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_col, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run before initView because the adapter is built on cols, and before
		// loadDataCol, which needs nUserId and nImgSizeType for the URL.
		initData();
		initView();
		bindData();
		loadDataCol();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	private void initView() {
		ptrvMyCol = (PullToRefreshListView) getView().findViewById(
				R.id.ptrv_my_col);
		ptrvMyCol.setOnRefreshListener(MyColFragment.this);
		View head = LayoutInflater.from(getActivity()).inflate(
				R.layout.create_col_from_web, null);
		// The header takes list position 0, which is why onItemClick subtracts one.
		ptrvMyCol.getRefreshableView().addHeaderView(head);
		adapterCol = new ColSimpleItemsAdapter(getActivity(),
				android.R.layout.simple_list_item_1, cols,
				ptrvMyCol.getRefreshableView());
		ptrvMyCol.getRefreshableView().setAdapter(adapterCol);
		ptrvMyCol.getRefreshableView().setOnItemClickListener(this);

		tvNoRecord = (TextView) getView().findViewById(R.id.tv_no_record);
		tvNoRecord.setVisibility(View.GONE);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				getString(R.string.no_col_record));
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(
				Color.parseColor("#0000EE"));
		// Tints characters 17 up to 26 of the no-record text; SpannableStringBuilder throws if
		// that string is shorter than 26 characters.
		builder.setSpan(blueSpan, 17, 26,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvNoRecord.setText(builder);
		llTips = (LinearLayout) getView().findViewById(R.id.ll_tips);
	}

	private void initData() {
		mSettings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		// With no stored user the literal "-1" is sent as the user_id.
		nUserId = mSettings.getString("user_id", "-1");
		mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		int displayWidth = mDisplay.getWidth();
		nImgSizeType = Utils.getImgSizeType(displayWidth);
		cols = new ArrayList<Collection>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending results of all five kinds are dropped so none reaches a destroyed fragment.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA_COL);
			mUIHandler.removeMessages(WHAT_DID_REFRESH_COL);
			mUIHandler.removeMessages(WHAT_DID_MORE_COL);
		}
	}

	private void bindData() {
	}

	private void refreshDataCol() {
		// Reset before the thread starts so the request asks for the first page again.
		nBeginIndex = 0;
		Log.i(TAG, "on refreshData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Collection> cols = getCollectionsByUserFromServer(
						nBeginIndex, PAGE_SIZE, 1, DES);
				// An empty page is turned into null so the handler treats it like a failed
				// request.
				if (cols != null) {
					if (cols.size() == 0)
						cols = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH_COL);
				msg.obj = cols;
				msg.sendToTarget();
			}
		}).start();
	}

	private void loadDataCol() {
		Log.i(TAG, "on loadData");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Collection> cols = getCollectionsByUserFromServer(
						nBeginIndex, PAGE_SIZE, 1, DES);
				if (cols != null) {
					if (cols.size() == 0)
						cols = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA_COL);
				msg.obj = cols;
				msg.sendToTarget();
			}
		});

		thread.start();
	}

	private void loadMoreDataCol() {
		Log.i("test3 pre loadMoreDataCol", "on loadData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Collection> cols = getCollectionsByUserFromServer(
						nBeginIndex, PAGE_SIZE, 1, DES);
				if (cols != null) {
					if (cols.size() == 0)
						cols = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE_COL);
				// arg1 is set but the WHAT_DID_MORE_COL case does not read it.
				msg.arg1 = 2;
				msg.obj = cols;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Created with no looper argument, so messages run on the thread that built the fragment; the
	 * request threads only post to it.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A request that ends after the fragment has left its activity has no screen to update.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			// getCollectionsByUserFromServer also returns null here, so the caller then posts its
			// own result message with a null page after this one.
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(getActivity());
				// Both indicators are stopped in every case because the handler does not track
				// which gesture started the request.
				ptrvMyCol.onPullDownRefreshComplete();
				ptrvMyCol.onPullUpRefreshComplete();
				break;

			case ERRORS:
				try {
					// A failed reply with no attached struct shows nothing, and any exception
					// while showing the dialog is swallowed so the indicators below still stop.
					if (msg.obj == null) // 没取到错误信息
					{

					} else {
						BaseStruct mInfo = (BaseStruct) msg.obj; // 显示错误信息
						MyDialog.showInfoDialog(getActivity(), mInfo);
					}
				} catch (Exception e) {

				}
				ptrvMyCol.onPullDownRefreshComplete();
				ptrvMyCol.onPullUpRefreshComplete();
				break;
			case WHAT_DID_LOAD_DATA_COL:
				ptrvMyCol.onPullDownRefreshComplete();
				ptrvMyCol.onPullUpRefreshComplete();
				if (msg.obj != null) {
					ArrayList<Collection> objs = (ArrayList<Collection>) msg.obj;
					// Replaces the list and moves the offset one page on; for example, a first
					// page of 12 items leaves nBeginIndex at 12 with more data allowed, while 5
					// items leaves it at 12 with no more data.
					adapterCol.clear();
					for (Collection obj : objs)
						adapterCol.add(obj);
					nBeginIndex += PAGE_SIZE;
					adapterCol.notifyDataSetChanged();
					if (objs != null && objs.size() >= PAGE_SIZE)
						ptrvMyCol.setHasMoreData(true);
					else
						ptrvMyCol.setHasMoreData(false);
				} else {
					// An empty or failed first load shows the no-record text instead of the list.
					tvNoRecord.setVisibility(View.VISIBLE);
					ptrvMyCol.setHasMoreData(false);
				}
				break;
			case WHAT_DID_REFRESH_COL:
				ptrvMyCol.onPullDownRefreshComplete();
				ptrvMyCol.onPullUpRefreshComplete();
				if (msg.obj != null) {
					if (tvNoRecord.getVisibility() == View.VISIBLE) {
						tvNoRecord.setVisibility(View.GONE);
					}
					ArrayList<Collection> objs = (ArrayList<Collection>) msg.obj;
					adapterCol.clear();
					for (Collection obj : objs)
						adapterCol.add(obj);
					// Set rather than added, since a refresh always fetches the page at offset 0;
					// a refresh that returns nothing leaves the old rows shown.
					nBeginIndex = PAGE_SIZE;
					adapterCol.notifyDataSetChanged();
					if (objs != null && objs.size() >= PAGE_SIZE)
						ptrvMyCol.setHasMoreData(true);
					else
						ptrvMyCol.setHasMoreData(false);
				} else {
					ptrvMyCol.setHasMoreData(false);
				}
				break;
			case WHAT_DID_MORE_COL:
				ptrvMyCol.onPullDownRefreshComplete();
				ptrvMyCol.onPullUpRefreshComplete();
				if (msg.obj != null) {
					if (tvNoRecord.getVisibility() == View.VISIBLE) {
						tvNoRecord.setVisibility(View.GONE);
					}
					ArrayList<Collection> objs = (ArrayList<Collection>) msg.obj;
					// Appends without clearing, so a second page moves nBeginIndex from 12 to 24.
					for (Collection obj : objs)
						adapterCol.add(obj);
					nBeginIndex += PAGE_SIZE;
					adapterCol.notifyDataSetChanged();
					if (objs != null && objs.size() >= PAGE_SIZE)
						ptrvMyCol.setHasMoreData(true);
					else
						ptrvMyCol.setHasMoreData(false);
				} else {
					ptrvMyCol.setHasMoreData(false);
				}
				Log.i("test3 ", "WHAT_DID_MORE_COL");
				break;

			}
			// The tips panel is hidden after the first message of any kind.
			if(llTips.getVisibility() == View.VISIBLE)
			{
				llTips.setVisibility(View.GONE);
			}
		};
	};

	private ArrayList<Collection> getCollectionsByUserFromServer(
			int nBeginIndex, int nPageNum, int nSortType, int nSortOrder) {
		// Sort type is fixed at 1 and order at DES, which is 0.
		String strUrl = "http://api.app.example/rest/index.php?ac=getCollectionsByUser"
				+ "&begin_index="
				+ nBeginIndex
				+ "&page_num="
				+ nPageNum
				+ "&sort_type="
				+ nSortType
				+ "&order_type="
				+ nSortOrder
				+ "&user_id=" + nUserId + "&item_image_size_type=" + nImgSizeType;

		ArrayList<Collection> data = new ArrayList<Collection>();
		String response = HttpUrlConnectionUtils.get(strUrl, "");
		// An empty reply or the timeout marker from the HTTP helper posts CONNECTION_TIME_OUT and
		// yields null.
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message message = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			message.sendToTarget();
			return null;
		} else {
			ObjectMapper mapper = new ObjectMapper();
			ColsStruct obj;
			try {
				obj = mapper.readValue(response, ColsStruct.class);
				boolean bIsOK = Boolean.valueOf(obj.getSuccess());
				Log.e(TAG, "response=" + response);
				// A reply whose success flag is not true posts ERRORS with the parsed reply and
				// returns the still-empty list, which callers turn into null.
				if (bIsOK) {
					data = obj.getData();
				} else {
					Log.i("test aaa", "4");
					Message message = mUIHandler.obtainMessage(ERRORS);
					message.obj = obj;
					message.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has a header view, so item positions are shifted by one
		int index = position - 1;
		// Position 0, the header, gives -1 and is ignored, as is any position past the end of
		// cols.
		if (index < 0 || index >= cols.size()) {
			return;
		}
		Collection col = cols.get(index);
		if (col != null) {
			Intent intent = new Intent(getActivity(),
					CollectionDetailsActivity.class);
			// The collection travels to the detail screen as an intent extra.
			intent.putExtra("collection", col);
			startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshDataCol();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Fetches from the current nBeginIndex, which the handler has already moved past the rows
		// shown.
		loadMoreDataCol();
	}
}
