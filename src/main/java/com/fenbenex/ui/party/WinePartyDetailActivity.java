/*
 * Shows one wine party's detail screen: a header with the creator, photos, time, place, payment
 * and a comment preview, a list of joiners below it, and a bottom bar for text or voice comments.
 * The party first comes from the "event_detail" intent extra. Worker threads then fetch the full
 * detail and pages of joiners, and they post comments and deletions; each thread hands its result
 * to mUIHandler on the main thread. bindData copies mEventDetail into the header views and runs
 * again after each change to that object. Joiner paging shares strJoinMinId and strJoinMaxId
 * between the handler and the request threads. bIsloading stops the load-more footer from starting
 * a second request while one is pending.
 */
package com.fenbenex.ui.party;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.myinfo.AccountSetting;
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
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.FileDownLoadUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.JsonUtils;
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

public class WinePartyDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener , TextView.OnEditorActionListener {
	
	// For Logging and Debugging purposes
	private static final String TAG = "WinePartyDetailActivity";
	
	/**
	 * Preferences file "settings". It supplies the token and token_expired flag, user_id and
	 * user_mobile, and the logged-in user's own name, avatar and gender.
	 */
	private SharedPreferences mSettings;
	
	private Button btnBack;
	private TextView tvTitle;
	private TextView tvApply;
	private LinearLayout llLoading;
	private RelativeLayout rlStatusDeleted;
	
	private LinearLayout llJoinTitle;
	private LinearLayout llCommentTitle;
	
	private ImageView ivAvatar;
	private ImageView ivPartyLabel;
	private ImageView ivCreatorGender;
	
	private TextView tvPartyOver;
	private TextView tvPartyName;
	private LinearLayout llGenderAndAge;
	private TextView tvCreatorAge;
	private TextView tvCreator;
	private TextView tvFromHim;
	private TextView tvPartyTime;
	private TextView tvPartyLocation;
	private TextView tvPartyAddressMark;
	private TextView tvPartyPayment;
	private TextView tvPartyWithWine;
	private TextView tvPartyDetail;
	private TextView tvCommentNum;
	private TextView tvJoinNum;
	
	private LinearLayout llCommentContainer;
	private RelativeLayout rlPicContainer;
	private PartyDetailViewPager vpPic;
	private LinearLayout llPicCursor;
	private Button btnShare;
	private Button btnInvite;
	private TextView tvTip1;
	private LinearLayout llTip1;
	
	private View footerView;
	private RelativeLayout rlLoadMore;
	private ProgressBar proLoadMore;
	private TextView tvLoadMore;
	
	private PullToRefreshListView ptrvDetail;
	
	private WinePartyDetailAdapter mAdapter;
	
	/**
	 * Set when a comment is long-pressed and cleared after a comment is posted.
	 */
	private User mToUser;
	
	/**
	 * Photo records behind the pager. mPicList holds one ImageView per entry at the same index,
	 * and addPics rebuilds both lists together.
	 */
	private ArrayList<Photo> mPicDataList;
	private ArrayList<View> mPicList;
	private PartyDetailPagerAdapter mPicPagerAdapter;
	
	/**
	 * Has placeholder drawables for loading, empty and failed images and is used for avatars and
	 * the joiner adapter. mDisOptions2 has no placeholders and is used for the photo pager.
	 */
	private DisplayImageOptions mDisOptions;
	private DisplayImageOptions mDisOptions2;
		
	/**
	 * Shown while a join is being cancelled and dismissed by the ACTION_DELETE_SUCCESS handler for
	 * type 12.
	 */
	private ProgressDialog mProDialog;
	
	private FileDownLoadUtil mFileDownLoadUtil;
		
	/**
	 * Current party. The server result replaces it, and so does the management screen's result.
	 * Join and comment counts are also changed on it locally.
	 */
	private EventDetail mEventDetail;
	
	/**
	 * Request codes that onActivityResult switches on. Only REQUEST_CODE_EDIT and
	 * REQUEST_CODE_JOIN are passed to startActivityForResult in this class.
	 */
	public static final int REQUEST_CODE_ADD_WINE_FROM_JOIN_LIST = 21;
	public static final int REQUEST_CODE_EDIT = 20;
	private static final int REQUEST_CODE_JOIN = 10;
	
	
    //  Handler messages
    private static final int CONNECTION_TIME_OUT = 0x00000001;
    private static final int ERRORS = 0x00000002;
    private static final int LOAD_DATA_ERROR  = 0x00000003;
    private static final int LOAD_DATA_SUCCESS = 0x00000004;
    private static final int LOAD_MOREDATA_SUCCESS  = 0x00000005;
    private static final int LOAD_JOIN_LIST_SUCCESS = 0x00000006;
    private static final int LOAD_COMMENT_LIST_SUCCESS = 0x00000007;
    private static final int MESSAGE_ENABLE_COMMENT = 0x00000008;
    private static final int COMMENT_ACTION_SUCCESS = 0x00000009;
    private static final int MESSAGE_COMMENT_ACTION_BY_AUDIO = 0x0000000A;
    private static final int ACTION_DELETE_SUCCESS = 0x0000000B;
    private static final int MESSAGE_EVENT_STATUS_DELETED = 0x0000000C;
    private static final int REFRESH_JOIN_LIST_SUCCESS = 0x0000000D;
    /**
     * These two are page sizes sent as get_num, not message codes. Their values still match
     * LOAD_MOREDATA_SUCCESS and MESSAGE_COMMENT_ACTION_BY_AUDIO.
     */
    private static final int GET_COMMENT_LIST_NUM = 0x00000005;
    private static final int GET_JOIN_LIST_NUM = 0x0000000A;
    
    /**
     * mEventReviewList holds the five or fewer comments shown in the header. mEventJoinList was
     * handed to mAdapter in initData, so it is changed in place and never reassigned; a new list
     * would not reach the adapter.
     */
    private ArrayList<EventComment> mEventReviewList ;
    private ArrayList<EventJoin> mEventJoinList ;
    private UserInfo mUserInfo;
    
    /**
     * Folder under external storage where the recorder writes latter.amr, the upload zip is built,
     * and an uploaded clip is renamed to its cache name. CACHE_DIR names the same folder without
     * the trailing slash.
     */
    private String strUploadAudioFolderPath = "/fenbenex/download/Audios/";
    
    /**
     * 0 while the text input row is showing, 1 while the hold-to-talk row is showing.
     */
    private int nKeyBoardStatus = 0;
    
    private RecordPopupWindow recordPop;
    
    private static String CACHE_DIR = "/fenbenex/download/Audios";
    
    private HoldDownButton btnCommentVoiceSend;
    private EditText edtComment;
    private Button btnComment;
    private Button btnCommentKeyBoard;
    private Button btnCommentVoice;
    private InputMethodManager imm;
    /**
     * Last VoiceButton tapped in the comment preview. It is used to stop that playback before
     * another clip starts, and again in onStop.
     */
    private VoiceButton preVoiceButton;
    private LinearLayout llComment;
    private LinearLayout llCommentSubText;
    private LinearLayout llCommentSubVoice;
    
