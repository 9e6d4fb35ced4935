/*
 * Shows one private-message conversation with the user passed in the launching intent.
 * Conversation pages are fetched from a REST endpoint on worker threads, and the results are
 * applied on the main thread through mUIHandler. Fetch threads post a message code (refresh,
 * replace, timeout or error) with the parsed list. The handler marks which letters show a
 * timestamp, tracks the loaded id range in strSmallId/strBigId and updates the adapter. Outgoing
 * text is queued in mSendList and sent one SendMessageTask at a time; each task adds a placeholder
 * letter that is swapped for the server's copy when the reply arrives. A push broadcast receiver
 * reloads the conversation when this peer writes, and posts a local notification if the screen is
 * off or the page is in the background.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.JpushReceiver;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.PrivateLetterListAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.PrivateDetail;
import com.fenbenex.bean.PrivateDetailStruct;
import com.fenbenex.bean.PushMessage;
import com.fenbenex.bean.SendMessageStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.gen.SendMessagePar;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.ScreenBroadcastManager;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;
import com.fenbenex.widget.LetterListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PrivateDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, Constants,
		LetterListView.ISizeChangedListener, LetterListView.IXListViewListener {

	private static final String TAG = "PrivateListActivity";
	private Button btnBack;
	private Button btnSend;
	private TextView tvTitle;
	private EditText etContent;
	private LetterListView list;
	private PrivateLetterListAdapter adapter;
	private ArrayList<PrivateDetail> messages;
	private InputMethodManager imm; // 软键盘管理
	private LinearLayout llLoading; // 加载中
	private MyApplication app;
	private User user;// 当前会话用户
	/**
	 * The value is 5 * 60 = 300, compared with differences of getCreation_date values. For
	 * example, a letter created 299 after the last shown time hides its date, and one created 300
	 * after it shows its date in the handler.
	 */
	private static int TIME_INTERVAL = 5 * 60;// 同一个对话框中信息时间间隔，大于此间隔则需要显示信息的时间
	private int index;
	private SharedPreferences settings;// 配置项
	private String currentUserName, currentUserId, currentUserAvatar;// 当前用户信息
	/**
	 * Send queue. The head entry is the task currently running; later entries wait until
	 * startNextSend removes the head and executes the next one.
	 */
	private ArrayList<AsyncTask<Void, Void, Void>> mSendList = new ArrayList<AsyncTask<Void, Void, Void>>();// 发送列表
	private Context mContext = null;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int CONNECTION_TIME_OUT = 3;
	private static final int ERRORS = 4;
	private static final int MESSAGE_MERGER_DATA = 5;
	private static final int MESSAGE_RELOAD_DATA = 6;
	private static final int MESSAGE_LIST_SIZE_CHANGED = 7;
	private String token;
	/**
	 * Id for the next local notification. It is decremented after each post, so every notification
	 * posted by this activity gets a distinct id.
	 */
	private int notiId = 89999;
	/**
	 * Ids of local notifications posted by processCustomMessage. onResume clears those
	 * notifications and empties this list.
	 */
	private ArrayList<Integer> mNotiIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_letter_list_activity);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mContext = this;
		// initData must run first, because initComponent reads user and messages and the fetch
		// thread reads settings and user.
		initData();
		initComponent();
		getMyMessageFromServer(true);// 第一次先从服务器获取数据
		// 第一次要清除通知栏的通知
		try {
			// The receiver keeps notification ids per peer user id. Clearing them and emptying the
			// list removes notifications for this conversation once it is opened.
			if (JpushReceiver.mAllLetterNotifi != null && user != null) {
				ArrayList<Integer> notis = JpushReceiver.mAllLetterNotifi
						.get(user.getUser_id());
				if (notis != null) {
					for (int notiId : notis) {
						JPushInterface.clearNotificationById(this, notiId);
					}
					notis.clear();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Removes notifications posted while the page was hidden. isFront then tells
			// processCustomMessage that new pushes need no notification.
			if (null != mNotiIds && mNotiIds.size() > 0) {
				for (int notiId : mNotiIds) {
					JPushInterface.clearNotificationById(this, notiId);
				}
				mNotiIds.clear();
			}
		} catch (Exception e) {
		}
		isFront = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFront = false;
	}

	/**
	 * @fn 初始化数据
	 * @param null
	 * @return null
	 */
	private void initData() {
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Missing keys become empty strings. currentUserId must still hold a numeric id, because
		// SendMessageTask passes it to Integer.parseInt.
		token = settings.getString("token", "");
		currentUserName = settings.getString("username", "");
		currentUserId = settings.getString("user_id", "");
		currentUserAvatar = settings.getString("avatar", "");
		app = (MyApplication) getApplication();

		// 读取当前目标对象
		Intent intent = getIntent();
		// initComponent and the fetch threads dereference user, so the launching intent must carry
		// this extra. getUserId is the only method here that tolerates null.
		user = (User) intent.getSerializableExtra("user");

		String strEventId = intent.getStringExtra("event_id");
		int nMsgType = intent.getIntExtra("msg_type", 0);

		// A missing or empty event id leaves strEventId at its default "0", which is then sent as
		// event_id.
		if (null != strEventId && !strEventId.equals("")) {
			this.strEventId = strEventId;
		}
		this.nMsgType = nMsgType;
		messages = new ArrayList<PrivateDetail>();
		// These tip views are found here but are used only by mUIHandler, to hide the header or
		// show the no-record text.
		rlTips = (RelativeLayout) findViewById(R.id.rl_tips);
		tvTipText = (TextView) findViewById(R.id.pulldown_header_text);
		pdTips = (ProgressBar) findViewById(R.id.pulldown_header_loading);

		// 注册推送消息广播
		IntentFilter msgFilter = new IntentFilter(
				JPushInterface.ACTION_MESSAGE_RECEIVED);
		// With this category on the filter, only push broadcasts that carry it reach
		// mBroadcastReceiver. The receiver is unregistered in onDestroy.
		msgFilter.addCategory("com.fenbenex");
		registerReceiver(mBroadcastReceiver, msgFilter);
		mScreenBroadcastManager.startScreenBroadcastReceiver(this);
	}

	/**
	 * 获取当前会话用户ID
	 * 
	 * @return
	 */
	@Override
	public int getUserId() {
		return user == null ? -1 : user.getUser_id();// 当没有数据时，返回-1，不然在其他地方调用该函数时，user为null会崩溃
	}

	/**
	 * @fn 初始化界面
	 * @param null
	 * @return null
	 */
	private void initComponent() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(user.getUser_name());
		etContent = (EditText) findViewById(R.id.et_content);
		list = (LetterListView) findViewById(R.id.x_list_view);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(false);
		list.setXListViewListener(this);
		list.setSizeChangedListener(this);
		adapter = new PrivateLetterListAdapter(this, messages, currentUserName,
				currentUserId);
		list.setAdapter(adapter);
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (imm != null) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			finish();
			break;
		case R.id.btn_send:
			// Whitespace-only input sends nothing, because the text is trimmed before the empty
			// check.
			if (etContent.getText().toString().trim() != null
					&& !etContent.getText().toString().trim().equals(""))
				send();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messages != null) {
			messages.clear();
		}
		unregisterReceiver(mBroadcastReceiver);
		if (null != mScreenBroadcastManager) {
			mScreenBroadcastManager.stopScreenStateUpdate(this);
		}
		if (null != mUIHandler) {
			// Drops results already queued by fetch threads, so the handler does not update views
			// of a finished activity.
			mUIHandler.removeMessages(WHAT_DID_REFRESH);
			mUIHandler.removeMessages(WHAT_DID_MORE);
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(MESSAGE_MERGER_DATA);
			mUIHandler.removeMessages(MESSAGE_RELOAD_DATA);
			mUIHandler.removeMessages(MESSAGE_LIST_SIZE_CHANGED);
		}
		System.gc();
	}

	/**
	 * @fn 发送消息,使用列表发送
	 * @param null
	 * @return null
	 */
	private void send() {
		// An empty queue means no send is running, so the new task executes at once. Otherwise it
		// waits, but its constructor still adds the placeholder right away. The uptime value is
		// the key that getSendPostion later uses to find that placeholder.
		if (mSendList.size() == 0) {
			mSendList.add(new SendMessageTask(SystemClock.uptimeMillis(),
					etContent.getText().toString().trim()));
			mSendList.get(0).execute((Void) null);
		} else {
			mSendList.add(new SendMessageTask(SystemClock.uptimeMillis(),
					etContent.getText().toString().trim()));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		messages.size();
	}

	/**
	 * 向服务器获取对话列表并合并到当前列表
	 */
	private void mergerMessageFromServer() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// Both id bounds are sent as 0, the same request getMyMessageFromServer builds for
				// a non-refresh fetch.
				String token = settings.getString("token", "");
				int userId = user.getUser_id();
				String responseStr = HttpUrlConnectionUtils
						.get("https://api3.backend.example/rest/index.php?"
								+ "ac=pm_list_dialogue&token="
								+ token
								+ "&msg_type="
								+ nMsgType
								+ "&id_big=0"
								+ "&id_small=0"
								+ "&get_direction="
								+ nGetDirection
								+ "&get_num="
								+ nGetNum
								+ "&fid=" + userId + "&event_id=" + strEventId,
								"");
				// An empty reply or the "connection_timed_out" string returned by the HTTP helper
				// goes to the timeout dialog instead of the JSON parser.
				if (responseStr.equals("connection_timed_out")
						|| "".equals(responseStr)) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					try {
						PrivateDetailStruct struct = mapper.readValue(
								responseStr, PrivateDetailStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						if (success) {
							Message msg = mUIHandler
									.obtainMessage(MESSAGE_MERGER_DATA);
							msg.obj = struct.getPm_list_dialogue();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Looper.loop();
			}
		}).start();
	}

	/**
	 * @fn 从服务器获取对话列表；isFresh为false时将id_big、id_small置为0，重新拉取并替换当前列表
	 * @param isFresh 是否为下拉刷新
	 * @return null
	 */
	private void getMyMessageFromServer(final boolean isFresh) {
		// A non-refresh fetch resets both ids to "0" so the server returns the latest page to
		// replace the list. The bounds are copied into finals before the thread starts, so the
		// request uses this snapshot.
		if (!isFresh) {
			strBigId = "0";
			strSmallId = "0";
		}
		final String bigId = strBigId;
		final String smallId = strSmallId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String token = settings.getString("token", "");
				int userId = user.getUser_id();
				String responseStr = HttpUrlConnectionUtils.get("https://api3.backend.example/rest/index.php?"
						+ "ac=pm_list_dialogue&token=" + token + "&msg_type="
						+ nMsgType + "&id_big=" + bigId + "&id_small="
						+ smallId + "&get_direction=" + nGetDirection
						+ "&get_num=" + nGetNum + "&fid=" + userId
						+ "&event_id=" + strEventId, "");
				if (responseStr.equals("connection_timed_out")
						|| "".equals(responseStr)) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					try {
						PrivateDetailStruct struct = mapper.readValue(
								responseStr, PrivateDetailStruct.class);
						// Boolean.valueOf gives true only for the text "true", ignoring case. Any
						// other value routes the parsed struct to ERRORS.
						boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg;
						if (success) {
							// A refresh result is prepended to the list (WHAT_DID_REFRESH), while
							// any other fetch replaces it (WHAT_DID_MORE).
							if (isFresh) {
								msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
								msg.obj = struct.getPm_list_dialogue();
							} else {
								msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
								msg.obj = struct.getPm_list_dialogue();
							}
						} else {
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						// A parse failure posts ERRORS with a null obj, so the handler only stops
						// the loading indicators and shows no dialog.
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * case below runs on the main thread.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_REFRESH:
				onLoad();

				if (null != msg.obj) {
					ArrayList<PrivateDetail> comments = (ArrayList<PrivateDetail>) msg.obj;
					long time = 0;
					// The first letter always shows its date and becomes the anchor. A later
					// letter shows its date only if it is at least TIME_INTERVAL after the anchor,
					// and then becomes the new anchor. For example, times 0, 100, 350 and 400 show
					// dates at 0 and 350 only.
					for (int i = 0; i < comments.size(); i++) {
						PrivateDetail letter = comments.get(i);
						if (i == 0) {
							// The first letter of the page is taken as the smallest loaded id.
							strSmallId = letter.getId();
							letter.setShow_date(true);
							time = comments.get(i).getCreation_date();
						} else {
							if (letter.getCreation_date() - time >= TIME_INTERVAL) {
								time = letter.getCreation_date();
								letter.setShow_date(true);
							} else {
								letter.setShow_date(false);
							}
						}
						if (i == comments.size() - 1) {
							// The last letter's id replaces strBigId only when it is numerically
							// larger. A non-numeric id would throw here.
							if (Integer.parseInt(letter.getId()) > Integer
									.parseInt(strBigId)) {
								strBigId = letter.getId();
							}
						}
					}
					if (comments.size() > 0) {
						// A pull-to-refresh result holds older letters, so it is inserted ahead of
						// the existing ones.
						messages.addAll(0, comments);
					}
					adapter.notifyDataSetChanged();
					// Selecting the row at index comments.size() keeps the row that was first
					// before the insertion at the top of the view.
					list.setSelectionFromTop(comments.size(), 0);
					rlTips.setVisibility(View.GONE);
				} else {
					tvTipText.setText(getString(R.string.no_record));
					pdTips.setVisibility(View.INVISIBLE);
				}

				break;
			case WHAT_DID_MORE:
				if (null != msg.obj) {
					ArrayList<PrivateDetail> comments = (ArrayList<PrivateDetail>) msg.obj;
					// The list is cleared only when the reply has letters, so an empty reply keeps
					// the current conversation on screen.
					if (null != comments && comments.size() > 0) {
						messages.clear();
					}
					long time = 0;
					for (int i = 0; i < comments.size(); i++) {
						PrivateDetail letter = comments.get(i);
						if (i == 0) {
							strSmallId = letter.getId();
							letter.setShow_date(true);
							time = comments.get(i).getCreation_date();
						} else {
							if (letter.getCreation_date() - time >= TIME_INTERVAL) {
								time = letter.getCreation_date();
								letter.setShow_date(true);
							} else {
								letter.setShow_date(false);
							}
						}
						if (i == comments.size() - 1) {
							if (Integer.parseInt(letter.getId()) > Integer
									.parseInt(strBigId)) {
								strBigId = letter.getId();
							}
						}
					}
					if (comments.size() > 0) {
						messages.addAll(0, comments);
					}
					adapter.notifyDataSetChanged();
					// Scrolls to the last letter of the new page, which is now the end of the
					// list.
					list.setSelection(comments.size() - 1);
					rlTips.setVisibility(View.GONE);
				} else {
					tvTipText.setText(getString(R.string.no_record));
					pdTips.setVisibility(View.INVISIBLE);
				}
				break;
			case MESSAGE_MERGER_DATA:
				if (null != msg.obj) {
					ArrayList<PrivateDetail> comments = (ArrayList<PrivateDetail>) msg.obj;
					long time = 0;
					for (int i = 0; i < comments.size(); i++) {
						PrivateDetail letter = comments.get(i);
						if (i == 0) {
							strSmallId = letter.getId();
							letter.setShow_date(true);
							time = comments.get(i).getCreation_date();
						} else {
							if (letter.getCreation_date() - time >= TIME_INTERVAL) {
								time = letter.getCreation_date();
								letter.setShow_date(true);
							} else {
								letter.setShow_date(false);
							}
						}
						if (i == comments.size() - 1) {
							if (Integer.parseInt(letter.getId()) > Integer
									.parseInt(strBigId)) {
								strBigId = letter.getId();
							}
						}
					}
					// Like WHAT_DID_MORE, this replaces the list, but it leaves the tip header
					// alone.
					if (comments.size() > 0) {
						messages.clear();
						messages.addAll(0, comments);

					}
					adapter.notifyDataSetChanged();
					list.setSelection(comments.size() - 1);
				}
				break;
			case ERRORS:
				onLoad();
				// 错误提示显示为对话框
				try {
					// obj is null after a parse failure, so the dialog appears only for a failure
					// struct from the server.
					if (null != msg.obj) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(PrivateDetailActivity.this,
								struct);
					}
				} catch (Exception e) {
				}
				break;
			case CONNECTION_TIME_OUT:
				onLoad();
				TimeoutErrorDialog.showTimeoutError(PrivateDetailActivity.this);
				break;
			case MESSAGE_LIST_SIZE_CHANGED:
				// onSizeChanged never sets arg1, so it stays 0 and the list jumps to its last row.
				if (msg.arg1 > 0) {
					list.setSelection(msg.arg1);
				} else {
					list.setSelection(list.getCount() - 1);
				}
				break;
			}
			// Any handled message ends the initial loading overlay shown before the first result.
			if (llLoading.getVisibility() == View.VISIBLE)
				llLoading.setVisibility(View.GONE);
		}
	};

	private void onLoad() {
		// Ends both pull indicators and stamps the header with the current month, day and time.
		list.stopRefresh();
		list.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日    " + // 刷新时间
				"HH:mm:ss" + "     ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		list.setRefreshTime(str);
	}

	/**
	 * @fn 获取最后一条显示时间的消息的时间
	 * @param null
	 * @return 该消息的创建时间，没有则为0
	 */
	private long getMaxShowTime() {
		long maxShowTime = 0;
		// Scans from the newest letter back to the most recent one that shows its date. It returns
		// 0 when none does, so the next letter with a creation date above TIME_INTERVAL shows its
		// date.
		for (int i = messages.size() - 1; i >= 0; i--) {
			PrivateDetail privateDetail = messages.get(i);
			if (privateDetail.isShow_date()) {
				maxShowTime = privateDetail.getCreation_date();
				break;
			}
		}
		return maxShowTime;
	}

	/**
	 * @fn 根据SendTime获取相对应列表中的元素下标
	 * @param sendTime 发送时间
	 * @return 列表为空时返回0，未找到返回-1
	 */
	private int getSendPostion(long sendTime) {
		// For an empty list, 0 lets onPostExecute insert the reply at index 0, which is the same
		// as appending.
		if (messages.size() == 0) {
			return 0;
		}
		for (int i = messages.size() - 1; i >= 0; i--) {
			PrivateDetail letter = messages.get(i);
			// Letters with a send time of 0 are skipped, so only placeholders stamped by
			// SendMessageTask can match. The search runs from the end, where new placeholders are
			// added.
			if (letter.getSend_time() != 0) {
				if (letter.getSend_time() == sendTime) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 发送消息到服务器
	 */
	private class SendMessageTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Uptime at send; it identifies this task's placeholder letter in messages.
		 */
		private long lSendTime;
		private String strContent = "";
		private String response;
		private SendMessagePar par;

		/**
		 * The constructor runs on the main thread when send() is called, even if the task only
		 * waits in the queue. The placeholder therefore appears at once with its loading flag set.
		 */
		public SendMessageTask(long sendTime, String content) {
			this.lSendTime = sendTime;
			this.strContent = content;
			PrivateDetail letter = new PrivateDetail();
			User sender = new User();
			sender.setUser_id(Integer.parseInt(currentUserId));
			sender.setUser_name(currentUserName);
			sender.setUser_avatar(currentUserAvatar);
			letter.setSender(sender);
			letter.setReceiver(user);
			// The content is read again from etContent before it is cleared below, so it matches
			// strContent.
			letter.setContent(etContent.getText().toString().trim());
			letter.setShow_loading(true);
			letter.setSend_time(lSendTime);
			messages.add(letter);
			adapter.notifyDataSetChanged();
			list.setSelection(messages.size() - 1);
			bSendEnable = false;
			etContent.setText("");
			HashMap<String, String> map_ekv = new HashMap<String, String>();
			// Analytics event keyed by the sender id and the receiver id joined with "_to_", plus
			// the current user id from preferences.
			map_ekv.put("s_r_msgid", Integer.toString(sender.getUser_id())
					+ "_to_" + Integer.toString(user.getUser_id()) + "");
			SharedPreferences settings = mContext.getSharedPreferences(
					"settings", Context.MODE_PRIVATE);
			String currentUser = settings.getString("user_id", "");
			map_ekv.put("user_id", currentUser);
			MobclickAgent.onEvent(mContext, "privatemsg_event", map_ekv);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			par = new SendMessagePar();
			par.setAc("user_send_pm");
			par.setContent(strContent);
			par.setFid(user.getUser_id());
			token = settings.getString("token", "");
			par.setToken(token);
			par.setBig_id(strBigId);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String data = JsonUtils.genJson(par);
			try {
				response = HttpUrlConnectionUtils
						.post("https://api3.backend.example/rest/index.php", data,
								"application/json;charset=UTF-8");
			} catch (IOException e) {
				// An empty response cannot be parsed, so onPostExecute ends in a catch block. Its
				// finally block still advances the queue.
				response = "";
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			bSendEnable = true;
			// 找到发送中消息在列表中的位置
			int nPosition = getSendPostion(lSendTime);
			ObjectMapper mapper = new ObjectMapper();
			try {
				SendMessageStruct struct = mapper.readValue(response,
						SendMessageStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					ArrayList<PrivateDetail> msglist = struct.getPm_list();
					if (null != msglist && msglist.size() > 0) {
						// With an empty list, both id bounds are seeded from the reply: the first
						// letter's id as the smallest and the last letter's id as the largest.
						if (messages.size() == 0) {
							strSmallId = msglist.get(0).getId();
							strBigId = msglist.get(msglist.size() - 1).getId();
						}
						if (Integer.parseInt(msglist.get(msglist.size() - 1)
								.getId()) > Integer.parseInt(strBigId)) {
							strBigId = msglist.get(msglist.size() - 1).getId();
						}
						// 设置是否显示时间
						long preShowTime = getMaxShowTime();
						for (PrivateDetail privateDetail : msglist) {
							if (privateDetail.getCreation_date()
									- preShowTime > TIME_INTERVAL) {
								privateDetail.setShow_date(true);
								preShowTime = privateDetail.getCreation_date();
							}
						}
						// The server's letters take the placeholder's place. If no placeholder was
						// found (-1), nothing is removed and the letters are appended.
						if (nPosition >= 0 && nPosition < messages.size()) {
							messages.remove(nPosition);
						}
						// 发送中的消息已不在列表中时追加到末尾
						if (nPosition < 0 || nPosition > messages.size()) {
							nPosition = messages.size();
						}
						messages.addAll(nPosition, msglist);
						adapter.notifyDataSetChanged();
					}
				} else {
					// 错误提示显示为引导弹框
					String errorMessage = Utils.parseCode(
							PrivateDetailActivity.this,
							struct.getError_des());
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PrivateDetailActivity.this,
							R.style.MyHoloDialog);
					builder.setTitle(getString(R.string.tip_title));
					builder.setMessage(errorMessage);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
				}
			} catch (JsonParseException e) {
				MyDialog.showInfoDialog(PrivateDetailActivity.this);
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs whatever the outcome, so a failed or unparsable send never stalls the
				// messages queued behind it.
				startNextSend();
			}
		}
	}

	/**
	 * 移除已完成的发送任务，并执行队列中的下一个
	 */
	private void startNextSend() {
		// An AsyncTask instance can execute only once. Each queued entry is a new task, and it is
		// executed only when it becomes the head of the queue.
		if (mSendList.size() > 0) {
			mSendList.remove(0);
			if (mSendList.size() > 0) {
				mSendList.get(0).execute((Void) null);
			}
		}
	}

	@Override
	public void onSizeChanged() {
		// Resizes while the input method is active, such as the keyboard opening, scroll the list
		// to its last row through the handler.
		if (imm.isActive()) {
			Message msg = mUIHandler.obtainMessage(MESSAGE_LIST_SIZE_CHANGED);
			msg.sendToTarget();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down asks the server again with the current id bounds and prepends the result.
		getMyMessageFromServer(true);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Sent as get_direction on every fetch; nGetNum is sent as get_num.
	 */
	private int nGetDirection = 1;
	private int nGetNum = 20;// 每次向服务器获取的数量
	private String strBigId = "0";// 当前已获取的最大消息id，重新拉取时置为0
	private String strSmallId = "0";// 当前已获取的最小消息id，重新拉取时置为0
	private RelativeLayout rlTips;
	private TextView tvTipText;
	private ProgressBar pdTips;
	private String strEventId = "0";
	private int nMsgType = 0;// 消息类型，默认为0
	private boolean bSendEnable = true;// 当前是否可以发送消息
	/**
	 * Set by onResume and cleared by onPause; processCustomMessage posts notifications only while
	 * it is false or the screen is off.
	 */
	private boolean isFront = true;
	private int readAddPositon = 999999;
	/**
	 * Handles push broadcasts registered in initData and passes custom messages to
	 * processCustomMessage.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				Bundle bundle = intent.getExtras();
				if (intent.getAction()
						.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
					processCustomMessage(context, bundle);// 处理自定义消息
				}
			}
		}
	};
	/**
	 * Tracks the last screen broadcast; screenStatus holds the action string, which
	 * processCustomMessage compares with SCREEN_OFF.
	 */
	private ScreenBroadcastManager mScreenBroadcastManager = new ScreenBroadcastManager();

	public String getScreenStatus() {
		return mScreenBroadcastManager.screenStatus;
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		// A parse failure leaves message null, and the push is then ignored.
		String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
		ObjectMapper mapper = new ObjectMapper();
		PushMessage message = null;
		try {
			message = mapper.readValue(msg, PushMessage.class);
		} catch (JsonParseException e2) {
			e2.printStackTrace();
		} catch (JsonMappingException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		if (message != null) {
			switch (message.getType()) {
			case 3:
				// Type 3 from the open peer reloads the whole conversation through the replace
				// path (isFresh false).
				if (message.getUid() == user.getUser_id()) {
					getMyMessageFromServer(false);
					if ((null != mScreenBroadcastManager && null != mScreenBroadcastManager.screenStatus && mScreenBroadcastManager.screenStatus
							.equals("android.intent.action.SCREEN_OFF")) || !isFront) {
						// 锁屏或页面不在前台时，发布本地通知
						String content = bundle
								.getString(JPushInterface.EXTRA_MESSAGE);
						// The local notification carries the push text as its content and the
						// message as JSON extras. Its id is stored so onResume can clear it.
						JPushLocalNotification jPushLocalNotification = new JPushLocalNotification();
						jPushLocalNotification.setBuilderId(0L);
						jPushLocalNotification.setContent(content + ""); // 推送的内容
						jPushLocalNotification.setNotificationId(notiId);
						jPushLocalNotification.setBroadcastTime(System
								.currentTimeMillis());
						jPushLocalNotification.setExtras(JsonUtils
								.genJson(message)); // 附加的内容
						JPushInterface.addLocalNotification(context,
								jPushLocalNotification);
						mNotiIds.add(notiId);
						notiId--;
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
