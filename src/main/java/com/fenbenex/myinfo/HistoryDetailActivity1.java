/*
 * Shows one action in a pull-to-refresh list with an ad header, and lets the user like it or
 * comment on it by text or by a recorded voice clip. onCreate reads the saved settings, builds the
 * views and fetches the action on a background thread. Every network call runs on its own worker
 * thread, and each result is posted to mUIHandler, which updates the shared actions list and
 * refreshes the adapter on the UI thread. The adapter callbacks onActionClick set actPos,
 * commentPos and bFromComment, and these decide which action and which comment the next send
 * targets. The bLike and bComment flags block repeated taps until a delayed MESSAGE_ENABLE_*
 * message turns them back on.
 */
package com.fenbenex.myinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.AdverPagerAdapter;
import com.fenbenex.adapter.HistoryDetailAdapter;
import com.fenbenex.bean.AdsStruct;
import com.fenbenex.bean.Adver;
import com.fenbenex.bean.BaseInfoStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.ReviewbyVoiceStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.Voice;
import com.fenbenex.bean.gen.UserActionReviewPar;
import com.fenbenex.bean.myinfo.ActionStruct;
import com.fenbenex.bean.myinfo.BearObj;
import com.fenbenex.bean.myinfo.CommonData;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.myinfo.UserInfoStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.voice.HoldDownButton;
import com.fenbenex.util.voice.RecordPopupWindow;
import com.fenbenex.util.voice.VoiceImageView;
import com.fenbenex.util.voice.VoiceUtil;
import com.fenbenex.utils.BearToTargetType;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;
import com.fenbenex.widget.AdverViewPager;
import com.fenbenex.widget.HistoryDetailPullListView;
import com.krislq.cache.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDetailActivity1 extends BaseActivity implements View.OnClickListener, Constants,
		HistoryDetailAdapter.OnActionMoreClickListener, AdverViewPager.OnAdverClickListener {
	/**
	 * Handler message codes must all differ, because mUIHandler chooses its case by msg.what
	 * alone; this code shows the generic response-error dialog.
	 */
	private static final int SERVER_RESPONSE_ERROR = 0x1;
	private static final String TAG = "ActionsActivity";

	private HistoryDetailPullListView lvContent;

	/**
	 * Backing list shared with the adapter by reference, so a change here only appears on screen
	 * after adapter.notifyDataSetChanged(). Handler cases change it, and worker threads read it by
	 * position.
	 */
	private ArrayList<CommonData> actions;

	/**
	 * Value that isLike returns when the current user is already in the like list. It is sent as
	 * action_type, and the like-success case treats any value other than 1 as a removal.
	 */
	public static final int ACT_LIEK = 0;
	/**
	 * Value that isLike returns when the user has not liked yet. The like-success case sees 1 and
	 * adds a like, so 5 likes become 6.
	 */
	public static final int ACT_LIEK_CANCEL = 1;
	private static final int LOAD_ACTION_SUCCESS = 4;

	private static final int LOADMORE_ACTION_SUCCESS = 8;
	private ImageView ivNotiAvatar;
	private HistoryDetailAdapter adapter;

	/**
	 * Paging cursors in milliseconds. A first-page load sets newActionTime from the first item and
	 * oldActionTime from the last item. A load-more only moves oldActionTime to the last item
	 * received.
	 */
	private long newActionTime = 0, oldActionTime = 0;
	private int actionDirection = 1;
	/**
	 * Page size sent as page_num. A reply with at least this many actions keeps the list open for
	 * loading more, while a shorter reply means no more pages.
	 */
	private static final int PAGE_NUM = 10;
	private static final int LIKE_NUMS = 10;
	private static final int COMMENT_NUMS = 10;

	/**
	 * Handler codes for replies to like and text-comment requests. The like reply carries the
	 * position in arg1 and the sent action type in arg2.
	 */
	private static final int Like_ESSAY_SUCCESS = 6;
	private static final int COMMENT_ESSAY_SUCCESS = 7;
	private static final int DOWNLOAD_LASTUSER_IMAGE = 9;


	private static final int GET_BASE_MESSAGE_INFO = 5;

	public static final int ACTION_LIKE = 0;
	public static final int ACTION_COMMENT = 1;

	private SharedPreferences settings;
	private String userId;
	private MyApplication app;

	private Button btnComment;

	private LinearLayout llComment,  llCommentSubText, llCommentSubVoice;

	private Button btnBack;

	private InputMethodManager imm;
	/**
	 * Target of the next comment. actPos is the action index and commentPos is the index of the
	 * reply target inside its reviews. Both are read when the send starts and again when the reply
	 * arrives.
	 */
	private int actPos = 0, commentPos = 0;
	/**
	 * True while the user is replying to a specific comment. The review requests then append "-"
	 * plus that comment's id to the target id, and the success cases attach the to-user.
	 */
	private boolean bFromComment = false;

	private View notiView;
	private LinearLayout llNoti;
	private TextView tvNoNum;
	/**
	 * Queue of refresh threads. Only the head runs, and startNext removes the head and starts the
	 * next one once a load reply is handled.
	 */
	private ArrayList<Thread> threadList = new ArrayList<Thread>();

	private static final int REQUEST_CUT_IMAGE = 0x86;
	private static final int WHAT_DID_LOAD_DATA = 11;
	private Bitmap bmpUserBg;
	private String strUserBgPath;
	private File fUserBg;

	/**
	 * Counts failed background uploads. The worker increments it before posting UPLOAD_FAILED, and
	 * the handler retries only while it is below 3, so there are three attempts in all.
	 */
	private int uploadTime = 0;
	private static final int UPLOAD_FAILED = 10;
	/**
	 * Value 0 is shared with ACT_LIEK only as a number. Message codes and action types are never
	 * compared with each other.
	 */
	private static final int CONNECTION_TIME_OUT = 0;
	private static final int ERRORS = 0x2;
	private static final int WHAT_DOWNLOAD_USER_BG = 15;
	private static final int MESSAGE_GET_ADS_SUCCESS = 16;
	private static final int MESSAGE_COMMENT_ESSAY_BY_AUDIO = 17;
	private static final int MESSAGE_ENABLE_COMMENT = 18;
	private static final int MESSAGE_ENABLE_LIKE = 19;

	private Button btnCommentVoice, btnCommentKeyBoard;

	/**
	 * Tap gates. A send clears the flag, and a MESSAGE_ENABLE_* message posted one second after
	 * the worker finishes sets it again, so a second tap inside that window is ignored.
	 */
	private boolean bComment = true;
	private boolean bLike = true;

	private long currentTime;

	private String strActionId;

	/**
	 * Optional listener told 0 when the comment bar is about to open and 1 after the overlay tap
	 * closes it.
	 */
	private SoftKeyboardStatus mSoftKeyboardStatus;
	private ArrayList<Adver> mAdvers;
	private RelativeLayout rlHeadAdv;
	private LinearLayout llHeadAdvCursor;
	private AdverViewPager vpAdver;
	private List<View> mAdverList;
	private AdverPagerAdapter mAdverAdpter;
	/**
	 * Sent as the type parameter of the ads request, together with the screen size in pixels.
	 */
	private String strAdvType = "2";
	private DisplayImageOptions mDisOptions;

	/**
	 * Records which input panel is showing: 0 for the text row, 1 for the voice row.
	 */
	private int nKeyBoardStatus = 0;

	private DisplayMetrics mDisplayMetrics;
	private int nScreenW, nScreenH;

	/**
	 * Folder under external storage where the recorder writes latter.amr. The hold button zips
	 * that file into latter.zip in the same folder before uploading it.
	 */
	private String strUploadAudioFolderPath = "/fenbenex/download/Audios/";
	private HoldDownButton btnCommentVoiceSend;
	private EditText edtComment;
	private RecordPopupWindow recordPop;
	private VoiceUtil voiceUtil;

	private int nSelectGender = 0;
	private int nSelectType = 0;

	/**
	 * Sent unchanged as data_type in every list request.
	 */
	private int dataType = 1;

	public static HistoryDetailActivity1 newInstance() {
		return new HistoryDetailActivity1();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail);

		settings = getSharedPreferences("settings", MODE_PRIVATE);
		userId = settings.getString("user_id", "");

		initComponent();
		initData();

		loadActionDetail(strActionId);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Fetches ads on a new thread, because getAds blocks on the network and would otherwise stall
	 * the UI thread.
	 */
	private void loadAds() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getAds();
			}
		}).start();
	}

	/**
	 * Applies new gender and type filters and reloads from the top. Both cursors are reset to the
	 * current time, and isRefresh is false, so the request starts at once instead of waiting in
	 * threadList.
	 */
	public void updaeData(int selectGender, int selectType){
		nSelectGender = selectGender;
		nSelectType = selectType;
		long newActionTime = System.currentTimeMillis();
		long oldActionTime = System.currentTimeMillis();
		loadData(false, newActionTime, oldActionTime);
	}

	/**
	 * Runs on a worker thread. A timeout posts CONNECTION_TIME_OUT with arg2 left at 0, so the
	 * list state is left alone. A parse error is only printed, and a success posts the ad list to
	 * the handler.
	 */
	private void getAds() {
		
		String strUrl = "https://api.app.example/rest/index.php?ac=other_ads_get&type=" + strAdvType + "&width=" + nScreenW + "&height=" + nScreenH;
		String response = HttpUrlConnectionUtils.get(strUrl, "");
		if (response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			AdsStruct struct;
			try {
				struct = mapper.readValue(response, AdsStruct.class);
				// Boolean.valueOf(String) is true only for "true", ignoring case. Any other value,
				// null included, counts as failure, and that failure posts nothing.
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success){
					ArrayList<Adver> advers = struct.getAds();
					Message msg = mUIHandler.obtainMessage(MESSAGE_GET_ADS_SUCCESS);
					msg.obj = advers;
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
	}
	
	/**
	 * The handler is created as the activity is built, so handleMessage runs on the UI thread. All
	 * view and list changes that follow network replies are funneled through here.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				// arg2 == 2 marks a failure from a list-loading call. The refresh queue is emptied
				// and the list leaves its loading state, so the pull indicator does not spin
				// forever.
				if (msg.arg2 == 2) {
					threadList.clear();

					lvContent.setLoadAble();
					lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
					lvContent.refreshComplete();
				}

				TimeoutErrorDialog.showTimeoutError(HistoryDetailActivity1.this);
				break;

			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(HistoryDetailActivity1.this, R.string.tips, R.string.response_data_error);
				break;

			case ERRORS:
				if (msg.arg2 == 2) {
					threadList.clear();

					lvContent.setLoadAble();
					lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
					lvContent.refreshComplete();

				}
				// The cast is inside a try, so an error message whose obj is not a BaseStruct
				// shows no dialog instead of crashing.
				try {
					if (msg.obj != null) {
						BaseStruct errors = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(HistoryDetailActivity1.this, errors);


					}
				} catch (Exception e) {

				}

				break;

			// Merges a further page. Server updates to actions already held are applied first, and
			// the new page is appended after them.
			case LOADMORE_ACTION_SUCCESS:
				// 到服务器更新的数据
				if (msg.obj != null) {
					ActionStruct struct = (ActionStruct) msg.obj;

					// 本地有谁转发动态了，哪些动态需要去除
					ArrayList<CommonData> updateDatas = struct.getUpdate_actions();
					// For each updated action, a local entry with the same id is replaced in place
					// when the update's data type is "1"; otherwise the local entry is removed.
					if (updateDatas != null) {
						for (CommonData data : updateDatas) {
							for (int i = 0; i < actions.size(); i++) {
								if (actions.get(i).getAction_id().equals(data.getAction_id())) {

									// 只更新转发的，为删除动态的则直接删除本地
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

					ArrayList<CommonData> commonData = struct.getActions();
					if (commonData != null && commonData.size() > 0) {
						actions.addAll(commonData);
					}

					// A full page, for example 10 of 10, keeps load-more enabled. A page of 7
					// marks the end of the list.
					if (commonData != null && commonData.size() >= PAGE_NUM) {
						lvContent.setLoading();
						lvContent.setLoadState(HistoryDetailPullListView.LOADING_ABLE);
					} else {
						lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
						lvContent.setLoadAble();
					}

					if (commonData != null && commonData.size() > 0) {
						oldActionTime = Long.valueOf(commonData.get(commonData.size() - 1).getAction_time());
					}

					adapter.notifyDataSetChanged();
				} else {
					lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
					lvContent.setLoadAble();
				}
				startNext();
				break;
			// Shared by the detail load and the list load. It replaces the whole list, because the
			// workers send null in place of an empty or failed result.
			case LOAD_ACTION_SUCCESS:
				// 到服务器更新的数据
				if (msg.obj != null ) {
					ActionStruct struct = (ActionStruct) msg.obj;
					ArrayList<CommonData> commonData = struct.getActions();
					actions.clear();

					// For example, 3 actions is fewer than PAGE_NUM, so the footer stops offering
					// more; 10 actions keeps it loadable.
					if (commonData.size() < PAGE_NUM) {
						Log.v(TAG, "datas size<" + PAGE_NUM);
						lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
						lvContent.setLoadAble();
					} else {
						Log.v(TAG, "datas size>=" + PAGE_NUM);
						lvContent.setLoading();
						lvContent.setLoadState(HistoryDetailPullListView.LOADING_ABLE);
					}

					if (commonData.size() > 0) {
						newActionTime = Long.valueOf(commonData.get(0).getAction_time());				
						oldActionTime = Long.valueOf(commonData.get(commonData.size() - 1).getAction_time());
					}

					actions.addAll(commonData);

					adapter.notifyDataSetChanged();

					// The base info from the reply is kept on the application object so that other
					// screens can read it.
					BaseInfoStruct baseInfoStruct = struct.getUser_baseinfo();
					app.baseInfoStruct = baseInfoStruct;

				} else {
					lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
					lvContent.setLoadAble();

					adapter.notifyDataSetChanged();
				}
				// Runs on both the success and the null path, so the pull-to-refresh header always
				// closes, and startNext then runs the next queued refresh.
				lvContent.refreshComplete();
				startNext();
				break;

			case Like_ESSAY_SUCCESS:
				// The position is the one captured when the like was sent, and arg2 is the action
				// type the worker sent, not a freshly computed state.
				int postion = msg.arg1;
				int actionType = msg.arg2;
				if (actions.get(postion) != null && actions.get(postion).getBearobj() != null) {
					String userId = settings.getString("user_id", "");
					String userName = settings.getString("username", "");
					CommonData data = actions.get(postion);

					BearObj bear = data.getBearobj();
					ArrayList<User> users = bear.getLike_users();

					// For example, arg2 of 1 with like_num 5 gives 6, and the current user is
					// appended to the like users so the list shows the change.
					if (actionType == 1) {
						bear.setLike_num(bear.getLike_num() + 1);

						User user = new User();
						user.setUser_id(Integer.valueOf(userId));
						user.setUser_name(userName);
						users.add(user);

					} else {
						bear.setLike_num(bear.getLike_num() - 1);

						if (users != null) {

							for (int i = 0; i < users.size(); i++) {
								if (users.get(i).getUser_id() == Integer.valueOf(userId)) {
									users.remove(i);
								}
							}

						}

					}

					adapter.notifyDataSetChanged();
				}
				break;
			// The server reply for a comment holds no comment data, so the comment is rebuilt
			// locally from the sent text and the saved user, then appended to the action at
			// actPos.
			case COMMENT_ESSAY_SUCCESS:
				if (msg.obj != null) {
					edtComment.setText("");

					Toast.makeText(HistoryDetailActivity1.this, "评论成功", Toast.LENGTH_SHORT).show();

					String content = (String) msg.obj;
					String userId = settings.getString("user_id", "");
					String userName = settings.getString("username", "");
					User user = new User();
					user.setUser_id(Integer.valueOf(userId));
					user.setUser_name(userName);

					Comment comment = new Comment();
					comment.setUser_info(user);
					comment.setComment_type("001");
	
					// Fills in the reply target from the comment at commentPos, read at reply
					// time, so it matches the target id built when the request was sent unless the
					// selection changed in between.
					if(bFromComment){
						User toUser = actions.get(actPos).getBearobj().getReviews().get(commentPos).getUser_info();
						if(toUser != null){
							comment.setTo_user_info(toUser);
						}
					}

					comment.setComment_content(content + "");
					actions.get(actPos).getBearobj().getReviews().add(comment);

					adapter.notifyDataSetChanged();
				}
				break;
			// Shows the given avatar drawable, or the launcher icon when the drawable is null.
			case DOWNLOAD_LASTUSER_IMAGE:


				Drawable drawable = (Drawable) msg.obj;
				if (drawable != null) {

					ivNotiAvatar.setImageDrawable(drawable);
				} else {
					ivNotiAvatar.setImageResource(R.drawable.ic_launcher);
				}

				break;

			// Retries the background upload with the same bitmap while uploadTime is below 3.
			case UPLOAD_FAILED:
				Log.i("test error", "UPLOAD_FAILED");

				if (bmpUserBg != null) {
					if (uploadTime < 3) {
						uploadBgBitmap(bmpUserBg);
					}
				}
				break;

			// Saves the downloaded background as a JPEG at the fixed settings path, creating the
			// folder first, because saveBitmap only creates the file and not its parent folders.
			case WHAT_DOWNLOAD_USER_BG: 
				if (msg.obj != null) {
					Drawable dUserBg = (Drawable) msg.obj;
					String strPath = Environment.getExternalStorageDirectory() + "/fenbenex/bg";

					File fUserBgFolder = new File(strPath);
					if (!fUserBgFolder.exists()) {
						fUserBgFolder.mkdirs();
					}

					strPath = Environment.getExternalStorageDirectory() + "/fenbenex/bg/user_setting_bg.jpg";

					saveBitmap(strPath, Utils.drawableToBitmap(dUserBg));
				}
				break;

			// Rebuilds the ad pager from the list the worker posted.
			case MESSAGE_GET_ADS_SUCCESS:
				if (msg != null && msg.obj != null) {
					ArrayList<Adver> adverList = (ArrayList<Adver>) msg.obj;
					addAds(adverList);
				}
				break;

			// Voice comment succeeded. The comment bar is closed and reset to text mode, and a
			// comment is built locally from the server's audio path.
			case MESSAGE_COMMENT_ESSAY_BY_AUDIO:
				if (msg.obj != null) {
					llComment.setVisibility(View.GONE);
					setKeyboardToText();
					edtComment.setText("");
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Toast.makeText(HistoryDetailActivity1.this, getString(R.string.comment_success), Toast.LENGTH_SHORT)
							.show();

					@SuppressWarnings("unchecked")
					ArrayList<Voice> voices = (ArrayList<Voice>) msg.obj;

					// The audio value comes from the first Voice in the reply. It stays empty when
					// the list is null or empty.
					String audio = "";
					if (voices != null && voices.size() > 0) {
						audio = voices.get(0).getLatter_amr();
					}

					String userId = settings.getString("user_id", "");
					String userName = settings.getString("username", "");
					User user = new User();
					user.setUser_id(Integer.valueOf(userId));
					user.setUser_name(userName);

					Comment comment = new Comment();
					comment.setUser_info(user);
					comment.setComment_type("100");

					if(bFromComment){
						User toUser = actions.get(actPos).getBearobj().getReviews().get(commentPos).getUser_info();
						if(toUser != null){
							comment.setTo_user_info(toUser);
						}
					}
					comment.setComment_content("");
					comment.setAudio(audio);

					// 重命名语音的名字
					File file = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath + "latter.amr");
					if (file.exists()) {
						file.renameTo(new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath
								+ Util.toCharString("http://www.app.example/" + audio)));
					}

					file = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath + "latter.zip");
					if (file.exists()) {
						file.delete();
					}

					actions.get(actPos).getBearobj().getReviews().add(comment);

					adapter.notifyDataSetChanged();
				}
				break;
			// Delayed re-enable of the comment gate, posted one second after a text comment worker
			// finishes.
			case MESSAGE_ENABLE_COMMENT:
				if (!bComment) {
					bComment = true;
				}
				break;
			case MESSAGE_ENABLE_LIKE:
				if (!bLike) {
					bLike = true;
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:

			finish();
			break;
		case R.id.btn_action_comment_send:
			// Only non-blank text is sent, and only while bComment is true. The flag is cleared
			// before the worker starts, so a double tap sends once.
			if (edtComment.getText().toString().trim() != null && !edtComment.getText().toString().trim().equals("")
					&& bComment) {
				bComment = false;
				// The untrimmed text is sent, and actPos selects the action, so onActionClick must
				// already have run for the intended row.
				reviewEssay(actPos, edtComment.getText().toString());
				llComment.setVisibility(View.GONE);
				setKeyboardToText();
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		case R.id.btn_action_comment_voice:
			// 切换到录制语音
			setKeyboardToVoice();
			break;
		case R.id.btn_action_comment_keyboard:
			setKeyboardToText();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the text row back without toggling the soft keyboard. It is used when the overlay
	 * closes, and the keyboard is hidden separately there.
	 */
	private void resetKeyboard(){
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		nKeyBoardStatus = 0;
	}

	private void setKeyboardToText(){
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		// toggleSoftInput flips the current state, so this shows the keyboard when it is hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		nKeyBoardStatus = 0;
	}

	/**
	 * Switches to the hold-to-record row and hides the keyboard if it is active.
	 */
	private void setKeyboardToVoice(){
		llCommentSubText.setVisibility(View.GONE);
		llCommentSubVoice.setVisibility(View.VISIBLE);
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		nKeyBoardStatus = 1;
	}

	/**
	 * Finds the comment bar, its buttons and the list, and wires their listeners. The adapter is
	 * attached later, in initData.
	 */
	private void initComponent() {

		llComment = (LinearLayout) findViewById(R.id.ll_action_comment);
		// Tapping the dimmed comment overlay hides the keyboard and the bar. The listener hears
		// status 1 after 300 ms, once the bar has gone.
		llComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(llComment.getWindowToken(), 0);
				llComment.setVisibility(View.GONE);
				resetKeyboard();

				llComment.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mSoftKeyboardStatus != null) {
							mSoftKeyboardStatus.softKeyboardStatus(1);
						}						
					}
				}, 300);

			}

		});

		llCommentSubText = (LinearLayout)findViewById(R.id.ll_action_comment_sub_text);
		llCommentSubVoice = (LinearLayout)findViewById(R.id.ll_action_comment_sub_voice);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnComment = (Button) findViewById(R.id.btn_action_comment_send);
		btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);

		edtComment = (EditText) findViewById(R.id.et_action_comment_content);
		btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);
		btnCommentKeyBoard = (Button) findViewById(R.id.btn_action_comment_keyboard);
		btnCommentVoiceSend = (HoldDownButton) findViewById(R.id.btn_action_comment_voice_send);

		btnBack.setOnClickListener(this);

		btnComment.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentKeyBoard.setOnClickListener(this);
		// Press shows the recording popup, created on first use, which records latter.amr. Release
		// closes the popup, zips that file into latter.zip and uploads it for the action at
		// actPos.
		btnCommentVoiceSend.setOnHoldListener(new HoldDownButton.OnHoldListener() {
			@Override
			public void onUp(HoldDownButton view) {
				if (recordPop != null) {
					recordPop.dismiss();
				}

				String strZipName = "latter.zip";
				File zipFile = new File(Environment.getExternalStorageDirectory() + strUploadAudioFolderPath + strZipName);

				ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
				mUpPhotoFileNames.add("latter.amr");
				if (mUpPhotoFileNames.size() > 0)
					Compress.zipAmrDirectory(mUpPhotoFileNames, zipFile.getAbsolutePath(), Environment
							.getExternalStorageDirectory() + strUploadAudioFolderPath);

				reviewEssayByVoice(actPos, zipFile.getAbsolutePath());
			}

			@Override
			public void onDown(HoldDownButton view) {
				createPopIfNeed();
				recordPop.showAtLocation(HistoryDetailActivity1.this.getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
			}

		});

		// lvContent must exist before initAdverData adds the ad header to it.
		lvContent = (HistoryDetailPullListView) findViewById(R.id.x_list);
		initAdverData();
		// Both callbacks are empty, so pulling down or reaching the end triggers no request from
		// this screen.
		lvContent.setOnRefreshListener(new HistoryDetailPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}

		});

		// Notification row inflated with its own click handling and avatar, then hidden.
		LayoutInflater inflater = LayoutInflater.from(this);
		notiView = inflater.inflate(R.layout.row_friends_msgs, null);
		llNoti = (LinearLayout) notiView.findViewById(R.id.ll_friends_msgs);
		llNoti.setOnClickListener(this);
		tvNoNum = (TextView) notiView.findViewById(R.id.tv_msg_num);
		ivNotiAvatar = (ImageView) notiView.findViewById(R.id.iv_avatar);


		notiView.setVisibility(View.GONE);
	}

	/**
	 * Builds the ad header with a pager and a row of cursor dots. mAdvers and mAdverList start
	 * empty until addAds fills them.
	 */
	private void initAdverData(){
		
		View adverView = LayoutInflater.from(this).inflate(R.layout.item_of_collection_adver_simple, null);
		rlHeadAdv = (RelativeLayout) adverView.findViewById(R.id.rl_adver);
		llHeadAdvCursor = (LinearLayout) adverView.findViewById(R.id.ll_adver_cursor);
		vpAdver = (AdverViewPager) adverView.findViewById(R.id.vp_adver);

		mAdverList = new ArrayList<View>();
		mAdvers = new ArrayList<Adver>();
		mAdverAdpter = new AdverPagerAdapter(mAdverList);
		vpAdver.setAdapter(mAdverAdpter);
        vpAdver.setOnAdverClickListener(this);
        vpAdver.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int positon) {
				
				// Marks only the dot at the selected index. For example, with 3 ads and page 1
				// selected, dot 1 is highlighted and dots 0 and 2 are plain.
				for(int i = 0; i < llHeadAdvCursor.getChildCount(); i++){
					if(positon == i){
						llHeadAdvCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);
					}else{
						llHeadAdvCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int positon, float arg1, int arg2) {

			}
			
			@Override
			public void onPageScrollStateChanged(int positon) {

			}
		});
		
		// The header is added here, before initData sets the list adapter.
		lvContent.addHeaderView(adverView);
		lvContent.setHeaderView(adverView);
	}

	/**
	 * Sets up shared state: the adapter over actions, the paging cursors set to now, image cache
	 * options and the screen size used by the ads request.
	 */
	private void initData() {
		currentTime = System.currentTimeMillis();
		strUserBgPath = Environment.getExternalStorageDirectory() + "/fenbenex/bg/user_setting_bg.jpg";

		app = (MyApplication) getApplication();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		actions = new ArrayList<CommonData>();
		// The adapter gets the same actions list instance, so handler changes show after
		// notifyDataSetChanged, and it reports taps back through setListener(this).
		adapter = new HistoryDetailAdapter(this, android.R.layout.simple_list_item_1, actions, lvContent);
		adapter.setListener(this);
		lvContent.setAdapter(adapter);
		lvContent.dismissFooterView();
		newActionTime = System.currentTimeMillis();
		oldActionTime = System.currentTimeMillis();

		 mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
	                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		nScreenW = mDisplayMetrics.widthPixels;
		nScreenH = mDisplayMetrics.heightPixels;

		// The action id comes from the "common_data" extra. When the extra is absent, strActionId
		// stays null and string concatenation sends "null" in the detail URL.
		CommonData data = (CommonData)getIntent().getSerializableExtra("common_data");
		if(data != null){
			strActionId = data.getAction_id();
		}
	}

	private void loadData(boolean isRefresh, long newActionTime, long oldActionTime) {
		loadActionData(isRefresh, newActionTime, oldActionTime);
	}

	/**
	 * Fetches one page on a worker and always posts LOAD_ACTION_SUCCESS. A refresh is queued in
	 * threadList and starts only if nothing is queued; a non-refresh starts at once outside the
	 * queue.
	 */
	private void loadActionData(final boolean isRefresh, final long newActionTime, final long oldActionTime) {
		Log.i("ActionsActivity", "on loadData");
		final Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {

				ActionStruct objs;
				objs = getActionsFromServer(dataType, newActionTime, oldActionTime, actionDirection, PAGE_NUM,
						LIKE_NUMS, COMMENT_NUMS);

				// Any failed or empty result becomes null. The handler takes null as "no data",
				// still ends refreshing and calls startNext.
				if (objs == null || objs.getActions() == null || objs.getActions().size() == 0) {
					objs = null;
				}

				Message msg = mUIHandler.obtainMessage(LOAD_ACTION_SUCCESS);
				msg.obj = objs;
				msg.sendToTarget();
			}
		});
		if (!isRefresh) {
			loadThread.start();
		} else {
			// For example, two quick refreshes: the first starts and is stored at index 0, and the
			// second waits until the first reply's startNext removes index 0 and starts it.
			if (threadList.size() == 0) {
				loadThread.start();
			}
			threadList.add(loadThread);
		}
	}

	/**
	 * Loads the single action named by strActionId and reuses the list-load handler case, so the
	 * detail appears as a one-item list.
	 */
	private void loadActionDetail(final String strActionId) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				ActionStruct objs;
				objs = getActionDetail(strActionId);

				if (objs == null || objs.getActions() == null || objs.getActions().size() == 0) {
					objs = null;
				}

				Message msg = mUIHandler.obtainMessage(LOAD_ACTION_SUCCESS);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Blocking call for a worker thread. It returns the parsed struct on success and null
	 * otherwise, after posting a timeout or error message as a side effect.
	 */
	private ActionStruct getActionDetail(String strActionId){

		String token = settings.getString("token", "");

		String response = HttpUrlConnectionUtils.get("https://api.app.example/rest/index.php?ac=get_action_detail&token=" + token + "&action_id=" + strActionId, "");

		// An empty response is treated like a timeout. The timeout message here has no arg2, so
		// the list reset comes from the null load message that follows.
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {

			ObjectMapper mapper = new ObjectMapper();
			ActionStruct struct;

			try {
				struct = mapper.readValue(response, ActionStruct.class);

				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					return struct;
				} else {

					// arg2 = 2 tells the handler that this error came from a list load, so it also
					// clears the refresh queue and the loading state.
					Message msg = mUIHandler.obtainMessage(ERRORS);	
					msg.arg2 = 2;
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
		return null;
	}

	/**
	 * Blocking list request that carries the token, device fields, both cursors, the direction,
	 * the page and sample sizes, and the current gender and type filters.
	 */
	private ActionStruct getActionsFromServer(int data_type, long new_action_time, long old_action_time,
			int action_direction, int page_num, int like_nums, int comment_nums) {

		String token = settings.getString("token", "");
		
		String deviceId = settings.getString("deviceId", "");
		String devicetype = "android";

		String response = HttpUrlConnectionUtils.get("https://api.app.example/rest/index.php?ac=get_actions&token=" + token + "&deviceId=" + deviceId + "&device_type="
				+ devicetype + "&data_type=" + data_type + "&new_action_time=" + new_action_time + "&old_action_time=" + old_action_time
				+ "&action_direction=" + action_direction + "&page_num=" + page_num + "&like_nums=" + like_nums
				+ "&comment_nums=" + comment_nums + "&select_gender=" + nSelectGender + "&select_type=" + nSelectType, "");

		// arg2 = 2 makes the timeout case reset the list's loading state as well as show the
		// dialog.
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.arg2 = 2;
			msg.sendToTarget();
		} else {

			ObjectMapper mapper = new ObjectMapper();
			ActionStruct struct;

			try {
				struct = mapper.readValue(response, ActionStruct.class);

				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					return struct;
				} else {

					Message msg = mUIHandler.obtainMessage(ERRORS);	
					msg.arg2 = 2;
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
		return null;
	}

	/**
	 * Fetches the account's base info on a new thread and posts it under GET_BASE_MESSAGE_INFO on
	 * success. Timeouts post CONNECTION_TIME_OUT without arg2.
	 */
	private void getBaseInfo() {
		Log.i("ActionsActivity", "on getBaseInfo");
		new Thread(new Runnable() {
			@Override
			public void run() {

				String token = settings.getString("token", "");

				String response = HttpUrlConnectionUtils.get("https://api.app.example/rest/index.php?ac=getBaseInfo&token=" + token, "");

				if (response.equals("") || response.equals("connection_timed_out")) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {

					ObjectMapper mapper = new ObjectMapper();
					BaseInfoStruct struct;

					try {
						struct = mapper.readValue(response, BaseInfoStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());

						if (success) {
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
			}
		}).start();

	}

	/**
	 * Sends a like or unlike for the action at position. The worker maps the object and action
	 * type to a target type, then picks the target id.
	 */
	private void likeEssay(final int position) {

		Log.i("test actionFra", "position=" + position);

		if (actions == null || actions.get(position) == null || actions.get(position).getBearobj() == null) {

		} else {
			Log.i("test actionFra  2222", "position=" + position);

			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
					String token = settings.getString("token", "");

					String url = "";
					// Target ids by type: 1 is the collection id, 2 is the object id, 8 is the
					// item id and 9 is the acting member's user id. Any other type leaves url
					// empty, so no request is sent.
					int bearType = Integer.valueOf(actions.get(position).getBearobj_type());

					int actiontype = actions.get(position).getAction_type();
					int targetType = BearToTargetType.exchangeType(bearType, actiontype);

					// Like state is read before sending. If the user is already listed, 0 goes out
					// as action_type to undo the like; otherwise 1 adds it.
					int actionType = isLike(actions.get(position).getBearobj().getLike_users());
			
					String targetId = "";
					
					switch(targetType){
					case 1:
						if(actions.get(position).getBearobj().getCollection_info() != null){
							targetId = actions.get(position).getBearobj().getCollection_info().getCollection_id() + "";
							url = "https://api.app.example/rest/index.php?ac=user_action_like&token=" + token + "&target_id=" + targetId + "&target_type=" + targetType + "&action_type=" + actionType;

						}else {
							// An early return still runs the finally block, so the like gate
							// re-opens after one second.
							return;
						}
						break;
					case 2:
						targetId = actions.get(position).getBearobj().getId();
						url = "https://api.app.example/rest/index.php?ac=user_action_like&token=" + token + "&target_id=" + targetId + "&target_type=" + targetType + "&action_type=" + actionType;
						
						break;
					case 8:
						if(actions.get(position).getBearobj().getIteminfo() != null){
							targetId = actions.get(position).getBearobj().getIteminfo().getItem_id() + "";
							url = "https://api.app.example/rest/index.php?ac=user_action_like&token=" + token + "&target_id=" + targetId + "&target_type=" + targetType + "&action_type=" + actionType;

						}else {
							return;
						}
						
						break;
					case 9:
						if(actions.get(position) != null && actions.get(position).getAction_member() != null){
							targetId = actions.get(position).getAction_member().getUser_id() + "";
							url = "https://api.app.example/rest/index.php?ac=user_action_like&token=" + token + "&target_id=" + targetId + "&target_type=" + targetType + "&action_type=" + actionType;

						}else {
							return;
						}
						break;
					default:
						break;
					}

					
					if (url != "") {

						String response = HttpUrlConnectionUtils.get(url, "");

						if (response.equals("") || response.equals("connection_timed_out")) {
							mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();

							Message msg = mUIHandler.obtainMessage(MESSAGE_ENABLE_LIKE);
							mUIHandler.sendMessageDelayed(msg, 1000);
						} else {

							ObjectMapper mapper = new ObjectMapper();
							BaseStruct struct;

							try {
								struct = mapper.readValue(response, BaseStruct.class);
								if (Boolean.valueOf(struct.getSuccess())) {
									Message msg = mUIHandler.obtainMessage(Like_ESSAY_SUCCESS);
									msg.arg1 = position;
									msg.arg2 = actionType;
									msg.sendToTarget();
								} else {
									Message msg = mUIHandler.obtainMessage(ERRORS);
									msg.obj = struct;
									msg.sendToTarget();
								}


								Message msg = mUIHandler.obtainMessage(MESSAGE_ENABLE_LIKE);
								mUIHandler.sendMessageDelayed(msg, 1000);
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					} finally {
						mUIHandler.sendEmptyMessageDelayed(MESSAGE_ENABLE_LIKE, 1000);
					}
				}
			}).start();
		}
	}

	/**
	 * Sends a text comment on the action at position. Target selection matches likeEssay, and a
	 * reply to a comment appends "-" and the comment id, so target 42 and comment 7 give "42-7".
	 */
	private void reviewEssay(final int position, final String strComment) {
		if (actions == null || actions.get(position) == null || actions.get(position).getBearobj() == null) {

		} else {
			
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
					String token = settings.getString("token", "");

					String url = "";
					String response = "";

					String data = "";
					// Both type fields are turned into ints so that BearToTargetType can map the
					// pair to the server's target type.
					int bearType = Integer.valueOf(actions.get(position).getBearobj_type());
					int actionType = Integer.valueOf(actions.get(position).getAction_type());
					int targetType = BearToTargetType.exchangeType(bearType, actionType);

					String targetId = "";

					switch (targetType) {
					case 1:
						if (actions.get(position).getBearobj().getCollection_info() != null) {
							targetId = actions.get(position).getBearobj().getCollection_info().getCollection_id() + "";
							if (bFromComment) {
								int commentId = actions.get(position).getBearobj().getReviews().get(commentPos)
										.getComment_id();

								targetId = targetId + "-" + commentId;
							}
							url = "https://api.app.example/rest/index.php?ac=user_action_review";
						} else {
							return;
						}
						break;
					case 2:
						targetId = actions.get(position).getBearobj().getId();
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj().getReviews().get(commentPos)
									.getComment_id();

							targetId = targetId + "-" + commentId;
						}
						url = "https://api.app.example/rest/index.php?ac=user_action_review";
						
						break;
					case 9:
						if (actions.get(position) != null && actions.get(position).getAction_member() != null) {
							targetId = actions.get(position).getAction_member().getUser_id()+"";
							if (bFromComment) {
								int commentId = actions.get(position).getBearobj().getReviews().get(commentPos)
										.getComment_id();

								targetId = targetId + "-" + commentId;
							}
							url = "https://api.app.example/rest/index.php?ac=user_action_review";
						} else {
							return;
						}
						break;
					case 8:
						if (actions.get(position).getBearobj().getIteminfo() != null) {
							targetId = actions.get(position).getBearobj().getIteminfo().getItem_id() + "";

							if (bFromComment) {
								int commentId = actions.get(position).getBearobj().getReviews().get(commentPos)
										.getComment_id();

								targetId = targetId + "-" + commentId;
							}
							url = "https://api.app.example/rest/index.php?ac=user_action_review";
						} else {
							return;
						}
						break;
					default:
						break;
					}

					// 只有已知的目标类型才生成请求参数
					if (url != "") {
						UserActionReviewPar userActionReviewPar = new UserActionReviewPar();

						userActionReviewPar.setToken(token);
						userActionReviewPar.setTarget_type(targetType);
						userActionReviewPar.setTarget_id(targetId);
						userActionReviewPar.setContent(strComment);

						data = JsonUtils.genJson(userActionReviewPar);
					}

					Log.i(TAG, "url:" + url);
					if (url != "") {

						// An IOException from the post leaves response as "", which the next check
						// handles as a timeout.
						try {
							response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
						} catch (IOException e) {

							e.printStackTrace();
						}

						if (response.equals("") || response.equals("connection_timed_out")) {
							mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();

							Message msg = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mUIHandler.sendMessageDelayed(msg, 1000);
						} else {

							ObjectMapper mapper = new ObjectMapper();
							BaseStruct struct;

							try {
								struct = mapper.readValue(response, BaseStruct.class);

								if (Boolean.valueOf(struct.getSuccess())) {
									// The sent text rides along in msg.obj so the handler can
									// build the local comment without a server echo.
									Message msg = mUIHandler.obtainMessage(COMMENT_ESSAY_SUCCESS);
									msg.obj = strComment;
									msg.sendToTarget();
								} else {
									Message msg = mUIHandler.obtainMessage(ERRORS);
									msg.obj = struct;
									msg.sendToTarget();
								}


								Message msg = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
								mUIHandler.sendMessageDelayed(msg, 1000);
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					} finally {
						// Re-enables the comment gate one second after any outcome, early returns
						// included.
						mUIHandler.sendEmptyMessageDelayed(MESSAGE_ENABLE_COMMENT, 1000);
					}
				}
			}).start();
		}
	}

	/**
	 * Uploads latter.zip as a multipart "attachment" field, along with device fields from
	 * MyApplication. The target type comes from the single-argument exchangeType and covers types
	 * 1, 2 and 8.
	 */
	private void reviewEssayByVoice(final int position, final String strAudio) {
		if (actions == null || actions.get(position) == null || actions.get(position).getBearobj() == null) {

		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {

					String token = settings.getString("token", "");

					Map<String, String> userActionReviewPar = new HashMap<String, String>();

					userActionReviewPar.put("api_ver", MyApplication.api_ver);
					userActionReviewPar.put("device_type", "android");
					userActionReviewPar.put("device_id", MyApplication.deviceId);
					userActionReviewPar.put("push_token", MyApplication.pushToken);
					userActionReviewPar.put("online", String.valueOf(MyApplication.nOnline));
					userActionReviewPar.put("device_resolution", MyApplication.screenWidth + "_"
							+ MyApplication.screenHeight);// 设备分辨率（宽_高）

					String url = "";

					int bearType = Integer.valueOf(actions.get(position).getBearobj_type());
					// Only the object type is passed here, unlike the text path, which also passes
					// the action type.
					int targetType = BearToTargetType.exchangeType(bearType);
					String targetId = "";
					
					switch (targetType) {
					case 1:
						if (actions.get(position).getBearobj().getCollection_info() != null) {
							targetId = actions.get(position).getBearobj().getCollection_info().getCollection_id() + "";
							if(bFromComment){
								int commentId = actions.get(position).getBearobj().getReviews().get(commentPos).getComment_id();
								
								targetId = targetId + "-" + commentId;
							}
							url = "https://api.app.example/rest/index.php?ac=user_action_review";
						} else {
							return;
						}
						break;
					case 2:
						targetId = actions.get(position).getBearobj().getId();
						if(bFromComment){
							int commentId = actions.get(position).getBearobj().getReviews().get(commentPos).getComment_id();
							
							targetId = targetId + "-" + commentId;
						}
						url = "https://api.app.example/rest/index.php?ac=user_action_review";
						break;
					case 8:
						if (actions.get(position).getBearobj().getIteminfo() != null) {
							targetId = actions.get(position).getBearobj().getIteminfo().getItem_id() + "";
							if(bFromComment){
								int commentId = actions.get(position).getBearobj().getReviews().get(commentPos).getComment_id();
								
								targetId = targetId + "-" + commentId;
							}
							url = "https://api.app.example/rest/index.php?ac=user_action_review";
						} else {
							return;
						}
						break;
					default:
						break;
					}

					// The token and target fields are added only once a known target type has
					// produced a URL. Other types send nothing.
					if (url != "") {
						userActionReviewPar.put("token", token);
						userActionReviewPar.put("target_type", String.valueOf(targetType));
						userActionReviewPar.put("target_id", targetId);

						String response = new ImageUpload().postZip(url, userActionReviewPar, strAudio, "attachment");
						if (response.equals("") || response.equals("connection_timed_out")) {
							Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
							msg.sendToTarget();

						} else {
							ObjectMapper mapper = new ObjectMapper();
							ReviewbyVoiceStruct struct;

							try {
								struct = mapper.readValue(response, ReviewbyVoiceStruct.class);

								boolean success = Boolean.valueOf(struct.getSuccess());
								// On success, the server's audio list goes to
								// MESSAGE_COMMENT_ESSAY_BY_AUDIO, where its first entry gives the
								// stored audio path.
								if (success) {
									Message msg = mUIHandler.obtainMessage(MESSAGE_COMMENT_ESSAY_BY_AUDIO);
									msg.obj = struct.getAudio_list();
									msg.sendToTarget();
								}else{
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
					}

				}
			}).start();
		}
	}

	/**
	 * Fetches the profile of the saved user id on a new thread and posts it, or null, under
	 * WHAT_DID_LOAD_DATA.
	 */
	private void loadUserInfo() {
		Log.i("ActionsActivity", "on loadData");
		new Thread(new Runnable() {
			@Override
			public void run() {

				UserInfo objs;
				objs = getUserInfoFromServer(userId);
				if (objs != null) {
					Log.i("ActionsActivity", "on loadData username = " + objs.getUser_name());
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Blocking profile request with the screen resolution as "width_height", for example
	 * "1080_1920". It returns null on a timeout, a server error or a parse error.
	 */
	private UserInfo getUserInfoFromServer(String strUserId) {
		UserInfo userInfo = null;

		int screenWidth = MyApplication.screenWidth;
		int screenHeight = MyApplication.screenHeight;
		String device_resolution = screenWidth + "_" + screenHeight;

		String response = HttpUrlConnectionUtils.get("https://api.app.example/rest/index.php?ac=getUserInfo&user_id=" + strUserId
				+ "&device_resolution=" + device_resolution, "");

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
	 * Rebuilds the pager pages and cursor dots from adver. A null or empty list changes nothing.
	 */
	private void addAds(ArrayList<Adver> adver) {
		ImageView imgView;
		ImageView imgCursor;
		if (adver != null && adver.size() > 0) {

			rlHeadAdv.setVisibility(View.VISIBLE);
			mAdvers.clear();
			mAdverList.clear();
			// mAdvers now refers to the given list, so onAdverClick indexes match pager page
			// indexes.
			mAdvers = adver;
			llHeadAdvCursor.removeAllViews();

			for (int i = 0; i < adver.size(); ++i) {

				imgView = new ImageView(this);
				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				imgView.setTag(adver.get(i).getAd_info());				
				mAdverList.add(imgView);

				// Each page image loads from the server base path plus ad_image, using the memory
				// and disk caching options from initData.
				ImageLoader.getInstance().displayImage("http://www.app.example/" + adver.get(i).getAd_image(), imgView, mDisOptions);
				mAdverAdpter.notifyDataSetChanged();

				imgCursor = new ImageView(this);
				imgCursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				p.setMargins(7, 0, 7, 0);
				imgCursor.setLayoutParams(p);
				// The first dot starts selected to match the pager's initial page, and
				// onPageSelected moves the highlight after that.
				if(i == 0){
					imgCursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);
				}else{
					imgCursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);
				}
				llHeadAdvCursor.addView(imgCursor);
			}
		}


	}

	/**
	 * <p>保存Bitmap至指定路径</p>
	 * 
	 * @param strBmpPath	照片路径
	 * @param bitmap		照片
	 */
	private void saveBitmap(String strBmpPath, Bitmap bitmap) {

		// Writes bitmap as a JPEG at quality 100 to the given path, creating the file if needed.
		// The parent folder must already exist or the write fails with an IOException, which is
		// only printed.
		File fImage = new File(strBmpPath);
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

	/**
	 * Adapter callback for a like or comment on a whole action. bFromComment is cleared, so the
	 * next send targets the action itself.
	 */
	@Override
	public void onActionClick(int actionType, int postion) {
		bFromComment = false;
		if (actionType == ACTION_LIKE) {
			// A like starts only while bLike is true, and bLike is cleared right after, so taps
			// are ignored until MESSAGE_ENABLE_LIKE arrives.
			if (actions.get(postion) != null && actions.get(postion).getBearobj() != null && bLike) {
				likeEssay(postion);
				bLike = false;
			}
		} else if (actionType == ACTION_COMMENT) {
			if (mSoftKeyboardStatus != null) {
				mSoftKeyboardStatus.softKeyboardStatus(0);
			}
			// The draft is kept when reopening on the same action. It is cleared when moving to
			// another one, because actPos still holds the previous position until the end of this
			// method.
			if (actPos != postion) {
				edtComment.setText("");
			}
			edtComment.setHint("");

			// The bar is shown and the keyboard toggled after 300 ms, giving the listener's
			// status-0 change time to take effect first.
			llComment.postDelayed(new Runnable() {
				@Override
				public void run() {

					llComment.setVisibility(View.VISIBLE);
					edtComment.requestFocus();
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				}
			}, 300);
			
			
			actPos = postion;
		}
	}

	/**
	 * Adapter callback for replying to a comment. The hint becomes the reply label plus the
	 * commenter's name, and bFromComment is set even when the type is not a comment.
	 */
	@Override
	public void onActionClick(int actionType, int actPosition, int commentPosition) {
		String hint = "";
		
		// The chained checks avoid null access when the action, its object or its reviews are
		// missing. The hint then stays empty.
		if(actions != null && actions.size() > 0 && actions.get(actPosition) != null && actions.get(actPosition).getBearobj() != null && actions.get(actPosition).getBearobj().getReviews() != null 
				&& actions.get(actPosition).getBearobj().getReviews().size() > 0 &&  actions.get(actPosition).getBearobj().getReviews().get(commentPosition) != null){
			User toUser = actions.get(actPosition).getBearobj().getReviews().get(commentPosition).getUser_info();
			String toUserName = toUser.getUser_name();
			
			if(toUserName != null && !toUserName.equals("")){
				hint = getString(R.string.resay) + " " + toUserName + ":";
			}
			
		}
		
		edtComment.setHint(hint);
		bFromComment = true;

		if(actionType == ACTION_COMMENT){
			if (mSoftKeyboardStatus != null) {
				mSoftKeyboardStatus.softKeyboardStatus(0);
			}
			
			llComment.postDelayed(new Runnable() {
				@Override
				public void run() {

					llComment.setVisibility(View.VISIBLE);
					edtComment.requestFocus();
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	
				}
			}, 300);
			// The draft is always cleared for a reply, and both positions are stored for the send
			// and for the success case.
			edtComment.setText("");
			actPos = actPosition;
			commentPos = commentPosition;
		}
	}

	/**
	 * 开始下一条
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
	 * Returns ACT_LIEK when the saved user id matches a like user, else ACT_LIEK_CANCEL. For
	 * example, with users 12 and 30 and saved id "30" it returns 0, and with an empty list it
	 * returns 1.
	 */
	private int isLike(ArrayList<User> users) {
		if (users == null || users.size() == 0) {
			Log.i("test 空的", "isLike");
			return ACT_LIEK_CANCEL;
		}

		SharedPreferences pref = getSharedPreferences("settings", Context.MODE_PRIVATE);
		String userId = pref.getString("user_id", "");
		for (User user : users) {
			Log.i("test like user id", userId + "");
			// The empty check comes first so parseInt never sees "", which would throw
			// NumberFormatException.
			if (!userId.equals("") && user.getUser_id() == Integer.parseInt(userId)) {
				return ACT_LIEK;
			}
		}

		return ACT_LIEK_CANCEL;
	}

	/**
	 * Opens the system crop screen for uri with a 3:2 ratio and a 480x320 output. The result is
	 * written straight to fUserBg instead of being returned, and it arrives under
	 * REQUEST_CUT_IMAGE.
	 */
	public void startPhotoZoom(Uri uri) {
		this.fUserBg = new File(strUserBgPath);

		if (!fUserBg.exists()) {
			try {
				fUserBg.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);

		// outputX outputY 是裁剪后的宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);
		Log.i(TAG, "0002");
		intent.putExtra("output", Uri.fromFile(fUserBg));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);

		startActivityForResult(intent, REQUEST_CUT_IMAGE);
		Log.i(TAG, "0003");

	}

	/**
	 * Same JPEG write as the path version, with the target fixed to strUserBgPath.
	 */
	private void saveBitmap(Bitmap bitmap) {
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

	/**
	 * Removes every pending message code, including the one-second re-enable messages, so queued
	 * replies do not touch views after the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();

		if (mUIHandler != null) {
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(LOAD_ACTION_SUCCESS);
			mUIHandler.removeMessages(GET_BASE_MESSAGE_INFO);
			mUIHandler.removeMessages(Like_ESSAY_SUCCESS);
			mUIHandler.removeMessages(COMMENT_ESSAY_SUCCESS);
			mUIHandler.removeMessages(LOADMORE_ACTION_SUCCESS);
			mUIHandler.removeMessages(DOWNLOAD_LASTUSER_IMAGE);
			mUIHandler.removeMessages(UPLOAD_FAILED);
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA);
			mUIHandler.removeMessages(WHAT_DOWNLOAD_USER_BG);
			mUIHandler.removeMessages(MESSAGE_GET_ADS_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_COMMENT_ESSAY_BY_AUDIO);
			mUIHandler.removeMessages(MESSAGE_ENABLE_COMMENT);
			mUIHandler.removeMessages(MESSAGE_ENABLE_LIKE);
		}
	}

	/**
	 * <p>上传背景图</p>
	 * 
	 * @param bitmap 背景图	
	 */
	private void uploadBgBitmap(final Bitmap bitmap) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				String url = "https://api.app.example/rest/index.php?ac=profileSet";

				String token = settings.getString("token", "");
				Map<String, String> m = new HashMap<String, String>();
				m.put("token", token);

				String response = new ImageUpload().postImg(url, m, strUserBgPath, "user_bg_image");

				ObjectMapper mapper = new ObjectMapper();
				BaseStruct struct = null;

				boolean success = false;
				try {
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
				if (!success) {
					uploadTime++;

					Message msg = mUIHandler.obtainMessage(UPLOAD_FAILED);
					msg.sendToTarget();
				}
			}
		});

		thread.start();
	}

	/**
	 * Returns true only when the error code equals the one fixed token-error code.
	 */
	private boolean checkToken(String strErrorCode) {
		boolean bTokenError = false;
		if (strErrorCode.equals("GB2900520")) {

			bTokenError = true;
		}

		return bTokenError;
	}

	/**
	 * Ignores positions outside the pager's page count and ads with no ad_info; otherwise it opens
	 * ad_info as a URI with ACTION_VIEW.
	 */
	@Override
	public void onAdverClick(int position) {

		if(position < 0 || position >= mAdverAdpter.getCount()){
			return;
		}
		String strUri = mAdvers.get(position).getAd_info();
		if(strUri == null || strUri.equals("")){
			return;
		}

		Uri uri = Uri.parse(strUri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
		startActivity(intent);
	}

	/**
	 * Creates the voice player once, pointed at a fixed file under external storage.
	 */
	private void createPlayIfNeed(){
		if(voiceUtil == null){
			voiceUtil = new VoiceUtil(this);
			voiceUtil.setFilePath(Environment.getExternalStorageDirectory() + "/VoiceDemo/123.amr") ;
		}
	}

	/**
	 * Creates the recording popup once. Its folder and file name must match those that the hold
	 * button's release zips and uploads.
	 */
	private void createPopIfNeed(){
		if (recordPop == null) {
			View contentView = getLayoutInflater().inflate(R.layout.pop_record, null);
			VoiceImageView iv = (VoiceImageView) contentView.findViewById(R.id.foreground_image);
			recordPop = new RecordPopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, iv);
			recordPop.setmFolderPath(new File(Environment.getExternalStorageDirectory() + strUploadAudioFolderPath)
					.getAbsolutePath());
			recordPop.setmFileName("latter.amr");
		}
	}

	/**
	 * Callback for comment bar visibility: 0 before the bar opens, 1 after the overlay tap closes
	 * it.
	 */
	public interface SoftKeyboardStatus {
		void softKeyboardStatus(int nStatus);
	}

	/**
	 * Only one listener is kept, and setting a new one replaces the old.
	 */
	public void setSoftKeyboardStatus(SoftKeyboardStatus softKeyboardStatus) {
		this.mSoftKeyboardStatus = softKeyboardStatus;
	}


}
