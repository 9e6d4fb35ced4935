/*
 * Shows a preview of a party event handed in through the Intent and lets the user publish it. The
 * event fills a list header with the creator, photo pager, time, place, payment and counts, and
 * two server loads then refresh it. Network calls run on plain threads, parse JSON with Jackson
 * and post a message code to mUIHandler. That handler changes the shared lists, mEventDetail and
 * the views on the main thread. onCreate runs initData, initView, bindData and loadData in that
 * order. Confirming the submit dialog zips the photo files named in the Intent and posts them with
 * the event fields through SharePhotoTask, which finishes the activity with RESULT_OK on success.
 */
package com.fenbenex.ui.party;

import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenbenex.adapter.OtherPartyDetailAdapter;
import com.fenbenex.adapter.PartyDetailPagerAdapter;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The activity is its own click, pager-page and join-invite listener, so header views, the comment
 * bar, the pager and the adapter's invite buttons all call back into the methods below.
 */
public class OtherPartyDetailPreviewActivity extends BaseActivity implements View.OnClickListener , ViewPager.OnPageChangeListener, OtherPartyDetailAdapter.JoinInviteListener {

	/**
	 * Used only to tag the request URL logged by reviewAction.
	 */
	private final static String TAG = "OtherPartyDetailActivity";

	/**
	 * Event being shown. It is set from the Intent extra, replaced on LOAD_DATA_SUCCESS and by the
	 * edit result, and changed in place when a comment is added or a join is cancelled.
	 */
	private EventDetail mEventDetail;
	/**
	 * Comments drawn in llCommentContainer. LOAD_DATA_SUCCESS replaces the whole list, and
	 * updateReviewList caps it at seven entries by dropping index 0 first.
	 */
	private ArrayList<EventComment> mEventReviewList;
	/**
	 * The same list object is passed to mAdapter in initData, so it must only be changed in place
	 * and followed by notifyDataSetChanged. Its first and last ids become the paging bounds of the
	 * next join-list request.
	 */
	private ArrayList<EventJoin> mEventJoinList;
	/**
	 * Creator from the Intent's event. It is not refreshed when the server detail arrives, and
	 * bindData compares its id with the stored user_id to set bIsMe.
	 */
	private UserInfo mUserInfo;
	/**
	 * Reply target picked by a long press on a comment, together with nCommentId.
	 * COMMENT_ACTION_SUCCESS resets both.
	 */
	private User mToUser;
	private OtherPartyDetailAdapter mAdapter;
	/**
	 * Id of the comment being replied to. It is passed to reviewAction and reset to 0 after a
	 * successful text comment.
	 */
	private int nCommentId;
	/**
	 * Downloads a voice comment into CACHE_DIR when no cached copy exists, handing the tapped
	 * VoiceButton along with it.
	 */
	private FileDownLoadUtil mFileDownLoadUtil;
	
	/**
	 * mDisOptions shows a loading placeholder for avatars and join rows. mDisOptions2 has no
	 * placeholder, so pager photos stay blank until they load.
	 */
	private DisplayImageOptions mDisOptions;
	private DisplayImageOptions mDisOptions2;
	
	/**
	 * Parallel lists: view i in mPicList displays photo i in mPicDataList. mPicList is the list
	 * that mPicPagerAdapter pages through.
	 */
	private ArrayList<Photo> mPicDataList;
	private ArrayList<View> mPicList;
	private PartyDetailPagerAdapter mPicPagerAdapter;
	
	/**
	 * Values for Message.what, handled in mUIHandler.handleMessage.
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
	private static final int JOIN_INVITE_SUCCESS = 11;
	private static final int ACTION_DELETE_SUCCESS = 12;
	/**
	 * Page sizes sent as get_num, not message codes, even though GET_COMMENT_LIST_NUM has the same
	 * value as LOAD_COMMENT_LIST_SUCCESS.
	 */
	private static final int GET_COMMENT_LIST_NUM = 7;
	private static final int GET_JOIN_LIST_NUM = 10;

	private Button btnBack;
	private Button btnShare;
	private Button btnInvite;
	private TextView tvTitle;
	private TextView tvSubmit;
	private Button btnComment;
	private Button btnCommentKeyBoard;
	private Button btnCommentVoice;
	private HoldDownButton btnCommentVoiceSend;
	
	private LinearLayout llComment;
	private LinearLayout llCommentSubText;
	private LinearLayout llCommentSubVoice;
	
	private EditText edtComment;
	private ImageView ivAvatar;
	private TextView tvCreator;
	private TextView tvApply;
	private ImageView ivCreatorGender;
	private ImageView ivPartyLabel;
	private TextView tvPartyName;
	private TextView tvPartyTime;
	private TextView tvPartyLocation;
	private TextView tvPartyPayment;
	private TextView tvPartyDetail;
	private TextView tvJoinNum;
	private TextView tvCommentNum;
	
	private LinearLayout llJoinTitle;
	private LinearLayout llCommentTitle;
	private LinearLayout llCommentContainer;
	private LinearLayout llLoading;
	private PullToRefreshListView ptrvDetail;
	
	//action_comment_status
	private int nKeyBoardStatus = 0;//0:输入键盘，1：语音键盘

	private SharedPreferences mSettings;
	private InputMethodManager imm;
	/**
	 * Only REQUEST_CODE_EDIT is handled in onActivityResult. A result for REQUEST_CODE_JOIN passes
	 * through without effect.
	 */
	public static final int REQUEST_CODE_EDIT = 20;
	private static final int REQUEST_CODE_JOIN = 10;
	/**
	 * Photo file names relative to path. sharedPhoto zips them for the publish upload.
	 */
	private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
	/**
	 * Folder under external storage that holds the photos to publish and receives the zip built
	 * from them.
	 */
	private static final String path = "/fenbenex/temp/";
	/**
	 * Created once by createPopIfNeed and reused. It records to latter.amr inside
	 * strUploadAudioFolderPath.
	 */
	private RecordPopupWindow recordPop;
	private VoiceUtil voiceUtil;
	/**
	 * Last VoiceButton tapped. It decides whether a tap stops or starts playback, and onStop stops
	 * it.
	 */
	private VoiceButton preVoiceButton;
	/**
	 * Holds the recording, its zip, and renamed own voice comments. It is the same folder as
	 * CACHE_DIR with a trailing slash, so a renamed upload is found by playback.
	 */
	private String strUploadAudioFolderPath = "/fenbenex/download/Audios/";
	/**
	 * Set when a join-list load starts and cleared by CONNECTION_TIME_OUT, LOAD_DATA_ERROR and
	 * LOAD_JOIN_LIST_SUCCESS from any request. tv_load_more checks it so page requests do not
	 * overlap.
	 */
	private boolean bIsloading = false;
	//限制评论ing的按钮频繁点击
	private boolean bCommentAble = true;
	
