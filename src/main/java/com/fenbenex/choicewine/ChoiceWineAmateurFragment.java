/*
 * Shows groups of wine labels in an auto-scrolling list. refreshData loads them on a new
 * background thread from the ChoiceWineDbManager singleton and posts the result to mHandler, which
 * refills mDatas on the handler's thread, notifies the adapter and shows a bottom tip when the
 * list is empty. onActivityCreated runs initData, initView and refreshData in that order, so the
 * adapter and the tip view exist before any result arrives. Tapping a label inside a group opens
 * ChoiceWineDetailActivity with that label under the same "choice_wine" key that initData reads
 * from the arguments.
 */
package com.fenbenex.choicewine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.widget.AutoScrollListView;

import java.util.ArrayList;

public class ChoiceWineAmateurFragment extends UmengCoutingBaseFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ChoiceWineDetailAdaper.ChoiceWineClickListener{
	private SharedPreferences settings;
	private String strLastTime = "0";
	private String strToken;

	/**
	 * Labels chosen so far: the argument label, plus any added by selectWineLabel, minus any
	 * removed by reSelect.
	 */
	private ArrayList<WineLabel> mSelectLabels = new ArrayList<WineLabel>();
	private AutoScrollListView lvChoiceWine;
	private ArrayList<WineLabelItem> mDatas;//标签集合
	private ChoiceWineDetailAdaper mAdapter;
	private WineLabel mChoiceWine;

	private LinearLayout llBottomTip;

	/**
	 * Set only by the int constructor; a fragment the system rebuilds through the no-argument
	 * constructor keeps 1.
	 */
	private int mCategory = 1;
	private ChoiceWineDbManager mDbManager;
	
	private static final String TAG = "ChoiceWineAmateurFragment";

	private static final int REFRESH_WINE_DATA = 1;
	// 布局排列列数
	private int mColumnNum = 4;
	/**
	 * A no-argument Handler binds to the Looper of the thread creating the fragment, normally the
	 * main thread, so the list and views are touched there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_WINE_DATA:
				// A null payload leaves mDatas as it was, yet the empty-tip check below still
				// runs.
				if(msg.obj!=null){
					WineLabelStruct struct = (WineLabelStruct)msg.obj;
					// Cleared and refilled in place, so mDatas stays the same list instance given
					// to the adapter in initData.
					mDatas.clear();
					ArrayList<WineLabelItem> datas =struct.getData();
					if(datas!=null){
					for(WineLabelItem wine:datas){
						mDatas.add(wine);
						
						Log.i("wine icon_path", JsonUtils.genJson(wine)+"");
						
						
					}
				}
				mAdapter.notifyDataSetChanged();
				}
				// E.g. a struct whose data is null leaves the list empty and shows the tip.
				if(mDatas.size()==0){
					llBottomTip.setVisibility(View.VISIBLE);
				}else{
					llBottomTip.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 默认构造方法
	 */
	public ChoiceWineAmateurFragment() {

	}

	public ChoiceWineAmateurFragment(int category) {
		this.mCategory = category;
	}

	public static ChoiceWineAmateurFragment newInstance() {
		return new ChoiceWineAmateurFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("test3 ChoiceWineFragment", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_choice_wine_detail, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs the adapter made by initData, and getView() is available here because
		// onCreateView has already run.
		initData();
		initView();
		refreshData();
	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	public ChoiceWineDbManager getChoiceWineDbManager() {
		return ChoiceWineDbManager.getInstance();
	}

	/**
	 * Only read once, in initData, so it must be set before onActivityCreated to reach the
	 * adapter.
	 */
	public void setColumnNum(int num) {
		this.mColumnNum = num;
	}

	private void initView() {
		lvChoiceWine = (AutoScrollListView) getView().findViewById(R.id.lv_choice_wine);
		lvChoiceWine.setAdapter(mAdapter);
		lvChoiceWine.setOnItemClickListener(this);
		lvChoiceWine.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(
					AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		llBottomTip = (LinearLayout) getView().findViewById(R.id.ll_bottom_tip);
	}
	
	/**
	 * Guards calls made before initView has found the list.
	 */
	public void setListSelection(int position){
		if(lvChoiceWine!=null){
			lvChoiceWine.requestPositionToScreen(position, true);
		}
	}

	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A bundle without "choice_wine" adds a null entry to mSelectLabels; no bundle leaves
			// it empty.
			mChoiceWine = (WineLabel) bundle.get("choice_wine");
			mSelectLabels.add(mChoiceWine);
		}
		settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Token read from the private "settings" preferences, empty when never stored.
		strToken = settings.getString("token", "");
		mDatas = new ArrayList<WineLabelItem>();
		mAdapter = new ChoiceWineDetailAdaper(getActivity(), mDatas);
		mAdapter.setOnChoiceItemClickListener(this);
		mAdapter.setColumnNum(mColumnNum);
		mDbManager = ChoiceWineDbManager.getInstance();
	}
	
	public void refreshData() {
		
		// Each call starts its own thread; overlapping loads post in the order they finish, so the
		// last to arrive is what stays on screen. A null result posts nothing and the old list
		// stays.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				WineLabelStruct struct = ChoiceWineDbManager.getInstance().getAmateurDetail(null);
				if(struct!=null){
					Message msg = mHandler.obtainMessage(REFRESH_WINE_DATA);
					msg.obj = struct;
					msg.sendToTarget();
				}
				
			}
		}).start();

		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void reSelect(WineLabel label){
		// Removes only the first entry equal to label.
		mSelectLabels.remove(label);
		refreshData();
	}
	public void reLoadData() {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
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

	public void selectWineLabel(WineLabel choiceWine) {
		// Duplicates are allowed; the same label can be added twice.
		mSelectLabels.add(choiceWine);
		refreshData();
	}

	@Override
	public void onChoiceItemClick(int position, int childPosition) {
		// Every index is range-checked, so a tap on a stale position, e.g. position 3 with three
		// groups, does nothing.
		if (mDatas != null && mDatas.size() > position
				&& mDatas.get(position) != null
				&& mDatas.get(position).getDatas() != null
				&& mDatas.get(position).getDatas().size() > childPosition
				&& mDatas != null && mDatas.size() > position
				&& mDatas.get(position) != null) {
			WineLabel choiceWine = mDatas.get(position).getDatas().get(childPosition);
			Intent intent = new Intent(getActivity(),ChoiceWineDetailActivity.class);
			intent.putExtra("choice_wine", choiceWine);
			intent.putExtra("select", 1);
			getActivity().startActivity(intent);
		}
	}
}