    /**
     * bIsloading is true while a joiner page request runs. bCommentAble goes false when a text
     * comment is sent and returns to true one second after the server answers, which blocks a
     * double send.
     */
    private boolean bIsloading = false;
    private boolean bCommentAble = true;
    private boolean bIsMe = false;
    private boolean bIsJoin = false;
    private int nCommentId;
    private String strToUser = "";
    /**
     * Paging cursors: the highest and lowest joiner ids now in mEventJoinList, sent as big_id and
     * small_id. Both are "0" when the list is empty and before a refresh.
     */
    private String strJoinMaxId = "0";
    private String strJoinMinId = "0";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_party_detail);
		// The order matters. initData creates mEventDetail and the adapters that initView
		// attaches, and bindData needs initView's views before any network result calls it again.
		initData();
		initView();
		bindData();
		loadData();		
	}
		
	@Override
	protected void onStop() {
		super.onStop();
		// Stops any comment audio that is still playing when the screen leaves view.
		if(preVoiceButton != null &&  preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped){  
			preVoiceButton.processStopRequest();
		}  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, including a cancelled join.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_JOIN:
				// A join returns the new EventJoin, which goes to the top of the list. The paging
				// cursors are then recomputed, and updateJoinListAfterJoinParty raises the count
				// and reports "join_party" 1 to this activity's caller.
				if(data != null && data.getSerializableExtra("event_join") != null){
					bIsJoin = true;
					mEventDetail.setIs_join(1);
					bindData();
					EventJoin joinItem = (EventJoin) data.getSerializableExtra("event_join");
					mEventJoinList.add(0,joinItem);
					getJoinMaxAndMinId();
					updateJoinListAfterJoinParty();				
				}
				break;
				
			// The management screen may return an edited detail, a delete flag, or both. When the
			// flag is set, the screen closes after rebinding.
			case REQUEST_CODE_EDIT:
				if(data != null){
					if(data.getSerializableExtra("event_detail") != null){
						mEventDetail = (EventDetail) data.getSerializableExtra("event_detail");
						bindData();
					}				
					if(data.getBooleanExtra("delete_party", false) == true){
						finish();
					}
				}
				break;
				
			case REQUEST_CODE_ADD_WINE_FROM_JOIN_LIST:
				if(data != null){
					EventJoin eventJoin = (EventJoin) data.getSerializableExtra("event_join");
					// -1 marks a missing position. The item is replaced only when both the join
					// and its index came back, and that index must still be valid in
					// mEventJoinList.
					int nListPosition = data.getIntExtra("position", -1);
		   		    Log.i("test2 last",nListPosition + "");
		   			if(eventJoin != null && nListPosition != -1){	   				
		   				mEventJoinList.set(nListPosition, eventJoin);
		   				mAdapter.notifyDataSetChanged();
		        		Log.i("test2 last====",nListPosition + "");
	   					
		   			}
				}
				break;
				
			default:
				break;
			}		
		}
	}
	
	private void initData() {
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		// The passed detail fills the screen until the server's copy replaces it. Without it,
		// loadData requests nothing.
		EventDetail eventDetail = (EventDetail) this.getIntent().getSerializableExtra("event_detail");
		mEventReviewList = new ArrayList<EventComment>();
		mEventJoinList = new ArrayList<EventJoin>();

		if(eventDetail != null){
			mEventDetail = eventDetail;
			if(mEventDetail != null){
				mUserInfo = mEventDetail.getCreater();
			}
		}
		
		// RGB_565 uses half the bitmap memory of ARGB_8888 but drops alpha.
		mDisOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_loading_default)
		.showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		mDisOptions2 = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		mFileDownLoadUtil = new FileDownLoadUtil(this);
		
		// The adapter receives mEventJoinList itself, so later edits show once
		// notifyDataSetChanged is called.
		mAdapter = new WinePartyDetailAdapter(this,mEventJoinList,mDisOptions);
		mAdapter.setEventDetail(mEventDetail);
		mPicList = new ArrayList<View>();
		mPicDataList = new ArrayList<Photo>();
		mPicPagerAdapter = new PartyDetailPagerAdapter(mPicList);
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		mProDialog = new ProgressDialog(this);
		mProDialog.setCanceledOnTouchOutside(false);
	}
	
	private void initView() {

		btnBack = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvApply = (TextView) findViewById(R.id.tv_ok);	
		rlStatusDeleted = (RelativeLayout) findViewById(R.id.rl_event_status_deleted);
        // The header layout scrolls together with the joiner list because it is added below as the
        // ListView's header view.
        View headView = LayoutInflater.from(this).inflate(R.layout.head_of_wine_party_detail,
                null);
		tvPartyOver = (TextView) headView.findViewById(R.id.tv_party_over);
		ivAvatar = (ImageView) headView.findViewById(R.id.iv_avatar);
		ivPartyLabel = (ImageView) headView.findViewById(R.id.iv_wine_party_label);
		tvPartyName = (TextView) headView.findViewById(R.id.tv_party_name);
		llGenderAndAge = (LinearLayout) headView.findViewById(R.id.rl_gender_and_age);
		tvCreatorAge = (TextView) headView.findViewById(R.id.tv_user_age);
		ivCreatorGender = (ImageView) headView.findViewById(R.id.iv_user_gender);
		tvCreator = (TextView) headView.findViewById(R.id.tv_user_name);
		tvFromHim = (TextView) headView.findViewById(R.id.tv_from_him);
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
		llTip1 = (LinearLayout) headView.findViewById(R.id.ll_tip_1);
		tvTip1 = (TextView) headView.findViewById(R.id.tv_tip_1);
		// Page changes reach onPageSelected, which moves the highlighted cursor dot.
		vpPic.setAdapter(mPicPagerAdapter);
		vpPic.setOnPageChangeListener(this);		
		footerView =  LayoutInflater.from(this).inflate(R.layout.footer_of_detail_party, null);				
		rlLoadMore = (RelativeLayout) footerView.findViewById(R.id.rl_load_more);
		proLoadMore = (ProgressBar) footerView.findViewById(R.id.pro_loading);
		tvLoadMore = (TextView) footerView.findViewById(R.id.tv_load_more);
		ptrvDetail = (PullToRefreshListView) findViewById(R.id.ptrv_party_detail);
		// Only pull-down refresh is enabled. Further joiner pages come from the footer's load-more
		// row instead.
		ptrvDetail.setPullLoadEnabled(false); 
		ptrvDetail.setPullRefreshEnabled(true);
		ptrvDetail.setHasMoreData(false);
		ptrvDetail.getRefreshableView().addHeaderView(headView);
		ptrvDetail.getRefreshableView().addFooterView(footerView);
		ptrvDetail.getRefreshableView().setAdapter(mAdapter);
		ptrvDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Refresh fetches the detail again and restarts the joiner list from its first
				// page. With no detail there is nothing to request, so the pull completes at once.
				if (mEventDetail != null && mEventDetail.getId() != null	&& !mEventDetail.getId().equals("")) {
					getEventDetailFromServer(mEventDetail.getId());
				}
				
				if(mEventDetail != null){
					refreshEventDetailJoinListFromServer(mEventDetail.getId());				
				}else{
					ptrvDetail.onPullDownRefreshComplete();
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
	    tvTitle.setText(getString(R.string.party_detail));
        ivAvatar.setOnClickListener(this);
        tvCreator.setOnClickListener(this);
        tvPartyLocation.setOnClickListener(this);
        tvPartyAddressMark.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
		rlLoadMore.setOnClickListener(this);
		tvApply.setOnClickListener(this);
		llCommentTitle.setOnClickListener(this);
		
		llComment = (LinearLayout) findViewById(R.id.ll_action_comment);
		llCommentSubText = (LinearLayout) findViewById(R.id.ll_action_comment_sub_text);
		llCommentSubVoice = (LinearLayout) findViewById(R.id.ll_action_comment_sub_voice);
		btnComment = (Button) findViewById(R.id.btn_action_comment_send);
		btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);
		edtComment = (EditText) findViewById(R.id.et_action_comment_content);
		btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);
		btnCommentKeyBoard = (Button) findViewById(R.id.btn_action_comment_keyboard);
		btnCommentVoiceSend = (HoldDownButton) findViewById(R.id.btn_action_comment_voice_send);
		
		btnComment.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentKeyBoard.setOnClickListener(this);
		
		// Pressing shows the recording popup, which records latter.amr into
		// strUploadAudioFolderPath. Releasing dismisses the popup and uploads the clip.
		btnCommentVoiceSend.setOnHoldListener(new HoldDownButton.OnHoldListener() {
			
			@Override
			public void onUp(HoldDownButton holdDownButton) {
				if(recordPop != null){
					recordPop.dismiss();
				}
				// Same login test as the other actions: the token must be non-empty and not
				// flagged expired. Otherwise the login screen opens instead.
				String strtoken = mSettings.getString("token", "");
				Boolean tokenExpired = mSettings.getBoolean("token_expired",false);		
				if(!strtoken.equals("") && !tokenExpired){
					// The recording is packed alone into latter.zip in the same folder, and
					// reviewActionByVoice posts that zip.
					String strZipName = "latter.zip";
		        	File zipFile = new File(Environment.getExternalStorageDirectory() + strUploadAudioFolderPath + strZipName);
		        	final ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
		        	mUpPhotoFileNames.add("latter.amr");
		        	
		        	if(mUpPhotoFileNames.size() > 0){
		        		Compress.zipAmrDirectory(mUpPhotoFileNames,  zipFile.getAbsolutePath(), Environment.getExternalStorageDirectory() + strUploadAudioFolderPath);	        		
		        	}
		        	reviewActionByVoice(zipFile.getAbsolutePath());
				}else{
					Intent intent = new Intent(WinePartyDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);		
				}
			}
			
			@Override
			public void onDown(HoldDownButton holdDownButton) {
				// The popup is built on the first press and reused after that.
				createPopIfNeed();
				recordPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});
		
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		ImageViewUtil.initImageView(ivAvatar,ivPartyLabel,ivCreatorGender);
		
	}
	
	/**
	 * Copies mEventDetail and its creator into the header and the title button, and runs after
	 * each change to mEventDetail. A field with no matching case keeps the text it already had;
	 * this applies to payment, wine, description and location.
	 */
	private void bindData() {
		if(mEventDetail != null){
			mUserInfo = mEventDetail.getCreater();
		}
		if(mUserInfo != null){
			
			String strUserId = mUserInfo.getUser_id() + "";
			// A creator id equal to the logged-in user_id turns the title button into management.
			// The stored id defaults to "0" when absent.
			if(strUserId.equals(mSettings.getString("user_id", "0"))){
				bIsMe = true;
				tvApply.setText(getString(R.string.party_detail_management));
			}else{
				bIsMe = false;
				if(mEventDetail != null){
					// is_join 0 offers to apply and 1 offers to cancel. 2 shows an approved state,
					// disables the button and reveals the creator's contact line. Any other
					// non-zero value only sets bIsJoin.
					if(mEventDetail.getIs_join() == 0){
						bIsJoin = false;
						ColorStateList csl = getResources().getColorStateList(R.color.click_text_red);
						tvApply.setTextColor(csl);
						tvApply.setClickable(true);
						tvApply.setText(getString(R.string.party_detail_apply));
						tvFromHim.setText(getString(R.string.party_detail_launch_from_him));
					}else{
						bIsJoin = true;
						if(mEventDetail.getIs_join() == 1){
							ColorStateList csl = getResources().getColorStateList(R.color.click_text_red);
							tvApply.setTextColor(csl);
							tvApply.setClickable(true);
							tvApply.setText(getString(R.string.party_detail_apply_cancel));
							tvFromHim.setText(getString(R.string.party_detail_launch_from_him));
						}
						
						if(mEventDetail.getIs_join() == 2){
							ColorStateList csl = getResources().getColorStateList(R.color.click_text_red_unable_nor);
							tvApply.setTextColor(csl);
							tvApply.setClickable(false);
							tvApply.setText(getString(R.string.party_detail_apply_passed));
							tvFromHim.setText(getString(R.string.party_detail_launch_from_him));
							
							String strTip1 = getString(R.string.wine_party_detail_tip_1);
							// The contact number is decoded with DtoUtils and stripped of a
							// leading "86-" by getMyTelNum, then appended after the creator's
							// name.
							strTip1 = strTip1 + mEventDetail.getCreater().getUser_name() + ":" + getMyTelNum(DtoUtils.toDecode(mEventDetail.getCreater().getMobile_num()));
							SpannableString spTip1 = new SpannableString(strTip1);
							// Fixed offsets colour characters 3 to 5 and everything from index 27
							// to the end. The combined text must be at least 27 characters long,
							// or setSpan throws.
							spTip1.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6551")),3,6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);							
							spTip1.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6551")),27,spTip1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);							
							llTip1.setVisibility(View.VISIBLE);
							tvTip1.setText(spTip1);
							
						}
					}
				}	
			}
			
			// Avatar values are paths, and the site root is put in front of them here.
			String strAvatarUrl = "http://www.winesite.example/" + mUserInfo.getUser_avatar();
			ImageLoader.getInstance().displayImage(strAvatarUrl, ivAvatar,mDisOptions);
			tvCreator.setText(mUserInfo.getUser_name() + "");
			
			// Gender 0 and 1 pick the two gender drawables, and any other value hides the icon.
			// The badge below stays visible when there is a gender or a non-zero age.
			int nGender = mUserInfo.getGender();
			int nAge = mUserInfo.getAge();
			
			if(ivCreatorGender != null){
				if( nGender == 0){
					ivCreatorGender.setVisibility(View.VISIBLE);
					ivCreatorGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
				}else if(nGender == 1){
					ivCreatorGender.setVisibility(View.VISIBLE);
					ivCreatorGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
				}else{
					ivCreatorGender.setVisibility(View.GONE);
					ivCreatorGender.setBackgroundResource(0);
				}
			}
			
			if(llGenderAndAge != null){
				if( nGender == 0 || nGender == 1 || mUserInfo.getAge() != 0){
					llGenderAndAge.setVisibility(View.VISIBLE);	
					if( nGender == 0){
						llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
					}else if(nGender == 1){
						llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
					}else{
						llGenderAndAge.setBackgroundResource(0);
					}
				}else{
					llGenderAndAge.setVisibility(View.GONE);
				}			
			}
			
			if(tvCreatorAge != null){
				tvCreatorAge.setText(nAge + "");
			}
		}
		
		if(mEventDetail != null){

			// Status 3 means the party is over: the title button is blanked and disabled, and the
			// "over" label is shown. When a detail with this status loads, the handler also opens
			// the delete dialog.
			if(mEventDetail.getStatus() == 3 ){
				tvApply.setText("");
				tvApply.setClickable(false);
				tvPartyOver.setVisibility(View.VISIBLE);
			}else{
				tvPartyOver.setVisibility(View.GONE);
			}
			
			tvPartyName.setText(mEventDetail.getSubject() + "");
						
			ArrayList<Photo> newPicDataList = mEventDetail.getPics();
			addPics(newPicDataList);
			
			// Type 1 shows the label image. INVISIBLE rather than GONE keeps its space in the
			// layout.
			if(mEventDetail.getType() == 1){
				ivPartyLabel.setVisibility(View.VISIBLE);
			}else{
				ivPartyLabel.setVisibility(View.INVISIBLE);
			}
			
			tvPartyTime.setText(DateUtils.getPartyTimeFromTimeMillis(Long.valueOf(mEventDetail.getStart_time())));
			tvPartyTime.setText(mEventDetail.getEvent_time() + "");
			
			if(mEventDetail.getAddress() != null && !mEventDetail.getAddress().equals("")){			
				tvPartyLocation.setText(mEventDetail.getDistance() + ", " + mEventDetail.getAddress());
			}
			
			// A named venue with a business URL becomes blue clickable text, which onClick opens
			// in WebViewActivity; otherwise it is grey. Without a mark, the short address is shown
			// instead.
			if(mEventDetail.getAddress_mark() != null && !mEventDetail.getAddress_mark().equals("")){			
				tvPartyAddressMark.setText(mEventDetail.getAddress_mark());
				if(mEventDetail.getDp_info() != null && mEventDetail.getDp_info().getBusiness_url() != null && !mEventDetail.getDp_info().getBusiness_url().equals("")){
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
			
			// Payment types 1 to 4 and 99 map to five string resources. Any other value keeps the
			// previous text.
			if(mEventDetail.getPayment_type() == 1){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_1));
			}else if(mEventDetail.getPayment_type() == 2){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_2));
			}else if(mEventDetail.getPayment_type() == 3){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_3));
			}else if(mEventDetail.getPayment_type() == 4){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_4));
			}else if(mEventDetail.getPayment_type() == 99){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_5));
			}				

			// bring_wine values 0, 1 and 2 map to the style strings numbered 2, 1 and 3, so the
			// resource numbers do not follow the values.
			if(mEventDetail.getBring_wine() == 0){
				tvPartyWithWine.setText(getString(R.string.with_wine_style_2));
			}else if(mEventDetail.getBring_wine() == 1){
				tvPartyWithWine.setText(getString(R.string.with_wine_style_1));
			}else if(mEventDetail.getBring_wine() == 2){
				tvPartyWithWine.setText(getString(R.string.with_wine_style_3));
			}
			
			if(mEventDetail.getDescript() != null){
				tvPartyDetail.setText(mEventDetail.getDescript() + "");
			}
			
			// With joiners, the title and load-more footer are shown and the adapter gets the
			// event id and count. With none, the footer is pushed out of sight.
			if(mEventDetail.getJoin_num() > 0){
				llJoinTitle.setVisibility(View.VISIBLE);
				String strJoinTitle = getString(R.string.party_detail_join_title_2);
				strJoinTitle = Utils.replayDigital(strJoinTitle, mEventDetail.getJoin_num());
				tvJoinNum.setText(strJoinTitle + "");
				showFooterView(true);
				mAdapter.setEventIdAndJoinNum(mEventDetail.getId(),mEventDetail.getJoin_num());
			}else{
				llJoinTitle.setVisibility(View.GONE);
				showFooterView(false);
			}
			
		}
		
		// The comment block is shown only when the server count is positive. It renders
		// mEventReviewList, which is still empty before the first detail load.
		if(mEventDetail != null && mEventDetail.getComment_num() > 0){
			llCommentTitle.setVisibility(View.VISIBLE);
			llCommentContainer.setVisibility(View.VISIBLE);
			String strCommentTitle =getResources().getString(R.string.party_detail_comment_title_left);
			strCommentTitle = Utils.replayDigital(strCommentTitle, mEventDetail.getComment_num());
			tvCommentNum.setText(strCommentTitle + "");
			addCommentItem(mEventReviewList);
		}else{
			llCommentTitle.setVisibility(View.GONE);
			llCommentContainer.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Rebuilds the photo pager from scratch. Both backing lists and the cursor dots are cleared
	 * and refilled in step, so index i matches in the pager, mPicDataList and llPicCursor. A null
	 * or empty list leaves the current photos untouched. synchronized locks on the activity
	 * instance.
	 */
	private synchronized void addPics(ArrayList<Photo> newPicDataList) {
		if(newPicDataList != null && newPicDataList.size() > 0){
			rlPicContainer.setVisibility(View.VISIBLE);
			mPicDataList.clear();
			mPicList.clear();
			
			for(Photo picData : newPicDataList){
				mPicDataList.add(picData);
			}
			
			llPicCursor.removeAllViews();
			// A single photo has nothing to page through, so the dots are hidden.
			if(newPicDataList.size() == 1){
				llPicCursor.setVisibility(View.GONE);
			}else{
				llPicCursor.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < mPicDataList.size(); i++) {
				
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// This Photo tag is replaced by the Integer index a few lines down, and the click
				// listener reads only that index.
				imageView.setTag(mPicDataList.get(i));
				mPicList.add(imageView);
				
				String strUrl = mPicDataList.get(i).getImage();
				// Relative paths get the site root, while values starting with "http" pass through
				// unchanged. For example, "img/a.jpg" becomes root plus "img/a.jpg".
				if (strUrl != null && !strUrl.startsWith("http")) {
					strUrl = "http://www.winesite.example/" + strUrl;
				}
				ImageViewUtil.initImageView(imageView);
				ImageLoader.getInstance().displayImage(strUrl,imageView,mDisOptions2);			
			
				imageView.setTag(i);				
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int j = (Integer) v.getTag();
						// All full URLs are rebuilt at click time so the viewer can page through
						// every photo, starting at the tapped index j.
						String[] imageUrls = new String[mPicDataList.size()];
						
						for (int i = 0; i < mPicDataList.size(); i++) {
							String strUrl = mPicDataList.get(i).getImage();
							if (strUrl != null && !strUrl.startsWith("http")) {
								strUrl = "http://www.winesite.example/" + strUrl;
							}
							imageUrls[i] = strUrl;
						}
						Intent intent = new Intent(WinePartyDetailActivity.this, ImagePagerActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("image_index", j);
						intent.putExtra("image_urls", imageUrls);
						startActivity(intent);
						
					}
				});
				
				ImageView imageviewCursor = new ImageView(this);
				imageviewCursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes raw pixels, so the gap between dots is 5 px on each side at any
				// screen density.
				ll.setMargins(5, 0, 5, 0);
	            imageviewCursor.setLayoutParams(ll);
				if(i == 0){
					imageviewCursor.setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_select);
				}else{
					imageviewCursor.setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_nor);
				}
				llPicCursor.addView(imageviewCursor);
			}		       
			// mPicList was given to the pager adapter in initData, so the adapter only needs to be
			// told the list has changed.
			mPicPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts the detail request and the first joiner page request on two separate threads. Their
	 * results can reach the handler in either order.
	 */
	private void loadData() {
		if(mEventDetail != null && mEventDetail.getId() != null	&& !mEventDetail.getId().equals("")){
			getEventDetailFromServer(mEventDetail.getId());
		}
		
		if(mEventDetail != null && mEventDetail.getId() != null	&& !mEventDetail.getId().equals("")){
			getEventDetailJoinListFromServer(mEventDetail.getId());
		}
	}
	
    private VoiceUtil voiceUtil;
    /**
     * Replaces the header's comment rows with one inflated row per comment. Null or empty input
     * returns without clearing, so the old rows stay. Each row opens the author's profile from the
     * avatar or name, shows either text or a voice button, and starts a reply on long press.
     */
    private void addCommentItem(ArrayList<EventComment> eventCommentList) {
        if (eventCommentList != null && eventCommentList.size() != 0) {
            if (llCommentContainer != null) {
                llCommentContainer.removeAllViews();
                for (int i = 0; i < eventCommentList.size(); i++) {
                    final EventComment eventComment = eventCommentList.get(i);
                    View childView = LayoutInflater.from(WinePartyDetailActivity.this).inflate(
                            R.layout.item_of_detail_party_comment, null);
                    ImageView ivAvater = (ImageView) childView.findViewById(R.id.iv_avatar);
                    LinearLayout llGenderAndAge = (LinearLayout) childView.findViewById(R.id.rl_gender_and_age);                   
                    ImageView ivGender = (ImageView) childView.findViewById(R.id.iv_user_gender);
                    TextView tvAge = (TextView) childView.findViewById(R.id.tv_user_age);
                    ImageView ivDivider = (ImageView) childView.findViewById(R.id.iv_divider);
                    TextView tvUserName = (TextView) childView.findViewById(R.id.tv_username);
                    TextView tvContent = (TextView) childView.findViewById(R.id.tv_comment);
                    TextView tvTime = (TextView) childView.findViewById(R.id.tv_time);
                    VoiceButton vbVoice = (VoiceButton) childView.findViewById(R.id.btn_voice);

                    ImageViewUtil.initImageView(ivAvater,ivGender,ivDivider);

                    // The last row hides its divider. INVISIBLE keeps every row the same height.
                    if (i == eventCommentList.size() -1 ) {
                    	ivDivider.setVisibility(View.INVISIBLE);
                    }else{
                    	ivDivider.setVisibility(View.VISIBLE);
                    }
                    
                    final User user = eventComment.getUser_info();

                    if (user != null) {
                        String strAvatarUrl = "http://www.winesite.example/" + user.getUser_avatar();
                        ImageLoader.getInstance().displayImage(strAvatarUrl, ivAvater, mDisOptions);
                        tvUserName.setText(user.getUser_name() + "");
                        
                        ivAvater.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WinePartyDetailActivity.this,
                                        UserInfoActivity.class);
                                intent.putExtra("other", user);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_rigth_to_left_in,
                                        R.anim.slide_rigth_to_left_out);
                            }
                        });
                        
                        tvUserName.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WinePartyDetailActivity.this,
                                        UserInfoActivity.class);
                                intent.putExtra("other", user);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_rigth_to_left_in,
                                        R.anim.slide_rigth_to_left_out);
                            }
                        });
                        
                        int nGender = user.getGender();
                        int nAge = user.getAge();
                        
                        if(ivGender != null){
            				if( nGender == 0){
            					ivGender.setVisibility(View.VISIBLE);
            					ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
            				}else if(nGender == 1){
            					ivGender.setVisibility(View.VISIBLE);
            					ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
            				}else{
            					ivGender.setVisibility(View.GONE);
            					ivGender.setBackgroundResource(0);
            				}
            			}
            			
            			if(llGenderAndAge != null){
            				if( nGender == 0 || nGender == 1 || nAge != 0){
            					llGenderAndAge.setVisibility(View.VISIBLE);	
            					if( nGender == 0){
                					llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
                				}else if(nGender == 1){
                					llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
                				}else{
                					llGenderAndAge.setBackgroundResource(0);
                				}
            				}else{
            					llGenderAndAge.setVisibility(View.GONE);
            				}			
            			}
            			
            			if(tvAge != null){
            				tvAge.setText(nAge + "");
            			}
                    }
                    String comment_type = eventComment.getComment_type();
                    // A last character of "1" in comment_type marks a text comment; otherwise the
                    // third character from the end decides whether it is voice. For example, "100"
                    // ends in "0", and substring(0,1) is "1", so it renders as voice. The value
                    // must be non-null and, for the voice test, at least three characters long.
                    String comment_text = comment_type.substring(comment_type.length()-1);
                    if (comment_text.equals("1")) {
                        tvContent.setVisibility(View.VISIBLE);
                        vbVoice.setVisibility(View.GONE);
                        
                        String strContent;
                        // A reply starts with " @name " when the target user has a non-empty name.
                        if(eventComment.getTo_user_info() != null && eventComment.getTo_user_info().getUser_name() != null&& !eventComment.getTo_user_info().getUser_name().equals("")){
                        	strContent = " @" + eventComment.getTo_user_info().getUser_name() + " " + eventComment.getComment_content();
                        }else{
                        	strContent = eventComment.getComment_content();
                        }
                        
                        tvContent.setText(strContent + "");
                        
                    }else{
                    	comment_text = comment_type.substring(comment_type.length() - 3, comment_type.length() - 2);
                    	if (comment_text.equals("1")) {
                    		tvContent.setVisibility(View.GONE);
                            vbVoice.setVisibility(View.VISIBLE);
                            
                            // The button's tag holds the full URL, so both the cache file name and
                            // the same-button check can use it.
                            final String strvVoicePathInServer = "http://www.winesite.example/" + eventComment.getAudio();
                            vbVoice.setTag(strvVoicePathInServer);
                            
                            vbVoice.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
                                    final String url = (String)v.getTag();    
                                    // Cached audio is stored under a name made from the URL by
                                    // Util.toCharString. The voice-upload handler gives a freshly
                                    // recorded clip this same name.
                                    File file = new File(Environment.getExternalStorageDirectory()  + CACHE_DIR, Util.toCharString(url));	    
                                    // There are three cases. On the first tap ever, the clip plays
                                    // or downloads. Tapping the same clip while it plays stops it.
                                    // Tapping another clip first stops the previous one if it is
                                    // playing. In every case a missing file is downloaded to
                                    // CACHE_DIR, with the VoiceButton passed along.
                                    if (preVoiceButton == null) {
                                        if(file.exists()){
                                            ((VoiceButton)v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
                                        }else{
                                            mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
                                        }
                                    }else if ((((String)v.getTag()).equals((String)preVoiceButton.getTag()))) {
                                        if (preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped ) {
                                        	preVoiceButton.processStopRequest();
                                        } else if(file.exists()){
                                            ((VoiceButton)v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
                                        }else{
                                            mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
                                        }
                                    }else{
                                    	if (preVoiceButton.getMediaPlayState()
                                                != VoiceButton.State.Stopped) {
                                        	preVoiceButton.processStopRequest();
                                            if(file.exists()){
                                                ((VoiceButton)v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
                                            }else{
                                                mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
                                            }
                                        }else if(file.exists()){
                                            ((VoiceButton)v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
                                        }else{
                                            mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
                                        }
                                    }
                                    

                                    // Remembers this button so the next tap can compare tags with
                                    // it.
                                    preVoiceButton = (VoiceButton) v; 
								}
							});
                    	}
                    }
                    // Creation dates are in seconds, so the current time is divided by 1000 before
                    // the two are compared.
                    tvTime.setText(DateUtils.getLetterTime(eventComment.getCreation_date(),System.currentTimeMillis()/1000));
                    // The row's tag is its author. A comment without user_info gets a null tag,
                    // and long press then does nothing.
                    childView.setTag(user);
                    
                    childView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            User userPar = (User) v.getTag();
                            if (userPar == null) {
                                return false;
                            }
                            // Fills in "@name ", remembers the target user and comment id for
                            // reviewAction, and switches the bar to text input.
                            strToUser = "@" + userPar.getUser_name() + " ";
                            edtComment.setText(strToUser);
                            mToUser = userPar;
                            nCommentId = eventComment.getComment_id();
                            setKeyboardToText();                          
                            return true;
                        }
                    });
                    llCommentContainer.addView(childView);                   
                }
            }
        }
    }
	
	/**
	 * Undoes a join locally after the server confirms the cancel. It reports "join_party" 0 to the
	 * caller and lowers the count, never below zero. It then removes the first joiner whose user
	 * id matches the logged-in user and recomputes the paging cursors. For example, a count of 3
	 * becomes 2 and the title text is redrawn.
	 */
	private void updateJoinListAfterCancelParty() {
		
	    Intent intent = new Intent();
	    intent.putExtra("join_party", 0);
		setResult(RESULT_OK, intent );
		
		if(mEventDetail.getJoin_num() > 0){
			mEventDetail.setJoin_num(mEventDetail.getJoin_num() - 1);
			String strJoinTitle = getString(R.string.party_detail_join_title_2);
			strJoinTitle = Utils.replayDigital(strJoinTitle, mEventDetail.getJoin_num());
			tvJoinNum.setText(strJoinTitle + "");
			mAdapter.setEventIdAndJoinNum(mEventDetail.getId(), mEventDetail.getJoin_num());
		}
		
		if(mEventDetail.getJoin_num() > 0){
			llJoinTitle.setVisibility(View.VISIBLE);
			showFooterView(true);
		}else{
			llJoinTitle.setVisibility(View.GONE);
			showFooterView(false);
		}
		
		String strMyUserID = mSettings.getString("user_id", "-1");
		// The break stops at the first match, so the loop never continues over a list that remove
		// has just shifted.
		for(int i = 0; i < mEventJoinList.size(); i++){	
			if(mEventJoinList.get(i) != null && mEventJoinList.get(i).getUser() != null){
				UserInfo userInfo = mEventJoinList.get(i).getUser() ;				
				String strUserId = userInfo.getUser_id() + "";
				if(strUserId.equals(strMyUserID)){
					mEventJoinList.remove(i);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}   
		getJoinMaxAndMinId();
	}
	
	/**
	 * Runs after a successful join. It reports "join_party" 1 and raises the count by one;
	 * onActivityResult has already inserted the new EventJoin.
	 */
	private void updateJoinListAfterJoinParty() {
			
			Intent intent = new Intent();
		    intent.putExtra("join_party", 1);
			setResult(RESULT_OK, intent );
			
			mEventDetail.setJoin_num(mEventDetail.getJoin_num() + 1);
			if(mEventDetail.getJoin_num() > 0){
				String strJoinTitle = getString(R.string.party_detail_join_title_2);
				strJoinTitle = Utils.replayDigital(strJoinTitle, mEventDetail.getJoin_num());
				tvJoinNum.setText(strJoinTitle + "");
			}
			
			if(mEventDetail.getJoin_num() > 0){
				llJoinTitle.setVisibility(View.VISIBLE);
				showFooterView(true);
			}else{
				llJoinTitle.setVisibility(View.GONE);
				showFooterView(false);
			}
			mAdapter.notifyDataSetChanged();
		
	}
	/**
	 * Adds a newly posted comment. It increments comment_num, then keeps the preview at no more
	 * than five by dropping the oldest before inserting at the front. For example, with five
	 * comments the last is removed and the new one becomes index 0, leaving five. The rows are
	 * redrawn after the insert.
	 */
	private void updateReviewList(EventComment eventComment) {
    	if(eventComment != null){
    		int nComment_num = mEventDetail.getComment_num();
    		mEventDetail.setComment_num(nComment_num + 1);
    		
    		if(mEventDetail.getComment_num() > 0){
    			llCommentTitle.setVisibility(View.VISIBLE);
    			llCommentContainer.setVisibility(View.VISIBLE);
    			String strCommentTitle =getResources().getString(R.string.party_detail_comment_title_left);
    			strCommentTitle = Utils.replayDigital(strCommentTitle, mEventDetail.getComment_num());
    			tvCommentNum.setText(strCommentTitle + "");
    			addCommentItem(mEventReviewList);
    		}else{
    			llCommentTitle.setVisibility(View.GONE);
    			llCommentContainer.setVisibility(View.GONE);
    		}    		
    		if (mEventReviewList.size() < 5) {
                // not full
    			mEventReviewList.add(0, eventComment);
            } else {
                // is full
            	mEventReviewList.remove(mEventReviewList.size() - 1);
            	mEventReviewList.add(0, eventComment);
            }
    		if (llCommentTitle.getVisibility() == View.GONE) {
                llCommentTitle.setVisibility(View.VISIBLE);
            }
            if (llCommentContainer.getVisibility() == View.GONE) {
                llCommentContainer.setVisibility(View.VISIBLE);
            }
            addCommentItem(mEventReviewList);
    	}
    }
	
	/**
	 * Fetches the full detail on a worker thread. A "connection_timed_out" or empty response
	 * becomes CONNECTION_TIME_OUT. A parse failure or unsuccessful reply becomes LOAD_DATA_ERROR,
	 * except for the one code checkEventDeleteStatus recognises, which shows the deleted overlay.
	 */
	private void getEventDetailFromServer(final String eventId) {
		if(eventId != null && !eventId.equals("")){
			new Thread(new Runnable() {
				public void run() {		
					
					String token = mSettings.getString("token", "");						
					// The token goes in the query string; an empty token is still sent as
					// "token=".
					String url = "https://api3.winesite.example/rest/index.php?ac=event_detail&event_id=" + eventId + "&token=" +token;																	
					
					String data = "";
					String response = HttpUrlConnectionUtils.get(url, data);
					
					if (response.equals("connection_timed_out")
							|| "".equals(response)) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailStruct struct = mapper.readValue( response,EventDetailStruct.class);							
							boolean bSuccess = Boolean.valueOf(struct.getSuccess())
									.booleanValue();
							Message msg;
							if(bSuccess){
								msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
								msg.obj = struct;
							}else{
								String strError = struct.getError_code();
								if(checkEventDeleteStatus(strError)){
									msg = mUIHandler.obtainMessage(MESSAGE_EVENT_STATUS_DELETED);
								}else{
									msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
									msg.obj = struct.getError_des();
								}
								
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
	 * Fetches the joiner page that follows the current cursors; the handler appends it. bIsloading
	 * is set on this thread as well as by the load-more click.
	 */
	private void getEventDetailJoinListFromServer(final String eventId) {		
		
		if(eventId != null && !eventId.equals("")){
			new Thread(new Runnable() {
				public void run() {	
					bIsloading = true;
					String token = mSettings.getString("token", "");						
					// The cursor fields are read when this thread runs, so a list change between
					// the tap and this line changes which page is requested.
					String url = "https://api3.winesite.example/rest/index.php?ac=event_join_list&event_id=" + eventId + "&small_id=" + strJoinMinId+ "&big_id=" + strJoinMaxId + "&get_num=" + GET_JOIN_LIST_NUM + "&token=" +token;																	
					
					String data = "";
					String response = HttpUrlConnectionUtils.get(url, data);
					
					if (response.equals("connection_timed_out")
							|| "".equals(response)) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailJoinListStruct struct = mapper.readValue( response,EventDetailJoinListStruct.class);							
							boolean bSuccess = Boolean.valueOf(struct.getSuccess())
									.booleanValue();
							Message msg;
							if(bSuccess){
								msg = mUIHandler.obtainMessage(LOAD_JOIN_LIST_SUCCESS);
								msg.obj = struct.getJoin_list();
							}else{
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
	 * Same request as the page load, but both cursors are reset to "0" first so the server returns
	 * the first page. REFRESH_JOIN_LIST_SUCCESS then replaces the list instead of appending and
	 * ends the pull.
	 */
	private void refreshEventDetailJoinListFromServer(final String eventId) {		
		
		if(eventId != null && !eventId.equals("")){
			new Thread(new Runnable() {
				public void run() {	
					bIsloading = true;
					strJoinMaxId = "0";
					strJoinMinId = "0";
					String token = mSettings.getString("token", "");						
					String url = "https://api3.winesite.example/rest/index.php?ac=event_join_list&event_id=" + eventId + "&small_id=" + strJoinMinId+ "&big_id=" + strJoinMaxId + "&get_num=" + GET_JOIN_LIST_NUM + "&token=" +token;																	
					
					String data = "";
					String response = HttpUrlConnectionUtils.get(url, data);
					
					if (response.equals("connection_timed_out")
							|| "".equals(response)) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailJoinListStruct struct = mapper.readValue( response,EventDetailJoinListStruct.class);							
							boolean bSuccess = Boolean.valueOf(struct.getSuccess())
									.booleanValue();
							Message msg;
							if(bSuccess){
								msg = mUIHandler.obtainMessage(REFRESH_JOIN_LIST_SUCCESS);
								msg.obj = struct.getJoin_list();
							}else{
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
	 * Requests the first GET_COMMENT_LIST_NUM comments without a token. Only a successful reply is
	 * passed on; timeouts send CONNECTION_TIME_OUT, and parse errors are only logged.
	 */
	private void getEventDetailCommentListFromServer(final String eventId) {		
		
		if(eventId != null && !eventId.equals("")){
			new Thread(new Runnable() {
				public void run() {	
					String strMinId = "0";
					String strMaxId = "0";	
					String url = "https://api3.winesite.example/rest/index.php?ac=event_review_list&event_id=" + eventId + "&small_id=" + strMinId+ "&big_id=" + strMaxId + "&get_num=" + GET_COMMENT_LIST_NUM;																	
					String data = "";
					String response = HttpUrlConnectionUtils.get(url, data);
					if (response.equals("connection_timed_out")
							|| "".equals(response)) {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailReviewListStruct struct = mapper.readValue( response,EventDetailReviewListStruct.class);							
							boolean bSuccess = Boolean.valueOf(struct.getSuccess())
									.booleanValue();
							if(bSuccess){
								Message msg = mUIHandler.obtainMessage(LOAD_JOIN_LIST_SUCCESS);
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
	 * Posts a text comment as JSON on a worker thread. Every outcome, whether timeout, success,
	 * server error or parse failure, sends MESSAGE_ENABLE_COMMENT one second later, which releases
	 * the lock set in onClick.
	 */
	private void reviewAction(final String content, final int nCommentId) {	
		new Thread(new Runnable() {
			public void run() {		
				String token = mSettings.getString("token", "");
				String url = "";	
				String data = "";
				String response = "";
				String strTargetId = "";
				final int nCommentType = 10;//评论活动
				
				if(mEventDetail != null && mEventDetail.getId() != null){
					strTargetId = mEventDetail.getId();
				}
				
				switch (nCommentType) {
				
				case 10:
					UserActionReviewPar userActionReviewPar = new UserActionReviewPar();
					userActionReviewPar.setToken(token);
					// The comment targets type 10, with the event id as target_id.
					userActionReviewPar.setTarget_type(nCommentType);
					userActionReviewPar.setTarget_id(strTargetId);
					userActionReviewPar.setContent(content);
					data = JsonUtils.genJson(userActionReviewPar);
					
					url = "https://api3.winesite.example/rest/index.php?ac=user_action_review";          
					if(content.contains(strToUser)){
						String strTargetIdAndCommentId = strTargetId + "-" + nCommentId;
					}
					
					break;


				default:
					break;
				}
				
				// nCommentType is fixed at 10, so case 10 always assigns url and this block always
				// runs.
				if (url != "") {
					try {
						response = HttpUrlConnectionUtils.post(url, data,"application/json;charset=UTF-8");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// An IOException leaves response empty, which is handled here like a timeout.
					if (response.equals("") || response.equals("connection_timed_out")) {
						Message msg = mUIHandler
								.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
						
						Message msg2 = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
						mUIHandler.sendMessageDelayed(msg2, 1000);
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							ActionReviewStruct struct = mapper.readValue( response,ActionReviewStruct.class);							
							boolean bSuccess = Boolean.valueOf(struct.getSuccess())
									.booleanValue();
							Message msg;
							if(bSuccess){
								msg = mUIHandler.obtainMessage(COMMENT_ACTION_SUCCESS);							
								msg.obj = struct.getReviewinfo();
								msg.sendToTarget();
								
							}else{
								msg = mUIHandler.obtainMessage(ERRORS);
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
	 * Posts the zip through ImageUpload.postZip under the field "attachment". Device and location
	 * fields from MyApplication go with it, plus the same token and target fields as the text
	 * comment. Success passes the returned audio list to MESSAGE_COMMENT_ACTION_BY_AUDIO; parse
	 * errors are only logged. This path does not change bCommentAble.
	 */
	private void reviewActionByVoice(final String filePath) {	
		new Thread(new Runnable() {
			public void run() {		
				String token = mSettings.getString("token", "");
				Map<String,String> userActionReviewPar = new HashMap<String, String>();
				userActionReviewPar.put("api_ver",MyApplication.api_ver);
				userActionReviewPar.put("device_type","android");
				userActionReviewPar.put("device_id",MyApplication.deviceId);				
				userActionReviewPar.put("push_token",MyApplication.pushToken);
				userActionReviewPar.put("longitude",MyApplication.mLongitude + "");
				userActionReviewPar.put("latitude",MyApplication.mLatitude + "");
				userActionReviewPar.put("online",MyApplication.nOnline + "");
				// The resolution is sent as width, underscore, height, for example "1080_1920".
				userActionReviewPar.put("device_resolution",MyApplication.screenWidth + "_" + MyApplication.screenHeight);
				
				String url = "";	
				String strTargetId = "";
				int nCommentType = 10;//评论活动
				
				if(mEventDetail != null && mEventDetail.getId() != null){
					strTargetId = mEventDetail.getId();
				}
				
				switch (nCommentType) {
				case 10:
					userActionReviewPar.put("token", token);
					userActionReviewPar.put("target_type", nCommentType + "");
					userActionReviewPar.put("target_id", strTargetId);					
					url = "https://api3.winesite.example/rest/index.php?ac=user_action_review";
					break;

				default:
					break;
				}
							
				if (url != "") {
					ImageUpload poster = new ImageUpload();
					String response = poster.postZip(url, userActionReviewPar, filePath, "attachment");					
					 
					if (response.equals("") || response.equals("connection_timed_out")) {
						Message msg = mUIHandler
								.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
						
					} else {						
						ObjectMapper mapper = new ObjectMapper();
						try {
							ReviewbyVoiceStruct struct = mapper.readValue( response,ReviewbyVoiceStruct.class);							
							boolean bSuccess = Boolean.valueOf(struct.getSuccess())
									.booleanValue();
							Message msg;
							if(bSuccess){
								msg = mUIHandler.obtainMessage(MESSAGE_COMMENT_ACTION_BY_AUDIO);							
								msg.obj = struct.getAudio_list();
								msg.sendToTarget();								
							}else{
								msg = mUIHandler.obtainMessage(ERRORS);
								msg.obj = struct;
								msg.sendToTarget();
							}							
						}catch (JsonParseException e) {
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
	 * Asks the server to delete by target type. This screen uses 12 to cancel its own join and 14
	 * to remove an ended party. The type comes back in arg1 so the handler knows which follow-up
	 * to run. Failures and parse errors go to ERRORS.
	 */
	private void actionDelete(final String targetId, final int nDeleteType) {	
		new Thread(new Runnable() {
			public void run() {		
				String token = mSettings.getString("token", "");				
				String url = "https://api3.winesite.example/rest/index.php?ac=user_action_del&token="+ token + "&target_id=" + targetId + "&target_type=" + nDeleteType;
				String data = "";
				String response = HttpUrlConnectionUtils.get(url, data);
					
					
				if (response.equals("connection_timed_out")
						|| "".equals(response)) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct struct = mapper.readValue( response,BaseStruct.class);							
						boolean bSuccess = Boolean.valueOf(struct.getSuccess())
								.booleanValue();
						Message msg;
						if(bSuccess){
							msg = mUIHandler.obtainMessage(ACTION_DELETE_SUCCESS);
							msg.arg1 = nDeleteType;
						}else{
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
						}						
						msg.sendToTarget();
					} catch (Exception e) {
							// ERRORS without obj shows no dialog and only hides the loading view.
							Message msg = mUIHandler.obtainMessage(ERRORS);						
							msg.sendToTarget();
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

    /**
     * Created while the activity is being constructed, so it is bound to the main looper and each
     * case may touch views. Every result from the worker threads ends up here.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // A timeout ends every loading state: the flag, both pull indicators and the
            // full-screen loading view.
            case CONNECTION_TIME_OUT:
            	bIsloading = false;
            	ptrvDetail.onPullDownRefreshComplete();
            	ptrvDetail.onPullUpRefreshComplete();
                if(llLoading.getVisibility() == View.VISIBLE){
            		llLoading.setVisibility(View.GONE);
            	}
                break;
            case MESSAGE_ENABLE_COMMENT:
            	bCommentAble = true;
            	break;
            case ERRORS:
                try {             	
                	if(msg.obj != null){
                		BaseStruct errorInfo = (BaseStruct) msg.obj;
                		MyDialog.showInfoDialog(WinePartyDetailActivity.this, errorInfo);
                	}
                } catch (Exception e) {
                }
                if(llLoading.getVisibility() == View.VISIBLE){
            		llLoading.setVisibility(View.GONE);
            	}
                break;
            case MESSAGE_COMMENT_ACTION_BY_AUDIO:
                    // Clears the reply state and the keyboard, then adds a local copy of the new
                    // voice comment so it shows without a reload.
                    if(msg.obj != null){
                    	edtComment.setText("");
        				strToUser = "";
        				mToUser = null;	    				
        				nCommentId = 0;
        				if(imm.isActive()){
        					imm.hideSoftInputFromWindow(getCurrentFocus()
        			    			.getWindowToken(),
        			    			InputMethodManager.HIDE_NOT_ALWAYS);
        				}
            			Toast.makeText(WinePartyDetailActivity.this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                    	ArrayList<Voice> voiceList = (ArrayList<Voice>) msg.obj;                 
                        String latter_amr_path = "";
                        if(voiceList != null && voiceList.size()> 0){
                        	latter_amr_path = voiceList.get(0).getLatter_amr();                        	
                        }                        			
        				
                        String userId = mSettings.getString("user_id", "");
    					String strUserName = mSettings.getString("username", "");
    					String strAvatarPath =  mSettings.getString("avatar", "");
    					// Gender defaults to 2, which addCommentItem treats as no gender and
    					// hides.
    					int nGender = mSettings.getInt("gender", 2); 
                        
                        User userItem = new User();
                        // The stored user_id must be a decimal number for Integer.valueOf here.
                        userItem.setUser_id(Integer.valueOf(userId));
                        userItem.setUser_name(strUserName);
                        userItem.setUser_avatar(strAvatarPath);                           
                        userItem.setGender(nGender);
                        
                        EventComment eventComment = new EventComment();
                        eventComment.setUser_info(userItem);
                        // "100" sends the row to the voice branch in addCommentItem, as traced
                        // there.
                        eventComment.setComment_type("100");
                        eventComment.setComment_content("");
                        eventComment.setAudio(latter_amr_path);
						
                        eventComment.setCreation_date((System.currentTimeMillis())/1000);
                        
                        // Move the recorded file to the cache name used for the uploaded audio's URL
                        final File file = new File(Environment.getExternalStorageDirectory(), (strUploadAudioFolderPath  + "latter.amr"));
                        // If the recording is gone, the clip is instead downloaded the first time
                        // it is played.
                        if(file.exists()){
                        	String strVoiceUrl =  "http://www.winesite.example/" + latter_amr_path;                        	
                        	file.renameTo(new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath  + Util.toCharString(strVoiceUrl)));
                        }

                        // The uploaded zip is no longer needed; the next recording builds a new
                        // one.
                        final File zipFile = new File(Environment.getExternalStorageDirectory(), (strUploadAudioFolderPath  + "latter.zip"));
                        if(zipFile.exists()){
                        	zipFile.delete();
                        }                       
                        
						updateReviewList(eventComment);
                        
                    }
            	break;
            case LOAD_DATA_SUCCESS:
            	// The server copy replaces mEventDetail and goes to the adapter. The preview
            	// comments are replaced and the header is rebound. Status 3 then opens the delete
            	// dialog.
            	if(msg.obj != null){
            		EventDetailStruct eventDetailStruct = (EventDetailStruct) msg.obj;	
        				if (eventDetailStruct.getEvent_detail() != null) {
        					mEventDetail = eventDetailStruct.getEvent_detail();
        					mAdapter.setEventDetail(mEventDetail);
        				}        				
        				mEventReviewList.clear();
        				for (EventComment event : eventDetailStruct.getEvent_review_list()) {
        					mEventReviewList.add(event);
        				}        					
        			bindData();
        			
        			if(mEventDetail != null){
        				int status = mEventDetail.getStatus(); 
        				if(status == 3){
        					readyToDelete();
        				}
        			}          			 			
            	}
            	break;
            case LOAD_JOIN_LIST_SUCCESS:
            	if(msg.obj != null){
            		ArrayList<EventJoin> joinList = (ArrayList<EventJoin>) msg.obj;  
            		
            		Log.i("test2 aaaaaaaaaaa","zzzzzzzzzzz" + joinList.size());
            		// Appends the page, then recomputes the cursors over the whole list so the
            		// next request continues past the lowest and highest ids seen.
            		for(EventJoin joinItem : joinList){
						mEventJoinList.add(joinItem);
					}
					getJoinMaxAndMinId();
					mAdapter.notifyDataSetChanged();
            	}
            	bIsloading = false;
				setLoadMoreStatus(false);
            	if(llLoading.getVisibility() == View.VISIBLE){
            		llLoading.setVisibility(View.GONE);
            	}
            	break;
            case REFRESH_JOIN_LIST_SUCCESS:
            	if(msg.obj != null){
            		// Replaces the whole list. The title count comes from mEventDetail, not from
            		// the size of the returned page.
            		ArrayList<EventJoin> joinList = (ArrayList<EventJoin>) msg.obj;  
            		mEventJoinList.clear();
            		for(EventJoin joinItem : joinList){
						mEventJoinList.add(joinItem);
					}
					getJoinMaxAndMinId();
					if(joinList.size() > 0){
						llJoinTitle.setVisibility(View.VISIBLE);
						String strJoinTitle = getString(R.string.party_detail_join_title_2);
						strJoinTitle = Utils.replayDigital(strJoinTitle, mEventDetail.getJoin_num());
						tvJoinNum.setText(new StringBuilder(strJoinTitle + "").toString());
						showFooterView(true);
					}else{
						showFooterView(false);
					}
					
					mAdapter.notifyDataSetChanged();
            	}
            	bIsloading = false;
				setLoadMoreStatus(false);
            	ptrvDetail.onPullDownRefreshComplete();
            	ptrvDetail.onPullUpRefreshComplete();
            	break;
            // Clears every loading indicator without showing the user a message.
            case LOAD_DATA_ERROR:
            	bIsloading = false;
            	setLoadMoreStatus(false);
            	ptrvDetail.onPullDownRefreshComplete();
            	ptrvDetail.onPullUpRefreshComplete();
            	if(llLoading.getVisibility() == View.VISIBLE){
            		llLoading.setVisibility(View.GONE);
            	}
            	break;              	
            case COMMENT_ACTION_SUCCESS:            	
                    // Resets the reply target and input after a text comment and puts the returned
                    // comment at the top of the preview.
                    if(msg.obj != null){
                    	edtComment.setText("");
        				strToUser = "";
        				mToUser = null;	    				
        				nCommentId = 0;
            			Toast.makeText(WinePartyDetailActivity.this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                    	EventComment eventComment = (EventComment) msg.obj;                        	
                        updateReviewList(eventComment);
                    }
            	break;
            case ACTION_DELETE_SUCCESS:
            	int nDeleteType = msg.arg1;            	
            	// 12 comes from cancelApply and undoes the join locally. 14 comes from
            	// readyToDelete; it closes this screen and sends the refresh_party_list broadcast.
            	switch (nDeleteType) {
            	case 12:
            		Toast.makeText(WinePartyDetailActivity.this,
	        				getString(R.string.cancel_joining_party), Toast.LENGTH_SHORT).show();            	
		        	if (mProDialog.isShowing()) {
		                mProDialog.dismiss();
		            }
		        	bIsJoin = false;
		        	if(mEventDetail != null){
		        		mEventDetail.setIs_join(0);
		        	}		        	
		        	if(tvApply != null){
		        		tvApply.setText(getString(R.string.party_detail_apply));
		        	}
		        	updateJoinListAfterCancelParty();
            		break;

				case 14:
					finish();
					Intent broadcast = new Intent("com.fenbenex.to.refresh_party_list");
					sendBroadcast(broadcast);
					break;
					
				default:
					break;
				}
            	break;
            // Shows the deleted overlay and disables the title button; the rest of the screen is
            // left as it was.
            case MESSAGE_EVENT_STATUS_DELETED:
            	rlStatusDeleted.setVisibility(View.VISIBLE);
            	tvApply.setClickable(false);
        		break;
            default:
                break;
            }
        }
    };

	@Override
	public void onClick(View v) {		
		// Actions that change server state check for a token that is not expired first and open
		// LoginActivity otherwise.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_action_comment_send:
			String strtoken1 = mSettings.getString("token", "");
			Boolean tokenExpired1 = mSettings.getBoolean("token_expired",false);	
			if(!strtoken1.equals("") && !tokenExpired1){
				if (NetState.isConnect(this)) {
					// Only non-blank text is sent, and only while no other text comment is in
					// flight. bCommentAble is cleared before the thread starts, so a quick second
					// tap is ignored. The untrimmed text is what gets posted.
					if (edtComment.getText().toString().trim() != null && !edtComment.getText().toString().trim().equals("") && bCommentAble) {
						bCommentAble = false;
						reviewAction(edtComment.getText().toString(), nCommentId);
						if(imm.isActive()){
							imm.hideSoftInputFromWindow(getCurrentFocus()
					    			.getWindowToken(),
					    			InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				} else {
					TimeoutErrorDialog.showTimeoutError(WinePartyDetailActivity.this);
				}
			}else{
				Intent intent = new Intent(WinePartyDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);							
			}
			break;
		
		// Only the creator's id and name go to the profile screen, not the whole UserInfo.
		case R.id.iv_avatar:
			if(mUserInfo != null){
				Intent intent = new Intent(this, UserInfoActivity.class);
				User userData = new User();
				userData.setUser_id(mUserInfo.getUser_id());
				userData.setUser_name(mUserInfo.getUser_name());
				intent.putExtra("other", userData);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
        case R.id.tv_user_name:
        	if(mUserInfo != null){
				Intent intent = new Intent(WinePartyDetailActivity.this, UserInfoActivity.class);
				User userPar = new User();
				userPar.setUser_id(mUserInfo.getUser_id());
				userPar.setUser_name(mUserInfo.getUser_name());
				intent.putExtra("other", userPar);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
            break;
		case R.id.tv_ok:
			Log.i("test2 tv_ok","bisJoin=" + bIsJoin);
			String strtoken = mSettings.getString("token", "");
			Boolean tokenExpired = mSettings.getBoolean("token_expired",false);		
			// A non-creator who has not joined needs a stored mobile number before the join screen
			// opens. A joined user gets the cancel dialog, and the creator opens management.
			// Results return in onActivityResult.
			if(!strtoken.equals("") && !tokenExpired){				
				if(mEventDetail != null){
					if(!bIsMe){
						if(!bIsJoin){
							String userMobile = mSettings.getString("user_mobile", "");
							if(userMobile.equals("")){
								showBindMobile(this);
								// This break leaves the switch, so no join screen opens until a
								// mobile number is stored.
								break;
							}
							int nJoinNum = mEventDetail.getJoin_num();
							String eventId = mEventDetail.getId();	
								
							Intent intent = new Intent(this, JoinWinePartyActivity.class);
							intent.putExtra("event_detail", mEventDetail);
							intent.putExtra("join_num", nJoinNum);
							intent.putExtra("event_id", eventId);
							intent.putExtra("event_creator", mEventDetail.getCreater());
							startActivityForResult(intent, REQUEST_CODE_JOIN);
							overridePendingTransition(R.anim.slide_rigth_to_left_in,
									R.anim.slide_rigth_to_left_out);
						}else{
							cancelApply();
						}
					}else{

						int nJoinNum = mEventDetail.getJoin_num();
						String eventId = mEventDetail.getId();					
						
						Intent intent = new Intent(this, PartyManagementActivity.class);
						intent.putExtra("event_detail", mEventDetail);
						intent.putExtra("join_num", nJoinNum);
						intent.putExtra("event_id", eventId);
						startActivityForResult(intent,REQUEST_CODE_EDIT);
						overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
					}
				}
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);		
			}
			break;
		case R.id.tv_party_location:
			if(mEventDetail != null){

				double latitude = mEventDetail.getEvent_latitude();
				double longitude = mEventDetail.getEvent_longitude();
				String strAddress = mEventDetail.getAddress() + "";
				
				Intent intent = new Intent(this, LocationDetailActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", strAddress);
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
			if(mEventDetail != null && mEventDetail.getDp_info() != null){
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("web_url", mEventDetail.getDp_info().getBusiness_url());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		case R.id.btn_party_share:
			showShare(false, null);
			break;
			
		case R.id.rl_load_more:				
			// bIsloading keeps repeated taps to one page request at a time.
			if(!bIsloading && mEventDetail != null && mEventDetail.getId() != null	&& !mEventDetail.getId().equals("")){
				setLoadMoreStatus(true);	
				bIsloading = true;
				getEventDetailJoinListFromServer(mEventDetail.getId());
			}
			break;
			
		case R.id.btn_party_invite:
			String strtoken2 = mSettings.getString("token", "");
			Boolean tokenExpired2 = mSettings.getBoolean("token_expired",false);	
			if(!strtoken2.equals("") && !tokenExpired2){
				if(mEventDetail != null && mEventDetail.getId() != null){
					
					Intent intent = new Intent(this, PartyDetailInviteActivity.class);
					intent.putExtra("event_id", mEventDetail.getId());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
				}
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);		
			}
			break;
			
		case R.id.ll_comment_title:	
			Log.i("test3 what comment", "1111111");
			if(mEventDetail != null && mEventDetail.getId() != null){
				Log.i("test3 what comment", "222222");
				Intent intent = new Intent(WinePartyDetailActivity.this, PartyDetailCommentActivity.class);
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
	 * Two-button dialog: the positive button opens AccountSetting, and the negative one just
	 * closes it.
	 */
	private void showBindMobile(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyHoloDialog);
		builder.setTitle(R.string.dialog_builder_title_bind_mobile);
		builder.setMessage(context.getString(R.string.dialog_builder_msg_bind_mobile));
		builder.setPositiveButton(context.getString(R.string.dialog_builder_positive_bing_mobile), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, AccountSetting.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
		});
		builder.setNegativeButton(context.getString(R.string.dialog_builder_negative_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * The dialog is 80% of the screen width, for example 864 px on a 1080 px wide screen.
	 * Confirming deletes the party with type 14.
	 */
	private void readyToDelete(){
		final Dialog dialog = new Dialog(this,R.style.dialog);
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_ready_to_delete_join, null);
		
        Button btnCancel = (Button) dialogContent.findViewById(R.id.btn_dailog_add_party_cancle);
        Button btnOk = (Button) dialogContent.findViewById(R.id.btn_dailog_add_party_ok);
        
        DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		int nScreenWidth = mMetrics.widthPixels;
		int nScreenHeight = mMetrics.heightPixels;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( nScreenWidth * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		dialog.setContentView(dialogContent,params);			
		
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
						actionDelete(mEventDetail.getId(), 14);
				}
		});		
		dialog.show();
	}
		
	/**
	 * Asks for confirmation, then shows the progress dialog and sends the cancel-join request with
	 * type 12. The ACTION_DELETE_SUCCESS handler dismisses the dialog.
	 */
	private void cancelApply(){
		String strTitle = getString(R.string.dialog_builder_title_tip);
		String strMsg = getString(R.string.dailog_builder_msg_cancel_the_party);
		DialogUtil.showInfoDialog(this,strTitle,strMsg,new DialogUtil.OnClickMyDialogListener() {
			
			@Override
			public void onClickMyDialogListener() {
				
				if (mProDialog != null) {
					mProDialog.setMessage(getString(R.string.ready_to_cancel_party));
					mProDialog.show();
					actionDelete(mEventDetail.getId(), 12);
				}
			}
		});		
	}

	/**
	 * Builds the share sheet with a fixed image and a link to the party page. The text is the
	 * subject, then " ~ " and the trimmed description. Over 120 characters, it is cut to 119 plus
	 * "...", and a site tag and the link follow. For example, a 150-character text keeps its first
	 * 119 characters. A null platform is left unset.
	 */
	private void showShare(boolean silent, String platform) {
		if (mEventDetail != null) {
			
			String strPId = mEventDetail.getId();
			String details = "http://www.winesite.example/mobile.php?call=mobile.event.detail&id=" + strPId;
			String strImageUrl = "http://www.winesite.example/images/shareapp/share/jiuju.png";
			String path = null;
			
			OnekeyShare oks = new OnekeyShare();
			oks.setUrl(details);
			
			String strTitle = mEventDetail.getSubject();
			if(strTitle != null && !strTitle.equals("")){
				if(mEventDetail.getDescript() != null && !mEventDetail.getDescript().trim().equals("")){
					strTitle = strTitle + " ~ " + mEventDetail.getDescript().trim();
				}
			}else if(mEventDetail.getDescript() != null){
				strTitle = mEventDetail.getDescript().trim();
			}
		
			if(strTitle.length() > 120){
				strTitle = strTitle.substring(0, 119);
				strTitle = strTitle + "..." + " @ExampleNet ";
			}else{
				strTitle = strTitle + " @ExampleNet ";
			}
			
			oks.setTitle(mEventDetail.getSubject());
			oks.setTitleUrl(details);
			oks.setText(strTitle + details);
			oks.setImageUrl(strImageUrl);
			oks.setImagePath(path);
			oks.setShareContentCustomizeCallback(new ShareContentCustomize(details, path));
			oks.setSite("ExampleNet");
			oks.setSiteUrl("http://www.winesite.example/");
			if (platform != null) {
				oks.setPlatform(platform);
			}
	
			 oks.setSilent(silent);
			 oks.setCallback(new OneKeyShareCallback(this));
			 oks.show(this);
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Highlights the dot at the selected index; addPics builds dots and pages in the same order.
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
	
    /**
     * Builds the recording popup on first use and points it at strUploadAudioFolderPath and
     * "latter.amr", the names the upload code later zips and renames.
     */
    private void createPopIfNeed() {
        if (recordPop == null) {          
            View contentView = getLayoutInflater().inflate(R.layout.pop_record, null);
            VoiceImageView iv = (VoiceImageView)contentView.findViewById(R.id.foreground_image); 
            recordPop = new RecordPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, iv);
            recordPop.setmFolderPath(new File(Environment.getExternalStorageDirectory() + strUploadAudioFolderPath).getAbsolutePath());
            recordPop.setmFileName("latter.amr"); 
        }
    }
    
    /**
     * Same switch to text input as setKeyboardToText, but it leaves the soft keyboard alone.
     */
    private void resetKeyboard() {
        llCommentSubText.setVisibility(View.VISIBLE);
        llCommentSubVoice.setVisibility(View.GONE);
        nKeyBoardStatus = 0;
    }
    
    /**
     * toggleSoftInput shows or hides the keyboard depending on its current state.
     */
    private void setKeyboardToText() {
        llCommentSubText.setVisibility(View.VISIBLE);
        llCommentSubVoice.setVisibility(View.GONE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        nKeyBoardStatus = 0;
    }
    
    /**
     * Hides the soft keyboard before the hold-to-talk row takes over the bar.
     */
    private void setKeyboardToVoice() {
        llCommentSubText.setVisibility(View.GONE);
        llCommentSubVoice.setVisibility(View.VISIBLE);       
        if(imm.isActive()){
			imm.hideSoftInputFromWindow(getCurrentFocus()
	    			.getWindowToken(),
	    			InputMethodManager.HIDE_NOT_ALWAYS);
		}
        nKeyBoardStatus = 1;
    }

	/**
	 * Returns true for every action id, so each editor action is consumed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_PREVIOUS:
			v.getText().equals(strToUser);
			
			break;
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * True only for one exact error code; null, empty and any other code count as a normal load
	 * error.
	 */
	private boolean checkEventDeleteStatus(String strErrorCode) {
		if(strErrorCode != null && !strErrorCode.equals("")){
			if(strErrorCode.equals("GB2900559")){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * true swaps the "load more" text for a spinner, and false restores the text.
	 */
	private void setLoadMoreStatus(boolean isLoading){
		if(tvLoadMore != null && proLoadMore != null ){
			if(isLoading){
				tvLoadMore.setVisibility(View.GONE);
				proLoadMore.setVisibility(View.VISIBLE);
			}else{
				tvLoadMore.setVisibility(View.VISIBLE);
				proLoadMore.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the footer with padding rather than visibility. Before the footer is measured its
	 * height is 0, so a fixed 200 px shift is used instead.
	 */
	private void showFooterView(boolean isShow){
		if(isShow){
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
		}else{
			// Hide the footer by shifting it up with a negative top padding
			if(-footerView.getHeight() == 0){
				footerView.setPadding(0, -200, 0, 0);
			}else{
				footerView.setPadding(0, -footerView.getHeight(), 0, 0);
			}
		}
	}
	
	/**
	 * Scans the whole list for the numerically largest and smallest joiner ids and keeps them as
	 * strings for the query. For example, ids "12", "7" and "15" give max "15" and min "7". An
	 * empty list resets both to "0", and each id must parse as an int.
	 */
	private void getJoinMaxAndMinId(){
		if(mEventJoinList != null && mEventJoinList.size() != 0){
			strJoinMaxId = mEventJoinList.get(0).getId();
			strJoinMinId = mEventJoinList.get(0).getId();
			for(EventJoin joinItem : mEventJoinList){
				int nId = Integer.parseInt(joinItem.getId());
				if( nId > Integer.parseInt(strJoinMaxId)){
					strJoinMaxId = joinItem.getId();
				}
				if(  nId < Integer.parseInt(strJoinMinId)){
					strJoinMinId = joinItem.getId();
				}
			}
		}else{
			strJoinMaxId = "0";
			strJoinMinId = "0";
		}
	}
	
    /**
     * Drops a leading "86-", and null or blank input gives "". For example, "86-12345" becomes
     * "12345".
     */
    private String getMyTelNum(String strTelNum){
    	String strResult= "";
		if((strTelNum != null) && (!strTelNum.trim().equals(""))){
			if(strTelNum.startsWith("86-")){
				strResult = strTelNum.substring(3);
			}else{
				strResult = strTelNum;
			}
		}		
		return strResult;
    }

	/**
	 * Removes pending messages so delayed ones, such as the one-second MESSAGE_ENABLE_COMMENT, do
	 * not run after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mUIHandler != null){
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_MOREDATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_JOIN_LIST_SUCCESS);
			mUIHandler.removeMessages(LOAD_COMMENT_LIST_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_ENABLE_COMMENT);
			mUIHandler.removeMessages(COMMENT_ACTION_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_COMMENT_ACTION_BY_AUDIO);
			mUIHandler.removeMessages(ACTION_DELETE_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_EVENT_STATUS_DELETED);
			mUIHandler.removeMessages(REFRESH_JOIN_LIST_SUCCESS);
		}		
	}	
	
	
}
