/*
 * Shows the detail screen for one party: the creator, a picture pager, time, place, payment,
 * description, the newest few comments, and a list of joined users that refreshes on pull-down and
 * pages on a footer tap. Each server call runs on a plain background thread, which parses the JSON
 * reply with Jackson and posts a result code to mUIHandler. The handler changes the lists and
 * views on the main thread and hides the progress dialog after each message. onCreate must run
 * initData, initView, bindData and loadData in that order, because the views need the adapters,
 * bindData needs the views, and loadData needs the event passed in the intent. Joining, managing
 * and deleting go through other activities or confirmation dialogs, and onActivityResult and
 * setResult keep this screen and its caller in step.
 */
package com.fenbenex.ui.party;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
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
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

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
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.myinfo.AccountSetting;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.support.lib.pulltorefresh2.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh2.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.manager.ClickableTextViewOnTouchListener;
import com.fenbenex.util.manager.MyClickableSpan;
import com.fenbenex.util.manager.TextSpanUtil;
import com.fenbenex.util.voice.HoldDownButton;
import com.fenbenex.util.voice.RecordPopupWindow;
import com.fenbenex.util.voice.VoiceImageView;
import com.fenbenex.util.voice.VoiceUtil;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.utils.DialogUtil;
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

/**
 * Receives clicks on header and bottom views by id, updates the picture dots when the pager moves,
 * and takes invite taps from join rows through OtherPartyDetailAdapter.JoinInviteListener.
 */
public class OtherPartyDetailActivity extends BaseActivity implements OnClickListener , ViewPager.OnPageChangeListener,OtherPartyDetailAdapter.JoinInviteListener{
	
	private static final String TAG = "OtherPartyDetailActivity";
	
	/**
	 * One progress dialog shared by the invite and cancel-join flows. It is shown before those
	 * requests start, and the handler dismisses it at the end of every message it handles,
	 * whatever the code.
	 */
	private ProgressDialog mProDialog;
	/**
	 * Values for Message.what. A background thread picks one, and the switch in mUIHandler maps it
	 * to UI work; onDestroy removes queued messages by these same values.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	
	private static final int LOAD_DATA_ERROR = 3;
	private static final int LOAD_DATA_SUCCESS = 4;
	private static final int LOAD_MOREDATA_SUCCESS = 5;
	
	/**
	 * Number of comments kept in the header. It is sent as get_num for review lists, and
	 * updateReviewList caps mEventReviewList at this size.
	 */
	private static final int GET_COMMENT_LIST_NUM = 5;
	private static final int LOAD_COMMENT_LIST_SUCCESS = 7;
	private static final int MESSAGE_ENABLE_COMMENT = 8;
	private static final int COMMENT_ACTION_SUCCESS = 9;
	private static final int MESSAGE_COMMENT_ACTION_BY_AUDIO = 10;
	/**
	 * Page size sent as get_num with every join-list request, both for load-more and for refresh.
	 */
	private static final int GET_JOIN_LIST_NUM = 10;
	private static final int LOAD_JOIN_LIST_SUCCESS = 6;
	private static final int JOIN_INVITE_SUCCESS = 11;
	private static final int ACTION_DELETE_SUCCESS = 12;
	private static final int MESSAGE_EVENT_STATUS_DELETED = 13;
	private static final int REFRESH_JOIN_LIST_SUCCESS = 14;
	
	/**
	 * Request codes that onActivityResult uses to tell the JoinPartyActivity result from the
	 * PartyManagementActivity result.
	 */
	private static final int REQUEST_CODE_JOIN = 10;
	public static final int REQUEST_CODE_EDIT = 20;
	
	/**
	 * 0 while the text input row is shown, 1 while the hold-to-record row is shown;
	 * setKeyboardToText and setKeyboardToVoice keep it in step.
	 */
	private int nKeyBoardStatus = 0;
	
	private InputMethodManager imm ;
	/**
	 * Path under external storage, with both slashes, where the recorded latter.amr lives and
	 * where latter.zip is built before upload.
	 */
	private String strUploadAudioFolderPath = "/fenbenex/download/Audios/";
	
	/**
	 * Set before a join-list request starts and cleared when the handler gets any outcome for it.
	 * The load-more click checks it so that two page requests never overlap.
	 */
	private boolean bIsloading = false;
	/**
	 * Cleared when a text comment is sent, and set again one second after the reply through
	 * MESSAGE_ENABLE_COMMENT, so a second tap while a post is in flight is ignored.
	 */
	private boolean bCommentAble = true;
	
	private SharedPreferences mSettings;
	private UserInfo mUserInfo;
	private EventDetail mEventDetail;
	private ArrayList<EventComment> mEventReviewList ;
	private ArrayList<EventJoin> mEventJoinList ;
	
	private String strToUser = "";
	private User mToUser;
	/**
	 * True when the creator's user id, as a string, equals the stored user_id. It makes tv_ok open
	 * management instead of join or cancel.
	 */
	private boolean bIsMe = false;
	/**
	 * Mirrors mEventDetail.getIs_join() and is pushed to the adapter, which gets it through
	 * setIsJoin.
	 */
	private boolean bIsJoin = false;
	private int nCommentId ;
	
	private Button btnBack;
	private TextView tvTitle;
	private TextView tvApply;
	
	private ImageView ivAvatar;
	private TextView tvPartyName;
	private ImageView ivPartyLabel;
	private TextView tvCreator;
	private ImageView ivCreatorGender;
	private TextView tvPartyTime;
	private TextView tvPartyLocation;
	private TextView tvPartyAddressMark;
	private TextView tvPartyPayment;
	private TextView tvPartyDetail;
	private TextView tvCommentNum;
	private TextView tvJoinNum;
	private LinearLayout llCommentContainer;
	private LinearLayout llPicCursor;
	private LinearLayout llGenderAndAge;
	private TextView tvCreatorAge;
	private RelativeLayout rlStatusDeleted;
	private RelativeLayout rlLoadMore;
	private ProgressBar proLoadMore;
	private TextView tvLoadMore;
	private TextView tvPartyOver;
	
	private Button btnShare;
	private Button btnInvite;
	
	private TextView tvTip2;
	private Button btnComment;
	private Button btnCommentVoice;
	private EditText edtComment;
	private LinearLayout llComment;
	private LinearLayout llCommentSubText;
	private LinearLayout llCommentSubVoice;
	private Button btnCommentKeyBoard;
	private HoldDownButton btnCommentVoiceSend;
	
	private RelativeLayout rlPicContainer;
	private PartyDetailViewPager vpPic;
	private ArrayList<View> mPicList;
	private ArrayList<Photo> mPicDataList;
	
	private PartyDetailPagerAdapter mPicPagerAdapter;
	
	private RecordPopupWindow recordPop;
	private VoiceUtil voiceUtil;
	
	private DisplayImageOptions mDisOptions;
	private DisplayImageOptions mDisOptions2;
	
	private LinearLayout llLoading;
	private View footerView;
	
    /**
     * Downloads a voice comment's audio into CACHE_DIR when no cached file exists yet, and is
     * given the tapped VoiceButton.
     */
    private FileDownLoadUtil mFileDownLoadUtil;
    /**
     * The same folder as strUploadAudioFolderPath. Because of this, a voice comment renamed there
     * after upload is later found by the play handler, which builds the same
     * Util.toCharString(url) file name, and is not downloaded again.
     */
    private static String CACHE_DIR = "/fenbenex/download/Audios";
    
    /**
     * Last voice button the user tapped. It is stopped when another button is tapped, when it is
     * tapped again while playing, or in onStop.
     */
    private VoiceButton preVoiceButton;
    
    private PullToRefreshListView ptrvDetail;
    private LinearLayout llCommentTitle;
    private LinearLayout llJoinTitle;
    private OtherPartyDetailAdapter mAdapter;

    private int nReadyToInvitePosition = -1;
    /**
     * Largest and smallest join ids in mEventJoinList, kept as strings and sent as big_id and
     * small_id. They are "0" for an empty list and before a refresh.
     */
    private String strJoinMaxId = "0";
    private String strJoinMinId = "0";
    
    /**
     * Created with the activity on the main thread, so every background request hands its outcome
     * to this handler, and all view and list changes happen here.
     */
    private Handler mUIHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			
			// The request got no reply. The handler resets the footer spinner, the loading flag,
			// both pull indicators and the full-screen loader, and shows no message.
			case CONNECTION_TIME_OUT:
				setLoadMoreStatus(false);
				bIsloading = false;
				ptrvDetail.onPullDownRefreshComplete();
				ptrvDetail.onPullUpRefreshComplete();
				
				if(llLoading.getVisibility() == View.VISIBLE ) {
					llLoading.setVisibility(View.GONE);
				}
				break;
				
			// obj carries the failed reply struct, which is shown in an info dialog. When
			// actionDelete fails to parse, obj is null, so only the loader is hidden; a failed
			// cast is caught and ignored.
			case ERRORS:
				try {
					if(msg.obj!=null) {
						BaseStruct info = (BaseStruct)msg.obj;
						MyDialog.showInfoDialog(OtherPartyDetailActivity.this, info);
					}
					
				}catch(Exception e) {
					
				}
				
				if(llLoading.getVisibility() == View.VISIBLE ) {
					llLoading.setVisibility(View.GONE);
				}
				break;
				
			// obj is an optional error description from the server and is shown only when it is
			// non-empty. Parse failures send this code without obj, so they only reset the loading
			// state.
			case LOAD_DATA_ERROR:
				setLoadMoreStatus(false);
				bIsloading = false;
				if(msg.obj != null && !msg.obj.toString().equals("")) {
					String errorDes = msg.obj.toString();
					MyDialog.showInfoDialog(OtherPartyDetailActivity.this, getString(R.string.tips), errorDes);
				}
				ptrvDetail.onPullDownRefreshComplete();
				ptrvDetail.onPullUpRefreshComplete();
				
