/*
 * Shows a user's subject images in a grid with pull-down refresh and pull-up paging, fetching each
 * page of 10 from the REST API on a worker thread. The user id and image size travel in the
 * fragment arguments from newInstance to onCreate. loadData, refreshData and loadMoreData each
 * start a thread that calls getImagesFromSubjectByUserFromServer and posts the list to mUIHandler,
 * which fills the adapter. The shared index field holds the begin offset: refresh resets it to 0,
 * paging adds 10, and an empty page takes the 10 back.
 */
package com.fenbenex.myinfo;

import android.app.Activity;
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
import com.fenbenex.R;
import com.fenbenex.adapter.SubjectImageAdapter;
import com.fenbenex.bean.myinfo.SubjectImage;
import com.fenbenex.bean.myinfo.SubjectImageStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.util.ArrayList;

public class ImagesFragment extends UmengCoutingBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, Constants {

	private static final String TAG = "ImagesFragment";

	private static final int CONNECTION_TIME_OUT = 3;
	protected static final int ERRORS = 4;

	private Activity activity;

	private ArrayList<SubjectImage> images;
	private SubjectImageAdapter adapter;

	private int userId;
	/**
	 * Offset of the page being requested; changed on the UI side and read by the worker threads
	 * when they build the URL.
	 */
	private int index;
	private int imageSizeType;
	private RelativeLayout rlTips;
	private TextView tvTipText;
	private ProgressBar pdTips;

	static ImagesFragment newInstance(int userId, int imageSizeType) {
		ImagesFragment newFragment = new ImagesFragment();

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
		// Without arguments the fragment falls back to user -1 and size type 200.
		userId = args != null ? args.getInt("user_id") : -1;
		imageSizeType = args != null ? args.getInt("img_size_type") : 200;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
		View view = inflater.inflate(R.layout.favorite_fragment, container, false);
		rlTips = (RelativeLayout) view.findViewById(R.id.rl_tips);
		tvTipText = (TextView) view.findViewById(R.id.pulldown_header_text);
		pdTips = (ProgressBar) view.findViewById(R.id.pulldown_header_loading);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// initData starts the first request before initComponent builds the adapter; when
		// mUIHandler runs on the UI thread, the result can only be handled after this method
		// returns, by which time adapter exists.
		initData();
		initComponent();
	}

	private void initData() {
		images = new ArrayList<SubjectImage>();
		loadData();
	}

	GridView gridView;
	PullToRefreshView mPullToRefreshView;

	private void initComponent() {
		// These views are looked up in the activity's view tree, not in the view returned by
		// onCreateView.
		mPullToRefreshView = (PullToRefreshView) activity.findViewById(R.id.main_pull_refresh_view);

		gridView = (GridView) activity.findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);
		adapter = new SubjectImageAdapter(activity, images, gridView);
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
		// After a 1 s delay on the UI thread, loadMoreData starts its thread and the footer is
		// closed at once, before the page arrives.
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
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshData();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	private void refreshData() {
		// index is set before the thread starts, so the request asks for begin_index 0.
		index = 0;
		Log.i(TAG, "on refreshData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Arguments: begin offset, 10 items per page, sort type 1, order 0.
				ArrayList<SubjectImage> objs = getImagesFromSubjectByUserFromServer(index, 10, 1, 0);
				if (objs != null) {
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}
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
				ArrayList<SubjectImage> objs = getImagesFromSubjectByUserFromServer(index, 10, 1, 0);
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
		// Example: after the first page index goes from 0 to 10, so the next request starts at
		// item 10.
		index += 10;
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<SubjectImage> objs = getImagesFromSubjectByUserFromServer(index, 10, 1, 0);
				if (objs != null) {
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}
				// An empty page is turned into null, which makes the handler roll index back.
				if (objs != null && objs.size() == 0) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	private ArrayList<SubjectImage> getImagesFromSubjectByUserFromServer(int beginIndex, int pageNum, int sortType, int order) {
		ArrayList<SubjectImage> messages = new ArrayList<SubjectImage>();
		String response = HttpUrlConnectionUtils.get("http://api3.app.example/rest/index.php" + "?ac=getImagesFromSubjectByUser" + "&begin_index=" + beginIndex + "" + "&page_num="
				+ pageNum + "" + "&sort_type=" + sortType + "&order_type=" + order + "" + "&user_id=" + userId + "&item_image_size_type=" + imageSizeType, "");
		// A timeout posts code 3 and returns the empty list, so the caller also posts a null
		// result; on a first load the tip then shows the no-record text behind the timeout dialog.
		if (response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				SubjectImageStruct struct = mapper.readValue(response, SubjectImageStruct.class);
				// Success is true only for the text "true", ignoring case; otherwise the server's
				// error text goes out with code 4.
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					messages = struct.getImages();
				} else {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct.getError_des();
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

	/**
	 * These codes share mUIHandler with CONNECTION_TIME_OUT (3) and ERRORS (4), so all five must
	 * stay distinct.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_LOAD_DATA = 0;

	/**
	 * Created with the fragment, so it dispatches on the looper of the constructing thread;
	 * workers pass results through it because the adapter and views must be touched on the UI
	 * thread.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					ArrayList<SubjectImage> objs = (ArrayList<SubjectImage>) msg.obj;

					// A first load replaces whatever the adapter held and hides the loading tip.
					adapter.clear();
					for (SubjectImage f : objs) {
						adapter.add(f);
					}
					rlTips.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					// Null means no items or a failed request: the tip stays visible with the
					// no-record text and its spinner hidden.
					tvTipText.setText(R.string.no_record);
					pdTips.setVisibility(View.INVISIBLE);
				}
				break;

			case WHAT_DID_REFRESH:
				// A failed refresh keeps the current items on screen.
				if (msg.obj != null) {
					ArrayList<SubjectImage> objs = (ArrayList<SubjectImage>) msg.obj;

					adapter.clear();
					for (SubjectImage f : objs) {
						adapter.add(f);
					}
					adapter.notifyDataSetChanged();
				}
				break;

			case WHAT_DID_MORE:
				if (msg.obj != null) {
					ArrayList<SubjectImage> objs = (ArrayList<SubjectImage>) msg.obj;
					for (SubjectImage f : objs) {
						adapter.add(f);
					}
				} else {
					// Nothing came: the next pull asks for the same page again.
					index -= 10;
				}
				// Runs in both branches, so the grid redraws after every paging result.
				adapter.notifyDataSetChanged();
				break;

			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(activity);
				break;


			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		// Reads the tapped entry from images by its grid position.
		SubjectImage image = images.get(position);
	}
}
