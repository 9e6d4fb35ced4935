/*
 * Shows a paged list of one user's collections, with pull-to-refresh at both ends. The first page
 * loads when the host activity is created, a header pull reloads from offset 0 and a footer pull
 * asks for the next ten. Each of these runs getCollectionsByUserFromServer on a new thread and
 * posts the result to mUIHandler, which fills the adapter on the main thread. The shared field
 * index holds the offset of the last page that returned items, and tapping a row opens the detail
 * screen for that collection.
 */
package com.fenbenex.myinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.CollectionDetailsActivity;
import com.fenbenex.R;
import com.fenbenex.adapter.ColAndPreviewItemsAdapter;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.ColsStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class CollectionFragment extends UmengCoutingBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, Constants {

	PullToRefreshView mPullToRefreshView;

	private static final String TAG = "FavoriteFragment";
	/**
	 * Codes handled by mUIHandler; for ERRORS, msg.obj carries the server's error description.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int CONNECTION_TIME_OUT = 3;
	protected static final int ERRORS = 4 ;

	/**
	 * Offset of the last page that returned data. refreshData resets it to 0, and loadMoreData
	 * advances it by 10 only when the next page is non-empty.
	 */
	private int index = 0;
	
	private Activity activity;
	private int userId;
	private int imageSizeType;//图片大小类型
	private ListView list;
	private ColAndPreviewItemsAdapter adapter;
	private ArrayList<Collection> items;
	private RelativeLayout rlTips;
	private TextView tvTipText;
	private ProgressBar pdTips;
	
	/**
	 * Puts both values in the arguments bundle, which onCreate reads back, also when the system
	 * recreates the fragment.
	 */
	static CollectionFragment newInstance(int userId, int imageSizeType) {
		CollectionFragment newFragment = new CollectionFragment();
		Bundle args = new Bundle();
		args.putInt("user_id", userId);
		args.putInt("img_size_type", imageSizeType);
		newFragment.setArguments(args);
		return newFragment;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * WHAT_DID_LOAD_DATA and WHAT_DID_REFRESH replace the adapter contents, while WHAT_DID_MORE
	 * appends. A null list means no data: on the first load it turns the tip into a no-record
	 * message with the spinner hidden, and on refresh it leaves the current rows in place.
	 */
	@SuppressWarnings("unchecked")
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					ArrayList<Collection> objs = (ArrayList<Collection>) msg.obj;
					adapter.clear();
					for (Collection f : objs) {
						adapter.add(f);
					}
					rlTips.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}else{
					tvTipText.setText(R.string.no_record);
					pdTips.setVisibility(View.INVISIBLE);
					
				}
				break;
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					ArrayList<Collection> objs = (ArrayList<Collection>) msg.obj;
					adapter.clear();
					for (Collection f : objs) {
						adapter.add(f);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					ArrayList<Collection> objs = (ArrayList<Collection>) msg.obj;
					for (Collection f : objs) {
						adapter.add(f);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(activity);
				break;
			case ERRORS:
				if (msg.obj != null) {
					Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TestFragment-----onCreate");
		
		Bundle args = getArguments();
		// Without arguments the fragment falls back to user id -1 and image size type 200.
		userId = args != null ? args.getInt("user_id") : -1;
		imageSizeType = args != null ? args.getInt("img_size_type") : 200;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
		View view = inflater.inflate(R.layout.collections_by_user_fragement,
				container, false);
		
		rlTips = (RelativeLayout) view.findViewById(R.id.rl_tips);
		tvTipText = (TextView) view.findViewById(R.id.pulldown_header_text);
		pdTips = (ProgressBar) view.findViewById(R.id.pulldown_header_loading);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData already starts loadData here, before initComponent creates the adapter. This
		// works because the result is handled later as a message on the main thread, after this
		// method has returned.
		activity = getActivity();
		initData();
		initComponent();
	}

	private void initData() {
		items = new ArrayList<Collection>();
		loadData();
	}

	private void initComponent() {
		// Both views are looked up in the host activity's layout, not in the view returned by
		// onCreateView.
		mPullToRefreshView = (PullToRefreshView) activity
				.findViewById(R.id.main_pull_refresh_view);
		list = (ListView) activity.findViewById(R.id.list);

		adapter = new ColAndPreviewItemsAdapter(activity,
				android.R.layout.simple_list_item_1, items, list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay it starts the background load and at once marks the footer
		// refresh complete, so the indicator closes before the new page arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Same pattern as the footer: the header indicator closes right after the reload thread
		// starts.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshData();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	private void refreshData() {
		// Resetting the offset means the next footer pull asks for offset 10 again.
		this.index = 0;
		Log.i(TAG, "on refreshData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Collection> objs = getCollectionsByUserFromServer(
						index, 10, 1, 0);
				if (objs != null) {
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}
				// Failed and empty results both become null, which the handler treats as having no
				// new rows.
				if (objs == null || objs.size() == 0) {
					objs = null;
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	private void loadData() {
		rlTips.setVisibility(View.VISIBLE);
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Collection> objs = getCollectionsByUserFromServer(
						index, 10, 1, 0);
				if (objs != null) {
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}
				if (objs == null || objs.size() == 0) {
					objs = null;
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	private void loadMoreData() {
		// The offset is committed only when the page has items. With index 0 the request asks for
		// offset 10; ten rows back set index to 10. An empty or failed page leaves index at 0, so
		// the next pull asks for 10 again.
		final int nextIndex = index + 10;
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Collection> objs = getCollectionsByUserFromServer(
						nextIndex, 10, 1, 0);
				if (objs != null) {
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}
				if (objs != null && objs.size() == 0) {
					objs = null;
				}
				if (objs != null) {
					index = nextIndex;
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Fetches one page for userId and imageSizeType. It returns null after posting
	 * CONNECTION_TIME_OUT when the request timed out or the response can't be parsed. When the
	 * server reports failure, it returns an empty list after posting ERRORS with the error
	 * description. On success it returns the server's data list.
	 */
	private ArrayList<Collection> getCollectionsByUserFromServer(int beginIndex,
			int pageNum, int sortType, int orderType) {
		String url = "http://api3.app.example/rest/index.php?ac=getCollectionsByUser"
				+ "&begin_index=" + beginIndex
				+ "&page_num=" + pageNum
				+ "&sort_type=" + sortType
				+ "&order_type=" + orderType
				+ "&user_id=" + userId
				+ "&item_image_size_type="
				+ imageSizeType;
		ArrayList<Collection> collections = new ArrayList<Collection>();
		String response = HttpUrlConnectionUtils.get(url, "");
		// Only the timeout marker is checked before parsing; any other text, including an empty
		// response, goes to the JSON mapper.
		if (response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
			return null;
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ColsStruct colsStruct = mapper.readValue(response,
						ColsStruct.class);
				Boolean isSuccess = Boolean.valueOf(colsStruct.getSuccess());
				if (isSuccess) {
					collections = colsStruct.getData();
				} else {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = colsStruct.getError_des();
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
				return null;
			} catch (JsonMappingException e) {
				e.printStackTrace();
				mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
				return null;
			}
		}
		return collections;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		// position is used as an index into items, the list handed to the adapter when it was
		// built.
		Collection collection = items.get(position);
		Intent intent = new Intent(activity, CollectionDetailsActivity.class);
		intent.putExtra("collection", collection);
		startActivity(intent);
	}

}
