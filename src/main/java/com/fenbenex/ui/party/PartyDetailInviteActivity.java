/*
 * Shows the user's follows and fans for one event in a pull-to-refresh list, lets the user search
 * users by keyword, and invites a chosen user to the event. Each request runs on a new background
 * thread that builds a GET URL with the saved token, parses the JSON reply with Jackson and posts
 * the result to mUIHandler. The handler changes mDataList and the caches only on the main thread,
 * then ends the refresh animation. mCacheData keeps the last friend list, so clearing the search
 * box brings it back without a request. Paging sends the current list size as the offset, so it
 * only works while the list holds friend rows.
 */
package com.fenbenex.ui.party;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.adapter.PartyDetailInviteAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.MergeSearchStruct;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.myinfo.UserStruct2;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.widget.VoiceButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as its own listener for clicks, list items, the adapter's invite callback and the keyboard
 * action of the search box.
 */
public class PartyDetailInviteActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PartyDetailInviteAdapter.JoinInviteListener,TextView.OnEditorActionListener{

	private static final String TAG = "PartyDetailInviteActivity";

	private PartyDetailInviteAdapter mAdapter;

	private PullToRefreshListView ptrvLbs;

	private Button btnBack;
	private TextView tvSearch;

	private TextView tvTitle;


	private static String CACHE_DIR = "/fenbenex/download/Audios";


	private int nTargetType = 10;
	/**
	 * Message codes for mUIHandler; onDestroy removes each one of them.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int LOAD_DATA_SUCCESS = 2;
	private static final int LOAD_MORE_DATA_SUCCESS = 3;
	private static final int LOAD_DATA_ERROR = 4;
	private static final int MESSAGE_MERGE_SEARCH = 5;
	private static final int JOIN_INVITE_SUCCESS = 11;

	private static final int GET_COMMENT_LIST_NUM = 10;

	//获取数据条数
	private int nGetNum = 20;

	/**
	 * Search has no paging: it always starts at index 0 and asks for at most 30 users.
	 */
	private static final int MERGER_SEARCH_BEGIN_INDEX = 0;
	private static final int MERGER_SEARCH_GET_NUM = 30;

	private EditText edtSearchKey;

	private LinearLayout llLoading;
	/**
	 * Backs the adapter and is changed only on the main thread; the background thread only reads
	 * its size to get the paging offset.
	 */
	private ArrayList<UserInfo> mDataList;

	/**
	 * Copy of the friend-list rows, kept apart from search results so recoverData can restore
	 * them.
	 */
	private ArrayList<UserInfo> mCacheData;
	/**
	 * Filled with each search result; refreshes and recoverData do not touch it.
	 */
	private ArrayList<UserInfo> mSearchCacheData;

	/**
	 * Empty when the intent has no "event_id"; then getMyFriendsListFromServer and joinInvite send
	 * nothing.
	 */
	private String strEventId = "";

	private InputMethodManager imm;

	private SharedPreferences mSettings;

	/**
	 * Read once in initData and used only by mergeSearch; the other requests read the token from
	 * settings again.
	 */
	private String strToken;


