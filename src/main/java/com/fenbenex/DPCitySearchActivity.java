/*
 * Lets the user search Dianping cities by name or initial letter and hands the chosen name back to
 * the caller. Cities come first from a file cache through DianPingInfoManager. If the cache is
 * empty, a worker thread fetches them from the Dianping API, and a second worker groups the names
 * by letter with PinyingUtil. Each step reports back through mUIHandler on the main thread.
 * allCityList holds every city, while the adapter shows only resultData, which stays empty until
 * the user types a search key.
 */
package com.fenbenex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.CityAdapter;
import com.fenbenex.bean.CityBean;
import com.fenbenex.bean.DianPingCitysStruct;
import com.fenbenex.bean.DianPingInfoManager;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DianPingApiTool;
import com.fenbenex.utils.PinyingUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 大众点评CityActivity
 */
public class DPCitySearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView lvCityList;

	/**
	 * Every known city as a type-1 entry; only mUIHandler fills it, so it changes only on the main
	 * thread.
	 */
	private ArrayList<CityBean> allCityList = new ArrayList<CityBean>();

	/**
	 * The filtered subset backing the adapter; the same instance is cleared and refilled, so
	 * notifyDataSetChanged sees the changes in place.
	 */
	private ArrayList<CityBean> resultData = new ArrayList<CityBean>();

	private CityAdapter adapter;

	private PinyingUtil mPinyingUtil; // 处理排序的工具类

	private InputMethodManager imm; // 用于控制软键盘的工具类

	private EditText edtSearch;

	private Button btnBack;

	private MyApplication app;

	private DianPingInfoManager mDianPingInfoManager;
	private static final int GET_DATA_SUCCESS = 1;
	private static final int GET_DATA_FROM_CACHE_SUCCESS = 2;
	private static final int UPDATE_DATA = 3;

	/**
	 * Maps a letter to its city names; the sorting thread replaces it as a whole before posting
	 * UPDATE_DATA.
	 */
	private HashMap<String, ArrayList<String>> sortData = new HashMap<String, ArrayList<String>>();

	private String apiUrl = "http://api.dianping.com/v1/metadata/get_cities_with_businesses";

	/**
	 * Created on the thread that builds the activity, so every case runs on the UI thread and the
	 * worker threads never touch the lists directly.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				if (msg.obj != null) {
					allCityList.clear();
					ArrayList<String> cities = (ArrayList<String>) msg.obj;
					// Sorting runs off the main thread; its result arrives later as UPDATE_DATA.
					sortData(cities);
				}
				break;
			case UPDATE_DATA:
				try {
					allCityList.clear();
					// Rebuilds allCityList in alphabet-table order and gives each city its group
					// letter as szm, so a one-letter search such as "B" matches the whole group;
					// any exception ends the rebuild quietly, keeping what was added so far.
					for (String alp : mPinyingUtil.getAlphatableb()) {
						ArrayList<String> subCities = sortData.get(alp);
						if (sortData == null || sortData.size() == 0) {
							break;
						}
						for (String city : subCities) {
							CityBean cityBean = new CityBean();
							cityBean.setType(1);
							cityBean.setName(city);
							cityBean.setSzm(alp);
							allCityList.add(cityBean);
						}
					}
				} catch (Exception e) {
				}
				break;
			case GET_DATA_FROM_CACHE_SUCCESS:
				if (msg.obj != null) {
					allCityList.clear();
					// Cached beans are copied in as they are, with no regrouping.
					ArrayList<CityBean> cities = (ArrayList<CityBean>) msg.obj;
					allCityList.addAll(cities);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dp_city_search_list);

		app = (MyApplication) getApplication();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mPinyingUtil = new PinyingUtil();

		// 初始化大众点评的 City相关缓存类
		mDianPingInfoManager = new DianPingInfoManager(this);

		// 初始化 list
		lvCityList = (ListView) findViewById(R.id.listView);
		// The adapter is bound to resultData, not allCityList, so the list is blank until a search
		// runs.
		adapter = new CityAdapter(resultData, this);
		lvCityList.setAdapter(adapter);
		lvCityList.setOnItemClickListener(this);

		btnBack = (Button) findViewById(R.id.btnBack);
		// 点击返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 初始化搜索文本框
		edtSearch = (EditText) findViewById(R.id.edt_search_key);
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text is skipped, so clearing the box keeps the last results on screen.
				if (s != null && !s.toString().equals("")) {
					getSearchResult(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 获取城市数据
		getCities();

	}

	@Override
	protected void onPause() {

		super.onPause();
		// Hides the soft keyboard when leaving the screen; the window token comes from the focused
		// view, so nothing is done if no view has focus.
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping queued messages stops the handler cases from refilling the lists after they are
		// cleared below.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(GET_DATA_SUCCESS);
			mUIHandler.removeMessages(GET_DATA_FROM_CACHE_SUCCESS);
			mUIHandler.removeMessages(UPDATE_DATA);
		}

		if (allCityList != null) {
			allCityList.clear();
		}
		if (resultData != null) {
			resultData.clear();
		}

		super.onDestroy();
	}

	/**
	 * 更新搜索结果
	 * 
	 * @param searchKey
	 */
	private void getSearchResult(String searchKey) {
		if (searchKey == null || searchKey.equals("")) {
			return;
		}
		// Example: the key "b" keeps type-1 entries whose szm contains "b" or "B", plus any whose
		// name contains "b" as typed; a key such as "北" matches through the name.
		resultData.clear();
		for (CityBean cityBean : allCityList) {
			if (cityBean.getType() == 1
					&& (((cityBean.getSzm() != null && cityBean.getSzm()
							.contains(searchKey.toLowerCase())) || (cityBean
							.getSzm() != null && cityBean.getSzm().contains(
							searchKey.toUpperCase()))) || cityBean.getName()
							.contains(searchKey))) {
				resultData.add(cityBean);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取城市数据
	 */
	private void getCities() {
		// 从缓存中获取城市数据
		getCitiesDataFromCache();

	}

	/**
	 * 从缓存中获取城市数据
	 */
	private void getCitiesDataFromCache() {
		ArrayList<CityBean> cities = mDianPingInfoManager.getDPCitysFromFile();
		// A non-empty cache is posted rather than applied here, so it reaches the adapter through
		// the handler; a null or empty cache falls back to the network.
		if (cities != null && cities.size() > 0) {
			Message msg = mUIHandler.obtainMessage(GET_DATA_FROM_CACHE_SUCCESS);
			msg.obj = cities;
			msg.sendToTarget();
		} else {
			getCitiesData();
		}
	}

	/**
	 * 从网络中获取城市数据
	 */
	private void getCitiesData() {
		// The network call and JSON parsing run on a worker thread; parse failures are only
		// printed and nothing is posted, so the list stays empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				String response = DianPingApiTool.requestApi(apiUrl,
						app.dianPingAppKey, app.dianPingAppSecret, paramMap);
				Log.i("test3 aa", new StringBuilder(String.valueOf(response))
						.toString());
				if (response != null && !response.equals("")) {

					ObjectMapper mapper = new ObjectMapper();

					try {
						DianPingCitysStruct struct = mapper.readValue(response,
								DianPingCitysStruct.class);
						String status = struct.getStatus();
						// Only an "OK" status posts the city names; any other status leaves the
						// screen unchanged.
						if (status != null && status.equals("OK")) {
							Message msg = mUIHandler
									.obtainMessage(GET_DATA_SUCCESS);
							msg.obj = struct.getCities();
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
	 * 对城市名称进行排序
	 * 
	 * @param cities
	 */
	private void sortData(final ArrayList<String> cities) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Null or empty input returns without posting, so UPDATE_DATA never runs and
				// allCityList stays as GET_DATA_SUCCESS cleared it.
				if (cities == null || cities.size() == 0) {
					return;
				}

				sortData = mPinyingUtil.sort(cities);

				Message msg = mUIHandler.obtainMessage(UPDATE_DATA);
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rejects rows that are not type-1 cities or that have no name, so only a real city name
		// reaches the caller as the "city_name" extra with RESULT_OK.
		if (resultData.get(position) == null
				|| resultData.get(position).getType() != 1
				|| resultData.get(position).getName() == null
				|| resultData.get(position).getName().equals("")) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("city_name", resultData.get(position).getName());
		setResult(RESULT_OK, intent);
		finish();
	}

}
