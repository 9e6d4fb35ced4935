/*
 * Shows a two-tab screen whose first tab hosts ActionsActivity with the caller's name and avatar,
 * and whose second hosts MyInfoDetailActivity for the stored user id; header buttons switch tabs
 * or open the message and search screens. On every resume a worker thread requests base info with
 * the stored token, parses the JSON reply with Jackson and posts one of four message codes to
 * mUIHandler, which shows a dialog or keeps the result on the main thread. onCreate must load
 * settings and intent extras before initComponent, which copies them into the tab intents.
 */
package com.fenbenex.myinfo;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.bean.BaseInfoStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;

public class FriendsActivity extends TabActivity implements View.OnClickListener{
	/**
	 * Message codes only need to be distinct; the handler switch and onDestroy must both list
	 * every code.
	 */
	private static final int SERVER_RESPONSE_ERROR = 1;		//response data error
	private static final int ERRORS = 2; 
	private static final int GET_BASE_MESSAGE_INFO = 5;		//获取基本信息
	private static final int CONNECTION_TIME_OUT = 0;		//连接超时
	
	private static final String TAG = "FriendsActivity";
	private static final String ACTIONS = "ACTIONS";
	private static final String FRIENDS = "FRIENDS";
	private Button btnBack, btnMsg, btnNews, btnFriend, btnSearchFriends;
	private SharedPreferences settings;
	
	private String userName;
	private String userAvatarUrl;
	private Bitmap bmpAvatar;				//头像
	private TabHost tabHost;
	private BaseInfoStruct baseInfoStruct;		//获取到的基础信息
	/**
	 * Set in onDestroy and checked first in handleMessage, so replies the worker posts after
	 * teardown show no dialog.
	 */
	private volatile boolean destroyed;
	