				if(llLoading.getVisibility() == View.VISIBLE ) {
					llLoading.setVisibility(View.GONE);
				}
				break;
				
			// Keeps the old detail when the reply has none, but replaces the comment list whole,
			// then rebinds the header. An event whose status is 3 also opens the readyToDelete
			// dialog, which deletes with target type 14 if confirmed.
			case LOAD_DATA_SUCCESS:
				if(msg.obj!=null) {
					EventDetailStruct struct = (EventDetailStruct)msg.obj;
					if(struct.getEvent_detail() != null) {
						mEventDetail = struct.getEvent_detail();
					}
					
					mEventReviewList.clear();
					for(EventComment review :struct.getEvent_review_list()) {
						mEventReviewList.add(review);
					}
					bindData();
					
					if(mEventDetail != null) {
						int status = mEventDetail.getStatus();
						if(status == 3) {
							readyToDelete();
						}
					}
				}
				break;
				
				
			// Appends one page to mEventJoinList and recomputes the id bounds for the next page.
			// For example, after a page with ids 31 and 12 is added to a list holding 45, small_id
			// becomes "12". A null list only hides the footer; an empty list adds nothing and
			// leaves the footer as it is.
			case LOAD_JOIN_LIST_SUCCESS:
				
				if(msg.obj!=null) {
					ArrayList<EventJoin> joinList = (ArrayList<EventJoin>)msg.obj;
					
					Log.i("test2 aaaaaaaaaaa", "zzzzzzzzzzz"+joinList.size());
					
					for(EventJoin join :joinList) {
						mEventJoinList.add(join);
					}
					getJoinMaxAndMinId();
					mAdapter.notifyDataSetChanged();
					
				}else {
					showFooterView(false);;
				}
				
				setLoadMoreStatus(false);
				bIsloading = false;
				
				if(llLoading.getVisibility() == View.VISIBLE ) {
					llLoading.setVisibility(View.GONE);
				}
				break;

			// Delayed by one second from reviewAction, so one comment post takes at least that
			// long before another can start.
			case MESSAGE_ENABLE_COMMENT:
				bCommentAble = true;
				break;
				
			// obj is the review info returned by the server. The input and the reply target are
			// cleared before updateReviewList inserts the comment, so the next comment is not sent
			// as a reply.
			case COMMENT_ACTION_SUCCESS:
				if(msg.obj!=null) {
					edtComment.setText("");
					edtComment.setText("");
					strToUser = "";
					mToUser = null;
					nCommentId = 0;
					
					Toast.makeText(OtherPartyDetailActivity.this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
					
					EventComment comment = (EventComment)msg.obj;
					updateReviewList(comment);
				}
				break;
			
				
			// The voice upload reply gives only the audio list, so a local EventComment is built
			// from the profile cached in settings, with the audio path from the first Voice. Its
			// type "100" ends in '0', so addCommentItem does not treat it as text, and its
			// third-from-last character is '1', so the row shows a voice button.
			case MESSAGE_COMMENT_ACTION_BY_AUDIO:
				if(msg.obj!=null) {
					
					edtComment.setText("");
					if(imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
					}
					
					Toast.makeText(OtherPartyDetailActivity.this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
					
					ArrayList<Voice> voices = (ArrayList<Voice>)msg.obj;
					String audio = "";
					if(voices!=null && voices.size()>0) {
						audio = voices.get(0).getLatter_amr();
					}
					
					String userId = mSettings.getString("user_id", "");
					String userName = mSettings.getString("username", "");
					String userAvatar = mSettings.getString("avatar", "");
					// Gender defaults to 2, which bindData and addCommentItem treat as neither
					// icon, so the gender icon is hidden.
					int userGender = mSettings.getInt("gender", 2);
					
					User user = new User();
					user.setUser_id(Integer.valueOf(userId));
					user.setUser_name(userName);
					user.setUser_avatar(userAvatar);
					user.setGender(userGender);
					
					EventComment comment = new EventComment();
					comment.setUser_info(user);
					comment.setComment_type("100");
					comment.setComment_content("");
					comment.setAudio(audio);
					comment.setCreation_date(System.currentTimeMillis()/1000);
					
					// Renames the recording to the cache name derived from its full download URL,
					// so tapping the new row plays the local file instead of downloading it.
					File sdAudioFile = new File(Environment.getExternalStorageDirectory(), 
							strUploadAudioFolderPath + "latter.amr");
					if (sdAudioFile.exists()) {
						sdAudioFile.renameTo(new File(Environment.getExternalStorageDirectory(), 
								strUploadAudioFolderPath
								+ Util.toCharString("http://www.partyapp.example/" + audio)));
					}
					
					// The zip was only needed for the upload and is rebuilt from latter.amr on the
					// next recording.
					File sdAudioZipFile = new File(Environment.getExternalStorageDirectory(), 
							strUploadAudioFolderPath + "latter.zip");
					if (sdAudioZipFile.exists()) {
						sdAudioZipFile.delete();
					}
					
					updateReviewList(comment);
				
				}
				break;
				
			// arg1 is the list position captured when the invite dialog was confirmed. That row is
			// marked invited and its invite count goes up by one.
			case JOIN_INVITE_SUCCESS:
				Toast.makeText(OtherPartyDetailActivity.this, getString(R.string.join_invite_success), Toast.LENGTH_SHORT).show();
				int postion = msg.arg1;
				mEventJoinList.get(postion).setIs_invited(1);
				mEventJoinList.get(postion).setInvited_num(mEventJoinList.get(postion).getInvited_num()+1);
				mAdapter.notifyDataSetChanged();
				break;
				
			// arg1 echoes the target type passed to actionDelete. Type 12 comes from cancelApply
			// and undoes the current user's join on screen. Type 14 comes from readyToDelete,
			// closes the screen and broadcasts a party-list refresh.
			case ACTION_DELETE_SUCCESS:
				int actionType = msg.arg1;
				switch(actionType) {
				case 12:
					Toast.makeText(OtherPartyDetailActivity.this, getString(R.string.cancel_joining_party), Toast.LENGTH_SHORT).show();
					bIsJoin = false;
					mAdapter.setIsJoin(bIsJoin);
					if(mEventDetail != null) {
						mEventDetail.setIs_join(0);
					}
					if(tvApply != null) {
						tvApply.setText(getString(R.string.join_party_title));
					}
					updateJoinListAfterCancelParty();
					break;
					
				case 14:
					finish();
					Intent broadcast = new Intent("com.fenbenex.to.refresh_party_list");
					sendBroadcast(broadcast);
					break;
				}
				break;
				
			// Sent when the detail request fails with the error code accepted by
			// checkEventDeleteStatus. The overlay is shown and tv_ok stops taking clicks.
			case MESSAGE_EVENT_STATUS_DELETED:
				rlStatusDeleted.setVisibility(View.VISIBLE);
				tvApply.setClickable(false);
				break;
				
			// Replaces the join list instead of appending to it, then sets the title and footer
			// from the new size. An empty reply gives id bounds of "0" and "0" and hides both.
			case REFRESH_JOIN_LIST_SUCCESS:
				if(msg.obj!=null) {
					ArrayList<EventJoin> joinList = (ArrayList<EventJoin>)msg.obj;
					mEventJoinList.clear();
					for(EventJoin join :joinList) {
						mEventJoinList.add(join);
					}
					getJoinMaxAndMinId();
					if(joinList.size()>0) {
						llJoinTitle.setVisibility(View.VISIBLE);
						showFooterView(true);
					}else {
						llJoinTitle.setVisibility(View.GONE);
						showFooterView(false);
					}

					mAdapter.notifyDataSetChanged();
				}
				setLoadMoreStatus(false);
				bIsloading = false;
				ptrvDetail.onPullDownRefreshComplete();
				ptrvDetail.onPullUpRefreshComplete();
				break;
			
			}
			// Runs after every case, so any request that showed mProDialog has it closed by
			// whatever result comes back.
			if(mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
		}
    	
    };
    
    /**
     * The order matters: initData creates the adapters that initView attaches, bindData needs both
     * the views and the event from the intent, and loadData then requests fresh data.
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
     * Stops any voice comment still playing, so audio does not keep going after the screen is
     * hidden.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	if(preVoiceButton != null && preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped) {
    		preVoiceButton.processStopRequest();
    	}
    }
    
    /**
     * Results other than RESULT_OK, such as a back press in the child screen, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(resultCode == RESULT_OK) {
    		switch(requestCode) {
    		// The event_join extra is the new join record. is_join is set before bindData so that
    		// tv_ok switches to its cancel text. The record is put at the top of the list, the
    		// count and id bounds are updated, and a platform_name, if present, leads to a share
    		// prompt.
    		case REQUEST_CODE_JOIN:
    			if(data != null) {
    				if(data.getSerializableExtra("event_join") != null) {
			    		bIsJoin = true;
			    		mAdapter.setIsJoin(bIsJoin);
			    		mEventDetail.setIs_join(1);
			    		bindData();
			    		
			    		EventJoin join = (EventJoin)data.getSerializableExtra("event_join");
			    		mEventJoinList.add(0, join);
			    		updateJoinListAfterJoinParty();
			    		getJoinMaxAndMinId();
			    		
			    		String platform = data.getStringExtra("platform_name");
			    		if(platform!= null && !platform.equals("")) {
			    			shareWeChatOrWeChatMoments(platform);
			    		}
			    		
    				}
    			}
    			break;
    			
    		// An edited event replaces the one shown and is rebound. A delete_party flag closes
    		// this screen as well.
    		case REQUEST_CODE_EDIT:
    			if(data != null ) {
    				if(data.getSerializableExtra("event_detail")!= null) {
    					
    					mEventDetail = (EventDetail)data.getSerializableExtra("event_detail");
        				bindData();
    				}
    				
    				boolean deleteParty = data.getBooleanExtra("delete_party", false);
    				if(deleteParty) {
    					finish(); 
    				}
    			}
    			break;
    		}
    	}
    }
    
    
	/**
	 * Must run before initView, which attaches mPicPagerAdapter and mAdapter to views. The creator
	 * is taken from the event in the intent so that bindData can fill the header right away.
	 */
	private void initData() {

		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		EventDetail eventDetail = (EventDetail)getIntent().getSerializableExtra("event_detail");
		mEventReviewList = new ArrayList<EventComment>();
		mEventJoinList = new ArrayList<EventJoin>();
		if(eventDetail != null) {
			mEventDetail = eventDetail;
			if(mEventDetail != null) {
				mUserInfo = mEventDetail.getCreater();
			}
		}
		
		// Used for avatars and join rows, with the same placeholder while loading, for an empty
		// URI and on failure. RGB_565 uses two bytes per pixel instead of four.
		mDisOptions =  new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.collection_loading_default).
				showImageForEmptyUri(R.drawable.collection_loading_default)
					.showImageOnFail(R.drawable.collection_loading_default) // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		
		// Used for pager pictures. It sets no placeholders, so a picture stays blank until it
		// loads.
		mDisOptions2 =  new DisplayImageOptions.Builder()
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		
		mFileDownLoadUtil = new FileDownLoadUtil(OtherPartyDetailActivity.this);
		
