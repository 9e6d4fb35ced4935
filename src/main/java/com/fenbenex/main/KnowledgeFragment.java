/*
 * Lists article categories, first from a file cache and then from a server request, and opens
 * ActivityKnowlegeSecond for a tapped category together with its child categories. getFromCache
 * and loadData both post the parsed list to mUIHandler. The handler splits the list into top-level
 * categories, which are shown, and children, which are kept for clicks. A successful server
 * response is written back to the same cache file. The overLoad flag stops further server loads
 * after the first one that returns categories.
 */
package com.fenbenex.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.ActivityKnowlegeSecond;
import com.fenbenex.R;
import com.fenbenex.adapter.ArticleCategoryAdapter;
import com.fenbenex.bean.knowledge.ArticleCat;
import com.fenbenex.bean.knowledge.ArticleCatData;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.NetState;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 酒知识
 */
public class KnowledgeFragment extends UmengCoutingBaseFragment implements
		OnClickListener, OnItemClickListener {
	private static final String TAG = "KnowledgeFragment";
	private Button bt;
	private ProgressBar pg;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_LOAD_DATA_FROM_CACHE = 4;

	private ListView list;
	private SharedPreferences settings;
	private ArticleCategoryAdapter adapter;
	private Handler handler;
	private RelativeLayout headView;
	private ArrayList<ArticleCat> cats;
	private ArrayList<ArticleCat> firstCats;
	private ArrayList<ArticleCat> secondCats;

	public static final int INTENT_CODE_FROM_ADD_KNOWLEAGE = 30;
	public static KnowledgeFragment newInstance() {
		return new KnowledgeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_kownledge, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initComponent();
		// The cache is read synchronously here, so stored categories can show before the network
		// load that onResume starts.
		getFromCache();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	private void initComponent() {

		headView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
				R.layout.pulldown_header, null);
		handler = new Handler();
		adapter = new ArticleCategoryAdapter(getActivity(),
				android.R.layout.simple_list_item_1, cats);
		list = (ListView) getView().findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	private void initData() {
		settings = getActivity().getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		cats = new ArrayList<ArticleCat>();
		firstCats = new ArrayList<ArticleCat>();
		secondCats = new ArrayList<ArticleCat>();
	}

	/**
	 * Set only after a server load returns a non-empty list; until then every onResume and
	 * reLoadData retries when connected. Loads from the cache leave it false.
	 */
	private boolean overLoad = false;
	@Override
	public void onResume() {
		super.onResume();
		if (!overLoad) {
			if(NetState.isConnect(getActivity())){
				loadData();
			}
		}
	}

	public void reLoadData() {
		// Also checks for an activity that exists and is not finishing, because getActivity() is
		// used as the context for the network check.
		if (!overLoad && getActivity()!=null && !getActivity().isFinishing()) {
			if(NetState.isConnect(getActivity())){
				loadData();
			}
		}
	}
	
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					// Entries with p_id 0 are top-level; the rest go to secondCats for
					// onItemClick. For example, (ac_id 5, p_id 0) and (ac_id 9, p_id 5) give one
					// row, with 9 held as its child.
					ArrayList<ArticleCat> cats = (ArrayList<ArticleCat>) msg.obj;
					firstCats.clear();
					secondCats.clear();
					for (ArticleCat ac : cats) {
						if (ac.getP_id() == 0)
							firstCats.add(ac);
						else
							secondCats.add(ac);
					}

					// Only firstCats enter the adapter, in order, so a list position indexes
					// firstCats directly.
					adapter.clear();
					for(ArticleCat f : firstCats){
						adapter.add(f);
					}
					list.removeHeaderView(headView);
					adapter.notifyDataSetChanged();
					overLoad = true;
				} else {
					// isAdded guards getResources, which needs an attached fragment; a null here
					// means the server gave no usable categories.
					if(isAdded()){
						TextView tvTipText = (TextView) headView
								.findViewById(R.id.pulldown_header_text);
						ProgressBar pdTips = (ProgressBar) headView
								.findViewById(R.id.pulldown_header_loading);
						tvTipText.setText(getResources().getString(
								R.string.no_record));
						pdTips.setVisibility(View.INVISIBLE);
					}
				}
				break;
			// Same split as a server load, but overLoad is not set, so the next resume still
			// fetches from the server.
			case WHAT_DID_LOAD_DATA_FROM_CACHE:
				if (msg.obj != null) {
					ArrayList<ArticleCat> cats = (ArrayList<ArticleCat>) msg.obj;
					firstCats.clear();
					secondCats.clear();
					for (ArticleCat ac : cats) {
						if (ac.getP_id() == 0)
							firstCats.add(ac);
						else
							secondCats.add(ac);
					}

					adapter.clear();
					for(ArticleCat f : firstCats){
						adapter.add(f);
					}
					list.removeHeaderView(headView);
					adapter.notifyDataSetChanged();
				} else {
					TextView tvTipText = (TextView) headView
							.findViewById(R.id.pulldown_header_text);
					ProgressBar pdTips = (ProgressBar) headView
							.findViewById(R.id.pulldown_header_loading);
					tvTipText.setText(R.string.no_record);
					pdTips.setVisibility(View.INVISIBLE);
				}
				break;
			// Failures only post this code; the WHAT_DID_LOAD_DATA with null that follows is what
			// shows the no-record text.
			case CONNECTION_TIME_OUT:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ArticleCat articleCat = firstCats.get(position);
		if (articleCat == null)
			Log.i("test2 acrticleCat\t==null", "");

		// Gathers children whose p_id equals the tapped category's ac_id; tapping ac_id 5 collects
		// every secondCats entry with p_id 5.
		ArrayList<ArticleCat> results = new ArrayList<ArticleCat>();
		for (ArticleCat ac : secondCats)
			if (ac.getP_id() == articleCat.getAc_id()) {
				results.add(ac);
			}

		Intent intent = new Intent(getActivity(), ActivityKnowlegeSecond.class);
		intent.putExtra("cat", articleCat);
		intent.putExtra("cats", results);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_rigth_to_left_in,
				R.anim.slide_rigth_to_left_out);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * An empty list becomes null, so no categories is handled like a failure and overLoad stays
	 * false.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ArticleCat> cats = getArticleCategoryFromServer();
				int size = 0;
				if (cats != null) {
					size = cats.size();
					Log.i(TAG, "on loadData friend info size : " + size);
				}
				
				if(cats != null && cats.size()==0){
					cats = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = cats;
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages so earlier posts do not update views after destruction.
		if(mUIHandler != null){
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA);
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA_FROM_CACHE);
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
		}
	}
	
	private static final int CONNECTION_TIME_OUT = 3;
	
	private void getFromCache() {
		// Reads the path and name that a successful server load writes; an empty read posts
		// nothing.
		String response = FileHelper.read(fileCachePath,cacheName);
		if (!response.equals("")) {
			ArrayList<ArticleCat> cats = new ArrayList<ArticleCat>();
			ObjectMapper mapper = new ObjectMapper();
			try {
				ArticleCatData struct = mapper.readValue(response,ArticleCatData.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if(success){
					cats = struct.getAcs();
					Message msg = mUIHandler
							.obtainMessage(WHAT_DID_LOAD_DATA_FROM_CACHE);
					msg.obj = cats;
					msg.sendToTarget();
					
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Shared by the cache read and write, so the cache holds the last successful raw response.
	 */
	private static String fileCachePath = "/fenbenex/download/FileCache";
	private static String cacheName = "kownledge";
	/**
	 * Runs on loadData's worker thread. Returns an empty list after a timeout, an empty response,
	 * a parse failure or an unsuccessful response; otherwise it returns the parsed categories.
	 */
	private ArrayList<ArticleCat> getArticleCategoryFromServer() {
		ArrayList<ArticleCat> cats = new ArrayList<ArticleCat>();
		String params = "";
		String urlStr = "http://api3.appserver.example/rest/index.php?ac=getArticleCategory";
		String response = HttpUrlConnectionUtils.get(urlStr, params);
		if(response.equals("connection_timed_out") || "".equals(response)){
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ArticleCatData struct = mapper.readValue(response,ArticleCatData.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if(success){
					cats = struct.getAcs();
					// The raw response is cached, not the list, so getFromCache parses it the same
					// way.
					FileHelper.write(fileCachePath,cacheName,response);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
				msg.sendToTarget();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
				msg.sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
				msg.sendToTarget();
			}
		}
		
		return cats;
	}
}
