/*
 * Shows one page of a product catalogue as a scrollable list or grid. Results come either from a
 * filter query (type, intention and POST body `parameter`) or from a keyword search, sorted by
 * popularity or price in either direction. Each load runs `loadData` on a fresh worker thread,
 * which POSTs, parses the JSON with Jackson and posts a result code to `handler`. On the UI
 * thread, `handler` ignores any message not tagged with the id of the latest `thread`, then
 * updates the adapters and views. Sort, search, intention and parameter changes all reset paging
 * and start a fresh load, while pull-up fetches the next page after `overLoadNum` items.
 */
package com.fenbenex.choicewine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.PullToRefreshView;
import com.common.PullToRefreshView.OnFooterRefreshListener;
import com.common.PullToRefreshView.OnHeaderRefreshListener;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.adapter.ChoiceGridAdapter;
import com.fenbenex.adapter.ChoiceListAdapter;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.choice.FilterResultData;
import com.fenbenex.bean.choice.FilterResultStruct;
import com.fenbenex.bean.choice.Intention;
import com.fenbenex.bean.choice.SearchResultData;
import com.fenbenex.bean.choice.SearchResultStruct;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.HttpUrlConnectionUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Also listens for clicks on its buttons, taps on result items and scrolling of both the list and
 * the grid.
 */
