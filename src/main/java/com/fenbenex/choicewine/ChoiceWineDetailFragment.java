/*
 * Shows the groups of wine labels that match the labels selected so far, for one of two selection
 * types, and requeries whenever that selection changes. When its activity is created it takes the
 * selection list held by the hosting ChoiceWineDetailActivity (the specialty or the amateur list,
 * by mSelectType), appends any label passed in its arguments, builds the adapter and runs a first
 * refresh. refreshData reads the selected tag ids, queries ChoiceWineDbManager on a worker thread,
 * and posts the result to mHandler tagged with a sequence number. The handler drops outdated
 * results, replaces the adapter data and reports the count back to the activity.
 */
package com.fenbenex.choicewine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenbenex.R;
import com.fenbenex.adapter.ChoiceWineDetailAdaper;
import com.fenbenex.bean.WineLabel;
import com.fenbenex.bean.WineLabelItem;
import com.fenbenex.bean.WineLabelStruct;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.util.manager.ChoiceWineDbManager;
import com.fenbenex.widget.AutoScrollListView;

import java.util.ArrayList;

/**
 * 查看选中标签下的分类详情
 */
public class ChoiceWineDetailFragment extends UmengCoutingBaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ChoiceWineDetailAdaper.ChoiceWineClickListener {
	private static final String TAG = "ChoiceWineFragment";
	private LinearLayout llBottomTip;
	private String strLastTime = "0";
	private String strToken;
	private SharedPreferences settings;
	private static final int REFRESH_WINE_DATA = 1;
	private ArrayList<WineLabel> mSelectLabels;
	private ChoiceWineDbManager mDbManager;
	private AutoScrollListView lvChoiceWine;
	
	private WineLabel mChoiceWine;
	
	private ChoiceWineDetailAdaper mAdapter;
	private ArrayList<WineLabelItem> mDatas;
	/**选择类型 0 特产，1业余*/
	private int mSelectType = 0;
	/**
	 * Passed to the adapter only in initData, so setColumnNum has effect only if called before
	 * onActivityCreated.
	 */
	private int mColumnNum = 4;//默认是4列
	/**
	 * Bundle key that carries mSelectType across recreation.
	 */
	private static final String KEY_SELECT_TYPE = "select_type";
	/**最近一次refreshData的序号，只在主线程读写*/
	private int mRefreshSeq = 0;

	public ChoiceWineDetailFragment() {}
	
	/**
	 * The system recreates fragments through the no-argument constructor, so this category
	 * survives recreation only through onSaveInstanceState.
	 */
	public ChoiceWineDetailFragment(int category) {
		this.mSelectType = category;
	}

