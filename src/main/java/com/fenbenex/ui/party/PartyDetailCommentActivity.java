/*
 * Shows a paged list of comments for one target, whose id comes from the "target_id" intent extra,
 * in a pull-to-refresh list. Pulling down reloads the first page and pulling up appends the next.
 * Each pull starts a background thread that fetches JSON over HTTP, parses it with Jackson into
 * PartyCommentStruct and posts a message to mUIHandler. On the main thread the handler ends the
 * refresh animation, replaces or extends mDataList, which the adapter also reads, and decides from
 * the page size whether more pages exist. onCreate runs initData before initView because the list
 * view is bound to the adapter created in initData.
 */
package com.fenbenex.ui.party;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.adapter.PartyDetailCommentAdapter;
import com.fenbenex.bean.EventComment;
import com.fenbenex.bean.PartyCommentStruct;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.widget.VoiceButton;

import java.util.ArrayList;

public class PartyDetailCommentActivity extends BaseActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener{
	private final static String TAG = "PartyDetailCommentActivity";
	private static String CACHE_DIR = "/sampleapp/download/Audios";
	
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int LOAD_DATA_SUCCESS = 2;
	private static final int LOAD_MORE_DATA_SUCCESS = 3;
	private static final int LOAD_DATA_ERROR = 4;
	/**
	 * Serves both as the get_num page size requested and as the end-of-data threshold: a page
	 * shorter than this means no more pages.
	 */
	private static final int GET_COMMENT_LIST_NUM = 10;
	
	private Button btnBack;
	private TextView tvTitle;
	private PullToRefreshListView ptrvLbs;
	
