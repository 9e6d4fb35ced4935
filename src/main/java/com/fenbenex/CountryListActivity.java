/*
 * Loads a dialing-code list from the bundled country_code.xml asset into one flat list, then shows
 * it in a ListView with a letter index beside it. Each category becomes a header row (type 0),
 * followed by its item rows (type 1). The list index of each header is recorded by category name.
 * The index view scrolls to a header through that map. Tapping a non-header row returns its name
 * and code to the caller as extras with RESULT_OK.
 */
package com.fenbenex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenbenex.adapter.CountryAdapter;
import com.fenbenex.bean.CountryBean;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.view.BladeView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * 国家区号选择
 */
public class CountryListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private Button btnBack;
	private BladeView bladView;
	/**
	 * Row list shared by the parser and the adapter; it must be filled before onCreate hands it to
	 * CountryAdapter.
	 */
	private ArrayList<CountryBean> allCountryList = new ArrayList<CountryBean>();
	/**
	 * Category name to the index of its header row, used both for index jumps and to tell header
	 * rows apart from items on tap.
	 */
	private HashMap<String, Integer> titlePosition = new HashMap<String, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_list);
		
		// Parsing runs synchronously on the main thread and must come before the adapter is
		// created, since the adapter is given this same list.
		getCountryCodeList();
		
		final ListView listview = (ListView) findViewById(R.id.listView);
		CountryAdapter adapter = new CountryAdapter(allCountryList, this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		bladView = (BladeView) findViewById(R.id.bladeView);
		bladView.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// A letter with no category returns null and the tap is ignored.
				Integer i = titlePosition.get(s);
				if (i != null) {
					listview.setSelection(i.intValue());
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
	}
	
	@Override
	protected void onDestroy() {
		bladView.popupDismiss();
		super.onDestroy();
	}
	
	/**
	 * Each header's position is the list size before the header is added. Items are buffered per
	 * category and appended at the category's end tag. Example: category A with two items gives
	 * header 0 and items 1 and 2, so the next category's header lands at 3.
	 */
	private void getCountryCodeList(){
		InputStream in = null;
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			in = getAssets().open("country_code.xml");
			XmlPullParser xml = factory.newPullParser();
			xml.setInput(in, "UTF-8");
			int eventType = xml.getEventType();
			ArrayList<CountryBean> list = null;
			while (true) {
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("category".equals(xml.getName())) {
						titlePosition.put(xml.getAttributeValue(null, "name"), allCountryList.size());
						CountryBean countryBean = new CountryBean();
						countryBean.setName(xml.getAttributeValue(null, "name"));
						Log.v("aaa", "category:" + xml.getAttributeValue(null, "name"));
						countryBean.setType(0);
						allCountryList.add(countryBean);
						list = new ArrayList<CountryBean>();
					} else if ("item".equals(xml.getName())) {
						CountryBean countryBean = new CountryBean();
						countryBean.setName(xml.getAttributeValue(null, "name"));
						// nextText reads the item's text and leaves the parser on its end tag, so
						// the next() below moves on past the item.
						countryBean.setCode(xml.nextText());
						countryBean.setType(1);
						list.add(countryBean);
					}
					break;
				case XmlPullParser.END_TAG:
					// Appending at the category's end tag keeps every item directly after its
					// category header.
					if ("category".equals(xml.getName())) {
						allCountryList.addAll(list);
					}
					break;
				default:
					break;
				}
				eventType = xml.next();
			}
		}catch(IOException e){
			e.printStackTrace();
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}finally{
			try{
				if(in != null){
					in.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// containsValue scans every header index, so a tap on a header row does nothing; with
		// headers at 0 and 3, only positions 1, 2 and 4 onward return a result.
		if (!titlePosition.containsValue(position)) {
			Intent intent = new Intent();
			intent.putExtra("country_name", allCountryList.get(position).getName());
			intent.putExtra("country_code", allCountryList.get(position).getCode());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
