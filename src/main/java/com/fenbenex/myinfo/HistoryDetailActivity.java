/*
 * Shows a single shared item in a pull-down list with an ad banner as its header, and lets the
 * user like it or comment on it by typing or by recording voice. Each network call runs on its own
 * new thread, parses the JSON reply with Jackson, and posts a Message to mUIHandler. The handler
 * runs on the main thread and is the only code that changes the list, the adapter and the comment
 * bar. onCreate must call initView before initData, because initData attaches the adapter to
 * lvContent. initData must run before getDataDetail, because it reads the target id and type from
 * the Intent. The actions list, actPos, commentPos, bFromComment and the bLike and bComment gates
 * are shared between the adapter callbacks, the worker threads and the handler.
 */
package com.fenbenex.myinfo;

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
import com.fenbenex.bean.DataDetailStruct;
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
import com.fenbenex.utils.DataDetailUtils;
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

/**
 * Serves as its own click listener for the back, send, voice and keyboard buttons, and as the
 * adapter's listener for like and comment taps. It also receives taps on ad pages from the banner
 * pager.
 */
public class HistoryDetailActivity extends BaseActivity implements
		View.OnClickListener, Constants, HistoryDetailAdapter.OnActionMoreClickListener,
		AdverViewPager.OnAdverClickListener {
	/**
	 * Tag used by the Log calls in the loading and parsing paths.
	 */
	private static final String TAG = "ActionsActivity";
	/**
	 * Values of actionType that onActionClick compares against to choose between a like and
	 * opening the comment bar.
	 */
	public static final int ACTION_LIKE = 0;
	public static final int ACTION_COMMENT = 1;
	public static final int ACT_LIEK = 0;
	public static final int ACT_LIEK_CANCEL = 1;

	/**
	 * Sent by loadUserInfo together with the UserInfo it fetched, or with null.
	 */
	private static final int WHAT_DID_LOAD_DATA = 11;

	/* 网络请求相关值 */
	private static final int CONNECTION_TIME_OUT = 0;
	/**
	 * Makes the handler show a generic response-error dialog.
	 */
	private static final int SERVER_RESPONSE_ERROR = 1;
	/**
	 * Carries the failed reply struct in obj. When arg2 is 2, the handler also resets the refresh
	 * queue and the list's loading state.
	 */
	private static final int ERRORS = 2;

	/* 后台线程吧数据传回接口标识 */

	private static final int LOAD_ACTION_SUCCESS = 4;
	private static final int GET_BASE_MESSAGE_INFO = 5;
	private static final int Like_ESSAY_SUCCESS = 6;
	private static final int COMMENT_ESSAY_SUCCESS = 7;
	private static final int LOADMORE_ACTION_SUCCESS = 8;
	private static final int DOWNLOAD_LASTUSER_IMAGE = 9;
	private static final int WHAT_DOWNLOAD_USER_BG = 15;
	private static final int MESSAGE_GET_ADS_SUCCESS = 16;
	private static final int UPLOAD_FAILED = 10;
	
	/**
	 * Posted when a voice comment upload succeeds. obj holds the returned Voice list.
	 */
	private static final int MESSAGE_COMMENT_ESSAY_BY_AUDIO = 17;
	/**
	 * Posted by getDataDetail with a one-item ActionStruct. The handler treats it exactly like
	 * LOAD_ACTION_SUCCESS.
	 */
	private static final int MESSAGE_GET_DATA_DETAIL = 18;

	/* 初始加载默认条数 */
	private static final int PAGE_NUM = 10;
	/**
	 * Sent as like_nums and comment_nums in the get_actions query, capping how many likers and
	 * comments come with each row.
	 */
	private static final int LIKE_NUMS = 10;
	private static final int COMMENT_NUMS = 10;
	/**
	 * These re-arm bComment and bLike. Worker threads post them 1000 ms after a parsed reply or a
	 * timeout, or at once when no request was made or the parsing failed.
	 */
	private static final int MESSAGE_ENABLE_COMMENT = 19;
	private static final int MESSAGE_ENABLE_LIKE = 20;
	/**
	 * Request code passed with the crop intent that startPhotoZoom launches.
	 */
	private static final int REQUEST_CUT_IMAGE = 134;

	/**
	 * mAdvers and mAdverList are kept index-aligned by addAds. onAdverClick uses the pager
	 * position to look up mAdvers.
	 */
	private ArrayList<Adver> mAdvers;
	private AdverPagerAdapter mAdverAdpter;
	private AdverViewPager vpAdver;
	private RelativeLayout rlHeadAdv;
	private List<View> mAdverList;
	private LinearLayout llHeadAdvCursor, llCommentSubText, llCommentSubVoice,
			llComment;
	/**
	 * Built once in initData and reused for every ad image that addAds loads.
	 */
	private DisplayImageOptions mDisOptions;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Filled in initData from the display metrics and sent as width and height in the ads query.
	 */
	private int nScreenW;
	private int nScreenH;

	private HistoryDetailPullListView lvContent;
	/**
	 * Callback that is told 0 just before the comment bar is opened and 1 about 300 ms after the
	 * bar is dismissed by a tap.
	 */
	public static interface SoftKeyboardStatus {
        public void softKeyboardStatus(int status);
    }
	private SoftKeyboardStatus mSoftKeyboardStatus;
	private View notiView;
	/**
	 * Rows backing the adapter. Only the handler adds or removes rows, but the worker threads read
	 * rows by position while they build requests.
	 */
	private ArrayList<CommonData> actions;
	private String strActionId;
	private BaseInfoStruct baseInfoStruct;
	private ImageView ivNotiAvatar;
	private LinearLayout llNoti;

	private MyApplication app;
	private SharedPreferences settings;
	private TextView tvNoNum;

	/**
	 * Set from the action_time of the first and last rows after a full load. oldActionTime moves
	 * to the last appended row after a load-more.
	 */
	private long newActionTime;
	private long oldActionTime;
	private HistoryDetailAdapter adapter;

	/**
	 * Filters stored by updaeData and sent as select_gender and select_type with every get_actions
	 * request.
	 */
	private int nSelectGender = 0;
	private int nSelectType = 0;

	/**
	 * Both stay 1 in this class. They are sent as data_type and action_direction.
	 */
	private int dataType = 1;
	private int actionDirection = 1;
	private Button btnBack;
	private Button btnComment;
	private Button btnCommentVoice;
	private HoldDownButton btnCommentVoiceSend;
	private Button btnCommentKeyBoard;
	private RecordPopupWindow recordPop;

	private VoiceUtil voiceUtil;
	private EditText edtComment;
	/**
	 * Index in actions of the row being commented on. It is set when the comment bar opens and
	 * read again when the reply arrives.
	 */
	private int actPos = 0;
	/**
	 * Index in that row's reviews of the comment being replied to. It is only meaningful while
	 * bFromComment is true.
	 */
	private int commentPos = 0;
	/**
	 * True when the comment answers an existing comment. The review methods then append
	 * "-commentId" to the target id, and the handler fills in the reply's to-user.
	 */
	private boolean bFromComment = false;

	private InputMethodManager imm;

	private String userId;

	/**
	 * FIFO queue of refresh threads. The head is the running one, or the one about to run; the
	 * threads behind it have not been started yet. startNext advances the queue.
	 */
	private ArrayList<Thread> threadList = new ArrayList<Thread>();

	private Bitmap bmpUserBg;
	private String strUserBgPath;

	/**
	 * Number of failed background uploads. It is incremented on the worker thread, and
	 * UPLOAD_FAILED retries only while it is below 3.
	 */
	private int uploadTime = 0;
	private long currentTime;
	private File fUserBg;
	/**
	 * Send gates. Each is cleared when a request starts and set again by MESSAGE_ENABLE_COMMENT or
	 * MESSAGE_ENABLE_LIKE, so a repeated tap cannot start a second request meanwhile.
	 */
	private boolean bComment = true;
	private boolean bLike = true;

	/**
	 * Sent as the type parameter of the ads query.
	 */
	private String strAdvType = "2";

	/**
	 * 0 while the text input row is shown, 1 while the hold-to-record row is shown.
	 */
	private int nKeyBoardStatus = 0;

	public static HistoryDetailActivity newInstance() {
		return new HistoryDetailActivity();
	}

	/**
	 * userId is read from the private "settings" preferences, and is an empty string when nothing
	 * is stored. loadUserInfo later uses it as the user_id query value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history_detail);
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		userId = settings.getString("user_id", "");

		initView();
		initData();
		getDataDetail(mTargetId, mTargetType);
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
	 * Runs getAds on a new thread, because HttpUrlConnectionUtils.get blocks until the server
	 * answers.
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
	 * Stores the filters and reloads from scratch, with both time bounds set to now. isRefresh is
	 * false, so the load thread starts at once instead of going through threadList.
	 */
	public void updaeData(int selectGender, int selectType) {
		this.nSelectGender = selectGender;
		this.nSelectType = selectType;
		loadData(false, System.currentTimeMillis(), System.currentTimeMillis());
	}

	/**
	 * Only the "connection_timed_out" sentinel is treated as a timeout here. An empty body goes to
	 * Jackson, whose exception is caught and printed. Nothing is posted when the reply reports
	 * failure or cannot be parsed, so the banner keeps whatever it already showed.
	 */
	private void getAds() {
		String response = HttpUrlConnectionUtils.get("https://api.appserver.example/rest/index.php?ac=other_ads_get&type="
				+ strAdvType + "&width=" + nScreenW
				+ "&height=" + nScreenH, "");
		if (response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				AdsStruct struct = mapper.readValue(response, AdsStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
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
	 * The send button works only for non-blank text and only while bComment is true. It then
	 * clears bComment, so a second tap does nothing until MESSAGE_ENABLE_COMMENT arrives. The
	 * untrimmed text is what gets sent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_action_comment_send:
			if (edtComment.getText().toString().trim() != null
					&& !edtComment.getText().toString().trim().equals("")
					&& bComment) {
				bComment = false;
				// actPos is fixed at this moment, but the handler reads actPos again when the
				// reply arrives.
				reviewEssay(actPos, edtComment.getText().toString());
				llComment.setVisibility(View.GONE);
				setKeyboardToText();
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		case R.id.btn_action_comment_voice:
			setKeyboardToVoice();
			break;
		case R.id.btn_action_comment_keyboard:
			setKeyboardToText();
			break;
		}
	}

	/**
	 * Same switch to the text row as setKeyboardToText, but without toggling the keyboard. It is
	 * used when a tap closes the bar, so the keyboard is not brought back.
	 */
	private void resetKeyboard() {
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		nKeyBoardStatus = 0;
	}

	/**
	 * toggleSoftInput flips the keyboard's state rather than forcing it open, so calling this
	 * while the keyboard is up hides it.
	 */
	private void setKeyboardToText() {
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		nKeyBoardStatus = 0;
	}

	/**
	 * Hides the keyboard before the hold-to-record row is used. The token comes from the view that
	 * currently has focus.
	 */
	private void setKeyboardToVoice() {

		llCommentSubText.setVisibility(View.GONE);
		llCommentSubVoice.setVisibility(View.VISIBLE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		nKeyBoardStatus = 1;
	}
	
	/**
	 * Finds the views and wires the listeners. lvContent must be found before initAdverData, which
	 * adds the banner header to it.
	 */
	private void initView() {
		llComment = (LinearLayout) findViewById(R.id.ll_action_comment);
		llComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(llComment.getWindowToken(), 0); //强制隐藏键盘
                llComment.setVisibility(View.GONE);
                resetKeyboard();
                // The callback is told 1 after the same 300 ms delay that onActionClick uses
                // before opening the bar, so the open and close notifications are symmetric.
                llComment.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        if(mSoftKeyboardStatus != null){
                            mSoftKeyboardStatus.softKeyboardStatus(1);
                        }
                    }
                    
                }
                , 300);
            }
            
        });
		llCommentSubText = (LinearLayout) findViewById(R.id.ll_action_comment_sub_text);
		llCommentSubVoice = (LinearLayout) findViewById(R.id.ll_action_comment_sub_voice);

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

		// Press shows the recording popup. Release closes it, zips the recording, and uploads the
		// zip as a voice comment on the row at actPos.
		btnCommentVoiceSend.setOnHoldListener(new HoldDownButton.OnHoldListener() {
			@Override
			public void onUp(HoldDownButton holdDownButton) {
				if (recordPop != null) {
					recordPop.dismiss();
				}
				// The popup records to latter.amr under strUploadAudioFolderPath, and the zip is
				// written next to it as latter.zip. The voice-comment handler renames the .amr
				// file and deletes the zip.
				String strZipName = "latter.zip";
				File zipFile = new File(
						Environment.getExternalStorageDirectory()
								+ strUploadAudioFolderPath + strZipName);
				ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
				mUpPhotoFileNames.add("latter.amr");
				if (mUpPhotoFileNames.size() > 0) {
					Compress.zipAmrDirectory(mUpPhotoFileNames,
							zipFile.getAbsolutePath(),
							Environment.getExternalStorageDirectory()
									+ strUploadAudioFolderPath);
				}
				reviewEssayByVoice(actPos, zipFile.getAbsolutePath());
			}

			@Override
			public void onDown(HoldDownButton holdDownButton) {
				// The popup is created once and then reused. It records into the folder and file
				// name set in createPopIfNeed.
				createPopIfNeed();
				recordPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});

		lvContent = (HistoryDetailPullListView) findViewById(R.id.x_list);
		initAdverData();

		// Both callbacks are empty, so pulling to refresh or scrolling to the end starts no
		// request from here.
		lvContent.setOnRefreshListener(new HistoryDetailPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});

		// Inflated and kept hidden. Its avatar view is the one that DOWNLOAD_LASTUSER_IMAGE
		// updates.
		notiView = LayoutInflater.from(this).inflate(R.layout.row_friends_msgs, null);
		llNoti = (LinearLayout) notiView.findViewById(R.id.ll_friends_msgs);
		llNoti.setOnClickListener(this);
		tvNoNum = (TextView) notiView.findViewById(R.id.tv_msg_num);
		ivNotiAvatar = (ImageView) notiView.findViewById(R.id.iv_avatar);
		notiView.setVisibility(View.GONE);
	}

	/**
	 * Builds the banner header: an ad pager plus a row of cursor dots. The view is added as a list
	 * header and also handed to the custom list's setHeaderView.
	 */
	private void initAdverData() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_of_collection_adver_simple, null);
		rlHeadAdv = (RelativeLayout) view.findViewById(R.id.rl_adver);
		llHeadAdvCursor = (LinearLayout) view.findViewById(R.id.ll_adver_cursor);
		vpAdver = (AdverViewPager) view.findViewById(R.id.vp_adver);
		mAdverList = new ArrayList<View>();
		mAdvers = new ArrayList<Adver>();
		mAdverAdpter = new AdverPagerAdapter(mAdverList);
		vpAdver.setAdapter(mAdverAdpter);
		vpAdver.setOnAdverClickListener(this);
		vpAdver.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Highlights the dot whose index equals the selected page. For example, with 3 ads and
			// page 1 selected, dot 1 gets the select drawable and dots 0 and 2 get the normal one.
			@Override
			public void onPageSelected(int positon) {
				for (int i = 0; i < llHeadAdvCursor.getChildCount(); i++) {
					if (positon == i) {
						llHeadAdvCursor.getChildAt(i).setBackgroundResource(
								R.drawable.iv_adver_recommendation_cursor_select);
					} else {
						llHeadAdvCursor.getChildAt(i).setBackgroundResource(
								R.drawable.iv_adver_recommendation_cursor_nor);
					}
				}
			}

			@Override
			public void onPageScrolled(int positon, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int positon) {
			}
		});
		lvContent.addHeaderView(view);
		lvContent.setHeaderView(view);
	}

	/**
	 * Must run after initView, because it hands lvContent to the adapter and to setAdapter.
	 */
	private void initData() {
		currentTime = System.currentTimeMillis();
		strUserBgPath = Environment.getExternalStorageDirectory()
				+ "/fenbenex/bg/user_setting_bg.jpg";
		app = (MyApplication) getApplication();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		actions = new ArrayList<CommonData>();

		// The adapter wraps the same actions list object. Changes to actions show up only after
		// notifyDataSetChanged.
		adapter = new HistoryDetailAdapter(HistoryDetailActivity.this,
				android.R.layout.simple_list_item_1, actions, lvContent);
		adapter.setListener(this);
		lvContent.setAdapter(adapter);

		lvContent.dismissFooterView();

		// Both bounds start at the current time and are replaced by row times once the first page
		// is handled.
		newActionTime = System.currentTimeMillis();
		oldActionTime = System.currentTimeMillis();

		// RGB_565 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888. It has no alpha
		// channel, which suits opaque banner images.
		mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		nScreenW = mDisplayMetrics.widthPixels;
		nScreenH = mDisplayMetrics.heightPixels;
		// getStringExtra returns null when the extra is absent. In that case the literal "null"
		// ends up in getDataDetail's query.
		mTargetId = this.getIntent().getStringExtra("target_id");
		mTargetType = this.getIntent().getIntExtra("target_type", 0);
	}

	/**
	 * Field initializers run at construction, before onCreate, so the values read in initData
	 * always replace these defaults.
	 */
	private String mTargetId = "";
	private int mTargetType = 0;
	

	/**
	 * Fetches one item by data_type and data_id. It wraps the converted item in a one-row
	 * ActionStruct so that the handler can reuse the list-load path. An empty or timed-out reply
	 * shows the timeout dialog without arg2, so the refresh queue is left alone. Parse errors are
	 * only printed.
	 */
	private void getDataDetail(final String targetId,
			final int targetType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = HttpUrlConnectionUtils.get("https://api.appserver.example/rest/index.php?ac="
						+ "data_detail&app_type=2" + "&data_type="
						+ targetType + "&data_id=" + targetId, "");
				if (response.equals("") || response.equals("connection_timed_out")) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					try {
						DataDetailStruct struct = mapper.readValue(response, DataDetailStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						if (success) {
							Message msg = mUIHandler.obtainMessage(MESSAGE_GET_DATA_DETAIL);
							ActionStruct actionStruct = new ActionStruct();
							// Because there is a single row, the handler sees fewer than PAGE_NUM
							// rows and switches the list to NO_LOADING.
							ArrayList<CommonData> cDatas = new ArrayList<CommonData>();
							CommonData cData = DataDetailUtils.changeToCommonData(struct.getData_interaction());
							cDatas.add(cData);
							actionStruct.setActions(cDatas);
							msg.obj = actionStruct;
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
			}
		}).start();
	}

	/**
	 * Kept as the single entry point for list loads, so callers do not depend on which loader is
	 * used.
	 */
	private void loadData(boolean isRefresh,
			long newActionTime, long oldActionTime) {
		loadActionData(isRefresh, newActionTime, oldActionTime);
	}

	/**
	 * When isRefresh is false, the thread starts immediately. When it is true, the thread is
	 * queued and starts only if the queue was empty. Example: two quick refreshes give the queue
	 * [A, B] with only A running. Handling A's result calls startNext, which drops A and starts B.
	 */
	private void loadActionData(final boolean isRefresh,
			final long newActionTime, final long oldActionTime) {
		Log.i(TAG, "on loadData");

		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ActionStruct objs = getActionsFromServer(dataType, newActionTime,
						oldActionTime, actionDirection, PAGE_NUM, LIKE_NUMS,
						COMMENT_NUMS);
				// A non-null reply without rows is turned into null, so the handler takes its "no
				// data" branch. A null reply means an error message was already posted by
				// getActionsFromServer.
				if (objs != null
						&& (objs == null || objs.getActions() == null || objs
								.getActions().size() == 0)) {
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
			// queue refreshes so that only one request runs at a time
			if (threadList.size() == 0) {
				loadThread.start();
			}
			threadList.add(loadThread);
		}

	}

	/**
	 * Loads a single action by id and feeds it through the same LOAD_ACTION_SUCCESS handling as a
	 * full page, including the empty-to-null rule.
	 */
	private void loadActionDetail(final String actionId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ActionStruct objs = getActionDetail(actionId);
				if (objs != null
						&& (objs == null || objs.getActions() == null || objs
								.getActions().size() == 0)) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(LOAD_ACTION_SUCCESS);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is being built on the
	 * main thread, so it is bound to the main looper. That is why every message below may touch
	 * views and the actions list.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_LASTUSER_IMAGE:
				// A null drawable falls back to the launcher icon.
				Drawable drawable = (Drawable) msg.obj;
				if (drawable != null) {
					ivNotiAvatar.setImageDrawable(drawable);
				} else {
					ivNotiAvatar.setImageResource(R.drawable.ic_launcher);
				}
				break;
			// Replaces the list contents with the new rows. For example, 1 row from getDataDetail
			// is fewer than PAGE_NUM, so loading is switched off. Ten rows keep the list in
			// LOADING_ABLE.
			case LOAD_ACTION_SUCCESS:
			case MESSAGE_GET_DATA_DETAIL:
				if (msg.obj != null) {

					ActionStruct struct = (ActionStruct) msg.obj;

					ArrayList<CommonData> datas = struct.getActions();

					actions.clear();
					if (datas.size() < PAGE_NUM) {
						Log.v(TAG, "datas size<10");
						lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
						lvContent.setLoadAble();
					} else {
						Log.v(TAG, "datas size>=10");
						lvContent.setLoading();
						lvContent.setLoadState(HistoryDetailPullListView.LOADING_ABLE);
					}

					if (datas.size() > 0) {
						// action_time is parsed as a number. The first row becomes newActionTime
						// and the last row becomes oldActionTime, and these bound the next
						// request.
						newActionTime = Long.valueOf(datas.get(0).getAction_time());
						oldActionTime = Long.valueOf(datas.get(datas.size() - 1)
								.getAction_time());
					}

					actions.addAll(datas);

					adapter.notifyDataSetChanged();

					// The user's base info is copied to the application object only when the reply
					// carries it, so a reply without it keeps the previous copy.
					BaseInfoStruct baseInfoStruct = struct.getUser_baseinfo();
					if (baseInfoStruct != null) {
						app.baseInfoStruct = baseInfoStruct;
					}
				} else {
					lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
					lvContent.setLoadAble();
					adapter.notifyDataSetChanged();
				}
				lvContent.refreshComplete();
				// Lets the next queued refresh thread run now that this result has been applied.
				startNext();

				break;

			case Like_ESSAY_SUCCESS:
				// arg1 is the row index and arg2 is the value isLike returned: 1 added a like,
				// anything else cancelled one.
				int postion = msg.arg1;
				int actionType = msg.arg2;
				if (actions.get(postion) != null
						&& actions.get(postion).getBearobj() != null) {
					String userId = settings.getString("user_id", "");
					String userName = settings.getString("username", "");
					CommonData data = actions.get(postion);
					BearObj obj = data.getBearobj();
					ArrayList<User> likeUsers = obj.getLike_users();
					if (actionType == 1) { // 赞
						obj.setLike_num(obj.getLike_num() + 1);
						User user = new User();
						// The stored user_id must be numeric here. Integer.valueOf throws when it
						// is empty or contains other characters.
						user.setUser_id(Integer.valueOf(userId));
						user.setUser_name(userName);
						// Creates and attaches a like list when the row has none, so the first
						// like still shows.
						if (likeUsers == null) {
							likeUsers = new ArrayList<User>();
							obj.setLike_users(likeUsers);
						}
						likeUsers.add(user);
					} else { // 取消赞
						obj.setLike_num(obj.getLike_num() - 1);
						if (likeUsers != null) {
							for (int i = 0; i < likeUsers.size(); i++) {
								if (likeUsers.get(i).getUser_id() == Integer
										.valueOf(userId)) {
									likeUsers.remove(i);
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			// obj is the text that was sent. The local copy is typed "001", while voice comments
			// use "100".
			case COMMENT_ESSAY_SUCCESS:
				if (msg.obj != null) {
					edtComment.setText("");
					Toast.makeText(HistoryDetailActivity.this, "评论成功",
							Toast.LENGTH_SHORT).show();
					String content = (String) msg.obj;
					String userId = settings.getString("user_id", "");
					String userName = settings.getString("username", "");
					User user = new User();
					user.setUser_id(Integer.valueOf(userId));
					user.setUser_name(userName);
					Comment comment = new Comment();
					comment.setUser_info(user);
					comment.setComment_type("001");
					// actPos and commentPos are read now, not when the comment was sent, so they
					// must still point at the commented row and at the replied-to comment.
					if (bFromComment) {
						User toUser = actions.get(actPos).getBearobj()
								.getReviews().get(commentPos).getUser_info();
						if (toUser != null) {
							comment.setTo_user_info(toUser);
						}
					}
					comment.setComment_content(content + "");
					// The row's reviews list must already exist, because the new comment is
					// appended to it in place.
					actions.get(actPos).getBearobj().getReviews().add(comment);
					adapter.notifyDataSetChanged();
				}
				break;
			// Rows listed in update_actions are matched by action_id. A data_type of "1" replaces
			// the row in place; any other value removes it. The new rows are then appended, and
			// the page-size rule decides whether more can be loaded.
			case LOADMORE_ACTION_SUCCESS:
				if (msg.obj != null) {
					ActionStruct struct = (ActionStruct) msg.obj;
					ArrayList<CommonData> updates = struct.getUpdate_actions();
					if (updates != null) {
						for (CommonData common : updates) {
							for (int i = 0; i < actions.size(); i++) {
								if (actions.get(i).getAction_id()
										.equals(common.getAction_id())) {
									if ("1".equals(common.getData_type())) {
										actions.remove(i);
										actions.add(i, common);
									} else {
										actions.remove(i);
									}
								}
							}
						}
					}
					ArrayList<CommonData> datas = struct.getActions();
					if (datas != null && datas.size() > 0) {
						actions.addAll(datas);
					}
					if (datas != null && datas.size() >= PAGE_NUM) {
						lvContent.setLoading();
						lvContent.setLoadState(HistoryDetailPullListView.LOADING_ABLE);
					} else {
						lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
						lvContent.setLoadAble();
					}
					if (datas.size() > 0) {
						// Only oldActionTime advances on a load-more. newActionTime still marks
						// the newest row from the last full load.
						oldActionTime = Long.valueOf(datas.get(datas.size() - 1)
								.getAction_time());
					}
					adapter.notifyDataSetChanged();
				} else {
					lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
					lvContent.setLoadAble();
				}
				startNext();
				break;
			// Creates the folder if needed, then overwrites the same file that strUserBgPath
			// names, as a JPEG at quality 100.
			case WHAT_DOWNLOAD_USER_BG:
				if (msg.obj != null) {
					Drawable userBg = (Drawable) msg.obj;
					String bgDirPath = Environment.getExternalStorageDirectory()
							+ "/fenbenex/bg";
					File bgDirFile = new File(bgDirPath);
					if (!bgDirFile.exists()) {
						bgDirFile.mkdirs();
					}
					String bgPath = Environment.getExternalStorageDirectory()
							+ "/fenbenex/bg/user_setting_bg.jpg";
					saveBitmap(bgPath, Utils.drawableToBitmap(userBg));
				}
				break;

			case CONNECTION_TIME_OUT:
				// Only getActionsFromServer sets arg2 to 2. Clearing the queue drops any refresh
				// threads that were waiting, and the list's spinner and loading state are reset.
				if (msg.arg2 == 2) {
					threadList.clear();
					lvContent.setLoadAble();
					lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
					lvContent.refreshComplete();
				}
				TimeoutErrorDialog.showTimeoutError(HistoryDetailActivity.this);
				break;
			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(HistoryDetailActivity.this, R.string.tips,
						R.string.response_data_error);
				break;
			case ERRORS:
				if (msg.arg2 == 2) {
					threadList.clear();
					lvContent.setLoadAble();
					lvContent.setLoadState(HistoryDetailPullListView.NO_LOADING);
					lvContent.refreshComplete();
				}
				// Any exception here, including a failed cast of obj, is swallowed, so no dialog
				// appears in that case.
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(HistoryDetailActivity.this, struct);
					}
				} catch (Exception e) {

				}

				break;
			case UPLOAD_FAILED:
				Log.i("test error", "UPLOAD_FAILED");
				// Retries while fewer than 3 attempts have failed. The first failure sets
				// uploadTime to 1 and retries, the second sets it to 2 and retries, and the third
				// sets it to 3 and stops. That makes three attempts in all.
				if (bmpUserBg != null && uploadTime < 3) {
					uploadBgBitmap(bmpUserBg);
				}
				break;
			case MESSAGE_GET_ADS_SUCCESS:
				if (msg != null && msg.obj != null) {
					ArrayList<Adver> advers = (ArrayList<Adver>) msg.obj;
					addAds(advers);
				}
				break;
			// Closes the comment bar, resets it to text mode, and appends a local comment typed
			// "100". Its audio field holds the path the server returned, so the new comment can be
			// played without a reload.
			case MESSAGE_COMMENT_ESSAY_BY_AUDIO:
				if (msg.obj != null) {
					llComment.setVisibility(View.GONE);
					setKeyboardToText();
					edtComment.setText("");
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Toast.makeText(HistoryDetailActivity.this,
							getString(R.string.comment_success), Toast.LENGTH_SHORT)
							.show();
					ArrayList<Voice> voices = (ArrayList<Voice>) msg.obj;
					String audio = "";
					// An empty or null Voice list leaves the audio path empty.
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
					if (bFromComment) {
						User toUser = actions.get(actPos).getBearobj()
								.getReviews().get(commentPos).getUser_info();
						if (toUser != null) {
							comment.setTo_user_info(toUser);
						}
					}
					comment.setComment_content("");
					comment.setAudio(audio);
					// rename the recording to its cache name so playback finds it locally
					File file = new File(Environment.getExternalStorageDirectory(),
							strUploadAudioFolderPath + "latter.amr");
					if (file.exists()) {
						file.renameTo(new File(Environment.getExternalStorageDirectory(),
								strUploadAudioFolderPath + Util.toCharString("http://www.appserver.example/" + audio)));
					}
					// The zip is only needed for the upload and is deleted once the server has
					// accepted it.
					File file2 = new File(Environment.getExternalStorageDirectory(),
							strUploadAudioFolderPath + "latter.zip");
					if (file2.exists()) {
						file2.delete();
					}
					actions.get(actPos).getBearobj().getReviews().add(comment);					
					adapter.notifyDataSetChanged();
				}
				break;
			case MESSAGE_ENABLE_COMMENT:
				// Re-arms sending. This arrives 1000 ms after a parsed reply or a timeout, or at
				// once after a parse error or when no request was made.
				if (!bComment) {
					bComment = true;
				}
				break;
			case MESSAGE_ENABLE_LIKE:
				if (!bLike) {
					bLike = true;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the struct only on success. Every other outcome posts its own message and returns
	 * null. The timeout message here has no arg2, so the refresh queue is not cleared.
	 */
	private ActionStruct getActionDetail(String actionId) {
		String token = settings.getString("token", "");
		String response = HttpUrlConnectionUtils.get("https://api.appserver.example/rest/index.php?ac="
				+ "get_action_detail" + "&token=" + token + "&action_id=" + actionId,
				"");
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ActionStruct struct = mapper.readValue(response, ActionStruct.class);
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
	 * With the defaults, the query carries data_type=1, action_direction=1, page_num=10,
	 * like_nums=10, comment_nums=10, select_gender=0 and select_type=0. token and deviceId are
	 * empty when nothing is stored.
	 */
	private ActionStruct getActionsFromServer(int data_type,
			long new_action_time, long old_action_time, int action_direction,
			int page_num, int like_nums, int comment_nums) {
		// 发送获取页面条目数据的请求
		String token = settings.getString("token", "");
		String deviceId = settings.getString("deviceId", "");
		String deviceType = "android";
		String response = HttpUrlConnectionUtils.get("https://api.appserver.example/rest/index.php?ac="
				+ "get_actions" + "&token=" + token + "&deviceId=" + deviceId
				+ "&device_type=" + deviceType + "&data_type=" + data_type
				+ "&new_action_time=" + new_action_time + "&old_action_time="
				+ old_action_time + "&action_direction=" + action_direction + "&page_num="
				+ page_num + "&like_nums=" + like_nums + "&comment_nums=" + comment_nums
				+ "&select_gender=" + nSelectGender + "&select_type=" + nSelectType, "");
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			// arg2 set to 2 tells the handler to clear threadList and stop the refresh spinner.
			msg.arg2 = 2;
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ActionStruct struct = mapper.readValue(response, ActionStruct.class);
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
	 * Fetches the base info on a new thread. On success it posts the struct as
	 * GET_BASE_MESSAGE_INFO; on failure or a parse error nothing is posted.
	 */
	private void getBaseInfo() {
		Log.i(TAG, "on getBaseInfo");

		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = settings.getString("token", "");
				String response = HttpUrlConnectionUtils.get("https://api.appserver.example/rest/index.php?ac="
						+ "getBaseInfo" + "&token=" + token, "");
				if (response.equals("") || response.equals("connection_timed_out")) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseInfoStruct struct = mapper.readValue(response,
								BaseInfoStruct.class);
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
	 * position must be a valid index, because actions.get throws on an out-of-range index rather
	 * than returning null. The worker reads the row while the main thread owns the list.
	 */
	private void likeEssay(final int position) {
		Log.i("test actionFra", "position=" + position);
		if (actions != null && actions.get(position) != null
				&& actions.get(position).getBearobj() != null) {
			Log.i("test actionFra  2222", "position=" + position);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String token = settings.getString("token", "");
					String url = "";
					// The target type comes from BearToTargetType.exchangeType, using the row's
					// bearobj type and its action type. The switch then picks where the target id
					// comes from: 1 collection id, 2 the bearobj id, 8 item id, 9 the acting
					// member's user id, 10 funcinfo id.
					int bearType = Integer.valueOf(actions.get(position)
							.getBearobj_type());
					int actiontype = actions.get(position).getAction_type();
					int targetType = BearToTargetType.exchangeType(bearType,
							actiontype);

					// isLike returns 1 when the current user is not yet among the likers and 0
					// when they are. The value is sent as action_type and passed on to the
					// handler.
					int actionType = isLike(actions.get(position).getBearobj()
							.getLike_users());
					switch (targetType) {
					case 1:
						if (actions.get(position).getBearobj().getCollection_info() != null) {
							String targetId = actions.get(position).getBearobj()
									.getCollection_info().getCollection_id()
									+ "";
							url = "https://api.appserver.example/rest/index.php?ac=user_action_like"
									+ "&token=" + token
									+ "&target_id=" + targetId + "&target_type="
									+ targetType + "&action_type="
									+ actionType;
						} else {
							break;
						}
						break;
					case 2: {
						String targetId = actions.get(position).getBearobj().getId();
						url = "https://api.appserver.example/rest/index.php?ac=user_action_like"
								+ "&token=" + token
								+ "&target_id=" + targetId + "&target_type=" + targetType
								+ "&action_type=" + actionType;
						break;
					}
					case 8:
						if (actions.get(position).getBearobj().getIteminfo() != null) {
							String targetId = actions.get(position).getBearobj()
									.getIteminfo().getItem_id()
									+ "";
							url = "https://api.appserver.example/rest/index.php?ac=user_action_like"
									+ "&token=" + token
									+ "&target_id=" + targetId + "&target_type="
									+ targetType + "&action_type="
									+ actionType;
						} else {
							break;
						}
						break;
					case 9:
						if (actions.get(position) != null
								&& actions.get(position).getAction_member() != null) {
							String targetId = actions.get(position)
									.getAction_member().getUser_id()
									+ "";
							url = "https://api.appserver.example/rest/index.php?ac=user_action_like"
									+ "&token=" + token
									+ "&target_id=" + targetId + "&target_type="
									+ targetType + "&action_type="
									+ actionType;
						} else {
							break;
						}
						break;
					case 10:
						if (actions.get(position) == null
								|| actions.get(position).getBearobj() == null
								|| actions.get(position).getBearobj().getFuncinfo() == null) {
							break;
						}
						String targetId = actions.get(position).getBearobj()
								.getFuncinfo().getId()
								+ "";
						url = "https://api.appserver.example/rest/index.php?ac=user_action_like"
								+ "&token=" + token
								+ "&target_id=" + targetId + "&target_type=" + targetType
								+ "&action_type=" + actionType;
						break;

					default:
						break;
					}
					// Comparing by reference works here because url still holds the same interned
					// "" literal when no case assigned it. In that case no request is made and the
					// like gate is re-armed at once.
					if (url != "") {
						String response = HttpUrlConnectionUtils.get(url, "");
						if (response.equals("")
								|| response
										.equals("connection_timed_out")) {
							// After a timeout the gate reopens 1000 ms later, so the user can try
							// again.
							mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
							Message msg = mUIHandler.obtainMessage(MESSAGE_ENABLE_LIKE);
							mUIHandler.sendMessageDelayed(msg, 1000);
						} else {
							ObjectMapper mapper = new ObjectMapper();
							try {
								BaseStruct struct = mapper.readValue(response,
										BaseStruct.class);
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
								// Re-armed after any parsed reply, successful or not, so a failed
								// like can be retried after a second.
								Message msg = mUIHandler.obtainMessage(MESSAGE_ENABLE_LIKE);
								mUIHandler.sendMessageDelayed(msg, 1000);
							} catch (JsonParseException e) {
								e.printStackTrace();
								mUIHandler.obtainMessage(MESSAGE_ENABLE_LIKE).sendToTarget();
							} catch (JsonMappingException e) {
								e.printStackTrace();
								mUIHandler.obtainMessage(MESSAGE_ENABLE_LIKE).sendToTarget();
							} catch (IOException e) {
								e.printStackTrace();
								mUIHandler.obtainMessage(MESSAGE_ENABLE_LIKE).sendToTarget();
							}
						}
					} else {
						mUIHandler.obtainMessage(MESSAGE_ENABLE_LIKE).sendToTarget();
					}
				}
			}).start();
		}
	}

	/**
	 * Sends a text comment as a JSON POST. When bFromComment is set, the target id becomes
	 * "id-commentId"; for example, item 42 answering comment 7 sends "42-7".
	 */
	private void reviewEssay(final int position, final String content) {
		if (actions != null && actions.get(position) != null
				&& actions.get(position).getBearobj() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					String token = settings.getString("token", "");
					String response = "";
					String data = "";
					String url = "";
					int bearType = Integer.valueOf(actions.get(position)
							.getBearobj_type());
					int actionType = Integer.valueOf(actions.get(position)
							.getAction_type());
					int targetType = BearToTargetType.exchangeType(bearType,
							actionType);

					switch (targetType) {
					case 1:
						if (actions.get(position).getBearobj().getCollection_info() != null) {
							String targetId = actions.get(position).getBearobj()
									.getCollection_info().getCollection_id()
									+ "";
							if (bFromComment) {
								int commentId = actions.get(position).getBearobj()
										.getReviews().get(commentPos)
										.getComment_id();
								targetId = targetId + "-" + commentId;
							}
							UserActionReviewPar userActionReviewPar = new UserActionReviewPar();
							userActionReviewPar.setToken(token);
							userActionReviewPar.setTarget_type(targetType);
							userActionReviewPar.setTarget_id(targetId);
							userActionReviewPar.setContent(content);
							data = JsonUtils.genJson(userActionReviewPar);
							url = "https://api.appserver.example/rest/index.php?ac=user_action_review";
						} else {
							break;
						}
						break;
					case 2:
						String targetId = actions.get(position).getBearobj().getId();
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos).getComment_id();
							targetId = targetId + "-" + commentId;
						}
						UserActionReviewPar userActionReviewPar = new UserActionReviewPar();
						userActionReviewPar.setToken(token);
						userActionReviewPar.setTarget_type(targetType);
						userActionReviewPar.setTarget_id(targetId);
						userActionReviewPar.setContent(content);
						data = JsonUtils.genJson(userActionReviewPar);
						url = "https://api.appserver.example/rest/index.php?ac=user_action_review";
						break;

					case 8:
						if (actions.get(position).getBearobj().getIteminfo() != null) {
							String targetId2 = actions.get(position).getBearobj()
									.getIteminfo().getItem_id()
									+ "";
							if (bFromComment) {
								int commentId = actions.get(position).getBearobj()
										.getReviews().get(commentPos)
										.getComment_id();
								targetId2 = targetId2 + "-" + commentId;
							}
							UserActionReviewPar userActionReviewPar8 = new UserActionReviewPar();
							userActionReviewPar8.setToken(token);
							userActionReviewPar8.setTarget_type(targetType);
							userActionReviewPar8.setTarget_id(targetId2);
							userActionReviewPar8.setContent(content);
							data = JsonUtils.genJson(userActionReviewPar8);
							url = "https://api.appserver.example/rest/index.php?ac=user_action_review";
						} else {
							break;
						}
						break;
					case 9:
						if (actions.get(position) != null
								&& actions.get(position).getAction_member() != null) {
							String targetId9 = actions.get(position)
									.getAction_member().getUser_id()
									+ "";
							if (bFromComment) {
								int commentId = actions.get(position).getBearobj()
										.getReviews().get(commentPos)
										.getComment_id();
								targetId9 = targetId9 + "-" + commentId;
							}
							UserActionReviewPar userActionReviewPar9 = new UserActionReviewPar();
							userActionReviewPar9.setToken(token);
							userActionReviewPar9.setTarget_type(targetType);
							userActionReviewPar9.setTarget_id(targetId9);
							userActionReviewPar9.setContent(content);
							data = JsonUtils.genJson(userActionReviewPar9);
							url = "https://api.appserver.example/rest/index.php?ac=user_action_review";
						} else {
							break;
						}
						break;
					case 10:
						if (actions.get(position) == null
								|| actions.get(position).getBearobj() == null
								|| actions.get(position).getBearobj().getFuncinfo() == null) {
							break;
						}
						String targetId10 = actions.get(position).getBearobj()
								.getFuncinfo().getId()
								+ "";
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos).getComment_id();
							targetId10 = targetId10 + "-" + commentId;
						}
						UserActionReviewPar userActionReviewPar10 = new UserActionReviewPar();
						userActionReviewPar10.setToken(token);
						userActionReviewPar10.setTarget_type(targetType);
						userActionReviewPar10.setTarget_id(targetId10);
						userActionReviewPar10.setContent(content);
						data = JsonUtils.genJson(userActionReviewPar10);
						url = "https://api.appserver.example/rest/index.php?ac=user_action_review";
						break;
					default:
						break;
					}
					Log.i(TAG, "url:" + url);
					// When no case produced a URL, the comment gate is re-armed at once, because
					// no reply will arrive to do it.
					if (url != "") {
						try {
							response = HttpUrlConnectionUtils.post(url, data,
									"application/json;charset=UTF-8");
						} catch (IOException e) {
							e.printStackTrace();
						}
						// An IOException from post leaves response as "", so it is treated as a
						// timeout.
						if (response.equals("")
								|| response
										.equals("connection_timed_out")) {
							mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
							Message msg = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mUIHandler.sendMessageDelayed(msg, 1000);
						} else {
							ObjectMapper mapper = new ObjectMapper();
							try {
								BaseStruct struct = mapper.readValue(response,
										BaseStruct.class);
								if (Boolean.valueOf(struct.getSuccess())) {
									Message msg = mUIHandler.obtainMessage(COMMENT_ESSAY_SUCCESS);
									msg.obj = content;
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
								mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT).sendToTarget();
							} catch (JsonMappingException e) {
								e.printStackTrace();
								mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT).sendToTarget();
							} catch (IOException e) {
								e.printStackTrace();
								mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT).sendToTarget();
							}
						}
					} else {
						mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT).sendToTarget();
					}
				}
			}).start();
		}
	}

	/**
	 * Uploads the zipped recording as a multipart POST, with the file in the "attachment" field
	 * and the device and session values as form fields. It uses the one-argument exchangeType
	 * overload. This path never touches bComment, so no enable message is sent.
	 */
	private void reviewEssayByVoice(final int position,
			final String filePath) {
		if (actions != null && actions.get(position) != null
				&& actions.get(position).getBearobj() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					String token = settings.getString("token", "");
					String response = "";
					String url = "";
					int targetType;
					int bearType = Integer.valueOf(actions.get(position)
							.getBearobj_type());
					targetType = BearToTargetType.exchangeType(bearType);

					Map<String, String> userActionReviewPar = new HashMap<String, String>();
					userActionReviewPar.put("api_ver", MyApplication.api_ver);
					userActionReviewPar.put("device_type", "android");
					userActionReviewPar.put("device_id", MyApplication.deviceId);
					userActionReviewPar.put("push_token", MyApplication.pushToken);
					userActionReviewPar.put("online", MyApplication.nOnline + "");
					userActionReviewPar.put("device_resolution",
							MyApplication.screenWidth + "_"
									+ MyApplication.screenHeight);

					switch (targetType) {
					case 1:
						if (actions.get(position).getBearobj().getCollection_info() != null) {
							String targetId = actions.get(position).getBearobj()
									.getCollection_info().getCollection_id()
									+ "";
							if (bFromComment) {
								int commentId = actions.get(position).getBearobj()
										.getReviews().get(commentPos)
										.getComment_id();
								targetId = targetId + "-" + commentId;
							}
							userActionReviewPar.put("token", token);
							userActionReviewPar.put("target_type", targetType + "");
							userActionReviewPar.put("target_id", targetId);

							url = "https://api.appserver.example/rest/index.php?ac=user_action_review";
						} else {
							// Returns without posting anything, so the UI gives no feedback and
							// the recording files stay on disk.
							return;
						}
						break;
					case 2:
						String targetId = actions.get(position).getBearobj().getId();
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos).getComment_id();
							targetId = targetId + "-" + commentId;
						}
						userActionReviewPar.put("token", token);
						userActionReviewPar.put("target_type", targetType + "");
						userActionReviewPar.put("target_id", targetId);
						url = "https://api.appserver.example/rest/index.php?ac=user_action_review";
						break;

					case 8:
						if (actions.get(position).getBearobj().getIteminfo() != null) {
							String targetId8 = actions.get(position).getBearobj()
									.getIteminfo().getItem_id()
									+ "";
							if (bFromComment) {
								int commentId = actions.get(position).getBearobj()
										.getReviews().get(commentPos)
										.getComment_id();
								targetId8 = targetId8 + "-" + commentId;
							}
							userActionReviewPar.put("token", token);
							userActionReviewPar.put("target_type", targetType + "");
							userActionReviewPar.put("target_id", targetId8);
							url = "https://api.appserver.example/rest/index.php?ac=user_action_review";
						} else {
							return;
						}
						break;
					case 9:
						if (actions.get(position).getAction_member() != null) {
							String targetId9 = actions.get(position)
									.getAction_member().getUser_id()
									+ "";
							if (bFromComment) {
								int commentId = actions.get(position).getBearobj()
										.getReviews().get(commentPos)
										.getComment_id();
								targetId9 = targetId9 + "-" + commentId;
							}
							userActionReviewPar.put("token", token);
							userActionReviewPar.put("target_type", targetType + "");
							userActionReviewPar.put("target_id", targetId9);
							url = "https://api.appserver.example/rest/index.php?ac=user_action_review";
						} else {
							return;
						}
						break;
					case 10:
						if (actions.get(position).getBearobj().getFuncinfo() != null) {
							String targetId10 = actions.get(position).getBearobj()
									.getFuncinfo().getId()
									+ "";
							if (bFromComment) {
								int commentId = actions.get(position).getBearobj()
										.getReviews().get(commentPos)
										.getComment_id();
								targetId10 = targetId10 + "-" + commentId;
							}
							userActionReviewPar.put("token", token);
							userActionReviewPar.put("target_type", targetType + "");
							userActionReviewPar.put("target_id", targetId10);
							url = "https://api.appserver.example/rest/index.php?ac=user_action_review";
						} else {
							return;
						}
						break;
					default:
						break;
					}
					if (url != "") {
						response = new ImageUpload().postZip(url,
								userActionReviewPar, filePath,
								"attachment");
						// An empty or timed-out reply only shows the timeout dialog. latter.amr
						// and latter.zip are left for the next recording to overwrite.
						if (response.equals("")
								|| response
										.equals("connection_timed_out")) {
							mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
						} else {
							ObjectMapper mapper = new ObjectMapper();
							try {
								ReviewbyVoiceStruct struct = mapper.readValue(response, ReviewbyVoiceStruct.class);
								boolean success = Boolean.valueOf(struct.getSuccess());
								if (success) {
									Message msg = mUIHandler.obtainMessage(MESSAGE_COMMENT_ESSAY_BY_AUDIO);
									msg.obj = struct.getAudio_list();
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
					}
				}
			}).start();
		}
	}

	/**
	 * Fetches the current user's profile on a new thread and posts it as WHAT_DID_LOAD_DATA, or
	 * null when nothing could be read.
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
	 * device_resolution joins the stored screen size as "width_height", for example "1080_1920".
	 * Only the timeout sentinel is checked before parsing.
	 */
	private UserInfo getUserInfoFromServer(String userId) {
		UserInfo userInfo = null;
		int screenWidth = MyApplication.screenWidth;
		int screenHeight = MyApplication.screenHeight;
		String device_resolution = screenWidth + "_" + screenHeight;
		String response = HttpUrlConnectionUtils.get("https://api.appserver.example/rest/index.php?ac="
				+ "getUserInfo" + "&user_id=" + userId + "&device_resolution="
				+ device_resolution, "");
		if (response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				UserInfoStruct struct = mapper.readValue(response,
						UserInfoStruct.class);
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
	 * A null or empty list returns early and leaves the banner as it was. Otherwise it rebuilds
	 * one page and one cursor dot per ad, and the first dot is marked selected to match page 0.
	 */
	private void addAds(ArrayList<Adver> advers) {
		if (advers == null || advers.size() <= 0) {
			return;
		}
		rlHeadAdv.setVisibility(View.VISIBLE);
		mAdvers.clear();
		mAdverList.clear();
		// From here on, mAdvers is the list that was passed in, so onAdverClick indexes exactly
		// the ads whose pages were just built.
		mAdvers = advers;
		llHeadAdvCursor.removeAllViews();
		for (int i = 0; i < advers.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each page is tagged with its ad_info, which is the same value onAdverClick opens.
			imageView.setTag(advers.get(i).getAd_info());
			mAdverList.add(imageView);
			ImageLoader.getInstance().displayImage("http://www.appserver.example/" + advers.get(i).getAd_image(), imageView, mDisOptions);
			
			mAdverAdpter.notifyDataSetChanged();

			// page indicator
			ImageView cursor = new ImageView(this);
			cursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			LinearLayout.LayoutParams cursorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// setMargins takes pixels, so the gap between dots is 14 px regardless of screen
			// density.
			cursorLayoutParams.setMargins(7, 0, 7, 0);
			cursor.setLayoutParams(cursorLayoutParams);

			if (i == 0) {
				cursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);
			} else {
				cursor.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);
			}
			llHeadAdvCursor.addView(cursor);
		}
	}

	/**
	 * Creates the file if it is missing and writes the bitmap into it as a JPEG at quality 100. An
	 * IOException is printed and leaves whatever was already written.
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

	/**
	 * A tap on the row itself makes the comment a top-level one, so bFromComment is cleared first.
	 * A like goes through only while bLike is set, and bLike is then cleared until
	 * MESSAGE_ENABLE_LIKE.
	 */
	@Override
	public void onActionClick(int actionType, int postion) {
		bFromComment = false;
		if (actionType == ACTION_LIKE) {
			if (actions.get(postion) != null
					&& actions.get(postion).getBearobj() != null && bLike) {
				likeEssay(postion);
				bLike = false;
			}
		} else if (actionType == ACTION_COMMENT) {
			if(mSoftKeyboardStatus != null){
				mSoftKeyboardStatus.softKeyboardStatus(0);
			}

			// The draft is kept when the same row is tapped again, and cleared when the user
			// switches to another row.
			if (actPos != postion) {
				edtComment.setText("");
			}
			edtComment.setHint("");
			// The bar appears 300 ms after the callback is told 0. SHOW_FORCED then opens the
			// keyboard on the focused field.
			llComment.postDelayed(new Runnable() {

                @Override
                public void run() {
                    llComment.setVisibility(View.VISIBLE);
                    edtComment.requestFocus();
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            }, 300);

			// actPos changes at once, even though the bar only appears 300 ms later.
			actPos = postion;
		}
	}

	/**
	 * Handles a tap on an existing comment. The hint becomes the "resay" string plus the author's
	 * name and a colon, and only when the name is non-empty. bFromComment is set whatever the
	 * actionType is.
	 */
	@Override
	public void onActionClick(int actionType, int position, int commentPosition) {
		String hint = "";
		if (actions != null && actions.size() > 0
				&& actions.get(position) != null
				&& actions.get(position).getBearobj() != null
				&& actions.get(position).getBearobj().getReviews() != null
				&& actions.get(position).getBearobj().getReviews().size() > 0
				&& actions.get(position).getBearobj().getReviews()
						.get(commentPosition) != null) {
			// The guard checks that the comment exists but not its author, so getUser_info must
			// not return null here.
			User toUser = actions.get(position).getBearobj().getReviews()
					.get(commentPosition).getUser_info();
			String toUserName = toUser.getUser_name();
			if (toUserName != null && !toUserName.equals("")) {
				hint = getString(R.string.resay) + " " + toUserName + ":";
			}
		}
		edtComment.setHint(hint);
		bFromComment = true;
		if (actionType == ACTION_COMMENT) {
			if(mSoftKeyboardStatus != null){
                mSoftKeyboardStatus.softKeyboardStatus(0);
            }
			llComment.postDelayed(new Runnable() {

                @Override
                public void run() {
                    llComment.setVisibility(View.VISIBLE);
                    edtComment.requestFocus();
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            }, 300);
			// A reply always starts from an empty field, unlike a top-level comment on the same
			// row.
			edtComment.setText("");
			actPos = position;
			commentPos = commentPosition;
		}
	}

	/**
	 * Drops the finished head of the queue and starts the next thread, if there is one. For
	 * example, [A, B] becomes [B] and B starts. With an empty queue it does nothing.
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
	 * 点赞时检查是否已经赞过
	 * 
	 * @param users
	 * @return 0 if the current user is among the users, otherwise 1
	 */
	private int isLike(ArrayList<User> users) {
		// With no likers the user cannot have liked yet, so 1 (like) is returned.
		if (users == null || users.size() == 0) {
			Log.i("test 空的", "isLike");
			return 1;
		}

		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		String userId = settings.getString("user_id", "");
		for (User u : users) {
			Log.i("test like user id", userId + "");
			// An empty stored user_id never matches. A non-empty but non-numeric one makes
			// parseInt throw.
			if (!userId.equals("") && u.getUser_id() == Integer.parseInt(userId)) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Relative to the external storage root, with slashes at both ends, so the root plus this plus
	 * a file name gives a full path.
	 */
	private String strUploadAudioFolderPath = "/fenbenex/download/Audios/";

	/**
	 * Creates the player once and points it at a fixed file under the storage root.
	 */
	private void createPlayIfNeed() {
		if (voiceUtil == null) {
			voiceUtil = new VoiceUtil(this);
			voiceUtil.setFilePath(Environment.getExternalStorageDirectory()
					+ "/VoiceDemo/" + "123.amr");
		}
	}

	/**
	 * Builds the popup once. It records into strUploadAudioFolderPath as latter.amr, the file that
	 * the hold listener zips on release.
	 */
	private void createPopIfNeed() {
		if (recordPop == null) {
			View contentView = getLayoutInflater().inflate(R.layout.pop_record,
					null);
			VoiceImageView iv = (VoiceImageView) contentView
					.findViewById(R.id.foreground_image);
			recordPop = new RecordPopupWindow(contentView,
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, iv);
			recordPop.setmFolderPath(new File(
					Environment.getExternalStorageDirectory()
							+ strUploadAudioFolderPath).getAbsolutePath());
			recordPop.setmFileName("latter.amr");
		}
	}

	/**
	 * Makes sure the output file exists, then asks the system crop activity for a 3:2 crop scaled
	 * to 480 by 320. The crop is written as a JPEG into fUserBg rather than returned inline, and
	 * the result comes back under REQUEST_CUT_IMAGE.
	 */
	public void startPhotoZoom(Uri uri) {
		fUserBg = new File(strUserBgPath);
		if (!fUserBg.exists()) {
			try {
				fUserBg.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);
		Log.i("ActionsActivity", "0002");
		intent.putExtra("output", Uri.fromFile(fUserBg));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_CUT_IMAGE);
		Log.i("ActionsActivity", "0003");
	}

	/**
	 * Same as the two-argument saveBitmap, but always writes to strUserBgPath.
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
	 * Removes already queued messages for every what code, including delayed enable messages, so
	 * they are not handled after destruction. removeMessages clears only what is queued at this
	 * moment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc(); // 系统自动清理出不用的内存
		// 注销Handler避免内存泄漏
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);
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
			mUIHandler.removeMessages(MESSAGE_GET_DATA_DETAIL);
			mUIHandler.removeMessages(MESSAGE_ENABLE_COMMENT);
			mUIHandler.removeMessages(MESSAGE_ENABLE_LIKE);
		}
	}

	/**
	 * Uploads the file at strUserBgPath in the field user_bg_image. The bitmap argument only
	 * decides whether UPLOAD_FAILED retries. A reply that cannot be parsed counts as a failure,
	 * the same as success=false. A successful upload posts nothing.
	 */
	private void uploadBgBitmap(final Bitmap bitmap) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String response = "";
				String url = "https://api.appserver.example/rest/index.php?ac=profileSet";
				String token = settings.getString("token", "");
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("token", token);
				response = new ImageUpload().postImg(url, paramters, strUserBgPath,
						"user_bg_image");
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
	 * Returns true only when the code equals that one literal. Any other code, including "",
	 * returns false.
	 */
	private boolean checkToken(String errorCode) {
		if (errorCode.equals("GB2900520")) {
			return true;
		}
		return false;
	}

	/**
	 * Ignores positions outside the adapter's range; for example, with 3 ads position 3 is
	 * dropped. A non-empty ad_info is opened with ACTION_VIEW, so whichever app handles that URI
	 * shows it.
	 */
	@Override
	public void onAdverClick(int position) {
		if (position >= 0 && position < mAdverAdpter.getCount()) {
			String strUri = mAdvers.get(position).getAd_info();
			if (strUri != null && !strUri.equals("")) {
				Uri uri = Uri.parse(strUri);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}

	/**
	 * Holds one listener only: a new call replaces the previous one, and null turns the
	 * notifications off.
	 */
	public void setSoftKeyboardStatus(SoftKeyboardStatus softKeyboardStatus) {
        mSoftKeyboardStatus = softKeyboardStatus;
    }
}
