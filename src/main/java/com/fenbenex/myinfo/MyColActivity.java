/*
 * Lists the collections of the signed-in user, or of another user whose id arrives in the
 * launching intent, using pull-to-refresh paging of twelve items. onCreate sets up state, views
 * and the target user, then starts the first load. Each load, refresh or "more" request runs
 * getCollectionsByUserFromServer on a new thread and posts a typed message to mUIHandler, which
 * fills the adapter, advances nBeginIndex and ends the refresh animations. Server refusals and
 * timeouts arrive as separate messages that show dialogs.
 */
package com.fenbenex.myinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.CollectionDetailsActivity;
import com.fenbenex.R;
import com.fenbenex.adapter.ColSimpleItemsAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.ColsStruct;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class MyColActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
														PullToRefreshView.OnFooterRefreshListener,View.OnClickListener,AdapterView.OnItemClickListener{
	
	private Button btnBack;
	private PullToRefreshView ptrvMyCol;
	private Display mDisplay;
	/**
	 * Derived from the screen width and sent to the server as item_image_size_type.
	 */
	private int nImgSizeType;//图片尺寸
	private ArrayList<Collection> cols;
	private LinearLayout llTips;
	private ColSimpleItemsAdapter adapterCol;
	private ListView lvMyCol;
	private TextView tvTitle;//换标题
	private SharedPreferences mSettings;
	private String nUserId;
	private TextView tvNoRecord;//无记录提示
	/**某人的collection**/
	private boolean bIsMe = false;
	
	/**
	 * Message codes handled by mUIHandler; they must differ from CONNECTION_TIME_OUT and ERRORS
	 * below, since all share one handler.
	 */
	private final static int WHAT_DID_LOAD_DATA_COL = 3;
	private final static int WHAT_DID_REFRESH_COL = 4;
	private final static int WHAT_DID_MORE_COL = 5;
	
	private final static int CONNECTION_TIME_OUT 	= 1;
	private final static int ERRORS 				= 2;

	private final static String TAG = "MyFavActivity";
	private final static int PAGE_SIZE = 12;
	private final static int DES = 0;
	private final static int ASC = 1;
	/**
	 * Offset of the next page; grows by PAGE_SIZE after each successful load or "more" and is
	 * reset by a refresh.
	 */
	private int nBeginIndex = 0;
	
	
	/**
	 * Order matters: initView needs cols from initData for the adapter, bindData needs tvTitle
	 * from initView, and loadDataCol needs the final nUserId chosen by bindData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_col);
		initData();
		
		initView();
		
		bindData();
		
		loadDataCol();
	}
	private void initView(){
		ptrvMyCol = (PullToRefreshView)findViewById(R.id.ptrv_my_col);
		ptrvMyCol.setOnHeaderRefreshListener(this);
		ptrvMyCol.setOnFooterRefreshListener(this);
		lvMyCol = (ListView)findViewById(R.id.ls_col);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		View v = LayoutInflater.from(this).inflate(R.layout.create_col_from_web, null);
		lvMyCol.addHeaderView(v);
		adapterCol = new ColSimpleItemsAdapter(this, android.R.layout.simple_list_item_1, cols, lvMyCol);
		lvMyCol.setAdapter(adapterCol);
		lvMyCol.setOnItemClickListener(this);
		
		tvNoRecord = (TextView)findViewById(R.id.tv_no_record);
		tvNoRecord.setVisibility(View.GONE);
		SpannableStringBuilder sp = new SpannableStringBuilder(getString(R.string.no_col_record));
		// Colors characters 17 through 25 of the no-record text; the string must be at least 26
		// characters long or setSpan throws.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0000EE")), 17, 26, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvNoRecord.setText(sp);
		llTips = (LinearLayout)findViewById(R.id.ll_tips);
		tvTitle = (TextView)findViewById(R.id.tv_title);
	}
	private void initData(){
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Falls back to "-1" when no id is stored; that value is then sent as user_id.
		nUserId = mSettings.getString("user_id", "-1");
		mDisplay = getWindowManager().getDefaultDisplay();
		int nDisWidth = mDisplay.getWidth();
		nImgSizeType = Utils.getImgSizeType(nDisWidth);
		
		cols = new ArrayList<Collection>();
		
	
	}
	/**
	 * Drops every queued result so no handler code runs against this activity's views after it is
	 * destroyed.
	 */
	protected void onDestroy() {
        super.onDestroy();
        if(mUIHandler != null){
        	mUIHandler.removeMessages(CONNECTION_TIME_OUT);
        	mUIHandler.removeMessages(ERRORS);
        	mUIHandler.removeMessages(WHAT_DID_LOAD_DATA_COL);
        	mUIHandler.removeMessages(WHAT_DID_REFRESH_COL);
        	mUIHandler.removeMessages(WHAT_DID_MORE_COL);
        	
        }
    }
	/**
	 * With no, empty or own user_id in the intent the signed-in user's collections are shown; any
	 * other id replaces nUserId and switches the title.
	 */
	private void bindData(){
		String user_id = getIntent().getStringExtra("user_id");
		if(user_id == null || user_id.equals("") || user_id.equals(nUserId)){
			
		}else{
			nUserId = user_id;
			tvTitle.setText(getString(R.string.he_col));
		}
	}
	private Handler mUIHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Both refresh indicators are closed because a timeout may come from either a
			// pull-down or a pull-up.
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(MyColActivity.this);
				ptrvMyCol.onHeaderRefreshComplete();
				ptrvMyCol.onFooterRefreshComplete();
				break;
			// A server refusal carries the parsed response so its message can be shown; any
			// exception from the dialog is swallowed.
			case ERRORS:
				try{
					if(msg.obj != null){
						BaseStruct struct = (BaseStruct)msg.obj;
						MyDialog.showInfoDialog(MyColActivity.this, struct);
					}
				}catch(Exception e){
					
				}
				ptrvMyCol.onHeaderRefreshComplete();
				ptrvMyCol.onFooterRefreshComplete();
				break;
			case WHAT_DID_LOAD_DATA_COL:
				if(msg.obj != null){
					ArrayList<Collection> objs = (ArrayList<Collection>)msg.obj;
					adapterCol.clear();
					for(Collection c : objs){
						adapterCol.add(c);
					}
					// Example: the first page is fetched at 0, so nBeginIndex becomes 12 and the
					// next footer load requests from 12.
					nBeginIndex += PAGE_SIZE;
					adapterCol.notifyDataSetChanged();
				}else{
					tvNoRecord.setVisibility(View.VISIBLE);
				}
				break;
			case WHAT_DID_REFRESH_COL:
				if(msg.obj != null){
					if(tvNoRecord.getVisibility() == View.VISIBLE){
						tvNoRecord.setVisibility(View.GONE);
					}
					ArrayList<Collection> objs = (ArrayList<Collection>)msg.obj;
					adapterCol.clear();
					for(Collection c : objs){
						adapterCol.add(c);
					}
					// A refresh always fetches from 0, so the next page starts at PAGE_SIZE.
					nBeginIndex = PAGE_SIZE;
					adapterCol.notifyDataSetChanged();
				}
				ptrvMyCol.onHeaderRefreshComplete();
				break;
			case WHAT_DID_MORE_COL:
				if(msg.obj != null){
					if(tvNoRecord.getVisibility() == View.VISIBLE){
						tvNoRecord.setVisibility(View.GONE);
					}
					ArrayList<Collection> objs = (ArrayList<Collection>)msg.obj;
					for(Collection c : objs){
						adapterCol.add(c);
					}
					// Example: after a second page fetched at 12, nBeginIndex becomes 24; with a
					// null result it stays put so the same page is retried.
					nBeginIndex+=PAGE_SIZE;
					adapterCol.notifyDataSetChanged();
				}
				ptrvMyCol.onFooterRefreshComplete();
				break;
			}
			// Runs after every message, so the tips layout disappears once any reply arrives.
			if(llTips.getVisibility() == View.VISIBLE){
				llTips.setVisibility(View.GONE);
			}
		}
	};
	private void refreshDataCol(){
		// Reset on the main thread before the worker starts, so the worker reads 0.
		nBeginIndex = 0;
		Log.i(TAG, "on refreshData");
    	new Thread(new Runnable(){
			public void run() {
				ArrayList<Collection> objs = getCollectionsByUserFromServer(nBeginIndex, PAGE_SIZE, ASC, 0);
		    	if(objs == null || objs.size() == 0){
		    		objs = null;
		    	}
		    	Message msg;
		    	msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH_COL);
		    	msg.obj = objs;
		    	msg.sendToTarget();
			}
		}).start();
	}
	private void loadDataCol(){
		Log.i(TAG, "on loadData");
    	Thread th = new Thread(new Runnable(){
			public void run() {
				ArrayList<Collection> objs = getCollectionsByUserFromServer(nBeginIndex, PAGE_SIZE, ASC, 0);
		    	if(objs == null || objs.size() == 0){
		    		objs = null;
		    	}
		    	Message msg;
		    	msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA_COL);
		    	msg.obj = objs;
		    	msg.sendToTarget();
			}
		});
		th.start();
	}
	private void loadMoreDataCol(){
		Log.i(TAG, "on loadData");
    	new Thread(new Runnable(){
			public void run() {
				// Uses nBeginIndex as it stands; the handler advances it only after this page
				// arrives.
				ArrayList<Collection> objs = getCollectionsByUserFromServer(nBeginIndex, PAGE_SIZE, ASC, 0);
		    	if(objs == null || objs.size() == 0){
		    		objs = null;
		    	}
		    	Message msg;
		    	msg = mUIHandler.obtainMessage(WHAT_DID_MORE_COL);
		    	msg.arg1 = ERRORS;
		    	msg.obj = objs;
		    	msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Returns null on timeout, an empty list when the server refuses or parsing fails, and the
	 * server's data otherwise; failures are also posted to mUIHandler before the caller posts its
	 * own result, so they are handled first.
	 */
	private ArrayList<Collection> getCollectionsByUserFromServer(int beginIndex,int pageSize,int orderName,int orderType){
		String url = "http://api3.appserver.example/rest/index.php?ac=getCollectionsByUser";
    	String query = "";
    	url += "&begin_index="+beginIndex + "&page_num="+pageSize+"&sort_type="+orderName+"&order_type="+orderType+"&user_id="+nUserId+"&item_image_size_type="+nImgSizeType;
    	ArrayList<Collection> cols = new ArrayList<Collection>();
    	String jsonStr = HttpUrlConnectionUtils.get(url, query);
		// An empty reply or the timeout marker from HttpUrlConnectionUtils counts as a connection
		// failure.
		if(!jsonStr.equals("")&&!jsonStr.equals("connection_timed_out")){
			ObjectMapper mapper = new ObjectMapper();
			try {
				ColsStruct struct = mapper.readValue(jsonStr, ColsStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				Log.e("MyFavActivity", "response="+jsonStr);
				if(success){
					cols = struct.getData();
				}else{
					Log.i("test aaa","4");
					// The caller then sees an empty list, turns it into null and, for a first
					// load, the no-record text is shown.
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
		}else{
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
	    	msg.sendToTarget();
	    	cols = null;
		}
		return cols;
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A delay of zero still defers the request to a later pass of the main looper, after the
		// pull callback returns.
		ptrvMyCol.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadMoreDataCol();
			}
		}, 000);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		ptrvMyCol.postDelayed(new Runnable(){

			@Override
			public void run() {
				refreshDataCol();
			}
		}, 000);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			this.finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// The header view added in initView occupies position 0, so taps on it do nothing.
		if(position < lvMyCol.getHeaderViewsCount()){
			return;
		}
		// Subtracting the single header maps the list position to an index in cols.
		Collection c = cols.get(position-1);
		if(c != null){
			Intent intent = new Intent(this,CollectionDetailsActivity.class);
	    	intent.putExtra("collection", c);
	    	startActivity(intent);
		}
	}
	
}