	private InputMethodManager imm;
	/**
	 * The adapter holds this same list, so it is changed in place, never reassigned. The handler
	 * changes it on the main thread, and the loader thread reads it for the id range.
	 */
	private ArrayList<EventComment> mDataList;
	private PartyDetailCommentAdapter mAdapter;
	private int nTargetType = 10;
	/**
	 * Defaults to "" so that a missing extra makes every load post LOAD_DATA_ERROR without sending
	 * a request.
	 */
	private String strTargetId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_detail_comment);
		initData();
		initView();	
		bindData();
	}
	
	private void initData(){
		Intent intent = getIntent();
		if(intent.getStringExtra("target_id") != null){
			strTargetId = intent.getStringExtra("target_id");
		}
		
		mDataList = new ArrayList<EventComment>();
		mAdapter = new PartyDetailCommentAdapter(this, mDataList);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void initView(){	
		btnBack = (Button)findViewById(R.id.btn_back);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		
		ptrvLbs = (PullToRefreshListView)findViewById(R.id.ptrv_poi);
		ptrvLbs.getRefreshableView().setOnItemClickListener(this);
		// Pull-up loading is allowed until a response shows the list is exhausted.
		ptrvLbs.setHasMoreData(true);
		ptrvLbs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getEventDetailCommentListFromServer(true, strTargetId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getEventDetailCommentListFromServer(false, strTargetId);
			}
		});
		ptrvLbs.getRefreshableView().setAdapter(mAdapter);
		
		btnBack.setOnClickListener(this);
	}
	
	private void bindData(){
		// Starts the first load through the list's own pull-down refresh, so it follows the same
		// path as a user pull.
		ptrvLbs.doPullRefreshing(true, 1000);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_back:{
			finish();
		}
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the clip from the adapter's last used VoiceButton if it is still playing, so audio
		// does not continue after the screen is hidden.
		if(mAdapter != null
		&& mAdapter.getPreVoiceButton() != null
		&& mAdapter.getPreVoiceButton().getMediaPlayState() 
		!= VoiceButton.State.Stopped){
			mAdapter.getPreVoiceButton().processStopRequest();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued result messages so none is handled after the views are torn down.
		if(this.mUIHandler != null){
			this.mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			this.mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			this.mUIHandler.removeMessages(LOAD_MORE_DATA_SUCCESS);
			this.mUIHandler.removeMessages(LOAD_DATA_ERROR);
		}
	}
	
    private Handler mUIHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CONNECTION_TIME_OUT:				
				// Both completion calls are made because a message does not record which pull
				// direction started the request.
				PartyDetailCommentActivity.this.ptrvLbs.onPullDownRefreshComplete();
	            PartyDetailCommentActivity.this.ptrvLbs.onPullUpRefreshComplete();
				break;
			case LOAD_DATA_SUCCESS:
				PartyDetailCommentActivity.this.ptrvLbs.onPullDownRefreshComplete();
	            PartyDetailCommentActivity.this.ptrvLbs.onPullUpRefreshComplete();
	            Log.i("test LOAD_DATA_SUCCESS", "111111111111");
				if(msg.obj != null){
					// Cleared and refilled rather than replaced, because the adapter keeps a
					// reference to mDataList.
					mDataList.clear();
					ArrayList<EventComment> dataList = 
						(ArrayList<EventComment>)msg.obj;
					for(EventComment data : dataList){
						mDataList.add(data);
					}
					mAdapter.notifyDataSetChanged();
					// With the page size 10, a full page of 10 keeps pull-up enabled, while a page
					// of 7 turns it off.
					if(dataList.size() < GET_COMMENT_LIST_NUM){
						ptrvLbs.setHasMoreData(false);
					} else {
						ptrvLbs.setHasMoreData(true);
					}
				} else {
					// A missing review list is treated as the end of the data.
					ptrvLbs.setHasMoreData(false);
				}
				break;
			case LOAD_MORE_DATA_SUCCESS:
				Log.i("test LOAD_MORE_DATA_SUCCESS", "111111111111");
				PartyDetailCommentActivity.this.ptrvLbs.onPullDownRefreshComplete();
	            PartyDetailCommentActivity.this.ptrvLbs.onPullUpRefreshComplete();
				if(msg.obj != null){
					ArrayList<EventComment> dataList = 
						(ArrayList<EventComment>)msg.obj;
					for(EventComment data : dataList){
						// Appends after the existing rows, so older pages stay in place.
						mDataList.add(data);
					}
					mAdapter.notifyDataSetChanged();
					if(dataList.size() < GET_COMMENT_LIST_NUM){
						ptrvLbs.setHasMoreData(false);
					} else {
						ptrvLbs.setHasMoreData(true);
					}
				} else {
					ptrvLbs.setHasMoreData(false);
				}
				break;
			case LOAD_DATA_ERROR:
				PartyDetailCommentActivity.this.ptrvLbs.onPullDownRefreshComplete();
	            PartyDetailCommentActivity.this.ptrvLbs.onPullUpRefreshComplete();
				break;
			}
		}		
    };    
	
	private void getEventDetailCommentListFromServer(boolean isFresh, String eventId){
		// With an empty or null id, no request is made and LOAD_DATA_ERROR is posted.
		if (eventId != null && !eventId.equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A fresh load sends "0" for both bounds, as does a load-more when no rows are
					// shown yet.
					String minId = "0";
					String maxId = "0";
					// when loading more, pass the id range of the comments already shown
					if(!isFresh
					&& mDataList != null
					&& mDataList.size() != 0){
						// The last row's id is sent as small_id and the first row's id as big_id.
						// For example, rows with ids 58 down to 49 send small_id=49 and big_id=58.
						minId = mDataList.get(mDataList.size() - 1).getComment_id() + "";
						maxId = mDataList.get(0).getComment_id() + "";
					}
					// Built from the field strTargetId, which is the same value every caller
					// passes in as eventId.
					String url = 
						"http://api3.sampleapp.example/rest/index.php?ac=get_review_list&target_id=" 
							+ strTargetId + "&target_type=" 
							+ nTargetType + "&small_id=" + minId 
							+ "&big_id=" + maxId + "&get_num=" + GET_COMMENT_LIST_NUM;
					String result = null;
					result = HttpUrlConnectionUtils.get(url, "");

					// The HTTP helper's "connection_timed_out" result and an empty body both take
					// the timeout branch.
					if (!result.equals("connection_timed_out") && !"".equals(result)) {
						ObjectMapper jsonmapper = new ObjectMapper();
						try {
							PartyCommentStruct eventCommentStruct = jsonmapper.readValue(result, PartyCommentStruct.class);
							// If the success flag is false, LOAD_DATA_ERROR is posted and the
							// shown list is left unchanged.
							boolean isSuccess = Boolean.valueOf(eventCommentStruct.getSuccess());
							Message message = null;
							if (isSuccess) {
								// isFresh picks between a message that replaces the list and one
								// that appends to it.
								if(isFresh){	
									message = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
									message.obj = eventCommentStruct.getReview_list();
								} else {
									message = mUIHandler.obtainMessage(LOAD_MORE_DATA_SUCCESS);
									message.obj = eventCommentStruct.getReview_list();
								}
							} else {
								message = mUIHandler.obtainMessage(LOAD_DATA_ERROR);							
							}
							message.sendToTarget();
						} catch (Exception e) {
							// Any parse or mapping failure is reported to the handler as a load
							// error, which still ends the refresh animation.
							Message message = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							message.sendToTarget();
							e.printStackTrace();
						}
					} else { // 连接超时				
						Message message = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						message.sendToTarget();
					}
				}
			}).start();
		} else {
			// Posted from the calling thread, so the pull animation is still completed when there
			// is no id.
			mUIHandler.sendEmptyMessage(LOAD_DATA_ERROR);
		}
	}
}
