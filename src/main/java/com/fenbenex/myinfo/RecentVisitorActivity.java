/*
 * Shows a paged list of recent visitors to the user's profile and lets the user follow them.
 * onCreate sets up the adapter, views and pull-to-refresh listener, then starts the first load.
 * Each load runs an HTTP GET on a new thread, parses the JSON with Jackson and posts one message
 * to mUIHandler. On the main thread, that handler updates the shared mDataList, the two paging
 * cursors and the list state: a pull-down replaces the list and a pull-up appends to it. Follow
 * clicks arrive from the adapter through followUser, which calls the follow endpoint on a worker
 * thread and reports success through the same handler.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

/**
 * Acts as the back-button listener, the list row listener and the adapter's follow callback, so
 * the adapter and views all report back to this one instance.
 */
public class RecentVisitorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RecentVisitorAdapter.OnAttentionClickListener {
    private final static String TAG = "PartyDetailCommentActivity";
    
    private Button btnBack;
    private TextView tvTitle;
    private TextView tvNoRecord;

    private PullToRefreshListView ptrvLbs;
    private RecentVisitorAdapter mAdapter;
    /**
     * Backing list handed to mAdapter. In this class it is changed only inside mUIHandler, so the
     * handler cases and onItemClick index the same rows the adapter shows.
     */
    private ArrayList<UserInfo> mDataList;
    private LinearLayout llLoading;
    /**
     * Paging cursors, where "0" means no cursor. strTimeNew takes the first row's last_time_visit
     * and strTimeOld the last row's; a refresh sends "0" for both, while a load-more sends the
     * current values.
     */
    private String strTimeNew = "0";
	private String strTimeOld = "0";
    
    /**
     * Page size sent as get_num. A page shorter than this turns off pull-up: 20 rows keep
     * hasMoreData true, 7 rows set it false.
     */
    private static final int GET_NUM = 20;
    
    /**
     * Message codes for mUIHandler; every worker request posts exactly one of them.
     */
    private static final int CONNECTION_TIME_OUT = 1;
    private static final int LOAD_DATA_SUCCESS = 2;
    private static final int LOAD_MORE_DATA_SUCCESS = 3;
    private static final int LOAD_DATA_ERROR = 4;
    private final static int FOLLER_USER_SUCCESSFUL = 5;
    