	/**
	 * Created during field initialisation, so it is bound to the main looper, and worker-thread
	 * messages are handled on the UI thread.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(destroyed){
				return;
			}
			switch (msg.what) {
			case CONNECTION_TIME_OUT:  	//connection timed out
				TimeoutErrorDialog.showTimeoutError(FriendsActivity.this);
				break;
			case SERVER_RESPONSE_ERROR: //response data error
				MyDialog.showInfoDialog(FriendsActivity.this, R.string.tips, R.string.response_data_error);
				break;
			case ERRORS:	//errors
				try {
					// ERRORS carries the parsed struct whose success flag was false; a null obj
					// shows nothing.
					if(msg.obj!=null){
						BaseStruct errStruct = (BaseStruct)msg.obj;
						MyDialog.showInfoDialog(FriendsActivity.this, errStruct);
					}
				} catch (Exception e) {
				}
				break;
				
			case GET_BASE_MESSAGE_INFO:  //get base message info success
				if(msg.obj != null){
					baseInfoStruct = (BaseInfoStruct)msg.obj;
					notiActions();
				}
				break;

			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_activity1);
		
		// Loaded here because initComponent reads user_id from it.
		settings = getSharedPreferences("settings", MODE_PRIVATE);  //setting info
		
		//获取intent中传递的参数
		Intent intent = getIntent();
		userName = intent.getStringExtra("user_name");
		userAvatarUrl = intent.getStringExtra("user_avatar_url");
		bmpAvatar = intent.getParcelableExtra("user_avatar_bitmap");
		// Runs after the extras are read, since it forwards them to the ActionsActivity tab.
		initComponent();
		
	}
	
	protected void onResume(){
		super.onResume();
		// Fetching on each resume refreshes the data after returning from the message or search
		// screens.
		getBaseInfo();
	}

	//点击事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
			
		case R.id.btn_message:		//我的消息
			Intent myMsgIntent = new Intent(FriendsActivity.this, FriendsMsgsActivity.class);
			startActivity(myMsgIntent);
			break;
			
		case R.id.btn_news:		//好友动态
			// The news and friend branches mirror each other: the chosen button gets its pressed
			// drawable and the other its normal one, and the message button shows only on the
			// actions tab while search shows only on the friends tab.
			btnNews.setBackgroundResource(R.drawable.btn_action_news_press);
			btnFriend.setBackgroundResource(R.drawable.btn_action_friends_nor);
			tabHost.setCurrentTabByTag(ACTIONS);
			btnMsg.setVisibility(View.VISIBLE);
			btnSearchFriends.setVisibility(View.GONE);
			break;
			
		case R.id.btn_friend:	//好友
			btnNews.setBackgroundResource(R.drawable.btn_action_news_nor);
			btnFriend.setBackgroundResource(R.drawable.btn_action_friends_press);
			tabHost.setCurrentTabByTag(FRIENDS);
			btnMsg.setVisibility(View.GONE);
			btnSearchFriends.setVisibility(View.VISIBLE);
			break;
			
		case R.id.btn_find_friends:	//查找好友
			Intent searchFriendsIntent = new Intent(FriendsActivity.this, SearchFriendsActivity.class);
			startActivity(searchFriendsIntent);
			break;
			
		default:
			break;
		}
		
	}

	//初始化控件
	private void initComponent() {
		btnBack = (Button)findViewById(R.id.btn_back);
		btnMsg = (Button)findViewById(R.id.btn_message);
		btnNews = (Button)findViewById(R.id.btn_news);
		btnFriend = (Button)findViewById(R.id.btn_friend);
		btnSearchFriends = (Button)findViewById(R.id.btn_find_friends);
		
		Intent actionIntent = new Intent(FriendsActivity.this, ActionsActivity.class);
		actionIntent.putExtra("user_name", userName);
		actionIntent.putExtra("user_avatar_url", userAvatarUrl);
		actionIntent.putExtra("user_avatar_bitmap", bmpAvatar);
		
		// With no stored id the default "-1" is parsed to -1 and passed as the userId extra.
		String userId = settings.getString("user_id", "-1");
		Intent myInfoIntent = new Intent(FriendsActivity.this, MyInfoDetailActivity.class);
		myInfoIntent.putExtra("userId", Integer.valueOf(userId));
		
		// The tags also serve as indicator labels, and onClick selects tabs by the same tags.
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(ACTIONS)
				.setIndicator(ACTIONS)
				.setContent(actionIntent));
		tabHost.addTab(tabHost.newTabSpec(FRIENDS)
				.setIndicator(FRIENDS)
				.setContent(myInfoIntent));
		tabHost.setCurrentTabByTag(ACTIONS);
		
		btnBack.setOnClickListener(this);
		btnMsg.setOnClickListener(this);
		btnNews.setOnClickListener(this);
		btnFriend.setOnClickListener(this);
		btnSearchFriends.setOnClickListener(this);
	}
		
	private void notiActions(){
	}
	
	/**
	 * 获取基本信息
	 */
	private void getBaseInfo() {
		Log.i(TAG, "on getBaseInfo");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Falls back to an empty token, which is appended to the query as is.
				String genToken = settings.getString("token", "");
				String baseInfoUrl = "http://api3.app.example/rest/index.php?ac=getBaseInfo&token=";
				baseInfoUrl += genToken;
				String response = HttpUrlConnectionUtils.get(baseInfoUrl, "");

				// An empty reply and the "connection_timed_out" sentinel are both reported as a
				// timeout; any other text is treated as JSON.
				if(!response.equals("") && !response.equals("connection_timed_out")){
					ObjectMapper objectMapper = new ObjectMapper();
					BaseInfoStruct struct;
					try {
						struct = objectMapper.readValue(response, BaseInfoStruct.class);
						// The success field picks the code: true posts GET_BASE_MESSAGE_INFO,
						// anything else posts ERRORS, both with the struct attached.
						boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg;
						if(success){
							msg = mUIHandler.obtainMessage(GET_BASE_MESSAGE_INFO);
							msg.obj = struct;
							msg.sendToTarget();
						}else{
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
							msg.sendToTarget();
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
					} catch (JsonMappingException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
					} catch (IOException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
					}
					
					
				}else{  //====connection timed out
					Message mTimeoutMsg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					mTimeoutMsg.sendToTarget();
				}
			}
		}).start();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Set before the queue purge, so messages posted after it are still ignored.
		destroyed = true;
		if(mUIHandler != null){
			// removeMessages drops only messages still queued; the destroyed flag covers any the
			// worker sends later.
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(GET_BASE_MESSAGE_INFO);
		}
		
		System.gc();
	}
	
	
}
