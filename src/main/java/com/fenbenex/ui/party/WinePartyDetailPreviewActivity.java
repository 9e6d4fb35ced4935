/*
 * Shows a preview of a party that has not yet been posted, lets the user confirm it, and then
 * uploads it as a new event. The party arrives as an intent extra. onCreate runs initData,
 * initView, bindData and loadData in that order: objects first, then views, then the data is bound
 * to the views, then background requests start. Raw worker threads fetch the event detail and the
 * join list, post comments and delete a join, and report back only through mUIHandler message
 * codes, which update mEventDetail, mEventReviewList and mEventJoinList on the UI thread and
 * rebind. The submit button opens a confirmation dialog whose OK zips the listed photos and posts
 * them with the event fields through SharePhotoTask, which finishes the activity with RESULT_OK on
 * success.
 */
package com.fenbenex.ui.party;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.PartyDetailPagerAdapter;
import com.fenbenex.adapter.WinePartyDetailAdapter;
import com.fenbenex.bean.ActionReviewStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.EventComment;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.EventDetailJoinListStruct;
import com.fenbenex.bean.EventDetailReviewListStruct;
import com.fenbenex.bean.EventDetailStruct;
import com.fenbenex.bean.EventJoin;
import com.fenbenex.bean.Photo;
import com.fenbenex.bean.ReviewbyVoiceStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.Voice;
import com.fenbenex.bean.gen.UserActionReviewPar;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.constants.Constants;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.support.lib.pulltorefresh2.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh2.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.voice.HoldDownButton;
import com.fenbenex.util.voice.RecordPopupWindow;
import com.fenbenex.util.voice.VoiceImageView;
import com.fenbenex.util.voice.VoiceUtil;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.utils.FileDownLoadUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MapUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.OneKeyShareCallback;
import com.fenbenex.utils.ShareContentCustomize;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;
import com.fenbenex.widget.PartyDetailViewPager;
import com.fenbenex.widget.VoiceButton;
import com.krislq.cache.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Listens for clicks on header and footer views, for page changes of the header picture pager so
 * the cursor dots follow it, and for editor actions.
 */
public class WinePartyDetailPreviewActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, TextView.OnEditorActionListener {

	/**
	 * Log tag used when reviewAction logs its request URL.
	 */
	private static final String TAG = "WinePartyDetailActivity";

	/**
	 * What-codes for mUIHandler. Worker threads send them with obtainMessage and sendToTarget, and
	 * handleMessage switches on them.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	private static final int LOAD_DATA_ERROR = 3;
	private static final int LOAD_DATA_SUCCESS = 4;
	private static final int LOAD_MOREDATA_SUCCESS = 5;
	private static final int LOAD_JOIN_LIST_SUCCESS = 6;
	private static final int LOAD_COMMENT_LIST_SUCCESS = 7;
	private static final int MESSAGE_ENABLE_COMMENT = 8;
	private static final int COMMENT_ACTION_SUCCESS = 9;
	private static final int MESSAGE_COMMENT_ACTION_BY_AUDIO = 10;
	private static final int ACTION_DELETE_SUCCESS = 11;

	private static final int GET_COMMENT_LIST_NUM = 7;
	/**
	 * Result code for a join-list row edit. onActivityResult expects an "event_join" extra and a
	 * "position" index into mEventJoinList.
	 */
	public static final int REQUEST_CODE_ADD_WINE_FROM_JOIN_LIST = 21;

	/**
	 * Request code used when the creator opens PartyManagementActivity. A RESULT_OK reply may
	 * carry an updated "event_detail" that replaces the shown one.
	 */
	public static final int REQUEST_CODE_EDIT = 20;

	/**
	 * Page size sent as get_num with each join-list request.
	 */
	private static final int GET_JOIN_LIST_NUM = 10;

	/**
	 * Request code for JoinWinePartyActivity. onActivityResult has no case for it, so that result
	 * reaches the default branch and changes nothing.
	 */
	private static final int REQUEST_CODE_JOIN = 10;

	private Button btnBack;
	private Button btnComment;
	private Button btnCommentVoice;
	private Button btnCommentKeyBoard;
	private HoldDownButton btnCommentVoiceSend;
	private Button btnShare;
	private Button btnInvite;

	private TextView tvApply;
	private TextView tvTitle;
	private TextView tvSubmit;

	private LinearLayout llComment;
	private LinearLayout llCommentSubText;
	private LinearLayout llCommentSubVoice;
	private EditText edtComment;

	/**
	 * Reply target taken from a long-pressed comment row. It is reset to null and 0 after a text
	 * or voice comment succeeds.
	 */
	private User mToUser;
	private int nCommentId;

	/**
	 * Recent comments shown in the header. The list is replaced on LOAD_DATA_SUCCESS, and
	 * updateReviewList caps it at seven, newest first.
	 */
	private ArrayList<EventComment> mEventReviewList;
	/**
	 * The same list instance is handed to mAdapter in initData, so it must be changed in place and
	 * followed by notifyDataSetChanged. Assigning a new list would disconnect it from the adapter.
	 */
	private ArrayList<EventJoin> mEventJoinList;

	private PullToRefreshListView ptrvDetail;

	private TextView tvLoadMore;

	private InputMethodManager imm;

	private ImageView ivAvatar;
	private ImageView ivCreatorGender;
	private ImageView ivPartyLabel;

	private TextView tvPartyName;
	private TextView tvCreator;
	private TextView tvPartyTime;
	private TextView tvPartyLocation;
	private TextView tvPartyAddressMark;
	private TextView tvPartyPayment;
	private TextView tvPartyDetail;
	private TextView tvPartyWithWine;
	private TextView tvCommentNum;
	private TextView tvJoinNum;

	private LinearLayout llCommentContainer;
	private LinearLayout llCommentTitle;
	private LinearLayout llJoinTitle;

	private ProgressDialog mProDialog;

	private UserInfo mUserInfo;
	private EventDetail mEventDetail;

	/**
	 * Guards the load-more click against overlapping join-list requests. It is set before the
	 * thread starts and cleared by the handler on join-list success, timeout or LOAD_DATA_ERROR.
	 */
	private boolean bIsloading = false;

	/**
	 * Cleared when a text comment is sent. It is set back by MESSAGE_ENABLE_COMMENT, which every
	 * reply path of reviewAction schedules one second after the reply arrives.
	 */
	private boolean bCommentAble = true;

	/**
	 * The "settings" preferences. They supply token, token_expired, user_id, username, avatar and
	 * gender.
	 */
	private SharedPreferences mSettings;

	private WinePartyDetailAdapter mAdapter;

	/**
	 * Last VoiceButton tapped in the comment rows. The play click compares against it, and onStop
	 * stops it.
	 */
	private VoiceButton preVoiceButton;
	/**
	 * Recording popup. createPopIfNeed creates it lazily on the first hold of the voice button.
	 */
	private RecordPopupWindow recordPop;

	private VoiceUtil voiceUtil;
	/**
	 * Folder under external storage that holds the recording, its zip and the renamed cached copy.
	 * It resolves to the same directory as CACHE_DIR: external dir plus
	 * "/fenbenex/download/Audios/" plus a name equals new File(external dir plus CACHE_DIR, name).
	 * That lets a freshly uploaded voice comment play from disk.
	 */
	private String strUploadAudioFolderPath = "/fenbenex/download/Audios/";
	/**
	 * Photo file names from the "upload_file_names" extra. sharedPhoto zips them from the temp
	 * path before upload.
	 */
	private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();

	/**
	 * mDisOptions shows the loading drawable while loading, on empty URI and on failure, and is
	 * used for avatars. mDisOptions2 has no placeholders and is used for pager pictures. Both
	 * cache in memory and on disk with RGB_565.
	 */
	private DisplayImageOptions mDisOptions;
	private DisplayImageOptions mDisOptions2;