    private InputMethodManager imm;
    private SharedPreferences mSettings;
	private ProgressDialog mProDialog;
	/**
	 * Written into a row's followed field once the server accepts a follow.
	 */
	private static final String FOLLOW_TYPE_OF_FOLLOWED = "1";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_visitor);
        // The order matters: initView sets mAdapter on the list, so initData must run first, and
        // bindData starts a load whose result touches views found in initView.
        initData();
        initView();
        bindData();
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        getIntent();
        mDataList = new ArrayList<UserInfo>();
        mAdapter = new RecentVisitorAdapter(this, mDataList);
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        mSettings = getSharedPreferences("settings", MODE_PRIVATE);
        mProDialog = new ProgressDialog(RecentVisitorActivity.this);
        mProDialog.setMessage(getString(R.string.waiting));
        
        // The adapter calls followUser on this activity when a row's follow control is pressed.
        mAdapter.setListener(this);
    }

    /**
     * 初始化view
     */
    private void initView() {    
        llLoading = (LinearLayout) findViewById(R.id.ll_loading);
        btnBack = (Button) findViewById(R.id.btn_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvNoRecord = (TextView) findViewById(R.id.tv_no_record);
        ptrvLbs = (PullToRefreshListView) findViewById(R.id.ptrv_poi);

        ptrvLbs.getRefreshableView().setOnItemClickListener(this);
        // More data is assumed until the first page arrives and the handler sets the real value.
        ptrvLbs.setHasMoreData(true);
        ptrvLbs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// isRefresh true makes the worker send zero cursors and the handler replace the
            	// whole list.
            	getRecentVisitor(true, strTimeNew, strTimeOld);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// isRefresh false sends the current cursors and the handler appends the page.
            	getRecentVisitor(false, strTimeNew, strTimeOld);
            }
        });

        ptrvLbs.getRefreshableView().setAdapter(mAdapter);

        btnBack.setOnClickListener(this);
    }
    
    /**
     * 绑定数据
     */
    private void bindData() {
    	getRecentVisitor(true, strTimeNew, strTimeOld);
    }
    
    /**
     * 回调接口
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_back:
            finish();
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
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	 // Pending messages are dropped so the handler does not update views of a destroyed
    	 // activity.
    	 if (mUIHandler != null) {
 	         mUIHandler.removeMessages(CONNECTION_TIME_OUT);
 	         mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
 	         mUIHandler.removeMessages(LOAD_MORE_DATA_SUCCESS);
 	         mUIHandler.removeMessages(LOAD_DATA_ERROR);
 	         mUIHandler.removeMessages(FOLLER_USER_SUCCESSFUL);
 	     }
    }
    
    /**
     * Created on the main thread during field initialisation, so it runs on the main looper and
     * every view update happens here.
     */
    private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				// Both completion calls are made because the message does not record which pull
				// started the request.
				ptrvLbs.onPullDownRefreshComplete();
                ptrvLbs.onPullUpRefreshComplete();
				if (mProDialog.isShowing()) {
					mProDialog.dismiss();
				}
				break;
			case LOAD_DATA_SUCCESS:
				ptrvLbs.onPullDownRefreshComplete();
                ptrvLbs.onPullUpRefreshComplete();
                Log.i("test LOAD_DATA_SUCCESS", "111111111111");
				if (msg.obj != null) {
					mDataList.clear();
					@SuppressWarnings("unchecked")
					ArrayList<UserInfo> dataList = (ArrayList<UserInfo>)msg.obj;
					// The cursors are reset first so an empty page leaves them at "0". Example:
					// rows visited at T1..T20 give strTimeNew=T1 and strTimeOld=T20, and a single
					// row sets both to its own time.
					strTimeNew = "0";
					strTimeOld = "0";
					for (int i=0; i<dataList.size(); i++) {
						UserInfo userInfo = dataList.get(i);
						if(i == 0) {
							strTimeNew = userInfo.getLast_time_visit();
						}
						if(i == dataList.size() - 1) {
							strTimeOld = userInfo.getLast_time_visit();
						}
						
						mDataList.add(userInfo);
					}
					
					mAdapter.notifyDataSetChanged();
					// A full page suggests more may exist; a short one ends paging.
					if (dataList.size() < GET_NUM) {
						ptrvLbs.setHasMoreData(false);
					} else {
						ptrvLbs.setHasMoreData(true);
					}

				} else {
					// A success with no data array ends paging.
					ptrvLbs.setHasMoreData(false);
				}
				
				// The empty-state text follows the list after the refresh, not the size of the
				// page.
				if (mDataList == null || mDataList.size() == 0) {
					tvNoRecord.setVisibility(View.VISIBLE);
				} else {
					if (tvNoRecord.getVisibility() == View.VISIBLE) tvNoRecord.setVisibility(View.GONE);
				}
				break;
			case LOAD_MORE_DATA_SUCCESS:
			    Log.i("test LOAD_MORE_DATA_SUCCESS", "111111111111");
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<UserInfo> dataList = (ArrayList<UserInfo>)msg.obj;
					// Appending moves only the old cursor; strTimeNew keeps the visit time of the
					// top row.
					for (int i=0; i<dataList.size(); i++) {
						UserInfo userInfo = dataList.get(i);
						if(i == dataList.size() - 1) {
							strTimeOld = userInfo.getLast_time_visit();
						}
						
						mDataList.add(userInfo);
					}
					
					mAdapter.notifyDataSetChanged();
					if (dataList.size() < GET_NUM) {
						ptrvLbs.setHasMoreData(false);
					} else {
						ptrvLbs.setHasMoreData(true);
					}
				} else {
					ptrvLbs.setHasMoreData(false);
				}
				break;
			case LOAD_DATA_ERROR:
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				break;
			case FOLLER_USER_SUCCESSFUL:
				if(mProDialog.isShowing()) {
                    mProDialog.dismiss();
                }
				
				// arg1 carries the row position passed to followUser. The row is updated in place
				// and its fan count is raised by one locally, without a reload.
				int position = msg.arg1;
				if(null != mDataList.get(position)) {
					mDataList.get(position).setFollowed(FOLLOW_TYPE_OF_FOLLOWED);
					mDataList.get(position).setFan_nums(mDataList.get(position).getFan_nums() + 1);
					mAdapter.notifyDataSetChanged();
					Toast.makeText(RecentVisitorActivity.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// This runs after every message, so the first result of any kind hides the initial
			// loading view.
			if (llLoading.getVisibility() == View.VISIBLE) llLoading.setVisibility(View.GONE);
		}
	};
    
    /**
     * 获取最近访客数据
     */
    private void getRecentVisitor(final boolean isRefresh, final String timeNew, final String timeOld) {
    	new Thread(new Runnable() {
            @Override
            public void run() {
            	String query = "";
            	// The cursors are read from the activity fields when the thread runs, not when the
            	// pull happens.
            	String strTimeNew = RecentVisitorActivity.this.strTimeNew;
            	String strTimeOld = RecentVisitorActivity.this.strTimeOld;
            	int action = 0;
            	int orderType = 0;
            	String userId = mSettings.getString("user_id", "");
            	String token = mSettings.getString("token", "");
            	// action_direction is 1 for load-more and 2 for refresh. A refresh also zeroes
            	// both cursors, so the server gets time_new=0&time_old=0.
            	if (!isRefresh) {action = 1;}
            	if (isRefresh) {action = 2;strTimeNew = "0";strTimeOld="0";}
            	
            	String urlStr = "https://api.social-app.example/rest/index.php?ac=get_user_visitor_list" + 
            			"&uid=" + userId + "&time_new=" + strTimeNew + "&time_old=" + strTimeOld + "&get_num=" + GET_NUM + "&order_type=" + orderType + "&action_direction=" + action + "&token=" + token;
                Message msg = null;
                String postResult = HttpUrlConnectionUtils.get(urlStr, query);
                // HttpUrlConnectionUtils.get reports failure as "connection_timed_out" or an empty
                // string, and both become CONNECTION_TIME_OUT.
                if (!postResult.equals("connection_timed_out") && !"".equals(postResult)) {
                    ObjectMapper mapper = new ObjectMapper();
                    RecentVisitorStruct searchResultStruct = null;
                    try {
                        searchResultStruct = mapper.readValue(postResult, RecentVisitorStruct.class);
                        // Boolean.valueOf is true only for "true" in any letter case; null or any
                        // other text counts as failure.
                        boolean result = Boolean.valueOf(searchResultStruct.getSuccess());
                        if (result) {
                            if (isRefresh) {
                                msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
                                msg.obj = searchResultStruct.getData();
                            } else {
                                msg = mUIHandler.obtainMessage(LOAD_MORE_DATA_SUCCESS);
                                msg.obj = searchResultStruct.getData();
                            }
                        } else {
                            msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
                        }
                    } catch (Exception e) {
                        msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
                        e.printStackTrace();
                    }
                } else {
                    msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
                }
                // Each branch above assigns msg, so it is non-null here.
                msg.sendToTarget();
            }
        }).start();
    }
    
    /**
     * ListView中条目的点击事件接口
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The click position is used directly as an index into mDataList.
    	if(null != mDataList.get(position)) {
    		Intent intent = new Intent(RecentVisitorActivity.this, UserInfoActivity.class);
            User user = new User();
            user.setUser_id(mDataList.get(position).getUser_id());
            user.setUser_name(mDataList.get(position).getUser_name());
            // The profile screen receives a User holding only the visitor's id and name.
            intent.putExtra("other", user);
            startActivity(intent);
    	}
    }


	@Override
	public void followUser(final User user, final int followType, final int position) {
		String strToken = mSettings.getString("token", "");
    	boolean tokenExpired = mSettings.getBoolean("token_expired", false);
    	// An empty token or a stored token_expired flag sends the user to login instead of calling
    	// the server.
    	if (strToken.equals("") || tokenExpired) {
    		Intent intent = new Intent(RecentVisitorActivity.this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    	} else {
        	if (mProDialog != null) {
        		mProDialog.show();
        	}
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker gets its own Looper before the network call and the possible
                    // dialog building in followUserFromServer.
                    Looper.prepare();
                    followUserFromServer(position, user, followType);
                    // Nothing waits on this thread: a refusal's dialog is shown on the main thread.
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();
        }
	}
	
	/**
	 * Calls the follow endpoint with the user id, action type and stored token. A timeout posts
	 * CONNECTION_TIME_OUT, which closes the progress dialog. Success posts FOLLER_USER_SUCCESSFUL
	 * with the row position in arg1. A refusal shows the server's error text in a dialog. JSON
	 * exceptions are only printed.
	 */
	private BaseStruct followUserFromServer(int positon, User user, int followType) {
		BaseStruct baseStruct = null;
        String token = mSettings.getString("token", "");
        String result = HttpUrlConnectionUtils.get("https://api.social-app.example/rest/index.php?ac=followUser" + "&user_id=" + user.getUser_id() + "&action_type=" + followType + "&token=" + token, "");
        if (result.equals("") || result.equals("connection_timed_out")) {
            Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
            msg.sendToTarget();
        } else {
            ObjectMapper mapper = new ObjectMapper();
            try {
                BaseStruct struct = mapper.readValue(result, BaseStruct.class);
                // As with the visitor list, only a success value of "true" counts as accepted.
                boolean success = Boolean.valueOf(struct.getSuccess());
                if (success) {
                    Message msg = mUIHandler.obtainMessage(FOLLER_USER_SUCCESSFUL);
                    msg.arg1 = positon;
                    msg.obj = user;
                    msg.sendToTarget();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(RecentVisitorActivity.this, R.style.MyHoloDialog);
                    builder.setTitle(R.string.tip_title);
                    // Concatenating with "" passes setMessage a String even when error_des is
                    // null.
                    builder.setMessage("" + struct.getError_des());
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The dialog is built on the worker thread but must be shown on the main
                    // thread, so it is posted through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            builder.create().show();
                        }
                    });
                    if(mProDialog.isShowing()) {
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
        return baseStruct;
    }
}