	public static ChoiceWineDetailFragment newInstance() {
		return new ChoiceWineDetailFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Keeps the current value when the key is absent.
			mSelectType = savedInstanceState.getInt(KEY_SELECT_TYPE, mSelectType);
		}
		Log.i("test3 ChoiceWineFragment","onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_choice_wine_detail, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run first: initView sets mAdapter, and refreshData reads mSelectLabels and
		// mDbManager, all of which initData creates.
		initData();
		initView();
		refreshData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_SELECT_TYPE, mSelectType);
	}
	
	public ChoiceWineDbManager getChoiceWineDbManager() {
		return mDbManager;
	}
	
	public void setColumnNum(int num) {
		this.mColumnNum = num;
	}

	private void initView() {
		lvChoiceWine = (AutoScrollListView)getView().findViewById(R.id.lv_choice_wine);
		lvChoiceWine.setAdapter(mAdapter);
		lvChoiceWine.setOnItemClickListener(this);
		//列表滚动监听，控制回到顶部按钮的显示
		lvChoiceWine.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			
			/** 
			 * 此方法会在滚动期间重复被调用
			 * firstVisibleItem:当前第一个可见view的下标 
			 * visibleItemCount:可见的个数
			 * totalItemCount:总个数
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Called repeatedly while scrolling: while item 0, 1 or 2 is first on screen the
				// activity is told true, and from item 3 on it is told false, both tagged with the
				// selection type.
				if (firstVisibleItem < 3) {
					((ChoiceWineDetailActivity)getActivity())
					.showToTop(true, mSelectType);
				} else {
					((ChoiceWineDetailActivity)getActivity())
					.showToTop(false, mSelectType);
				}
			}
		});
		
		llBottomTip = (LinearLayout)getView().findViewById(R.id.ll_bottom_tip);
	}
	
	public void setListSelection(int position) {
		// Calls made before initView has found the list are ignored.
		if (lvChoiceWine != null) {
			lvChoiceWine.requestPositionToScreen(position, false);
		}
	}

	private void initData() {
		if (mSelectType == 0) {
			// This is the activity's own list, not a copy, so every add or remove in this fragment
			// also changes the activity's selection.
			mSelectLabels = ((ChoiceWineDetailActivity)getActivity()).mSelectSpecialtyLabels;
		} else {
			mSelectLabels = ((ChoiceWineDetailActivity)getActivity()).mSelectAmateurLabels;
		}
		//获取点击某个类型后传过来的值，从Argument里得到
		Bundle bundle = getArguments();
		if (bundle != null) {
			mChoiceWine = (WineLabel)bundle.get("choice_wine");
			// The label that was clicked to open this screen joins the shared selection.
			mSelectLabels.add(mChoiceWine);
		}
		settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		strToken = settings.getString("token", "");
		mDatas = new ArrayList<WineLabelItem>();
		mAdapter = new ChoiceWineDetailAdaper(getActivity(), mDatas);
		mAdapter.setOnChoiceItemClickListener(this);
		mAdapter.setColumnNum(mColumnNum);
		mDbManager = ChoiceWineDbManager.getInstance();
	}
	
	public void refreshData() {
		// The tag ids are copied into an array on the main thread, so the worker reads a fixed
		// snapshot while the list may change.
		final int[] ids = new int[mSelectLabels.size()];
		for (int i=0; i < ids.length; i++) {
			ids[i] = mSelectLabels.get(i).getTag_id();
		}
		// Each call takes a new number, and the handler accepts only the newest. For example, two
		// quick calls get seq 1 and 2, so the result for 1 is dropped even if it arrives first.
		final int seq = ++mRefreshSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				WineLabelStruct struct;
				if (mSelectType == 0) {
					struct = mDbManager.getSpecialtyDetail(ids);
				} else {
					struct = mDbManager.getAmateurDetail(ids);
				}
				// A null result posts nothing, so the list and the bottom tip stay as they were.
				if (struct != null) {
					Message msg = mHandler.obtainMessage(REFRESH_WINE_DATA);
					msg.obj = struct;
					msg.arg1 = seq;
					msg.sendToTarget();	
				}	
			}
		}).start();
	}
	
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_WINE_DATA:
				// Results from superseded refreshes, or results that arrive after the fragment has
				// left its activity, are ignored.
				if (msg.arg1 != mRefreshSeq || getActivity() == null) {
					break;
				}
				if (msg.obj != null) {
					WineLabelStruct struct = (WineLabelStruct)msg.obj;
					//每次刷新都先清空mDatas全部数据
					mDatas.clear();
					ArrayList<WineLabelItem> datas = struct.getData();
					if (datas != null) {
						for (WineLabelItem wine : datas) {
							mDatas.add(wine);
						}
					}
					// The adapter was built on this same mDatas list, so changing it and then
					// notifying is enough to redraw.
					mAdapter.notifyDataSetChanged();
					Log.i("test3 count", struct.getCount()+"");
					((ChoiceWineDetailActivity)getActivity()).updateResultCount(struct.getCount());
					lvChoiceWine.setBackgroundColor(Color.parseColor("#f5f1ee"));
				}
				// The bottom tip is shown only when the refresh produced no items.
				if (mDatas.size() == 0) {
					llBottomTip.setVisibility(View.VISIBLE);
				} else {
					llBottomTip.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	//暂未处理任何消息
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	public void reLoadData() {
		
	}
	
	/**
	 * Removes the label by equality and requeries, and it requeries even when the label was not in
	 * the list.
	 */
	public void reSelect(WineLabel label){
		mSelectLabels.remove(label);
		refreshData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	
	/**
	 * Adds the label to the shared selection and requeries.
	 */
	public void selectWineLabel(WineLabel choiceWine) {
		mSelectLabels.add(choiceWine);
		refreshData();
	}
	
	/**
	 * 从数据库获取当前选择类型对应的标签
	 */
	public ArrayList<WineLabel> getWineLabels() {
		// Before initData has run there is no manager, so an empty list is returned.
		if (mDbManager == null) {
			return new ArrayList<WineLabel>();
		}
		return mDbManager.getSpecialtyDetail(mSelectType);
	}

	@Override
	public void onChoiceItemClick(int position, int childPosition) {
		// Both indices are checked against the current data, so clicks outside the bounds do
		// nothing.
		if (mDatas != null && mDatas.size() > position && mDatas.get(position) != null) {
			if (mDatas.get(position).getDatas() != null && mDatas.get(position).getDatas().size() > childPosition) {
				//选中对应的标签
				WineLabel choiceWine = mDatas.get(position).getDatas().get(childPosition);
				((ChoiceWineDetailActivity)getActivity()).onChoiceItemClick(choiceWine);
				//选中的酒也要进行显示
				mSelectLabels.add(choiceWine);
				Log.i("test3 onChoiceItemClick size", mSelectLabels.size()+"");
				refreshData();
			}
		}
	}

}
