/*
 * Shows an activity feed of actions in a pull-to-refresh list, under a profile header with avatar,
 * name and background image, plus a banner for unread friend messages. Network calls run on plain
 * background threads, and each posts its result as a Message code to mUIHandler, which applies it
 * on the main thread. The first load and each refresh replace the list and record the newest and
 * oldest action_time as paging cursors. Load-more appends new actions and applies server updates
 * to existing ones. Refresh and load-more threads share threadList, a queue in which only the head
 * runs and startNext starts the next one. Likes and comments are gated by bLike and bComment,
 * which the handler reopens when a result, error or timeout arrives.
 */
package com.fenbenex.myinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.PostEssayActivity;
import com.fenbenex.R;
import com.fenbenex.adapter.ActionAdapter1;
import com.fenbenex.adapter.ActionAdapter1.OnActionMoreClickListener;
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
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.AsyncImageLoader;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;
import com.fenbenex.widget.CustomAvatarView;
import com.fenbenex.widget.XPullListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActionsActivity extends BaseActivity implements OnClickListener,Constants,OnActionMoreClickListener{
	private static final String TAG = "ActionsActivity";
	/**
	 * Message codes for failures. When CONNECTION_TIME_OUT and ERRORS come from the feed fetch
	 * they carry arg2 == 2, which tells the handler to reset the list's loading state and empty
	 * threadList.
	 */
	private static final int CONNECTION_TIME_OUT = 0;
	private static final int SERVER_RESPONSE_ERROR = 1;
	private static final int ERRORS = 2;
	/**
	 * Message codes that worker threads post to mUIHandler. REQUEST_CUT_IMAGE is the request code
	 * for the crop activity, not a message code.
	 */
	private static final int WHAT_DOWNLOAD_IMAGE = 0x0003;
	private static final int LOAD_ACTION_SUCCESS = 0x0004;
	private static final int GET_BASE_MESSAGE_INFO=0x0005;
	private static final int Like_ESSAY_SUCCESS=0x0006;
	private static final int COMMENT_ESSAY_SUCCESS=0x0007;
	private static final int LOADMORE_ACTION_SUCCESS = 0x0008;
	private static final int DOWNLOAD_LASTUSER_IMAGE = 0x0009;
	private static final int UPLOAD_FAILED = 0x000a;
	private static final int REQUEST_CUT_IMAGE = 0x0086;
	private static final int WHAT_DID_LOAD_DATA = 0x000B;
	private static final int PREPARE_DOWNLOAD_IMG = 0x000E;
	/**
	 * Page size sent to the server. A first page with fewer than PAGE_NUM actions, or a load-more
	 * page with fewer, is taken as the end of the feed and turns off load-more.
	 */
	private static final int PAGE_NUM=10;
	private static final int LIKE_NUMS=10;
	private static final int COMMENT_NUMS=10;
	
	private static final int WHAT_DOWNLOAD_USER_BG = 0x000F;
	private XPullListView lvContent;
	private LinearLayout llTip;
	private CustomAvatarView ivAvatar;
	private TextView tvUserName;
	private LinearLayout llNoti;
	//消息提示数量
	private TextView tvNoNum;
	private View notiView;
	//有新消息的用户头像数据
	private User notiUser;
	//最新一个消息提示用户头像
	private ImageView ivNotiAvatar;
	
	private LinearLayout llComment;
	private Button btnComment;
	private EditText edtComment;
	private Bitmap bmpAvatar;
	/**
	 * Compared against the actionType the adapter passes to onActionClick. ACTION_COMMENT is also
	 * sent as rtype when commenting on an essay.
	 */
	public static final int ACTION_LIKE = 0;
	public static final int ACTION_COMMENT = 1;
	public static final int ACT_LIEK = 0;
	public static final int ACT_LIEK_CANCEL = 1;
	private ArrayList<CommonData> actions;
	private ActionAdapter1 adapter;
	private SharedPreferences settings;
	/**
	 * Sent unchanged as data_type on every feed request.
	 */
	private int dataType = 1;
	private String userId;
	/**
	 * action_time of the first action in the last full load. It is set to the current time in
	 * initData before the first request.
	 */
	private long newActionTime=0;//初始时间
	/**
	 * action_time of the last action loaded so far. Load-more sends it as the cursor and then
	 * moves it to the end of each appended page.
	 */
	private long oldActionTime=0;
	private long currentTime;
	private String userName;
	private String userAvatarUrl;
	/**
	 * Sent unchanged as action_direction with every feed request.
	 */
	private int actionDirection=1;
	private MyApplication app;
	private BaseInfoStruct baseInfoStruct;
	private InputMethodManager imm;
	/**
	 * Position of the action the comment bar currently targets. onActionClick sets it, and the
	 * send button and COMMENT_ESSAY_SUCCESS both read it.
	 */
	private int actPos=0;//点赞或评论的项
	/**
	 * Queue of feed threads. Index 0 is the one running or about to run, and startNext removes it
	 * once its result has been handled.
	 */
	private ArrayList<Thread> threadList = new ArrayList<Thread>();
	/**
	 * Number of failed uploads of the current background image. It is reset before each new
	 * upload, and the handler stops retrying once it reaches 3.
	 */
	private int uploadTime=0;
	private Button btnEssayPen;
	private Bitmap bmpUserBg;
	private File fUserBg; 
	private String strUserBgPath;
	private String userBgUrl;
	/**
	 * Stays false from the moment a comment is sent until the handler sees a result code. This
	 * blocks a second send in the meantime.
	 */
	private boolean bComment = true;
	/**
	 * Same gate for likes, closed in onActionClick and reopened by the handler.
	 */
	private boolean bLike = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actions_activity);
		settings=getSharedPreferences("settings", MODE_PRIVATE);
		userId=settings.getString("user_id", "");
		// initComponent must run before initData, because initData uses ivAvatar, tvUserName and
		// lvContent, which only initComponent assigns.
		initComponent();
		initData();
		 // isRefresh is false here, so the first load shows the tip and starts its thread directly
		 // instead of queueing it. Both cursors hold the time initData stored.
		 loadData(false,newActionTime, oldActionTime);
	}
	

	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cached background every time the activity comes back to the front, so a
		// newly cropped or downloaded image shows up.
		fUserBg=new File(strUserBgPath);
		if(fUserBg.exists())
		{
			 BitmapFactory.Options opts = new BitmapFactory.Options();
			 // Decodes only the bounds to learn the size without allocating pixels.
			 opts.inJustDecodeBounds = true;
			 bmpUserBg = BitmapFactory.decodeFile(strUserBgPath,opts);
			   // The sample size is the larger ratio against 1080x1920, rounded up. For example,
			   // 2160x3840 gives ratios 2 and 2, so inSampleSize is 2. 1500x1000 gives
			   // ceil(1.39)=2 and ceil(0.52)=1, so inSampleSize is again 2.
			   int wmRatio = (int)Math.ceil(opts.outWidth/(float)1080);
			   int hmRatio = (int)Math.ceil(opts.outHeight/(float)1920);
			   Log.i("test outWidth", String.valueOf(opts.outWidth));
			   Log.i("test outHeight", String.valueOf(opts.outHeight));
			   // When both ratios are 1 or less, inSampleSize keeps its default and the image
			   // decodes at full size.
			   if (wmRatio > 1 || hmRatio > 1) {
				if (wmRatio > hmRatio) {
					opts.inSampleSize = wmRatio;
				} else {
					opts.inSampleSize = hmRatio;
				}
			}
			   opts.inJustDecodeBounds = false;
			   Log.i("test inSampleSize", String.valueOf(opts.inSampleSize));
			   bmpUserBg= BitmapFactory.decodeFile(strUserBgPath, opts);
			if(bmpUserBg!=null)
			{
				lvContent.setHeaderBitmap(bmpUserBg);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
			case R.id.btn_action_comment_send:
				// Sends only when the trimmed text is non-empty, but it sends the untrimmed text.
				// The target is actPos, chosen when the comment bar was opened.
				if(edtComment.getText().toString().trim()!=null&&!edtComment.getText().toString().trim().equals(""))
				{
					if(bComment)
					{
						reviewEssay(actPos,edtComment.getText().toString(), ACTION_COMMENT);
						bComment = false;
					}
					
				}

				break;
			case R.id.btn_message:
				Intent intent = new Intent(ActionsActivity.this, FriendsMsgsActivity.class);
				startActivity(intent);

				break;
			case R.id.btn_essay_pen:
			 intent = new Intent(ActionsActivity.this,
					PostEssayActivity.class);
			startActivity(intent);
			break;
		case R.id.ivAvater:
			intent = new Intent(ActionsActivity.this, HistoryActivity1.class);
			intent.putExtra("user_name", userName);
			intent.putExtra("user_avatar_url", userAvatarUrl);
			// Passes the current avatar bitmap so the next screen need not download it again.
			// bmpAvatar may have been replaced by a download.
			intent.putExtra("user_avatar_bitmap", bmpAvatar);
			startActivity(intent);
			break;
		case R.id.iv_friends_top_bg:
			// Without a stored token the user is sent to login instead of the photo picker.
			if(settings.getString("token", "").equals(""))
			{
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else
			{
			SelectPhoto.getRiseUpDialog(this,2);
			}
			break;
		case R.id.ll_friends_msgs:
			notiView.setVisibility(View.GONE);
			Intent notiIntent = new Intent(this,FriendsNotiActivity.class);
			// The row is visible only after the handler has written a positive count into tvNoNum,
			// so the text parses as that count.
			int notiNUm = Integer.parseInt(tvNoNum.getText().toString().trim());
			notiIntent.putExtra("page_num", notiNUm);
			startActivity(notiIntent);
			break;

		default:
			break;
		}

	}

	private void initComponent() {
		llComment = (LinearLayout) findViewById(R.id.ll_action_comment);
		llComment.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			 // Tapping the comment bar hides the keyboard and the bar. The pen button comes back
			 // 50 ms later.
			 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				llComment.setVisibility(View.GONE);
				btnEssayPen.postDelayed(new Runnable(){
					public void run()
					{
						btnEssayPen.setVisibility(View.VISIBLE);
					}
				}, 50);

			}});
		btnComment = (Button) findViewById(R.id.btn_action_comment_send);
		edtComment = (EditText) findViewById(R.id.et_action_comment_content);

		lvContent = (XPullListView) findViewById(R.id.x_list);
		llTip = (LinearLayout) findViewById(R.id.ll_tips);
		lvContent.setOnRefreshListener(new XPullListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					lvContent.setState(XPullListView.STATE_REFRESHING);
					// These locals hide the fields, so a refresh always asks from the current time
					// and ignores the stored cursors.
					long newActionTime=System.currentTimeMillis();
					long oldActionTime =System.currentTimeMillis();
					// isRefresh is true, so this load goes through the threadList queue. The
					// unread-message info is fetched again alongside it.
					loadActionData(true,newActionTime,oldActionTime);
					getBaseInfo();
				}

				@Override
				public void onLoadMore() {
					lvContent.setLoadState(XPullListView.LOADING);
					Log.v(TAG,"thread num="+threadList.size());
					Thread loadThread=new Thread(new Runnable() {

						@Override
						public void run() {
							// Load-more reads the field cursors, so it continues from
							// oldActionTime as set by the last handled result.
							ActionStruct objs = getActionsFromServer(dataType, newActionTime,oldActionTime, actionDirection, PAGE_NUM,LIKE_NUMS,COMMENT_NUMS);
							// A reply with neither new actions nor update_actions becomes null.
							// The handler then treats it as the end of the feed.
							if(objs!=null&&(objs.getActions()==null||objs.getActions().size()==0)&&(objs.getUpdate_actions()==null||objs.getUpdate_actions().size()==0))
							{
								objs = null;
							}
							Message msg=mUIHandler.obtainMessage(LOADMORE_ACTION_SUCCESS);
							msg.obj=objs;
							msg.sendToTarget();
						}
					});
					// only one load runs at a time; queued threads are started by startNext()
					if(threadList.size()==0)
					{
						loadThread.start();
					}
					// The thread stays in the list while it runs. The LOADMORE_ACTION_SUCCESS
					// handler calls startNext, which removes it and starts the next one.
					threadList.add(loadThread);
				}
				
			});
		lvContent.getHeaderContentView().setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Tapping the header image opens the photo dialog straight away, with no token
				// check.
				SelectPhoto.getRiseUpDialog(ActionsActivity.this,3);
			}});
		ivAvatar = lvContent.getIvAvatar();
		
		tvUserName = lvContent.getTvUserName();
		//消息Item
		notiView = LayoutInflater.from(this).inflate(R.layout.row_friends_msgs, null);
		llNoti = (LinearLayout) notiView.findViewById(R.id.ll_friends_msgs);
		llNoti.setOnClickListener(this);
		tvNoNum = (TextView) notiView.findViewById(R.id.tv_msg_num);
		ivNotiAvatar = (ImageView) notiView.findViewById(R.id.iv_avatar);
		lvContent.getHeaderView().addView(notiView);
		notiView.setVisibility(View.GONE);
		ivAvatar.setOnClickListener(this);
		btnComment.setOnClickListener(this);

		btnEssayPen = (Button) findViewById(R.id.btn_essay_pen);
		btnEssayPen.setOnClickListener(this);
	}

	private void initData() {
		currentTime=System.currentTimeMillis();
		Intent intent=getIntent();
		userName=intent.getStringExtra("user_name");
		userAvatarUrl=intent.getStringExtra("user_avatar_url");
		// If the caller passed no avatar bitmap, a default image is shown and loadUserInfo fetches
		// the profile. The profile reply then starts the avatar and background downloads. If a
		// bitmap was passed, no profile fetch happens and the background comes only from the
		// cached file in onResume.
		bmpAvatar=(Bitmap)intent.getParcelableExtra("user_avatar_bitmap");
		// One fixed path shared by onResume, startPhotoZoom, saveBitmap(Bitmap), uploadBgBitmap
		// and the background download, which writes to the same location.
		strUserBgPath = Environment.getExternalStorageDirectory() + "/sample/bg/user_setting_bg.jpg";
		app=(MyApplication)this.getApplication();
		imm=  (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		
		Log.i("test user_avatar_url",userAvatarUrl+"");
		Log.i("test user_avatar_bitmap","bmpAvatar==null:"+(bmpAvatar==null));
		if(bmpAvatar==null)
		{
			Drawable drawable=getResources().getDrawable(R.drawable.header_default);
			ivAvatar.setResourseBitmap(Utils.drawableToBitmap(drawable));
			//加载用户信息包括头像，背景图等
			loadUserInfo();
		}
		else
		{
			ivAvatar.setResourseBitmap(bmpAvatar);
		}
		if(userName==null)
		{
			// Falls back to the stored username when the caller passed none.
			String name= settings.getString("username", "");
			tvUserName.setText(name);
		}
		else
			tvUserName.setText(userName);
		actions = new ArrayList<CommonData>();
		adapter = new ActionAdapter1(this,
				android.R.layout.simple_list_item_1, actions,lvContent);
		adapter.setListener(this);
		// The adapter gets the creation time once. It is not updated on refresh.
		adapter.setCurrentTime(currentTime);
		lvContent.setAdapter(adapter);
		// Both cursors start at the current time, so the first request fetches from the present
		// backwards.
		newActionTime = System.currentTimeMillis();
		oldActionTime = System.currentTimeMillis();
		
	}

	private void loadData(boolean isRefresh,long newActionTime,long oldActionTime) {
		loadActionData(isRefresh,newActionTime,oldActionTime);
		getBaseInfo();
	}
	
	private void loadLastPic()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				// notiUser is set on the main thread just before this call. A null download is
				// shown as the launcher icon by the handler.
				Drawable downloadImg = AsyncImageLoader.loadImageFromUrl("http://www.sample.example/"+notiUser.getUser_avatar());
				Message msg=mUIHandler.obtainMessage(DOWNLOAD_LASTUSER_IMAGE);
				msg.obj=downloadImg;
				msg.sendToTarget();
			}}).start();
	}
	
	private void loadActionData(boolean isRefresh,final long newActionTime,final long oldActionTime) {
		// The tip is shown only for the first, non-refresh load. Any handled message hides it
		// again.
		if(!isRefresh)
		llTip.setVisibility(View.VISIBLE);
		Log.i(TAG, "on loadData");
	Thread loadThread=new Thread(new Runnable() {

			@Override
			public void run() {
				ActionStruct objs = getActionsFromServer(dataType, newActionTime,oldActionTime, actionDirection, PAGE_NUM,LIKE_NUMS,COMMENT_NUMS);
				// A successful reply with an empty or missing actions list is turned into null.
				// LOAD_ACTION_SUCCESS then keeps the current list and disables load-more.
				if(objs!=null&&(objs==null||objs.getActions()==null||objs.getActions().size()==0))
				{
					objs = null;
				}
				Message msg=mUIHandler.obtainMessage(LOAD_ACTION_SUCCESS);
				msg.obj=objs;
				msg.sendToTarget();
			}
		});
		// A non-refresh load runs outside the queue. A refresh starts only if the queue is empty,
		// and is otherwise started later by startNext.
		if(!isRefresh)
			loadThread.start();
		else
		{
			if(threadList.size()==0)
				loadThread.start();
			threadList.add(loadThread);
		}
	}

	private ActionStruct getActionsFromServer(int data_type,
			long new_action_time,long old_action_time, int action_direction, int page_num,int like_nums,int comment_nums) {
		String token=settings.getString("token", "");
		String deviceId=settings.getString("deviceId", "");
		String deviceType="android";
		// Blocking call, so it is made only from worker threads. Every paging parameter goes into
		// the GET query string.
		String response = HttpUrlConnectionUtils
				.get("https://api3.sample.example/rest/index.php?ac=getActions&token="+token+"&deviceId="+deviceId+"&device_type="+deviceType+"&data_type="+data_type+"&new_action_time="+new_action_time+"&old_action_time="+old_action_time+"&action_direction="+action_direction+"&page_num="+page_num+"&like_nums="+like_nums+"&comment_nums="+comment_nums, "");
		// An empty string or "connection_timed_out" is treated as no response. arg2 = 2 makes the
		// handler reset the list and empty threadList. This message is queued before the null
		// result, so that result's startNext finds nothing to start.
		if(response.equals("")||response.equals("connection_timed_out"))
		{
            Message msg=mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
            msg.arg2=2;
            msg.sendToTarget();
        }
		else
		{
			ObjectMapper mapper = new ObjectMapper();
			ActionStruct struct;
			try {
				struct = mapper.readValue(response,
						ActionStruct.class);
				
				// Boolean.valueOf is true only for the string "true", ignoring case. Any other
				// value, including null, counts as failure.
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					
					return struct;
				}
				else
				{
					// A server-side failure posts ERRORS with the struct for the dialog and arg2 =
					// 2 for the list reset, then returns null.
					Message msg=mUIHandler.obtainMessage(ERRORS);
					msg.arg2=2;
					msg.obj=struct;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				// Parse failures only log and fall through to return null. The caller still posts
				// its result message, with a null obj.
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
    
	private void getBaseInfo()
	{
		Log.i(TAG, "on getBaseInfo");
		// Fetches the unread-message summary. Only a successful reply posts GET_BASE_MESSAGE_INFO.
		// A server failure or parse error posts nothing, and a timeout posts CONNECTION_TIME_OUT
		// without arg2, so only the dialog is shown.
		Thread thread=new Thread(new Runnable() {

			@Override
			public void run() {
				String token=settings.getString("token", "");
				String response = HttpUrlConnectionUtils
						.get("https://api3.sample.example/rest/index.php?ac=getBaseInfo&token="+token, "");
				if(response.equals("")||response.equals("connection_timed_out"))
				{
		            Message msg=mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
		            msg.sendToTarget();
		        }
				else
				{
					ObjectMapper mapper = new ObjectMapper();
					BaseInfoStruct struct;
					try {
						struct = mapper.readValue(response,
								BaseInfoStruct.class);
						
						boolean success = Boolean.valueOf(struct.getSuccess());
						if (success) {
							Message msg=mUIHandler.obtainMessage(GET_BASE_MESSAGE_INFO);
							msg.obj=struct;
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
			}});
		thread.start();
		
	}
	
	/**
	 * 点赞
	 */
	private void likeEssay(int position)
	{
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				String token=settings.getString("token", "");
				String url = "";
				// bearobj_type selects the endpoint: 2 uses the collection id, 3 the essay id, and
				// 5 the item id and type.
				int actionType=Integer.valueOf(actions.get(position).getBearobj_type());
				// add_flag is 1 when the current user is not among the like users (isLike gives
				// 0), and 2 when they are (isLike gives 1). The handler treats 1 as adding a like
				// and anything else as removing one.
				int addFlag=isLike(actions.get(position).getBearobj().getLike_users())+1;
				switch (actionType) {
				case 2:
					int coll_id= actions.get(position).getBearobj().getCollection_info().getCollection_id();
					url="https://api3.sample.example/rest/index.php?ac=doActionForCollection&token=" + token+"&collection_id="+coll_id+"&action_type=2&add_flag="+addFlag;
					break;
				case 3:
					String essay_id=actions.get(position).getBearobj().getId();
					url="https://api3.sample.example/rest/index.php?ac=likeEssay&token=" + token+"&essay_id="+essay_id+"&action_type=2&add_flag="+addFlag;
					break;
				case 5:
					int item_id= actions.get(position).getBearobj().getItem().getItem_id();
					int item_type=actions.get(position).getBearobj().getItem().getItem_type();
					url="https://api3.sample.example/rest/index.php?ac=doActionForItem&token=" + token+"&item_id="+item_id+"&item_type="+item_type+"&action_type=2&add_flag="+addFlag;
					break;
				default:
					break;
				}
				String response = HttpUrlConnectionUtils
						.get(url, "");
				// The same no-response test as the feed fetch, without arg2, so the feed list is
				// left alone.
				if(response.equals("")||response.equals("connection_timed_out"))
				{
		            Message msg=mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
		            msg.sendToTarget();
		        }
				else
				{
					ObjectMapper mapper = new ObjectMapper();
					BaseStruct struct;
					try {
						struct = mapper.readValue(response,
								BaseStruct.class);
						
						boolean success = Boolean.valueOf(struct.getSuccess());
						if (success) {
							Message msg=mUIHandler.obtainMessage(Like_ESSAY_SUCCESS);
							// Position and flag travel in arg1 and arg2, so the handler updates
							// the same row with the same direction.
							msg.arg1=position;
							msg.arg2=addFlag;
							msg.sendToTarget();
						}
						else
						{
							Message msg=mUIHandler.obtainMessage(ERRORS);
							msg.obj=struct;
							msg.sendToTarget();
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
						// Each parse failure posts SERVER_RESPONSE_ERROR, which also reopens the
						// bLike gate.
						mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
					} catch (JsonMappingException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
					} catch (IOException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
					}
				}
			}});
		thread.start();
		
	}

	
	/**
	 * 评论
	 */
	private void reviewEssay(int position,final String content,final int rtype)
	{

		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				String response="";
				
				String token=settings.getString("token", "");
				String url = "";
				String data = "";
				// The same type switch as likeEssay. Each branch serialises its own parameter bean
				// with JsonUtils.genJson into a JSON body.
				int actionType=Integer.valueOf(actions.get(position).getBearobj_type());
				switch (actionType) {
				case 2:
					AddCommentToCollectionPar collPar = new AddCommentToCollectionPar();
					
					int coll_id= actions.get(position).getBearobj().getCollection_info().getCollection_id();
					collPar.setToken(token);
					collPar.setCollection_id(coll_id);
					collPar.setComment_content(content);
					data = JsonUtils.genJson(collPar);
					url="https://api3.sample.example/rest/index.php?ac=addCommentToCollection";
					break;
				case 3:
					ReviewEssayPar reviewEssayPar = new ReviewEssayPar();
					String essay_id=actions.get(position).getBearobj().getId();
					reviewEssayPar.setToken(token);
					reviewEssayPar.setEid(essay_id);
					// Only the essay request carries rtype. Collections and items send just the
					// comment content and ids.
					reviewEssayPar.setRtype(String.valueOf(rtype));
					reviewEssayPar.setContent(content);
					data = JsonUtils.genJson(reviewEssayPar);
					url="https://api3.sample.example/rest/index.php?ac=reviewEssay";
					break;
				case 5:
					AddCommentToItemPar itemPar = new AddCommentToItemPar();
					BaseItem item= actions.get(position).getBearobj().getItem();
					int collection_id=item.getCollection_id();
					int item_id=item.getItem_id();
					int item_type=item.getItem_type();
					itemPar.setToken(token);
					itemPar.setCollection_id(collection_id);
					itemPar.setComment_content(content);
					itemPar.setItem_id(item_id);
					itemPar.setItem_type(item_type);
					data = JsonUtils.genJson(itemPar);
					url="https://api3.sample.example/rest/index.php?ac=addCommentToItem";
					break;
				default:
					break;
				}
				try {
					// POSTs the JSON body. An IOException leaves response as "", which the next
					// test reports as a timeout.
					response = HttpUrlConnectionUtils.post(url, data,
							"application/json;charset=UTF-8");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if(response.equals("")||response.equals("connection_timed_out"))
				{
		            Message msg=mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
		            msg.sendToTarget();
		        }
				else
				{
					ObjectMapper mapper = new ObjectMapper();
					BaseStruct struct;
					try {
						struct = mapper.readValue(response,
								BaseStruct.class);
						
						boolean success = Boolean.valueOf(struct.getSuccess());
						if (success) {
							Message msg=mUIHandler.obtainMessage(COMMENT_ESSAY_SUCCESS);
							// Only rtype and content are sent back. The handler adds the comment
							// to the action at actPos as it stands when the message arrives.
							msg.arg1=rtype;
							msg.obj=content;
							msg.sendToTarget();
						}
						else
						{
							Message msg=mUIHandler.obtainMessage(ERRORS);
							msg.obj=struct;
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
				}
			}});
		thread.start();
	}
	private void loadUserInfo() {
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// WHAT_DID_LOAD_DATA is posted even when userInfo is null, and the handler ignores
				// a null obj.
				UserInfo userInfo=getUserInfoFromServer(userId);
				if(userInfo!=null)
					Log.i(TAG, "on loadData username = " + userInfo.getUser_name());
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = userInfo;
				msg.sendToTarget();
			}
		}).start();
	}
	
	private void loadPicture() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Downloads the avatar and then the background one after the other on a single
				// thread, posting each separately. Both URLs come from the profile reply handled
				// in WHAT_DID_LOAD_DATA.
				Drawable downloadImg = AsyncImageLoader.loadImageFromUrl(ActionsActivity.this,"http://www.sample.example/"+userAvatarUrl);
				Message msg=mUIHandler.obtainMessage(WHAT_DOWNLOAD_IMAGE);
				msg.obj=downloadImg;
				msg.sendToTarget();
				Drawable bg = AsyncImageLoader.loadImageFromUrl(ActionsActivity.this,"http://www.sample.example/"+userBgUrl);
				Message bgMsg=mUIHandler.obtainMessage(WHAT_DOWNLOAD_USER_BG);
				bgMsg.obj=bg;
				bgMsg.sendToTarget();
			}
		}).start();
	}
	private UserInfo getUserInfoFromServer(String userId) {
		UserInfo userInfo = null;
		int screenWidth = MyApplication.screenWidth;
		int screenHeight = MyApplication.screenHeight;
		// Resolution is sent as width_height, for example "1080_1920".
		String device_resolution = String.valueOf(screenWidth)+"_"+String.valueOf(screenHeight);
		String response = HttpUrlConnectionUtils
				.get("https://api3.sample.example/rest/index.php?ac=getUserInfo&user_id="+userId+"&device_resolution="+device_resolution,"");
		// Only "connection_timed_out" is tested here. An empty response goes to the parser, whose
		// exception is caught, so null is returned.
		if(response.equals("connection_timed_out"))
		{
            Message msg=mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
            msg.sendToTarget();
        }
		else
		{
			ObjectMapper mapper = new ObjectMapper();
			UserInfoStruct struct;
			try {
				struct = mapper.readValue(response,
						UserInfoStruct.class);
				
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					// On success only the info part is returned. On failure the struct is shown
					// through ERRORS without arg2, so the feed list is not reset.
					userInfo = struct.getInfo();
				}
				else
				{
					Message msg=mUIHandler.obtainMessage(ERRORS);
					msg.obj=struct;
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
	 * Writes the bitmap as a quality-100 JPEG, replacing the file contents. The parent directory
	 * must exist, and the background handler creates it first.
	 */
	private void saveBitmap(String imagePath,Bitmap bitmap) {
		File fImage = new File(imagePath);
		try 
		{
			if(!fImage.exists())
				fImage.createNewFile();
			FileOutputStream iStream;
			iStream = new FileOutputStream(fImage);
			if(iStream != null)
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, iStream);
				iStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onActionClick(int actionType, int postion) {
		if (actionType == ACTION_LIKE) {
			// A like starts only when the row and its bearobj exist and no other like is pending.
			if(actions.get(postion)!=null&&actions.get(postion).getBearobj()!=null&&bLike)
			{
			likeEssay(postion);
			bLike = false;
			}
		} else if (actionType == ACTION_COMMENT) {
			llComment.setVisibility(View.VISIBLE);
			btnEssayPen.setVisibility(View.GONE);
			edtComment.requestFocus();
			// Typed text is kept when the bar is reopened for the same row and cleared when the
			// row changes. actPos is therefore updated only after this comparison.
			if(actPos!=postion)
			{
				edtComment.setText("");
			}
			// Toggles the soft keyboard open for the focused comment field.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			actPos = postion;
		}
	}
    
    public void startNext()
    {
    	if(threadList.size()>0)
    	{
    	// Removes the finished head and starts the next queued thread, if any. For example, with a
    	// refresh running and a load-more queued, the list is [A, B]. A's result removes A and
    	// starts B, and B's result leaves the list empty.
    	threadList.remove(0);
    	if(threadList.size()!=0)
    	{
    	threadList.get(0).start();
    	}
    	}
    }
    
    private int isLike(ArrayList<User> list)
    {
    	// No like users, or a null list, means the current user has not liked the item.
    	if(list==null||list.size()==0)
    	{
    		Log.i("test 空的", "isLike");
    		return 0;
    	}
    	else
    	{
    		boolean bLike = false;
    		// The stored user_id is a string, so each like user's numeric id is turned into a
    		// string before comparing.
    		String userId = ActionsActivity.this.getSharedPreferences("settings", MODE_PRIVATE).getString("user_id","");
    		for(User user:list)
    		{
    			Log.i("test like user id",userId+"");
    			if(String.valueOf(user.getUser_id()).equals(userId))
    			{
    				bLike = true;
    				break;
    			}
    		}
    		
    		if(bLike)
    		{
    			return 1;
    		}
    		else
    		{
    			return 0;
    		}
    	}
    }
    
    /**
     * 裁剪图片方法实现
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
    	
    	// Creates the target file so the crop activity has somewhere to write its output.
    	fUserBg=new File(strUserBgPath);
		if(!fUserBg.exists())
		{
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
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 3);
        // Asks the crop activity for a 3:2 selection scaled to 480x320, written to fUserBg.
        // Because return-data is false, the image is read back from the file, not from the result
        // intent.
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 320);
        Log.i(TAG, "0002");
        intent.putExtra("output", Uri.fromFile(fUserBg));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);//设置为不返回数据
        startActivityForResult(intent, REQUEST_CUT_IMAGE);//设置裁剪后的图片返回码
        Log.i(TAG, "0003");
    }
    
    /**
     * Same as saveBitmap(String, Bitmap), but always writes to strUserBgPath.
     */
    private void saveBitmap(Bitmap bitmap) {
		File fImage = new File(strUserBgPath);
		try 
		{
			if(!fImage.exists())
				fImage.createNewFile();
			FileOutputStream iStream;
			iStream = new FileOutputStream(fImage);
			if(iStream != null)
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, iStream);
				iStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.i(TAG, "数据返回requestCode="+requestCode);
            // Every case needs RESULT_OK and a non-null intent. A cancelled pick or crop ends in
            // the else branch and only logs.
            if (data!=null&&resultCode == RESULT_OK) {
                switch (requestCode) {
                case SelectPhoto.INTENT_FROM_CAMERA:
                	// Camera and album results both go to cropping, using the URI returned in the
                	// intent.
                	startPhotoZoom(data.getData());
                    break;
                case SelectPhoto.INTENT_FROM_PHOTO_ALBUM:
                	startPhotoZoom(data.getData());
                    break;
                case REQUEST_CUT_IMAGE:
                    Log.i("test 1点","111");
                    if (data != null) {
                    	Log.i("test 1点","222");
                    	// The extras bundle must be present, although the image itself is read
                    	// from the file the crop wrote.
                    	Bundle extras = data.getExtras();
                    	if (extras!=null) {
                    	Log.i("test 1点","333");
                   	    // Decoded without sampling, since the crop requested 480x320.
                   	    bmpUserBg = BitmapFactory.decodeFile(strUserBgPath);
                   	    if(bmpUserBg!=null)
                   	    {

                   	    	Log.i("test 1点","444");
                   	    	lvContent.setHeaderBitmap(bmpUserBg);
                   	    	// Resets the retry count before uploading the new background.
                   	    	uploadTime = 0;
                   	    	uploadBgBitmap(bmpUserBg);
                   	    }
                    	}
                    }
                    break;
                default:
                    break;
                }
            } else {//当没有数据返回，如拍照没结果
            	Log.v(TAG, "requestCode="+requestCode);
                Log.v(TAG, "data is null");
            }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Asks the runtime for a garbage collection, which it may ignore.
    	System.gc();
    }
	
	private void uploadBgBitmap(final Bitmap bitmap)
	{
	    Thread thread=new Thread(new Runnable(){
          @Override
          public void run() {
        		// Sends the file at strUserBgPath as the multipart field user_bg_image, not the
        		// bitmap argument, with the token as a form parameter.
        		String url = "https://api3.sample.example/rest/index.php?ac=profileSet";
        		String token = settings.getString("token", "");
        		Map<String, String> paramters = new HashMap<String, String>();
        		paramters.put("token", token);
        		ImageUpload upload = new ImageUpload();
        		String response=upload.postImg(url, paramters,
        				strUserBgPath, "user_bg_image");
				ObjectMapper mapper = new ObjectMapper();
				BaseStruct struct = null;
				boolean success = false;
				try {
					// Any parse failure leaves struct null, which counts as a failed upload.
					struct = mapper.readValue(response, BaseStruct.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (struct != null) {
					success = Boolean.valueOf(struct.getSuccess());
				}
				
				// A successful upload posts nothing. A failure counts one try and lets the handler
				// decide whether to retry.
				if(!success)
				{
					uploadTime++;
					Message msg = mUIHandler.obtainMessage(UPLOAD_FAILED);
					msg.sendToTarget();
				}
          }});
	    	thread.start();
	}
	


	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and may touch
	 * views and the actions list.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, of any kind, hides the loading tip.
			llTip.setVisibility(View.GONE);
			switch (msg.what) {
			case DOWNLOAD_LASTUSER_IMAGE:
				Drawable usrImg = (Drawable) msg.obj;
				if(usrImg!=null)
				{
					ivNotiAvatar.setImageDrawable(usrImg);
				}
				else
				{
					ivNotiAvatar.setImageResource(R.drawable.ic_launcher);
				}
				break;
			case CONNECTION_TIME_OUT:
				// Only feed-fetch timeouts carry arg2 = 2. These empty the thread queue and end
				// any refresh or load-more in progress. All timeouts show the dialog.
				if(msg.arg2==2){
					llTip.setVisibility(View.GONE);
					threadList.clear();
					lvContent.setLoadAble();
					lvContent.setLoadState(XPullListView.NO_LOADING);
					lvContent.refreshComplete();
		        }
				TimeoutErrorDialog.showTimeoutError(ActionsActivity.this);
				break;
			case GET_BASE_MESSAGE_INFO:
				if (null != msg.obj) {
						BaseInfoStruct baseInfoStruct = (BaseInfoStruct) msg.obj;
						int noNum = baseInfoStruct.getMy_msg_nums();
						if( noNum> 0)
						{
							tvNoNum.setText(String.valueOf(noNum));
							notiView.setVisibility(View.VISIBLE);
							// The sender's avatar is downloaded again only when there was none
							// before or its avatar path changed. Repeated refreshes with the same
							// sender do not download it again.
							if(notiUser==null||!TextUtils.equals(notiUser.getUser_avatar(),baseInfoStruct.getMy_msg_last_userinfo().getUser_avatar()))
							{
								notiUser=baseInfoStruct.getMy_msg_last_userinfo();
								loadLastPic();
							}
						}
						else
						{
							// Clearing notiUser makes the next positive count download the avatar
							// again.
							notiView.setVisibility(View.GONE);
							notiUser=null;
						}
				}
				break;

			case WHAT_DOWNLOAD_IMAGE:
				if (null != msg.obj) {
					Drawable downloadImg = (Drawable) msg.obj;
					// Keeps the downloaded bitmap so a later tap on the avatar can pass it on.
					bmpAvatar=Utils.drawableToBitmap(downloadImg);
					ivAvatar.setResourseBitmap(bmpAvatar);
				}
				break;
				
				case WHAT_DOWNLOAD_USER_BG:
					if (null != msg.obj) {
						Drawable bg = (Drawable) msg.obj;
						// Shows the downloaded background and caches it at the path onResume
						// reads. The directory is created first because createNewFile needs the
						// parent.
						lvContent.setHeaderBitmap(Utils.drawableToBitmap(bg));
						String dirPath = Environment.getExternalStorageDirectory()+ "/sample/bg";
				        File file = new File(dirPath);
				        // 如果该目录不存在则创建该目录
				        if (!file.exists()) {
				            file.mkdirs() ;
				        }
				        String userBgIamgePath=Environment.getExternalStorageDirectory()+ "/sample/bg/user_setting_bg.jpg";
				       saveBitmap(userBgIamgePath,Utils.drawableToBitmap(bg));
					}
					break;

			case LOAD_ACTION_SUCCESS:
				ActionStruct objs=null;
					objs= (ActionStruct) msg.obj;
					if (null != objs) {
						ArrayList<CommonData> datas = objs.getActions();
						// The first load and each refresh replace the whole list.
						actions.clear();
						// For example, 7 actions is less than 10, so load-more is turned off.
						// Exactly 10 turns it on.
						if (datas.size() < PAGE_NUM)
						{	
							Log.v(TAG, "datas size<10");
							lvContent.setLoadState(XPullListView.NO_LOADING);
							lvContent.setLoadAble();
							
						}
						else
						{
							Log.v(TAG, "datas size>=10");
							lvContent.setLoading();
							lvContent.setLoadState(XPullListView.LOADING_ABLE);
						}
						
						if(datas.size()>0)
						{
							// The first action's time becomes newActionTime and the last one's
							// becomes oldActionTime, where the next load-more starts.
							newActionTime=Long.valueOf(datas.get(0).getAction_time());
							oldActionTime=Long.valueOf(datas.get(datas.size()-1).getAction_time());
						}
						actions.addAll(datas);
						adapter.notifyDataSetChanged();
						BaseInfoStruct baseInfoStruct = objs.getUser_baseinfo();
						app.baseInfoStruct = baseInfoStruct;
					}
					else
					{
						// A null result keeps the current list and turns off load-more.
						lvContent.setLoadState(XPullListView.NO_LOADING);
						lvContent.setLoadAble();
						adapter.notifyDataSetChanged();
					}
					lvContent.refreshComplete();
				// Called for every feed result, so the next queued thread starts once this one has
				// been applied.
				startNext();
				break;
			case LOADMORE_ACTION_SUCCESS:
				if (null != msg.obj) {
						objs= (ActionStruct) msg.obj;
						ArrayList<CommonData> updateActions = objs.getUpdate_actions();
						// Each update is matched by action_id. Data_type "1" replaces the existing
						// row in place, and any other value removes it.
						if(updateActions!=null)
							for(CommonData updataCommonData:updateActions)
							{
								//遍历所有信息，如果有update_actions的信息
								for(int i = 0;i<actions.size();i++)
								{
									if(actions.get(i).getAction_id().equals(updataCommonData.getAction_id()))
									{
										if("1".equals(updataCommonData.getData_type()))
										{
											actions.remove(i);
											actions.add(i, updataCommonData);
										}else
										{
											actions.remove(i);
										}
									}
									
								}
							}
					// New actions are appended after the updates are applied.
					ArrayList<CommonData> datas = objs.getActions();
						if(datas!=null&&datas.size()>0)
							actions.addAll(datas);
					if(datas!=null&&datas.size()>=PAGE_NUM)
					{
						lvContent.setLoading();
						lvContent.setLoadState(XPullListView.LOADING_ABLE);
					}
					else
					{
						lvContent.setLoadState(XPullListView.NO_LOADING);
				        lvContent.setLoadAble();
					}
					
					if(datas!=null&&datas.size()>0)
					{
						// Only the old cursor moves on load-more. newActionTime still reflects the
						// last full load.
						oldActionTime=Long.valueOf(datas.get(datas.size()-1).getAction_time());
					}
					
					adapter.notifyDataSetChanged();
					 
				}
				else
				{
					lvContent.setLoadState(XPullListView.NO_LOADING);
					lvContent.setLoadAble();
				}
				startNext();
				break;
			case WHAT_DID_LOAD_DATA:
				if (null != msg.obj) {
					UserInfo info = (UserInfo) msg.obj;
					// Updates the app-wide user only when the loaded profile is the logged-in
					// user's. It compares against the stored user_id, defaulting to "-1".
					if(info.getUser_id()==Integer.valueOf(settings.getString("user_id", "-1")))
					{
						app.setUserInfo(info);
						User user=new User();
						user.setUser_id(info.getUser_id());
						user.setUser_name(info.getUser_name());
						user.setUser_avatar(info.getUser_avatar());
						app.setUser(user);
					}
					tvUserName.setText(info.getUser_name()+"");
					userAvatarUrl=info.getUser_avatar();
					userBgUrl=info.getBg_img_mobile();
					// The downloads start from a follow-up message, after the URL fields above are
					// set.
					Message m=mUIHandler.obtainMessage(PREPARE_DOWNLOAD_IMG);
					m.sendToTarget();
				}
				break;
			case PREPARE_DOWNLOAD_IMG:
				loadPicture();
				break;
			case COMMENT_ESSAY_SUCCESS:
				if (null != msg.obj) {
					llComment.setVisibility(View.GONE);
					btnEssayPen.setVisibility(View.VISIBLE);
					edtComment.setText("");
					// The keyboard is hidden only while the input method is active.
					if(imm.isActive())
					{
						imm.hideSoftInputFromWindow(edtComment.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Toast.makeText(ActionsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					String content = (String)msg.obj;
					// The new comment is added locally with the app's current user as author, and
					// is not reloaded from the server.
					User user = app.getUser_2();
					Comment comment = new Comment();
					comment.setUser_info(user);
					comment.setComment_content(content+"");
					actions.get(actPos).getBearobj().getReviews().add(comment);
					adapter.notifyDataSetChanged();
				}
				break;

			case Like_ESSAY_SUCCESS:
				int postion = msg.arg1;
				int addFlag = msg.arg2;
				if(actions.get(postion)!=null&&actions.get(postion).getBearobj()!=null)
				{
					String userId = settings.getString("user_id", "");
					String userName = settings.getString("username", "");
					CommonData data=actions.get(postion);
					BearObj bearobj=data.getBearobj();
					ArrayList<User> users=bearobj.getLike_users();
					// addFlag 1 adds a like: the count goes up, and a user built from stored
					// preferences is appended, creating the list if needed. Any other flag lowers
					// the count and removes matching user ids.
					if(addFlag==1)
					{
						bearobj.setLike_num(bearobj.getLike_num()+1);
						User user=new User();
						user.setUser_id(Integer.valueOf(userId));
						user.setUser_name(userName);
						if(users==null)
						{
							users=new ArrayList<User>();
							bearobj.setLike_users(users);
						}
						users.add(user);
					}
					else
					{
						bearobj.setLike_num(bearobj.getLike_num()-1);
						if(users!=null)
						{
						for(int i=0;i<users.size();i++)
						{
							if(users.get(i).getUser_id()==Integer.valueOf(userId))
							{
								users.remove(i);
							}
						}
						}
					}
					
					adapter.notifyDataSetChanged();
				}
				break;
			case ERRORS:
				// arg2 = 2 marks a feed-fetch failure, which gets the same list reset as a feed
				// timeout.
				if(msg.arg2==2)
				{
				llTip.setVisibility(View.GONE);
				threadList.clear();
				lvContent.setLoadAble();
				lvContent.setLoadState(XPullListView.NO_LOADING);
				lvContent.refreshComplete();
				}
				// Any exception from the cast or the dialog is swallowed, so a failing dialog does
				// not stop the gate reset below.
				try {
					if(msg.obj!=null)
					{
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(ActionsActivity.this,struct);
					}
				} catch (Exception e) {
				}
				break;
				
			case UPLOAD_FAILED:
				Log.i("test error","UPLOAD_FAILED");
				if(bmpUserBg!=null)
				{
				 // Retries while uploadTime is below 3. With one failure after each try, the
				 // counts go 1, 2, 3, so there are three attempts in all.
				 if(uploadTime<3)
					uploadBgBitmap(bmpUserBg);
				}
				break;
				
			case SERVER_RESPONSE_ERROR:
			{
				MyDialog.showInfoDialog(ActionsActivity.this,R.string.tips,R.string.response_data_error);
				break;
			}
			}
			// The gate reopens on any of these codes, whichever request posted them. A timeout
			// from getBaseInfo, for example, also reopens a pending comment.
			if(!bComment&&(msg.what==COMMENT_ESSAY_SUCCESS||msg.what==ERRORS||msg.what==CONNECTION_TIME_OUT||msg.what==SERVER_RESPONSE_ERROR))
			{
				bComment = true;
			}
			// Same reopening rule for the like gate, with Like_ESSAY_SUCCESS instead of the
			// comment success code.
			if(!bLike&&(msg.what==Like_ESSAY_SUCCESS||msg.what==ERRORS||msg.what==CONNECTION_TIME_OUT||msg.what==SERVER_RESPONSE_ERROR))
			{
				bLike = true;
			}
		}
	};
	
    private boolean checkToken(String code)
	{
		if(code.equals("GB2900520"))
    	{
			return true;
    	}
		else
		{
			return false;
		}
		
	}

}
