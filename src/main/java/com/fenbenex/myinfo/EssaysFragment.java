/*
 * A fragment that shows one user's items from the server in a pull-to-refresh grid, ten at a time.
 * When the activity is created it loads the first page; pulling down reloads from offset 0, and
 * pulling up appends the next ten. Each fetch runs getFavoriteElementsFromServer on a new thread
 * and sends its list to mUIHandler under a what code. The handler then changes the adapter on the
 * main thread. The shared `index` field holds the offset that every fetch reads. It is reset by
 * refreshData, advanced by loadMoreData and rolled back by the handler when a page comes back
 * empty.
 */
package com.fenbenex.myinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.adapter.ImageAndTextListAdapter;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.PhotoItem;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.util.ArrayList;

public class EssaysFragment extends UmengCoutingBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, Constants {

	private static final String TAG = "FavoriteFragment";
	/**
	 * Handed to the adapter in initComponent; onItemClick reads it by grid position to find the
	 * tapped item.
	 */
	private ArrayList<BaseItem> items;
	private ImageAndTextListAdapter adapter;
	private ProgressBar pdTips;
	private TextView tvTipText;
	private RelativeLayout rlTips;
	/**
	 * Offset of the page to request: 0 for the first page, then 10, 20, and so on, as loadMoreData
	 * and the handler adjust it.
	 */
	private int index;
	PullToRefreshView mPullToRefreshView;
	GridView gridView;
	private int userId;
	/**
	 * Sent to the server as the image size type; it becomes 200 when the fragment has no
	 * arguments.
	 */
	private int imageSizeType;
	private Activity activity;
	/**
	 * What codes for mUIHandler; CONNECTION_TIME_OUT is sent from inside the fetch method rather
	 * than from the threads that call it.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int CONNECTION_TIME_OUT = 3;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment, normally the main thread, where the adapter and views may be changed.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// A null list on first load leaves the tip area showing the no-record text with its
			// spinner hidden; a list replaces the adapter contents and hides the tips.
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<BaseItem> objs = (ArrayList<BaseItem>) msg.obj;
					adapter.clear();
					for (BaseItem item : objs) {
						adapter.add(item);
					}
					rlTips.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					tvTipText.setText(R.string.no_record);
					pdTips.setVisibility(View.INVISIBLE);
				}
				break;
			// Only a non-null list replaces the contents, so an empty refresh keeps the items
			// already shown.
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<BaseItem> objs = (ArrayList<BaseItem>) msg.obj;
					adapter.clear();
					for (BaseItem item : objs)
						adapter.add(item);
					adapter.notifyDataSetChanged();
				}
				break;
			// Appends without clearing. For example, a pull that asked for offset 20 and got
			// nothing sets index back to 10, so the next pull asks for 20 again.
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<BaseItem> com = (ArrayList<BaseItem>) msg.obj;
					for (BaseItem comment : com)
						adapter.add(comment);
				} else {
					// Nothing came: the next pull asks for the same page again.
					index -= 10;
				}
				adapter.notifyDataSetChanged();
				break;
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(activity);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The values go into the arguments bundle, which the framework keeps when it re-creates the
	 * fragment; onCreate reads them back under the same keys.
	 */
	static EssaysFragment newInstance(int userId, int imgSizeType) {
		EssaysFragment newFragment = new EssaysFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("user_id",userId);
		bundle.putInt("img_size_type", imgSizeType);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TestFragment-----onCreate");
		Bundle bundle = this.getArguments();
		// Without arguments the user id is -1 and the image size type is 200.
		userId = bundle != null ? bundle.getInt("user_id") : -1;
		imageSizeType = bundle != null ? bundle.getInt("img_size_type") : 200;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
		// Only the tip views are looked up in the inflated layout; the grid and pull view are
		// found through the activity in initComponent.
		View v = inflater.inflate(R.layout.favorite_fragment, container, false);
		rlTips = (RelativeLayout) v.findViewById(R.id.rl_tips);
		tvTipText = (TextView) v.findViewById(R.id.pulldown_header_text);
		pdTips = (ProgressBar) v.findViewById(R.id.pulldown_header_loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initData creates the list before initComponent wraps it in the adapter,
		// and loadData needs both the adapter and rlTips.
		activity = getActivity();
		initData();
		initComponent();
		loadData();
	}

	private void initData() {
		items = new ArrayList<BaseItem>();
	}

	private void initComponent() {
		mPullToRefreshView = (PullToRefreshView) activity
				.findViewById(R.id.main_pull_refresh_view);
		gridView = (GridView) activity.findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);
		// The adapter is built over the same items list that onItemClick indexes.
		adapter = new ImageAndTextListAdapter(activity, items, gridView);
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
		// After a one-second delay the fetch thread is started and the footer is marked complete
		// at once, without waiting for the network result.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) { // /////////主要的刷新函数
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshData();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	private void refreshData() {
		// The thread reads the field when it runs, so index must be reset before the thread
		// starts.
		index = 0;
		Log.i(TAG, "on refreshData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Asks for 10 items from offset index, with sort type 1 and order 0.
				ArrayList<BaseItem> objs = getFavoriteElementsFromServer(index,
						10, 1, 0);
				if (objs != null)
					Log.i(TAG, "on loadData objs size : " + objs.size());
				// An empty list becomes null so the handler keeps the current items.
				if (objs.size() == 0)
					objs = null;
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
				ArrayList<BaseItem> objs = getFavoriteElementsFromServer(index,
						10, 1, 0);
				if (objs != null)
					Log.i(TAG, "on loadData objs size : " + objs.size());
				// Both null and empty become null, which the handler shows as the no-record tip.
				if (objs == null || objs.size() == 0)
					objs = null;
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = objs;
				msg.sendToTarget();
			}

		}).start();
	}

	private void loadMoreData() {
		// Advanced before the thread starts; from 0 it becomes 10, so the request covers items 10
		// to 19.
		index += 10;
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<BaseItem> objs = getFavoriteElementsFromServer(index,
						10, 1, 0);
				if (objs != null)
					Log.i(TAG, "on loadData objs size : " + objs.size());
				// An empty page becomes null, and the handler then takes back this advance of 10.
				if (objs != null && objs.size() == 0)
					objs = null;
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.obj = objs;
				msg.sendToTarget();
			}

		}).start();
	}

	/**
	 * Runs on a worker thread and returns an empty list on a timeout, a parse error or a
	 * server-reported failure. In the last two cases the caller cannot tell the outcome from an
	 * empty page. On a timeout it also sends CONNECTION_TIME_OUT itself. On a failure it posts an
	 * alert to the main thread, because dialogs must be built there.
	 */
	private ArrayList<BaseItem> getFavoriteElementsFromServer(int beginIndex,
			int pageNum, int sortType, int order) {
		ArrayList<BaseItem> messages = new ArrayList<BaseItem>();
		String strJson = HttpUrlConnectionUtils.get(
				"http://api.photoapp.example/rest/index.php?ac=getFavoriteElements" + "&begin_index=" + beginIndex + "&page_num="
						+ pageNum + "&sort_type=" + sortType + "&order_type="
						+ order + "&user_id=" + userId + "&item_image_size_type="
						+ imageSizeType, "");
		// HttpUrlConnectionUtils.get reports a timeout by returning this exact string instead of a
		// body.
		if (strJson.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ItemsStruct struct = null;
				struct = mapper.readValue(strJson, ItemsStruct.class);
				// The success flag arrives as text; Boolean.valueOf gives true only for "true",
				// ignoring case.
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					messages = struct.getItems();
				} else {
					// Concatenating onto "" yields text even if the error description is null; it
					// then reads "null".
					final String errorDes = "" + struct.getError_des();
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity,R.style.MyHoloDialog);
					builder.setTitle("提示");
					builder.setMessage(errorDes);
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
						}
					});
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
			long arg3) {
		BaseItem baseItem = items.get(position);
		// The item type set before launching depends on the subclass: 2 for SubjectItem (subject
		// screen), 1 for PhotoItem and 3 for any other item (item screen).
		if (baseItem instanceof SubjectItem) {
			Intent intent = new Intent(getActivity(), SubjectDetailsActivity.class);
			baseItem.setItem_type(2);
			intent.putExtra("base_item", baseItem);
			startActivity(intent);
		}
		else if(baseItem instanceof PhotoItem)
		{
			Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
			baseItem.setItem_type(1);
			intent.putExtra("base_item", baseItem);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
			baseItem.setItem_type(3);
			intent.putExtra("base_item", baseItem);
			startActivity(intent);
		}
	}

}
