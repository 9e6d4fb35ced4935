/*
 * Shows a paged list of comments for one target, whose id, type and title come from the launching
 * intent, and lets a logged-in user post a text comment or a hold-to-record voice comment. Each
 * network call runs on a new background thread and reports back only through mUIHandler messages,
 * so mDataList, the adapter and the views are changed on the main thread. Pull-down reloads the
 * first page, and pull-up appends the next page, using the first and last loaded comment ids as
 * bounds. After each successful post the list reloads, and the running count of posts is returned
 * to the caller as the "comment_num" result extra.
 */
package com.fenbenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.CommentWithReplyAdapter;
import com.fenbenex.bean.ActionReviewStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.EventComment;
import com.fenbenex.bean.PartyCommentStruct;
import com.fenbenex.bean.ReviewbyVoiceStruct;
import com.fenbenex.bean.Voice;
import com.fenbenex.bean.gen.UserActionReviewPar;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.voice.HoldDownButton;
import com.fenbenex.util.voice.RecordPopupWindow;
import com.fenbenex.util.voice.VoiceImageView;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.widget.VoiceButton;
import com.krislq.cache.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentWithReplyActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Message codes for mUIHandler; each what value carries one kind of background outcome to the
	 * main thread.
	 */
	private static final String TAG = "PartyDetailCommentActivity";
	private static final int CONNECTION_TIME_OUT = 1;

	private static final int LOAD_DATA_SUCCESS = 3;
	private static final int LOAD_MORE_DATA_SUCCESS = 4;

	private static final int LOAD_DATA_ERROR = 5;

	private static final int MESSAGE_ENABLE_COMMENT = 6;
	private static final int COMMENT_ACTION_SUCCESS = 7;
	private static final int MESSAGE_COMMENT_ACTION_BY_AUDIO = 8;

	private static final int ERRORS = 2;
	/**
	 * Page size sent as get_num with every list request and compared with each response's size to
	 * decide whether pull-up may fetch more.
	 */
	private static final int GET_COMMENT_LIST_NUM = 10;
	private Button btnBack;
	private TextView tvTitle;
	private InputMethodManager imm;
	private SharedPreferences mSettings;
	private PullToRefreshListView ptrvLbs;

	private CommentWithReplyAdapter mAdapter;

	private ArrayList<Comment> mDataList;

	private LinearLayout llComment;
	private EditText edtComment;
	/**
	 * Set to 0 when the text input row is shown and to 1 when the voice row is shown.
	 */
	private int nKeyBoardStatus = 0;
	private LinearLayout llCommentSubText;
	private LinearLayout llCommentSubVoice;
	private Button btnComment;
	private Button btnCommentVoice;
	private HoldDownButton btnCommentVoiceSend;
	private Button btnCommentKeyBoard;
	private RecordPopupWindow recordPop;
	/**
	 * Folder under the external storage root that holds the recording latter.amr, its zip package
	 * and renamed uploaded recordings; the trailing separator in the next field lets file names be
	 * appended directly.
	 */
	private static String CACHE_DIR = "/fenbenex/download/Audios";
	private String strUploadAudioFolderPath = CACHE_DIR
			+ File.separator;
	/**
	 * Blocks a second text comment while one is in flight: onClick clears it before calling
	 * reviewAction, and a delayed MESSAGE_ENABLE_COMMENT sets it back one second after the
	 * request's outcome.
	 */
	private boolean bCommentAble = true;
	private String mTitle;
	/**
	 * -1 means no type was passed; both comment senders build a request only for types 1 to 13.
	 */
	private int mTargetType = -1;
	/**
	 * Left empty when no id was passed, which makes getEventDetailCommentListFromServer return
	 * without fetching.
	 */
	private String mTargetId = "";
	/**
	 * Number of comments this screen posted successfully; both success branches raise it and put
	 * it in the result intent.
	 */
	private int mCommentNum=0;
	

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and the adapter.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ERRORS:
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(CommentWithReplyActivity.this, struct);
					}
				} catch (Exception e) {
				}
				break;
			case CONNECTION_TIME_OUT:
				// Both refresh indicators are stopped because the message does not say whether a
				// pull-down or a pull-up started the request.
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				break;
			case LOAD_DATA_SUCCESS:
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				if (msg.obj != null) {
					// A first-page load replaces the whole list rather than merging with it.
					mDataList.clear();
					ArrayList<EventComment> dataList = (ArrayList<EventComment>) msg.obj;
					for (EventComment data : dataList) {
						mDataList.add(data);
					}
					mAdapter.notifyDataSetChanged();
					// A full page may have more behind it: 10 items keep pull-up enabled, while 7
					// items call setHasMoreData(false) and stop further pull-up loads.
					if(dataList.size()<GET_COMMENT_LIST_NUM)
					{
						ptrvLbs.setHasMoreData(false);
					}
					else
					{
						ptrvLbs.setHasMoreData(true);
					}
				}
				else
				{
					// A successful response with no review list is treated as the end of the data.
					ptrvLbs.setHasMoreData(false);
				}
				break;
			case LOAD_MORE_DATA_SUCCESS:
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				if (msg.obj != null) {
					ArrayList<EventComment> dataList = (ArrayList<EventComment>) msg.obj;
					for (EventComment data : dataList) {
						// New items go after the loaded ones, so the last element becomes the
						// small_id bound for the next pull-up request.
						mDataList.add(data);
					}
					mAdapter.notifyDataSetChanged();
					if(dataList.size()<GET_COMMENT_LIST_NUM)
					{
						ptrvLbs.setHasMoreData(false);
					}
					else
					{
						ptrvLbs.setHasMoreData(true);
					}
				}
				else
				{
					ptrvLbs.setHasMoreData(false);
				}
				break;
			case LOAD_DATA_ERROR:
				ptrvLbs.onPullDownRefreshComplete();
				ptrvLbs.onPullUpRefreshComplete();
				break;
			case MESSAGE_ENABLE_COMMENT:
				bCommentAble = true;
				break;
			case COMMENT_ACTION_SUCCESS:
				// The handler acts only when the server returned review info; otherwise the
				// message is ignored.
				if(msg.obj!=null)
				{
					edtComment.setText("");
					edtComment.setText("");
					Toast.makeText(CommentWithReplyActivity.this,
							getString(R.string.comment_success), Toast.LENGTH_SHORT)
							.show();		

					// Reloads from the first page so the new comment appears, replacing any pages
					// loaded by pull-up.
					getEventDetailCommentListFromServer(true,mTargetId);
					mCommentNum++;
					if(mCommentNum>0)
					{
						// The result is set again after every post, so the caller gets the latest
						// count whenever the screen finishes.
						Intent intent=new Intent();
						intent.putExtra("comment_num", mCommentNum);
						setResult(RESULT_OK, intent);
					}
				}
				break;
			case MESSAGE_COMMENT_ACTION_BY_AUDIO:
				// msg.obj is the audio list from the voice upload response.
				if(msg.obj!=null)
				{
					edtComment.setText("");
		        	if (imm.isActive()) {
		        		imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Toast.makeText(CommentWithReplyActivity.this,
							getString(R.string.comment_success), Toast.LENGTH_SHORT)
							.show();
					ArrayList<Voice> voices=(ArrayList<Voice>) msg.obj;
					String audio="";
					if(voices!=null&&voices.size()>0)
					{
						// Only the first returned voice is used; with an empty list, audio stays
						// "" and the derived name below comes from the base address alone.
						audio=voices.get(0).getLatter_amr();
					}					
					File latterAudio = new File(Environment.getExternalStorageDirectory(),
							strUploadAudioFolderPath+ "latter.amr");
					if(latterAudio.exists())
					{
						// The local recording is kept under the name Util.toCharString derives
						// from the remote address of the uploaded audio, so the next recording,
						// which is written to latter.amr again, does not replace it.
						latterAudio.renameTo(new File(Environment.getExternalStorageDirectory(),
								strUploadAudioFolderPath+ Util.toCharString("http://www.app.example/"+audio)));
					}
					File latterPackedAudio= new File(Environment.getExternalStorageDirectory(),
							strUploadAudioFolderPath+ "latter.zip");
					if(latterPackedAudio.exists())
					{
						// The zip was needed only for the upload and is removed once the upload
						// succeeds.
						latterPackedAudio.delete();						
					}
					getEventDetailCommentListFromServer(true,mTargetId);
					mCommentNum++;
					if(mCommentNum>0)
					{
						Intent intent=new Intent();
						intent.putExtra("comment_num", mCommentNum);
						setResult(RESULT_OK, intent);
					}
				}
			default:
				break;
			}
		};
	};

	/**
	 * Order matters: initData reads the extras and creates mAdapter before initView attaches the
	 * adapter and sets the title, and bindData starts the first refresh only after the refresh
	 * listener exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_with_reply);
		initData();
		initView();
		bindData();

	}

	private void initData() {
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		Intent intent = getIntent();
		// Extras override the field defaults only when present, so a missing target_type keeps -1
		// and a missing target_id keeps "".
		if(intent.getStringExtra("target_id")!=null)
		{
			mTargetId= intent.getStringExtra("target_id");
		}
		if(intent.getIntExtra("target_type", -1)!=-1)
		{
			mTargetType= intent.getIntExtra("target_type", -1);
		}
		if(intent.getStringExtra("title_name")!=null)
		{
			mTitle= intent.getStringExtra("title_name");

		}
		mDataList = new ArrayList<Comment>();
		mAdapter = new CommentWithReplyAdapter(
				CommentWithReplyActivity.this, mDataList);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ptrvLbs = (PullToRefreshListView) findViewById(R.id.ptrv_poi);
        ptrvLbs.getRefreshableView().setOnItemClickListener(this);
		// Pull-up is enabled before the first page arrives; the handler narrows this once page
		// sizes are known.
		ptrvLbs.setHasMoreData(true);
		ptrvLbs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always reloads from the first page; pull-up asks for the page below
				// the last loaded comment.
				getEventDetailCommentListFromServer(true,mTargetId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getEventDetailCommentListFromServer(false,mTargetId);
			}
		});
		ptrvLbs.getRefreshableView().setAdapter(mAdapter);
		btnBack.setOnClickListener(this);
		
		//评论组件

		// 文字评论
		llComment = (LinearLayout) findViewById(R.id.ll_action_comment);
		llCommentSubText = (LinearLayout) findViewById(R.id.ll_action_comment_sub_text);
		llCommentSubVoice = (LinearLayout) findViewById(R.id.ll_action_comment_sub_voice);
		btnComment = (Button) findViewById(R.id.btn_action_comment_send);
		btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);
		edtComment = (EditText) findViewById(R.id.et_action_comment_content);

		// 语音评论
		btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);
		btnCommentKeyBoard = (Button) findViewById(R.id.btn_action_comment_keyboard);
		btnCommentVoiceSend = (HoldDownButton) findViewById(R.id.btn_action_comment_voice_send);
		btnComment.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);		
		btnCommentVoice.setOnClickListener(this);
		btnCommentKeyBoard.setOnClickListener(this);
		// Pressing the button opens the recording popup; releasing it dismisses the popup and, for
		// a logged-in user, zips latter.amr and uploads it.
		btnCommentVoiceSend.setOnHoldListener(new HoldDownButton.OnHoldListener() {

			@Override
			public void onUp(HoldDownButton holdDownButton) {
				if (recordPop != null)
					recordPop.dismiss();

				String strtoken = mSettings.getString("token", "");
				boolean tokenExpired = mSettings.getBoolean(
						"token_expired", false);

				// A user counts as logged in only with a non-empty stored token not flagged
				// expired; anyone else is sent to LoginActivity and nothing is uploaded.
				if ((!strtoken.equals("")) && (!tokenExpired)) {

					// 开始上传语音评论
					String strZipName = "latter.zip";

					// The path is built by plain concatenation, which works because the folder
					// path starts with a separator.
					File zipFile = new File(
							Environment.getExternalStorageDirectory()
									+ strUploadAudioFolderPath + strZipName);

					ArrayList<String> audioFileNames = new  ArrayList<String> ();
					audioFileNames.add("latter.amr");
					if (audioFileNames.size() > 0) {
						// zip File
						Compress.zipAmrDirectory(audioFileNames, zipFile
								.getAbsolutePath(), Environment
								.getExternalStorageDirectory()
								+ strUploadAudioFolderPath);
					}
					// The upload runs on its own thread; the outcome returns as
					// MESSAGE_COMMENT_ACTION_BY_AUDIO, ERRORS or CONNECTION_TIME_OUT.
					reviewActionByVoice(zipFile.getAbsolutePath());

				} else {
					Intent intent = new Intent(CommentWithReplyActivity.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				}
			}

			@Override
			public void onDown(HoldDownButton holdDownButton) {
				createPopIfNeed();
				recordPop.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
			}
		});		
		if(mTitle!=null&&!mTitle.trim().equals("")){
			tvTitle.setText(mTitle);
		}
	}

	private void bindData() {        	
		// Starts the first pull-down refresh through the listener set in initView, which fetches
		// the first page.
		ptrvLbs.doPullRefreshing(true, 1000);
	}

	/**
	 * Builds the popup once on first press and reuses it afterwards, with a fixed folder and file
	 * name so every recording goes to the same latter.amr.
	 */
	private void createPopIfNeed() {
		if (recordPop == null) {
			View contentView = getLayoutInflater().inflate(
					R.layout.pop_record, null);
			VoiceImageView iv = (VoiceImageView) contentView
					.findViewById(R.id.foreground_image);
			recordPop = new RecordPopupWindow(contentView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, iv);
			// 设置录音存放文件夹
			recordPop.setmFolderPath(new File(Environment
					.getExternalStorageDirectory()
					+ strUploadAudioFolderPath).getAbsolutePath());
			recordPop.setmFileName("latter.amr");
		}
	}
	// 进行评论
	private void reviewAction(final String content, int fid) {
		// The request runs on a new thread; the fid argument is not used in building it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				String response = "";
				String data = "";
				String url = "";
				int targetType = mTargetType;
				String targetId = mTargetId;
				// Types 1 to 13 all share one endpoint and a JSON body holding the token, target
				// and content; any other type leaves url empty.
				switch (targetType) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					UserActionReviewPar userActionReviewPar = new UserActionReviewPar();
					userActionReviewPar.setToken(token);
					userActionReviewPar.setTarget_type(targetType);
					userActionReviewPar.setTarget_id(targetId);
					userActionReviewPar.setContent(content);
					data = JsonUtils.genJson(userActionReviewPar);
					url = "https://api3.app.example/rest/index.php?ac=user_action_review";
					break;
				default:
					break;
				}
				// The request body carries the token, so only the URL is logged
				Log.i(TAG, "url:" + url);
				// url is still the empty literal when no type matched, and then nothing is sent.
				if (url != "") {
					try {
						response = HttpUrlConnectionUtils.post(url, data,
								"application/json;charset=UTF-8");
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// An empty string or "connection_timed_out" from the HTTP helper counts as a
					// network failure: the refresh indicators stop and posting is re-enabled one
					// second later.
					if (response.equals("")
							|| response.equals("connection_timed_out")) {
						Message msg = mUIHandler
								.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
						Message delayMsg = mUIHandler
								.obtainMessage(MESSAGE_ENABLE_COMMENT);
						mUIHandler.sendMessageDelayed(delayMsg, 1000);

					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							ActionReviewStruct struct = mapper.readValue(
									response, ActionReviewStruct.class);
							boolean success = Boolean
									.valueOf(struct.getSuccess());
							if (success) {
								Message msg = mUIHandler
										.obtainMessage(COMMENT_ACTION_SUCCESS);
								// The review info becomes msg.obj, and the success branch in the
								// handler runs only if it is non-null.
								msg.obj = struct.getReviewinfo();
								msg.sendToTarget();
							} else {
								Message msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = struct;
								msg.sendToTarget();
							}
							// Posting is re-enabled one second after both success and
							// server-reported failure, which limits how fast comments can be sent.
							Message delayMsg = mUIHandler
									.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mUIHandler.sendMessageDelayed(delayMsg, 1000);

						} catch (Exception e) {
							e.printStackTrace();
							Message delayMsg = mUIHandler
									.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mUIHandler.sendMessageDelayed(delayMsg, 1000);
						}
					}
				}
			}
		}).start();
	}
	/**
	 * Sends the zipped recording as a multipart upload: device, push, location, online and
	 * screen-size fields from MyApplication plus the token and target go in as form fields, and
	 * the file goes in the "attachment" part.
	 */
	private void reviewActionByVoice(final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				String response = "";
				String url = "";

				Map<String, String> userActionReviewPar = new HashMap<String, String>();
				userActionReviewPar.put("api_ver", MyApplication.api_ver);
				userActionReviewPar.put("device_type", "android");
				userActionReviewPar.put("device_id",
						MyApplication.deviceId);
				userActionReviewPar.put("push_token",
						MyApplication.pushToken);
				userActionReviewPar.put("longitude", ""
						+ MyApplication.mLongitude);
				userActionReviewPar.put("latitude", ""
						+ MyApplication.mLatitude);
				userActionReviewPar.put("online", ""
						+ MyApplication.nOnline);
				userActionReviewPar.put("device_resolution",
						MyApplication.screenWidth + "_"
								+ MyApplication.screenHeight);
				int targetType = mTargetType;
				String targetId = mTargetId;
				switch (targetType) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					userActionReviewPar.put("token", token);
					userActionReviewPar.put("target_type", ""+targetType);
					userActionReviewPar.put("target_id", targetId);

					url = "https://api3.app.example/rest/index.php?ac=user_action_review";
					break;
				default:
					break;
				}
				if (url != "") {

					response = new ImageUpload().postZip(url,
							userActionReviewPar,  filePath, "attachment");
					// A network failure here only stops the refresh indicators; no toast or dialog
					// is shown.
					if (response.equals("")
							|| response.equals("connection_timed_out")) {
						Message msg = mUIHandler
								.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();

					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							ReviewbyVoiceStruct struct = mapper.readValue(
									response, ReviewbyVoiceStruct.class);
							boolean success = Boolean
									.valueOf(struct.getSuccess());
							if (success) {
								Message msg = mUIHandler
										.obtainMessage(MESSAGE_COMMENT_ACTION_BY_AUDIO);
								msg.obj = struct.getAudio_list();
								msg.sendToTarget();
							} else {
								Message msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = struct;
								msg.sendToTarget();
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
							showVoiceCommentFailed();
						} catch (JsonMappingException e) {
							e.printStackTrace();
							showVoiceCommentFailed();
						} catch (IOException e) {
							e.printStackTrace();
							showVoiceCommentFailed();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Posts to mUIHandler because the voice upload thread calls this method, and the Toast must be
	 * shown on the main thread.
	 */
	private void showVoiceCommentFailed() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CommentWithReplyActivity.this, "评论失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_action_comment_send: // 文字评论发送
		{

			String strtoken = mSettings.getString("token", "");
			boolean tokenExpired = mSettings.getBoolean(
					"token_expired", false);

			if ((!strtoken.equals("")) && (!tokenExpired)) {
				if (NetState.isConnect(this)) {
					// The check runs on trimmed text, but the untrimmed text is what gets sent.
					if (edtComment.getText().toString().trim() != null
							&& !edtComment.getText().toString().trim().equals(
									"")) {
						// Taps are ignored while an earlier text comment is still pending.
						if(bCommentAble)
						{
							bCommentAble = false;
							reviewAction(edtComment.getText().toString(), 0);
							if (imm.isActive()) {
						            imm.hideSoftInputFromWindow(getCurrentFocus()
											.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					}

				} else {
					TimeoutErrorDialog.showTimeoutError(this);
				}
			} else {

				Intent intent = new Intent(CommentWithReplyActivity.this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			break;
		}
		case R.id.btn_action_comment_voice: // 语音键盘
			setKeyboardToVoice();

			break;
		case R.id.btn_action_comment_keyboard: // 文字键盘
			setKeyboardToText();
			break;
		}
	}

	/**
	 * toggleSoftInput flips the keyboard state, so it opens the keyboard when it was hidden while
	 * in voice mode.
	 */
	private void setKeyboardToText() {

		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		nKeyBoardStatus = 0;
	}

	/**
	 * Hides the keyboard so it does not cover the hold-to-record button.
	 */
	private void setKeyboardToVoice() {
		llCommentSubText.setVisibility(View.GONE);
		llCommentSubVoice.setVisibility(View.VISIBLE);
		if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		nKeyBoardStatus = 1;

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

		// Stops the adapter's last-used voice button unless it is already stopped, so audio does
		// not keep playing after the screen leaves view.
		if (mAdapter != null && mAdapter.getPreVoiceButton() != null) {
			if (mAdapter.getPreVoiceButton().getMediaPlayState() != VoiceButton.State.Stopped)
				mAdapter.getPreVoiceButton().processStopRequest();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued messages for every code, including a pending delayed
		// MESSAGE_ENABLE_COMMENT, so none are handled after the activity is destroyed.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_MORE_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
			mUIHandler.removeMessages(MESSAGE_ENABLE_COMMENT);
			mUIHandler.removeMessages(COMMENT_ACTION_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_COMMENT_ACTION_BY_AUDIO);
		}
	}
	/**
	 * eventId is used only for the empty check; the request itself reads mTargetId and
	 * mTargetType.
	 */
	private void getEventDetailCommentListFromServer(final boolean isFresh, final String eventId) {
		if(eventId!=null&&!eventId.equals(""))
		{
			final String minId;
			final String maxId;
			// A fresh load, or an empty list, sends 0 for both bounds. Otherwise small_id is the
			// last loaded comment id and big_id the first: with loaded ids 58 down to 49, the
			// request carries small_id=49 and big_id=58.
			if(isFresh||mDataList==null||mDataList.size()==0)
			{
				minId="0";
				maxId="0";
			}
			else
			{
				minId=""+mDataList.get(mDataList.size()-1).getComment_id();
				maxId=""+mDataList.get(0).getComment_id();
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs on a new thread; the parameters are appended unencoded to the query
					// string.
					String response = HttpUrlConnectionUtils
							.get("http://api3.app.example/rest/index.php?ac=get_review_list"
									+ "&target_id=" + mTargetId
									+ "&target_type=" + mTargetType
									+ "&small_id=" + minId
									+ "&big_id=" + maxId
									+ "&get_num=" + GET_COMMENT_LIST_NUM, "");
					if (response.equals("") || response.equals("connection_timed_out")) {
						Message msg = mUIHandler
								.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							PartyCommentStruct struct = mapper.readValue(response, PartyCommentStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg;
							if (success) {
								// isFresh picks the message code, which decides in the handler
								// whether the page replaces the list or is appended to it.
								if(isFresh){
									msg = mUIHandler
											.obtainMessage(LOAD_DATA_SUCCESS);
									msg.obj = struct.getReview_list();
								}
								else{
									msg = mUIHandler
											.obtainMessage(LOAD_MORE_DATA_SUCCESS);
									msg.obj = struct.getReview_list();

								}
							} else {
								msg = mUIHandler
										.obtainMessage(LOAD_DATA_ERROR);
							}
							msg.sendToTarget();
						} catch (Exception e) {
							// A parse or mapping failure is reported like a server failure, so the
							// refresh indicators still stop.
							Message msg = mUIHandler
									.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				}
			}).start();

		}
	}

	/**
	 * List item taps are registered in initView but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
