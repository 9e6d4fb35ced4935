/*
 * Shows the signed-in user's favorites in a grid, fetched from the server ten at a time, with
 * pull-down to reload the first page and pull-up to append the next. Each load runs
 * getFavoriteElementsFromServer on a new thread and posts the result to mUIHandler, which is the
 * only place the adapter and tip views are changed. The shared index field holds the start offset:
 * refreshData resets it, loadMoreData advances it, and the handler winds it back when a page comes
 * back empty. A tapped item opens a details screen chosen by its concrete type.
 */
package com.fenbenex.myinfo;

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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.ItemDetailsActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.adapter.FavoriteAdapter;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.PhotoItem;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * 我的采集一览
 *
 */
public class FavoriteFragment extends UmengCoutingBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, Constants {

	private MyApplication app;
	PullToRefreshView mPullToRefreshView;
	GridView gridView;

	private Activity activity;
	/**
	 * List given to the adapter at construction; onItemClick turns a grid position into an item
	 * through this list.
	 */
	private ArrayList<BaseItem> items;
	private FavoriteAdapter adapter;
	private static final String TAG = "FavoriteFragment";
	/**
	 * Message codes that background threads post to mUIHandler; the three load codes carry the
	 * item list in obj, or null when there is nothing to show.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int CONNECTION_TIME_OUT = 3;
	private static final int ERRORS = 4;
	// 请求条数index值
	private int index;
	// 请求图片图片类型
	private int imageSizeType;

	private int userId;

	private RelativeLayout rlTips;
	private TextView tvTipText;
	private ProgressBar pdTips;

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the fragment, which is
	 * normally the main thread; this is how worker threads safely reach the views.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first load replaces the adapter contents and hides the tips bar; on null the bar
			// stays visible, the spinner is hidden and the no-record text is shown.
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					ArrayList<BaseItem> objs = (ArrayList<BaseItem>) msg.obj;
					adapter.clear();
					for (BaseItem f : objs) {
						adapter.add(f);
					}
					rlTips.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					tvTipText.setText(R.string.no_record);
					pdTips.setVisibility(View.INVISIBLE);
				}
				break;
			// On a refresh, null leaves the current list on screen rather than clearing it.
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					ArrayList<BaseItem> objs = (ArrayList<BaseItem>) msg.obj;
					adapter.clear();
					for (BaseItem f : objs) {
						adapter.add(f);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			// Pages are appended, not replaced; notifyDataSetChanged below runs in both branches.
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					ArrayList<BaseItem> comments = (ArrayList<BaseItem>) msg.obj;
					for (BaseItem f : comments) {
						adapter.add(f);
					}
				} else {
					// Nothing came: the next pull asks for the same page again.
					index -= 10;
				}
				adapter.notifyDataSetChanged();
				break;
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(activity);
				break;
			// obj is the parsed response whose success flag was not true; any exception while
			// showing the dialog is swallowed.
			case ERRORS:
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(activity, struct);
					}
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Values go into the arguments Bundle so they are still there if the system recreates the
	 * fragment; onCreate reads them back.
	 */
	static FavoriteFragment newInstance(int userId, int imageSizeType) {
		FavoriteFragment newFragment = new FavoriteFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("user_id", userId);
		bundle.putInt("img_size_type", imageSizeType);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TestFragment-----onCreate");
		Bundle args = getArguments();
		// Without arguments the user id falls back to -1 and the image size type to 200.
		userId = args != null ? args.getInt("user_id") : -1;
		imageSizeType = args != null ? args.getInt("img_size_type") : 200;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.favorite_fragment, container,false);
		
