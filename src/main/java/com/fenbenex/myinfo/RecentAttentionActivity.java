/*
 * Shows a paged list of users from a follow-list request, fetched on background threads and handed
 * to the main thread as messages to one Handler. Pull-down reloads the first page and sets two
 * time cursors from the first and last rows, and pull-up asks for the next page with those cursors
 * and appends it. Tapping a row opens a profile screen. The adapter's follow callback either sends
 * the user to login or posts a follow request, whose success updates that row in place.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.R;
import com.fenbenex.adapter.RecentVisitorAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.RecentVisitorStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;

import java.io.IOException;
import java.util.ArrayList;

public class RecentAttentionActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,RecentVisitorAdapter.OnAttentionClickListener{
	private static final String TAG = "PartyDetailCommentActivity";
	private static final String FOLLOW_TYPE_OF_FOLLOWED = "1";
	/**
	 * Page size sent as get_num and also the end-of-data test: a page of 20 rows keeps pull-up
	 * enabled, while 19 rows turns it off.
	 */
	private static final int GET_NUM = 20;
	/**
	 * Message codes handled by mUIHandler; onDestroy removes all five from its queue.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int LOAD_DATA_SUCCESS = 2;
	private static final int LOAD_MORE_DATA_SUCCESS = 3;
	private static final int LOAD_DATA_ERROR = 4;
	private static final int FOLLER_USER_SUCCESSFUL =5;
	private ProgressDialog mProDialog;
	private InputMethodManager imm;
	private SharedPreferences mSettings;
	private LinearLayout llLoading;
	private Button btnBack;
	private TextView tvTitle;
	private TextView tvNoRecord;
	private PullToRefreshListView ptrvLbs;
	private RecentVisitorAdapter mAdapter;

	/**
	 * The adapter holds this same list, so the handler edits it and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<UserInfo> mDataList;
	/**
	 * Paging cursors taken from rows' last_time_follow, with "0" meaning no cursor. A fresh page
	 * sets both, and each appended page moves only strTimeOld.
	 */
	private String strTimeNew="0";
	private String strTimeOld="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_attention);
		
		// initData must run first because initView attaches mAdapter to the list, and bindData
		// comes last because the handler touches views found in initView.
		initData();
		initView();
		bindData();
	}
	private void initData() {
		getIntent();
		mDataList=new ArrayList<UserInfo>();
		mAdapter=new RecentVisitorAdapter(this,mDataList);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		mProDialog = new ProgressDialog(this);
		mProDialog.setMessage(getString(R.string.waiting));
		mAdapter.setListener(this);
	}
	private void initView() {
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		btnBack = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvNoRecord = (TextView) findViewById(R.id.tv_no_record);
		
		ptrvLbs = (PullToRefreshListView) findViewById(R.id.ptrv_poi);
		ptrvLbs.getRefreshableView().setOnItemClickListener(this);
		// Pull-up is enabled before the first page arrives; the handler turns it off once a page
		// comes back short or null.
		ptrvLbs.setHasMoreData(true);
		ptrvLbs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passes the cursors, but the refresh branch of getRecentVisitor sends "0" for
				// both.
				getRecentVisitor(true,strTimeNew,strTimeOld);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getRecentVisitor(false,strTimeNew,strTimeOld);
			}
		});
		ptrvLbs.getRefreshableView().setAdapter(mAdapter);
		
		btnBack.setOnClickListener(this);
	}

	private void bindData() {
		getRecentVisitor(true,strTimeNew,strTimeOld);
	}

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
		default:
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops load and follow messages still queued so they are not handled after the screen is
		// destroyed.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_MORE_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
			mUIHandler.removeMessages(FOLLER_USER_SUCCESSFUL);
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and mDataList.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				if (mProDialog.isShowing()) {
					mProDialog.dismiss();
				}
				break;
			case LOAD_DATA_SUCCESS:
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				Log.i("test LOAD_DATA_SUCCESS","111111111111");
				// A null data field is treated as the end of the data: pull-up is turned off and
				// the list is left as it was.
				if(msg.obj!=null){
					mDataList.clear();
					ArrayList<UserInfo> tempList=(ArrayList<UserInfo>) msg.obj;
					// The cursors are reset and then refilled from the new page. With rows
					// t1..t20, strTimeNew becomes t1 and strTimeOld becomes t20; a single row sets
					// both to its time, and an empty list clears the screen and keeps both at "0".
					strTimeNew="0";
					strTimeOld="0";
					for (int i=0;i<tempList.size();i++) {
						UserInfo bean=tempList.get(i);
						if(i==0){
							strTimeNew=bean.getLast_time_follow();
						}
						if(i==tempList.size()-1){
							strTimeOld=bean.getLast_time_follow();
						}
						mDataList.add(bean);
					}
					mAdapter.notifyDataSetChanged();
					if(tempList.size()<GET_NUM){
						ptrvLbs.setHasMoreData(false);
					}else{
						ptrvLbs.setHasMoreData(true);
					}
				}else{
					ptrvLbs.setHasMoreData(false);
				}
				// The no-record text is set only after a refresh; appended pages never change it.
				if(mDataList==null || mDataList.size() == 0){
					tvNoRecord.setVisibility(View.VISIBLE);
				}else{
					if(tvNoRecord.getVisibility() == View.VISIBLE){
						tvNoRecord.setVisibility(View.GONE);
					}
				}
				break;
			case LOAD_MORE_DATA_SUCCESS:
				Log.i("test LOAD_MORE_DATA_SUCCESS","111111111111");
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				if(msg.obj!=null){
					ArrayList<UserInfo> tempList=(ArrayList<UserInfo>) msg.obj;
					// Only the oldest cursor moves forward. A second page t21..t40 sets strTimeOld
					// to t40, and strTimeNew keeps t1.
					for (int i=0;i<tempList.size();i++) {
						UserInfo bean=tempList.get(i);
						if(i==tempList.size()-1){
							strTimeOld=bean.getLast_time_follow();
						}
						mDataList.add(bean);
					}
					mAdapter.notifyDataSetChanged();
					if(tempList.size()<GET_NUM){
						ptrvLbs.setHasMoreData(false);
					}else{
						ptrvLbs.setHasMoreData(true);
					}
				}else{
					ptrvLbs.setHasMoreData(false);
				}
				break;
			// A failed load ends the pull indicators but leaves the list and both cursors
			// unchanged.
			case LOAD_DATA_ERROR:
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				break;
			case FOLLER_USER_SUCCESSFUL:
				if(mProDialog.isShowing()){
					mProDialog.dismiss();
				}
				// arg1 is the list position captured when follow was tapped. The row is marked
				// followed and its fan count goes up by one locally, with no reload.
				int followPosition=msg.arg1;

				if(mDataList.get(followPosition)!=null){
					mDataList.get(followPosition).setFollowed("1");
					mDataList.get(followPosition).setFan_nums(mDataList.get(followPosition).getFan_nums()+1);
					mAdapter.notifyDataSetChanged();
					Toast.makeText(RecentAttentionActivity.this,R.string.attention_success,Toast.LENGTH_SHORT).show(); 
				}
				break;
			}

			// Runs after every message, so the first reply of any kind hides the initial loading
			// view.
			if (llLoading.getVisibility() == View.VISIBLE) {
				llLoading.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Does the network call on a new thread, reading user_id and token from the "settings"
	 * preferences. The outcome comes back only as a mUIHandler message.
	 */
	private void getRecentVisitor(final boolean isRefresh,final String strTimeNew,final String strTimeOld) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userId = mSettings.getString("user_id", "");
				String token = mSettings.getString("token", "");
				
				int orderType=0;
				
				String times_new="0" ;
				String times_old="0" ;
				// Direction 2 with zero cursors asks for the newest page, and direction 1 asks for
				// the page after the stored cursors.
				int action_direction=2;
				if(isRefresh){
					action_direction=2;
					times_new="0";
					times_old="0";
				}else{
					// paging reads the current cursors, not the ones passed in
					action_direction=1;
					times_new=RecentAttentionActivity.this.strTimeNew;
					times_old=RecentAttentionActivity.this.strTimeOld;
				}
				
				String url = "https://api.service.example/rest/index.php" + "?ac=get_user_follow_list&uid="+userId+"&time_new="+times_new+"&time_old="+times_old+"&get_num="+GET_NUM+"&order_type="+orderType+"&action_direction="+action_direction+"&token=" + token+"";
				String res = HttpUrlConnectionUtils.get(url, "");
				// An empty reply or the timeout marker string posts CONNECTION_TIME_OUT, which
				// ends both pull indicators and dismisses the progress dialog.
				if (res.equals("connection_timed_out")||"".equals(res)) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				} else {
					ObjectMapper objectMapper = new ObjectMapper();
						try {
							RecentVisitorStruct result = objectMapper.readValue(res, RecentVisitorStruct.class);
							// Any success value that Boolean.valueOf does not read as true goes to
							// LOAD_DATA_ERROR.
							boolean success = Boolean.valueOf(result.getSuccess());
							Message msg=null;
							if (success) {
								// The same data field goes to the replace path on refresh and to
								// the append path on paging.
								if(isRefresh){
									msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
									msg.obj = result.getData();
								}else{
									msg = mUIHandler.obtainMessage(LOAD_MORE_DATA_SUCCESS);
									msg.obj = result.getData();
								}
							} else {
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The profile screen receives a User holding only the id and name, passed under the extra
		// key "other".
		if(mDataList.get(position)!=null){
			Intent intent=new Intent(RecentAttentionActivity.this,UserInfoActivity.class);
			User user=new User();
			user.setUser_id(mDataList.get(position).getUser_id());
			user.setUser_name(mDataList.get(position).getUser_name());
			intent.putExtra("other", user);
			startActivity(intent);
			}
		
	}
	@Override
	public void followUser(final User user,final int followType, final int position) {
		String token = mSettings.getString("token", "");
		boolean tookenFailed = mSettings.getBoolean("token_expired", false);
		if (token.equals("") || tookenFailed) {
			Intent intent = new Intent(RecentAttentionActivity.this, LoginActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return;
		} else {
			if (mProDialog != null) {
				mProDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					BaseStruct result = followUserFromServer(position, user, followType);
					// Nothing waits on this thread: a refusal's dialog is shown on the main thread.
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}
	/**
	 * Runs on the follow worker thread and sends followType as action_type. On success it posts
	 * FOLLER_USER_SUCCESSFUL with the position in arg1 and the user in obj. On refusal it shows
	 * the server's error_des through runOnUiThread.
	 */
	private BaseStruct followUserFromServer(final int positon, final User user, final int followType) {
		BaseStruct result=null;
		String token = mSettings.getString("token", "");
		String url = "https://api.service.example/rest/index.php" + "?ac=followUser&user_id="+ user.getUser_id() + "&action_type="+followType+"&token=" + token + "";
		String res = HttpUrlConnectionUtils.get(url, "");
		// A timeout here uses the same handler case as the list load, which dismisses the progress
		// dialog shown by followUser.
		if (res.equals("") || res.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				BaseStruct struct = objectMapper.readValue(res, BaseStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					Message msg = mUIHandler.obtainMessage(FOLLER_USER_SUCCESSFUL);
					msg.arg1=positon;
					msg.obj = user;
					msg.sendToTarget();
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(RecentAttentionActivity.this,R.style.MyHoloDialog);
					builder.setTitle(R.string.tip_title);
					// String concatenation turns a null description into the text "null" instead
					// of failing.
					builder.setMessage(""+struct.getError_des());
					builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							builder.create().show();
						}
					});
					if (mProDialog.isShowing()) {
						mProDialog.dismiss();
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
