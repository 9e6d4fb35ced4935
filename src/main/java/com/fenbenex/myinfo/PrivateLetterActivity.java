/*
 * Shows the user's private-letter conversation list, fetched page by page from the server on
 * short-lived worker threads and applied on the main thread by the single mUIHandler. A full
 * refresh (on resume, pull-down, forceToRefresh, or an incoming JPush custom message) zeroes the
 * time cursors and replaces the list, while a pull-up keeps them and appends older entries. The
 * handler writes into mMessages, which the adapter shares, and updates lTimeBig and lTimeSmall
 * from the received pages. A long press deletes an entry on the server, then removes it locally by
 * id. A type 3 push while the chat list is open and the screen is off becomes a local
 * notification, whose id is cleared on the next onResume.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.PLMessageAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.PLMessage;
import com.fenbenex.bean.PLMessageStruct;
import com.fenbenex.bean.PushMessage;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.ScreenBroadcastManager;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PrivateLetterActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,Constants {
	private static final String TAG = "PrivateLetterActivity";
	/**
	 * Message codes posted from the worker threads to mUIHandler; onDestroy removes all five so no
	 * pending result is handled after the activity is gone.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	private static final int WHAT_DID_REFRESH = 3;
	private static final int WHAT_DID_MORE = 4;
	private static final int ACTION_DELETE_SUCCESS = 8;
	/**
	 * Opens the same "settings" preferences file as mSettings; the list request reads its token
	 * from this one and the delete request from mSettings.
	 */
	private SharedPreferences settings;
	private Button btnBack;
	private ListView list;
	private PLMessageAdapter adapter;
	private ArrayList<PLMessage> mMessages;
	private MyApplication app;
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout llLoading;
	private TextView tvNoMore;
	private SharedPreferences mSettings;
	/**
	 * Id for the next local notification; it starts at 79999 and goes down by one per
	 * notification, so each one posted by this activity gets a distinct id.
	 */
	private int notiId = 79999;
	/**
	 * Ids of local notifications posted since the last onResume, which cancels each of them and
	 * empties the list.
	 */
	private ArrayList<Integer> mNotiIds = new ArrayList<Integer>();
	/**
	 * Create times of the first and last entries of the loaded list, sent as time_big and
	 * time_small; zero is the value every full refresh starts from.
	 */
	private long lTimeBig = 0;
	private long lTimeSmall = 0;
	/**
	 * Sent as get_direction: 2 for every full refresh and 1 for the footer load of older entries.
	 */
	private int  nGetDirection = 2;
	/**
	 * Page size sent as get_num on every list request.
	 */
	private int  nGetNum = 20;
	/**
	 * Registered in onCreate and unregistered in onDestroy; only the JPush custom-message action
	 * is passed on to processCustomMessage.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				Bundle bundle = intent.getExtras();
				if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
					processCustomMessage(context, bundle);
				}				
			}
		}
	};
	private ScreenBroadcastManager mScreenBroadcastManager = new ScreenBroadcastManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_letter_activity);
		initData();
		initComponent();
		IntentFilter intentFilter = new IntentFilter(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// Filter category added alongside the JPush action; broadcasts tagged with this category
		// still match.
		intentFilter.addCategory("com.fenbenex");
		registerReceiver(mBroadcastReceiver,intentFilter);
		mScreenBroadcastManager.startScreenBroadcastReceiver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the cursors makes the reload a full replacement rather than a continuation of
		// the previous page.
		lTimeBig = 0;
		lTimeSmall = 0;
		nGetDirection = 2;
		getPLMessageFromServer(true);
		try {
			// Cancels the local notifications posted while the screen was off, now that the user
			// is looking at the list.
			if (null != mNotiIds && mNotiIds.size() > 0) {
				Iterator<Integer> iterator = mNotiIds.iterator();
				while (iterator.hasNext()) {
					int notiId = iterator.next();
					JPushInterface.clearNotificationById(this,notiId);
				}
				mNotiIds.clear();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initData() {
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		mMessages = new ArrayList<PLMessage>();
		app = (MyApplication) getApplication();
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Records an analytics event tagged with the stored user_id, or an empty string when none
		// is stored.
		HashMap<String, String> map_ekv = new HashMap<String, String>();
		map_ekv.put("user_id", settings.getString("user_id", ""));
		MobclickAgent.onEvent(this, "openprivatemsg_event", map_ekv);
	}

	private void initComponent() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		// The adapter holds the same list object as mMessages, so the handler's edits appear once
		// notifyDataSetChanged is called.
		adapter = new PLMessageAdapter(this, mMessages);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		tvNoMore = (TextView) findViewById(R.id.tv_no_more);
		tvNoMore.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The cursors are left as they are, so this request carries time_small equal to the oldest
		// loaded create_time and appends to the list.
		nGetDirection = 1;
		getPLMessageFromServer(false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		lTimeBig = 0;
		lTimeSmall = 0;
		nGetDirection = 2;
		getPLMessageFromServer(true);
	}
	
	/**
	 * Public entry point doing the same reset and full reload as a pull-down.
	 */
	public void forceToRefresh() {
		lTimeBig = 0;
		lTimeSmall = 0;
		nGetDirection = 2;
		getPLMessageFromServer(true);
	}

	/**
	 * Runs the request on a new thread and reports back only through mUIHandler: WHAT_DID_REFRESH
	 * or WHAT_DID_MORE with the message list on success, ERRORS with the struct when success is
	 * false, ERRORS with no object when parsing throws, and CONNECTION_TIME_OUT when the response
	 * is empty or the timeout marker. The cursor fields are read when the thread runs, not when it
	 * is started.
	 */
	private void getPLMessageFromServer(final boolean isFresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String token = settings.getString("token", "");
				String url = "https://api.example/rest/index.php?ac=pm_list_link" + "&token=" + token + "&time_big="
						+ lTimeBig + "&time_small=" + lTimeSmall + "&get_direction=" + nGetDirection + "&get_num=" + nGetNum;
				String response = HttpUrlConnectionUtils.get(url, "");
				if (!response.equals("connection_timed_out") && !"".equals(response)) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						PLMessageStruct struct = mapper.readValue(response, PLMessageStruct.class);
						Boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg = null;
						if (success) {
							// isFresh chooses whether the handler replaces the list or appends to
							// it.
							if (isFresh) {
								msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
								msg.obj = struct.getMessages();
							} else {
								msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
								msg.obj = struct.getMessages();
							}
						} else {
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
				} else {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}
				// Quitting before loop() means loop returns at once, so the thread can end after
				// its single request.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list, detaches both receivers and drops pending handler messages, so a late
		// worker result finds nothing queued for this activity.
		if (null != mMessages) {
			mMessages.clear();
		}
		if (null != mBroadcastReceiver) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (null != mScreenBroadcastManager) {
			mScreenBroadcastManager.stopScreenStateUpdate(this);
		}
		if (null != mUIHandler) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(WHAT_DID_REFRESH);
			mUIHandler.removeMessages(WHAT_DID_MORE);
			mUIHandler.removeMessages(ACTION_DELETE_SUCCESS);
		}
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// list_type 3 opens the event-message screen and list_type 0 opens a private chat; both
		// zero the entry's unread count locally, and any other type is ignored.
		if (null != mMessages && null != mMessages.get(position)) {
			PLMessage plMessage = mMessages.get(position);
			int type = plMessage.getList_type();
			switch (type) {
			case 3:
				Intent intent = new Intent(this,EventMessageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
				plMessage.setList_unreadnum(0);
				adapter.notifyDataSetChanged();
				break;

			case 0:
				if (null != plMessage.getList_obj()) {
					UserInfo userInfo = plMessage.getList_obj().getUser();
					intent = new Intent(this,PrivateDetailActivity.class);
					// Copies only id, name and avatar from the embedded UserInfo into the User
					// passed to PrivateDetailActivity.
					User user = new User();
					user.setUser_id(userInfo.getUser_id());
					user.setUser_name(userInfo.getUser_name());
					user.setUser_avatar(userInfo.getUser_avatar());
					intent.putExtra("user", user);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
					plMessage.setList_unreadnum(0);
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showDelDailog(getString(R.string.tip_title), getString(R.string.delete_from_list), position);
		// Returning true consumes the long press, so it is not also handled as a click.
		return true;
	}
	
	private void actionDelete(final int position, final int targetType) {
		// The id is read before the thread starts, and the success message carries it, so the
		// handler removes by id even if positions shift before the reply arrives.
		final String targetId = mMessages.get(position).getId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				String url = "http://api.example/rest/index.php?ac=user_action_del&token=" + token 
								+ "&target_id=" + targetId + "&target_type=" + targetType;
				String response = HttpUrlConnectionUtils.get(url, "");
				if (!response.equals("connection_timed_out") && !"".equals(response)) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct struct = mapper.readValue(response,
								BaseStruct.class);
						Boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg = null;
						if (success) {
							msg = mUIHandler.obtainMessage(ACTION_DELETE_SUCCESS);
							msg.arg1 = position;
							msg.obj = targetId;
						} else {
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
				} else {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}
			}
		}).start();
	}
	
	private void showDelDailog(String title, String content, final int position) {
			AlertDialog.Builder dailog_builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
			dailog_builder.setTitle(title);
			dailog_builder.setMessage(content);
			dailog_builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Target type 101 is the only value this screen passes for deleting a list
					// entry.
					actionDelete(position, 101);
				}
			});
			dailog_builder.setNegativeButton(getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// The dialog is only shown while the activity is not finishing.
			if (null != this && !isFinishing()) {
				dailog_builder.create().show();
			}
	}

	/**
	 * Created with no Looper argument while the activity is built on the main thread, so every
	 * case runs on the UI thread and may touch views and mMessages.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				// Either a header or a footer load may have failed, so both refresh indicators are
				// stopped.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				TimeoutErrorDialog.showTimeoutError(PrivateLetterActivity.this);
				break;
			case ERRORS:
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				try {
					if (null != msg.obj) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(PrivateLetterActivity.this, struct);
					}
				} catch (Exception e) {
				}
				break;
			// Replaces the list and takes the cursors from the page ends: for entries created at
			// 500, 400 and 300, lTimeBig becomes 500 and lTimeSmall 300, and the next pull-up
			// sends time_small=300. With one entry both get its time; with none they stay at the
			// zero the refresh set, and the no-more label shows.
			case WHAT_DID_REFRESH:
				if (null != msg.obj) {
					ArrayList<PLMessage> objs = (ArrayList<PLMessage>) msg.obj;
					mMessages.clear();
					for (int i = 0; i < objs.size(); i++) {
						PLMessage message = objs.get(i);
						mMessages.add(message);
						if (0 == i) {
							lTimeBig = message.getCreate_time();
						}
						if (i == objs.size()-1) {
							lTimeSmall = message.getCreate_time();
						}
					}
					adapter.notifyDataSetChanged();
					if ((null != objs && 0 != objs.size())) {
						tvNoMore.setVisibility(View.GONE);
					} else {
						tvNoMore.setVisibility(View.VISIBLE);
					}
				} else {
					tvNoMore.setVisibility(View.VISIBLE);
				}
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			// Appends and moves only lTimeSmall to the last entry's time; an empty page leaves
			// both the list and the cursor unchanged.
			case WHAT_DID_MORE:
				if (null != msg.obj) {
					ArrayList<PLMessage> objs = (ArrayList<PLMessage>) msg.obj;
					for (int i = 0; i < objs.size(); i++) {
						PLMessage message = objs.get(i);
						mMessages.add(message);
						if (i == objs.size()-1) {
							lTimeSmall = message.getCreate_time();
						}
					}
					adapter.notifyDataSetChanged();
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			// Removes only the first entry with the deleted id; if a refresh already replaced the
			// list without it, nothing is removed.
			case ACTION_DELETE_SUCCESS:
				String deletedId = (String) msg.obj;
				for (int i = 0; i < mMessages.size(); i++) {
					if (null != deletedId && deletedId.equals(mMessages.get(i).getId())) {
						mMessages.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Runs after every case, so the first reply of any kind hides the loading view.
			if (View.VISIBLE == llLoading.getVisibility()) {
				llLoading.setVisibility(View.GONE);
			}
		}
	};
	
	private void processCustomMessage(Context context, Bundle bundle) {
		// Every custom message, whatever its type, first triggers a full reload of the list.
		lTimeBig = 0;
		lTimeSmall = 0;
		nGetDirection = 2;
		getPLMessageFromServer(true);
		String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
		ObjectMapper mapper = new ObjectMapper();
		PushMessage pushMessage = null;
		try {
			// Parsing the extras can fail; pushMessage then stays null and no notification is
			// considered.
			pushMessage = mapper.readValue(msg, PushMessage.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != pushMessage) {
			int type = pushMessage.getType();
			switch (type) {
			case 3:
				// Post a local notification only while the chat list is open and the screen is off
				if (MyApplication.isChattingList()) {
					if (null != mScreenBroadcastManager && null != mScreenBroadcastManager.screenStatus && mScreenBroadcastManager.screenStatus.equals(Intent.ACTION_SCREEN_OFF)) {
						String notification = bundle.getString(JPushInterface.EXTRA_MESSAGE);
						JPushLocalNotification ln = new JPushLocalNotification();
						ln.setBuilderId(0);
				        ln.setContent(notification + "");
				        ln.setNotificationId(notiId);
				        ln.setBroadcastTime(System.currentTimeMillis());
				        ln.setExtras(JsonUtils.genJson(pushMessage));
				        JPushInterface.addLocalNotification(context, ln);
				        // Records the id for cancellation in onResume, then moves notiId down so
				        // the next notification gets 79998, then 79997.
				        mNotiIds.add(notiId);
				        notiId = notiId - 1;
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