		rlTips = (RelativeLayout) view.findViewById(R.id.rl_tips);
		tvTipText = (TextView) view.findViewById(R.id.pulldown_header_text);
		pdTips = (ProgressBar) view.findViewById(R.id.pulldown_header_loading);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = this.getActivity();
		app = (MyApplication) activity.getApplication();
		// initData can start a worker before initComponent creates the adapter, but the worker's
		// message is handled on the main thread only after this callback returns, so the adapter
		// exists by then.
		initData();
		initComponent();
	}

	private void initData() {
		items = new ArrayList<BaseItem>();
		// With an empty token no request is made and the grid stays empty.
		if (!app.getToken().equals("")) {
			loadData();
		}
	}

	private void initComponent() {
		// The grid and pull view are looked up in the activity's view hierarchy, not in the view
		// inflated in onCreateView.
		mPullToRefreshView = (PullToRefreshView) activity
				.findViewById(R.id.main_pull_refresh_view);
		gridView = (GridView) activity.findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);
		adapter = new FavoriteAdapter(activity, items, gridView);
		gridView.setAdapter(adapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the fetch is started and the footer is marked complete at once;
		// completion does not wait for the network reply.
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
		// Same pattern as the footer: a one-second delay, then the header is released as soon as
		// the reload thread is started.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshData();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	private void refreshData() {
		// Reset before the thread starts, because the worker reads index when it builds the
		// request.
		index = 0;
		Log.i(TAG, "on refreshData");
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<BaseItem> objs = getFavoriteElementsFromServer(
						index, 10, 1, 0);

				if (objs != null) {
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}

				// Both null and empty collapse to null, so the handler keeps whatever list is
				// already shown.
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
				ArrayList<BaseItem> objs = getFavoriteElementsFromServer(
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
		// Advanced before the request, e.g. from 0 to 10, so the request asks for begin_index=10
		// with page_num=10; if nothing comes back the handler sets it back to 0.
		index += 10;
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<BaseItem> objs = getFavoriteElementsFromServer(
						index, 10, 1, 0);

				if (objs != null) {
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}

				// Only an empty list is turned into null here, which is what makes the handler
				// step index back.
				if (objs != null && objs.size() == 0) {
					objs = null;
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.obj = objs;
				msg.sendToTarget();

			}
		}).start();
	}

	/**
	 * 从服务器获取收藏列表，超时或失败时通知界面
	 */
	private ArrayList<BaseItem> getFavoriteElementsFromServer(int beginIndex,
			int pageNum, int sortType, int order) {
		// Every failure path returns this empty list, so callers see failure only as no items; the
		// timeout and error messages posted here tell the user why.
		ArrayList<BaseItem> messages = new ArrayList<BaseItem>();
		String url = "http://api3.drinkguide.example/"
				+ "rest/index.php?ac=getFavoriteElements&begin_index="
				+ beginIndex + "&page_num=" + pageNum + "&sort_type="
				+ sortType + "&order_type=" + order + "&user_id=" + userId + "&item_image_size_type="+imageSizeType;
		String response = HttpUrlConnectionUtils.get(url, "");
		// HttpUrlConnectionUtils reports a timeout by returning this exact string rather than by
		// throwing.
		if (response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			ItemsStruct struct;
			try {
				struct = mapper.readValue(response, ItemsStruct.class);
				// Boolean.valueOf gives true only for the text "true" in any letter case; any
				// other value, null included, is handled as a server error.
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					messages = struct.getItems();
				} else {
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
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// SubjectItem opens SubjectDetailsActivity with type 2, PhotoItem opens
		// ItemDetailsActivity with type 1, and any other item opens ItemDetailsActivity with type
		// 3; the type is set on the item before it is put in the Intent.
		BaseItem baseItem = items.get(position);
		if (baseItem instanceof SubjectItem) {
			Intent intent = new Intent(getActivity(),
					SubjectDetailsActivity.class);
			baseItem.setItem_type(2);
			intent.putExtra("base_item", baseItem);
			startActivity(intent);
		} else if (baseItem instanceof PhotoItem) {
			Intent intent = new Intent(getActivity(),
					ItemDetailsActivity.class);
			baseItem.setItem_type(1);
			intent.putExtra("base_item", baseItem);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					ItemDetailsActivity.class);
			baseItem.setItem_type(3);
			intent.putExtra("base_item", baseItem);
			startActivity(intent);
		}
	}
}