	/**
	 * initData must run first, because initView sets mAdapter on the list. bindData runs last,
	 * because the refresh it starts reads edtSearchKey.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_party_detail_invite);
		initData();
		initView();
		bindData();
	}

	private void initData(){
		Intent intent = this.getIntent();
		// Without this check a missing extra would set strEventId to null instead of keeping the
		// empty default.
		if(null != intent.getStringExtra("event_id")){
			strEventId = intent.getStringExtra("event_id");
		}
		mDataList = new ArrayList<UserInfo>();
		mAdapter = new PartyDetailInviteAdapter(PartyDetailInviteActivity.this,mDataList);
		mAdapter.setJoinInviteListener(this);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		mSettings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
		strToken = mSettings.getString("token","");
		mCacheData = new ArrayList<UserInfo>();
		mSearchCacheData = new ArrayList<UserInfo>();
	}

	private void initView() {

		btnBack = (Button)findViewById(R.id.btn_back);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvSearch = (TextView)findViewById(R.id.tv_search);
		ptrvLbs = (PullToRefreshListView)findViewById(R.id.ptrv_poi);

		// The item click handler is empty; invites go through the adapter's JoinInviteListener.
		ptrvLbs.getRefreshableView().setOnItemClickListener(this);
		ptrvLbs.setHasMoreData(true);

		ptrvLbs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads the first friend page only while the search box is empty. When a search is
				// shown, this just ends the animations, so friend rows are not mixed into the
				// search results.
				if(edtSearchKey.getText().toString().equals("")){
					getMyFriendsListFromServer(true,strEventId);
				}else{
					ptrvLbs.onPullDownRefreshComplete();

					ptrvLbs.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same guard for paging: the offset would count search rows, so loading more is
				// blocked while a keyword is present.
				if(edtSearchKey.getText().toString().equals("")){
					getMyFriendsListFromServer(false,strEventId);
				}else{
					ptrvLbs.onPullDownRefreshComplete();

					ptrvLbs.onPullUpRefreshComplete();
				}
			}

		});

		ptrvLbs.getRefreshableView().setAdapter(mAdapter);

		btnBack.setOnClickListener(this);
		tvSearch.setOnClickListener(this);

		edtSearchKey = (EditText)findViewById(R.id.edt_search_key);
		edtSearchKey.setOnEditorActionListener(this);
		// Clearing the box restores the cached friend list at once, with no network call.
		edtSearchKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				if(s.toString().equals("")){
					recoverData();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		llLoading = (LinearLayout)findViewById(R.id.ll_loading);
	}

	private void bindData() {
		// Starts a pull-down refresh, so the listener above asks for the first friend page when
		// the screen opens.
		ptrvLbs.doPullRefreshing(true, 1000);
	}

	private void recoverData(){
		// Copies the rows instead of sharing the list, so a later search that clears mDataList
		// leaves mCacheData intact.
		mDataList.clear();
		for(UserInfo userInfo : mCacheData){
			mDataList.add(userInfo);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Built as a field while the activity is created on the main thread, so handleMessage runs
	 * there and may change views and lists.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case JOIN_INVITE_SUCCESS:
					Toast.makeText(PartyDetailInviteActivity.this, getString(R.string.join_invite_success), Toast.LENGTH_SHORT).show();
					UserInfo invitee = (UserInfo)msg.obj;
					if(null != invitee){
						// Sets the flag on the same object held in mDataList and mCacheData, so
						// the adapter shows the row as invited after the refresh. msg.arg1 carries
						// the position but is not read here.
						invitee.setEvent_isinvite(1);
					}
					mAdapter.notifyDataSetChanged();
					break;
				case CONNECTION_TIME_OUT:
					// A timeout only stops the refresh animations; it shows no message.
					ptrvLbs.onPullDownRefreshComplete();

					ptrvLbs.onPullUpRefreshComplete();
					break;

				case LOAD_DATA_SUCCESS:
					ptrvLbs.onPullDownRefreshComplete();

					ptrvLbs.onPullUpRefreshComplete();
					Log.i("test LOAD_DATA_SUCCESS", "111111111111");
					// A fresh page replaces both the cache and the visible list. An empty page
					// turns off "has more"; for example, 0 rows means the next pull-up is offered
					// no more data.
					if(null != msg.obj){
						ArrayList<UserInfo> dataList = (ArrayList<UserInfo>)msg.obj;
						mCacheData.clear();

						for(UserInfo data : dataList){
							mCacheData.add(data);
						}

						mDataList.clear();
						for(UserInfo data : dataList){
							mDataList.add(data);
						}
						mAdapter.notifyDataSetChanged();
						if(dataList.size() == 0){
							ptrvLbs.setHasMoreData(false);
						}else{
							ptrvLbs.setHasMoreData(true);
						}
					}else{
						// A null list is treated like the end of the data.
						ptrvLbs.setHasMoreData(false);
					}
					break;

				case LOAD_MORE_DATA_SUCCESS:
					Log.i("test LOAD_MORE_DATA_SUCCESS", "111111111111");
					ptrvLbs.onPullDownRefreshComplete();

					ptrvLbs.onPullUpRefreshComplete();
					// Appends the next page to both lists, so the next offset is the new total
					// size.
					if(null != msg.obj){
						ArrayList<UserInfo> dataList = (ArrayList<UserInfo>)msg.obj;
						for(UserInfo data : dataList){
							mCacheData.add(data);
						}
						for(UserInfo data : dataList){
							mDataList.add(data);
						}
						mAdapter.notifyDataSetChanged();
						if(dataList.size() == 0){
							ptrvLbs.setHasMoreData(false);
						}else{
							ptrvLbs.setHasMoreData(true);
						}
					}else{
						ptrvLbs.setHasMoreData(false);
					}

					break;

				case LOAD_DATA_ERROR:
					ptrvLbs.onPullDownRefreshComplete();

					ptrvLbs.onPullUpRefreshComplete();
					// Only requests that put error text in obj show a dialog. Parse failures and
					// friend-list failures send none, so they only end the refresh.
					if(null != msg.obj && !msg.obj.toString().equals("")){
						String errorDes = msg.obj.toString();
						MyDialog.showInfoDialog(PartyDetailInviteActivity.this, getString(R.string.tips),errorDes);
					}
					break;

				case MESSAGE_MERGE_SEARCH:
					// Search results replace the visible rows but not mCacheData, so clearing the
					// box later still restores the friend list.
					if(null != msg.obj){
						mSearchCacheData.clear();
						mDataList.clear();
						MergeSearchStruct mergeSearch = (MergeSearchStruct)msg.obj;
						ArrayList<UserInfo> userInfos = mergeSearch.getUser_list();
						if(userInfos.size() > 0){
							for(UserInfo userInfo : userInfos){
								mSearchCacheData.add(userInfo);
							}
							for(UserInfo userInfo : userInfos){
								mDataList.add(userInfo);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
					break;
			}
			// Runs after every message, so the loading overlay shown by a search is hidden whether
			// it worked or failed.
			if(llLoading.getVisibility() == View.VISIBLE){
				llLoading.setVisibility(View.GONE);
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_back:
				this.finish();
				break;

			case R.id.tv_search:
				String keyword = edtSearchKey.getText().toString();
				// The keyword is URL-encoded as UTF-8 before mergeSearch adds it to the query
				// string; spaces and non-ASCII text would otherwise break the URL.
				if(null != keyword && !keyword.equals("")){
					try {
						keyword = URLEncoder.encode(keyword, "utf-8");
						if(imm.isActive()){
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						llLoading.setVisibility(View.VISIBLE);
						mergeSearch(keyword);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
		}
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
		// Stops the last voice clip the adapter played if it is not already stopped, so audio does
		// not keep playing after the screen is left.
		if(mAdapter != null && mAdapter.getPreVoiceButton() != null && mAdapter.getPreVoiceButton().getMediaPlayState() != VoiceButton.State.Stopped){
			mAdapter.getPreVoiceButton().processStopRequest();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued messages so the handler does not update the list or show dialogs for a
		// destroyed activity.
		if(mUIHandler != null){
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_MORE_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
			mUIHandler.removeMessages(MESSAGE_MERGE_SEARCH);
			mUIHandler.removeMessages(JOIN_INVITE_SUCCESS);
		}
	}

	/**
	 * Builds the friend-list request. A refresh sends offset 0; paging sends the current size. For
	 * example, with 20 rows shown, a pull-up sends old_data_count=20&get_num=20 and asks for rows
	 * 21 to 40.
	 */
	private void getMyFriendsListFromServer(final boolean isFresh,final String eventId){

		if(null != eventId && !eventId.equals("")){
			new Thread(new Runnable() {

				@Override
				public void run() {
					int count  = 0;
					// isFresh decides both the offset and which success code is posted, so the
					// handler knows to replace or to append.
					if(!isFresh && mDataList != null){
						count = mDataList.size();
					}
					String token = mSettings.getString("token", "");
					String urlPath = "https://api3.service.example/rest/index.php?ac=friend_list&token=" + token
							+ "&get_follow=1" +"&get_fans=1&"
							+ "old_data_count=" + count
							+ "&get_num=" + nGetNum
							+"&event_isinvite="+eventId;
					String jsonResult = HttpUrlConnectionUtils.get(urlPath, "");
					// An empty reply or the "connection_timed_out" text from the HTTP helper is
					// treated as a timeout.
					if(jsonResult.equals("connection_timed_out") || "".equals(jsonResult)){
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}else{
						ObjectMapper mapper = new ObjectMapper();
						try {
							UserStruct2 struct = mapper.readValue(jsonResult, UserStruct2.class);
							// success is a string; Boolean.valueOf gives true only for "true" in
							// any letter case, so anything else counts as failure.
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg;
							if(success){
								if(isFresh){
									msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
									msg.obj = struct.getUser_list();
								}else{
									msg = mUIHandler.obtainMessage(LOAD_MORE_DATA_SUCCESS);
									msg.obj = struct.getUser_list();
								}
							}else{
								// No error text is attached, so a failed load shows no dialog and
								// only ends the refresh.
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							}
							msg.sendToTarget();
						} catch (Exception e) {
							Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Sends the invite for the row at position to the server. The row is taken on the calling
	 * thread before the worker starts, so a list change during the request does not change who is
	 * invited.
	 */
	private void joinInvite(final String eventId,final int position){
		if(null != eventId && !eventId.equals("")){
			final UserInfo invitee = mDataList.get(position);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String token = mSettings.getString("token", "");
					int uid = 0;
					// If the row is null, uid 0 is sent.
					if(null != invitee){
						uid = invitee.getUser_id();
					}

					String postUrl = "https://api3.service.example/rest/index.php?ac=event_join_invite&event_id=" + eventId
							+ "&token=" + token+"&friend_uid="+uid;

					String jsonResult = HttpUrlConnectionUtils.get(postUrl, "");
					if(jsonResult.equals("connection_timed_out") || "".equals(jsonResult)){
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}else{
						ObjectMapper mapper = new ObjectMapper();
						try{
							BaseStruct struct = mapper.readValue(jsonResult, BaseStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg;
							if(success){
								msg = mUIHandler.obtainMessage(JOIN_INVITE_SUCCESS);
								// The invitee object goes back to the handler, which marks it as
								// invited.
								msg.obj = invitee;
								msg.arg1 = position;
							}else{
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
								// The server's error text is sent to the handler and shown in a
								// dialog.
								msg.obj = struct.getError_des();
							}
							msg.sendToTarget();
						} catch (Exception e) {
							Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Asks the user to confirm before inviting. The dialog is 80% of the screen width; for
	 * example, a 1080-pixel-wide screen gives 864 pixels.
	 */
	private void readyToInvite(final int readyToInvitePosition){
		final Dialog dialog = new Dialog(this,R.style.dialog);
		View content = LayoutInflater.from(this).inflate(R.layout.dailog_ready_to_join_invate, null);
		Button btnCancel = (Button)content.findViewById(R.id.btn_dailog_add_party_cancle);
		Button btnOk = (Button)content.findViewById(R.id.btn_dailog_add_party_ok);

		DisplayMetrics mMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		int nScreenWidth = mMetrics.widthPixels;
		int nScreenHeight = mMetrics.heightPixels;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(nScreenWidth*8/10,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		dialog.setContentView(content,params);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts; the result arrives later through
				// mUIHandler.
				dialog.dismiss();
				if(null != strEventId){
					joinInvite(strEventId,readyToInvitePosition);
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onJoinInvite(int position) {
		readyToInvite(position);
	}



	/**
	 * keyword must already be URL-encoded; both callers encode it before calling.
	 */
	private void mergeSearch(final String keyword){

		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlPath = "https://api3.service.example/rest/index.php?ac=merge_search&get_type=user&keyword=" + keyword
						+ "&begin_index=" + MERGER_SEARCH_BEGIN_INDEX
						+ "&get_num=" + MERGER_SEARCH_GET_NUM + "&token=" + strToken;

				try {
					String jsonResult = HttpUrlConnectionUtils.get(urlPath, "");
					// A null or empty reply posts a timeout; this leaves the list as it is and
					// hides the overlay.
					if(null == jsonResult || jsonResult.equals("")){
						mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
					}
					if(null != jsonResult && !jsonResult.equals("")){
						ObjectMapper mapper = new ObjectMapper();
						MergeSearchStruct mergeSearchStruct = mapper.readValue(jsonResult, MergeSearchStruct.class);
						String success = mergeSearchStruct.getSuccess();
						if(Boolean.valueOf(success)){
							Message msg = mUIHandler.obtainMessage(MESSAGE_MERGE_SEARCH);
							msg.obj = mergeSearchStruct;
							msg.sendToTarget();
						}else{
							Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.obj = mergeSearchStruct.getError_des();
							msg.sendToTarget();
						}
					}

				} catch (IOException e) {
					mUIHandler.obtainMessage(LOAD_DATA_ERROR).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		String keyword = null;
		keyword = v.getText().toString();
		if(null != keyword && !keyword.equals("")){
			switch(actionId){
				case EditorInfo.IME_ACTION_SEARCH:
					try {
						keyword = URLEncoder.encode(keyword, "utf-8");
						if(imm.isActive()){
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						llLoading.setVisibility(View.VISIBLE);
						mergeSearch(keyword);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
			}
			handled = true;
		}
		return handled;
	}
}
