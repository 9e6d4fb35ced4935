/*
 * Shows the signed-in user's action notifications in a pull-to-refresh list and lets the user
 * clear them. Each request runs on its own background thread through getActionsFromServer (or
 * delDatas for clearing) and reports back only by posting messages to mUIHandler. On the main
 * thread, mUIHandler then mutates the shared actions list and notifies the adapter. The fields
 * newActionTime and oldActionTime carry the time window sent with each request, and each load
 * result moves them to the newest and oldest action_time it returned. The token and device id come
 * from the "settings" preferences on every request.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.FriendsNotiAdapter;
import com.fenbenex.bean.BaseInfoStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.myinfo.ActionStruct;
import com.fenbenex.bean.myinfo.CommonData;
import com.fenbenex.bean.myinfo.DelDatasPar;
import com.fenbenex.bean.myinfo.PrivateLetter;
import com.fenbenex.bean.myinfo.PrivateLetterStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.util.ArrayList;

public class FriendsNotiActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		AdapterView.OnItemClickListener,Constants{
	private static final String TAG="FriendsNotiActivity";
	private ListView list;
	private ProgressBar pg;
	private LinearLayout llTip;
	private Button btnBack;
	private TextView tvClear;
	private FriendsNotiAdapter adapter;
	private ArrayList<PrivateLetter> messages;
	private ArrayList<CommonData> actions;
	private String currentUser,currentUserId;
	private SharedPreferences settings;
	private MyApplication app;
	/**
	 * Message "what" codes that the worker threads post to mUIHandler; onDestroy removes pending
	 * messages for each of these codes.
	 */
	private static final  int CONNECTION_TIME_OUT = 0;
	private static final  int SERVER_RESPONSE_ERROR = 1;
	private static final int ERRORS=2;
	private static final int DEL_DATAS_SUCCESS=3;
	private static final int WHAT_DID_LOAD_DATA = 6;
	private static final int WHAT_DID_REFRESH = 7;
	private static final int WHAT_DID_MORE = 8;
	private static final int UPDATE_BASE_INFO = 9;
	/**
	 * Not message codes: these are the like_nums and comment_nums counts sent with every action
	 * request, and both are 10.
	 */
	private static final int COMMENT_NUMS=10;
	private static final int LIKE_NUMS=10;	
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Sent unchanged as data_type and action_direction with every action request.
	 */
	private int dataType=2;
	/**
	 * Static, so the value read from the launching intent's "page_num" extra is shared by every
	 * instance of this activity and survives it.
	 */
	private static int PAGE_NUM=1;
	/**
	 * Time bounds in seconds; the handler resets them to the first and last action_time of the
	 * most recent result.
	 */
	private long newActionTime = 0;
	private long oldActionTime = 0;
	private int actionDirection = 1;
	private int delDataType=6;
	private int delType=1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_noti_activity);
		// initData must run first because the adapter in initComponent is built on the actions
		// list, and loadActionData needs llTip from initComponent.
		initData();
		initComponent();
		loadActionData();
	}

	private void initData() {
		int notiNum=this.getIntent().getIntExtra("page_num", 1);
		PAGE_NUM=notiNum;
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		messages = new ArrayList<PrivateLetter>();
		currentUser = settings.getString("username", "");
		currentUserId = settings.getString("user_id", "");
		app = ((MyApplication) getApplication());
		actions = new ArrayList<CommonData>();
	}

	private void initComponent() {
		btnBack = (Button) this.findViewById(R.id.btn_back);
		tvClear=(TextView) this.findViewById(R.id.btn_clear);
		list = (ListView) this.findViewById(R.id.list);
		llTip = (LinearLayout) this.findViewById(R.id.ll_loading);
		
		// The adapter is given the actions list; mUIHandler only edits that list and calls
		// notifyDataSetChanged rather than handing the adapter new data.
		adapter = new FriendsNotiAdapter(this,
				android.R.layout.simple_list_item_1, actions, list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		btnBack.setOnClickListener(this);
		tvClear.setOnClickListener(this);
	}

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}		
	};
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A request that ends after the screen was closed has nothing left to show on.
			if (isFinishing())
				return;
			// The loading tip is hidden for every message code, so the first message to arrive
			// dismisses it. On success that is UPDATE_BASE_INFO, which is posted before the list
			// result.
			llTip.setVisibility(View.GONE);
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog
						.showTimeoutError(FriendsNotiActivity.this);
				break;
			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(FriendsNotiActivity.this,
						R.string.tips, R.string.response_data_error);
				break;
			case ERRORS:
				try
				{
					if (msg.obj != null) {
						BaseStruct struct=(BaseStruct) msg.obj;
						MyDialog.showInfoDialog(FriendsNotiActivity.this, struct);
					}
				}catch(Exception e){
					
				}
				
				break;
			case DEL_DATAS_SUCCESS:
				Log.i("test","DEL_DATAS_SUCCESS");
				actions.clear();
				messages.clear();
				adapter.notifyDataSetChanged();
				break;
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					ArrayList<CommonData> datas = (ArrayList<CommonData>) msg.obj;
					if (datas != null) {
						actions.clear();
						// Rebuilds the list in server order and records its time bounds. For
						// example, rows with action_time "300", "200" and "100" give newActionTime
						// 300 and oldActionTime 100. Each action_time must be numeric text,
						// because Long.parseLong throws on anything else. A null msg.obj means an
						// empty or failed load and leaves the current rows untouched.
						for (int i = 0; i < datas.size(); i++) {
							actions.add(datas.get(i));
							if (i == 0 && datas.get(i) != null) {
								newActionTime = Long.parseLong(datas.get(i)
										.getAction_time());
							}
							if (i == 0 && datas.get(i) != null) {
								newActionTime = Long.parseLong(datas.get(i)
										.getAction_time());
							}
							if (i == datas.size() - 1 && datas.get(i) != null) {
								oldActionTime = Long.parseLong(datas.get(i)
										.getAction_time());
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// Same as an initial load, since the list is cleared and replaced, but reached from
			// the pull-down header.
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					if (msg.obj != null) {
						ArrayList<CommonData> datas = (ArrayList<CommonData>) msg.obj;
						actions.clear();
						for (int i = 0; i < datas.size(); i++) {
							actions.add(datas.get(i));
							if (i == 0 && datas.get(i) != null) {
								newActionTime = Long.parseLong(datas.get(i)
										.getAction_time());
							}
							if (i == 0 && datas.get(i) != null) {
								newActionTime = Long.parseLong(datas.get(i)
										.getAction_time());
							}
							if (i == datas.size() - 1 && datas.get(i) != null) {
								oldActionTime = Long.parseLong(datas.get(i)
										.getAction_time());
							}
						}
						adapter.notifyDataSetChanged();
					}

				}
				break;

			// Unlike the two cases above, this appends to the existing rows without clearing them
			// first.
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					if (msg.obj != null) {
						ArrayList<CommonData> datas = (ArrayList<CommonData>) msg.obj;
						for (int i = 0; i < datas.size(); i++) {
							actions.add(datas.get(i));
							if (i == 0 && datas.get(i) != null) {
								newActionTime = Long.parseLong(datas.get(i)
										.getAction_time());
							}
							if (i == 0 && datas.get(i) != null) {
								newActionTime = Long.parseLong(datas.get(i)
										.getAction_time());
							}
							if (i == datas.size() - 1 && datas.get(i) != null) {
								oldActionTime = Long.parseLong(datas.get(i)
										.getAction_time());
							}
						}
						adapter.notifyDataSetChanged();
					}

				}
				break;
			// Stores the user base info from the action response on the application object, where
			// other screens can read it.
			case UPDATE_BASE_INFO:
				if(msg.obj!=null){
					BaseInfoStruct baseInfoStruct=(BaseInfoStruct) msg.obj;
					app.baseInfoStruct = baseInfoStruct;	
				}		
				break;
			}
		}
	};
	
	

	/**
	 * Resets both bounds to thirty minutes past the current time in seconds before every full
	 * load. For example, currentTimeMillis 5,000,000 gives 5000 + 1800 = 6800 for both. The fields
	 * are set before the thread starts, so the thread reads these values.
	 */
	private void loadActionData() {
		llTip.setVisibility(View.VISIBLE);
		Log.i(TAG, "on loadData");
		newActionTime = (System.currentTimeMillis() / 1000) + 1800;
		oldActionTime = (System.currentTimeMillis() / 1000) + 1800;
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<CommonData> objs = getActionsFromServer(dataType,
						newActionTime, oldActionTime, actionDirection, PAGE_NUM,
						LIKE_NUMS, COMMENT_NUMS);
				// An empty result is posted as null, which the handler treats as "nothing to
				// show".
				if (objs == null || objs.size() == 0) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	private void refreshActionData() {
		newActionTime = (System.currentTimeMillis() / 1000) + 1800;
		oldActionTime = (System.currentTimeMillis() / 1000) + 1800;
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<CommonData> objs = getActionsFromServer(dataType,
						newActionTime, oldActionTime, actionDirection, PAGE_NUM,
						LIKE_NUMS, COMMENT_NUMS);
				if (objs == null || objs.size() == 0) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	private void loadMoreActionData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<CommonData> objs = getActionsFromServer(dataType,
						newActionTime, oldActionTime, actionDirection, PAGE_NUM,
						LIKE_NUMS, COMMENT_NUMS);
				if (objs == null || objs.size() == 0) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Builds a GET query from the stored token and device id plus the given paging values and
	 * parses the body as an ActionStruct. Returns the server's action list on success. In every
	 * other case it returns an empty local list (separate from the messages field) and reports the
	 * problem by its own message to mUIHandler.
	 */
	private ArrayList<CommonData> getActionsFromServer(int data_type,
			long new_action_time, long old_action_time, int action_direction,
			int page_num, int like_nums, int comment_nums) {
		String token=settings.getString("token", "");
		String deviceId=settings.getString("deviceId", "");
		String deviceType="android";
		ArrayList<CommonData> messages = new ArrayList<CommonData>();
		String url = "https://api.app.example/rest/"
				+ "index.php?ac=get_action_msg&token="+token
				+ "&deviceId=" + deviceId
				+ "&device_type=" + deviceType
				+ "&data_type=" + data_type
				+ "&new_action_time=" + new_action_time
				+ "&old_action_time="+old_action_time
				+ "&action_direction=" + action_direction
				+ "&page_num=" + page_num
				+ "&like_nums=" + like_nums
				+ "&comment_nums=" + comment_nums;
		String response = HttpUrlConnectionUtils.get(url, "");
		// An empty body and the text "connection_timed_out" are both reported as a timeout.
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ActionStruct struct = mapper.readValue(response,
						ActionStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					messages = struct.getActions();
					// Posted before the caller posts the list, so the handler's queue applies the
					// base info first.
					BaseInfoStruct baseInfoStruct=struct.getUser_baseinfo();
					if(baseInfoStruct!=null){
						Message msg = mUIHandler.obtainMessage(UPDATE_BASE_INFO);
						msg.obj = baseInfoStruct;
						msg.sendToTarget();
					}
				} else {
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

		} else {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}

		// Parse failures are only printed; the caller then receives the empty list and posts null.
		return messages;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_clear:
			getRiseUpDialog(FriendsNotiActivity.this);
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Only ends the footer animation after one second; it does not request any data.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a one-second delay, starts a background refresh and immediately marks the header
		// complete, without waiting for the response.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshActionData();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messages != null)
			messages.clear();
		if (actions!= null)
			actions.clear();
		if (adapter != null)
			adapter.recycle();
		// Drops results already queued for this activity so none of them is handled after
		// destruction; results posted later are still caught by the isFinishing check.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(DEL_DATAS_SUCCESS);
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA);
			mUIHandler.removeMessages(WHAT_DID_REFRESH);
			mUIHandler.removeMessages(WHAT_DID_MORE);
			mUIHandler.removeMessages(UPDATE_BASE_INFO);
		}
		System.gc();
	}

	/**
	 * Loads one page of private letters into a local list. On a server failure it builds a dialog:
	 * a token-invalid error gets the fixed tip strings and a button that opens LoginActivity, and
	 * any other error shows the server's error description.
	 */
	private ArrayList<PrivateLetter> getPrivateLetttersFromServer(
			int beginIndex, int pageNum, int sortType, int order) {
		String token = "";
		// The token starts empty, so this branch always runs and the value always comes from the
		// stored preferences.
		if (token.equals("")) {
			token = settings.getString("token", "");
		}
		ArrayList<PrivateLetter> messages = new ArrayList<PrivateLetter>();
		String url = "https://api.app.example/rest/"
				+ "index.php?ac=getMyMessageList&begin_index=" + beginIndex
				+ "&page_num=" + pageNum + "&sort_type=" + sortType
				+ "&order_type=" + order + "&token=" + token;
		String response = HttpUrlConnectionUtils.get(url, "");
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				final PrivateLetterStruct struct = mapper.readValue(response,
						PrivateLetterStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					messages = struct.getMessages();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FriendsNotiActivity.this,
							R.style.MyHoloDialog);
					if (checkToken(struct.getError_code())) {
						builder.setTitle(R.string.tip_title);
						builder.setMessage(R.string.tip_content);
					} else {
						builder.setTitle(getString(R.string.tip_title));
						builder.setMessage("" + struct.getError_des());
						Log.i("test", "2222");
					}
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Re-checks the same error code when the button is pressed, so
									// only the token-invalid dialog leads to the login screen.
									if (checkToken(struct.getError_code())) {
										Intent intent = new Intent(
												FriendsNotiActivity.this,
												LoginActivity.class);
										startActivity(intent);
									}
								}
							});
					builder.create().show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}
		return messages;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Position indexes straight into actions, which must be the same list the adapter shows.
		if (actions.get(position) != null) {
			CommonData commonData = actions.get(position);
			Intent intent = new Intent(FriendsNotiActivity.this,
					HistoryDetailActivity1.class);
			intent.putExtra("target_id", commonData.getBearobj().getId());
			intent.putExtra("target_type", commonData.getAction_type());
			// Passing the whole object as an extra requires CommonData to be Parcelable or
			// Serializable.
			intent.putExtra("common_data", commonData);
			startActivity(intent);
		}
	}
	/**
	 * 检查token是否失效
	 * @param errorCode:返回错误码
	 * @return 是否失效：错误码为GB2900520时为true
	 */
	private boolean checkToken(String errorCode){
		// errorCode must be non-null because equals is called on it.
		boolean isInvalid=false;
		if(errorCode.equals("GB2900520")){//失效
			isInvalid=true;
		}
		return isInvalid;
	}
	/**
	 * 清空用户信息
	 */
	private void logout() {
		// commit writes the empty token synchronously before the in-memory user state on the
		// application object is cleared.
		SharedPreferences.Editor editor = settings.edit();
		String token = "";
		editor.putString("token", token);
		editor.commit();
		app.setToken(token);
		app.setUser(null);
		app.setUserInfo(null);
	}
	
	/**
	 * Builds and shows a full-width dialog anchored to the bottom of the screen with the rise_up
	 * animation. Clear posts a delete with the delDataType and delType fields (6 and 1) and then
	 * dismisses; cancel only dismisses. The caller ignores the returned dialog.
	 */
	private Dialog getRiseUpDialog(Context context) {
		Log.i("getrise", "getrise");
		final Dialog dialog = new Dialog(context, R.style.dialog);
		Button btnClear;
		Button btnCancel;
			dialog.setContentView(R.layout.dialog_messages_clean);

		Window window = dialog.getWindow();
		window.setLayout(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.rise_up);
		dialog.show();
		btnClear = (Button) dialog.findViewById(R.id.btn_clear_action);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDatas(delDataType, delType);
				dialog.dismiss();
			}
		});
		btnCancel = (Button) dialog.findViewById(R.id.btn_clear_action_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * 清空动态
	 */
	private void delDatas(final int dataType,final int delType){
		 // Runs on a worker thread; dataType and delType are the parameters here, which shadow the
		 // fields of the same names.
		 new Thread(new Runnable() {
			
			@Override
			public void run() { 
				String token=settings.getString("token", "");
				String deviceId=settings.getString("deviceId", "");
				String deviceType="android";
				String response="";
			    DelDatasPar par =new DelDatasPar();
			    par.setToken(token);
			    par.setDevice_id(deviceId);
			    par.setDevice_type(deviceType);
			    par.setData_type(dataType);
			    par.setDel_type(delType);
			    // The request body is the JSON form of DelDatasPar, sent as UTF-8 JSON by POST.
			    String data=JsonUtils.genJson(par);
			    try {
					response = HttpUrlConnectionUtils.post("http://api.app.example/rest/"
							+ "index.php?ac=delDatas", data,
							"application/json;charset=UTF-8");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// If the POST threw, response is still "", so a network failure is reported as a
				// timeout.
				if (!response.equals("")
						&& !response.equals("connection_timed_out")) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						final BaseStruct struct = mapper.readValue(response,
								BaseStruct.class);
						boolean success = Boolean
								.valueOf(struct.getSuccess());
						if (success) {
							Message msg = mUIHandler
									.obtainMessage(DEL_DATAS_SUCCESS);
							// On success the handler empties both lists locally instead of
							// reloading from the server.
							msg.obj = par;
							msg.sendToTarget();
						} else {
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
				} else {
					Message msg = mUIHandler
							.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}	
			}
		}).start();		 		
	}
}
