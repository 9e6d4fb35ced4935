/*
 * Lets the user find a city by typing. The same XML asset as the city list is parsed into
 * allCityList once in onCreate, and every non-empty text change filters its selectable rows into
 * resultData, which backs the list view. Tapping a match with a non-empty name and id ends the
 * screen with RESULT_OK and the city_name and city_id extras, which CityListActivity passes on to
 * its own caller.
 */
package com.fenbenex;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbenex.adapter.CityAdapter;
import com.fenbenex.bean.CityBean;
import com.fenbenex.ui.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 查询城市
 *
 */
public class CitySearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ArrayList<CityBean> allCityList = new ArrayList<CityBean>();// 所有城市集合
	private HashMap<String, Integer> titlePosition = new HashMap<String, Integer>();// 首字母索引下标
	/**
	 * The adapter is built on this list, so searches clear and refill it in place rather than
	 * replacing it.
	 */
	private ArrayList<CityBean> resultData = new ArrayList<CityBean>();// 搜索结果

	private CityAdapter adapter;
	private Button btnBack;
	private ListView lvCityList;
	private EditText edtSearch;
	private InputMethodManager imm;// 键盘

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_search_list);

		// Fetched once here and used again in onPause to hide the keyboard.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		getCountryCodeList();// 获取城市列表数据

		lvCityList = (ListView) findViewById(R.id.listView);
		adapter = new CityAdapter(resultData, this);
		lvCityList.setAdapter(adapter);
		lvCityList.setOnItemClickListener(this);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		edtSearch = (EditText) findViewById(R.id.edt_search_key);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field skips the search, so the previous matches stay on screen.
				if (s != null && !s.toString().equals("")) {
					getSearchResult(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden only when the input method is active and a view has focus to
		// supply the window token.
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
		}
	}

	@Override
	protected void onDestroy() {
		if (allCityList != null) {
			allCityList.clear();
			allCityList = null;
		}
		if (resultData != null) {
			resultData.clear();
			resultData = null;
		}
		if (titlePosition != null) {
			titlePosition.clear();
			titlePosition = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取输入结果
	 * @param searchKey 输入的拼写
	 */
	private void getSearchResult(String searchKey) {
		if (searchKey == null || searchKey.equals(""))
			return;

		resultData.clear();
		for (CityBean cityBean : allCityList) {
			// 拼音、首字母、汉字三方面判断
			if (cityBean.getType() == 1) {
				// A plain case-sensitive substring test on pykey, szm or name: with a city whose
				// szm is "bj", typing "b" or "bj" matches it but "B" does not.
				if (cityBean.getPykey().contains(searchKey) || cityBean.getSzm().contains(searchKey) || cityBean.getName().contains(searchKey)) {
					resultData.add(cityBean);
				}
			}
		}
		// Must follow the refill so the list view redraws with the new matches.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取城市列表数据
	 */
	private void getCountryCodeList() {
		InputStream in = null;
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);

			in = getAssets().open("city_listwithkey.xml");
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(in, "UTF-8");

			int eventType = xmlPullParser.getEventType();
			// Same pull-parsing walk as in the city list: name elements become type 0 headers, and
			// city elements become type 1 rows with id, pykey and szm; headers never appear in
			// results because getSearchResult keeps only type 1 rows.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("name".equals(xmlPullParser.getName())) {
						CityBean cb = new CityBean();
						cb.setName(xmlPullParser.nextText());
						cb.setType(0);

						titlePosition.put(cb.getName().substring(0, 2), allCityList.size());
						allCityList.add(cb);
					} else if ("city".equals(xmlPullParser.getName())) {
						CityBean cb = new CityBean();
						cb.setId(xmlPullParser.getAttributeValue(null, "id"));
						cb.setPykey(xmlPullParser.getAttributeValue(null, "pykey"));
						cb.setSzm(xmlPullParser.getAttributeValue(null, "szm"));
						cb.setName(xmlPullParser.nextText());
						cb.setType(1);
						allCityList.add(cb);
					}
					break;

				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes resultData, the list the adapter shows; rows lacking a name or id are
		// ignored, and unlike the city list no is_location extra is set.
		if (resultData.get(position) != null && resultData.get(position).getType() == 1) {
			if (resultData.get(position).getName() != null && !resultData.get(position).getName().equals("") && resultData.get(position).getId() != null
					&& !resultData.get(position).getId().equals("")) {
				Intent intent = new Intent();
				intent.putExtra("city_name", resultData.get(position).getName());
				intent.putExtra("city_id", resultData.get(position).getId());
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}

}