public class ChoiceContentFragment extends UmengCoutingBaseFragment implements
		OnClickListener, OnItemClickListener, OnScrollListener {

	/**
	 * Selected intention. Its id goes into the filter URL and its name is shown on `btnIntention`,
	 * so it must be non-null before `initView` runs.
	 */
	private Intention intention;
	/**
	 * Latest loader thread. `handler` compares each message's `arg1` with this thread's id, so
	 * results from replaced threads are dropped.
	 */
	private Thread thread;

	private ChoiceListAdapter listAdapter;
	private ChoiceGridAdapter gridAdapter;
	
	/**
	 * Both pull views start hidden. `refreshSuccess` shows one of them on a first load, according
	 * to `showType`.
	 */
	private PullToRefreshView pullList,pullGrid;
	private ListView listView;
	private GridView gridView;

	/**
	 * `rela` is the full-screen loading tip, `llAgain` the retry panel, and `tvNoRecord` the
	 * empty-result message.
	 */
	private TextView tvTitle, tvHot, tvPrice, tvDisplay, tvNoRecord;
	private Button btnBack, btnSearch, btnIntention, btnFilter, btnAgain,btnToTop;
	private LinearLayout llButtons,llAgain;
	private RelativeLayout rela;

	private Resources resources;
	private InputMethodManager imm;

	/**
	 * JSON body POSTed with filter requests. It comes from the fragment arguments or from
	 * `setParameter`.
	 */
	private String parameter;
	/**
	 * Items currently shown. After a refresh with results it is replaced by the server's list, and
	 * load-more appends to it.
	 */
	private ArrayList<BaseItem> baseItems;
	private int typeId;

	/**
	 * 2=人气，3=价格
	 */
	private int sortType = 2;
	/**
	 * 0降序 1升序
	 */
	private int orderType = 0;
	/**
	 * Number of items requested per page, sent as `page_num`.
	 */
	private int PAGE_SIZE = 12;
	/**
	 * Items loaded so far, used as `begin_index` for the next load-more. Example: after two pages
	 * of 12 it is 24, so page three asks for items from index 24.
	 */
	private int overLoadNum = 0;
	/**
	 * Total result count reported by the last successful refresh.
	 */
	private int allNum = 0;
	/**
	 * False shows the list and true shows the grid.
	 */
	private boolean showType = false;
	/**
	 * True while the next result is a fresh load behind the full-screen tip. Failures then show
	 * the retry panel instead of just ending a pull animation.
	 */
	private boolean isFirst = true;
	/**
	 * Chooses the search endpoint and the `keyWords` body over the filter endpoint and
	 * `parameter`.
	 */
	private boolean isSearch = false;
	/**
	 * JSON body for search requests, built in `onClickSearch`.
	 */
	private String keyWords = "";
	private int itemType = 2;

	/**
	 * `hotOrder` and `priceOrder` remember each column's last direction, so switching back to a
	 * column restores it into `orderType`.
	 */
	private int hotOrder = 0;
	private int priceOrder = 0;
	
	/**
	 * Which pull gesture is pending: 1 grid header, 2 grid footer, 3 list header, 4 list footer, 0
	 * none. The repeated switches use it to end that animation before the state changes again.
	 */
	private int refreshStatus = 0;

	/**
	 * Result codes `loadData` puts in `Message.what`.
	 */
	private final static int REFRESH_SUCCESS = 0;
	private final static int LOADMORE_SUCCESS = 1;
	private final static int LOADING_TIMEOUT = 2;
	private final static int GETDATE_FAILUE = 3;
	private final static int OTHER_WRONG = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before `onCreateView`, because `initView` reads `intention`.
		initDate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starts empty, so `onItemClick` and `loadmoreSuccess` have a list before any result
		// arrives.
		baseItems = new ArrayList<BaseItem>();
		View rootView = inflater.inflate(R.layout.choice_content, null);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// `resources` is set before the first loader starts, because `refreshSuccess` reads it
		// when the result arrives.
		resources = getResources();
		thread = new Thread(new MyRunnable(true));
		thread.start();
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Reads the fragment arguments. `getArguments()` must hold an `intention` entry, or `initView`
	 * fails on its name.
	 */
	private void initDate() {
		Bundle bundle = getArguments();
		intention = (Intention) bundle.getSerializable("intention");
		typeId = bundle.getInt("typeId");
		parameter = bundle.getString("parameter");
	}

	private void initView(View rootView) {
		gridView = (GridView) rootView.findViewById(R.id.grid);
		// The grid adapter starts with no items. `refreshSuccess` later replaces it with one built
		// on the loaded list.
		gridAdapter = new ChoiceGridAdapter(getActivity(),null);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		
		listView = (ListView) rootView.findViewById(R.id.list);
		listAdapter = new ChoiceListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		pullList = (PullToRefreshView) rootView.findViewById(R.id.listPull);
		pullGrid = (PullToRefreshView) rootView.findViewById(R.id.gridPull);
		initPullViewListener();

		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);

		tvHot = (TextView) rootView.findViewById(R.id.tv_hot);
		tvHot.setOnClickListener(this);

		tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
		tvPrice.setOnClickListener(this);

		tvDisplay = (TextView) rootView.findViewById(R.id.tv_display_style);
		tvDisplay.setOnClickListener(this);

		btnBack = (Button) rootView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSearch = (Button) rootView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);

		llButtons = (LinearLayout) rootView.findViewById(R.id.ll_buttons);
		btnIntention = (Button) rootView.findViewById(R.id.btn_intention);
		btnIntention.setOnClickListener(this);
		btnIntention.setText(intention.getIntention_name());
		btnFilter = (Button) rootView.findViewById(R.id.btn_filter);
		btnFilter.setOnClickListener(this);
		
		btnToTop = (Button) rootView.findViewById(R.id.btnToTop);
		btnToTop.setOnClickListener(this);

		rela = (RelativeLayout) rootView.findViewById(R.id.rl_tips);
		llAgain = (LinearLayout) rootView.findViewById(R.id.llAgain);
		btnAgain = (Button) rootView.findViewById(R.id.btnAgain);
		btnAgain.setOnClickListener(this);
		tvNoRecord = (TextView) rootView.findViewById(R.id.tvNoRecords);
	}

	/**
	 * Runs on the thread the fragment was created on and receives the worker's result messages. It
	 * drops them once the fragment has no activity, or when `arg1` is not the current `thread`'s
	 * id.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null || msg.arg1 != (int) thread.getId()) {
				return;
			}
			int counts;
			ArrayList<BaseItem> moreBaseItems;
			switch (msg.what) {
			case REFRESH_SUCCESS:
				Log.d("ChoiceContent","handler=REFRESH_SUCCESS");
				// `isSearch` is read when the message is handled, not when it was sent, so a mode
				// change without a new thread would mis-cast `msg.obj`. Each mode change starts a
				// new thread, so its stale replies are dropped above.
				if (isSearch) {
					SearchResultStruct searchResult = (SearchResultStruct) msg.obj;
					counts = searchResult.getResult_nums();
					moreBaseItems = searchResult.getItems();
				} else {
					FilterResultStruct result = (FilterResultStruct) msg.obj;
					counts = result.getCounts();
					moreBaseItems = result.getSubjects();
				}
				refreshSuccess(counts, moreBaseItems);
				break;
			case LOADMORE_SUCCESS:
				Log.d("ChoiceContent","handler=LOADMORE_SUCCESS");
				if (isSearch) {
					SearchResultStruct searchResult = (SearchResultStruct) msg.obj;
					moreBaseItems = searchResult.getItems();
				} else {
					FilterResultStruct result = (FilterResultStruct) msg.obj;
					moreBaseItems = result.getSubjects();
				}
				loadmoreSuccess(moreBaseItems);
				break;
			case LOADING_TIMEOUT:
				Log.d("ChoiceContent","handler=LOADING_TIMEOUT");
				loadTimeOut();
				break;
			case GETDATE_FAILUE:
				Log.d("ChoiceContent","handler=GETDATE_FAILUE");
				String errorDes = (String) msg.obj;
				getDataFail(errorDes);
				break;
			case OTHER_WRONG:
				Log.d("ChoiceContent","handler=OTHER_WRONG");
				otherWrong();
				break;
			}
		}

	};

	/**
	 * Applies a fresh first page. It shows the total in the title, replaces the items, rebuilds
	 * the grid adapter and ends any pending pull animation.
	 */
	private void refreshSuccess(int result_nums,
			ArrayList<BaseItem> moreBaseItems) {
		// Puts the count into the `[#]` placeholder of the title string. For example, 37 results
		// replace `[#]` with "37".
		String str = resources.getString(R.string.total_goods).replace("[#]",
				Integer.toString(result_nums));
		tvTitle.setText(str);
		allNum = result_nums;
		Log.d("ChoiceContent","allNum="+allNum);
		// With zero results the old items stay in the adapters and only the no-record text is
		// shown. Any pull view still visible is left as it is.
		if (result_nums > 0) {
			baseItems = moreBaseItems;
			overLoadNum = baseItems.size();
			gridAdapter = new ChoiceGridAdapter(getActivity(), baseItems);
			gridView.setAdapter(gridAdapter);
			listAdapter.setBaseItemList(baseItems);
			rela.setVisibility(View.GONE);
			tvNoRecord.setVisibility(View.GONE);
			// Only a fresh load hid both pull views, so only then is the one matching `showType`
			// made visible again.
			if (isFirst) {
				if (showType) {
					Log.d("ChoiceContent","show grid");
					pullGrid.setVisibility(View.VISIBLE);
				} else {
					Log.d("ChoiceContent","show list");
					pullList.setVisibility(View.VISIBLE);
				}
			}
		} else {
			rela.setVisibility(View.GONE);
			tvNoRecord.setVisibility(View.VISIBLE);
		}
		switch(refreshStatus){
		case 1:pullGrid.onHeaderRefreshComplete();break;
		case 2:pullGrid.onFooterRefreshComplete();break;
		case 3:pullList.onHeaderRefreshComplete();break;
		case 4:pullList.onFooterRefreshComplete();break;
		}
	}

	/**
	 * Appends a further page to `baseItems`. The grid adapter was built in `refreshSuccess` from
	 * that same list object, so notifying it is enough, while the list adapter is handed the list
	 * again.
	 */
	private void loadmoreSuccess(ArrayList<BaseItem> moreBaseItems) {
		switch(refreshStatus){
		case 1:pullGrid.onHeaderRefreshComplete();break;
		case 2:pullGrid.onFooterRefreshComplete();break;
		case 3:pullList.onHeaderRefreshComplete();break;
		case 4:pullList.onFooterRefreshComplete();break;
		}
		if (moreBaseItems != null) {
			for (BaseItem baseItem : moreBaseItems) {
				baseItems.add(baseItem);
			}
			overLoadNum = baseItems.size();
			gridAdapter.notifyDataSetChanged();
			listAdapter.setBaseItemList(baseItems);
		} else {
			// A null page after everything is loaded shows the "all loaded" toast. Example: with
			// `allNum` 30, pages of 12, 12 and 6 bring `overLoadNum` to 30, and the next empty
			// reply triggers it.
			if(overLoadNum>=allNum){
				Toast.makeText(getActivity(), getActivity().getString(R.string.over_load),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reached when the response is null, empty or the timeout marker. A first load swaps the
	 * loading tip for the retry panel, while a pull just stops its animation.
	 */
	private void loadTimeOut() {
		if(isFirst){
			rela.setVisibility(View.GONE);
			llAgain.setVisibility(View.VISIBLE);
		}else{
			switch(refreshStatus){
			case 1:pullGrid.onHeaderRefreshComplete();break;
			case 2:pullGrid.onFooterRefreshComplete();break;
			case 3:pullList.onHeaderRefreshComplete();break;
			case 4:pullList.onFooterRefreshComplete();break;
			}
		}
	}

	/**
	 * Reached when the server reports failure. It handles the view the same way as `loadTimeOut`.
	 */
	private void getDataFail(String errorDes) {
		if(isFirst){
			rela.setVisibility(View.GONE);
			llAgain.setVisibility(View.VISIBLE);
		}else{
			switch(refreshStatus){
			case 1:pullGrid.onHeaderRefreshComplete();break;
			case 2:pullGrid.onFooterRefreshComplete();break;
			case 3:pullList.onHeaderRefreshComplete();break;
			case 4:pullList.onFooterRefreshComplete();break;
			}
		}
	}

	/**
	 * Reached when the JSON cannot be parsed. It handles the view the same way as `loadTimeOut`.
	 */
	private void otherWrong() {
		if(isFirst){
			rela.setVisibility(View.GONE);
			llAgain.setVisibility(View.VISIBLE);
		}else{
			switch(refreshStatus){
			case 1:pullGrid.onHeaderRefreshComplete();break;
			case 2:pullGrid.onFooterRefreshComplete();break;
			case 3:pullList.onHeaderRefreshComplete();break;
			case 4:pullList.onFooterRefreshComplete();break;
			}
		}
	}

	/**
	 * Header pulls reload from index 0, while footer pulls load the page after `overLoadNum`.
	 */
	private void initPullViewListener() {
		pullList.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				listHeaderRefresh();
			}
		});
		pullList.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				listFooterRefresh();
			}
		});
		
		pullGrid.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				gridHeaderRefresh();
			}
		});
		pullGrid.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				gridFooterRefresh();
			}
		});
		
	}
	
	/**
	 * Pull-down on the list. It ends any other pending animation, marks status 3 and replaces the
	 * loader with a refreshing one.
	 */
	private void listHeaderRefresh(){
		switch(refreshStatus){
		case 1:pullGrid.onHeaderRefreshComplete();break;
		case 2:pullGrid.onFooterRefreshComplete();break;
		case 3:pullList.onHeaderRefreshComplete();break;
		case 4:pullList.onFooterRefreshComplete();break;
		}
		isFirst = false;
		refreshStatus = 3;
		// Interrupting may not stop a blocking request. Replacing `thread` is what makes `handler`
		// discard that request's reply.
		if (thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new MyRunnable(true));
		thread.start();
	}
	
	/**
	 * Pull-up on the list. It loads the next page from `overLoadNum` with status 4, keeping the
	 * current items.
	 */
	private void listFooterRefresh(){
		switch(refreshStatus){
		case 1:pullGrid.onHeaderRefreshComplete();break;
		case 2:pullGrid.onFooterRefreshComplete();break;
		case 3:pullList.onHeaderRefreshComplete();break;
		case 4:pullList.onFooterRefreshComplete();break;
		}
		refreshStatus = 4;
		if (thread.isAlive()) {
			thread.interrupt();
		}
		isFirst = false;
		thread = new Thread(new MyRunnable(false));
		thread.start();
	}
	
	/**
	 * Grid counterpart of `listHeaderRefresh`, with status 1.
	 */
	private void gridHeaderRefresh(){
		switch(refreshStatus){
		case 1:pullGrid.onHeaderRefreshComplete();break;
		case 2:pullGrid.onFooterRefreshComplete();break;
		case 3:pullList.onHeaderRefreshComplete();break;
		case 4:pullList.onFooterRefreshComplete();break;
		}
		isFirst = false;
		refreshStatus = 1;
		if (thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new MyRunnable(true));
		thread.start();
	}
	/**
	 * Grid counterpart of `listFooterRefresh`, with status 2.
	 */
	private void gridFooterRefresh(){
		switch(refreshStatus){
		case 1:pullGrid.onHeaderRefreshComplete();break;
		case 2:pullGrid.onFooterRefreshComplete();break;
		case 3:pullList.onHeaderRefreshComplete();break;
		case 4:pullList.onFooterRefreshComplete();break;
		}
		refreshStatus = 2;
		if (thread.isAlive()) {
			thread.interrupt();
		}
		isFirst = false;
		thread = new Thread(new MyRunnable(false));
		thread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onClickBack();
			break;
		case R.id.btn_search:
			onClickSearch();
			// Forces the soft keyboard up half a second later, once the search dialog just shown
			// has taken focus.
			btnSearch.postDelayed(new Runnable() {

				@Override
				public void run() {
					imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				}
			}, 500);
			break;
		case R.id.tv_hot:
			onClickHot();
			break;
		case R.id.tv_price:
			onClickPrice();
			break;
		case R.id.tv_display_style:
			onClickDisplay();
			break;
		case R.id.btn_intention:
			onClickIntention();
			break;
		case R.id.btn_filter:
			onClickFilter();
			break;
		case R.id.btnAgain:
			onClickAgain();
			break;
		case R.id.btnToTop:
			onClickToTop();
			break;
		}
	}

	/**
	 * Scrolls both views to the top, since either may be the visible one.
	 */
	private void onClickToTop() {
		gridView.setSelection(0);
		listView.setSelection(0);
	}

	/**
	 * Retry after a failed first load. `isFirst` is still true, so the result is shown as a fresh
	 * load.
	 */
	private void onClickAgain() {
		llAgain.setVisibility(View.GONE);
		rela.setVisibility(View.VISIBLE);
		thread = new Thread(new MyRunnable(true));
		thread.start();
	}

	/**
	 * Popularity sort. A click while already sorting by popularity flips the direction, while a
	 * click from price switches `sortType` to 2 and restores the saved `hotOrder`. Either way
	 * paging is reset and page one reloads.
	 */
	private void onClickHot() {
		isFirst = true;
		overLoadNum = 0;
		pullGrid.setVisibility(View.GONE);
		pullList.setVisibility(View.GONE);
		rela.setVisibility(View.VISIBLE);
		// Example: with `sortType` 2 and `orderType` 0, a click makes both `orderType` and
		// `hotOrder` 1 and shows the up arrow. Both toggle together, so they stay equal while this
		// column is active.
		if (sortType == 2) {
			orderType = (orderType + 1) % 2;
			hotOrder = (hotOrder + 1) % 2;
			if (orderType == 0) {
				tvHot.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getActivity().getResources().getDrawable(
								R.drawable.down_nor), null);
			} else {
				tvHot.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(
								R.drawable.up_over), null);
			}
		} else {
			// The price column gets black text and the inactive arrow for its remembered
			// `priceOrder`.
			sortType = 2;
			orderType = hotOrder;
			tvHot.setTextColor(getActivity().getResources().getColor(
					R.color.red));
			tvPrice.setTextColor(getActivity().getResources().getColor(
					R.color.black));
			if (priceOrder == 0) {
				tvPrice.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getActivity().getResources().getDrawable(
								R.drawable.choice_down_over), null);
			} else {
				tvPrice.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getActivity().getResources().getDrawable(
								R.drawable.choice_up), null);
			}
			if (hotOrder == 0) {
				tvHot.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getActivity().getResources().getDrawable(
								R.drawable.down_nor), null);
			} else {
				tvHot.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(
								R.drawable.up_over), null);
			}
		}
		switch(refreshStatus){
		case 1:pullGrid.onHeaderRefreshComplete();break;
		case 2:pullGrid.onFooterRefreshComplete();break;
		case 3:pullList.onHeaderRefreshComplete();break;
		case 4:pullList.onFooterRefreshComplete();break;
		}
		// Status goes to 0 because no pull gesture is pending for this reload.
		refreshStatus = 0;
		if (thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new MyRunnable(true));
		thread.start();
	}

	/**
	 * Price sort mirrors `onClickHot`, with `sortType` 3 and `priceOrder` as the remembered
	 * direction.
	 */
	private void onClickPrice() {
		isFirst = true;
		overLoadNum = 0;
		pullGrid.setVisibility(View.GONE);
		pullList.setVisibility(View.GONE);
		rela.setVisibility(View.VISIBLE);
		// Example: from popularity with `priceOrder` 1, the first click sets `sortType` 3 and
		// `orderType` 1. A second click flips both to 0.
		if (sortType == 3) {
			orderType = (orderType + 1) % 2;
			priceOrder = (priceOrder + 1) % 2;
			if (orderType == 0) {
				tvPrice.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getActivity().getResources().getDrawable(
								R.drawable.down_nor), null);
			} else {
				tvPrice.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(
								R.drawable.up_over), null);
			}
		} else {
			sortType = 3;
			orderType = priceOrder;
			tvHot.setTextColor(getActivity().getResources().getColor(
					R.color.black));
			tvPrice.setTextColor(getActivity().getResources().getColor(
					R.color.red));
			if (hotOrder == 0) {
				tvHot.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getActivity().getResources().getDrawable(
								R.drawable.choice_down_over), null);
			} else {
				tvHot.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getActivity().getResources().getDrawable(
								R.drawable.choice_up), null);
			}
			if (priceOrder == 0) {
				tvPrice.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getActivity().getResources().getDrawable(
								R.drawable.down_nor), null);
			} else {
				tvPrice.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getActivity().getResources().getDrawable(
								R.drawable.up_over), null);
			}
		}
		switch(refreshStatus){
		case 1:pullGrid.onHeaderRefreshComplete();break;
		case 2:pullGrid.onFooterRefreshComplete();break;
		case 3:pullList.onHeaderRefreshComplete();break;
		case 4:pullList.onFooterRefreshComplete();break;
		}
		refreshStatus = 0;
		if (thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new MyRunnable(true));
		thread.start();
	}

	private void onClickBack() {
		getActivity().finish();
	}

	/**
	 * Opens a top-aligned search dialog. Its button and the keyboard's search action both start a
	 * fresh keyword search, while empty input only shows a toast.
	 */
	private void onClickSearch() {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(R.layout.search_dialog_view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		final EditText etSearch = (EditText) dialog.findViewById(R.id.et_search);
		Button btnDone = (Button) dialog.findViewById(R.id.btn_cancel);
		btnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String inputString = etSearch.getText().toString().trim();
				Log.d("ChoiceContent","keyWords="+inputString);
				if (inputString != null && !"".equals(inputString)) {
					tvNoRecord.setVisibility(View.GONE);
					rela.setVisibility(View.VISIBLE);
					// Builds the JSON body with the typed text escaped by `JSONObject.quote` and
					// `item_type` as a string. Example: "red" with `itemType` 2 gives
					// {"key":"red","item_type":"2"}.
					keyWords = "{\"key\":" + JSONObject.quote(etSearch.getText().toString())
							+ ",\"item_type\":\"" + itemType + "\"}";

					// Search mode hides the intention and filter buttons. They are not shown again
					// in this fragment.
					llButtons.setVisibility(View.GONE);

					isSearch = true;

					overLoadNum = 0;
					pullGrid.setVisibility(View.GONE);
					pullList.setVisibility(View.GONE);
					isFirst = true;
					if (thread.isAlive()) {
						thread.interrupt();
					}
					thread = new Thread(new MyRunnable(true));
					thread.start();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.keywords_is_not_null),
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		// Fires for any editor action, but only `IME_ACTION_SEARCH` runs the search.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String value = v.getText().toString();
				// Non-empty text consumes every action. Empty text returns false so the default
				// action handling proceeds.
				if (value != null && !value.equals("")) {
					switch (actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
						dialog.dismiss();
						String inputString = etSearch.getText().toString().trim();
						Log.d("ChoiceContent","keyWords="+inputString);
						if (inputString != null && !"".equals(inputString)) {
							tvNoRecord.setVisibility(View.GONE);
							rela.setVisibility(View.VISIBLE);
							keyWords = "{\"key\":"
									+ JSONObject.quote(etSearch.getText().toString())
									+ ",\"item_type\":\"" + itemType + "\"}";

							llButtons.setVisibility(View.GONE);

							isSearch = true;

							overLoadNum = 0;
							pullGrid.setVisibility(View.GONE);
							pullList.setVisibility(View.GONE);
							isFirst = true;
							if (thread.isAlive()) {
								thread.interrupt();
							}
							thread = new Thread(new MyRunnable(true));
							thread.start();
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.keywords_is_not_null),
									Toast.LENGTH_SHORT).show();
						}
						return true;
					}
					return true;
				}
				return false;
			}

		});
	}

	/**
	 * Delegates to the menu fragment in `R.id.menu_frame`, which must be a `ChoiceMenuFragment`.
	 */
	private void onClickIntention() {
		ChoiceMenuFragment fragment = (ChoiceMenuFragment) getFragmentManager()
				.findFragmentById(R.id.menu_frame);
		fragment.showIntentionList();
	}

	private void onClickFilter() {
		ChoiceMenuFragment fragment = (ChoiceMenuFragment) getFragmentManager()
				.findFragmentById(R.id.menu_frame);
		fragment.showFilterList();
	}

	/**
	 * Toggles list and grid. The label and icon name the mode a further tap would switch to.
	 */
	private void onClickDisplay() {
		showType = !showType;
		if (showType) {
			tvDisplay.setText(getActivity().getResources().getString(
					R.string.list));
			tvDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getActivity().getResources().getDrawable(
							R.drawable.choice_list), null);
		} else {
			tvDisplay.setText(getActivity().getResources().getString(
					R.string.grid));
			tvDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getActivity().getResources().getDrawable(
							R.drawable.choice_grid), null);
		}
		// Swaps the two views only when one is showing. During a fresh load both are hidden and
		// `refreshSuccess` picks one from `showType`.
		if (pullGrid.getVisibility() == View.VISIBLE) {
			pullGrid.setVisibility(View.GONE);
			pullList.setVisibility(View.VISIBLE);
		} else if (pullList.getVisibility() == View.VISIBLE) {
			pullList.setVisibility(View.GONE);
			pullGrid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches back to filter mode with a new intention and reloads from the first page with the
	 * current sort.
	 */
	public void setIntention(Intention intention) {
		tvNoRecord.setVisibility(View.GONE);
		isSearch = false;
		// Re-enables the price header and filter button.
		tvPrice.setClickable(true);
		btnFilter.setClickable(true);
		isFirst = true;
		pullGrid.setVisibility(View.GONE);
		pullList.setVisibility(View.GONE);
		rela.setVisibility(View.VISIBLE);
		this.intention = intention;
		btnIntention.setText(intention.getIntention_name());
		switch(refreshStatus){
		case 1:pullGrid.onHeaderRefreshComplete();break;
		case 2:pullGrid.onFooterRefreshComplete();break;
		case 3:pullList.onHeaderRefreshComplete();break;
		case 4:pullList.onFooterRefreshComplete();break;
		}
		refreshStatus = 0;
		if (thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new MyRunnable(true));
		thread.start();
	}

	/**
	 * Leaves search mode and reloads page one with a new filter body.
	 */
	public void setParameter(String parameter) {
		tvNoRecord.setVisibility(View.GONE);
		isSearch = false;
		isFirst = true;
		pullGrid.setVisibility(View.GONE);
		pullList.setVisibility(View.GONE);
		rela.setVisibility(View.VISIBLE);
		this.parameter = parameter;
		switch(refreshStatus){
		case 1:pullGrid.onHeaderRefreshComplete();break;
		case 2:pullGrid.onFooterRefreshComplete();break;
		case 3:pullList.onHeaderRefreshComplete();break;
		case 4:pullList.onFooterRefreshComplete();break;
		}
		refreshStatus = 0;
		if (thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new MyRunnable(true));
		thread.start();
	}

	// 线程
	public class MyRunnable implements Runnable {

		/**
		 * True loads page one, and false loads the page after `overLoadNum`.
		 */
		private boolean isRefresh;

		public MyRunnable(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		public void run() {
			loadData(isRefresh);
		}
	}

	/**
	 * Runs on the worker thread. It reads the fields shared with the UI thread, POSTs the request
	 * and reports exactly one message tagged with this thread's id.
	 */
	private void loadData(boolean isRefresh) {
		String response = null;
		int beginNum;
		// `beginNum` becomes `begin_index` in the URL, paired with `PAGE_SIZE` as `page_num`.
		if (isRefresh) {
			beginNum = 0;
		} else {
			beginNum = overLoadNum;
		}
		String url = null;
		// Search URLs carry only paging and sort parameters, with the keywords in the body. Filter
		// URLs also carry the type id and intention id.
		if (isSearch) {
			url = "http://api3.winestore.example/rest/index.php?ac=searchItemByKeyWords&begin_index="
					+ beginNum + "&page_num="
					+ PAGE_SIZE + "&sort_type=" + sortType + "&order_type="
					+ orderType;
		} else {
			url = "http://api3.winestore.example/rest/index.php?ac=getWinesByFilter&type_id="
					+ typeId + "&intention_id="
					+ intention.getIntention_id() + "&begin_index=" + beginNum
					+ "&page_num=" + PAGE_SIZE + "&sort_type=" + sortType
					+ "&order_type=" + orderType;
		}
		Log.d("ChoiceContent","url="+url);
		// An `IOException` leaves `response` null, which is then handled as a timeout.
		try {
			if (isSearch) {
				Log.d("ChoiceContent","keyWords="+keyWords);
				response = HttpUrlConnectionUtils.post(url, keyWords,
						"application/json;charset=UTF-8");
			} else {
				Log.d("ChoiceContent","parameter="+parameter);
				response = HttpUrlConnectionUtils.post(url, parameter,
						"application/json;charset=UTF-8");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.d("ChoiceContentFragment","response="+response);
		// A null or empty response, or the timeout marker string, goes to `LOADING_TIMEOUT`.
		// Otherwise the body is parsed.
		if (response != null && !"".equals(response)
				&& !"connection_timed_out".equals(response)) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				boolean success;
				Message msg = null;
				SearchResultStruct searchResult;
				if (isSearch) {
					SearchResultData searchStruct = mapper.readValue(response,
							SearchResultData.class);
					// A true success flag sends the data with `REFRESH_SUCCESS` or
					// `LOADMORE_SUCCESS`. Otherwise the server's error text goes out with
					// `GETDATE_FAILUE`.
					success = Boolean.valueOf(searchStruct.getSuccess());
					if (success) {
						searchResult = searchStruct.getData();
						if (isRefresh) {// 刷新
							msg = handler.obtainMessage(REFRESH_SUCCESS);
						} else {// 加载更多
							msg = handler.obtainMessage(LOADMORE_SUCCESS);
						}
						msg.obj = searchResult;
					} else {
						msg = handler.obtainMessage(GETDATE_FAILUE);
						msg.obj = searchStruct.getError_des();
					}
				} else {
					FilterResultData struct = mapper.readValue(response,
							FilterResultData.class);
					success = Boolean.valueOf(struct.getSuccess());
					if (success) {
						FilterResultStruct result = struct.getData();
						if (isRefresh) {// 刷新
							msg = handler.obtainMessage(REFRESH_SUCCESS);
						} else {// 加载更多
							msg = handler.obtainMessage(LOADMORE_SUCCESS);
						}
						msg.obj = result;
					} else {
						msg = handler.obtainMessage(GETDATE_FAILUE);
						msg.obj = struct.getError_des();
					}
				}
				// The thread id is truncated to int, matching the cast `handler` uses for its
				// comparison.
				msg.arg1 = (int) Thread.currentThread().getId();
				msg.sendToTarget();
				return;
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only when parsing threw, since the success path returned above.
			Message msg = handler.obtainMessage(OTHER_WRONG);
			msg.arg1 = (int) Thread.currentThread().getId();
			msg.sendToTarget();
		} else {
			// Timeout or no response.
			Message msg = handler.obtainMessage(LOADING_TIMEOUT);
			msg.arg1 = (int) Thread.currentThread().getId();
			msg.sendToTarget();
		}
	}
	
	/**
	 * Releases the adapters' resources and empties the item list when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(listAdapter != null){
			listAdapter.recycle();
		}
		if(gridAdapter != null){
			gridAdapter.recycle();
		}
		if(baseItems != null){
			baseItems.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes `baseItems` directly, since both views show that list in order.
		BaseItem baseItem = baseItems.get(position);
		Intent intent = new Intent(getActivity(),SubjectDetailsActivity.class);
		// Item type 2 is set before the item is passed to the details screen.
		baseItem.setItem_type(2);
		intent.putExtra("base_item", baseItem);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(btnToTop != null){
			// The to-top button appears once the first visible row is index 3 or more. For
			// example, it stays hidden at index 2 and appears at index 3.
			if(firstVisibleItem < 3){
				btnToTop.setVisibility(View.GONE);
			}else{
				btnToTop.setVisibility(View.VISIBLE);
			}
		}
	}
}