	private RelativeLayout rlPicContainer;
	private PartyDetailViewPager vpPic;
	private LinearLayout llPicCursor;
	/**
	 * Pager pages owned by mPicPagerAdapter. mPicDataList holds the Photo for each page at the
	 * same index.
	 */
	private ArrayList<View> mPicList;
	private ArrayList<Photo> mPicDataList;
	private PartyDetailPagerAdapter mPicPagerAdapter;
	/**
	 * Set by bindData. Together they choose which branch the tv_ok click takes.
	 */
	private boolean bIsMe = false;
	private boolean bIsJoin = false;
	private TextView tvTip2;

	/**
	 * The order matters. initData builds the lists and adapters that initView attaches, bindData
	 * needs the views, and loadData runs last so handler results find everything ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_other_party_detail);
		initData();
		initView();
		bindData();
		loadData();
	}

	/**
	 * Stops any voice comment still playing so audio does not continue after the activity leaves
	 * the screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (preVoiceButton != null) {
			if (preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped) {
				preVoiceButton.processStopRequest();
			}
		}
	}

	/**
	 * Only RESULT_OK replies are handled; cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_WINE_FROM_JOIN_LIST:
				if (data != null) {
					EventJoin eventJoin = (EventJoin) data.getSerializableExtra("event_join");
					int position = data.getIntExtra("position", -1);
					Log.i("test2 last", position + "");
					if (eventJoin != null && position != -1) {
						// Replaces the row in place at the returned index. A missing index arrives
						// as -1 and is skipped.
						mEventJoinList.set(position, eventJoin);
						mAdapter.notifyDataSetChanged();
						Log.i("test2 last====", position + "");
					}
				}
				break;
			case REQUEST_CODE_EDIT:
				if (data != null) {
					if (data.getSerializableExtra("event_detail") != null) {
						// Replaces the whole detail with the edited copy and rebinds all header
						// views from it.
						mEventDetail = (EventDetail) data.getSerializableExtra("event_detail");
						bindData();
					}
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Reads the intent extras and builds the non-view objects: lists, adapters, image options, the
	 * downloader, the input manager and the progress dialog.
	 */
	private void initData() {
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// The party passed in by the caller. If it is absent, mEventDetail stays null and loadData
		// starts no requests.
		EventDetail eventDetail = (EventDetail) getIntent().getSerializableExtra("event_detail");
		mEventReviewList = new ArrayList<EventComment>();
		mEventJoinList = new ArrayList<EventJoin>();

		if (eventDetail != null) {
			mEventDetail = eventDetail;
			if (mEventDetail != null) {
				// The creator is taken once here. Later detail refreshes do not reassign
				// mUserInfo.
				mUserInfo = mEventDetail.getCreater();
			}
		}

		// Copies the names into the field list so later zipping uses this activity's own list.
		ArrayList<String> upLoad = getIntent().getStringArrayListExtra("upload_file_names");
		if (upLoad != null && upLoad.size() > 0) {
			for (String fileName : upLoad) {
				mUpPhotoFileNames.add(fileName);
			}
		}

		mDisOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mDisOptions2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Downloads voice files into CACHE_DIR when a comment's audio is not cached yet.
		mFileDownLoadUtil = new FileDownLoadUtil(WinePartyDetailPreviewActivity.this);

		// The adapter shares mEventJoinList, so appends in the handler show up after
		// notifyDataSetChanged.
		mAdapter = new WinePartyDetailAdapter(this, mEventJoinList, mDisOptions);

		mPicList = new ArrayList<View>();
		mPicDataList = new ArrayList<Photo>();
		mPicPagerAdapter = new PartyDetailPagerAdapter(mPicList);

		imm = (InputMethodManager) getSystemService(WinePartyDetailPreviewActivity.INPUT_METHOD_SERVICE);

		// Shown while a join is being cancelled, and dismissed by the handler on timeout, error or
		// delete success.
		mProDialog = new ProgressDialog(this);
		mProDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Looks up the title bar and the comment bar, and inflates the header layout with the party
	 * fields and pictures. The header becomes a list header above the join rows. It then wires
	 * click listeners and sets the preview visibility.
	 */
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvApply = (TextView) findViewById(R.id.tv_ok);

		View headView = LayoutInflater.from(this).inflate(R.layout.head_of_wine_party_detail, null);
		ivAvatar = (ImageView) headView.findViewById(R.id.iv_avatar);
		ivPartyLabel = (ImageView) headView.findViewById(R.id.iv_wine_party_label);

		tvPartyName = (TextView) headView.findViewById(R.id.tv_party_name);
		tvCreator = (TextView) headView.findViewById(R.id.tv_user_name);
		ivCreatorGender = (ImageView) headView.findViewById(R.id.iv_user_gender);
		ivPartyLabel = (ImageView) headView.findViewById(R.id.iv_wine_party_label);
		tvPartyTime = (TextView) headView.findViewById(R.id.tv_party_time);
		tvPartyLocation = (TextView) headView.findViewById(R.id.tv_party_location);
		tvPartyAddressMark = (TextView) headView.findViewById(R.id.tv_party_address_mark);
		tvPartyPayment = (TextView) headView.findViewById(R.id.tv_party_payment);
		tvPartyWithWine = (TextView) headView.findViewById(R.id.tv_party_with_wine);
		tvPartyDetail = (TextView) headView.findViewById(R.id.tv_party_detail);
		tvCommentNum = (TextView) headView.findViewById(R.id.tv_party_comment_num);
		tvJoinNum = (TextView) headView.findViewById(R.id.tv_party_join_num);

		llCommentContainer = (LinearLayout) headView.findViewById(R.id.ll_comment_container);

		llCommentTitle = (LinearLayout) headView.findViewById(R.id.ll_comment_title);
		llJoinTitle = (LinearLayout) headView.findViewById(R.id.ll_join_title);

		btnShare = (Button) headView.findViewById(R.id.btn_party_share);
		btnInvite = (Button) headView.findViewById(R.id.btn_party_invite);
		rlPicContainer = (RelativeLayout) headView.findViewById(R.id.rl_pic_container);
		vpPic = (PartyDetailViewPager) headView.findViewById(R.id.vp_pic);
		llPicCursor = (LinearLayout) headView.findViewById(R.id.ll_pic_cursor);
		tvTip2 = (TextView) headView.findViewById(R.id.tv_wine_party_detail_tip_2);

		vpPic.setAdapter(mPicPagerAdapter);
		vpPic.setOnPageChangeListener(this);

		View footView = LayoutInflater.from(this).inflate(R.layout.footer_of_detail_party, null);
		tvLoadMore = (TextView) footView.findViewById(R.id.tv_load_more);

		ptrvDetail = (PullToRefreshListView) findViewById(R.id.ptrv_party_detail);

		// Pull-down and pull-up are both off, and the refresh listener bodies are empty. More join
		// rows come only from the load-more click.
		ptrvDetail.setPullLoadEnabled(false);
		ptrvDetail.setPullRefreshEnabled(false);
		ptrvDetail.setHasMoreData(false);

		// The header is added before setAdapter. Older ListView versions reject addHeaderView once
		// an adapter is set.
		ptrvDetail.getRefreshableView().addHeaderView(headView);

		ptrvDetail.getRefreshableView().setAdapter(mAdapter);

		ptrvDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		tvTitle.setText(getString(R.string.party_detail));

		tvSubmit.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		tvCreator.setOnClickListener(this);
		tvPartyLocation.setOnClickListener(this);
		tvPartyAddressMark.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
		tvLoadMore.setOnClickListener(this);
		tvApply.setOnClickListener(this);
		llCommentTitle.setOnClickListener(this);

		/********************* Comment ********************/
		this.llComment = (LinearLayout) findViewById(R.id.ll_action_comment);
		this.llCommentSubText = (LinearLayout) findViewById(R.id.ll_action_comment_sub_text);
		this.llCommentSubVoice = (LinearLayout) findViewById(R.id.ll_action_comment_sub_voice);

		this.edtComment = (EditText) findViewById(R.id.et_action_comment_content);
		this.btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);
		this.btnCommentKeyBoard = (Button) findViewById(R.id.btn_action_comment_keyboard);
		this.btnCommentVoiceSend = (HoldDownButton) findViewById(R.id.btn_action_comment_voice_send);
		this.btnComment = (Button) findViewById(R.id.btn_action_comment_send);
		this.btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);

		btnComment.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentKeyBoard.setOnClickListener(this);
		// Hold to record. onDown shows the popup, which records into the audio folder as
		// "latter.amr". onUp dismisses it, zips that one file into "latter.zip" in the same
		// folder, and uploads the zip as a voice comment.
		btnCommentVoiceSend.setOnHoldListener(new HoldDownButton.OnHoldListener() {

			@Override
			public void onUp(HoldDownButton holdDownButton) {
				if (recordPop != null) {
					recordPop.dismiss();
				}
				String strZipName = "latter.zip";
				File zipFile = new File(Environment.getExternalStorageDirectory() + strUploadAudioFolderPath
						+ strZipName);
				// This local list shadows the field, so the photo names in mUpPhotoFileNames are
				// not touched by the voice zip.
				ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
				mUpPhotoFileNames.add("latter.amr");
				if (mUpPhotoFileNames.size() > 0) {
					Compress.zipAmrDirectory(mUpPhotoFileNames, zipFile.getAbsolutePath(),
							Environment.getExternalStorageDirectory() + strUploadAudioFolderPath);
				}
				reviewActionByVoice(zipFile.getAbsolutePath());

			}

			@Override
			public void onDown(HoldDownButton holdDownButton) {
				createPopIfNeed();
				recordPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});

		/********************* progress Loading ********************/
		this.llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		this.llLoading.setVisibility(View.GONE);

		// Preview mode. Apply, share, invite and the comment bar are hidden and only submit is
		// shown, so tv_ok and the comment send paths are not reachable from these buttons here.
		tvApply.setVisibility(View.GONE);
		tvSubmit.setVisibility(View.VISIBLE);
		btnShare.setVisibility(View.GONE);
		btnInvite.setVisibility(View.GONE);
		llComment.setVisibility(View.GONE);

		ImageViewUtil.initImageView(ivAvatar, ivPartyLabel, ivCreatorGender);
	}

	/**
	 * Fills the views with the creator, party and comment data.
	 */
	private void bindData() {
		if (mUserInfo != null) {
			String userId = mUserInfo.getUser_id() + "";
			// The creator id is turned into a string and compared with the stored user_id, which
			// defaults to "0". For example, creator 42 matches only when user_id is "42".
			if (userId.equals(mSettings.getString("user_id", "0"))) {
				bIsMe = true;
				tvApply.setText(getString(R.string.party_detail_management));
			} else {
				bIsMe = false;
				if (mEventDetail != null) {
					// An is_join of 0 means not joined. Any other value is treated as joined and
					// offers cancel.
					if (mEventDetail.getIs_join() == 0) {
						bIsJoin = false;
						tvApply.setText(getString(R.string.party_detail_apply));
					} else {
						bIsJoin = true;
						tvApply.setText(getString(R.string.party_detail_apply_cancel));
					}
				}
			}
			// Avatar paths are relative, so the server base address is prefixed before loading.
			String avatarUrl = "http://www.partyapp.example/" + mUserInfo.getUser_avatar();
			ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar, mDisOptions);

			tvCreator.setText(mUserInfo.getUser_name() + "");
			// Genders 0, 1 and 2 set male, female or no icon. Any other value keeps the previous
			// background.
			if (mUserInfo.getGender() == 0) {
				ivCreatorGender.setBackgroundResource(R.drawable.icon_action_male);
			}
			if (mUserInfo.getGender() == 1) {
				ivCreatorGender.setBackgroundResource(R.drawable.icon_action_female);
			}
			if (mUserInfo.getGender() == 2) {
				ivCreatorGender.setBackgroundResource(0);
			}
		}

		if (mEventDetail != null) {
			tvPartyName.setText(mEventDetail.getSubject() + "");

			ArrayList<Photo> pics = mEventDetail.getPics();
			addPics(pics);

			// Type 1 shows the party label; other types hide it.
			if (mEventDetail.getType() == 1) {
				ivPartyLabel.setVisibility(View.VISIBLE);
			} else {
				ivPartyLabel.setVisibility(View.GONE);
			}

			tvPartyTime.setText(mEventDetail.getEvent_time() + "");

			// A null or empty address leaves the location text as it was.
			if (mEventDetail.getAddress() != null && !mEventDetail.getAddress().equals("")) {
				tvPartyLocation.setText(mEventDetail.getAddress());
			}

			// The address mark is clickable and blue only when dp_info has a non-empty
			// business_url, and that click opens the URL in WebViewActivity. Without a mark,
			// address_short is shown as plain grey text.
			if (mEventDetail.getAddress_mark() != null && !mEventDetail.getAddress_mark().equals("")) {
				tvPartyAddressMark.setText(mEventDetail.getAddress_mark());
				if (mEventDetail.getDp_info() != null && mEventDetail.getDp_info().getBusiness_url() != null
						&& !mEventDetail.getDp_info().getBusiness_url().equals("")) {
					tvPartyAddressMark.setClickable(true);
					tvPartyAddressMark.setTextColor(Color.parseColor("#1f9fce"));
				} else {
					tvPartyAddressMark.setClickable(false);
					tvPartyAddressMark.setTextColor(Color.parseColor("#333333"));
				}
			} else {

				tvPartyAddressMark.setText(mEventDetail.getAddress_short());
				tvPartyAddressMark.setClickable(false);
				tvPartyAddressMark.setTextColor(Color.parseColor("#333333"));
			}

			// Payment types 1 to 5 pick cost strings body_1 to body_5. Any other value leaves the
			// previous text.
			if (mEventDetail.getPayment_type() == 1) {
				tvPartyPayment.setText(this.getString(R.string.add_party_cost_body_1));
			} else {
				if (mEventDetail.getPayment_type() == 2) {
					tvPartyPayment.setText(this.getString(R.string.add_party_cost_body_2));
				} else {
					if (mEventDetail.getPayment_type() == 3) {
						tvPartyPayment.setText(this.getString(R.string.add_party_cost_body_3));
					} else {
						if (mEventDetail.getPayment_type() == 4) {
							tvPartyPayment.setText(this.getString(R.string.add_party_cost_body_4));
						} else {
							if (mEventDetail.getPayment_type() == 5) {
								tvPartyPayment.setText(this.getString(R.string.add_party_cost_body_5));
							}
						}
					}
				}
			}

			// bring_wine 0 shows style_2, 1 shows style_1 and 2 shows style_3. Other values leave
			// the text unchanged.
			if (mEventDetail.getBring_wine() == 0) {
				tvPartyWithWine.setText(this.getString(R.string.with_wine_style_2));
			} else {
				if (mEventDetail.getBring_wine() == 1) {
					tvPartyWithWine.setText(this.getString(R.string.with_wine_style_1));
				} else {
					if (mEventDetail.getBring_wine() == 2) {
						tvPartyWithWine.setText(this.getString(R.string.with_wine_style_3));
					}
				}
			}

			if (mEventDetail.getDescript() != null) {
				tvPartyDetail.setText(mEventDetail.getDescript() + "");
			}

			// The count is filled into the title template by Utils.replayDigital. The adapter also
			// receives the event id and count. A count of 0 hides the join title.
			if (mEventDetail.getJoin_num() > 0) {
				llJoinTitle.setVisibility(View.VISIBLE);
				String joinNum = getString(R.string.party_detail_join_title);
				joinNum = Utils.replayDigital(joinNum, mEventDetail.getJoin_num());
				tvJoinNum.setText(joinNum + "");
				mAdapter.setEventIdAndJoinNum(mEventDetail.getId(), mEventDetail.getJoin_num());
			} else {
				llJoinTitle.setVisibility(View.GONE);
			}
		}

		// add comment
		if (mEventDetail.getComment_num() > 0) {
			llCommentTitle.setVisibility(View.VISIBLE);
			llCommentContainer.setVisibility(View.VISIBLE);

			String commentNum = getResources().getString(R.string.party_detail_comment_title_left);
			commentNum = Utils.replayDigital(commentNum, mEventDetail.getComment_num());
			tvCommentNum.setText(commentNum + "");

			addCommentItem(mEventReviewList);
		} else {
			llCommentTitle.setVisibility(View.GONE);
			llCommentContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the picture pager and its cursor dots from pics. A null or empty list returns early
	 * and leaves whatever is already shown.
	 */
	private synchronized void addPics(ArrayList<Photo> pics) {
		if (pics != null && pics.size() > 0) {
			rlPicContainer.setVisibility(View.VISIBLE);
			// Both lists are cleared before refilling so a rebind does not duplicate pages.
			mPicDataList.clear();
			mPicList.clear();
			for (Photo pic : pics) {
				mPicDataList.add(pic);
			}

			llPicCursor.removeAllViews();
			// A single picture needs no dots, so the cursor row is hidden.
			if (pics.size() == 1) {
				llPicCursor.setVisibility(View.GONE);
			} else {
				llPicCursor.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < mPicDataList.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				imageView.setTag(mPicDataList.get(i));

				mPicList.add(imageView);

				String picUri = mPicDataList.get(i).getImage();

				ImageLoader.getInstance().displayImage(picUri, imageView, mDisOptions2);
				// This replaces the Photo tag set above with the Integer index that the click
				// handler casts back.
				imageView.setTag(i);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The URL array is built at click time from mPicDataList, so the viewer
						// gets the current pictures and starts at the tapped index.
						int position = (Integer) v.getTag();

						String[] urls = new String[mPicDataList.size()];
						for (int j = 0; j < mPicDataList.size(); j++) {
							urls[j] = mPicDataList.get(j).getImage();
						}

						Intent intent = new Intent(WinePartyDetailPreviewActivity.this, ImagePagerActivity.class);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						intent.putExtra("image_index", position);
						intent.putExtra("image_urls", urls);
						startActivity(intent);
					}
				});

				ImageView cursor = new ImageView(this);
				cursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams cursorLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in pixels, giving 5 px on each side of every dot.
				cursorLayoutParams.setMargins(5, 0, 5, 0);
				cursor.setLayoutParams(cursorLayoutParams);
				// Dot 0 starts selected to match the pager's first page. onPageSelected moves the
				// selection afterwards.
				if (i == 0) {
					cursor.setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_select);
				} else {
					cursor.setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_nor);
				}
				llPicCursor.addView(cursor);
			}

			mPicPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts the detail and join-list requests on two separate threads when the party has a
	 * non-empty id. Their replies can reach the handler in either order.
	 */
	private void loadData() {

		if (this.mEventDetail != null && this.mEventDetail.getId() != null && !this.mEventDetail.getId().equals("")) {
			this.getEventDetailFromServer(this.mEventDetail.getId());
		}

		if (this.mEventDetail != null && this.mEventDetail.getId() != null && !this.mEventDetail.getId().equals("")) {
			getEventDetailJoinListFromServer(this.mEventDetail.getId());
		}
	}

	/**
	 * Clears the comment container and inflates one row per comment each time it is called. A null
	 * or empty list returns without removing existing rows.
	 */
	private void addCommentItem(ArrayList<EventComment> commentList) {
		if (commentList != null && commentList.size() != 0 && llCommentContainer != null) {
			llCommentContainer.removeAllViews();

			for (final EventComment comment : commentList) {

				View childView = LayoutInflater.from(this).inflate(R.layout.item_of_detail_party_comment, null);

				ImageView avatar = (ImageView) childView.findViewById(R.id.iv_avatar);

				ImageView gender = (ImageView) childView.findViewById(R.id.iv_user_gender);
				TextView name = (TextView) childView.findViewById(R.id.tv_username);
				TextView commentDetail = (TextView) childView.findViewById(R.id.tv_comment);
				TextView time = (TextView) childView.findViewById(R.id.tv_time);

				VoiceButton voice = (VoiceButton) childView.findViewById(R.id.btn_voice);

				// With no user info, the avatar, name, gender and click handlers are left unset.
				// The row tag is then null, so a long-press does nothing.
				User user = comment.getUser_info();

				if (user != null) {
					String avatarUrl = "http://www.partyapp.example/" + user.getUser_avatar();
					ImageLoader.getInstance().displayImage(avatarUrl, avatar, mDisOptions);

					name.setText(user.getUser_name() + "");

					avatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Only the id is copied into a new User for the profile screen.
							Intent intent = new Intent(WinePartyDetailPreviewActivity.this, UserInfoActivity.class);
							User user = new User();
							user.setUser_id(comment.getUser_info().getUser_id());
							intent.putExtra("other", user);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
					});

					name.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(WinePartyDetailPreviewActivity.this, UserInfoActivity.class);
							User user = new User();
							user.setUser_id(comment.getUser_info().getUser_id());
							intent.putExtra("other", user);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
					});

					if (user.getGender() == 0) {
						gender.setBackgroundResource(R.drawable.icon_action_male);
					} else {
						if (user.getGender() == 1) {
							gender.setBackgroundResource(R.drawable.icon_action_female);
						} else {
							gender.setBackgroundResource(0);
						}
					}
				}

				// the last digit of the comment type marks text, the third from last marks voice
				String commentType = comment.getComment_type();
				// For example, type "001" ends in "1" and is shown as text. Type "100" ends in
				// "0", and its third-from-last character is "1", so it is shown as a voice button.
				if (commentType.substring(commentType.length() - 1).equals("1")) {
					commentDetail.setVisibility(View.VISIBLE);
					voice.setVisibility(View.GONE);
					String content = "";
					if (comment.getTo_user_info() != null && comment.getTo_user_info().getUser_name() != null
							&& !comment.getTo_user_info().getUser_name().equals("")) {
						// The reply name is prefixed with "@" and joined directly to the content:
						// user "Ann" with content "hi" shows "@Annhi".
						content = "@" + comment.getTo_user_info().getUser_name() + comment.getComment_content();
					} else {
						content = comment.getComment_content();
					}
					commentDetail.setText(content + "");

				} else {
					if (commentType.substring(commentType.length() - 3, commentType.length() - 2).equals("1")) {
						commentDetail.setVisibility(View.GONE);
						voice.setVisibility(View.VISIBLE);
						// The full audio URL is kept as the tag. It is both the cache key and the
						// identity used to tell buttons apart.
						voice.setTag("http://www.partyapp.example/" + comment.getAudio());
										voice.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// The cache file name is Util.toCharString of the
												// URL under CACHE_DIR. The voice upload handler
												// renames its recording with the same rule.
												String url = (String) v.getTag();
												File file = new File(Environment.getExternalStorageDirectory()
														+ CACHE_DIR, Util.toCharString(url));
												// Tapping a different button stops the one still
												// playing and then plays the tapped one. Tapping the
												// playing button again stops it, and tapping it when
												// stopped plays it again. Each play reads the cached
												// file, or hands the URL and button to the
												// downloader when the file is missing.
												if (preVoiceButton != null) {
													if (!((String) v.getTag()).equals((String) preVoiceButton
															.getTag())) {
														// not same button
														if (preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped) {
															// stop play
															preVoiceButton.processStopRequest();

															if (file.exists()) {
																((VoiceButton) v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");
															} else {
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																		Util.toCharString(url), (VoiceButton) v);
															}
														} else {
															// is stop state
															if (file.exists()) {
																((VoiceButton) v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");
															} else {
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																		Util.toCharString(url), (VoiceButton) v);
															}
														}
													} else {
														// same button
														if (preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped) {
															preVoiceButton.processStopRequest();
														} else {
															if (file.exists()) {
																((VoiceButton) v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");
															} else {
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																		Util.toCharString(url), (VoiceButton) v);
															}
														}
													}
												} else {
													if (file.exists()) {
														((VoiceButton) v).create(file.getAbsolutePath(),
																"com.example.android.musicplayer.action.PLAY");
													} else {
														mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																Util.toCharString(url), (VoiceButton) v);
													}
												}
												// The tapped button becomes the reference for the
												// next tap in every branch.
												preVoiceButton = (VoiceButton) v;
											}
										});

					}
				}

				// Voice comments built locally store seconds (currentTimeMillis / 1000), so
				// creation_date is handled here as a seconds value.
				time.setText(DateUtils.getPartyCommentTimeFromTimeMillis(comment.getCreation_date()));

				// A long-press prefills "@name", remembers the user and comment id for the reply,
				// and toggles the soft keyboard.
				childView.setTag(user);
				childView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						User user = (User) v.getTag();
						if (user != null) {
							strToUser = "@" + user.getUser_name();
							edtComment.setText(strToUser);
							mToUser = user;
							nCommentId = comment.getComment_id();
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return true;
					}
				});

				this.llCommentContainer.addView(childView);
			}
		}
	}

	/**
	 * Lowers the join count by one without going below zero and refreshes the title and adapter.
	 * It then removes the first join row whose user id equals the stored user_id and stops there,
	 * so at most one row goes.
	 */
	private void updateJoinListAfterCancelParty() {
		if (mEventDetail.getJoin_num() > 0) {
			mEventDetail.setJoin_num(mEventDetail.getJoin_num() - 1);
			String joinNum = getString(R.string.party_detail_join_title);
			joinNum = Utils.replayDigital(joinNum, mEventDetail.getJoin_num());
			tvJoinNum.setText(joinNum + "");
			mAdapter.setEventIdAndJoinNum(mEventDetail.getId(), mEventDetail.getJoin_num());
		}

		if (mEventDetail.getJoin_num() > 0) {
			llJoinTitle.setVisibility(View.VISIBLE);
		} else {
			llJoinTitle.setVisibility(View.GONE);
		}
		String myUserId = mSettings.getString("user_id", "-1");
		for (int i = 0; i < mEventJoinList.size(); i++) {
			if (mEventJoinList.get(i) != null && mEventJoinList.get(i).getUser() != null) {
				UserInfo userInfo = mEventJoinList.get(i).getUser();
				String userId = userInfo.getUser_id() + "";
				if (userId.equals(myUserId)) {
					mEventJoinList.remove(i);
					mAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * Adds one to comment_num, shows the section, and puts the new comment first. A null comment
	 * changes nothing.
	 */
	private void updateReviewList(EventComment comment) {
		if (comment != null) {
			int commentCount = mEventDetail.getComment_num();
			mEventDetail.setComment_num(commentCount + 1);

			if (mEventDetail.getComment_num() > 0) {
				llCommentTitle.setVisibility(View.VISIBLE);
				llCommentContainer.setVisibility(View.VISIBLE);

				String commentNum = getResources().getString(R.string.party_detail_comment_title_left);
				commentNum = Utils.replayDigital(commentNum, mEventDetail.getComment_num());
				tvCommentNum.setText(commentNum + "");
				addCommentItem(mEventReviewList);
			} else {
				llCommentTitle.setVisibility(View.GONE);
				llCommentContainer.setVisibility(View.GONE);

			}
			// keep at most seven comments, newest first
			if (mEventReviewList.size() < 7) {
				mEventReviewList.add(0, comment);
			} else {
				mEventReviewList.remove(mEventReviewList.size() - 1);
				mEventReviewList.add(0, comment);
			}

			if (llCommentTitle.getVisibility() == View.GONE) {
				llCommentTitle.setVisibility(View.VISIBLE);
			}
			if (llCommentContainer.getVisibility() == View.GONE) {
				llCommentContainer.setVisibility(View.VISIBLE);
			}
			// Rows are rebuilt again after the insert so the new comment appears at the top.
			addCommentItem(mEventReviewList);

		}
	}

	/**
	 * Fetches the event detail on a worker thread and posts LOAD_DATA_SUCCESS with the parsed
	 * struct, LOAD_DATA_ERROR, or CONNECTION_TIME_OUT.
	 */
	private void getEventDetailFromServer(final String eventId) {
		if (eventId != null && !eventId.equals("")) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					String token = mSettings.getString("token", "");
					String uri = "https://api.partyapp.example/rest/index.php?ac=event_detail&event_id=" + eventId
							+ "&token=" + token;
					String response = HttpUrlConnectionUtils.get(uri, "");
					// HttpUrlConnectionUtils.get signals failure with "connection_timed_out" or an
					// empty string. Both are treated as a timeout.
					if (response.equals("connection_timed_out") || "".equals(response)) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailStruct struct = mapper.readValue(response,
									EventDetailStruct.class);
							// The struct's success field is converted with Boolean.valueOf, and
							// only a true result counts as success.
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg;
							if (success) {
								msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
								msg.obj = struct;
							} else {
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							}
							msg.sendToTarget();
						} catch (Exception e) {
							Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Requests the next page of join rows and posts the list for the handler to append.
	 */
	private void getEventDetailJoinListFromServer(final String eventId) {
		if (eventId != null && !eventId.equals("")) {
			// The flag is raised on the calling thread before the thread starts, so a second
			// load-more click in between is already rejected.
			bIsloading = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					bIsloading = true;

					String minId = "0";
					String maxId = "0";

					// Paging bounds come from the first and last rows and are "0" when the list is
					// empty. For example, rows with ids 5 to 14 send small_id=5, big_id=14 and
					// get_num=10.
					if (mEventJoinList != null && mEventJoinList.size() != 0) {
						minId = mEventJoinList.get(0).getId();
						maxId = mEventJoinList.get(mEventJoinList.size() - 1).getId();
					}

					String token = mSettings.getString("token", "");
					String uri = "https://api.partyapp.example/rest/index.php?ac=event_join_list&event_id=" + eventId
							+ "&small_id=" + minId + "&big_id=" + maxId + "&get_num=" + GET_JOIN_LIST_NUM + "&token="
							+ token;
					String response = HttpUrlConnectionUtils.get(uri, "");
					if (response.equals("connection_timed_out") || "".equals(response)) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailJoinListStruct struct = mapper.readValue(response,
									EventDetailJoinListStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg;
							if (success) {
								msg = mUIHandler.obtainMessage(LOAD_JOIN_LIST_SUCCESS);
								msg.obj = struct.getJoin_list();
							} else {
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							}
							msg.sendToTarget();
						} catch (Exception e) {
							Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Fetches up to seven reviews with fixed "0" bounds and no token. Only a successful reply
	 * posts a message; timeouts post CONNECTION_TIME_OUT, and parse failures are only printed.
	 */
	private void getEventDetailCommentListFromServer(final String eventId) {
		if (eventId != null && !eventId.equals("")) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					String minId = "0";
					String maxId = "0";

					String uri = "https://api.partyapp.example/rest/index.php?ac=event_review_list&event_id=" + eventId
							+ "&small_id=" + minId + "&big_id=" + maxId + "&get_num=7";
					String response = HttpUrlConnectionUtils.get(uri, "");
					if (response.equals("connection_timed_out") || "".equals(response)) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailReviewListStruct struct = mapper.readValue(
									response, EventDetailReviewListStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg;
							if (success) {
								msg = mUIHandler.obtainMessage(LOAD_JOIN_LIST_SUCCESS);
								msg.obj = struct.getReview_list();
								msg.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Posts a text comment on the party.
	 */
	private void reviewAction(final String content, final int commentId) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String token = mSettings.getString("token", "");
				String uri = "";
				String url = "";
				String data = "";
				String response = "";

				int targetType = 10;
				String targetId = "";

				if (mEventDetail != null && mEventDetail.getId() != null) {
					targetId = mEventDetail.getId();
				}
				
				UserActionReviewPar userActionReviewPar = null;

				switch (targetType) {
				case 10:
					userActionReviewPar = new UserActionReviewPar();
					userActionReviewPar.setToken(token);
					userActionReviewPar.setTarget_type(targetType);
					userActionReviewPar.setTarget_id(targetId);
					userActionReviewPar.setContent(content);
					data = JsonUtils.genJson(userActionReviewPar);
					url = "https://api.partyapp.example/rest/index.php?ac=user_action_review";
					// The reply mapping is built only while the text still contains the "@name"
					// prefix from the long-press.
					if (content.contains(strToUser)) {
						uri = targetId + "-" + commentId;
					}

					break;

				default:

					break;
				}

				Log.i(TAG, "url:" + url);
				if (url != "") {
					try {
						response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (response.equals("") || response.equals("connection_timed_out")) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();

						// Each branch schedules MESSAGE_ENABLE_COMMENT one second later, so
						// sending is blocked briefly even after a reply.
						Message msg2 = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
						mUIHandler.sendMessageDelayed(msg2, 1000);
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							ActionReviewStruct struct = mapper.readValue(response,
									ActionReviewStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							if (success) {
								Message msg = mUIHandler.obtainMessage(COMMENT_ACTION_SUCCESS);
								msg.obj = struct.getReviewinfo();
								msg.sendToTarget();

							} else {
								Message msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = struct;
								msg.sendToTarget();
							}

							Message msg2 = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mUIHandler.sendMessageDelayed(msg2, 1000);

						} catch (Exception e) {
							e.printStackTrace();

							Message msg2 = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mUIHandler.sendMessageDelayed(msg2, 1000);
						}
					}
				}
			}
		}).start();

	}

	/**
	 * Uploads the zipped voice recording as a comment on the party.
	 */
	private void reviewActionByVoice(final String filePath) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String token = mSettings.getString("token", "");
				String url = "";
				String response = "";

				int targetType = 10;
				String targetId = "";

				if (mEventDetail != null && mEventDetail.getId() != null) {
					targetId = mEventDetail.getId();
				}

				Map<String, String> userActionReviewPar = new HashMap<String, String>();
				userActionReviewPar.put("api_ver", MyApplication.api_ver);
				userActionReviewPar.put("device_type", "android");
				userActionReviewPar.put("device_id", MyApplication.deviceId);
				userActionReviewPar.put("push_token", MyApplication.pushToken);
				// Numbers are turned into strings by appending them to a StringBuilder.
				userActionReviewPar.put("longitude", new StringBuilder().append(MyApplication.mLongitude).toString());
				userActionReviewPar.put("latitude", new StringBuilder().append(MyApplication.mLatitude).toString());
				userActionReviewPar.put("online", new StringBuilder().append(MyApplication.nOnline).toString());
				// The resolution is sent as width_height, for example 720_1280.
				userActionReviewPar.put("device_resolution", new StringBuilder().append(MyApplication.screenWidth)
						.append("_").append(MyApplication.screenHeight).toString());

				switch (targetType) {
				case 10:
					userActionReviewPar.put("token", token);
					userActionReviewPar.put("target_type", new StringBuilder().append(targetType).toString());
					userActionReviewPar.put("target_id", targetId);

					url = "https://api.partyapp.example/rest/index.php?ac=user_action_review";
					break;

				default:

					break;
				}

				if (url != "") {
					response = new ImageUpload().postZip(url, userActionReviewPar, filePath, "attachment");

					if (response.equals("") || response.equals("connection_timed_out")) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							ReviewbyVoiceStruct struct = mapper.readValue(response,
									ReviewbyVoiceStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							if (success) {
								Message msg = mUIHandler.obtainMessage(MESSAGE_COMMENT_ACTION_BY_AUDIO);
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

	/**
	 * Sends a GET with the token, target id and type. A successful reply posts
	 * ACTION_DELETE_SUCCESS, and a false success posts ERRORS with the struct.
	 */
	private void actionDelete(final String targetId, final int targetType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				String url = "https://api.partyapp.example/rest/index.php?ac=user_action_del&token=" + token
						+ "&target_id=" + targetId + "&target_type=" + targetType;
				String response = HttpUrlConnectionUtils.get(url, "");
				if (response.equals("connection_timed_out") || "".equals(response)) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct struct = mapper.readValue(response, BaseStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg;
						if (success) {
							msg = mUIHandler.obtainMessage(ACTION_DELETE_SUCCESS);
						} else {
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						// A parse failure posts ERRORS with no struct, which only dismisses the
						// progress dialog.
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();

			break;
		case R.id.btn_action_comment_send:
			if (NetState.isConnect(this)) {
				String content = edtComment.getText().toString().trim();
				// Emptiness is checked on the trimmed text, but the untrimmed text is what gets
				// sent.
				if (content != null && !content.equals("") && bCommentAble) {
					// Cleared before the request so repeated taps cannot send the same comment
					// twice.
					bCommentAble = false;
					reviewAction(edtComment.getText().toString(), nCommentId);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			} else {
				TimeoutErrorDialog.showTimeoutError(this);
			}

			break;
		case R.id.iv_avatar:
			if (mUserInfo != null) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				User user = new User();
				user.setUser_id(mUserInfo.getUser_id());
				intent.putExtra("other", user);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}

			break;
		case R.id.tv_user_name:
			if (mUserInfo != null) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				User user = new User();
				user.setUser_id(mUserInfo.getUser_id());
				intent.putExtra("other", user);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;

		case R.id.tv_ok:

			Log.i("test2 tv_ok", "bisJoin=" + bIsJoin);
			String strtoken = mSettings.getString("token", "");
			boolean tokenExpired = mSettings.getBoolean("token_expired", false);

			// A missing token or a token_expired flag sends the user to login instead of acting.
			if (strtoken.equals("") || tokenExpired) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {

				if (mEventDetail != null) {

					// The creator opens management for REQUEST_CODE_EDIT. A non-member opens the
					// join screen. A member cancels through actionDelete with type 12, while the
					// progress dialog stays up until the handler replies.
					if (bIsMe) {
						int joinNum = mEventDetail.getJoin_num();
						String eventId = mEventDetail.getId();
						Intent intent = new Intent(this, PartyManagementActivity.class);
						intent.putExtra("event_detail", mEventDetail);
						intent.putExtra("join_num", joinNum);
						intent.putExtra("event_id", eventId);
						startActivityForResult(intent, REQUEST_CODE_EDIT);
						overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);

					} else {
						if (!bIsJoin) {
							int joinNum = mEventDetail.getJoin_num();
							String eventId = mEventDetail.getId();
							Intent intent = new Intent(this, JoinWinePartyActivity.class);
							intent.putExtra("join_num", joinNum);
							intent.putExtra("event_id", eventId);
							intent.putExtra("event_creator", mEventDetail.getCreater());
							startActivityForResult(intent, REQUEST_CODE_JOIN);
							overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);

						} else {
							if (mProDialog != null) {
								mProDialog.setMessage(getString(R.string.ready_to_cancel_party));
								mProDialog.show();
								actionDelete(mEventDetail.getId(), 12);
							}

						}
					}
				}
			}

			break;

		case R.id.tv_party_location:
			if (mEventDetail != null) {
				double latitude = mEventDetail.getEvent_latitude();
				double longitude = mEventDetail.getEvent_longitude();
				String address = mEventDetail.getAddress() + "";

				Intent intent = new Intent(this, LocationDetailActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", address);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}

			break;
		case R.id.btn_action_comment_voice:
			setKeyboardToVoice();
			break;
		case R.id.btn_action_comment_keyboard:
			setKeyboardToText();
			break;
		case R.id.tv_party_address_mark:
			// The click only takes effect when bindData made the mark clickable, which needs a
			// business URL.
			if (mEventDetail != null && mEventDetail.getDp_info() != null) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("web_url", mEventDetail.getDp_info().getBusiness_url());

				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		case R.id.btn_party_share:
			showShare(false, null);
			// falls through

		case R.id.tv_load_more:
			// Load-more is ignored while a join-list request is in flight.
			if (!bIsloading) {
				if (mEventDetail != null && mEventDetail.getId() != null && !mEventDetail.getId().equals("")) {
					getEventDetailJoinListFromServer(mEventDetail.getId());
				}
			}
			break;
		case R.id.tv_submit:
			// Builds the confirmation text. Payment types 1 to 4 and 99 pick a cost string, and
			// any other value leaves the cost line empty. OK in the dialog starts the upload.
			int paymentType = mEventDetail.getPayment_type();
			String partyCost = "";
			switch (paymentType) {
			case 1:
				partyCost = getString(R.string.add_party_cost_body_1);
				break;

			case 2:
				partyCost = getString(R.string.add_party_cost_body_2);
				break;

			case 3:
				partyCost = getString(R.string.add_party_cost_body_3);
				break;

			case 4:
				partyCost = getString(R.string.add_party_cost_body_4);
				break;

			case 99:
				partyCost = getString(R.string.add_party_cost_body_5);
				break;

			default:
				break;
			}

			// Start and end are formatted with the same helper as comment times and joined by the
			// localized "to".
			String partyTime = DateUtils.getPartyCommentTimeFromTimeMillis(mEventDetail.getStart_time()) + " "
					+ getString(R.string.to) + " "
					+ DateUtils.getPartyCommentTimeFromTimeMillis(mEventDetail.getEnd_time());
			String partyName = mEventDetail.getSubject();
			String partyAddress = mEventDetail.getAddress();
			readyToAddParty(getString(R.string.dailog_add_party_title), partyName, partyTime, partyAddress, partyCost);
			break;
		case R.id.btn_party_invite:
			if (mEventDetail != null && mEventDetail.getId() != null) {
				Intent intent = new Intent(this, PartyDetailInviteActivity.class);
				intent.putExtra("event_id", mEventDetail.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}

			break;

		case R.id.ll_comment_title:
			if (mEventDetail != null && mEventDetail.getId() != null) {
				Intent intent = new Intent(this, PartyDetailCommentActivity.class);
				intent.putExtra("target_id", mEventDetail.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		default:
			break;

		}

	}

	/**
	 * Opens the share sheet for the party. A missing detail returns without showing anything.
	 */
	private void showShare(boolean silent, String platform) {
		if (mEventDetail == null) {
			return;
		}
		final String linkUrl = "www.partyapp.example";
		OnekeyShare oks = new OnekeyShare();
		oks.setUrl(linkUrl);
		String text = mEventDetail.getSubject();
		// Long subjects are cut to their first 119 characters plus "...". For example, a
		// 150-character subject becomes 119 characters, then "...", then a fixed mention tag.
		if (text.length() > 120) {
			text = text.substring(0, 119) + "..." + " " + "@PartyApp ";
		} else {
			text = text + " " + "@PartyApp ";
		}
		oks.setTitle(mEventDetail.getSubject());
		oks.setTitleUrl(linkUrl);
		oks.setText(text + linkUrl);

		// The cover picture path is relative, so the server base address is prefixed. The local
		// image path is cleared so the URL is used.
		oks.setImageUrl("http://www.partyapp.example/" + mEventDetail.getCover_pic());
		oks.setImagePath(null);

		oks.setShareContentCustomizeCallback(new ShareContentCustomize(linkUrl, null));

		oks.setSite("PartyApp");
		oks.setSiteUrl("http://www.partyapp.example/");

		// A null platform leaves the platform choice to the share sheet.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setSilent(silent);

		oks.setCallback(new OneKeyShareCallback(this));

		oks.show(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Highlights the dot at the selected page index and resets every other dot.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < llPicCursor.getChildCount(); i++) {
			if (position == i) {
				llPicCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_select);
			} else {
				llPicCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_nor);
			}
		}

	}

	// Handler
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				// 连接超时
				bIsloading = false;
				// A timeout only clears the loading flag and the progress dialog; no message is
				// shown.
				if (mProDialog.isShowing()) {
					mProDialog.dismiss();
				}

				break;
			case ERRORS:
				// 错误代码及原因
				if (mProDialog.isShowing()) {
					mProDialog.dismiss();
				}
				// A missing struct shows nothing, and a failed cast is swallowed.
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(WinePartyDetailPreviewActivity.this, struct);
					}

				} catch (Exception e) {
				}

				break;
			case LOAD_DATA_ERROR:
				bIsloading = false;
				break;
			case LOAD_DATA_SUCCESS:
				if (msg.obj != null) {

					// The detail is replaced only when the reply includes one. The review list is
					// always replaced before rebinding.
					EventDetailStruct struct = (EventDetailStruct) msg.obj;
					if (struct.getEvent_detail() != null) {
						mEventDetail = struct.getEvent_detail();
					}

					mEventReviewList.clear();
					for (EventComment data : struct.getEvent_review_list()) {
						mEventReviewList.add(data);
					}
					bindData();
				}
				break;

			case LOAD_JOIN_LIST_SUCCESS:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<EventJoin> joinList = (ArrayList<EventJoin>) msg.obj;
					Log.i("test2 aaaaaaaaaaa", "zzzzzzzzzzz" + joinList.size());
					// Rows are appended without checking for ones already present. The flag is
					// cleared even when the message carries no list.
					for (EventJoin data : joinList) {
						mEventJoinList.add(data);
					}
					mAdapter.notifyDataSetChanged();
				}

				bIsloading = false;
				break;

			case MESSAGE_ENABLE_COMMENT:
				bCommentAble = true;
				break;
			case COMMENT_ACTION_SUCCESS:
				if (msg.obj != null) {
					// Clears the input and the reply target, then inserts the review returned by
					// the server.
					edtComment.setText("");
					strToUser = "";
					mToUser = null;
					nCommentId = 0;
					Toast.makeText(WinePartyDetailPreviewActivity.this, getString(R.string.comment_success),
							Toast.LENGTH_SHORT).show();

					EventComment comment = (EventComment) msg.obj;
					updateReviewList(comment);
				}
				break;

			case MESSAGE_COMMENT_ACTION_BY_AUDIO:
				if (msg.obj != null) {
					// Hides the comment bar, switches back to text mode and clears the reply
					// state.
					llComment.setVisibility(View.GONE);
					setKeyboardToText();
					edtComment.setText("");
					strToUser = "";
					mToUser = null;
					nCommentId = 0;
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Toast.makeText(WinePartyDetailPreviewActivity.this, getString(R.string.comment_success),
							Toast.LENGTH_SHORT).show();

					@SuppressWarnings("unchecked")
					ArrayList<Voice> voices = (ArrayList<Voice>) msg.obj;

					// The audio path comes from the first returned Voice. An empty list leaves it
					// empty.
					String audio = "";
					if (voices != null && voices.size() > 0) {
						audio = voices.get(0).getLatter_amr();
					}

					// The local comment is built from the stored profile because the reply has
					// only audio data. Gender defaults to 2, which shows no icon.
					String userId = mSettings.getString("user_id", "");
					String userName = mSettings.getString("username", "");
					String userAvatar = mSettings.getString("avatar", "");
					int userGender = mSettings.getInt("gender", 2);
					User user = new User();
					user.setUser_id(Integer.valueOf(userId));
					user.setUser_name(userName);
					user.setUser_avatar(userAvatar);
					user.setGender(userGender);

					EventComment comment = new EventComment();
					comment.setUser_info(user);
					// Type "100" parses as a voice comment in addCommentItem.
					comment.setComment_type("100");
					comment.setComment_content("");
					comment.setAudio(audio);
					comment.setCreation_date(System.currentTimeMillis() / 1000);

					// keep the recording under the cache name of its server url so it plays without downloading
					File file = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath
							+ "latter.amr");
					// Renaming makes the recording the cached file for its server URL, so tapping
					// the new comment plays it without a download.
					if (file.exists()) {
						file.renameTo(new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath
								+ Util.toCharString("http://www.partyapp.example/" + audio)));
					}

					File zipFile = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath
							+ "latter.zip");
					// The zip is only needed for the upload and is deleted afterwards.
					if (zipFile.exists()) {
						zipFile.delete();
					}

					updateReviewList(comment);
				}
				break;
			case ACTION_DELETE_SUCCESS:
				Toast.makeText(WinePartyDetailPreviewActivity.this, getString(R.string.cancel_joining_party),
						Toast.LENGTH_SHORT).show();
				if (mProDialog.isShowing()) {
					mProDialog.dismiss();
				}

				// Resets the joined state, the stored is_join and the button text before adjusting
				// the count and rows.
				bIsJoin = false;
				if (mEventDetail != null) {
					mEventDetail.setIs_join(0);
				}

				if (tvApply != null) {
					tvApply.setText(getString(R.string.party_detail_apply));
				}

				updateJoinListAfterCancelParty();
				break;
			default:
				break;
			}
		}

	};

	/********************* Comment ********************/
	private int nKeyBoardStatus = 0;
	private String strToUser = "";
	private LinearLayout llLoading;

	/**
	 * Builds the popup once and points it at the audio folder and "latter.amr", which is the file
	 * onUp zips.
	 */
	private void createPopIfNeed() {
		if (recordPop == null) {
			View contentView = getLayoutInflater().inflate(R.layout.pop_record, null);
			VoiceImageView iv = (VoiceImageView) contentView.findViewById(R.id.foreground_image);
			recordPop = new RecordPopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, iv);
			recordPop.setmFolderPath(new File(Environment.getExternalStorageDirectory() + strUploadAudioFolderPath)
					.getAbsolutePath());
			recordPop.setmFileName("latter.amr");
		}
	}

	/**
	 * Shows the text row without touching the soft keyboard.
	 */
	private void resetKeyboard() {
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		nKeyBoardStatus = 0;
	}

	private void setKeyboardToText() {
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		// toggleSoftInput flips the keyboard, so it hides it if it is already showing.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		nKeyBoardStatus = 0;
	}

	/**
	 * Hides the keyboard while voice mode is showing.
	 */
	private void setKeyboardToVoice() {
		llCommentSubText.setVisibility(View.GONE);
		llCommentSubVoice.setVisibility(View.VISIBLE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		nKeyBoardStatus = 1;
	}

	/**
	 * Returns true for every action, so the editor treats each one as handled.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_PREVIOUS:
			if (v.getText().equals(strToUser)) {

			}
			break;

		default:
			break;
		}

		return true;
	}

	/************************ CACHE **************************/
	private static String CACHE_DIR = "/fenbenex/download/Audios";
	private FileDownLoadUtil mFileDownLoadUtil;

	/**
	 * Uploads the photo zip with the event fields. A progress dialog shows during the upload. On
	 * success it shows a toast, sets RESULT_OK, records an analytics event through MobclickAgent
	 * and finishes. A false success shows error_des in an alert, and an empty reply shows the
	 * timeout dialog.
	 */
	public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements Constants {

		private static final String TAG = "PostAssayActivity";

		private Context context;
		private ProgressDialog dialog;

		String response;

		private String image;

		public SharePhotoTask(Context context, String image) {
			this.context = context;
			dialog = new ProgressDialog(context);
			this.image = image;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.adding_wine_party));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, String> paramters = getUpLoadParameter();

			String url = "https://api.partyapp.example/rest/index.php";

			try {
				// The action name travels in the parameter map from getUpLoadParameter, so the URL
				// has no query.
				response = new ImageUpload().postZip(url, paramters, image, "attachment");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			ObjectMapper mapper = new ObjectMapper();
			try {
				if (!response.equals("")) {
					BaseStruct struct = mapper.readValue(response, BaseStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());

					if (success) {
						Toast.makeText(WinePartyDetailPreviewActivity.this,
								context.getString(R.string.add_other_party_success), Toast.LENGTH_SHORT).show();
						// The result is set before finish so the caller receives RESULT_OK.
						WinePartyDetailPreviewActivity.this.setResult(RESULT_OK);
						HashMap<String, String> map_ekv = new HashMap<String, String>();
						map_ekv.put("subject", mEventDetail.getSubject());
						map_ekv.put("type", Integer.toString(mEventDetail.getType()));
						map_ekv.put("user_id", context.getSharedPreferences("settings", Context.MODE_PRIVATE)
								.getString("user_id", ""));
						MobclickAgent.onEvent(context, "postjiuju_event", map_ekv);
						WinePartyDetailPreviewActivity.this.finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyHoloDialog);

						builder.setTitle(R.string.tip_title);
						builder.setMessage(struct.getError_des() + "");
						builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						builder.create().show();
					}

				} else {
					TimeoutErrorDialog.showTimeoutError(WinePartyDetailPreviewActivity.this);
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
	 * Temp folder holding the photos to upload and the random-named zip built from them.
	 */
	private static final String path = "/fenbenex/temp/";

	/**
	 * Collects the event fields and device fields for the create request, with numbers stringified
	 * by concatenation.
	 */
	private Map<String, String> getUpLoadParameter() {
		String token = mSettings.getString("token", "");

		int type = mEventDetail.getType();
		int paymentType = mEventDetail.getPayment_type();
		int bringWine = mEventDetail.getBring_wine();
		String subject = mEventDetail.getSubject();
		String address = mEventDetail.getAddress();
		String descript = mEventDetail.getDescript();
		long startTime = mEventDetail.getStart_time();
		long endTime = mEventDetail.getEnd_time();
		double longitude = mEventDetail.getEvent_longitude();
		double latitude = mEventDetail.getEvent_latitude();

		// Coordinates come from dp_info when it exists. Otherwise they go through
		// MapUtils.Convert_BD09_To_GCJ02, whose result holds latitude at index 0 and longitude at
		// index 1.
		if (mEventDetail.getDp_info() != null) {
			latitude = mEventDetail.getDp_info().getLatitude();
			longitude = mEventDetail.getDp_info().getLongitude();
		} else {
			double[] latLng = MapUtils.Convert_BD09_To_GCJ02(latitude, longitude);
			latitude = latLng[0];
			longitude = latLng[1];
		}

		String addressMark = mEventDetail.getAddress_mark();
		// dp_info is sent as JSON produced by JsonUtils.genJson.
		String dpInfo = JsonUtils.genJson(mEventDetail.getDp_info());

		Map<String, String> paramters = new HashMap<String, String>();

		paramters.put("ac", "event_add");
		paramters.put("token", token);
		paramters.put("type", type + "");
		paramters.put("payment_type", paymentType + "");
		paramters.put("bring_wine", bringWine + "");
		paramters.put("subject", subject + "");
		paramters.put("address", address + "");
		paramters.put("descript", descript + "");
		paramters.put("time_start", startTime + "");
		paramters.put("time_end", endTime + "");
		paramters.put("event_longitude", longitude + "");
		paramters.put("event_latitude", latitude + "");
		paramters.put("content_list", "011");
		paramters.put("address_mark", addressMark);
		paramters.put("dp_info", dpInfo);
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("longitude", new StringBuilder().append(MyApplication.mLongitude).toString());
		paramters.put("latitude", new StringBuilder().append(MyApplication.mLatitude).toString());
		paramters.put("online", new StringBuilder().append(MyApplication.nOnline).toString());
		paramters.put("device_resolution", new StringBuilder().append(MyApplication.screenWidth).append("_")
				.append(MyApplication.screenHeight).toString());

		return paramters;
	}

	/**
	 * Zips the photo names into a UUID-named file in the temp folder and starts the upload task.
	 * With no names, nothing is zipped, but the task still starts with that path.
	 */
	private void sharedPhoto() {

		// 上传服务器
		String zipName = UUID.randomUUID() + ".zip";
		File f = new File(Environment.getExternalStorageDirectory() + path + zipName);
		if (mUpPhotoFileNames.size() > 0) {
			Compress.zipDirectory(mUpPhotoFileNames, f.getAbsolutePath(), Environment.getExternalStorageDirectory()
					+ path);
		}

		new SharePhotoTask(this, f.getAbsolutePath()).execute((Void) null);
	}

	/**
	 * Shows the confirmation dialog with the given texts. Cancel only dismisses it; OK dismisses
	 * it and then starts sharedPhoto.
	 */
	private void readyToAddParty(String title, String name, String time, String location, String cost) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View content = LayoutInflater.from(this).inflate(R.layout.dailog_ready_to_add_party, null);

		TextView tvTitle = (TextView) content.findViewById(R.id.tv_dailog_add_party_title);

		TextView tvName = (TextView) content.findViewById(R.id.tv_dailog_add_party_main_body_name);

		TextView tvTime = (TextView) content.findViewById(R.id.tv_dailog_add_party_main_body_time);
		TextView tvLocation = (TextView) content.findViewById(R.id.tv_dailog_add_party_main_body_location);

		TextView tvCost = (TextView) content.findViewById(R.id.tv_dailog_add_party_main_body_cost);
		Button btnCancel = (Button) content.findViewById(R.id.btn_dailog_add_party_cancle);
		Button btnOk = (Button) content.findViewById(R.id.btn_dailog_add_party_ok);

		tvTitle.setText(title);
		tvName.setText(name);
		tvTime.setText(time);
		tvLocation.setText(location);
		tvCost.setText(cost);

		dialog.setContentView(content);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sharedPhoto();
			}
		});

		dialog.show();
	}

}
