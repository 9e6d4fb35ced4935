/*
 * Shows a city list grouped by first letter, with data from the Dianping metadata API. Any cached
 * rows are shown first, and the API is then called on a background thread. The returned names are
 * sorted by PinyingUtil on a second thread. mUIHandler then rebuilds the flat rows on the main
 * thread: each letter header (type 0) is followed by its city rows (type 1). It also records
 * header positions, writes the cache, refreshes the adapter and hides the loading view. A pick
 * made here or in the search activity returns to the caller with RESULT_OK.
 */
package com.fenbenex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.DPCityAdapter;
import com.fenbenex.bean.CityBean;
import com.fenbenex.bean.DianPingCitysStruct;
import com.fenbenex.bean.DianPingInfoManager;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.utils.DianPingApiTool;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.PinyingUtil;
import com.fenbenex.view.DPBladeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DPCityListActivity extends UmengCoutingBaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Message codes for mUIHandler; the worker threads never touch views or the row list, they
	 * only post these codes.
	 */
	private static final int GET_DATA_SUCCESS = 1;
	private static final int GET_DATA_FROM_CACHE_SUCCESS = 2;
	private static final int NOTIFY_DATA_CHANGED = 3;
	
	/**
	 * Request code for the search screen, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_SEARCH = 20;

	private ListView lvCities;
	private DPBladeView bladView;

	/**
	 * Row list backing the adapter; it is rebuilt in handleMessage and cleared in onDestroy, both
	 * on the main thread.
	 */
	private ArrayList<CityBean> allCityList;
	private DPCityAdapter adapter;
	private PinyingUtil mPinyingUtil;
	// 首字母及所对应的位置
	private HashMap<String, Integer> titlePosition = new HashMap<String, Integer>();
	// 排序之后的数据
	private HashMap<String, ArrayList<String>> sortData = new HashMap<String, ArrayList<String>>();
	private Button btnBack;
	private EditText edtSearch;
	private LinearLayout llLoading;

	private MyApplication app;
	private String apiUrl = "http://api.dianping.com/v1/metadata/get_cities_with_businesses";
	private DianPingInfoManager mDianPingInfoManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		getWindow().setGravity(Gravity.RIGHT);  
		getWindow().setWindowAnimations(R.style.dp_city_enter_and_exit);  
		setContentView(R.layout.activity_dp_city_list);

		allCityList = new ArrayList<CityBean>();
		mPinyingUtil = new PinyingUtil();
		mDianPingInfoManager = new DianPingInfoManager(this);

		// Views come first so the adapter exists when a cache message is handled. The cache
		// message is queued before the network thread starts, so cached rows normally appear first
		// and are later replaced.
		initView();
		getCitiesDataFromCache();
		getCitiesData();
	}

	private void initView() {
		lvCities = (ListView) findViewById(R.id.listView);
		adapter = new DPCityAdapter(allCityList, this);
		lvCities.setAdapter(adapter);
		lvCities.setOnItemClickListener(this);

		bladView = (DPBladeView) findViewById(R.id.bladeView);
		bladView.setOnItemClickListener(new DPBladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				Integer i = titlePosition.get(s);
				if (i != null) {
					lvCities.setSelection(i.intValue());
				}
			}
		});

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		edtSearch = (EditText) findViewById(R.id.edt_search_key);
		// The search field works as a button: it hides the keyboard and opens the search screen
		// instead of taking input here.
		edtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				Intent intent = new Intent(DPCityListActivity.this, DPCitySearchActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SEARCH);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
		});

		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
	}

	/**
	 * A null or empty cache posts nothing, so the loading view stays up until network data
	 * arrives.
	 */
	private void getCitiesDataFromCache(){
		ArrayList<CityBean> cacheCities = mDianPingInfoManager.getDPCitysFromFile();
		if(cacheCities != null && cacheCities.size() > 0){
			Message msg = mUIHandler.obtainMessage(GET_DATA_FROM_CACHE_SUCCESS);
			msg.obj = cacheCities;
			msg.sendToTarget();
		}
	}
	 
	/**
	 * An empty request is sent with no parameters. An empty response, a non-"OK" status or a JSON
	 * error posts nothing, which leaves the cached rows or the loading view as they are.
	 */
	private void getCitiesData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				String result = DianPingApiTool.requestApi(apiUrl, app.dianPingAppKey, app.dianPingAppSecret,
						params);
				if(result != null && !result.equals("")){
					ObjectMapper mObjectMapper = new ObjectMapper();
					try {
						DianPingCitysStruct mDianPingCitysStruct = mObjectMapper.readValue(result, DianPingCitysStruct.class);
						String responseStatus = mDianPingCitysStruct.getStatus();
						if(responseStatus != null && responseStatus.equals("OK")){
							Message msg = mUIHandler.obtainMessage(GET_DATA_SUCCESS);
							msg.obj = mDianPingCitysStruct.getCities();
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
			}
		}).start();
	}
	
	/**
	 * The sort runs off the main thread and replaces the sortData field; the handler reads the
	 * field only after NOTIFY_DATA_CHANGED arrives. A null or empty input returns without posting.
	 */
	private void sortData(ArrayList<String> cities){
		if(cities == null || cities.size() == 0){
			return;
		}
		final ArrayList<String> cts = cities;
		new Thread(new Runnable() {
					@Override
					public void run() {
						System.currentTimeMillis();
						sortData = mPinyingUtil.sort(cts);
						Message msg = mUIHandler.obtainMessage(NOTIFY_DATA_CHANGED);
						msg.sendToTarget();
					}
				}).start();
	}
	
	/**
	 * Created without a Looper argument during activity construction, so it binds to the main
	 * thread and handleMessage may update views.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("test msg.what", msg.what + "");
			switch (msg.what) {
			case GET_DATA_SUCCESS:{
				if(msg.obj != null){
					ArrayList<String> cities = (ArrayList<String>) msg.obj;
					sortData(cities);
				}
				break;
			}
			case GET_DATA_FROM_CACHE_SUCCESS:{
				if(msg.obj != null){
					// Cached rows replace the list, and header positions are rebuilt by scanning
					// for type-0 rows; rows [A, city, city, B, …] give A→0 and B→3.
					allCityList.clear();
					ArrayList<CityBean> cacheCities = (ArrayList<CityBean>) msg.obj;
					allCityList.addAll(cacheCities);
					titlePosition.clear();
					for (int i = 0; i < allCityList.size(); i++) {
						if (allCityList.get(i) != null && allCityList.get(i).getType() == 0) {
							titlePosition.put(allCityList.get(i).getName(), i);
						}
					}
					adapter.notifyDataSetChanged();
					// 关闭界面等待动画
					if(DPCityListActivity.this != null
							&& DPCityListActivity.this.isFinishing() == false
							&& llLoading.getVisibility() == View.VISIBLE){
						llLoading.setVisibility(View.GONE);
					}
				}
				break;
			}
			case NOTIFY_DATA_CHANGED: {
				try {
					System.currentTimeMillis();
					String title;
					ArrayList<String> cityList;
					// Letters are walked in getAlphatableb order, and each header's position is
					// size − 1 right after it is added; A with two cities and then B gives A→0 and
					// B→3.
					allCityList.clear();
					String[] alphatableb = mPinyingUtil.getAlphatableb();
					for (int i = 0, length = alphatableb.length; i < length; i++) {
						title = alphatableb[i];
						cityList = sortData.get(title);
						if (sortData == null || sortData.size() == 0) {
							return;
						}
						CityBean cityBean = new CityBean();
						cityBean.setType(0);
						cityBean.setName(title);
						allCityList.add(cityBean);
						titlePosition.put(title, allCityList.size() - 1);
						for (String item : cityList) {
							CityBean countryBean = new CityBean();
							countryBean.setType(1);
							countryBean.setName(item);
							// Each city row also carries its letter in szm.
							countryBean.setSzm(title);
							allCityList.add(countryBean);
						}
					}
					// 保存到缓存
					mDianPingInfoManager.saveToFile(JsonUtils.genJson(allCityList), 1);
					adapter.notifyDataSetChanged();
					// 关闭界面等待动画
					if(DPCityListActivity.this != null
							&& DPCityListActivity.this.isFinishing() == false
							&& llLoading.getVisibility() == View.VISIBLE){
						llLoading.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.e("DPCityListActivity", "rebuild city rows failed", e);
					adapter.notifyDataSetChanged();
					llLoading.setVisibility(View.GONE);
				}
				break;
			}

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A search pick is forwarded unchanged as this activity's own result and the screen
		// closes, so the caller gets it as if it had been chosen here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SEARCH:
				if(data != null){
					setResult(RESULT_OK, data);
					finish();
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		bladView.popupDismiss();
		// Queued messages are dropped so handleMessage doesn't rebuild rows or touch views after
		// teardown.
		if(mUIHandler != null){
			mUIHandler.removeMessages(GET_DATA_SUCCESS);
			mUIHandler.removeMessages(GET_DATA_FROM_CACHE_SUCCESS);
			mUIHandler.removeMessages(NOTIFY_DATA_CHANGED);
		}
		if(allCityList != null){
			allCityList.clear();
		}
		if(titlePosition != null){
			titlePosition.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows, null rows and rows with a blank name are ignored; only city rows return
		// "city_name".
		if(allCityList.get(position) == null 
				|| allCityList.get(position).getType() != 1 
				|| allCityList.get(position).getName() == null 
				|| allCityList.get(position).getName().equals("")){
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("city_name", allCityList.get(position).getName());
		setResult(RESULT_OK, intent);
		finish();
	}

}