		// The adapter gets mEventJoinList, and this activity as its invite listener. After each
		// change to that list the handler calls notifyDataSetChanged.
		mAdapter = new OtherPartyDetailAdapter(OtherPartyDetailActivity.this, mEventJoinList, mDisOptions);
		mAdapter.setJoinInviteListener(this);
		mPicList = new ArrayList<View>();
		mPicDataList = new ArrayList<Photo>();
		mPicPagerAdapter = new PartyDetailPagerAdapter(mPicList);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		
		mProDialog = new ProgressDialog(this);
		mProDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Inflates the header and footer as separate views and attaches them to the pull-to-refresh
	 * ListView. It then wires every click target to onClick and sets up hold-to-record and the tip
	 * text.
	 */
	private void initView() {
		
		btnBack = (Button)findViewById(R.id.btn_back);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		
		tvApply = (TextView)findViewById(R.id.tv_ok);
		rlStatusDeleted = (RelativeLayout)findViewById(R.id.rl_event_status_deleted);
		
		View headView = LayoutInflater.from(this).inflate(R.layout.head_of_other_party_detail, null);
		
		tvPartyOver = (TextView)headView.findViewById(R.id.tv_party_over);
		
		ivAvatar = (ImageView)headView.findViewById(R.id.iv_avatar);
		ivPartyLabel = (ImageView)headView.findViewById(R.id.iv_wine_party_label);
		tvPartyName = (TextView)headView.findViewById(R.id.tv_party_name);
		
		llGenderAndAge = (LinearLayout)headView.findViewById(R.id.rl_gender_and_age);
		tvCreatorAge = (TextView)headView.findViewById(R.id.tv_user_age);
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
		
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_of_detail_party, null);
		rlLoadMore = (RelativeLayout)footerView.findViewById(R.id.rl_load_more);
		proLoadMore = (ProgressBar)footerView.findViewById(R.id.pro_loading);
		tvLoadMore = (TextView)footerView.findViewById(R.id.tv_load_more);
		
		
		tvTitle.setText(getString(R.string.party_detail));
		
		ptrvDetail = (PullToRefreshListView)findViewById(R.id.ptrv_party_detail);
		// Pull-up loading is off; later join pages are loaded only by tapping the footer's
		// rl_load_more.
		ptrvDetail.setPullLoadEnabled(false);
		ptrvDetail.setPullRefreshEnabled(true);
		ptrvDetail.setHasMoreData(false);
		// The header and footer are added before setAdapter, because older ListView versions
		// accept header and footer views only before the adapter is set.
		ptrvDetail.getRefreshableView().addHeaderView(headView);
		ptrvDetail.getRefreshableView().addFooterView(footerView);
		
		ptrvDetail.getRefreshableView().setAdapter(mAdapter);
		// A pull-down reloads the detail and restarts the join list from ids "0". When there is no
		// event at all, the indicator is closed at once, since no reply will do it.
		ptrvDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//refresh party detail
				
				if(mEventDetail != null && mEventDetail.getId() != null && !mEventDetail.getId().equals("")) {
					getEventDetailFromServer(mEventDetail.getId());
				}
				//refresh join list
				if(mEventDetail != null) {
					refreshEventDetailJoinListFromServer(mEventDetail.getId());
				}else {
					ptrvDetail.onPullDownRefreshComplete();	
				}
				
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		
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
		
		// bottom action area
		llComment = (LinearLayout)findViewById(R.id.ll_action_comment);
		llCommentSubText = (LinearLayout)findViewById(R.id.ll_action_comment_sub_text);
		llCommentSubVoice = (LinearLayout)findViewById(R.id.ll_action_comment_sub_voice);
		
		btnComment = (Button)findViewById(R.id.btn_action_comment_send);
		btnCommentVoice = (Button)findViewById(R.id.btn_action_comment_voice);
		edtComment = (EditText)findViewById(R.id.et_action_comment_content);
		
		btnCommentVoice = (Button)findViewById(R.id.btn_action_comment_voice);
		btnCommentKeyBoard = (Button)findViewById(R.id.btn_action_comment_keyboard);
		
		btnCommentVoiceSend =  (HoldDownButton)findViewById(R.id.btn_action_comment_voice_send);
		
		btnComment.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentKeyBoard.setOnClickListener(this);
		
		// onDown shows the recording popup, creating it once. onUp closes it, checks the login,
		// zips latter.amr into latter.zip and uploads the zip.
		btnCommentVoiceSend.setOnHoldListener(new HoldDownButton.OnHoldListener() {
			
			@Override
			public void onUp(HoldDownButton holdDownButton) {
				
				if(recordPop != null ) {
					recordPop.dismiss();
				}
				
				// An empty token or a set token_expired flag sends the user to LoginActivity, and
				// nothing is uploaded.
				String strtoken = mSettings.getString("token", "");
        		boolean tokenExpired = mSettings.getBoolean("token_expired", false);
        		
        		if(strtoken.equals("") || tokenExpired ) {
        			Intent intent = new Intent(OtherPartyDetailActivity.this, LoginActivity.class);
        			startActivity(intent);
        			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        			return;
        		}
				
        		String strZipName = "latter.zip";
        		
				File zipFile = new File(Environment.getExternalStorageDirectory()
						+ strUploadAudioFolderPath + strZipName);
				
				
				ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
				mUpPhotoFileNames.add("latter.amr");
				
				if(mUpPhotoFileNames.size()>0) {
					// Packs the file named in the list from the upload folder into the zip path
					// that reviewActionByVoice then posts.
					Compress.zipAmrDirectory(mUpPhotoFileNames, zipFile.getAbsolutePath(), Environment.getExternalStorageDirectory() + strUploadAudioFolderPath);
				}
				
				reviewActionByVoice(zipFile.getAbsolutePath());
				
			}
			
			@Override
			public void onDown(HoldDownButton holdDownButton) {
				createPopIfNeed();
				recordPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});
		
		// Builds the tip from five string resources, in turns of plain text and clickable spans.
		// If anything throws, the exception is swallowed and the tip keeps whatever text was added
		// up to that point.
		try {
			tvTip2.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
			TextSpanUtil.addNormalText(tvTip2, getString(R.string.wine_party_detail_tip_2_0));
			TextSpanUtil.addClickableSpan(new MyClickableSpan(this, getString(R.string.wine_party_detail_tip_2_1), 3), tvTip2, getString(R.string.wine_party_detail_tip_2_1));
			TextSpanUtil.addNormalText(tvTip2, getString(R.string.wine_party_detail_tip_2_2));
			TextSpanUtil.addClickableSpan(new MyClickableSpan(this, getString(R.string.wine_party_detail_tip_2_3), 2), tvTip2, getString(R.string.wine_party_detail_tip_2_3));
			TextSpanUtil.addNormalText(tvTip2, getString(R.string.wine_party_detail_tip_2_4));
			
		}catch(Exception e) {
			
		}
		llLoading = (LinearLayout)findViewById(R.id.ll_loading);
		
		tvApply.setText(getString(R.string.join_party_title));
		
		ImageViewUtil.initImageView(ivAvatar, ivPartyLabel, ivCreatorGender);
	}
	
