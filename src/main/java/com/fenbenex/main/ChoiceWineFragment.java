/*
 * Shows a grid of WineLabel items read from ChoiceWineDbManager and opens ChoiceWineDetailActivity
 * for a tapped item. When the activity is created it builds the list and adapter, configures the
 * grid, then starts a worker thread whose non-empty result goes through mHandler, which refills
 * the adapter's list and hides the loading view. updateWineLable lets the host either show the
 * loading view or trigger a reload.
 */
package com.fenbenex.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenbenex.R;
import com.fenbenex.adapter.ChoiceWineAdaper;
import com.fenbenex.bean.WineLabel;
import com.fenbenex.choicewine.ChoiceWineDetailActivity;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.util.manager.ChoiceWineDbManager;

import java.util.ArrayList;

/**
 * 精选葡萄酒
 */
public class ChoiceWineFragment extends UmengCoutingBaseFragment implements
		OnItemClickListener {
	private static final String TAG = "ChoiceWineFragment";
	private String strToken;
	private SharedPreferences settings;
	private GridView gridChoiceWine;
	private String strLastTime = "0";
	private ChoiceWineAdaper mAdapter;
	private ArrayList<WineLabel> mDatas;
	private ChoiceWineDbManager mDbManager;
	private int mColumnNum = 4;

	public static ChoiceWineFragment newInstance() {
		return new ChoiceWineFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_choice_wine, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: initData creates mDatas and mAdapter, initView attaches that adapter to
		// the grid, and only then may refreshData deliver data into them.
		super.onActivityCreated(savedInstanceState);
		initData();
		initView();
		refreshData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	private LinearLayout llLoading;
	private void initView() {
		gridChoiceWine = (GridView) getView().findViewById(R.id.grid_choice_wine);
		gridChoiceWine.setNumColumns(mColumnNum);
		gridChoiceWine.setVerticalSpacing(20);
		gridChoiceWine.setCacheColorHint(0);
		gridChoiceWine.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridChoiceWine.setOnItemClickListener(this);
		gridChoiceWine.setAdapter(mAdapter);
		gridChoiceWine.setOnItemClickListener(this);
		gridChoiceWine.setHorizontalScrollBarEnabled(false);
		gridChoiceWine.setVerticalScrollBarEnabled(false);
		
		llLoading = (LinearLayout)getView().findViewById(R.id.ll_loading);
	}

	/**
	 * mColumnNum is only read in initView, so a new count takes effect only if this runs before
	 * onActivityCreated; the default is 4.
	 */
	public void setColumnNum(int num){
		mColumnNum = num;
	}

	private void initData() {
		settings = getActivity().getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		strToken = settings.getString("token", "");
		// The adapter is given this list instance, and the handler refills it in place, so it must
		// not be reassigned later.
		mDatas = new ArrayList<WineLabel>();
		int position = (int) (20 * Math.random());
		mAdapter = new ChoiceWineAdaper(getActivity(), mDatas);
		
		mDbManager = ChoiceWineDbManager.getInstance();
		
	}

	/**
	 * Acts only while the fragment is visible to the user. True shows the loading view, and false
	 * reloads from the database.
	 */
	public void updateWineLable(boolean update){
		if (getUserVisibleHint()) {
			if(update){
				llLoading.setVisibility(View.VISIBLE);
			}else{
				refreshData();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void reLoadData() {
	}
	
	/**
	 * The query runs on a new thread, off the caller's thread. A null or empty result posts
	 * nothing, so the grid keeps its old items and a visible loading view stays shown.
	 */
	public void refreshData() {
		new Thread(new Runnable() {
			public void run() {
				ArrayList<WineLabel> infos = ChoiceWineDbManager.getInstance()
						.getSpecialty();
				if (infos != null && infos.size() > 0) {
					// WINE_FRAGMENT_HANDLER_DATE and REFRESH_WINE_DATA are both 1, and that is
					// what routes this message to the refill case; they must stay equal.
					Message msg = mHandler.obtainMessage(WINE_FRAGMENT_HANDLER_DATE);
					msg.obj = infos;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	private static final int REFRESH_WINE_DATA = 1;
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * refills posted from the worker thread run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_WINE_DATA:
				if (msg.obj != null) {
					ArrayList<WineLabel> datas = (ArrayList<WineLabel>) msg.obj;
					// Copies into the existing list rather than assigning, so the adapter and
					// mDatas keep sharing the same contents.
					mDatas.clear();
					for (WineLabel wine : datas) {
						mDatas.add(wine);
					}
					mAdapter.notifyDataSetChanged();
				}
				if(llLoading!=null && llLoading.getVisibility() == View.VISIBLE){
					llLoading.setVisibility(View.INVISIBLE);
				}
				
				
				break;
			
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position outside the current list, or a null entry, opens nothing.
		if (mDatas != null && mDatas.size() > position && mDatas.get(position) != null) {
			Intent intent = new Intent(getActivity(),
					ChoiceWineDetailActivity.class);
			// The WineLabel goes in as an extra under "choice_wine", so it must be Parcelable or
			// Serializable.
			intent.putExtra("choice_wine", mDatas.get(position));
			getActivity().startActivity(intent);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared manager taken in initData; the null check covers destruction before
		// initData ran.
		if (mDbManager != null) {
			mDbManager.onDestroy();
		}
	}
	
	private static final int WINE_FRAGMENT_HANDLER_DATE = 1;
}
