/*
 * Shows a city picker built from a bundled XML asset, with a location row at the top, a side bar
 * for jumping to sections, and a search field that opens CitySearchActivity. onCreate fills
 * allCityList and titlePosition in a fixed order: first the two location rows, then the parsed
 * asset, so index 1 is the location slot. Tapping a usable city, or getting a city back from the
 * search screen, ends the activity with RESULT_OK and an Intent carrying city_name and city_id.
 * Location callbacks overwrite row 1 with the matching parsed city.
 */
package com.fenbenex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbenex.adapter.CityAdapter;
import com.fenbenex.bean.CityBean;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.manager.LocationManager;
import com.fenbenex.view.CityBladeView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CityListActivity extends BaseActivity implements AdapterView.OnItemClickListener, LocationManager.UpdateCityInfo {

	/**
	 * Header rows (type 0) and selectable city rows (type 1) in display order; the adapter reads
	 * this list directly, so every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<CityBean> allCityList = new ArrayList<CityBean>();// 所有城市集合
	/**
	 * Maps the first two characters of each header's name to that header's index in allCityList; a
	 * header added when the list already holds 37 rows maps to 37.
	 */
	private HashMap<String, Integer> titlePosition = new HashMap<String, Integer>();// 首字母索引下标
	private CityAdapter adapter;
	private CityBladeView bladView;// slidbar
	private Button btnBack;

	private EditText edtSearch;

	private LocationManager mLocationManager;

	private final static int REQUEST_CODE_SEARCH = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);

		// Must run before getCountryCodeList so the location header and placeholder take indexes 0
		// and 1, which onItemClick and updateCityInfo depend on.
		addLocationData();// 添加定位城市

		getCountryCodeList();// 获取城市列表数据

		final ListView listview = (ListView) findViewById(R.id.listView);
		adapter = new CityAdapter(allCityList, this);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(this);

		bladView = (CityBladeView) findViewById(R.id.bladeView);
		bladView.setOnItemClickListener(new CityBladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// The side bar label is cut to two characters and looked up like a header key; a
				// label with no matching header leaves the list where it is.
				Integer integer = titlePosition.get(s.substring(0, 2));
				if (integer != null) {
					listview.setSelection(integer);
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
		edtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field does not start typing here: it hides the keyboard and opens
				// the search screen instead.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				Intent intent = new Intent(CityListActivity.this, CitySearchActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SEARCH);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
		});

		mLocationManager = new LocationManager(CityListActivity.this);
		mLocationManager.setmUpCityInfo(CityListActivity.this);
		mLocationManager.startLocation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SEARCH:
				if (data != null) {
					// A city picked on the search screen becomes this screen's result unchanged,
					// so the caller gets the same city_name and city_id extras.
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
		if (mLocationManager != null) {
			mLocationManager.stopLocation();
		}
		// updateCityInfo checks allCityList for null, so a location callback arriving after this
		// point changes nothing.
		if (allCityList != null) {
			allCityList.clear();
			allCityList = null;
		}
		if (titlePosition != null) {
			titlePosition.clear();
			titlePosition = null;
		}
		super.onDestroy();
	}

	/**
	 * 添加定位信息
	 */
	private void addLocationData() {
		CityBean cb = new CityBean();
		cb.setName(this.getString(R.string.locate_city) + "");
		cb.setType(0);
		allCityList.add(cb);

		CityBean cb1 = new CityBean();
		cb1.setName(this.getString(R.string.locating));
		// This placeholder has a name but no id, so onItemClick ignores taps on it until
		// updateCityInfo copies an id in.
		cb1.setType(1);
		allCityList.add(cb1);

		// Registers the location header under index 0 so the side bar can jump back to the top.
		titlePosition.put(this.getString(R.string.locate_city).substring(0, 2), 0);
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

			// Walks the pull events to the end of the document: each name element becomes a header
			// recorded in titlePosition at the index it is about to take, and each city element
			// becomes a selectable row with id, pykey and szm from its attributes and its text as
			// the name. On a read or parse error the rows read so far are kept.
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("name".equals(xmlPullParser.getName())) {
						CityBean cb = new CityBean();
						// nextText consumes the text and moves the parser to the end tag, so the
						// next call to next() continues after this element.
						cb.setName(xmlPullParser.nextText());
						cb.setType(0);

						titlePosition.put(cb.getName().substring(0, 2), allCityList.size());
						Log.i("test2 city", cb.getName().substring(0, 2));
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
		// Only type 1 rows with a non-empty name and id are returned; headers and the unresolved
		// location placeholder do nothing when tapped.
		if (allCityList.get(position) != null && allCityList.get(position).getType() == 1) {
			if (allCityList.get(position).getName() != null && !allCityList.get(position).getName().equals("") && allCityList.get(position).getId() != null
					&& !allCityList.get(position).getId().equals("")) {
				Intent intent = new Intent();
				intent.putExtra("city_name", allCityList.get(position).getName());
				intent.putExtra("city_id", allCityList.get(position).getId());
				// Position 1 is the location row, so is_location tells the caller the city came
				// from positioning rather than from the list.
				if (position == 1) {// 表示定位到对应的城市
					intent.putExtra("is_location", true);
				} else {
					intent.putExtra("is_location", false);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void updateCityInfo(double longitude, double latitude, String city, int errorCode) {
		// Scans in list order for the first row whose name equals the located city and copies its
		// id, name, pykey and szm into row 1; if no row matches, the placeholder stays unchanged.
		if (allCityList != null) {
			for (CityBean cityBean : allCityList) {
				if (cityBean.getName().equals(city)) {
					allCityList.get(1).setId(cityBean.getId());
					allCityList.get(1).setName(cityBean.getName());
					allCityList.get(1).setPykey(cityBean.getPykey());
					allCityList.get(1).setSzm(cityBean.getSzm());
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

}