	/**
	 * Fills the header from mEventDetail, mUserInfo and mEventReviewList. It can be called again
	 * after any change and is called from onCreate, the handler and onActivityResult.
	 */
	private void bindData() {
		if(mEventDetail != null){
			mUserInfo = mEventDetail.getCreater();
		}
		if(mUserInfo!=null) {
			String userId = String.valueOf(mUserInfo.getUser_id());
			// The creator id is compared as a string with the stored user_id, which defaults to
			// "0". For example, creator 57 and a stored "57" give bIsMe, and tv_ok is hidden.
			if(userId.equals(mSettings.getString("user_id", "0"))) {
				bIsMe = true;
				
				tvApply.setText(getString(R.string.party_detail_management));
				tvApply.setVisibility(View.GONE);
			}else {
				tvApply.setVisibility(View.VISIBLE);
				bIsMe = false;
			}
			// This runs after the check above, so the join-state text overwrites any management
			// text set on tv_ok.
			if(mEventDetail != null) {
				if(mEventDetail.getIs_join() == 0) {
					bIsJoin = false;
					tvApply.setText(getString(R.string.join_party_title));
				}else {
					bIsJoin = true;
					tvApply.setText(getString(R.string.party_detail_apply_cancel));
				}
				mAdapter.setIsJoin(bIsJoin);
			}
			
			String avatarUrl = "http://www.partyapp.example/" + mUserInfo.getUser_avatar();
			ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar, mDisOptions);
			tvCreator.setText(String.valueOf(mUserInfo.getUser_name()));
			
			// Gender 0 and 1 choose the male and female icons; any other value hides the icon and
			// clears its background.
			int gender = mUserInfo.getGender();
			int age = mUserInfo.getAge();
			
			if(ivCreatorGender != null) {
				if (gender==0) {
					ivCreatorGender.setVisibility(View.VISIBLE);
					ivCreatorGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
				}else if(gender==1) {
					ivCreatorGender.setVisibility(View.VISIBLE);
					ivCreatorGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
				}else {
					ivCreatorGender.setVisibility(View.GONE);
					ivCreatorGender.setBackgroundResource(0);
				}
			}
			
			if(llGenderAndAge != null) {
				// The gender and age badge stays visible when either gender is known or age is
				// non-zero. For example, gender 2 with age 0 hides it.
				if(gender == 0 || gender == 1 || mUserInfo.getAge() != 0) {
					llGenderAndAge.setVisibility(View.VISIBLE);
					if (gender==0) {
						llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
					}else if(gender==1) {
						llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
					}else {
						llGenderAndAge.setBackgroundResource(0);
					}
				}else {
					llGenderAndAge.setVisibility(View.GONE);
				}
			}
			
			if(tvCreatorAge != null) {
				tvCreatorAge.setText(String.valueOf(age));
			}
		}
		