	private TextView tvTip2;
	private PartyDetailViewPager vpPic;
	private TextView tvPartyAddressMark;
	private LinearLayout llPicCursor;
	private RelativeLayout rlPicContainer;
	private TextView tvLoadMore;
	private ProgressDialog mProDialog;
	/**
	 * bIsMe and bIsJoin are set in bindData and decide which of manage, join or cancel the tv_ok
	 * button does.
	 */
	private boolean bIsMe = false;
	private boolean bIsJoin = false;
	private static String CACHE_DIR = "/fenbenex/download/Audios";
	private String strToUser = "";
	private int nReadyToInvitePosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_party_detail);
		// initData must come first because initView hands mPicPagerAdapter and mAdapter to the
		// pager and list, and bindData needs the views that initView finds.
		initData();
		initView();
		bindData();
		//绑定完数据后，再从服务器加载数据，美化用户体验
		loadData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//将播放的音频停止
		if(preVoiceButton != null && preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped){
			preVoiceButton.processStopRequest();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_EDIT:
				if(data != null && data.getSerializableExtra("event_detail") != null){
					mEventDetail = (EventDetail) data.getSerializableExtra("event_detail");
					bindData();
				}
				break;
			}
		}
	}
	
	private void initData() {
		mSettings=this.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// With no "event_detail" extra, mEventDetail and mUserInfo stay null, and loadData then
		// sends no request.
		EventDetail eventDetail = (EventDetail)getIntent().getSerializableExtra("event_detail");
		mEventReviewList = new ArrayList<EventComment>();
		mEventJoinList = new ArrayList<EventJoin>();
		if(eventDetail != null){
			mEventDetail = eventDetail;
			if( mEventDetail != null ){
				mUserInfo = mEventDetail.getCreater();
			}
		}
		
		//获取上传的图片文件名
		ArrayList<String> upLoad=getIntent().getStringArrayListExtra("upload_file_names");
		// Names are copied into the field's own list so sharedPhoto can zip them later.
		if(upLoad!=null&&upLoad.size()>0){
			for (String fileName : upLoad) {
				mUpPhotoFileNames.add(fileName);
			}
		}
		
		//图片显示配置
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.collection_loading_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.collection_loading_default) // 设置图片加载或解码过程中发生错误显示的图片		
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型//
				.build(); // 构建完成
		
		mDisOptions2 = new DisplayImageOptions.Builder()
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型//
		.build(); // 构建完成
		mFileDownLoadUtil=new FileDownLoadUtil(this);
		
		// The adapter renders rows from mEventJoinList and reports invite taps through
		// onJoinInvite.
		mAdapter = new OtherPartyDetailAdapter(this, mEventJoinList, mDisOptions);
		mAdapter.setJoinInviteListener(this);
		mPicList = new ArrayList<View>();
		mPicDataList = new ArrayList<Photo>();
		mPicPagerAdapter = new PartyDetailPagerAdapter(mPicList);
		//调节输入法显示
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shown while a join cancellation runs; ACTION_DELETE_SUCCESS dismisses it.
		mProDialog = new ProgressDialog(this);
		mProDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * The header is added to the pull-to-refresh list, so the whole page scrolls as one list whose
	 * rows are join entries below the event header.
	 */
	private void initView() {
		btnBack = (Button)findViewById(R.id.btn_back);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		
		tvApply = (TextView)findViewById(R.id.tv_ok);
		tvSubmit = (TextView)findViewById(R.id.tv_submit);
		
		View headView = LayoutInflater.from(this).inflate(R.layout.head_of_other_party_detail, null);
		
		ivAvatar = (ImageView)headView.findViewById(R.id.iv_avatar);
		ivPartyLabel = (ImageView)headView.findViewById(R.id.iv_wine_party_label);
		
		tvPartyName = (TextView)headView.findViewById(R.id.tv_party_name);
		tvCreator = (TextView)headView.findViewById(R.id.tv_user_name);
		ivCreatorGender = (ImageView)headView.findViewById(R.id.iv_user_gender);
		ivPartyLabel = (ImageView)headView.findViewById(R.id.iv_wine_party_label);
		tvPartyTime = (TextView)headView.findViewById(R.id.tv_party_time);
		tvPartyLocation = (TextView)headView.findViewById(R.id.tv_party_location);
		tvPartyAddressMark = (TextView)headView.findViewById(R.id.tv_party_address_mark);
		tvPartyPayment = (TextView)headView.findViewById(R.id.tv_party_payment);
		tvPartyDetail = (TextView)headView.findViewById(R.id.tv_party_detail);
		tvTip2 = (TextView)headView.findViewById(R.id.tv_wine_party_detail_tip_2);
		
		tvCommentNum = (TextView)headView.findViewById(R.id.tv_party_comment_num);
		tvJoinNum = (TextView)headView.findViewById(R.id.tv_party_join_num);
		
		llCommentContainer = (LinearLayout)headView.findViewById(R.id.ll_comment_container);
		llCommentTitle = (LinearLayout)headView.findViewById(R.id.ll_comment_title);
		llJoinTitle = (LinearLayout)headView.findViewById(R.id.ll_join_title);
		
		btnShare = (Button)headView.findViewById(R.id.btn_party_share);
		btnInvite = (Button)headView.findViewById(R.id.btn_party_invite);
		
		rlPicContainer = (RelativeLayout)headView.findViewById(R.id.rl_pic_container);
		vpPic = (PartyDetailViewPager)headView.findViewById(R.id.vp_pic);
		llPicCursor = (LinearLayout)headView.findViewById(R.id.ll_pic_cursor);
		vpPic.setAdapter(mPicPagerAdapter);
		vpPic.setOnPageChangeListener(this);
		tvLoadMore = (TextView)LayoutInflater.from(this).inflate(R.layout.footer_of_detail_party, null).findViewById(R.id.tv_load_more);
		
		ptrvDetail = (PullToRefreshListView)findViewById(R.id.ptrv_party_detail);
		// Both pull directions are disabled, so the refresh listener below never fires and loading
		// is driven by loadData and tv_load_more.
		ptrvDetail.setPullLoadEnabled(false);
		ptrvDetail.setPullRefreshEnabled(false);
		ptrvDetail.setHasMoreData(false);
		// The header is added before setAdapter because older Android releases reject
		// addHeaderView after an adapter is set.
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
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
		tvLoadMore.setOnClickListener(this);
		tvApply.setOnClickListener(this);
		llCommentTitle.setOnClickListener(this);
		
		llComment = (LinearLayout)findViewById(R.id.ll_action_comment);
		llCommentSubText = (LinearLayout)findViewById(R.id.ll_action_comment_sub_text);
		llCommentSubVoice = (LinearLayout)findViewById(R.id.ll_action_comment_sub_voice);
		btnComment = (Button)findViewById(R.id.btn_action_comment_send);
		btnCommentVoice = (Button)findViewById(R.id.btn_action_comment_voice);
		edtComment = (EditText)findViewById(R.id.et_action_comment_content);
		btnCommentVoice = (Button)findViewById(R.id.btn_action_comment_voice);
		btnCommentKeyBoard = (Button)findViewById(R.id.btn_action_comment_keyboard);
		btnCommentVoiceSend = (HoldDownButton)findViewById(R.id.btn_action_comment_voice_send);
		
		btnComment.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentKeyBoard.setOnClickListener(this);
		tvPartyAddressMark.setOnClickListener(this);
		// Pressing shows the recording popup. Releasing dismisses it, zips latter.amr (the name
		// createPopIfNeed gives the recorder) into latter.zip in the same folder and uploads that
		// zip.
		btnCommentVoiceSend.setOnHoldListener(new HoldDownButton.OnHoldListener() {
			@Override
			public void onUp(HoldDownButton holdDownButton) {
				if (recordPop != null) recordPop.dismiss();
				//将文件打包上传，仅支持单份文件
				String strZipName = "latter.zip";
				File f = new File(Environment.getExternalStorageDirectory() + strUploadAudioFolderPath + strZipName);
				//压缩音频文件后再上传
				ArrayList<String> mUpPhotoFileNames=new ArrayList<String>();
				mUpPhotoFileNames.add("latter.amr");
				if(mUpPhotoFileNames.size()>0){
					Compress.zipAmrDirectory(mUpPhotoFileNames, f.getAbsolutePath(), Environment.getExternalStorageDirectory()+ strUploadAudioFolderPath);
				}
				reviewActionByVoice(f.getAbsolutePath());
			}

			@Override
			public void onDown(HoldDownButton holdDownButton) {
				createPopIfNeed();
				recordPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});
		
		llLoading = (LinearLayout)findViewById(R.id.ll_loading);
		// Preview mode hides loading, apply, share, invite and the comment bar, leaving tv_submit
		// as the page's action.
		llLoading.setVisibility(View.GONE);
		tvApply.setVisibility(View.GONE);
		tvSubmit.setVisibility(View.VISIBLE);
		btnShare.setVisibility(View.GONE);
		btnInvite.setVisibility(View.GONE);
		llComment.setVisibility(View.GONE);
		ImageViewUtil.initImageView(ivAvatar, ivPartyLabel, ivCreatorGender);
	}
	
	/**
	 * Runs on first display, after the server detail arrives and after an edit, so it overwrites
	 * the header fields on each call. Fields it skips, such as an empty address or an unknown
	 * payment type, keep their earlier text.
	 */
	private void bindData() {
		if( mUserInfo != null ){
			//bind user info
			String userId = mUserInfo.getUser_id()+"";
			// The stored user_id is a string with default "0", so the creator id is turned into a
			// string before comparing. A match marks the viewer as creator and labels the button
			// for management.
			if(userId.equals(mSettings.getString("user_id", "0"))){
				bIsMe = true;
				tvApply.setText(getString(R.string.party_detail_management));
			}else{
				bIsMe = false;
				if( mEventDetail != null ){
					if(mEventDetail.getIs_join() == 0){
						bIsJoin = false;
						tvApply.setText(getString(R.string.party_detail_apply));
					}else{
						bIsJoin = true;
						tvApply.setText(getString(R.string.party_detail_apply_cancel));
					}
				}
			}
			// Avatar values are relative paths and get the site prefix before loading. The same
			// prefix is used for comment avatars and voice files.
			String avatarUrl = "http://www.partyapp.example/" + mUserInfo.getUser_avatar();
			ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar, mDisOptions);
			tvCreator.setText(mUserInfo.getUser_name()+"");
			// Gender 0 shows the male icon, 1 the female icon and 2 clears the background. Other
			// values leave the previous icon.
			if( mUserInfo.getGender() == 0 ){
				ivCreatorGender.setBackgroundResource(R.drawable.icon_action_male);
			}
			if( mUserInfo.getGender() == 1 ){
				ivCreatorGender.setBackgroundResource(R.drawable.icon_action_female);
			}
			if( mUserInfo.getGender() == 2 ){
				ivCreatorGender.setBackgroundResource(0);
			}
		}
		//bind event info
		if( mEventDetail != null ){
			tvPartyName.setText(mEventDetail.getSubject()+"");
			ArrayList<Photo> pics = mEventDetail.getPics();
			addPics(pics);
			// Type 1 is the only value that shows the party label.
			if( mEventDetail.getType() == 1 ){
				ivPartyLabel.setVisibility(View.VISIBLE);
			}else{
				ivPartyLabel.setVisibility(View.GONE);
			}
			tvPartyTime.setText(mEventDetail.getEvent_time()+"");
			if( mEventDetail.getAddress() != null && !mEventDetail.getAddress().equals("") ) tvPartyLocation.setText(mEventDetail.getAddress());
			// The address mark is blue and clickable only when dp_info carries a non-empty
			// business_url, which the tv_party_address_mark click opens. Otherwise the short
			// address is shown in grey and is not clickable.
			if( mEventDetail.getAddress_mark() != null && !mEventDetail.getAddress_mark().equals("") ){
				tvPartyAddressMark.setText(mEventDetail.getAddress_mark());
				if ( mEventDetail.getDp_info() != null &&
						mEventDetail.getDp_info().getBusiness_url() != null &&
						!mEventDetail.getDp_info().getBusiness_url().equals("")) {
					tvPartyAddressMark.setClickable(true);
					tvPartyAddressMark.setTextColor(Color.parseColor("#1f9fce"));
				}else{
					tvPartyAddressMark.setClickable(false);
					tvPartyAddressMark.setTextColor(Color.parseColor("#333333"));
				}
			}else{
				tvPartyAddressMark.setText(mEventDetail.getAddress_short());
				tvPartyAddressMark.setClickable(false);
				tvPartyAddressMark.setTextColor(Color.parseColor("#333333"));
			}
			// Payment types 1 to 4 and 99 map to the five cost strings. tv_submit uses the same
			// mapping to build the dialog text.
			if( mEventDetail.getPayment_type() == 1 ){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_1));
			}else if( mEventDetail.getPayment_type() == 2 ){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_2));
			}else if( mEventDetail.getPayment_type() == 3 ){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_3));
			}else if( mEventDetail.getPayment_type() == 4 ){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_4));
			}else if( mEventDetail.getPayment_type() == 99 ){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_5));
			}
			if( mEventDetail.getDescript() != null ) tvPartyDetail.setText(mEventDetail.getDescript()+"");
			// The join title appears only for a positive join_num, and the server's count is shown
			// rather than the size of mEventJoinList.
			if( mEventDetail.getJoin_num() > 0 ){
				llJoinTitle.setVisibility(View.VISIBLE);
				String joinNum = getString(R.string.party_detail_join_title);
				joinNum = Utils.replayDigital(joinNum, mEventDetail.getJoin_num());
				tvJoinNum.setText(joinNum+"");
				
			}else{
				llJoinTitle.setVisibility(View.GONE);
			}
		}

		// The title uses comment_num from the server. The list drawn is mEventReviewList, which is
		// still empty on the first call, and addCommentItem leaves the container unchanged for an
		// empty list.
		if( mEventDetail.getComment_num() > 0 ){
			llCommentTitle.setVisibility(View.VISIBLE);
			llCommentContainer.setVisibility(View.VISIBLE);
			String commentNum = getResources().getString(R.string.party_detail_comment_title_left);
			commentNum = Utils.replayDigital(commentNum, mEventDetail.getComment_num());
			tvCommentNum.setText(commentNum+"");
			addCommentItem(mEventReviewList);
		}else{
			llCommentTitle.setVisibility(View.GONE);
			llCommentContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the photo views and cursor dots together, so dot i matches page i. A null or empty
	 * list returns early and leaves the earlier pager and dots in place.
	 */
	private synchronized void addPics(ArrayList<Photo> pics){
		if( pics != null && pics.size() > 0){
			rlPicContainer.setVisibility(View.VISIBLE);
			mPicDataList.clear();
			mPicList.clear();
			for (Photo pic : pics) {
				mPicDataList.add(pic);
			}
			llPicCursor.removeAllViews();
			// The dot row is hidden for a single photo because there is nothing to page through.
			if( pics.size() == 1 ){
				llPicCursor.setVisibility(View.GONE);
			}else{
				llPicCursor.setVisibility(View.VISIBLE);
			}

			int i = 0;
			for(i = 0; i < mPicDataList.size(); i ++){
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setTag(mPicDataList.get(i));
				mPicList.add(imageView);
				final String picUri = mPicDataList.get(i).getImage();
				Log.i("test2 abcdefg"+i, picUri);
				ImageLoader.getInstance().displayImage(picUri, imageView, mDisOptions2);
				// The Photo tag set above is replaced with the Integer index, because the click
				// handler casts the tag to Integer.
				imageView.setTag(i);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer)v.getTag();
						// URLs are collected when the photo is clicked, so the viewer gets the
						// list from the latest addPics together with the tapped index.
						String[] urls = new String[mPicDataList.size()];
						for(int j = 0; j < mPicDataList.size(); j ++){
							urls[j] = mPicDataList.get(j).getImage();
						}
						Intent intent = new Intent(OtherPartyDetailPreviewActivity.this, ImagePagerActivity.class);
						// 传递参数：全部图片地址、当前图片的索引
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("image_index", position);
						intent.putExtra("image_urls", urls);
						startActivity(intent);
					}
				});
				
				ImageView cursor = new ImageView(this);
				cursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams cursorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				cursorLayoutParams.setMargins(5, 0, 5, 0);
				cursor.setLayoutParams(cursorLayoutParams);
				// Only the first dot starts selected, matching page 0. onPageSelected moves the
				// highlight after that.
				if( i == 0 ){
					cursor.setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_select);
				}else{
					cursor.setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_nor);
				}
				llPicCursor.addView(cursor);
			}
			// Notified once, after both lists are complete, so the pager never sees mPicList half
			// filled.
			mPicPagerAdapter.notifyDataSetChanged();
		}
	}
	
	private void loadData() {
		// The detail and join-list requests run on separate threads, so their handler messages can
		// arrive in either order.
		if( mEventDetail != null && mEventDetail.getId() != null && !mEventDetail.getId().equals("") ) getEventDetailFromServer(mEventDetail.getId());
		if( mEventDetail != null && mEventDetail.getId() != null && !mEventDetail.getId().equals("") ) getEventDetailJoinListFromServer(mEventDetail.getId());
	}

	/**
	 * Clears the container and inflates one row per comment. A null or empty list returns before
	 * clearing, so the rows already shown stay.
	 */
	private void addCommentItem(ArrayList<EventComment> commentList){
		if( commentList != null && commentList.size() != 0 && llCommentContainer != null ){
			llCommentContainer.removeAllViews();
			for (final EventComment comment : commentList) {
				View childView  = LayoutInflater.from(this).inflate(R.layout.item_of_detail_party_comment, null);
				ImageView avatar = (ImageView)childView.findViewById(R.id.iv_avatar);
				ImageView gender = (ImageView)childView.findViewById(R.id.iv_user_gender);
				TextView name = (TextView)childView.findViewById(R.id.tv_username);
				TextView commentDetail = (TextView)childView.findViewById(R.id.tv_comment);
				TextView time = (TextView)childView.findViewById(R.id.tv_time);
				VoiceButton voice = (VoiceButton)childView.findViewById(R.id.btn_voice);
				User user = comment.getUser_info();
				if( user != null ){
					String avatarUrl = "http://www.partyapp.example/" + user.getUser_avatar();
					ImageLoader.getInstance().displayImage(avatarUrl, avatar, mDisOptions);
					name.setText(user.getUser_name()+"");
					if( user.getGender() == 0 ){
						gender.setBackgroundResource(R.drawable.icon_action_male);
					}else if( user.getGender() == 1 ){
						gender.setBackgroundResource(R.drawable.icon_action_female);
					}else{
						gender.setBackgroundResource(0);
					}
					avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(OtherPartyDetailPreviewActivity.this, UserInfoActivity.class);
							User user = new User();
							// The handlers read the comment's user again at click time and open
							// that profile by id only.
							user.setUser_id(comment.getUser_info().getUser_id());
							intent.putExtra("other", user);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
					});
					name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(OtherPartyDetailPreviewActivity.this, UserInfoActivity.class);
							User user = new User();
							user.setUser_id(comment.getUser_info().getUser_id());
							intent.putExtra("other", user);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
					});
				}
				// If the last character is "1", the comment is text. Otherwise, if the third
				// character from the end is "1", it is voice. For "100", the last character is "0"
				// and the third from the end is "1", so it is voice. A type shorter than three
				// characters that does not end in "1" throws from substring.
				String commentType = comment.getComment_type();
				if( commentType.substring(commentType.length() - 1).equals("1")){
					commentDetail.setVisibility(View.VISIBLE);
					voice.setVisibility(View.GONE);
					String content;
					if(comment.getTo_user_info() != null && comment.getTo_user_info().getUser_name() != null &&
							!comment.getTo_user_info().getUser_name().equals("")){
						// A reply shows "@" and the target's name directly followed by the
						// content, with no separator.
						content = "@"+comment.getTo_user_info().getUser_name()+comment.getComment_content();}
					else{
						content = comment.getComment_content();
					}
					commentDetail.setText(content+"");
				}else if( commentType.substring(commentType.length() - 3, commentType.length() - 2).equals("1") ) {
					commentDetail.setVisibility(View.GONE);
					voice.setVisibility(View.VISIBLE);
					voice.setTag("http://www.partyapp.example/"+comment.getAudio());
					voice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When another URL is playing, that button is stopped and this one
							// starts. Tapping the playing button again only stops it. In every
							// other case the cached file plays, or it is downloaded first. The
							// cache name is Util.toCharString of the full URL inside CACHE_DIR.
							String url = (String) v.getTag();
							File file=new File(Environment.getExternalStorageDirectory() + CACHE_DIR , Util.toCharString(url));
							if(preVoiceButton!=null){
								if(!((String) v.getTag()).equals((String) preVoiceButton.getTag())){
									//不是播放当前URL且正在播放
									if(preVoiceButton.getMediaPlayState() !=VoiceButton.State.Stopped ){
										preVoiceButton.processStopRequest();
										if(file.exists()){
											((VoiceButton) v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
										}else{
											mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,Util.toCharString(url),(VoiceButton) v);
										}
									}else{
										//不是播放当前URL且没有播放
										if(file.exists()){
											((VoiceButton) v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
										}else{
											mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,Util.toCharString(url),(VoiceButton) v);
										}
									}
								}else if(preVoiceButton.getMediaPlayState()!=VoiceButton.State.Stopped){
									//是播放当前URL 且正在播放
									preVoiceButton.processStopRequest();
								}else {
									//是播放当前URL 且未播放
									if(file.exists()){
										((VoiceButton) v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
									}else{
										mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,Util.toCharString(url),(VoiceButton) v);
									}
								}
							}else{
								if(file.exists()){
									((VoiceButton) v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
								}else{
									mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,Util.toCharString(url),(VoiceButton) v);
								}
							}
							// Updated after every tap, including one that only stopped playback,
							// so the next tap on the same button starts it again.
							preVoiceButton = (VoiceButton) v;
						}
					});
				}
				time.setText(DateUtils.getPartyCommentTimeFromTimeMillis(comment.getCreation_date()));
				// The tag is the comment's user and may be null. In that case the long press
				// returns false and no reply is set up.
				childView.setTag(user);
				childView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						User user = (User) v.getTag();
						if (user == null) return false;
						// Prefills "@name", remembers the reply target and comment id, and toggles
						// the soft keyboard so the user can type the reply.
						strToUser = "@"+user.getUser_name();
						edtComment.setText(strToUser);
						mToUser =user;
						nCommentId =comment.getComment_id();
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						return true;
					}
				});
				llCommentContainer.addView(childView);
			}
		}
	}
	
	/**
	 * 取消聚会后，需要在界面重新更新聚会已报名的相关信息
	 */
	private void updateJoinListAfterCancelParty() {
		// Decrements only above zero, so a count of 0 stays at 0 instead of going negative.
		if(mEventDetail.getJoin_num()>0){
			mEventDetail.setJoin_num(mEventDetail.getJoin_num()-1);
			String joinNum = getString(R.string.party_detail_join_title);
			joinNum = Utils.replayDigital(joinNum, mEventDetail.getJoin_num());
			tvJoinNum.setText(joinNum+"");
		}
		
		if(mEventDetail.getJoin_num()>0){
			llJoinTitle.setVisibility(View.VISIBLE);
		}else{
			llJoinTitle.setVisibility(View.GONE);
		}
		// The default "-1" matches no user id, so nothing is removed when no user is stored.
		String myUserId = mSettings.getString("user_id", "-1");
		for(int i=0;i<mEventJoinList.size();i++){
			if(mEventJoinList.get(i)!=null&&mEventJoinList.get(i).getUser()!=null){
				UserInfo userInfo = mEventJoinList.get(i).getUser();
				String userId = userInfo.getUser_id()+"";
				if(userId.equals(myUserId)){
					//此条记录是自己
					mEventJoinList.remove(i);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Increments the local comment count and redraws. The list keeps at most seven comments: with
	 * seven already present, index 0 is dropped and the new one is appended last, so the size
	 * stays seven.
	 */
	private void updateReviewList(EventComment comment){
		if( comment !=null ){
			int commentCount = mEventDetail.getComment_num();
			mEventDetail.setComment_num(commentCount+1);
			
			if( mEventDetail.getComment_num() > 0 ){
				llCommentTitle.setVisibility(View.VISIBLE);
				llCommentContainer.setVisibility(View.VISIBLE);
				String commentNum = getResources().getString(R.string.party_detail_comment_title_left);
				commentNum = Utils.replayDigital(commentNum, mEventDetail.getComment_num());
				tvCommentNum.setText(commentNum+"");
				addCommentItem(mEventReviewList);
			}else{
				llCommentTitle.setVisibility(View.GONE);
				llCommentContainer.setVisibility(View.GONE);
			}
			
			if(mEventReviewList.size()<7){
				mEventReviewList.add(comment);
				
			}else{
				mEventReviewList.remove(0);
				mEventReviewList.add(comment);
			}
			addCommentItem(mEventReviewList);
		}
	}
	
	/**
	 * GETs the event detail with the stored token. An empty reply or the "connection_timed_out"
	 * text means timeout, which only clears bIsloading. A parse failure posts LOAD_DATA_ERROR with
	 * no text, so no dialog appears.
	 */
	private void getEventDetailFromServer(final String eventId){
		if( eventId != null && !eventId.equals("") ){
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean success = false;
					String token = mSettings.getString("token", "");
					String url = "https://api3.partyapp.example/rest/index.php?ac=event_detail&event_id="+eventId+"&token="+token;
					String response = HttpUrlConnectionUtils.get(url, "");
					if ( response.equals("connection_timed_out") || "".equals(response) ) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						Message msg;
						try {
							EventDetailStruct struct = mapper.readValue(response, EventDetailStruct.class);
							success = Boolean.valueOf(struct.getSuccess());
							if ( success ) {
								msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
								msg.obj = struct;
							} else {
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							}
							msg.sendToTarget();
						} catch (Exception e) {
							msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Requests one page of join entries bounded by the current list's first and last ids. Both are
	 * "0" while the list is empty. The handler appends the returned page to the end of the list.
	 */
	private void getEventDetailJoinListFromServer(final String eventId){
		if( eventId != null && !eventId.equals("") ){
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					bIsloading = true;
					String smallId = "0";
					String bigId = "0";
					if( mEventJoinList != null && mEventJoinList.size() != 0 ){
						smallId = mEventJoinList.get(0).getId();
						bigId = mEventJoinList.get(mEventJoinList.size() - 1).getId();
					}
					boolean success = false;
					// Unlike the other requests, this URL carries no token.
					String url = "https://api3.partyapp.example/rest/index.php?ac=event_join_list&event_id="+eventId+"&small_id="+smallId+"&big_id="+bigId+"&get_num="+GET_JOIN_LIST_NUM;
					String response = HttpUrlConnectionUtils.get(url, "");
					if ( response.equals("connection_timed_out") || "".equals(response) ) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						Message msg;
						try {
							EventDetailJoinListStruct struct = mapper.readValue(response, EventDetailJoinListStruct.class);
							success = Boolean.valueOf(struct.getSuccess());
							if ( success ) {
								msg = mUIHandler.obtainMessage(LOAD_JOIN_LIST_SUCCESS);
								msg.obj = struct.getJoin_list();
							} else {
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							}
							msg.sendToTarget();
						} catch (Exception e) {
							msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * 向报名者发送邀请
	 * 
	 * @param eventId
	 * @param position
	 */
	private void joinInvite(final String eventId,final int position){
		if( eventId != null && !eventId.equals("") ){
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean success = false;
					String token = mSettings.getString("token", "");
					int uid = 0;
					if(mEventJoinList.get(position)!=null&&mEventJoinList.get(position).getUser()!=null){
						uid = mEventJoinList.get(position).getUser().getUser_id();
					}
					String url = "https://api3.partyapp.example/rest/index.php?ac=event_join_invite&event_id="+eventId+"&token="+token+"&friend_uid="+uid;
					String response = HttpUrlConnectionUtils.get(url, "");
					if ( response.equals("connection_timed_out") || "".equals(response) ) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						Message msg;
						try {
							BaseStruct struct = mapper.readValue(response, BaseStruct.class);
							success = Boolean.valueOf(struct.getSuccess());
							if ( success ) {
								msg = mUIHandler.obtainMessage(JOIN_INVITE_SUCCESS);
								msg.obj = struct;
								msg.arg1 = position;
							} else {
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
								msg.obj = struct.getError_des();
							}
							msg.sendToTarget();
						} catch (Exception e) {
							msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Always asks for the first page, with both ids "0" and GET_COMMENT_LIST_NUM entries. Failed
	 * replies and parse errors are only logged and post nothing.
	 */
	private void getEventDetailCommentListFromServer(final String eventId) {
		if( eventId != null && !eventId.equals("") ){
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean success = false;
					String smallId = "0";
					String bigId = "0";
					String url = "https://api3.partyapp.example/rest/index.php?ac=event_review_list&event_id="+eventId+"&small_id="+smallId+"&big_id="+bigId+"&get_num="+GET_COMMENT_LIST_NUM;
					String response = HttpUrlConnectionUtils.get(url, "");
					if (response.equals("connection_timed_out") || "".equals(response) ) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						Message msg;
						try {
							EventDetailReviewListStruct struct = mapper.readValue(response, EventDetailReviewListStruct.class);
							success = Boolean.valueOf(struct.getSuccess());
							if ( success ) {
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
	 * Action API评论
	 * 
	 * @param content
	 * @param commentId
	 */
	private void reviewAction(final String content,final int commentId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				String token = mSettings.getString("token", "");
				String response = "";
				String data = "";
				String url = "";
				int targetType = 10;
				String targetId = "";
				if(mEventDetail!=null&&mEventDetail.getId()!=null){
					targetId = mEventDetail.getId();
				}
				switch (targetType) {
				case 10:
					UserActionReviewPar userActionReviewPar = new UserActionReviewPar();
					userActionReviewPar.setToken(token);
					userActionReviewPar.setTarget_type(targetType);
					userActionReviewPar.setTarget_id(targetId);
					userActionReviewPar.setContent(content);
					data = JsonUtils.genJson(userActionReviewPar);
					url = "https://api3.partyapp.example/rest/index.php?ac=user_action_review";
					String replay_id="";
					if(content.contains(strToUser)){
						replay_id=targetId+"-"+commentId;
					}
					break;
				default:
					break;
				}

				Log.i(TAG, "url:" + url);
				if (url != "") {
					try {
						// An IOException leaves response as "", so the request is treated as a
						// timeout below.
						response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (response.equals("")||response.equals("connection_timed_out") ) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
						Message msg2 = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
						//1s后恢复评论按钮
						mUIHandler.sendMessageDelayed(msg2, 1000);
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							ActionReviewStruct struct = mapper.readValue(response, ActionReviewStruct.class);
							success = Boolean.valueOf(struct.getSuccess());
							Message msg;
							if (success) {
								msg = mUIHandler.obtainMessage(COMMENT_ACTION_SUCCESS);
								msg.obj = struct.getReviewinfo();
								msg.sendToTarget();
							} else {
								msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = struct;
								msg.sendToTarget();
							}
							Message msg2 = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
							//1s后恢复评论按钮
							mUIHandler.sendMessageDelayed(msg2, 1000);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg2 = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
							//1s后恢复评论按钮
							mUIHandler.sendMessageDelayed(msg2, 1000);
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Action api评论语音
	 * @param filePath
	 */
	private void reviewActionByVoice(final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				String token = mSettings.getString("token", "");
				//合成后台传输数据
				Map<String, String> userActionReviewPar = new HashMap<String, String>();
				userActionReviewPar.put("api_ver", MyApplication.api_ver);
				userActionReviewPar.put("device_type", "android");
				userActionReviewPar.put("device_id", MyApplication.deviceId);
				userActionReviewPar.put("push_token", MyApplication.pushToken);
				userActionReviewPar.put("longitude", MyApplication.mLongitude+"");
				userActionReviewPar.put("latitude", MyApplication.mLatitude+"");
				userActionReviewPar.put("online", MyApplication.nOnline+"");
				userActionReviewPar.put("device_resolution", MyApplication.screenWidth + "_" + MyApplication.screenHeight);
				
				String url = "";
				int targetType = 10;
				String targetId = "";
				if(mEventDetail!=null&&mEventDetail.getId()!=null){
					targetId = mEventDetail.getId();
				}
				switch (targetType) {
				case 10:
					userActionReviewPar.put("token",token);
					userActionReviewPar.put("target_type",targetType+"");
					userActionReviewPar.put("target_id",targetId);
					url = "https://api3.partyapp.example/rest/index.php?ac=user_action_review";
					break;
				default:
					break;
				}
				if (url != "") {
					ImageUpload up=new ImageUpload();
					String response = up.postZip(url, userActionReviewPar, filePath, "attachment");
					if (response.equals("")||response.equals("connection_timed_out") ) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							ReviewbyVoiceStruct struct = mapper.readValue(response, ReviewbyVoiceStruct.class);
							success = Boolean.valueOf(struct.getSuccess());
							Message msg;
							if (success) {
								msg = mUIHandler.obtainMessage(MESSAGE_COMMENT_ACTION_BY_AUDIO);
								msg.obj = struct.getAudio_list();
								msg.sendToTarget();
							} else {
								msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = struct;
								msg.sendToTarget();
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
							showVoiceCommentError();
						} catch (JsonMappingException e) {
							e.printStackTrace();
							showVoiceCommentError();
						} catch (IOException e) {
							e.printStackTrace();
							showVoiceCommentError();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * The dialog must be created on the main thread, and every caller runs on a worker thread, so
	 * it is posted to mUIHandler.
	 */
	private void showVoiceCommentError() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				TimeoutErrorDialog.showTimeoutError(OtherPartyDetailPreviewActivity.this);
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates it. The activity is
	 * built on the main thread, so each case below runs on the UI thread and may touch views and
	 * the shared lists.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				bIsloading = false;
				break;
			// ERRORS expects a BaseStruct in obj. actionDelete's parse failure sends no obj, so
			// nothing is shown, and any exception here is swallowed.
			case ERRORS:
				try{
					if( msg.obj != null ){
						BaseStruct struct = (BaseStruct)msg.obj;
						MyDialog.showInfoDialog(OtherPartyDetailPreviewActivity.this, struct);
					}
				}catch(Exception e){
					
				}
				break;
			// Shows a dialog only when obj carries non-empty text, as joinInvite's error_des does.
			// Parse failures arrive without obj and stay silent.
			case LOAD_DATA_ERROR:
				bIsloading = false;
				if(msg.obj !=null && !msg.obj.toString().equals("")){
					String errorDes = msg.obj.toString();
					MyDialog.showInfoDialog(OtherPartyDetailPreviewActivity.this, getString(R.string.tips), errorDes);
				}
				break;
				case LOAD_DATA_SUCCESS:
					// The current event is kept if the server returns no detail. The review list
					// is replaced wholesale, which needs a non-null list from the server, and
					// bindData then redraws the page.
					if( msg.obj != null ){
					EventDetailStruct struct = (EventDetailStruct)msg.obj;
					if(struct.getEvent_detail()!=null){
						mEventDetail = struct.getEvent_detail();
					}
					mEventReviewList.clear();
					for (EventComment eventComment : struct.getEvent_review_list()) {
						mEventReviewList.add(eventComment);
					}
					bindData();
				}
				break;
			case LOAD_JOIN_LIST_SUCCESS:
				if( msg.obj != null ){
					// The page is appended after the existing entries, and the title shows
					// mEventDetail's join_num rather than the number of rows loaded.
					ArrayList<EventJoin> joinList = (ArrayList<EventJoin>)msg.obj;
					Log.i("test2 aaaaaaaaaaa", "zzzzzzzzzzz"+joinList.size());
					for (EventJoin eventJoin : joinList) {
						mEventJoinList.add(eventJoin);
					}
					if(joinList.size()>0){
						llJoinTitle.setVisibility(View.VISIBLE);
						String num = getResources().getString(R.string.party_detail_join_title);
						num = Utils.replayDigital(num, mEventDetail.getJoin_num());
						tvJoinNum.setText(num+"");
					}
					
					mAdapter.notifyDataSetChanged();
				}
				bIsloading = false;
				break;
			//用于取消静默期，使按钮继续使用
			case MESSAGE_ENABLE_COMMENT:
				bCommentAble = true;
				break;
			case COMMENT_ACTION_SUCCESS:
				// The reply target and id are cleared, so the next comment is not sent as a reply.
				if( msg.obj != null ){
					//清空评论内容及回复对象
					edtComment.setText("");
					edtComment.setText("");
					strToUser="";
					mToUser = null;
					nCommentId = 0;
					Toast.makeText(OtherPartyDetailPreviewActivity.this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
					EventComment comment = (EventComment)msg.obj;
					updateReviewList(comment);
				}
				break;
			//语音评论转换
			case MESSAGE_COMMENT_ACTION_BY_AUDIO:
				// Builds a local comment for the user's own voice upload from the stored profile,
				// so it appears without reloading. Type "100" sends it down addCommentItem's voice
				// branch, and the timestamp is in seconds. user_id must be stored as a number, or
				// Integer.valueOf throws.
				if(msg.obj!=null){
					llComment.setVisibility(View.GONE);
					//恢复评价输入状态
					setKeyboardToText();
					edtComment.setText("");
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Toast.makeText(OtherPartyDetailPreviewActivity.this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
					ArrayList<Voice> voices=(ArrayList<Voice>)msg.obj;
					String audio = "";
					if(voices!=null&&voices.size()>0){
						audio= voices.get(0).getLatter_amr();
					}
					String userId = mSettings.getString("user_id", "");
					String userName = mSettings.getString("username", "");
					String userAvatar = mSettings.getString("avatar", "");
					int userGender = mSettings.getInt("gender", 2);
					User user = new User();
					user.setUser_id(Integer.valueOf(userId));
					user.setUser_name(userName);
					user.setUser_avatar(userAvatar);
					user.setGender(userGender);
					EventComment comment=new EventComment();		
					comment.setUser_info(user);
					comment.setComment_type("100");
					comment.setComment_content("");
					comment.setAudio(audio);
					comment.setCreation_date(System.currentTimeMillis() / 1000);
					//先重命名音频，再删除zip
					//将amr文件重命名
					File file = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath + "latter.amr");
					if (file.exists()) {
						file.renameTo(new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath
								+ Util.toCharString("http://www.partyapp.example/" + audio)));
					}
					//删除zip
					File zipFile = new File(Environment.getExternalStorageDirectory(),strUploadAudioFolderPath + "latter.zip");
					if (zipFile.exists()) {
						zipFile.delete();
					}
					updateReviewList(comment);
				}
				
				break;
			case JOIN_INVITE_SUCCESS:
				//邀请成功，更新邀请状态
				Toast.makeText(OtherPartyDetailPreviewActivity.this, getString(R.string.join_invite_success), Toast.LENGTH_SHORT).show();
				// arg1 is the row index joinInvite captured. The list must not have shrunk since
				// then, or get throws.
				int postion = msg.arg1;
				mEventJoinList.get(postion).setIs_invited(1);
				mAdapter.notifyDataSetChanged();
				break;
			case ACTION_DELETE_SUCCESS:
				// Resets the join state locally, relabels the button and lowers the join count
				// without reloading from the server.
				Toast.makeText(OtherPartyDetailPreviewActivity.this, getString(R.string.cancel_joining_party), Toast.LENGTH_SHORT).show();
				if(mProDialog.isShowing()){
					mProDialog.dismiss();
				}
				bIsJoin = false;
				if(mEventDetail!=null){
					mEventDetail.setIs_join(0);
				}
				
				if( tvApply != null ){
					tvApply.setText(getString(R.string.party_detail_apply));
				}
				updateJoinListAfterCancelParty();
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
			if(NetState.isConnect(this)){
				// Sending needs a connection, non-empty trimmed text and bCommentAble. The
				// untrimmed text is sent along with nCommentId, which is 0 when the comment is not
				// a reply.
				if(edtComment.getText().toString().trim()!=null&&!edtComment.getText().toString().trim().equals("")&&bCommentAble){
					bCommentAble = false;
					reviewAction(edtComment.getText().toString(),nCommentId);
					//收起键盘
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}else{
				TimeoutErrorDialog.showTimeoutError(this);
			}
			break;
		case R.id.iv_avatar:
			if(mUserInfo!=null){
				Intent intent = new Intent(this, UserInfoActivity.class);
				User user = new User();
				user.setUser_id(mUserInfo.getUser_id());
				intent.putExtra("other", user);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		case R.id.tv_user_name:
			if(mUserInfo!=null){
				Intent intent = new Intent(this, UserInfoActivity.class);
				User user = new User();
				user.setUser_id(mUserInfo.getUser_id());
				intent.putExtra("other", user);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		case R.id.tv_ok:
			Log.i("test2 tv_ok", "bisJoin="+bIsJoin);
			String strtoken = mSettings.getString("token", "");
			boolean tokenExpired=mSettings.getBoolean("token_expired", false);
			// A missing or expired token sends the user to login. Otherwise the creator opens
			// management for an edit result, a joined user cancels the join through actionDelete
			// with target type 12, and anyone else opens the join screen.
			if(strtoken.equals("")||tokenExpired){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}else{
				if(mEventDetail!=null){
					if(bIsMe){
						//跳转至管理页面
						int joinNum=mEventDetail.getJoin_num();
						String event_id=mEventDetail.getId();
						Intent intent=new Intent(this,PartyManagementActivity.class);
						intent.putExtra("event_detail", mEventDetail);
						intent.putExtra("join_num", joinNum);
						intent.putExtra("event_id", event_id);
						startActivityForResult(intent, REQUEST_CODE_EDIT);
						overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
					}else{
						if(!bIsJoin){
							//跳转至报名页面
							int joinNum=mEventDetail.getJoin_num();
							String event_id=mEventDetail.getId();
							Intent intent=new Intent(this,JoinPartyActivity.class);
							intent.putExtra("join_num", joinNum);
							intent.putExtra("event_id", event_id);;
							startActivityForResult(intent, REQUEST_CODE_JOIN);
							overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}else{
							//取消聚会报名
							if(mProDialog!=null){
								mProDialog.setMessage(getString(R.string.ready_to_cancel_party));
								mProDialog.show();
								actionDelete(mEventDetail.getId(),12);
							}
						}
					}
				}
				
			}
			
			break;
		case R.id.tv_party_location:
			// Passes the event's coordinates and address to LocationDetailActivity.
			if( mEventDetail != null ){
				double latitude = mEventDetail.getEvent_latitude();
				double longitude = mEventDetail.getEvent_longitude();
				String address = mEventDetail.getAddress()+"";
				Intent intent = new Intent(this, LocationDetailActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", address);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		//set comment to audio button
		case R.id.btn_action_comment_voice:
			setKeyboardToVoice();
			break;
		case R.id.btn_action_comment_keyboard:
			setKeyboardToText();
			break;
		case R.id.tv_party_address_mark:
			if( mEventDetail != null && mEventDetail.getDp_info() != null ){
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("web_url", mEventDetail.getDp_info().getBusiness_url());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		case R.id.btn_party_share:
			showShare(false, null);
		case R.id.tv_load_more:
			// Requests the next join page only when no load is in progress and the event has an
			// id.
			if( !bIsloading && mEventDetail != null && mEventDetail.getId() != null && !mEventDetail.getId().equals("") ){
				getEventDetailJoinListFromServer(mEventDetail.getId());
			}
			break;
		case R.id.tv_submit:
			// An unknown payment type leaves the cost line empty. Start and end times are
			// formatted by DateUtils and joined with the "to" string.
			String cost = "";
			switch (mEventDetail.getPayment_type()) {
			case 1: 
				cost = getString(R.string.add_party_cost_body_1);
				break;
			case 2: 
				cost = getString(R.string.add_party_cost_body_2);
				break;
			case 3: 
				cost = getString(R.string.add_party_cost_body_3);
				break;
			case 4: 
				cost = getString(R.string.add_party_cost_body_4);
				break;
			case 99: 
				cost = getString(R.string.add_party_cost_body_5);
				break;
			default: break;
			}
			readyToAddParty(getString(R.string.dailog_add_party_title_2), mEventDetail.getSubject(), DateUtils.getPartyCommentTimeFromTimeMillis(mEventDetail.getStart_time())+" "+getString(R.string.to)+" "+DateUtils.getPartyCommentTimeFromTimeMillis(mEventDetail.getEnd_time()), mEventDetail.getAddress(), cost);
			break;
		case R.id.ll_comment_title:
			// Opens the full comment list for this event by id.
			if( mEventDetail != null && mEventDetail.getId() != null ) {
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
	
	// 取消报名
	private void actionDelete(final String targetId,final int targetType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				String response = HttpUrlConnectionUtils.get("https://api3.partyapp.example/rest/index.php?ac=user_action_del&token="+token+"&target_id="+targetId+"&target_type="+targetType, "");
				if ( response.equals("connection_timed_out") || "".equals(response) ) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					Message msg;
					try {
						BaseStruct struct = mapper.readValue(response, BaseStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						if ( success ) {
							msg = mUIHandler.obtainMessage(ACTION_DELETE_SUCCESS);
						} else {
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						msg = mUIHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Shares the event subject, cover image and site link. A null platform leaves the choice to
	 * the user.
	 */
	private void showShare(boolean silent, String platform) {
		if( mEventDetail != null ){
			String linkUrl = "www.partyapp.example";
			OnekeyShare oks = new OnekeyShare();
			oks.setUrl(linkUrl);
			String text = mEventDetail.getSubject();
			// Long subjects are cut before the suffix is added. For 150 characters, the first 119
			// are kept, followed by "..." and the fixed suffix.
			if( text.length() > 120 ){
				text = text.substring(0, 119)+"..."+" @酒聚 ";
			}else{
				text = text+" @酒聚 ";
			}
			oks.setTitle(mEventDetail.getSubject());
			oks.setTitleUrl(linkUrl);
			oks.setText(text + linkUrl);
			oks.setImageUrl("http://www.partyapp.example/"+mEventDetail.getCover_pic());
			oks.setImagePath(null);
			oks.setShareContentCustomizeCallback(new ShareContentCustomize(linkUrl, null));
			oks.setSite("酒聚");
			oks.setSiteUrl("http://www.partyapp.example/");
			if(platform != null) {
				oks.setPlatform(platform);
			}
			oks.setSilent(silent);
			oks.setCallback(new OneKeyShareCallback(this));
			oks.show(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Moves the highlight to dot position. This relies on addPics building exactly one dot per
	 * page.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < llPicCursor.getChildCount(); i ++){
			if( position == i ){
				llPicCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_select);
			}else{
				llPicCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_nor);
			}
		}
	}
	
	/**
	 * Creates the popup once. The recorder's folder and file name must stay equal to those the
	 * hold listener zips.
	 */
	private void createPopIfNeed() {
		if (recordPop == null) {
			View contentView = getLayoutInflater().inflate(R.layout.pop_record, null);
			VoiceImageView iv = (VoiceImageView) contentView.findViewById(R.id.foreground_image);
			recordPop = new RecordPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, iv);
			recordPop.setmFolderPath(new File(Environment.getExternalStorageDirectory() + strUploadAudioFolderPath).getAbsolutePath());
			recordPop.setmFileName("latter.amr");
		}
	}
	
	/**
	 * 重置键盘设置，主要作用是键盘返回到默认状态
	 * 1.隐藏语音键盘
	 * 2.显示输入键盘
	 */
	private void resetKeyboard(){
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		nKeyBoardStatus = 0;
	}
	
	/**
	 * 将键盘设置为默认状态，唤醒用户输入界面，主要作用是从手动键盘 到打字键盘
	 */
	private void setKeyboardToText(){
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		nKeyBoardStatus = 0;
	}
	
	/**
	 * 将键盘切换为语音键盘，并收起文字输入法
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
	 * The dialog is 80 percent of the screen width: 1080 pixels give 864. OK sends the invite for
	 * the captured row position.
	 */
	private void readyToInvite(final int readyToInvitePosition){
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View content = LayoutInflater.from(this).inflate(R.layout.dailog_ready_to_join_invate, null);
		Button btnCancel = (Button)content.findViewById(R.id.btn_dailog_add_party_cancle);
		Button btnOk = (Button)content.findViewById(R.id.btn_dailog_add_party_ok);
		//获取屏幕宽度
		DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		int nScreenWidth = mMetrics.widthPixels;
		int nScreenHeight = mMetrics.heightPixels;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(nScreenWidth * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(content, params);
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
				if( mEventDetail != null ) {
					joinInvite(mEventDetail.getId(), readyToInvitePosition);
				}
			}
		});
		dialog.show();
	}
	
	
	
	@Override
	public void onJoinInvite(int position) {
		readyToInvite(position);
	}
	
	/**
	 * Builds the event_add form fields from mEventDetail, which must not be null. Coordinates from
	 * dp_info are sent unchanged. Without dp_info, the stored coordinates go through
	 * MapUtils.Convert_BD09_To_GCJ02 first. Device fields come from MyApplication, as in the voice
	 * upload.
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
		double[] latLng = null;
		if( mEventDetail.getDp_info() != null ){
			latitude = mEventDetail.getDp_info().getLatitude();
			longitude = mEventDetail.getDp_info().getLongitude();
		}else{
			latLng = MapUtils.Convert_BD09_To_GCJ02(latitude,longitude); 
			latitude = latLng[0];
			longitude = latLng[1];
		}
		String addressMark = mEventDetail.getAddress_mark();
		String dpInfo = JsonUtils.genJson(mEventDetail.getDp_info());

		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("ac", "event_add");
		paramters.put("token", token);
		paramters.put("type", type+"");
		paramters.put("payment_type", paymentType+"");
		paramters.put("bring_wine", bringWine+"");
		paramters.put("subject", subject+"");
		paramters.put("address", address+"");
		paramters.put("descript", descript+"");
		paramters.put("time_start", startTime+"");
		paramters.put("time_end", endTime+"");
		paramters.put("event_longitude", longitude+"");
		paramters.put("event_latitude", latitude+"");
		paramters.put("content_list", "011");
		paramters.put("address_mark", addressMark);
		paramters.put("dp_info", dpInfo);
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("longitude", MyApplication.mLongitude+"");
		paramters.put("latitude", MyApplication.mLatitude+"");
		paramters.put("online", MyApplication.nOnline+"");
		paramters.put("device_resolution", MyApplication.screenWidth + "_" + MyApplication.screenHeight);
		return paramters;
	}
	private void sharedPhoto(){
		// A random name keeps each publish zip separate. When there are no names, no zip is
		// written, but the task still receives this path.
		String strZipName = UUID.randomUUID() + ".zip";
		File f = new File(Environment.getExternalStorageDirectory() + path + strZipName);
		//压缩图片文件后再上传
		if(mUpPhotoFileNames.size()>0){
			Compress.zipDirectory(mUpPhotoFileNames, f.getAbsolutePath(), Environment.getExternalStorageDirectory() + path);
		}
		SharePhotoTask task = new SharePhotoTask(this, f.getAbsolutePath());
		task.execute((Void)null);
	}
	/**
	 * 显示发布聚会的确认对话框
	 */
	private void readyToAddParty(String title,String name,String time,String location,String cost) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View content = LayoutInflater.from(this).inflate(R.layout.dailog_ready_to_add_party, null);
		TextView tvTitle = (TextView)content.findViewById(R.id.tv_dailog_add_party_title);
		TextView tvName = (TextView)content.findViewById(R.id.tv_dailog_add_party_main_body_name);
		TextView tvTime = (TextView)content.findViewById(R.id.tv_dailog_add_party_main_body_time);
		TextView tvLocation = (TextView)content.findViewById(R.id.tv_dailog_add_party_main_body_location);
		TextView tvCost = (TextView)content.findViewById(R.id.tv_dailog_add_party_main_body_cost);
		Button btnCancel = (Button)content.findViewById(R.id.btn_dailog_add_party_cancle);
		Button btnOk = (Button)content.findViewById(R.id.btn_dailog_add_party_ok);
		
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
	
	/**
	 * An inner class, so it can use the activity's getUpLoadParameter, setResult and finish. The
	 * progress dialog is shown before the upload and dismissed afterwards.
	 */
	public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements Constants {
		private static final String TAG = "PostAssayActivity";
		private Context context;
		private ProgressDialog dialog;
		private String image;
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask orders. It stays ""
		 * when the upload throws.
		 */
		String response = "";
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
			String url = "https://api3.partyapp.example/rest/index.php";
			try {
				ImageUpload up=new ImageUpload();
				response = up.postZip(url, paramters, image, "attachment");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
			ObjectMapper mapper = new ObjectMapper();
			BaseStruct struct;
			try {
				// An empty reply shows the timeout dialog. Success toasts, sets RESULT_OK and
				// closes the activity. A failed reply shows its error_des, and parse errors are
				// only logged.
				if (!response.equals("")) {
					struct = mapper.readValue(response, BaseStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					if (success) {
						Toast.makeText(OtherPartyDetailPreviewActivity.this, 
								context.getString(R.string.add_other_party_success), Toast.LENGTH_SHORT).show();
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyHoloDialog);
						builder.setTitle(R.string.tip_title);
						builder.setMessage(""+struct.getError_des());
						builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.create().show();
					}
				} else {
					TimeoutErrorDialog.showTimeoutError(OtherPartyDetailPreviewActivity.this);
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
