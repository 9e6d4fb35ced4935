/*
 * Search screen, shown as a top-aligned window over the previous screen, that runs one combined
 * user-and-subject search. Pressing the keyboard's search action URL-encodes the keyword, shows a
 * tips bar and starts a background GET. The worker posts its outcome to mUIHandler, which rebuilds
 * mItems as a section header followed by its rows for each non-empty section and refreshes the
 * adapter. Tapping a row opens a user profile or subject details. The adapter calls followUser,
 * which needs a stored token, or else sends the user to login. Every handler message ends by
 * hiding the progress dialog and the tips bar.
 */
package com.fenbenex;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.AbSearchAdapter;
import com.fenbenex.adapter.AbSearchAdapter.FollowUserCallback;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.MergeSearchStruct;
import com.fenbenex.bean.SubOrUserItem;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Registers itself as click, editor-action, list-item and follow listener, so all input from this
 * screen comes back through the methods below.
 */
public class AbSearchActivity extends UmengCoutingBaseActivity implements OnClickListener,
		OnEditorActionListener, OnItemClickListener, FollowUserCallback {

	private static final String TAG = AbSearchActivity.class.getSimpleName();
	
	private static final int MERGER_SEARCH_BEGIN_INDEX = 0; // 综合搜索数据获取起始位置
	private static final int MERGER_SEARCH_GET_NUM = 30; // 综合搜索数据获取数量
	/**
	 * All five message codes (1 to 5) go through the same handler switch, so each must stay
	 * distinct from ERRORS and CONNECTION_TIME_OUT.
	 */
	private static final int MESSAGE_MERGE_SEARCH = 3; // 综合搜索消息标识
	private static final int MESSAGE_INPUT_TOGGLE = 4; // 输入法开关消息
	private static final int MESSAGE_FORROW_USER =5;// 关注消息

	private boolean bTokenExpired; // token是否过期
	/**
	 * 接口执行错误
	 */
	private static final int ERRORS = 2;
	/**
	 * 网络连接超时
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	/**
	 * The "settings" preferences hold the login token and the expiry flag. They are read in
	 * onCreate and again in onResume, and followUserFromServer rereads the token on each call.
	 */
	private SharedPreferences settings;
	/**
	 * An empty value means no login; followUser checks for it, and mergeSearch appends it raw to
	 * the query string.
	 */
	private String strToken;
	/**
	 * The same list instance is given to the adapter, so it is only changed in place (clear and
	 * add) on the UI thread and then announced with notifyDataSetChanged.
	 */
	private ArrayList<SubOrUserItem> mItems;
	private AbSearchAdapter mAdapter;
	private ListView lvSearchResult;
	private ImageView ivCover;
	private Button btnBack;
	private EditText edSearch;
	private LinearLayout llTips;
	private ProgressDialog mProDialog;
	private InputMethodManager imm; // 控制输入法

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ab_search);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.TOP);

		imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard 300 ms after creation, once the window is laid out, so the
		// search field opens with the keyboard up.
		mUIHandler.sendEmptyMessageDelayed(MESSAGE_INPUT_TOGGLE, 300);

		settings = getSharedPreferences("settings", MODE_PRIVATE);
		strToken = settings.getString("token", "");
		bTokenExpired = settings.getBoolean("token_expired", false);
		mProDialog = new ProgressDialog(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded here so that token changes written while another screen was in front, such as
		// after the login screen, are seen on return.
		strToken = settings.getString("token", "");
		bTokenExpired = settings.getBoolean("token_expired", false);
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		mItems=new ArrayList<SubOrUserItem>();
		mAdapter=new AbSearchAdapter(this,mItems);
		mAdapter.setCallback(this);
		lvSearchResult = (ListView) findViewById(R.id.lv_search_result);
		lvSearchResult.setAdapter(mAdapter);
		lvSearchResult.setOnItemClickListener(this);
		edSearch = (EditText) findViewById(R.id.edt_search);
		edSearch.setOnEditorActionListener(this);
		ivCover = (ImageView) findViewById(R.id.iv_cover);
		ivCover.setOnClickListener(this);
		llTips = (LinearLayout) findViewById(R.id.ll_tips);
		// The tips bar serves as the in-progress indicator; it appears only while a search is
		// running.
		llTips.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard when the screen is only paused; when finishing, the window goes away
		// anyway.
		if (imm != null && imm.isActive()) {
			if (this != null) {
				if (!isFinishing()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every queued message code so nothing pending is delivered to the views after
		// destroy.
		if (this.mUIHandler != null) {
			this.mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			this.mUIHandler.removeMessages(ERRORS);
			this.mUIHandler.removeMessages(MESSAGE_MERGE_SEARCH);
			this.mUIHandler.removeMessages(MESSAGE_INPUT_TOGGLE);
			this.mUIHandler.removeMessages(MESSAGE_FORROW_USER);

		}
	}

	/**
	 * 综合搜索。用户、活动
	 */
	private void mergeSearch(final String keyword) {
		// Runs the request off the main thread. The keyword must already be URL-encoded by the
		// caller. A null or empty reply and an IOException both become CONNECTION_TIME_OUT, and a
		// parsed reply goes to MESSAGE_MERGE_SEARCH or ERRORS.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// With keyword "abc" the query ends "&keyword=abc&begin_index=0&get_num=30&token="
				// plus the stored token.
				String targetUrl="https://api3.example/"+"rest/index.php?ac=merge_search&get_type="+"user,subject"
						+"&keyword="+keyword
						+"&begin_index="+MERGER_SEARCH_BEGIN_INDEX
						+"&get_num="+MERGER_SEARCH_GET_NUM
						+"&token="+strToken;
				try {
					String strResult=HttpUrlConnectionUtils.get(targetUrl, "");
					if(strResult!=null&&!strResult.equals("")){
						ObjectMapper mapper = new ObjectMapper();
						MergeSearchStruct mergeSearchStruct = mapper.readValue(strResult, MergeSearchStruct.class);
						String success = mergeSearchStruct.getSuccess();
						// Boolean.valueOf is true only for "true" in any case; null, "1" or any
						// other text takes the ERRORS branch, which carries the struct so its
						// message can be shown.
						if(Boolean.valueOf(success)){
							Message msg=mUIHandler.obtainMessage(MESSAGE_MERGE_SEARCH);
							msg.obj=mergeSearchStruct;
							msg.sendToTarget();
						}
						
						else{
							Message msg=mUIHandler.obtainMessage(ERRORS);
							msg.obj=mergeSearchStruct;
							msg.sendToTarget();							
						}
					} else {
						mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mUIHandler.sendEmptyMessage(CONNECTION_TIME_OUT);
				}
			}

		}).start();

	}

	/**
	 * Created during field initialization, before onCreate runs, on the main thread's looper, so
	 * the delayed toggle at creation finds it ready and handleMessage runs on the UI thread.
	 */
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_INPUT_TOGGLE:
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;

			case CONNECTION_TIME_OUT:
				// 连接超时
				TimeoutErrorDialog.showTimeoutError(AbSearchActivity.this);
				break;

			case ERRORS:
				// 接口错误
				try {
					if (msg != null) {
						if (msg.obj != null) {
							BaseStruct info = (BaseStruct) msg.obj;
							MyDialog.showInfoDialog(AbSearchActivity.this, info);
						}
					}
				} catch (Exception e) {
				}

				break;
				
			case MESSAGE_FORROW_USER:
				//关注回调
				int position=msg.arg2;
				if(mItems.get(position)!=null)
				{
					if(mItems.get(position).getUserInfo()!=null)
					{
						mItems.get(position).getUserInfo().setFollowed("1");
						mItems.get(position).getUserInfo().setFan_nums(mItems.get(position).getUserInfo().getFan_nums()+1);
						mAdapter.notifyDataSetChanged();
						Toast.makeText(AbSearchActivity.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
					}
				}
				
				break;

			// Rebuilds the list from scratch. For example, 2 users and 1 subject give 5 rows:
			// header (type 2), user, user (type 1), header (type 2), subject (type 0). If both
			// lists are empty, the list ends up empty and the cover keeps showing.
			case MESSAGE_MERGE_SEARCH:
				if (msg.obj != null) {
					mItems.clear();
					MergeSearchStruct mergeSearchStruct = (MergeSearchStruct) msg.obj;
					ArrayList<UserInfo> userInfos = mergeSearchStruct.getUser_list();
					ArrayList<SubjectItem>subjectItems=mergeSearchStruct.getSubject_list();
					if(userInfos.size()>0)
					{
						// The cover hides and the result list shows only when a section has
						// entries.
						if(ivCover.getVisibility()==View.VISIBLE)
						{
							ivCover.setVisibility(View.GONE);
						}
						
						if(lvSearchResult.getVisibility()==View.GONE)
						{
							lvSearchResult.setVisibility(View.VISIBLE);
						}
						SubOrUserItem subOrUserItem=new SubOrUserItem();
						subOrUserItem.setType(2);
						subOrUserItem.setTitle(getString(R.string.ab_search_user));
						mItems.add(subOrUserItem);
						for(UserInfo userInfo:userInfos)
						{
							SubOrUserItem item=new SubOrUserItem();
							item.setType(1);
							item.setUserInfo(userInfo);
							mItems.add(item);
						}
						
					}
					
					if(subjectItems.size()>0)
					{
						if(ivCover.getVisibility()==View.VISIBLE)
						{
							ivCover.setVisibility(View.GONE);
						}
						
						if(lvSearchResult.getVisibility()==View.GONE)
						{
							lvSearchResult.setVisibility(View.VISIBLE);
						}
						
						SubOrUserItem subOrUserItem=new SubOrUserItem();
						subOrUserItem.setType(2);
						subOrUserItem.setTitle(getString(R.string.ab_search_subject));
						mItems.add(subOrUserItem);
						for(SubjectItem subjectItem:subjectItems)
						{
							SubOrUserItem item=new SubOrUserItem();
							item.setType(0);
							item.setSubjectItem(subjectItem);
							mItems.add(item);
						}
					}
					
					mAdapter.notifyDataSetChanged();
				}

				break;

			}
			// Runs after every message, including the keyboard toggle, so any reply ends the
			// loading state whatever its outcome.
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
			if (llTips.getVisibility() == View.VISIBLE) {
				llTips.setVisibility(View.GONE);
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;
		// Tapping the cover closes the screen just like the back button.
		case R.id.iv_cover:
			finish();
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any action on non-empty text is reported as handled, but only IME_ACTION_SEARCH starts a
		// search. Empty text returns false, so the system's default handling applies.
		boolean handled = false;
		String keyword=v.getText().toString();
		if(keyword!=null&&!keyword.equals(""))
		{
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				try {
					// UTF-8 encoding keeps spaces and non-ASCII text intact in the query string;
					// for example "a b" becomes "a+b".
					keyword=URLEncoder.encode(keyword, "utf-8");
					llTips.setVisibility(View.VISIBLE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					mergeSearch(keyword);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
			handled=true;
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row types follow the values set in the handler: 1 opens the user's profile with a User
		// holding just id and name, 0 opens subject details, and 2 (section headers) does nothing.
		SubOrUserItem item=mItems.get(position);
		if(item!=null){
			int itemType=item.getType();
			switch (itemType) {
			case 1:
				UserInfo userInfo=item.getUserInfo();
				if(userInfo!=null)
				{
					Intent intent=new Intent(this,UserInfoActivity.class);
					User user=new User();
					user.setUser_id(userInfo.getUser_id());
					user.setUser_name(userInfo.getUser_name());
					intent.putExtra("other", user);
					startActivity(intent);						
				}
				break;
			case 0:
				SubjectItem subjectItem=item.getSubjectItem();
			
				if(subjectItem!=null)
				{
					Intent intent = new Intent(this, SubjectDetailsActivity.class);
					// The item type is set on the list's own SubjectItem object before it is
					// passed as the "base_item" extra.
					subjectItem.setItem_type(2);
					intent.putExtra("base_item", subjectItem);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}		
	}
	
	/**
	 * Discription: 关注用户
	 * 
	 * @param user 被关注者
	 * @param followType 动作标识
	 * @param position 列表位置
	 * @return BaseStruct
	 */
	private BaseStruct followUserFromServer(User user,int followType,int position) {
		// Runs on the worker thread that followUser starts. The outcome goes out only through
		// handler messages: timeout, ERRORS, or MESSAGE_FORROW_USER. The returned value stays the
		// initial null.
		BaseStruct info = null;

		String token = settings.getString("token", "");

		String newurl = "https://api3.example/"
				+ "rest/index.php?ac=followUser&user_id="
				+ user.getUser_id()
				+ "&action_type="
				+ followType
				+ "&token=" + token;

		String result = HttpUrlConnectionUtils.get(newurl, "");
		// Both an empty reply and the "connection_timed_out" marker count as a timeout.
		if (result.equals("") || result.equals("connection_timed_out")) {
			Message msg = this.mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();

			try {
				BaseStruct struct = mapper.readValue(result, BaseStruct.class);
				boolean bl;
				bl = Boolean.valueOf(struct.getSuccess());
				if (bl) {
					// The success message carries followType in arg1, the row index in arg2 and
					// the user in obj, for the MESSAGE_FORROW_USER case of the handler.
					Message msg=mUIHandler.obtainMessage(MESSAGE_FORROW_USER);
					msg.arg1=followType;
					msg.arg2=position;
					msg.obj=user;
					msg.sendToTarget();
				} else {
					Message msg = this.mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = this.mUIHandler.obtainMessage(ERRORS);
				msg.sendToTarget();
			}

		}
		return info;

	}

	@Override
	public void followUser(final User user, final int followType,final int position) {
		if(!strToken.equals("") && !bTokenExpired)
		{
			mProDialog.show();
			mProDialog.setMessage(getString(R.string.waiting));
			new Thread(new Runnable() {
				@Override
				public void run() {	
					// Gives the worker thread a Looper while the request runs. Calling quit before
					// loop makes loop return at once, so the thread then ends.
					Looper.prepare();
					followUserFromServer(user, followType,position);
					Looper.myLooper().quit();
					Looper.loop();
				}

			}).start();
		}else
		{
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

}
