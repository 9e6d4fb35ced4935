/*
 * Lists the wines that match the labels passed in the intent, loading them page by page from a
 * remote API. On creation it reads the selected labels and the selection type from the intent,
 * titles the screen with the label names and starts a first load. getSearchWines gets the full
 * list of matching wine ids from ChoiceWineDbManager once and cuts a page of at most PAGE_NUM ids
 * from it. It logs a filter event, fetches that page over HTTP on a worker thread and posts the
 * parsed items to mHandler. The handler replaces the list on refresh or appends to it on
 * load-more, then sets the has-more flag from the page size.
 */
package com.fenbenex.choicewine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.adapter.ChoiceWineResultAdapter;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.WineLabel;
import com.fenbenex.bean.choice.ChoiceWineResultStruct;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.manager.ChoiceWineDbManager;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选中标签下搜到的酒
 */
public class ChoiceWineResultActivity extends BaseActivity implements View.OnClickListener, 
	AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "ChoiceWineResultActivity";
	private Button btnBack;
	private TextView tvTitle;
	private PullToRefreshListView ptrvContent;
	private ArrayList<SubjectItem> mDatas;
	private ChoiceWineResultAdapter mAdapter;
	private ArrayList<WineLabel> mSelectLabels;
	private ChoiceWineDbManager mDbManager;
	/**
	 * Held so the worker thread can pass a context to the analytics call.
	 */
	private static Context mContext;
	/**
	 * Size of each requested page, and also the limit the handler compares a page against to
	 * decide if more data exists.
	 */
	private static final int PAGE_NUM = 20;
	private String mWineIds = "";
	/**
	 * 该选择对应所有条件下的wineId
	 */
	private ArrayList<Integer> mAllWineIds;
	/**
	 * 连接超时处理
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	/**
	 * Posted both with the failing struct and with no payload, and the handler only ends the pull
	 * indicators for it.
	 */
	private static final int ERRORS = 2;
	private static final int MESSAGE_REFRESH_DATA = 3;
	private static final int MESSAGE_lOAD_MORE_DATA = 4;
	
	/**选择类型 0 特产，1业余*/
	private int mSelectType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_wine_result);
		// Set before the first load, because the worker thread started by loadData reads it.
		mContext = this;
		// initData must come first: initView builds the title from mSelectLabels and attaches
		// mAdapter, and loadData needs mDbManager.
		initData();
		initView();
		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void initView() {
		ptrvContent = (PullToRefreshListView)findViewById(R.id.ptrv_choice_wine);
		ptrvContent.getRefreshableView().setOnItemClickListener(this);
		ptrvContent.getRefreshableView().setAdapter(mAdapter);
		ptrvContent.getRefreshableView().setOnItemClickListener(this);
		ptrvContent.setOnRefreshListener(this);
		btnBack = (Button)findViewById(R.id.btnBack);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		btnBack.setOnClickListener(this);
		
		//标题显示
		String title = "";
		// Names are joined with commas and no trailing comma, so labels A, B and C give "A,B,C". A
		// null or empty selection gives "".
		if (mSelectLabels != null) {
			for (int i=0; i < mSelectLabels.size(); i++) {
				WineLabel label = mSelectLabels.get(i);
				if (i == mSelectLabels.size()-1) {
					title += label.getName();
				} else {
					title += label.getName() + ",";
				}
			}
		}
		Log.i("test3.. mSelectLabel.size", (mSelectLabels == null ? 0 : mSelectLabels.size())+"");
		Log.i("test3.. title", title);
		tvTitle.setText(title);
	}
	
	private void initData() {
		mDatas = new ArrayList<SubjectItem>();
		mAdapter = new ChoiceWineResultAdapter(this, mDatas);
		//从intent里获取选中的标签
		mSelectLabels = (ArrayList<WineLabel>) getIntent().getSerializableExtra("select_label");
		// Defaults to type 0 when the extra is absent.
		mSelectType = getIntent().getIntExtra("select_type", 0);
		mDbManager = ChoiceWineDbManager.getInstance();
		mAllWineIds = new ArrayList<Integer>();
	}
	
	private void loadData() {
		getSearchWines(true);
	}
	
	/**
	 * 刷新搜到的酒
	 * @param isRefresh 是否为刷新数据    false为加载更多数据
	 */
	private void getSearchWines(final boolean isRefresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String wineEventUment = "";
				// Both event strings start from the type name, and only the data string then gets
				// label names added.
				if (mSelectType == 0) {
					wineEventUment = "达人";
				} else {
					wineEventUment = "屌丝";
				}
				String wineEventid = "";
				if (mSelectType == 0) {
					wineEventid = "达人";
				} else {
					wineEventid = "屌丝";
				}
				//先获取所有符合的wineId
				if (mAllWineIds == null || mAllWineIds.size() == 0) {
					int[] ids = new int[mSelectLabels == null ? 0 : mSelectLabels.size()];
					for (int i=0; i < ids.length; i++) {
						ids[i] = mSelectLabels.get(i).getTag_id();
						// Label names are appended only on the call that fills the id list. For
						// example, type 0 with labels X and Y gives "达人_X_Y", but later page
						// requests send just "达人".
						wineEventUment += "_" + mSelectLabels.get(i).getName();
					}
					mAllWineIds = mDbManager.getResultWineIds(mSelectType, ids);
				}
				String wineIds = "";
				// A refresh takes the first min(size, PAGE_NUM) ids: 45 ids give ids 0 to 19, and
				// 7 ids give all 7. Each id is followed by a comma, for example "3,7,".
				if (isRefresh) {
					if (mAllWineIds.size() < PAGE_NUM) {
						for (int i=0; i < mAllWineIds.size(); i++) {
							wineIds += mAllWineIds.get(i) + ",";
						}
					} else {
						for (int i=0; i < PAGE_NUM; i++) {
							wineIds += mAllWineIds.get(i) + ",";
						}
					}
				} else {
					// Load-more continues from the number of items already shown. With 45 ids and
					// 20 shown, rest is 25, so ids 20 to 39 are taken. With 40 shown, rest is 5,
					// so ids 40 to 44 are taken. With 45 shown, the id string is empty.
					int restCount = mAllWineIds.size() - mDatas.size();
					if (restCount == 0) {
						wineIds = "";
					} else if (restCount < PAGE_NUM) {
						for (int i=mDatas.size(); i < mAllWineIds.size(); i++) {
							wineIds += mAllWineIds.get(i) + ",";
						}
					} else {
						for (int i=mDatas.size(); i < mDatas.size() + PAGE_NUM; i++) {
							wineIds += mAllWineIds.get(i) + ",";
						}
					}
				}
				//友盟采集事件：筛选事件
				//id：达人or屌丝；其他信息是具体筛选条件，条目名字取自mSelectLabels
				HashMap<String, String> map_ekv = new HashMap<String, String>();
				map_ekv.put("filterid", wineEventid);
				map_ekv.put("filterdata", wineEventUment);
				// The filter event is sent once for every page request, whether a refresh or a
				// load-more.
				MobclickAgent.onEvent(mContext, "choose_wine_filter", map_ekv);
				
				// The id string is appended as it is, so an empty selection still sends a request
				// with an empty list.
				String wineUrl = "http://api.wineshop.example/rest/index.php?ac=wine_list_by_idlist&wine_idlist=" + wineIds;
				try {
					String response = HttpUrlConnectionUtils.get(wineUrl, "");
					// An empty response, or an IOException (which includes Jackson parse errors),
					// posts ERRORS, so the pull indicators are completed.
					if (response != null && !response.equals("")) {
						ObjectMapper mapper = new ObjectMapper();
						ChoiceWineResultStruct struct = mapper.readValue(response, ChoiceWineResultStruct.class);
						// Only a successful response posts data, and the message kind follows
						// isRefresh so the handler knows whether to replace the list or append to
						// it.
						if (Boolean.valueOf(struct.getSuccess())) {
							if (isRefresh) {
								Message msg = mHandler.obtainMessage(MESSAGE_REFRESH_DATA);
								msg.obj = struct.getData();
								msg.sendToTarget();
							} else {
								Message msg = mHandler.obtainMessage(MESSAGE_lOAD_MORE_DATA);
								msg.obj = struct.getData();
								msg.sendToTarget();
							}
						} else {//接口报错
							Message msg = mHandler.obtainMessage(ERRORS);
							msg.obj = struct;
							msg.sendToTarget();
						}
					} else {
						mHandler.sendEmptyMessage(ERRORS);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(ERRORS);
				}
			}
		}).start();
	}
	
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_DATA:
				// Indicators are ended only when a list was delivered.
				if (msg.obj != null) {
					ptrvContent.onPullDownRefreshComplete();
					ptrvContent.onPullUpRefreshComplete();
					ArrayList<SubjectItem> data = (ArrayList<SubjectItem>)msg.obj;
					mDatas.clear();
					for (SubjectItem item : data) {
						mDatas.add(item);
					}
					mAdapter.notifyDataSetChanged();
					// A page shorter than PAGE_NUM turns off load-more. A full page of exactly 20
					// keeps it on even if no ids remain, and the next pull-up then requests an
					// empty id list.
					if (data.size() < PAGE_NUM) {
						ptrvContent.setHasMoreData(false);
					} else {
						ptrvContent.setHasMoreData(true);
					}
				}
				break;
			case MESSAGE_lOAD_MORE_DATA:
				if (msg.obj != null) {
					ptrvContent.onPullDownRefreshComplete();
					ptrvContent.onPullUpRefreshComplete();
					ArrayList<SubjectItem> data = (ArrayList<SubjectItem>)msg.obj;
					// Load-more appends to what is shown and never clears it.
					for (SubjectItem item : data) {
						mDatas.add(item);
					}
					mAdapter.notifyDataSetChanged();
					if (data.size() < PAGE_NUM) {
						ptrvContent.setHasMoreData(false);
					} else {
						ptrvContent.setHasMoreData(true);
					}
				}
				break;
			case ERRORS:
				ptrvContent.onPullDownRefreshComplete();
				ptrvContent.onPullUpRefreshComplete();
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void reLoadData() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// The click position is used directly as an index into mDatas. The item is marked with
		// type 2 before it is passed to the details screen.
		BaseItem baseItem = mDatas.get(position);
		if (baseItem != null) {
			Intent intent = new Intent(this, SubjectDetailsActivity.class);
			baseItem.setItem_type(2);
			intent.putExtra("base_item", baseItem);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);//防止退出后还处理未完成的消息
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads the first page.
		getSearchWines(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up fetches the next page after the items already shown.
		getSearchWines(false);
	}
}
