/*
 * Shows a pull-to-refresh list of actions and lets the user like or comment on each entry. Every
 * network call runs on its own background thread and posts its result to mUIHandler. That handler
 * alone changes the actions list, the two time cursors and the adapter, on the main thread. A
 * header pull reloads from the current time and replaces the list; a footer pull sends the stored
 * cursors and merges the reply into the list. The file also crops, saves and uploads a profile
 * background image, and the handler retries a failed upload until three failures.
 */
package com.fenbenex.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.ActionAdapter1;
import com.fenbenex.adapter.MainActionAdapter;
import com.fenbenex.bean.BaseInfoStruct;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.User;
import com.fenbenex.bean.gen.AddCommentToCollectionPar;
import com.fenbenex.bean.gen.AddCommentToItemPar;
import com.fenbenex.bean.gen.ReviewEssayPar;
import com.fenbenex.bean.myinfo.ActionStruct;
import com.fenbenex.bean.myinfo.BearObj;
import com.fenbenex.bean.myinfo.CommonData;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.myinfo.UserInfoStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.AsyncImageLoader;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the adapter's more-click callback and as both the header and footer refresh
 * listener of the pull-to-refresh view; see initComponent.
 */
public class ActionFragment extends UmengCoutingBaseFragment implements View.OnClickListener, Constants,
		ActionAdapter1.OnActionMoreClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * actionType values that onActionClick receives from the adapter.
	 */
	public static final int ACTION_LIKE = 0;
	public static final int ACTION_COMMENT = 1;
	public static final int ACT_LIEK = 0;
	public static final int ACT_LIEK_CANCEL = 1;

	/**
	 * Message what codes for mUIHandler. They are all distinct (0 to 8, 10, 11 and 15), and a new
	 * code must not reuse one. ERRORS is also put in arg2 to mark feed-load failures.
	 */
	private static final int LOAD_ACTION_SUCCESS = 4;
	private static final int GET_BASE_MESSAGE_INFO = 5;
	private static final int CONNECTION_TIME_OUT = 0;
	private static final int SERVER_RESPONSE_ERROR = 1;
	private static final int ERRORS = 2;

	private static final int Like_ESSAY_SUCCESS = 6;
	private static final int COMMENT_ESSAY_SUCCESS = 7;
	private static final int LOADMORE_ACTION_SUCCESS = 8;

	private static final int UPLOAD_FAILED = 10;

	private static final String TAG = "ActionsActivity";
	private static final int WHAT_DID_LOAD_DATA = 11;

	private static final int WHAT_DOWNLOAD_IMAGE = 3;
	private static final int WHAT_DOWNLOAD_USER_BG = 15;

	private static final int REQUEST_CUT_IMAGE = 134;

	private PullToRefreshView ptrvAction;
	private Button btnComment;
	private LinearLayout llComment, llTip;
	private EditText edtComment;
	private ListView lvAction;
	private MainActionAdapter adapter;
	private ArrayList<CommonData> actions;
	private MyApplication app;
	private InputMethodManager imm;
	private SharedPreferences settings;

	/**
	 * Sent unchanged as data_type and action_direction on every feed request.
	 */
	private int dataType = 1;
	/**
	 * Time cursors for the loaded window. initData sets both to the current time. A full load sets
	 * newActionTime to the first entry's time and oldActionTime to the last; a footer load moves
	 * only oldActionTime.
	 */
	private long newActionTime = 0;
	private long oldActionTime = 0;
	private int actionDirection = 1;
	/**
	 * Row that the open comment bar belongs to. The comment-success branch of the handler appends
	 * to this row.
	 */
	private int actPos = 0;
	
	/**
	 * Queue of threads run one at a time by startNext. The handler clears it on feed errors.
	 */
	private ArrayList<Thread> threadList = new ArrayList<Thread>();

	private static final int COMMENT_NUMS = 10;
	private static final int LIKE_NUMS = 10;

	private static final int PAGE_NUM = 10;

	/**
	 * A like is sent only while bLike is true, so one like request is in flight at a time. The
	 * comment branch keeps the typed text when the same row is tapped again and clears it when the
	 * row changes.
	 */
	@Override
	public void onActionClick(int actionType, int postion) {
		if (actionType == ACTION_LIKE) {
			if (actions.get(postion) != null && actions.get(postion).getBearobj() != null && bLike) {
				likeEssay(postion);
				bLike = false;
			}
		} else if (actionType == ACTION_COMMENT) {
			llComment.setVisibility(View.VISIBLE);
			edtComment.requestFocus();
			if (actPos != postion)
				edtComment.setText("");
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			actPos = postion;
		}
	}

	/**
	 * Treats the head of the queue as finished, drops it and starts the new head. The caller must
	 * already have started the first thread. Calling it on an empty queue does nothing.
	 */
	public void startNext() {
		if (threadList.size() > 0) {
			threadList.remove(0);
			if (threadList.size() != 0) {
				threadList.get(0).start();
			}
		}
	}

	/**
	 * Returns 1 if the stored user id appears in the like list, otherwise 0, and 0 for a null or
	 * empty list. likeEssay adds 1 to this result: for example, a user missing from the list gives
	 * 0 + 1 = 1, which means add a like, and a user already in it gives 2, which means remove it.
	 */
	private int isLike(ArrayList<User> users) {
		int isLike = 0;
		if (users == null || users.size() == 0) {
			Log.i("test 空的", "isLike");
			return isLike;
		}
		
		// The id is stored as a string and converted to int for each comparison.
		SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		String uid = sp.getString("user_id", "");
		for (User user : users) {
			Log.i("test like user id", String.valueOf(uid));
			if (user.getUser_id() == Integer.parseInt(uid)) {
				isLike = 1;
				break;
			}
		}
		return isLike;
	}

	private File fUserBg;
	private String userId;
	private String userAvatarUrl;
	private String userBgUrl;
	private String strUserBgPath;
	private Bitmap bmpUserBg;
	/**
	 * Counts failed background uploads; the UPLOAD_FAILED branch stops retrying once this reaches
	 * 3.
	 */
	private int uploadTime = 0;

	
	
	public static ActionFragment newInstance() {
	    return new ActionFragment();
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_action, null);
    }

	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

		// Preferences must be read before anything else because every request reads the token from
		// settings.
		settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		userId = settings.getString("user_id", "");

		// Order matters: initComponent finds llTip and the list view, initData creates actions and
		// sets the adapter on that list view, and only then can loadData show the tip and later
		// fill the list.
		initComponent();
		initData();
		loadData(false,newActionTime, oldActionTime);
    }
	
	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void initComponent() {
		ptrvAction = (PullToRefreshView) getView().findViewById(R.id.ptr_actions);
		ptrvAction.setOnHeaderRefreshListener(this);
		ptrvAction.setOnFooterRefreshListener(this);

		llComment = (LinearLayout) getView().findViewById(R.id.ll_action_comment);
		llComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				llComment.setVisibility(View.GONE);
				
			}
		});

		btnComment = (Button) getView().findViewById(R.id.btn_action_comment_send);

		edtComment = (EditText) getView().findViewById(R.id.et_action_comment_content);
		lvAction = (ListView) getView().findViewById(R.id.lv_actions);
		llTip = (LinearLayout) getView().findViewById(R.id.ll_tips);

		btnComment.setOnClickListener(this); 
	}

	private void initData() {
	    app = (MyApplication) getActivity().getApplication();
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		actions = new ArrayList<CommonData>();

		adapter = new MainActionAdapter(getActivity(), android.R.layout.simple_list_item_1, actions);
		lvAction.setAdapter(adapter);
		// Both cursors start at now, so the first request asks for the newest entries.
		newActionTime = System.currentTimeMillis();
		oldActionTime = System.currentTimeMillis();
	}

	private void loadData(boolean isRefresh, long newActionTime, long oldActionTime) {
		loadActionData(isRefresh,newActionTime, oldActionTime);
	}

	/**
	 * Runs on the main thread and is the only place that changes actions, the cursors and the
	 * adapter after setup.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading tip is hidden for every message, errors included, so it never stays
			// visible after a reply.
			llTip.setVisibility(View.GONE);
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				// arg2 == ERRORS marks a feed-load timeout; any queued threads are dropped.
				if (msg.arg2 == ERRORS) {
					llTip.setVisibility(View.GONE);
					threadList.clear();
				}
				if (getActivity() != null)
					TimeoutErrorDialog.showTimeoutError(getActivity());
				break;
			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(getActivity(), R.string.tips, R.string.response_data_error);
				break;
			// Failure reported by the server. obj holds the parsed BaseStruct, which is shown in a
			// dialog. Any exception from the cast or the dialog is swallowed.
			case ERRORS:
				if (msg.arg2 == ERRORS) {
					llTip.setVisibility(View.GONE);
					threadList.clear();
				}
				try
				{
					if (msg.obj != null)
					{
						final BaseStruct result = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(getActivity(), result);
					}
				}
				catch(Exception e)
				{
					
				}
	
				
				break;
			// Merge example: if update_actions holds action_id 42 with data_type "1", the row with
			// id 42 is replaced in place; with any other data_type that row is removed. The new
			// page is then appended, and oldActionTime becomes the time of the last appended
			// entry.
			case LOADMORE_ACTION_SUCCESS:
				if (msg.obj != null) {
					ActionStruct struct = (ActionStruct) msg.obj;
					ArrayList<CommonData> datas = struct.getUpdate_actions();
					if (datas != null) {
						for (CommonData data : datas) {
							for (int i = 0; i < actions.size(); i++) {
								if (actions.get(i).getAction_id().equals(data.getAction_id())) {
									if ("1".equals(data.getData_type())) {
										actions.remove(i);
										actions.add(i, data);
									} else {
										actions.remove(i);
									}
								}
							}
						}
					}

					datas = struct.getActions();
					if (datas != null && datas.size() > 0) {
						actions.addAll(datas);
					}
					if (datas.size() > 0)
						oldActionTime = Long.valueOf(datas.get(datas.size() - 1).getAction_time());
					adapter.notifyDataSetChanged();
				}
				break;

			// Full reload: the list is replaced and the user base info is stored on the
			// application object. A null obj, meaning no entries or a failed request, leaves the
			// list as it was.
			case LOAD_ACTION_SUCCESS:
				if (msg.obj != null) {
					ActionStruct struct = (ActionStruct) msg.obj;
					ArrayList<CommonData> datas = struct.getActions();
					actions.clear();
					if (datas.size() > 0) {
						newActionTime = Long.valueOf(datas.get(0).getAction_time());
						oldActionTime = Long.valueOf(datas.get(datas.size() - 1).getAction_time());
					}
					actions.addAll(datas);
					adapter.notifyDataSetChanged();
					BaseInfoStruct baseInfoStruct = struct.getUser_baseinfo();
					app.baseInfoStruct = baseInfoStruct;
				}
				break;
			// arg1 is the row index and arg2 is addFlag from likeEssay. A value of 1 adds one to
			// the count and appends the current user, built from the stored id and username. Any
			// other value subtracts one and removes that user from the list.
			case Like_ESSAY_SUCCESS:
				int postion = msg.arg1;
				int addFlag = msg.arg2;
				if (actions.get(postion) != null && actions.get(postion).getBearobj() != null) {
					String uid = settings.getString("user_id", "");
					String unickname = settings.getString("username", "");

					CommonData data = actions.get(postion);
					BearObj obj = data.getBearobj();
					ArrayList<User> users = obj.getLike_users();
					if (addFlag == 1) {
						obj.setLike_num(obj.getLike_num() + 1);
						User user = new User();
						user.setUser_id(Integer.valueOf(uid));
						user.setUser_name(unickname);
						if (users == null) {
							users = new ArrayList<User>();
							obj.setLike_users(users);
						}
						users.add(user);
					} else {
						obj.setLike_num(obj.getLike_num() - 1);
						if (users != null) {
							for (int i = 0; i < users.size(); i++) {
								if (users.get(i).getUser_id() == Integer.valueOf(uid)) {
									users.remove(i);
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			// Hides the bar and the keyboard, then appends a Comment made from app.getUser_2() and
			// the sent text. It appends to the row at actPos, not the position the request used,
			// so actPos must not change between sending and this message.
			case COMMENT_ESSAY_SUCCESS:
				if (msg.obj != null) {
					llComment.setVisibility(View.GONE);
					edtComment.setText("");
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();

					String comment = (String) msg.obj;
					User user = app.getUser_2();
					Comment comm = new Comment();
					comm.setUser_info(user);
					comm.setComment_content(comment + "");
					actions.get(actPos).getBearobj().getReviews().add(comm);
					adapter.notifyDataSetChanged();
				}
				break;

			// Retries the upload while a bitmap is held. uploadTime is raised before each
			// UPLOAD_FAILED message, so the third failure ends the retries.
			case UPLOAD_FAILED:
				Log.i("test error", "UPLOAD_FAILED");
				if (bmpUserBg != null && uploadTime < 3) {
					uploadBgBitmap(bmpUserBg);
				}
				break;

			}
			
			// Both flags are reset after any message, success or failure, so the next like or
			// comment is allowed again.
			if (!bComment)
			{
				bComment = true;
			}
			
			if (!bLike)
			{
				bLike = true;
			}
		}
	};

	/**
	 * The parameters shadow the fields, so callers choose which cursors to send. isRefresh false
	 * shows the loading tip; a header refresh passes true.
	 */
	private void  loadActionData(boolean isRefresh,final long newActionTime,final long oldActionTime) {
		if (!isRefresh)
			llTip.setVisibility(View.VISIBLE);
		Log.i(TAG, "on loadData");
	    new Thread(new Runnable() {
	    	
	    	@Override
	    	public void run() {
	    		ActionStruct objs = getActionsFromServer(dataType, newActionTime, oldActionTime, actionDirection,
	    				PAGE_NUM, LIKE_NUMS, COMMENT_NUMS);

	    		// A reply with no entries is turned into null, and the handler then leaves the
	    		// list unchanged.
	    		if (objs != null && (objs == null || objs.getActions() == null || objs.getActions().size() == 0))
	    			objs = null;
	    		Message msg = mUIHandler.obtainMessage(LOAD_ACTION_SUCCESS);
	    		msg.obj = objs;
	    		msg.sendToTarget();
	    	}
	    }).start();
	    
	}
	


	/**
	 * Builds a GET request from the token, device id and paging values. It returns the struct only
	 * when the server reports success. On a timeout or a server-reported failure it posts the
	 * handler message itself and returns null. Parse exceptions are printed and also return null,
	 * with no message posted.
	 */
	private ActionStruct getActionsFromServer(int data_type, long new_action_time, long old_action_time,
			int action_direction, int page_num, int like_nums, int comment_nums) {

		String token = settings.getString("token", "");
		String deviceId = settings.getString("deviceId", "");
		String deviceType = "android";
		
		String response = HttpUrlConnectionUtils
				.get("http://api3.service.example/rest/index.php?ac=get_actions" + "&token=" + token + "&deviceId="
						+ deviceId + "&device_type=" + deviceType
						+ "&data_type=" + data_type + "&new_action_time=" + new_action_time + "&old_action_time="
						+ old_action_time + "&action_direction=" + action_direction + "&page_num=" + page_num
						+ "&like_nums=" + like_nums + "&comment_nums=" + comment_nums, "");

		// An empty string and "connection_timed_out" are both handled as a timeout. arg2 = ERRORS
		// makes the handler clear the thread queue.
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.arg2 = ERRORS;
			msg.sendToTarget();
			return null;
		}
		ObjectMapper mapper = new ObjectMapper();
		ActionStruct struct = null;
		try {
			struct = mapper.readValue(response, ActionStruct.class);
			boolean success = Boolean.valueOf(struct.getSuccess());
			if (success)
			{
				return struct;
			}
			else
			{
				Message msg = mUIHandler.obtainMessage(ERRORS);
				msg.arg2 = ERRORS;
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
		return null;
	}

	/**
	 * On success it posts the parsed base info as GET_BASE_MESSAGE_INFO. A timeout posts
	 * CONNECTION_TIME_OUT without the ERRORS marker. A false success flag or a parse error posts
	 * nothing.
	 */
	private void getBaseInfo() {
		/**
		 * 获取基本信息
		 */
		Log.i(TAG, "on getBaseInfo");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String token = settings.getString("token", "");
				String response = HttpUrlConnectionUtils.get(
						"http://api3.service.example/rest/index.php?ac=getBaseInfo" + "&token=" + token, "");
				if (response.equals("") || response.equals("connection_timed_out")) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				}
				ObjectMapper mapper = new ObjectMapper();
				BaseInfoStruct struct;
				try {
					struct = mapper.readValue(response, BaseInfoStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					if (success)
					{
						Message msg = mUIHandler.obtainMessage(GET_BASE_MESSAGE_INFO);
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
				
			}
		}).start();

	}

	private void likeEssay(final int position) {
		// The row is captured when the method is called, but the handler later uses the position
		// index, so the list must not shift while the request is out.
		final CommonData likeData = actions.get(position);
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				String token = settings.getString("token", "");
				String url = "";
				int actionType = Integer.valueOf(likeData.getBearobj_type());
				int addFlag = isLike(likeData.getBearobj().getLike_users()) + 1;
				// bearobj_type picks the endpoint: 3 sends the essay id, 2 the collection id, and
				// 5 the item id and item type. All three send action_type=2 and the computed
				// add_flag.
				switch (actionType) {
				case 3:
					String essayId = likeData.getBearobj().getId();
					url = "http://api3.service.example/rest/index.php?ac=likeEssay&token=" + token + "&essay_id="
							+ essayId + "&action_type=2&add_flag=" + addFlag;
					break;

				case 2:
					int collectionID = likeData.getBearobj().getCollection_info().getCollection_id();
					url = "http://api3.service.example/rest/index.php?ac=doActionForCollection&token=" + token
							+ "&collection_id=" + collectionID + "&action_type=2&add_flag=" + addFlag;
					break;

				case 5:
					int itemID = likeData.getBearobj().getItem().getItem_id();
					int itemType = likeData.getBearobj().getItem().getItem_type();
					url = "http://api3.service.example/rest/index.php?ac=doActionForItem&token=" + token
							+ "&item_id=" + itemID + "&item_type=" + itemType + "&action_type=2&add_flag=" + addFlag;
					break;
				}

				String response = HttpUrlConnectionUtils.get(url, "");
				if (response.equals("") || response.equals("connection_timed_out")) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				}
				ObjectMapper mapper = new ObjectMapper();
				BaseStruct struct;
				try {
					struct = mapper.readValue(response, BaseStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					if (success) {
						Message msg = mUIHandler.obtainMessage(Like_ESSAY_SUCCESS);
						msg.arg1 = position;
						msg.arg2 = addFlag;
						msg.sendToTarget();
					} else {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.obj = struct;
						msg.sendToTarget();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
					mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
				} catch (JsonMappingException e) {
					e.printStackTrace();
					mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
				}

			}
		}).start();

	}

	/**
	 * Builds a JSON body for the row's bearobj_type (3 essay, 2 collection, 5 item) and POSTs it.
	 * On success it posts the sent text as COMMENT_ESSAY_SUCCESS, and on failure it posts the
	 * struct as ERRORS.
	 */
	private void reviewEssay(final int position, final String content, final int rtype) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				String token = settings.getString("token", "");
				String response = "";
				String data = "";
				String url = "";
				int actionType = Integer.valueOf(actions.get(position).getBearobj_type());
				switch (actionType) {
				case 3:
					ReviewEssayPar essayPar = new ReviewEssayPar();
					String essayId = actions.get(position).getBearobj().getId();
					essayPar.setToken(token);
					essayPar.setEid(essayId);
					essayPar.setRtype(String.valueOf(rtype));
					essayPar.setContent(content);
					data = JsonUtils.genJson(essayPar);
					url = "http://api3.service.example/rest/index.php?ac=reviewEssay";
					break;

				case 2:
					AddCommentToCollectionPar collectionPar = new AddCommentToCollectionPar();
					int collectionID = actions.get(position).getBearobj().getCollection_info().getCollection_id();
					collectionPar.setToken(token);
					collectionPar.setCollection_id(collectionID);
					collectionPar.setComment_content(content);
					data = JsonUtils.genJson(collectionPar);
					url = "http://api3.service.example/rest/index.php?ac=addCommentToCollection";
					break;

				case 5:
					AddCommentToItemPar itemPar = new AddCommentToItemPar();
					BaseItem item = actions.get(position).getBearobj().getItem();
					int collId = item.getCollection_id();
					int itemId = item.getItem_id();
					int itemType = item.getItem_type();
					itemPar.setToken(token);
					itemPar.setCollection_id(collId);
					itemPar.setComment_content(content);
					itemPar.setItem_id(itemId);
					itemPar.setItem_type(itemType);
					data = JsonUtils.genJson(itemPar);
					url = "http://api3.service.example/rest/index.php?ac=addCommentToItem";
					break;
				}

				// If the post throws, response stays empty, so the check below reports it as a
				// timeout.
				try {
					response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if (response.equals("") || response.equals("connection_timed_out")) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				}
				ObjectMapper mapper = new ObjectMapper();
				BaseStruct struct;
				try {
					struct = mapper.readValue(response, BaseStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					if (success) {
						Message msg = mUIHandler.obtainMessage(COMMENT_ESSAY_SUCCESS);
						msg.arg1 = rtype;
						msg.obj = content;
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

			}
		}).start();

	}
	
	private boolean bLike = true;
	private boolean bComment = true;

	/**
	 * Posts WHAT_DID_LOAD_DATA even when info is null, so a receiver of that code must handle
	 * null.
	 */
	private void loadUserInfo() {
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserInfo info = getUserInfoFromServer(userId);
				if (info != null) {
					Log.i(TAG, "on loadData username = " + info.getUser_name());
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = info;
				msg.sendToTarget();
			}
		}).start();
	}

	
	/**
	 * Downloads the avatar and then the background, one after the other on one thread. Each stored
	 * relative path is appended to a fixed host, and each result is posted separately.
	 */
	private void loadPicture() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Drawable drawable = AsyncImageLoader.loadImageFromUrl(getActivity(), "http://www.service.example/"
						+ userAvatarUrl);
				Message msg = mUIHandler.obtainMessage(WHAT_DOWNLOAD_IMAGE);
				msg.obj = drawable;
				msg.sendToTarget();
				
				Drawable bg = AsyncImageLoader.loadImageFromUrl(getActivity(), "http://www.service.example/" + userBgUrl);
				Message msg1 = mUIHandler.obtainMessage(WHAT_DOWNLOAD_USER_BG);
				msg1.obj = bg;
				msg1.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * device_resolution joins the screen width and height with an underscore; for example, 1080 by
	 * 1920 gives "1080_1920". Only "connection_timed_out" counts as a timeout here: an empty reply
	 * goes to the parser, fails there and returns null.
	 */
	private UserInfo getUserInfoFromServer(String userId)
	{
		UserInfo userInfo = null;
		int screenWidth = MyApplication.screenWidth;
		int screenHeight = MyApplication.screenHeight;
		String device_resolution = new StringBuilder().append(screenWidth).append("_").append(screenHeight).toString();
		String response = HttpUrlConnectionUtils.get("http://api3.service.example/rest/index.php?ac=getUserInfo"
				+ "&user_id=" + userId + "&device_resolution=" + device_resolution, "");

		if (response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			UserInfoStruct struct;
			try {
				struct = mapper.readValue(response, UserInfoStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					userInfo = struct.getInfo();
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
		}
		return userInfo;
	}

	/**
	 * Creates the file if needed, then overwrites it with the bitmap as a JPEG at quality 100.
	 */
	private void saveBitmap(String imagePath, Bitmap bitmap) {
		File fImage = new File(imagePath);
		try {
			if (!fImage.exists()) {
				fImage.createNewFile();
			}
			FileOutputStream iStream = new FileOutputStream(fImage);
			if (iStream != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, iStream);
				iStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void startPhotoZoom(Uri uri) {
		// strUserBgPath must be set before this is called.
		fUserBg = new File(strUserBgPath);
		if (!fUserBg.exists()) {
			try {
				fUserBg.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);
		Log.i(TAG, "0002");
		// The crop is written to fUserBg, and return-data is false, so the result intent carries
		// no bitmap; the image is read from the file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fUserBg));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		// The crop result comes back under REQUEST_CUT_IMAGE.
		startActivityForResult(intent, REQUEST_CUT_IMAGE);

		Log.i(TAG, "0003");
	}
	
	/**
	 * 保存方法
	 */
	private void saveBitmap(Bitmap bitmap) {
		// Writes to strUserBgPath, the same file that startPhotoZoom fills and uploadBgBitmap
		// sends.
		File fImage = new File(strUserBgPath);
		try {
			if (!fImage.exists()) {
				fImage.createNewFile();
			}
			FileOutputStream iStream = new FileOutputStream(fImage);
			if (iStream != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, iStream);
				iStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 释放内存
		System.gc();
	}
	
	/**
	 * The bitmap argument is not read; the file at strUserBgPath is what gets sent, together with
	 * the token, under the field name user_bg_image. So the image must be saved there before this
	 * is called.
	 */
	private void uploadBgBitmap(Bitmap bitmap) {

		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "http://api3.service.example/rest/index.php?ac=profileSet";
				String token = settings.getString("token", "");
				BaseStruct struct;
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("token", token);
				ImageUpload imageUpload = new ImageUpload();
				String response = imageUpload.postImg(url, paramters, strUserBgPath, "user_bg_image");
				ObjectMapper mapper = new ObjectMapper();
				boolean success = false;
				try {
					struct = mapper.readValue(response, BaseStruct.class);
				} catch (JsonParseException e) {
					struct = null;
					e.printStackTrace();
				} catch (JsonMappingException e) {
					struct = null;
					e.printStackTrace();
				} catch (IOException e) {
					struct = null;
					e.printStackTrace();
				}
				if (struct != null) {
					success = Boolean.valueOf(struct.getSuccess());
				}
				// A null struct, from a parse failure, counts as a failure. For example, the first
				// failure sets uploadTime to 1 and the handler retries, 2 retries again, and 3
				// stops.
				if (!success) {
					uploadTime++;
					Message msg = mUIHandler.obtainMessage(UPLOAD_FAILED);
					msg.sendToTarget();
				}

			}
		});
		thread.start();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second, then fetches on a new thread. The reply goes to the
		// LOADMORE_ACTION_SUCCESS merge, not the full replace.
		ptrvAction.postDelayed(new Runnable() {

			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ActionStruct objs = getActionsFromServer(dataType, newActionTime, oldActionTime, actionDirection,
								PAGE_NUM, LIKE_NUMS, COMMENT_NUMS);

						if (objs != null && (objs == null || objs.getActions() == null || objs.getActions().size() == 0))
							objs = null;
						Message msg = mUIHandler.obtainMessage(LOADMORE_ACTION_SUCCESS);
						msg.obj = objs;
						msg.sendToTarget();
					}
				}).start();
				// Called right after the thread starts, so the footer indicator closes before the
				// data arrives.
				ptrvAction.onFooterRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits one second, then reloads the whole list.
		ptrvAction.postDelayed(new Runnable() {

			@Override
			public void run() {
				// These locals shadow the fields, so the request asks from now. The full-load
				// branch of the handler then resets both stored cursors from the reply.
				long newActionTime = System.currentTimeMillis();
				long oldActionTime = System.currentTimeMillis();
				loadActionData(true,newActionTime, oldActionTime);
				ptrvAction.onHeaderRefreshComplete();
			}
		}, 1000);
	}

}