		if(mEventDetail != null) {
			
			// Status 3 shows the tv_party_over label; any other status hides it.
			int status = mEventDetail.getStatus();
			if(status == 3) {
				tvPartyOver.setVisibility(View.VISIBLE);
			}else {
				tvPartyOver.setVisibility(View.GONE);
			}
			
			tvPartyName.setText(String.valueOf(mEventDetail.getSubject()));
			ArrayList<Photo> pics = mEventDetail.getPics();
			addPics(pics);
			// Only type 1 shows the party label image.
			if(mEventDetail.getType() == 1) {
				ivPartyLabel.setVisibility(View.VISIBLE);
			}else {
				ivPartyLabel.setVisibility(View.GONE);
			}
			
			tvPartyTime.setText(String.valueOf(mEventDetail.getEvent_time()));
			
			// Written as "distance, address" only when an address exists; otherwise the text from
			// the last bind or the layout stays.
			if(mEventDetail.getAddress()!=null && !mEventDetail.getAddress().equals("")) {
				tvPartyLocation.setText(""+mEventDetail.getDistance()+", "+mEventDetail.getAddress());
			}
			
			// The address mark becomes clickable, in a blue colour, only when dp_info has a
			// business URL, and onClick opens that URL. Without a mark, the short address is shown
			// in a dark colour and cannot be clicked.
			if(mEventDetail.getAddress_mark()!=null && !mEventDetail.getAddress_mark().equals("")) {
				tvPartyAddressMark.setText(mEventDetail.getAddress_mark());
				if(mEventDetail.getDp_info() != null && 
						mEventDetail.getDp_info().getBusiness_url() != null && !mEventDetail.getDp_info().getBusiness_url().equals("")) {
					tvPartyAddressMark.setClickable(true);
					tvPartyAddressMark.setTextColor(Color.parseColor("#1f9fce"));
				}else {
					tvPartyAddressMark.setClickable(false);
					tvPartyAddressMark.setTextColor(Color.parseColor("#535353"));
				}
			}else {
				tvPartyAddressMark.setText(mEventDetail.getAddress_short());
				tvPartyAddressMark.setClickable(false);
				tvPartyAddressMark.setTextColor(Color.parseColor("#333333"));
			}
			
			// Payment types 1 to 4 and 99 each map to a string resource; any other value leaves
			// the text as it was.
			if(mEventDetail.getPayment_type() == 1) {
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_1));
			}else if(mEventDetail.getPayment_type() == 2) {
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_2));
			}else if(mEventDetail.getPayment_type() == 3) {
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_3));
			}else if(mEventDetail.getPayment_type() == 4) {
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_4));
			}else if(mEventDetail.getPayment_type() == 99) {
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_5));
			}

			if(mEventDetail.getDescript() != null) {
				tvPartyDetail.setText(String.valueOf(mEventDetail.getDescript()));
			}
			
			// When at least one user has joined, the join title and load-more footer are shown and
			// Utils.replayDigital is passed the title template and the count; otherwise both are
			// hidden.
			if(mEventDetail.getJoin_num() > 0) {
				llJoinTitle.setVisibility(View.VISIBLE);
				String joinNum = getString(R.string.party_detail_join_title);
				joinNum = Utils.replayDigital(joinNum, mEventDetail.getJoin_num());
				tvJoinNum.setText(String.valueOf(joinNum));
				
				showFooterView(true);
			}else {
				llJoinTitle.setVisibility(View.GONE);
				showFooterView(false);
			}
		}
		// The comment title, the count and the comment rows appear only for a positive comment
		// count, and the rows are rebuilt from mEventReviewList.
		if(mEventDetail.getComment_num() > 0 ) {
			llCommentTitle.setVisibility(View.VISIBLE);
			llCommentContainer.setVisibility(View.VISIBLE);
			String commentNum = getResources().getString(R.string.party_detail_comment_title_left);
			commentNum = Utils.replayDigital(commentNum, mEventDetail.getComment_num());
			tvCommentNum.setText(String.valueOf(commentNum));
			addCommentItem(mEventReviewList);
		}else {
			llCommentTitle.setVisibility(View.GONE);
			llCommentContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the pager pages and the dot row from scratch whenever pictures are given. A null or
	 * empty list returns at once and leaves the earlier pages and the container as they were.
	 */
	private synchronized void addPics(final ArrayList<Photo> pics){
		
		if(pics!=null && pics.size()>0) {
			rlPicContainer.setVisibility(View.VISIBLE);
			
			mPicDataList.clear();
			mPicList.clear();
			
			for(Photo pic: pics) {
				mPicDataList.add(pic);
			}
			
			llPicCursor.removeAllViews();
			
			// A single picture needs no position dots, so the dot row is hidden.
			if(pics.size() == 1) {
				llPicCursor.setVisibility(View.GONE);
			}else {
				llPicCursor.setVisibility(View.VISIBLE);
			}
			
			for(int i=0;i<mPicDataList.size();i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				imageView.setTag(mPicDataList.get(i));
				mPicList.add(imageView);
				String picUri = mPicDataList.get(i).getImage();
				// A relative image path gets the site base prepended; a value that already starts
				// with http is used as it is.
				if(picUri!=null && !picUri.startsWith("http")) {
					picUri = "http://www.partyapp.example/" + picUri;
				}
				ImageViewUtil.initImageView(imageView);
				ImageLoader.getInstance().displayImage(picUri, imageView, mDisOptions2);
				
				// This tag replaces the Photo set above, and it has to come last, because the
				// click handler casts the tag to the Integer page index.
				imageView.setTag(i);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position = (Integer)v.getTag();
						
						// Builds the full URL array again at click time with the same prefix rule,
						// so ImagePagerActivity opens on the tapped index with every picture.
						String[] urls = new String[mPicDataList.size()];
						for(int j=0;j<mPicDataList.size();j++) {
							String picUri = mPicDataList.get(j).getImage();
							if(picUri!=null && !picUri.startsWith("http")) {
								picUri = "http://www.partyapp.example/" + picUri;
							}
							urls[j] = picUri;
						}
						
						Intent intent = new Intent(OtherPartyDetailActivity.this, ImagePagerActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("image_index", position);
						intent.putExtra("image_urls", urls);
						startActivity(intent);
					}
				});
				
				ImageView cursor = new ImageView(this);
				cursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				LinearLayout.LayoutParams cursorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				cursorLayoutParams.setMargins(5, 0, 5, 0);
				cursor.setLayoutParams(cursorLayoutParams);

				// The first dot starts selected to match page 0; onPageSelected moves the
				// selection afterwards.
				if( i==0) {
					cursor.setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_select);
				}else {
					cursor.setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_nor);
				}
				llPicCursor.addView(cursor);
			}
			mPicPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Starts the detail request and the first join-list page together, with ids "0". Each runs on
	 * its own thread, so either reply can reach the handler first.
	 */
	private void loadData() {
		if(mEventDetail != null && mEventDetail.getId() != null && !mEventDetail.getId().equals("")) {
			getEventDetailFromServer(mEventDetail.getId());
		}
		
		if(mEventDetail != null && mEventDetail.getId() != null && !mEventDetail.getId().equals("")) {
			getEventDetailJoinListFromServer(mEventDetail.getId());
		}
	}
	
	
	/**
	 * Clears the container and inflates one row for each comment. A null or empty list returns
	 * early and leaves the rows already shown.
	 */
	private void addCommentItem(final ArrayList<EventComment> commentList ){
		if(commentList == null ||commentList.size()==0 ) {
			return;
		}
		if(llCommentContainer != null) {
			llCommentContainer.removeAllViews();
			for(int i=0;i<commentList.size();i++) {
				final EventComment comment = commentList.get(i);
		 		
				View childView = LayoutInflater.from(this).inflate(R.layout.item_of_detail_party_comment, null);
				
				ImageView avatar = (ImageView)childView.findViewById(R.id.iv_avatar);
				LinearLayout genderAndAge = (LinearLayout)childView.findViewById(R.id.rl_gender_and_age);
				ImageView gender = (ImageView)childView.findViewById(R.id.iv_user_gender);
				TextView age = (TextView)childView.findViewById(R.id.tv_user_age);
				ImageView divider = (ImageView)childView.findViewById(R.id.iv_divider);
				
				TextView name = (TextView)childView.findViewById(R.id.tv_username);
				TextView commentDetail = (TextView)childView.findViewById(R.id.tv_comment);
				TextView time = (TextView)childView.findViewById(R.id.tv_time);
				VoiceButton voice = (VoiceButton)childView.findViewById(R.id.btn_voice);
				
				ImageViewUtil.initImageView(avatar, gender, divider);
				// The last row hides its divider but keeps its space, so the rows keep the same
				// height.
				if(i == commentList.size()-1) {
					divider.setVisibility(View.INVISIBLE);
				}else {
					divider.setVisibility(View.VISIBLE);
				}
				
				final User user = comment.getUser_info();
				if(user!= null) {
					String avatarUrl = "http://www.partyapp.example/" + user.getUser_avatar();
					ImageLoader.getInstance().displayImage(avatarUrl, avatar, mDisOptions);
					
					name.setText(String.valueOf(user.getUser_name()));
					
					int uGender = user.getGender();
					int uAge = user.getAge();
					
					if(gender != null) {
						if (uGender==0) {
							gender.setVisibility(View.VISIBLE);
							gender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
						}else if(uGender==1) {
							gender.setVisibility(View.VISIBLE);
							gender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
						}else {
							gender.setVisibility(View.GONE);
							gender.setBackgroundResource(0);
						}
					}
					if(genderAndAge != null) {
						if(uGender == 0 || uGender == 1 || uAge != 0) {
							genderAndAge.setVisibility(View.VISIBLE);
							if (uGender==0) {
								genderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
							}else if(uGender==1) {
								genderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
							}else {
								genderAndAge.setBackgroundResource(0);
							}
						}else {
							genderAndAge.setVisibility(View.GONE);
						}
					}
					
					if(age != null) {
						age.setText(String.valueOf(uAge));
					}
					
					avatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(OtherPartyDetailActivity.this, UserInfoActivity.class);
							intent.putExtra("other", user);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
					});
					
					name.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(OtherPartyDetailActivity.this, UserInfoActivity.class);
							intent.putExtra("other", user);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
						}
					});
					
				}
				
				// The comment type is read by position. A last character of '1' means a text row,
				// and a reply gets " @name " in front of it. Otherwise a '1' third from the end
				// means a voice row. For example, "100" is a voice row. Any other type keeps the
				// layout's visibility for both views.
				String commentType = comment.getComment_type();
				String textFlag = commentType.substring(commentType.length()-1);
				if(textFlag.equals("1")) {
					commentDetail.setVisibility(View.VISIBLE);
					voice.setVisibility(View.GONE);
					String content = "";
					if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null && !comment.getTo_user_info().getUser_name().equals("") ) {
						content = " @"+comment.getTo_user_info().getUser_name() + " " +comment.getComment_content();
					}else {
						content = comment.getComment_content();
					}
					commentDetail.setText(String.valueOf(content));
				}else {
					String voiceFlag = commentType.substring(commentType.length()-3, commentType.length()-2);
					if(voiceFlag.equals("1")) {
						commentDetail.setVisibility(View.GONE);
						voice.setVisibility(View.VISIBLE);
						
						// The tag holds the full audio URL. It is the playback source and also the
						// identity used to tell whether the previous button is the same one.
						voice.setTag("http://www.partyapp.example/"+comment.getAudio());
						voice.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String url = (String)v.getTag();
								File file = new File(Environment.getExternalStorageDirectory() + CACHE_DIR,
										Util.toCharString(url));

								// A tap while another button is playing stops that one and starts
								// this one. A tap on the button already playing stops it. In any
								// other case this button plays. Playing uses the cached file when
								// it exists; otherwise the file is downloaded into CACHE_DIR and
								// the button is passed along.
								if(preVoiceButton != null) {
									if(!((String)v.getTag()).equals((String)preVoiceButton.getTag()) 
											&& preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped) {
										
										preVoiceButton.processStopRequest();
										
										if(file.exists()) {
											((VoiceButton)v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
										}else {
											// download file
											mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url),(VoiceButton) v);
										}
									}else if(preVoiceButton.getMediaPlayState() != VoiceButton.State.Stopped){
										preVoiceButton.processStopRequest();
									}else {
										if(file.exists()) {
											((VoiceButton)v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
										}else {
											// download file
											mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url),(VoiceButton) v);
										}
									}
								}else {
									if(file.exists()) {
										((VoiceButton)v).create(file.getAbsolutePath(), "com.example.android.musicplayer.action.PLAY");
									}else {
										// download file
										mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url),(VoiceButton) v);
									}
								}
								// Recorded on every tap, so the next tap compares itself with this
								// button.
								preVoiceButton = (VoiceButton) v;
							}
						});
					}
				}
				
				// Creation dates are in seconds, so the current time is divided by 1000 before
				// DateUtils.getLetterTime gets both.
				time.setText(DateUtils.getLetterTime(comment.getCreation_date(),System.currentTimeMillis()/1000));
				childView.setTag(user);
				// A long press starts a reply: "@name " goes into the edit box, the comment id is
				// kept, and the text keyboard opens. A row without a user does not consume the
				// press.
				childView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						User user = (User)v.getTag();
						if(user == null) return false;
						strToUser = "@"+user.getUser_name()+" ";
						edtComment.setText(strToUser);
						mToUser = user;
						nCommentId = comment.getComment_id();
						setKeyboardToText();
						return true;
					}
				});
				
				
				llCommentContainer.addView(childView);
			}
		}
	}

	/**
	 * Reports join_party 0 to the caller. The count is lowered only while it is positive, so it
	 * never goes below zero. Then the first join row whose user id matches the stored user_id is
	 * removed; the default of "-1" matches no row.
	 */
	private void updateJoinListAfterCancelParty() {
		
		Intent intent = new Intent();
		intent.putExtra("join_party", 0);
		setResult(RESULT_OK, intent);
		
		if(mEventDetail.getJoin_num()>0) {
			mEventDetail.setJoin_num(mEventDetail.getJoin_num()-1);
			String joinNum = getString(R.string.party_detail_join_title);
			joinNum = Utils.replayDigital(joinNum, mEventDetail.getJoin_num());
			tvJoinNum.setText(String.valueOf(joinNum));
		}
		
		if(mEventDetail.getJoin_num() > 0) {
			llJoinTitle.setVisibility(View.VISIBLE);
			showFooterView(true);
		}else {
			llJoinTitle.setVisibility(View.GONE);
			showFooterView(false);
		}
		
		String myUserId = mSettings.getString("user_id", "-1");
		
		for(int i=0;i<mEventJoinList.size();i++) {
			if(mEventJoinList.get(i) == null || mEventJoinList.get(i).getUser() == null) continue;
			UserInfo userInfo = mEventJoinList.get(i).getUser();
			String userId = String.valueOf(userInfo.getUser_id());
			if(userId.equals(myUserId)) {
				mEventJoinList.remove(i);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
		
		// Removing a row can change the smallest or largest id, so the bounds for the next page
		// are computed again.
		getJoinMaxAndMinId();
	}
	
	/**
	 * Reports join_party 1 to the caller and raises the join count. The new join row itself is
	 * inserted by onActivityResult.
	 */
	private void updateJoinListAfterJoinParty() {
		Intent intent = new Intent();
		intent.putExtra("join_party", 1);
		setResult(RESULT_OK, intent);
		
		mEventDetail.setJoin_num(mEventDetail.getJoin_num()+1);
		
		if(mEventDetail.getJoin_num()>0) {
			String joinNum = getString(R.string.party_detail_join_title);
			joinNum = Utils.replayDigital(joinNum, mEventDetail.getJoin_num());
			tvJoinNum.setText(String.valueOf(joinNum));
		}
		
		if(mEventDetail.getJoin_num() > 0) {
			llJoinTitle.setVisibility(View.VISIBLE);
			showFooterView(true);
		}else {
			llJoinTitle.setVisibility(View.GONE);
			showFooterView(false);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Raises the comment count, then keeps only the newest GET_COMMENT_LIST_NUM comments. For
	 * example, with 5 already shown, the oldest is dropped and the new one goes first, so 5
	 * remain.
	 */
	private void updateReviewList(EventComment comment) {
		if(comment != null) {
			int commentCount = mEventDetail.getComment_num();
			mEventDetail.setComment_num(commentCount+1);
			
			if(mEventDetail.getComment_num() > 0 ) {
				llCommentTitle.setVisibility(View.VISIBLE);
				llCommentContainer.setVisibility(View.VISIBLE);
				String commentNum = getResources().getString(R.string.party_detail_comment_title_left);
				commentNum = Utils.replayDigital(commentNum, mEventDetail.getComment_num());
				tvCommentNum.setText(String.valueOf(commentNum));
				addCommentItem(mEventReviewList);
			}else {
				llCommentTitle.setVisibility(View.GONE);
				llCommentContainer.setVisibility(View.GONE);
			}
			
			// 替换掉第五条，插入最前面
			if(mEventReviewList.size()<GET_COMMENT_LIST_NUM) {
				mEventReviewList.add(0,comment);
			}else {
				mEventReviewList.remove(mEventReviewList.size()-1);
				mEventReviewList.add(0,comment);
			}
			addCommentItem(mEventReviewList);
		}
	}
	
	/**
	 * Requests the detail on a background thread. HttpUrlConnectionUtils.get gives
	 * "connection_timed_out" or an empty string when it fails, and both send CONNECTION_TIME_OUT.
	 * Boolean.valueOf is true only for the text "true", ignoring case. Parse exceptions send
	 * LOAD_DATA_ERROR without a description.
	 */
	private void getEventDetailFromServer(final String eventId) {
		if(eventId!= null && !eventId.equals("")) {
			
			new Thread(new Runnable() {			
				@Override
				public void run() {
					String token = mSettings.getString("token", "");
					String result = HttpUrlConnectionUtils.get("https://api3.partyapp.example/rest/index.php?ac=event_detail"+"&event_id="+eventId+"&token="+token, "");
					if(!result.equals("connection_timed_out") && !"".equals(result)) {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailStruct struct = mapper.readValue(result, EventDetailStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							
							Message msg ;
							if(success) {
								msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
								msg.obj  = struct;
								
							}else {
								String errorCode = struct.getError_code();
								// A matching error code shows the deleted overlay instead of an
								// error dialog.
								if(checkEventDeleteStatus(errorCode)){
									msg = mUIHandler.obtainMessage(MESSAGE_EVENT_STATUS_DELETED);
								}else {
									msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
									msg.obj  = struct.getError_des();
								}
							}
							msg.sendToTarget();
							
						} catch (Exception e) {
							Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}else {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Loads the page after the rows already shown. The id bounds are copied into final locals on
	 * the calling thread, so later changes to the fields do not alter this request. bIsloading is
	 * set before the thread starts, so a quick second tap is refused.
	 */
	private void getEventDetailJoinListFromServer(final String eventId) {
		if(eventId != null && !eventId.equals("")) {
			
			bIsloading = true;
			final String minId = strJoinMinId;
			final String maxId = strJoinMaxId;
			new Thread(new Runnable() {
				public void run() {
					
					String token = mSettings.getString("token", "");

					String result = HttpUrlConnectionUtils.get("https://api3.partyapp.example/rest/index.php?ac=event_join_list"
							+ "&event_id=" + eventId + "&small_id=" + minId
							+ "&big_id=" + maxId + "&get_num="+GET_JOIN_LIST_NUM+"&token=" + token, "");
					if(!result.equals("connection_timed_out") && !"".equals(result)) {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailJoinListStruct struct = mapper.readValue(result, EventDetailJoinListStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg ;
							if(success) {
								msg = mUIHandler.obtainMessage(LOAD_JOIN_LIST_SUCCESS);
								msg.obj  = struct.getJoin_list();
							}else {
								// A failed reply sends LOAD_DATA_ERROR without a description, so
								// the loading state is reset but no dialog appears.
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							}
							msg.sendToTarget();
							
						} catch (Exception e) {
							Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}else {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}
					
				}
			}).start();
		}
	}
	
	/**
	 * Resets both id bounds to "0" before the copy, so the request equals a first load; the
	 * REFRESH_JOIN_LIST_SUCCESS reply then replaces the list instead of adding to it.
	 */
	private void refreshEventDetailJoinListFromServer(final String eventId) {
		if(eventId != null && !eventId.equals("")) {
			
			bIsloading = true;
			strJoinMinId = "0";
			strJoinMaxId = "0";
			final String minId = strJoinMinId;
			final String maxId = strJoinMaxId;
			new Thread(new Runnable() {
				public void run() {
					
					String token = mSettings.getString("token", "");

					String result = HttpUrlConnectionUtils.get("https://api3.partyapp.example/rest/index.php?ac=event_join_list"
							+ "&event_id=" + eventId + "&small_id=" + minId
							+ "&big_id=" + maxId + "&get_num="+GET_JOIN_LIST_NUM+"&token=" + token, "");
					if(!result.equals("connection_timed_out") && !"".equals(result)) {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailJoinListStruct struct = mapper.readValue(result, EventDetailJoinListStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg ;
							if(success) {
								msg = mUIHandler.obtainMessage(REFRESH_JOIN_LIST_SUCCESS);
								msg.obj  = struct.getJoin_list();
							}else {
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							}
							msg.sendToTarget();
							
						} catch (Exception e) {
							Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}else {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}
					
				}
			}).start();
		}
	}
	
	/**
	 * Invites the user on the join row at position. The friend uid falls back to 0 when the row or
	 * its user is missing. position returns in arg1, so the handler can mark that row.
	 */
	private void joinInvite(final String eventId , final int position) {
		if(eventId != null && !eventId.equals("")) {
			int friendUid = 0;
			if(mEventJoinList.get(position) != null && mEventJoinList.get(position).getUser() != null) {
				friendUid = mEventJoinList.get(position).getUser().getUser_id();
			}
			final int uid = friendUid;
			new Thread( new Runnable() {
				@Override
				public void run() {
					String token = mSettings.getString("token", "");
					String result = HttpUrlConnectionUtils.get("https://api3.partyapp.example/rest/index.php?ac=event_join_invite"+
							"&event_id=" + eventId
							+ "&token="+ token+ "&friend_uid=" + uid, "");
					
					if(!result.equals("connection_timed_out") && !"".equals(result)) {
						ObjectMapper mapper = new ObjectMapper();
						try {
							BaseStruct struct = mapper.readValue(result, BaseStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg ;
							if(success) {
								msg = mUIHandler.obtainMessage(JOIN_INVITE_SUCCESS);
								msg.obj  = struct;
								msg.arg1 = position;
							}else {
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
								msg.obj  = struct.getError_des();
							}
							msg.sendToTarget();
							
						} catch (Exception e) {
							Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}else {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}
	
	private void getEventDetailCommentListFromServer(final String eventId) {
		if(eventId!= null && !eventId.equals("")) {
			
			new Thread(new Runnable() {			
				@Override
				public void run() {
					
					String minId = "0";
					String maxId = "0"; 
					String result = HttpUrlConnectionUtils.get("https://api3.partyapp.example/rest/index.php?ac=event_review_list"
							+ "&event_id=" + eventId + "&small_id=" + minId
							+ "&big_id=" + maxId + "&get_num="+GET_COMMENT_LIST_NUM, "");
					if(!result.equals("connection_timed_out") && !"".equals(result)) {
						ObjectMapper mapper = new ObjectMapper();
						try {
							EventDetailReviewListStruct struct = mapper.readValue(result, EventDetailReviewListStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							if(success) {
								Message msg = mUIHandler.obtainMessage(LOAD_JOIN_LIST_SUCCESS);
								msg.obj  = struct.getReview_list();
								msg.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}

	
	/**
	 * Posts a text comment as JSON built from UserActionReviewPar, with target type 10 and the
	 * event id as the target. Every outcome after the post, including an IOException, which leaves
	 * the response empty, queues MESSAGE_ENABLE_COMMENT one second later.
	 */
	private void reviewAction( final String content, final int commentId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String token = mSettings.getString("token", "");
				
				String response = "";
				String data = "";
				String url = "";
				
				int targetType = 10;
				String targetId = "";
				
				if(mEventDetail != null && mEventDetail.getId() != null) {
					targetId = mEventDetail.getId();
				}
				
				switch(targetType) {
				case 10:
					UserActionReviewPar userActionReviewPar = new UserActionReviewPar();
					userActionReviewPar.setToken(token);
					userActionReviewPar.setTarget_type(targetType);
					userActionReviewPar.setTarget_id(targetId);
					userActionReviewPar.setContent(content);

					data = JsonUtils.genJson(userActionReviewPar);
					url = "https://api3.partyapp.example/rest/index.php?ac=user_action_review";
					if(content.contains(strToUser)) {
						targetId = targetId + "-" + commentId ;
					}
					break;
				}
				
				if (url != "") {
					try {
						response = HttpUrlConnectionUtils.post(url, data,
								"application/json;charset=UTF-8");
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (!response.equals("")
							&& !response.equals("connection_timed_out")) {
						ObjectMapper mapper = new ObjectMapper();

						try {
							ActionReviewStruct struct = mapper.readValue(
									response, ActionReviewStruct.class);
							boolean success = Boolean.valueOf(struct
									.getSuccess());

							if (success) {
								Message msg = mUIHandler
										.obtainMessage(COMMENT_ACTION_SUCCESS);
								msg.obj = struct.getReviewinfo();
								msg.sendToTarget();
							} else {
								Message msg = mUIHandler
										.obtainMessage(ERRORS);
								msg.obj = struct;
								msg.sendToTarget();
							}
							
							Message msg = mUIHandler
									.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mUIHandler.sendMessageDelayed(msg,
									1000L);

						} catch (Exception e) {
							e.printStackTrace();
							Message msg = mUIHandler
									.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mUIHandler.sendMessageDelayed(msg,
									1000L);
						}
						
					} else {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
						
						Message msg2 = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
						mUIHandler.sendMessageDelayed(msg2,
								1000L);
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * Uploads the zipped recording as a multipart post with the file under "attachment". The
	 * app-wide device and location fields come from MyApplication, along with the token and
	 * target. Parse exceptions are only printed, so no message is sent for them.
	 */
	private void reviewActionByVoice( final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				Map<String,String> userActionReviewPar = new HashMap<String,String>();
				
				userActionReviewPar.put("api_ver", MyApplication.api_ver);
				userActionReviewPar.put("device_type", "android");
				userActionReviewPar.put("device_id", MyApplication.deviceId);
				userActionReviewPar.put("push_token", MyApplication.pushToken);
				userActionReviewPar.put("longitude", MyApplication.mLongitude + "");
				userActionReviewPar.put("latitude", MyApplication.mLatitude + "");
				userActionReviewPar.put("online", MyApplication.nOnline + "");
				userActionReviewPar.put("device_resolution", MyApplication.screenWidth + "_" + MyApplication.screenHeight);
				
				String url = "";
				
				int targetType = 10;
				String targetId = "";
				
				if(mEventDetail != null && mEventDetail.getId() != null) {
					targetId = mEventDetail.getId();
				}
				
				
				switch(targetType) {
				case 10:
					userActionReviewPar.put("token", token);
					userActionReviewPar.put("target_type", targetType+"");
					userActionReviewPar.put("target_id", targetId);

					url = "https://api3.partyapp.example/rest/index.php?ac=user_action_review";
					break;
				}
					
				if (url != "") {
					String response = "";
					
					ImageUpload imageUpload = new ImageUpload();
					response = imageUpload.postZip(url, userActionReviewPar, filePath, "attachment");
					if (!response.equals("")
							&& !response.equals("connection_timed_out")) {
						ObjectMapper mapper = new ObjectMapper();

						try {
							ReviewbyVoiceStruct struct = mapper.readValue(response, ReviewbyVoiceStruct.class);
							boolean success = Boolean.valueOf(struct
									.getSuccess());

							// On success, obj is the server's audio list; the handler builds the
							// local voice comment from the first entry.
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
						
					} else {
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}
				}
			}
			
		}).start();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.btn_back:
			finish();
			break;
			
		// Sends only when the user is logged in, the network is connected, the trimmed text is
		// non-empty and no earlier post is still blocking. Then the soft keyboard is hidden.
		case R.id.btn_action_comment_send:
			
			String strtoken = mSettings.getString("token", "");
    		boolean tokenExpired = mSettings.getBoolean("token_expired", false);
    		
    		if(strtoken.equals("") || tokenExpired ) {
    			Intent intent = new Intent(OtherPartyDetailActivity.this, LoginActivity.class);
    			startActivity(intent);
    			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    			return;
    		}
			if(NetState.isConnect(this)) {
				if( edtComment.getText().toString().trim()!=null && !edtComment.getText().toString().trim().equals("") 
						&& bCommentAble ) {
					bCommentAble = false;
					
					reviewAction(edtComment.getText().toString(), nCommentId);
					if(imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
					}
				}
			}else {
				TimeoutErrorDialog.showTimeoutError(this);
			}
			break;
			
		// Opens the creator's profile with a User that holds only the id and the name.
		case R.id.iv_avatar:
			if(mUserInfo != null) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				User user = new User();
				user.setUser_id(mUserInfo.getUser_id());
				user.setUser_name(mUserInfo.getUser_name());
				intent.putExtra("other", user);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
			
		case R.id.tv_user_name:
			if(mUserInfo != null) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				User user = new User();
				user.setUser_id(mUserInfo.getUser_id());
				user.setUser_name(mUserInfo.getUser_name());
				intent.putExtra("other", user);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		
		// Requires a login first. A visitor who has not joined must have a bound mobile number and
		// then goes to JoinPartyActivity for a result. A joined visitor gets the cancel
		// confirmation. The creator goes to PartyManagementActivity for a result.
		case R.id.tv_ok:
			
			Log.i("test2 tv_ok", "bisJoin="+bIsJoin);
			
			String strtoken1 = mSettings.getString("token", "");
    		boolean tokenExpired1 = mSettings.getBoolean("token_expired", false);
    		
    		if(strtoken1.equals("") || tokenExpired1) {
    			Intent intent = new Intent(OtherPartyDetailActivity.this, LoginActivity.class);
    			startActivity(intent);
    			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    			return;
    		}
			if(mEventDetail != null) {
				
				if(!bIsMe) {
					if(!bIsJoin) {
						
						String mobile = mSettings.getString("user_mobile", "");
						if(mobile.equals("")) {
							showBindMobile(this);
							return;
						}
						
						int joinNum = mEventDetail.getJoin_num();
						String eventId = mEventDetail.getId();
						Intent intent = new Intent(this, JoinPartyActivity.class);
						intent.putExtra("join_num",joinNum);
						intent.putExtra("event_id", eventId);
						intent.putExtra("event_detail", mEventDetail);
						startActivityForResult(intent, REQUEST_CODE_JOIN);
						overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
					}else {
						cancelApply();
					}
				}else {
					int joinNum = mEventDetail.getJoin_num();
					String eventId = mEventDetail.getId();
					Intent intent = new Intent(this, PartyManagementActivity.class);
					intent.putExtra("event_detail", mEventDetail);
					intent.putExtra("join_num",joinNum);
					intent.putExtra("event_id", eventId);
					startActivityForResult(intent, REQUEST_CODE_EDIT);
					overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
				}
			}
			break;
			
		// Passes the event's coordinates and address to LocationDetailActivity.
		case R.id.tv_party_location:
			if(mEventDetail!= null) {
				double latitude = mEventDetail.getEvent_latitude();
				double longitude = mEventDetail.getEvent_longitude();
				String address = "" + mEventDetail.getAddress();
				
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
			
		// Only reachable as a click when bindData made the mark clickable, which it does only when
		// a business URL exists.
		case R.id.tv_party_address_mark:
			if(mEventDetail != null && mEventDetail.getDp_info() != null) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("web_url",mEventDetail.getDp_info().getBusiness_url());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
			
		case R.id.btn_party_share:
			showShare(false,null);
			break;
			
		// Refused while a join-list request is already running; otherwise the footer spinner is
		// shown and the next page is requested.
		case R.id.rl_load_more:
			if(!bIsloading && mEventDetail!=null && mEventDetail.getId() != null && !mEventDetail.getId().equals("")) {
				setLoadMoreStatus(true);
				getEventDetailJoinListFromServer(mEventDetail.getId());
			}
			break;
			
		case R.id.btn_party_invite:
			String strtoken2 = mSettings.getString("token", "");
    		boolean tokenExpired2 = mSettings.getBoolean("token_expired", false);
    		
    		if(strtoken2.equals("") || tokenExpired2 ) {
    			Intent intent = new Intent(OtherPartyDetailActivity.this, LoginActivity.class);
    			startActivity(intent);
    			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    			return;
    		}
			if(mEventDetail != null && mEventDetail.getId() != null) {
				Intent intent = new Intent(this, PartyDetailInviteActivity.class);
				intent.putExtra("event_id", mEventDetail.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		
		case R.id.ll_comment_title:
			if(mEventDetail!=null && mEventDetail.getId() != null){
				Intent intent = new Intent(this, PartyDetailCommentActivity.class);
				intent.putExtra("target_id",mEventDetail.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		}
	}
	
	/**
	 * Sends a delete for targetId. targetType returns in arg1 on success, so the handler can
	 * choose between the cancel-join and delete-party follow-ups. A parse exception sends ERRORS
	 * without obj.
	 */
	private void actionDelete(final String targetId, final int targetType) {
		new Thread( new Runnable() {
			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				String result = HttpUrlConnectionUtils.get("https://api3.partyapp.example/rest/index.php?ac=user_action_del"+
						"&token="+ token
						+ "&target_id=" + targetId
						+"&target_type=" + targetType, "");
				
				if(!result.equals("connection_timed_out") && !"".equals(result)) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct struct = mapper.readValue(result, BaseStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg ;
						if(success) {
							msg = mUIHandler.obtainMessage(ACTION_DELETE_SUCCESS);
							msg.arg1 = targetType;
						}else {
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj  = struct;
						}
						msg.sendToTarget();
						
					} catch (Exception e) {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
				}else {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Asks for confirmation first; only then is the progress dialog shown and a type 12 delete
	 * sent for this event.
	 */
	private void cancelApply() {
		String title = getString(R.string.dialog_builder_title_tip);
		String msg = getString(R.string.dailog_builder_msg_cancel_the_party);
		
		DialogUtil.showInfoDialog(this, title, msg, new DialogUtil.OnClickMyDialogListener() {
			@Override
			public void onClickMyDialogListener() {
				if(mProDialog != null) {
					mProDialog.setMessage(getString(R.string.ready_to_cancel_party));
					mProDialog.show();
					
					actionDelete(mEventDetail.getId(), 12);
				}
			}
		});
	}
	
    /**
     * Offers to open AccountSetting to bind a mobile number. The negative button adds no action,
     * so the dialog just closes.
     */
    private void showBindMobile(final Context context) {
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyHoloDialog);
        builder.setTitle(R.string.dialog_builder_title_bind_mobile);
        builder.setMessage(context.getString(R.string.dialog_builder_msg_bind_mobile));

        builder.setPositiveButton(context.getString(R.string.dialog_builder_positive_bing_mobile), new android.content.DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which) {
            	Intent intent = new Intent(context, AccountSetting.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
            }
        });

        builder.setNegativeButton(context.getString(R.string.dialog_builder_negative_cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
    

	/**
	 * Shares a link to this event. The text is the subject plus " ~ " and the trimmed description,
	 * or the description alone. Over 120 characters it becomes the first 119 plus "...", and then
	 * a site tag is added. For example, 150 characters become 119 + "..." + tag. The post-join
	 * path passes silent true and a WeChat platform name; the share button passes false and null.
	 */
	private void showShare(boolean silent, String platform) {
		
		if(mEventDetail != null && mEventDetail.getCover_pic() != null) Log.i("test2  1111111111", "http://www.partyapp.example/" + mEventDetail.getCover_pic().getImage() + "zzzz");
		
		
		if(mEventDetail != null) {
			
			if(mEventDetail.getCover_pic() != null) Log.i("test2  2222222", "http://www.partyapp.example/" + mEventDetail.getCover_pic().getImage() + "zzzz");
			
			
			String linkUrl = "http://www.partyapp.example/mobile.php?call=mobile.event.detail&id="+mEventDetail.getId();
			
			// shared url
			final OnekeyShare oks = new OnekeyShare();

			oks.setUrl(linkUrl);
			
			String text = mEventDetail.getSubject();
			if(text!=null && !text.equals("")) {
				if(mEventDetail.getDescript()!=null && !mEventDetail.getDescript().trim().equals("")) {
					text +=  " ~ "+ mEventDetail.getDescript().trim();
				}
			}else if(mEventDetail.getDescript()!=null ) {
				text = mEventDetail.getDescript().trim();
			}
			if(text.length()>120 ) {
				text = text	.substring(0, 119) + "..." + " @酒聚网 ";
			}else {
				text = text + " @酒聚网 ";
			}
			
			if(mEventDetail.getCover_pic() != null) Log.i("test2  3333333", "http://www.partyapp.example/" + mEventDetail.getCover_pic().getImage() + "zzzz");
			
			// 设置对要分享的标题
			oks.setTitle(mEventDetail.getSubject());
			oks.setTitleUrl(linkUrl);// 标题的超链接
			
			// 设置分享文本
			oks.setText(text + linkUrl);// 分享文本
			oks.setImageUrl("http://www.partyapp.example/images/app/share/huodong.png");
			oks.setImagePath(null);
			
			oks.setShareContentCustomizeCallback(new ShareContentCustomize(linkUrl,null));
			
			oks.setSite("酒聚网");
			oks.setSiteUrl("http://www.partyapp.example/");
			
			if(platform!=null) {
				oks.setPlatform(platform);
			} 
			
			oks.setSilent(silent);
			
			oks.setCallback(new OneKeyShareCallback(this));
			
			// 启动分享GUI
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
	 * Highlights the dot whose index equals the new page and resets the others.
	 */
	@Override
	public void onPageSelected(int position) {
		for(int i=0;i<llPicCursor.getChildCount();i++) {
			if(position==i) {
				llPicCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_select);
			}else {
				llPicCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_nor);
			}
		}
	}
	
    /**
     * Creates the popup once and reuses it afterwards. Its folder and file name match the
     * latter.amr that onUp zips.
     */
    private void createPopIfNeed() {
        if (null == recordPop) {
            View contentView = getLayoutInflater().inflate(R.layout.pop_record, null);
            VoiceImageView iv = (VoiceImageView) contentView.findViewById(R.id.foreground_image);
            recordPop = new RecordPopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT, iv);
            recordPop.setmFolderPath(new File(Environment.getExternalStorageDirectory()
            		+ strUploadAudioFolderPath ).getAbsolutePath());
            recordPop.setmFileName("latter.amr");
        }
    }
    
    
    private void resetKeyboard() {
    	llCommentSubText.setVisibility(View.VISIBLE);
    	llCommentSubVoice.setVisibility(View.GONE);
    	nKeyBoardStatus = 0;
    }
    
    /**
     * Shows the text row and asks for the soft keyboard through toggleSoftInput with SHOW_FORCED.
     */
    private void setKeyboardToText() {
    	llCommentSubText.setVisibility(View.VISIBLE);
    	llCommentSubVoice.setVisibility(View.GONE);
    	imm.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
    	nKeyBoardStatus = 0;
    }
    
    /**
     * Shows the hold-to-record row and hides the soft keyboard while the input method is active.
     */
    private void setKeyboardToVoice() {
    	llCommentSubText.setVisibility(View.GONE);
    	llCommentSubVoice.setVisibility(View.VISIBLE);
    	if(imm.isActive()) {
    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
    	}
    	nKeyBoardStatus = 1;
    }
    
    /**
     * A hidden footer also gets a negative top padding of its own height. Before layout its height
     * is 0, so -200 is used instead.
     */
    private void showFooterView(boolean show) {
    	if(show) {
    		footerView.setVisibility(View.VISIBLE);
    		footerView.setPadding(0, 0, 0, 0);
    	}else {
    		footerView.setVisibility(View.GONE);
    		if(-footerView.getHeight()==0) {
    			footerView.setPadding(0, -200, 0, 0);
    		}else {
    			footerView.setPadding(0, -footerView.getHeight(), 0, 0);
    		}
    		
    	}
    }
    
    /**
     * Picks the dialog title and message for WeChat or WeChat Moments. Any other platform name
     * leaves both empty but still shows the dialog. Confirming shares silently to that platform.
     */
    private void shareWeChatOrWeChatMoments(final String platformName) {
    	
    	if(platformName != null && !platformName.equals("")) {
    		String title = "";
    		String msg = "";
    		if(platformName.equals(Wechat.NAME)) {
    			title = getString(R.string.dialog_builder_title_share_to_wechat);
    			msg = getString(R.string.dialog_builder_msg_share_to_wechat);
    		}else if(platformName.equals(WechatMoments.NAME )) {
    			title = getString(R.string.dialog_builder_title_share_to_wechat_moments);
    			msg = getString(R.string.dialog_builder_msg_share_to_wechat_moments);
    		}
    		
    		DialogUtil.showInfoDialog(this, title, msg, new DialogUtil.OnClickMyDialogListener() {
    			@Override
    			public void onClickMyDialogListener() {
    				showShare(true,platformName);
    			}
    		});
    	}
    }
    
    /**
     * Shows the confirmation for inviting the join row at readyToInvitePosition. The dialog is 80%
     * of the screen width, for example 864 pixels on a 1080 pixel screen. Confirming shows the
     * progress dialog and calls joinInvite.
     */
    private void readyToInvite(final int readyToInvitePosition) {
    	final Dialog dialog = new Dialog(this, R.style.dialog);
		View content = LayoutInflater.from(this).inflate(R.layout.dailog_ready_to_join_invate, null);
		Button btnCancel = (Button)content.findViewById(R.id.btn_dailog_add_party_cancle);
		Button btnOk = (Button)content.findViewById(R.id.btn_dailog_add_party_ok);
		
		DisplayMetrics mMetrics = new DisplayMetrics();  
		OtherPartyDetailActivity.this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);  
		int nScreenWidth = mMetrics.widthPixels;
		int heightPixels = mMetrics.heightPixels ;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(nScreenWidth*8/10, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		dialog.setContentView(content , params);
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				if(mEventDetail!= null) {
					mProDialog.setMessage(getString(R.string.waiting));
					mProDialog.show();
					joinInvite(mEventDetail.getId(), readyToInvitePosition);
				}
			}
		});
		
		dialog.show();
    }
    
    /**
     * Same dialog layout pattern as readyToInvite. Confirming sends a type 14 delete for this
     * event without showing the progress dialog.
     */
    private void readyToDelete() {
    	final Dialog dialog = new Dialog(this, R.style.dialog);
		View content = LayoutInflater.from(this).inflate(R.layout.dialog_ready_to_delete_join, null);
		Button btnCancel = (Button)content.findViewById(R.id.btn_dailog_add_party_cancle);
		Button btnOk = (Button)content.findViewById(R.id.btn_dailog_add_party_ok);
		
		DisplayMetrics mMetrics = new DisplayMetrics();  
		OtherPartyDetailActivity.this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);  
		int nScreenWidth = mMetrics.widthPixels;
		int heightPixels = mMetrics.heightPixels ;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(nScreenWidth*8/10, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		dialog.setContentView(content , params);
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				actionDelete(mEventDetail.getId(),14);
			}
		});
		dialog.show();
    }
    
    /**
     * Called by the adapter with the tapped row's position, and only opens the confirmation
     * dialog.
     */
    @Override
	public void onJoinInvite(int position) {
    	readyToInvite(position);
	}
    
    /**
     * True only for one fixed error code from the detail request; null and empty codes give false.
     */
    private boolean checkEventDeleteStatus(String errorCode) {
    	return errorCode != null && !errorCode.equals("") && errorCode.equals("GB2900559");
    }
    
    /**
     * Swaps the footer's label and spinner; true shows the spinner while a page loads.
     */
    private void setLoadMoreStatus(boolean loadingMore) {
    	if(tvLoadMore!=null && proLoadMore!=null) {
	    	if(loadingMore) {
				tvLoadMore.setVisibility(View.GONE);
				proLoadMore.setVisibility(View.VISIBLE);
	    	}else {
	    		tvLoadMore.setVisibility(View.VISIBLE);
	    		proLoadMore.setVisibility(View.GONE);
	    	}
    	}
    }
    
    /**
     * Scans every join row, comparing ids as integers and storing the winning ids as strings. For
     * example, ids "31", "45" and "12" give max "45" and min "12". Every id must be numeric, since
     * Integer.parseInt throws otherwise.
     */
    private void getJoinMaxAndMinId() {
    	if(mEventJoinList == null || mEventJoinList.size() == 0) {
    		strJoinMaxId = "0";
    		strJoinMinId = "0";
    		return;
    	}
    	
    	strJoinMaxId = mEventJoinList.get(0).getId();
    	strJoinMinId = mEventJoinList.get(0).getId();
    	for(EventJoin eventJoin : mEventJoinList) {
    		int id = Integer.parseInt(eventJoin.getId());
    		if(id > Integer.parseInt(strJoinMaxId)) {
    			strJoinMaxId = eventJoin.getId();
    		}
    		
    		if(id < Integer.parseInt(strJoinMinId)) {
    			strJoinMinId = eventJoin.getId();
    		}
    	}
    }
    
    /**
     * Removes queued messages for each code, so delayed ones such as MESSAGE_ENABLE_COMMENT are
     * not handled after the activity is destroyed.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_MOREDATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_COMMENT_LIST_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_ENABLE_COMMENT);
			mUIHandler.removeMessages(COMMENT_ACTION_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_COMMENT_ACTION_BY_AUDIO);
			mUIHandler.removeMessages(LOAD_JOIN_LIST_SUCCESS);
			mUIHandler.removeMessages(JOIN_INVITE_SUCCESS);
			mUIHandler.removeMessages(ACTION_DELETE_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_EVENT_STATUS_DELETED);
			mUIHandler.removeMessages(REFRESH_JOIN_LIST_SUCCESS);
		}
	}
	
}
