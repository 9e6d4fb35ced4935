/*
 * Shows the signed-in user's private-message list, fetched from the server ten at a time and bound
 * to a pull-to-refresh list. Each fetch runs on a new worker thread that calls
 * getPrivateLetttersFromServer and posts the result to mUIHandler, which updates the adapter on
 * the main thread. The index field holds the paging offset: loads continue from it and a header
 * refresh restarts it. Tapping a row opens the detail screen for whichever party of that message
 * is not the current user.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.MessageAdapter;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.PrivateLetter;
import com.fenbenex.bean.myinfo.PrivateLetterStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.util.ArrayList;

public class MessagesActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, 
															PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener, Constants{

    private static final String TAG = "PrivateLetterActivity";
    PullToRefreshView mPullToRefreshView;
    private ListView list;
    private RelativeLayout headView;
    private MessageAdapter adapter;
    private Button btnBack;
    private Button btnClear;
    private Button bt;
    private ProgressBar pg;
    private ArrayList<PrivateLetter> messages;
    private SharedPreferences settings;
    private String currentUser;
    private String currentUserId;
    /**
     * Paging offset for the next footer load; starts at 0, grows by 10 per successful load and is
     * set back to 10 by a successful refresh.
     */
    private int index ;
    private MyApplication app;
    
    private final static int WHAT_DID_LOAD_DATA = 0;
    private final static int WHAT_DID_REFRESH = 1;
    private final static int WHAT_DID_MORE = 2;
    private final static int CONNECTION_TIME_OUT = 3;
    
    
    /**
     * initData starts the first load before initComponent builds the adapter; this works because
     * the reply is handled by mUIHandler on the main thread, which cannot run until onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_activity);
        initData();
        initComponent();
    }
    /**
     * Reads the stored user name, id and settings handle that both the adapter and the server
     * request depend on, then starts the first page load.
     */
    private void initData() {
    	settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
    	messages = new ArrayList<PrivateLetter>();
    	currentUser = settings.getString("username", "");
    	currentUserId = settings.getString("user_id", "");
    	app = (MyApplication)getApplication();
    	loadData();
    }
    private void initComponent() {
    	btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        // The header is a loading indicator; it stays until data arrives and becomes the "no
        // record" notice when a load or refresh returns nothing.
        headView = (RelativeLayout) getLayoutInflater().inflate(R.layout.pulldown_header, null);
        list = (ListView) this.findViewById(R.id.list);
        list.addHeaderView(headView);
        adapter = new MessageAdapter(this, android.R.layout.simple_list_item_1, messages, list);
        adapter.setCurrentUserName(currentUser);
        adapter.setCurrentUserId(currentUserId);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        
    	mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
    	mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
    }
    /**
     * Created during construction on the main thread, so it is bound to the main looper.
     */
    private Handler mHandler = new Handler() {
    	@Override
	    public void handleMessage(Message msg) {
	    }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            default:
                break;
        }
    }
    /**
     * Receives worker-thread results on the main thread, the only place the adapter and views are
     * touched.
     */
    private Handler mUIHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		switch (msg.what) {
    			case WHAT_DID_LOAD_DATA:
    				// A null payload means the server returned nothing or failed; the header then
    				// shows the no-record text and hides its spinner instead of being removed.
    				if (msg.obj != null) {
						// Example: after the first page index goes from 0 to 10, so the next
						// footer load asks the server for entries starting at 10.
						index +=10; 
						@SuppressWarnings("unchecked")
						ArrayList<PrivateLetter> objs = (ArrayList<PrivateLetter>) msg.obj;
						for (PrivateLetter f : objs) 
							adapter.add(f);
						list.removeHeaderView(headView);
						adapter.notifyDataSetChanged();
					} else {
						//没记录
						 TextView tvTipText = (TextView)headView.findViewById(R.id.pulldown_header_text);
		    	         ProgressBar pdTips = (ProgressBar)headView.findViewById(R.id.pulldown_header_loading);
		    	         tvTipText.setText(getString(R.string.no_record));
		    	         pdTips.setVisibility(View.INVISIBLE);
					} 
					break;
    			case WHAT_DID_REFRESH:
    				if (msg.obj != null) {
						// A refresh reloads from offset 0, so after replacing the list the next
						// page begins at 10.
						index = 10;
						@SuppressWarnings("unchecked")
						ArrayList<PrivateLetter> objs = (ArrayList<PrivateLetter>) msg.obj;
						adapter.clear();
						for (PrivateLetter f : objs) 
							adapter.add(f);
						list.removeHeaderView(headView);
						adapter.notifyDataSetChanged();
					} else {
						//没记录
						 TextView tvTipText = (TextView)headView.findViewById(R.id.pulldown_header_text);
		    	         ProgressBar pdTips = (ProgressBar)headView.findViewById(R.id.pulldown_header_loading);
		    	         tvTipText.setText(getString(R.string.no_record));
		    	         pdTips.setVisibility(View.INVISIBLE);
					} 
    				break;
    			// Posted by getPrivateLetttersFromServer when the request returns an empty string
    			// or the timeout marker.
    			case CONNECTION_TIME_OUT:
    				TimeoutErrorDialog.showTimeoutError(MessagesActivity.this);
    				break;
    		}    	
    	}
    };
    
    @Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one second delay the next page is requested; the footer is marked complete right
		// after the worker thread starts, not when its data arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
				Log.i("test foot",""+index);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Same pattern as the footer: wait one second, start the reload from offset 0 and mark the
		// header refresh complete straight away.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshData();
				Log.i("test refresh",""+index);
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
    private void refreshData() {
    	Log.i(TAG, "on refreshData");
    	new Thread(new Runnable(){
			public void run() {
				Looper.prepare();
				// Always requests the first ten entries, whatever the current index.
				ArrayList<PrivateLetter> objs = getPrivateLetttersFromServer(0, 10, 1, 0);
				if(objs!=null){
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}
				// An empty list is turned into null so the handler treats "no entries" and
				// "request failed" the same way.
				if (objs == null || objs.size() == 0)
					objs = null;
				Message msg;
				msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = objs;
				msg.sendToTarget();
				// Nothing waits on this thread: a refusal's dialog is shown on the main thread.
				Looper.myLooper().quit();
				Looper.loop(); 
			}
		}).start();
    }
    private void loadData() {
    	Log.i(TAG, "on loadData");
    	new Thread(new Runnable(){
			public void run() {
				Looper.prepare();
				// Reads index on the worker thread; the handler only advances it after the result
				// has been posted, so two overlapping loads would request the same offset.
				ArrayList<PrivateLetter> objs = getPrivateLetttersFromServer(index, 10, 1, 0);
				if(objs!=null){
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}
				if (objs == null || objs.size() == 0)
					objs = null;
				Message msg;
				msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = objs;
				msg.sendToTarget();
				// Nothing waits on this thread: a refusal's dialog is shown on the main thread.
				Looper.myLooper().quit();
				Looper.loop(); 
			}
		}).start();
    }
	/**
	 * Runs on a worker thread and never returns null: on timeout, server refusal or parse failure
	 * it returns an empty list, after posting a timeout message or queueing an error dialog on the
	 * main thread.
	 */
	private ArrayList<PrivateLetter> getPrivateLetttersFromServer(int begin_index, int page_num, int sort_type, int order_type){
		String url = "https://api3.appserver.example/rest/index.php?ac=getMyMessageList";
        String query = "";
        String token = "";
        // token starts empty, so the stored "token" value (default empty) is always the one sent.
        if (token.equals("")) {
        	token = settings.getString("token", "");
        }
        // Example with begin_index 10 and page_num 10: the query ends in
        // begin_index=10&page_num=10&sort_type=1&order_type=0 followed by the token.
        url += "&begin_index=" + begin_index + "&page_num=" + page_num + "&sort_type=" + sort_type + "&order_type=" + order_type + "&token=" + token;
        ArrayList<PrivateLetter> messages = new ArrayList<PrivateLetter>();
        String jsonStr = HttpUrlConnectionUtils.get(url, query);
        if (!jsonStr.equals("")&&!jsonStr.equals("connection_timed_out")) {
	        ObjectMapper mapper = new ObjectMapper();
	        try {
				final PrivateLetterStruct struct = mapper.readValue(jsonStr, PrivateLetterStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				// The server reports success as a string, which Boolean.valueOf turns into true
				// only for "true" in any letter case.
				if(success){
					messages = struct.getMessages();
				}else{
					//请求失败提示，token过期要重新登陆
					final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyHoloDialog);
					// checkToken picks between a fixed title and message from resources and the
					// server's own error description.
					if(checkToken(struct.getError_code())){
						builder.setTitle(R.string.tip_title);
						builder.setMessage(R.string.tip_content);
					}else{
						builder.setTitle(getString(R.string.tip_title));
						builder.setMessage(struct.getError_des()+"");
						Log.i("test","2222");
					}
					// Pressing the button opens the login screen only for the error code that
					// checkToken matches; any other error just closes the dialog.
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
		                @Override  
		                public void onClick(DialogInterface dialog, int which) {
		                    if(checkToken(struct.getError_code())){
			                	Intent intent = new Intent(MessagesActivity.this,LoginActivity.class);
			                	startActivity(intent);
		                    }
		                }  
		            });
					// The dialog must be shown on the main thread, so it is posted there instead
					// of being shown from this worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							builder.create().show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else{
        	Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
	    	msg.sendToTarget();
        }
        return messages;
	}
    /**
     * position counts the list header row too, so it is only checked against the size of messages
     * before being used as an index.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    	  if (position < messages.size()) {
			PrivateLetter privateLetter = messages.get(position);
	          User user = null;
	          User receiver = privateLetter.getReceiver();
	          User sender = privateLetter.getSender();
	          // Opens the chat with the other party: if the receiver is someone else it is chosen,
	          // otherwise the sender; currentUserId must hold an integer string for parseInt.
	          if (receiver.getUser_id() != Integer.parseInt(currentUserId)) {
	              user = receiver;
	          } else {
	              user = sender;
	          }
	           Intent intent = new Intent(this, PrivateDetailActivity.class);
	           intent.putExtra("user", user);
	           startActivity(intent);
    	    }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
    /**
     * True only when the server's error code equals this exact code string; that code also decides
     * whether confirming the dialog opens the login screen.
     */
    private boolean checkToken(String code){
    	if(code.equals("GB2900520")){
			return true;
		}else{
			return false;
		}
    }
    private void logout() {
		SharedPreferences.Editor editor = settings.edit();
		String token = "";
		editor.putString("token", token);
		editor.commit();
		app.setToken(token);
		app.setUser(null);
		app.setUserInfo(null);
	}
}
