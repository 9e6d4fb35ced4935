/*
 * Shows one user's profile page: a header with avatar, background, counts, photo, favorite and
 * collection previews, a four-tab list, and a comment bar that sends text or voice replies to
 * essays. onCreate reads the stored login and the optional target user, builds the views, then
 * starts background threads for profile info, profile details and the action feed. Every thread
 * posts its result to mUIHandler, which changes mListData or actions on the main thread and
 * notifies the adapter. Tab clicks go through resetTab, which moves the tab cursor and either
 * redraws cached tab data or starts a refresh. Picked, clipped or captured images come back
 * through onActivityResult, which compresses them and uploads them as the background or as shared
 * photos.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.CollectionDetailsActivity;
import com.fenbenex.LocalFriendsActivity;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.PostEssayActivity;
import com.fenbenex.R;
import com.fenbenex.adapter.ColSimpleItemsAdapter;
import com.fenbenex.adapter.HistoryListAdapter;
import com.fenbenex.bean.BarcodeInfo;
import com.fenbenex.bean.BarcodeInfoStruct;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.ColsStruct;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.Essay;
import com.fenbenex.bean.EssayStruct;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.bean.MultiUserInfoDetailStruct;
import com.fenbenex.bean.MultiUserInfoStruct;
import com.fenbenex.bean.MultiUserListDataStruct;
import com.fenbenex.bean.OnActionMoreClickListener;
import com.fenbenex.bean.Photo;
import com.fenbenex.bean.PhotoItemStruct;
import com.fenbenex.bean.ReviewbyVoiceStruct;
import com.fenbenex.bean.UploadBgStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.UserBg;
import com.fenbenex.bean.UserCount;
import com.fenbenex.bean.UserCountStruct;
import com.fenbenex.bean.Voice;
import com.fenbenex.bean.gen.GetCollectionsByUserPar;
import com.fenbenex.bean.gen.GetFavoriteElementsPar;
import com.fenbenex.bean.gen.GetUserCountPar;
import com.fenbenex.bean.gen.GetUserInfoPar;
import com.fenbenex.bean.gen.GetUserPhotoListPar;
import com.fenbenex.bean.gen.MultiUserInfoDetailPar;
import com.fenbenex.bean.gen.MultiUserInfoPar;
import com.fenbenex.bean.gen.SendMessagePar;
import com.fenbenex.bean.gen.UserActionReviewPar;
import com.fenbenex.bean.myinfo.ActionStruct;
import com.fenbenex.bean.myinfo.CommonData;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.myinfo.UserInfoListData;
import com.fenbenex.bean.myinfo.UserInfoStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.image.clip.ImageClipActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.voice.HoldDownButton;
import com.fenbenex.util.voice.RecordPopupWindow;
import com.fenbenex.util.voice.VoiceImageView;
import com.fenbenex.util.voice.VoiceUtil;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.DensityUtil;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;
import com.fenbenex.view.CreateColDialog;
import com.fenbenex.widget.CustomAvatarView;
import com.fenbenex.widget.UserInfoPullListView;
import com.krislq.cache.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Implements Constants so its constant names can be used unqualified, and
 * OnActionMoreClickListener, whose overrides here are both onActionClick variants and deleteEssay.
 * The adapter is built with this activity as its context.
 */
public class HistoryActivity2 extends BaseActivity implements View.OnClickListener,
		Constants, OnActionMoreClickListener {

	/**
	 * Background bitmap decoded from strUserBgPath after a crop or clip. It is uploaded first and
	 * shown only when MESSAGE_UPLOAD_USER_BG arrives while this field is still non-null.
	 */
	private Bitmap bmpUserBg;

	/**
	 * Full background URL. MESSAGE_GET_USER_INFO builds it by prefixing the server host to the
	 * relative path, and updateUserBgImage rebuilds it. It stays null until user info has been
	 * handled.
	 */
	private String strUserBgUrl;
	/**
	 * Full avatar URL, set alongside strUserBgUrl. The avatar viewer intents read it, so before
	 * user info arrives they receive a null entry.
	 */
	private String strUserAvatarUrl;

	/**
	 * The "settings" preferences supply token, token_expired, user_id and username. Several
	 * methods re-read the token from here rather than trusting the token field.
	 */
	private SharedPreferences settings;
	private MyApplication app;
	private User mUser;
	/**
	 * Holds the three tab lists (essays, barcode infos, collections) plus the index the adapter
	 * shows. initData creates all three lists empty, so handler code can add or clear them without
	 * null checks.
	 */
	private UserInfoListData mListData;
	/**
	 * Saved footer load status for each of the four tabs, by tab index. lvContent has a single
	 * status shared by all tabs, so loadListData restores the matching entry when the user
	 * switches back to a tab.
	 */
	private int[] mListDataStatus;
	private UserInfo mUserInfo;
	private HistoryListAdapter adapter;
	private ArrayList<CommonData> actions;
	private String token;
	/**
	 * Starts as the logged-in user's id and is replaced by the viewed user's id when another user
	 * is shown. Every profile, photo, favorite, collection and message request uses it.
	 */
	private String strUserId;
	/**
	 * Path of the background image to upload. It starts as a fixed file in the temp folder, and
	 * the clip result replaces it with the clipper's returned path. uploadBgBitmap reads this
	 * field, not its argument.
	 */
	private String strUserBgPath;
	private File mFileDir;
	private DensityUtil mDensityUtil;
	private InputMethodManager imm;
	/**
	 * Image size class derived from the screen width in initData. It is sent as
	 * item_image_size_type when collections are fetched.
	 */
	private int colImgSizeType;
	private long currentTime;

	private UserInfoPullListView lvContent;
	private LinearLayout llTip;
	private RelativeLayout rlCursorContainer;
	private LinearLayout llCursor;

	/** 用户信息 **/
	private LinearLayout llUserInfoDetail;
	private LinearLayout llHeaderBarcode;

	private Button btnBack;
	private Button btnUpPhoto;
	private Button btnSendLetter;
	private Button btnEssayPen;
	private ImageButton btnPostEssay;
	private Button btnSetting;
	private Button btnComment;
	private Button btnMsg;
	private TextView tvAttention;
	private TextView tvTitle;

	private LinearLayout llComment;
	private LinearLayout llCommentSubText;
	private LinearLayout llCommentSubVoice;
	private Button btnCommentVoice;
	private Button btnCommentKeyBoard;
	private HoldDownButton btnCommentVoiceSend;
	private EditText edtComment;

	private CustomAvatarView ivAvatar;
	private ImageView ivUserBg;
	private ImageView ivUpdateBg;
	private TextView tvTabShuoshuo;
	private TextView tvTabScan;
	private TextView tvTabPic;
	private TextView tvTabAuth;
	private TextView tvUserName;
	private TextView tvUserAge;
	private TextView tvPhoneModel;
	private TextView tvLocation;
	private TextView tvLocationTime;
	private TextView tvCity;
	private TextView tvAttentionNum;
	private TextView tvFansNum;
	private TextView tvUserSignature;
	private TextView tvUserAuth;
	private ImageView ivUserGender;

	private RelativeLayout rlHeaderContent;

	private LinearLayout llPhoto;
	private ImageView ivPhoto1;
	private ImageView ivPhoto2;
	private ImageView ivPhoto3;
	private TextView tvPhotoNum;

	private LinearLayout llFav;
	private ImageView ivFav1;
	private ImageView ivFav2;
	private ImageView ivFav3;
	private TextView tvFav;
	private TextView tvFavNum;

	private RelativeLayout rlMoreCols;
	private LinearLayout llColsContainer;
	private TextView tvMoreCols;
	/**
	 * Usable width of the tab cursor row, computed once after the first layout pass and split into
	 * four cursor slots.
	 */
	private int nTabCursorWidth = 0;
	private TextView tvCreateCol;

	private LinearLayout llPhotoTip;
	private LinearLayout llFavTip;
	private TextView tvPhotoTip;
	private TextView tvFavTip;
	private Button btnPhotoRemind;
	private Button btnFavRemind;

	private TranslateAnimation mCursorAnim;

	private ColSimpleItemsAdapter mColAdapter;

	private int index = 0;
	/**
	 * Index of the essay that the comment bar currently targets. It is set when the bar opens and
	 * read by both send paths and by the success handlers that append the new comment.
	 */
	private int actPos = 0;
	/**
	 * Index of the review being replied to within essay actPos. It is meaningful only while
	 * bFromComment is true.
	 */
	private int commentPos = 0;
	private String strBeginId = "0";
	/**
	 * bComment and bLike act as send gates. Each is cleared when a request starts and set again
	 * only by a MESSAGE_ENABLE_COMMENT or MESSAGE_ENABLE_LIKE message posted one second after the
	 * request finishes, so rapid taps send only once.
	 */
	private boolean bComment = true;
	private boolean bLike = true;
	/**
	 * True when the bar was opened from a specific review. In that case the target id sent is
	 * "essayId-commentId", and the local comment copy records the reviewed user as to_user_info.
	 */
	private boolean bFromComment = false;
	private int nKeyBoardStatus = 0; // 0 -代表 text, 1-代表为 voice
	private boolean bAttention = false;
	private DisplayImageOptions mDisOptions;

	/**
	 * Defaults to true. It becomes false only when the intent carries a user whose id differs from
	 * the stored user_id, so an absent extra shows the logged-in user's own profile.
	 */
	private boolean bIsMe = true;
	private int nType = 0;

	private VoiceUtil voiceUtil;

	private RecordPopupWindow recordPop;
	/**
	 * This path is relative to the external storage root. Recordings land here as latter.amr and
	 * are zipped to latter.zip before upload.
	 */
	private String strUploadAudioFolderPath = "/fenbenex/download/Audios/"; // 待上传音频文件夹

	String FileName;

	/**
	 * FIFO of threads that startNext starts one after another. The timeout and error branches with
	 * arg2 of 2 clear it.
	 */
	private ArrayList<Thread> threadList = new ArrayList<Thread>();

	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	/**
	 * Tab currently highlighted. startCursorAnim reads it as the starting position, so it must
	 * still hold the old tab when that method runs.
	 */
	private int nTabIndex = 0;
	/**
	 * barRequestType, barSortType and barOrderType are passed unchanged to getScanBarcodeList on
	 * every barcode request.
	 */
	private int barRequestType = 0;
	private int barSortType = 1;
	private int barOrderType = 0;
	/**
	 * Offset of the next barcode page. refreshBarcodeData resets it to 0, and each non-empty page
	 * advances it by PAGE_NUM; for example 0, then 15, then 30.
	 */
	private int barBeginIndex = 0;
	/**
	 * Offset sent for the next collections page. refreshDataCol resets it to 0, and both
	 * collection handlers set it to the size of the page just received.
	 */
	private int colBeginIndex = 0;

	// 动态刷新使用的时间参数
	private long newActionTime = 0;
	/**
	 * Time bounds of the loaded action feed. A refresh resets both to 0. A refresh result sets
	 * newActionTime from its first item and oldActionTime from its last; a load-more result moves
	 * only oldActionTime.
	 */
	private long oldActionTime = 0;
	/**
	 * Sent unchanged as action_direction on every feed request.
	 */
	private int actionDirection = 1;

	/**
	 * Highlights the chosen tab in the accent color at size 20 and greys the other three at size
	 * 16. It then moves the cursor and loads that tab's list. An out-of-range position changes no
	 * colors but still reaches loadListData.
	 */
	private void resetTab(int position) {
		switch (position) {
		case 0:
			tvTabShuoshuo.setTextColor(Color.parseColor("#ff6551"));
			tvTabShuoshuo.setTextSize(20);
			tvTabScan.setTextColor(Color.parseColor("#666666"));
			tvTabScan.setTextSize(16);
			tvTabPic.setTextColor(Color.parseColor("#666666"));
			tvTabPic.setTextSize(16);
			tvTabAuth.setTextColor(Color.parseColor("#666666"));
			tvTabAuth.setTextSize(16);
			break;
		case 1:
			tvTabShuoshuo.setTextColor(Color.parseColor("#666666"));
			tvTabShuoshuo.setTextSize(16);
			tvTabScan.setTextColor(Color.parseColor("#ff6551"));
			tvTabScan.setTextSize(20);
			tvTabPic.setTextColor(Color.parseColor("#666666"));
			tvTabPic.setTextSize(16);
			tvTabAuth.setTextColor(Color.parseColor("#666666"));
			tvTabAuth.setTextSize(16);
			break;
		case 2:
			tvTabShuoshuo.setTextColor(Color.parseColor("#666666"));
			tvTabShuoshuo.setTextSize(16);
			tvTabScan.setTextColor(Color.parseColor("#666666"));
			tvTabScan.setTextSize(16);
			tvTabPic.setTextColor(Color.parseColor("#ff6551"));
			tvTabPic.setTextSize(20);
			tvTabAuth.setTextColor(Color.parseColor("#666666"));
			tvTabAuth.setTextSize(16);
			break;
		case 3:
			tvTabShuoshuo.setTextColor(Color.parseColor("#666666"));
			tvTabShuoshuo.setTextSize(16);
			tvTabScan.setTextColor(Color.parseColor("#666666"));
			tvTabScan.setTextSize(16);
			tvTabPic.setTextColor(Color.parseColor("#666666"));
			tvTabPic.setTextSize(16);
			tvTabAuth.setTextColor(Color.parseColor("#ff6551"));
			tvTabAuth.setTextSize(20);
			break;

		default:
			break;
		}
		// startCursorAnim uses nTabIndex as the from-slot, so it runs before nTabIndex is updated.
		// Clicking the current tab skips the animation but still reloads the list.
		if (position != nTabIndex) {
			startCursorAnim(position);
			nTabIndex = position;
		}
		// This runs even when the same tab is clicked again, so a tab with an empty cache retries
		// its fetch each time.
		loadListData(position);
	}

	/**
	 * Moves the cursor from slot nTabIndex to slot toPosition, where each slot is one cursor
	 * width. For example, with a width of 165, going from tab 1 to tab 3 animates x from 165 to
	 * 495 over 300 ms.
	 */
	private void startCursorAnim(int toPosition) {

		// Before the layout listener in initView has run, the width reads 0 and the animation
		// moves nothing.
		int one =llCursor.getWidth(); // 动画图片水平移动的距离 ,
		Log.i("test startCursorAnim one", "" + one);
		
		// Offsets of slots 2 and 3. Slot 0 is at offset 0.
		int two = one * 2;
		int three = one * 3;

		switch (nTabIndex) {
		case 0:
			if (toPosition == 1) {
				mCursorAnim = new TranslateAnimation(0, one, 0, 0);
			} else if (toPosition == 2) {
				mCursorAnim = new TranslateAnimation(0, two, 0, 0);
			} else if (toPosition == 3) {
				mCursorAnim = new TranslateAnimation(0, three, 0, 0);
			}
			break;
		case 1:
			if (toPosition == 0) {
				mCursorAnim = new TranslateAnimation(one, 0, 0, 0);
			} else if (toPosition == 2) {
				mCursorAnim = new TranslateAnimation(one, two, 0, 0);
			} else if (toPosition == 3) {
				mCursorAnim = new TranslateAnimation(one, three, 0, 0);
			}

			break;
		case 2:
			if (toPosition == 0) {
				mCursorAnim = new TranslateAnimation(two, 0, 0, 0);
			} else if (toPosition == 1) {
				mCursorAnim = new TranslateAnimation(two, one, 0, 0);
			} else if (toPosition == 3) {
				mCursorAnim = new TranslateAnimation(two, three, 0, 0);
			}
			break;
		case 3:
			if (toPosition == 0) {
				mCursorAnim = new TranslateAnimation(three, 0, 0, 0);
			} else if (toPosition == 1) {
				mCursorAnim = new TranslateAnimation(three, one, 0, 0);
			} else if (toPosition == 2) {
				mCursorAnim = new TranslateAnimation(three, two, 0, 0);
			}
			break;

		default:
			break;
		}

		// setFillAfter keeps the cursor drawn at the end offset while its real layout position
		// stays at slot 0. That is why each new animation starts from the old tab's offset instead
		// of from 0.
		if (mCursorAnim != null && llCursor != null) {
			mCursorAnim.setFillAfter(true);
			mCursorAnim.setDuration(300);
			llCursor.startAnimation(mCursorAnim);
		}
	}

	/**
	 * Points mListData at the tab so the adapter shows the matching list, then toggles the header
	 * parts that belong to that tab. Tabs 0 to 2 reuse a non-empty cached list and restore its
	 * saved status; otherwise they start a refresh. Tab 3 never fetches and only redraws.
	 */
	private void loadListData(int position) {
		// The index must be set before notifyDataSetChanged so the adapter reads the list for the
		// new tab.
		mListData.setIndex(position);
		switch (position) {
		case 0:
			llUserInfoDetail.setVisibility(View.GONE);

			llHeaderBarcode.setVisibility(View.GONE);
			tvCatalog.setVisibility(View.VISIBLE);
			// With a cache present, no request is made. The saved status decides whether the
			// footer still offers loading more.
			if (mListData.getEssays() != null && mListData.getEssays().size() > 0) {
				lvContent.setLoadStatus(mListDataStatus[0], false);
				adapter.notifyDataSetChanged();
			} else {
				refreshEssay();
			}
			break;
		case 1:

			llUserInfoDetail.setVisibility(View.GONE);

			llHeaderBarcode.setVisibility(View.VISIBLE);
			tvCatalog.setVisibility(View.GONE);
			if (mListData.getBarcodeInfos() != null && mListData.getBarcodeInfos().size() > 0) {
				lvContent.setLoadStatus(mListDataStatus[1], false);
				adapter.notifyDataSetChanged();
			} else {
				refreshBarcodeData();
			}
			break;
		case 2:
			llHeaderBarcode.setVisibility(View.GONE);
			// For tab 2 the status is applied before the cache check. llUserInfoDetail becomes
			// visible here only when collections exist; otherwise it waits for
			// MESSAGE_REFRESH_COL.
			lvContent.setLoadStatus(mListDataStatus[2], false);
			tvCatalog.setVisibility(View.GONE);
			// An empty collections cache triggers refreshDataCol, and its handler both fills the
			// list and shows llUserInfoDetail.
			if (mListData.getCollections() != null && mListData.getCollections().size() > 0) {
				llUserInfoDetail.setVisibility(View.VISIBLE);
				lvContent.setLoadStatus(mListDataStatus[2], false);
				adapter.notifyDataSetChanged();
			} else {
				refreshDataCol();
			}
			break;
		case 3:
			llUserInfoDetail.setVisibility(View.GONE);
			llHeaderBarcode.setVisibility(View.GONE);
			tvCatalog.setVisibility(View.GONE);
			// Tab 3 has no data list of its own, so only its saved status is restored before
			// redrawing.
			lvContent.setLoadStatus(mListDataStatus[3], false);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	private TextView tvBarcodeNum;

	private TextView tvDismissBarcode;

	private TextView tvCatalog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_2);

		// Fixed crop and compression target inside the temp folder, which onDestroy empties.
		strUserBgPath = Environment.getExternalStorageDirectory() + "/fenbenex/temp/" + "user_setting_bg";

		// Creates the temp folder up front, so the later image writes and zip output have a
		// directory to go into.
		mFileDir = new File(Environment.getExternalStorageDirectory() + "/fenbenex/temp");
		if (!mFileDir.exists()) {
			mFileDir.mkdirs();
		}

		// Login state of the device user. strUserId holds the logged-in id until the target user
		// check below.
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		token = settings.getString("token", "");
		strUserId = settings.getString("user_id", "");
		// The "other" extra is the user whose profile is shown. "type" equal to 2 later opens the
		// rise-up dialog for that user.
		Intent intent = getIntent();
		mUser = (User) intent.getSerializableExtra("other");
		nType = intent.getIntExtra("type", 0);
		// The ids are compared as strings because user_id is stored as a string while User holds a
		// number. A match keeps bIsMe true.
		if (mUser != null) {
			if ((mUser.getUser_id() + "").equals(strUserId)) {
				bIsMe = true;
			} else {
				bIsMe = false;
				strUserId = mUser.getUser_id() + "";
			}
		}
		mDensityUtil = new DensityUtil(this);

		// initView must run before initData, which uses lvContent, btnUpPhoto and the header
		// views.
		initView();
		// initData creates mListData and the adapter before any network thread starts, so handler
		// messages never meet a null list.
		initData();
		// These three calls start independent threads. Their results may arrive in any order, and
		// each handler case updates only its own part of the screen.
		loadMultiUserInfo();
		loadMultiUserInfoDetail();
		refreshActionList();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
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
	}

	/**
	 * Routes every click registered in initView and the bind methods by view id. Some views share
	 * a case body, such as the photo previews or the favorite previews.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_action_comment_send:
			// Sends only non-blank text, and only while the bComment gate is open. The rtype
			// argument of 1 is echoed in arg1 of COMMENT_ESSAY_SUCCESS.
			if (null != edtComment.getText().toString().trim()
					&& !edtComment.getText().toString().trim().equals("")
					&& bComment) {
				// Closing the gate before the thread starts prevents a second send before
				// MESSAGE_ENABLE_COMMENT reopens it.
				bComment = false;
				reviewEssay(this.actPos, edtComment.getText().toString(), 1);
				llComment.setVisibility(View.GONE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		case R.id.btn_attention:
			// bAttention true means the viewer already follows this user, so the click sends
			// action_type 4; otherwise it sends 3. MESSAGE_FORROW_USER flips bAttention according
			// to the same two codes.
			if (mUserInfo != null) {
				if (bAttention) {
					followUser(mUserInfo.getUser_id() + "", 4);
				} else {
					followUser(mUserInfo.getUser_id() + "", 3);
				}
				// The button stays disabled until MESSAGE_FORROW_USER_CLICK_ABLE arrives from
				// followUserFromServer.
				tvAttention.setClickable(false);
			}
			break;
		// Opens the avatar in the image pager as a one-item list starting at index 0.
		case R.id.iv_avatar:
			String[] imageUrls = new String[] { strUserAvatarUrl };
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_index", 0);
			intent.putExtra("image_urls", imageUrls);
			startActivity(intent);
			break;
		case R.id.btn_action_comment_voice:
			setKeyboardToVoice();
			break;
		case R.id.btn_action_comment_keyboard:
			setKeyboardToText();
			break;
		// For the owner, this opens HistoryActivity1 for a result; returning with RESULT_OK
		// reloads the background through updateUserBgImage. For anyone else it shows the avatar,
		// the same way the avatar click does.
		case R.id.btn_share:
			if (bIsMe) {
				Intent intent2 = new Intent(this, HistoryActivity1.class);
				if (mUserInfo != null) {
					intent2.putExtra("user_info", mUserInfo);
				}
				startActivityForResult(intent2, INTENT_FROM_HISTORY);
			}else {
				String[] imageUrls_1 = new String[] { strUserAvatarUrl };
				Intent intent_1 = new Intent(this, ImagePagerActivity.class);
				intent_1.putExtra("image_index", 0);
				intent_1.putExtra("image_urls", imageUrls_1);
				startActivity(intent_1);
			}
			break;
		case R.id.btn_account_setting:
			// This local token and tokenExpired are declared in the switch block. The later "token
			// =" assignments in other cases therefore write these locals, not the token field.
			String token = settings.getString("token", "");
			boolean tokenExpired = settings.getBoolean("token_expired", false);
			if (!token.equals("") && !tokenExpired) {
				Intent dIntent = new Intent(this, AccountSetting.class);
				startActivity(dIntent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,
						R.anim.slide_rigth_to_left_out);
			} else {
				Intent dIntent = new Intent(this, LoginActivity.class);
				startActivity(dIntent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			break;
		case R.id.btn_message:
			Intent dIntent = new Intent(this, FriendsMsgsActivity.class);
			dIntent.putExtra("get_type", 0);
			dIntent.putExtra("get_class", 1);
			startActivity(dIntent);
			break;
		case R.id.btn_essay_pen:
			Intent newIntent = new Intent(this, PostEssayActivity.class);
			startActivity(newIntent);
			break;
		case R.id.btn_send_letter:
			// The message screen opens only with a loaded user info that has a name and a non-zero
			// id. Without a valid login, the login screen opens instead.
			token = settings.getString("token", "");
			tokenExpired = settings.getBoolean("token_expired", false);
			if (!token.equals("") && !tokenExpired) {
				if (mUserInfo != null && mUserInfo.getUser_name() != null && !mUserInfo.getUser_name().equals("") && mUserInfo.getUser_id()!=0) {
					User user = new User();
					user.setUser_name(mUserInfo.getUser_name());
					user.setUser_id(mUserInfo.getUser_id());
					Intent newIntent1 = new Intent(this, PrivateDetailActivity.class);
					newIntent1.putExtra("user", user);
					startActivity(newIntent1);
				}
			} else {
				Intent dIntent_1 = new Intent(this, LoginActivity.class);
				startActivity(dIntent_1);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			break;
		case R.id.iv_head_background:
			// Only the owner can change the background, and only with a stored token. The actual
			// choice is made by the rise-up dialog from SelectPhoto.
			if (bIsMe) {
				String token2 = settings.getString("token", "");
				if (token2.equals("")) {
					Intent dIntent_2 = new Intent(this, LoginActivity.class);
					startActivity(dIntent_2);
				} else {
					SelectPhoto.getRiseUpDialog(this, 3);
				}

			}
			break;
		case R.id.tv_attention:
			// Integer.parseInt throws on a non-numeric strUserId. The empty check guards only
			// against "".
			if (strUserId != null && !strUserId.equals("")) {
				Intent aIntent = new Intent(HistoryActivity2.this, MyInfoDetailActivity.class);
				aIntent.putExtra("index", 0);
				// Extra "index" 0 is used for the follow count and 2 for the fans count;
				// MyInfoDetailActivity reads both extras.
				aIntent.putExtra("userId", Integer.parseInt(strUserId));
				startActivity(aIntent);
			}
			break;
		case R.id.tv_fans:
			if (strUserId != null && !strUserId.equals("")) {
				Intent fIntent = new Intent(HistoryActivity2.this, MyInfoDetailActivity.class);
				fIntent.putExtra("index", 2);
				fIntent.putExtra("userId", Integer.parseInt(strUserId));
				startActivity(fIntent);
			}
			break;
		case R.id.tv_city:
			// When no city is known, the owner is sent to account settings and a visitor is
			// offered a reminder. A known city opens LocalFriendsActivity with its name and id.
			if (mUserInfo == null) {
				break;
			}
			if (mUserInfo.getCity() == null|| mUserInfo.getCity().equals("")) {
				if (bIsMe) {
					Intent cIntent = new Intent(this, AccountSetting.class);
					startActivity(cIntent);
					overridePendingTransition(R.anim.slide_rigth_to_left_in,
							R.anim.slide_rigth_to_left_out);
				} else {
					readToRemindCity();
				}
			} else {
				Intent cIntent = new Intent(this, LocalFriendsActivity.class);
				cIntent.putExtra("city_name", mUserInfo.getCity());
				cIntent.putExtra("city_id", mUserInfo.getCity_id());
				startActivity(cIntent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,
						R.anim.slide_rigth_to_left_out);
			}
			break;
		// The four tab labels each call resetTab with their own index 0 to 3, matching the cases
		// in resetTab and loadListData.
		case R.id.tv_tab_shuo_shuo:
			resetTab(0);
			break;
		case R.id.tv_tab_scan:
			resetTab(1);
			break;
		case R.id.tv_tab_pic:
			resetTab(2);
			break;
		case R.id.tv_tab_auth:
			resetTab(3);
			break;
		case R.id.tv_private_barcode:
			Toast.makeText(this,"请求相关api",3000).show();
			break;
		case R.id.btn_post_essay:
			token = settings.getString("token", "");
			tokenExpired = settings.getBoolean("token_expired", false);
			if (!token.equals("") && !tokenExpired) {
				Intent niIntent = new Intent(this, PostEssayActivity.class);
				startActivity(niIntent);
			} else {
				Intent dIntent_1 = new Intent(this, LoginActivity.class);
				startActivity(dIntent_1);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			
			break;
		case R.id.tv_catalog:
			Intent cIntent = new Intent(this, HistoryActivity1.class);
			if (mUserInfo != null) {
				cIntent.putExtra("user_info", mUserInfo);
			}
			startActivityForResult(cIntent, INTENT_FROM_HISTORY);
			break;
		case R.id.ll_photo:
			// The photo strip and its three images all open MyPhotoActivity for
			// REQUEST_CODE_UPDATE_MY_PHOTO. Its result reloads both multi requests so counts and
			// previews refresh.
			if (strUserId != null && !strUserId.equals("")) {
				Intent aIntent = new Intent(HistoryActivity2.this,	MyPhotoActivity.class);
				aIntent.putExtra("user_id", strUserId);
				startActivityForResult(aIntent,REQUEST_CODE_UPDATE_MY_PHOTO); // 进入照片界面
			}
			break;
		case R.id.iv_photo_1:
			if (strUserId != null && !strUserId.equals("")) {
				Intent aIntent = new Intent(HistoryActivity2.this,	MyPhotoActivity.class);
				aIntent.putExtra("user_id", strUserId);
				startActivityForResult(aIntent,REQUEST_CODE_UPDATE_MY_PHOTO); // 进入照片界面
			}
			break;
		case R.id.iv_photo_2:
			if (strUserId != null && !strUserId.equals("")) {
				Intent aIntent = new Intent(HistoryActivity2.this,	MyPhotoActivity.class);
				aIntent.putExtra("user_id", strUserId);
				startActivityForResult(aIntent,REQUEST_CODE_UPDATE_MY_PHOTO); // 进入照片界面
			}
			break;
		case R.id.iv_photo_3:
			if (strUserId != null && !strUserId.equals("")) {
				Intent aIntent = new Intent(HistoryActivity2.this,	MyPhotoActivity.class);
				aIntent.putExtra("user_id", strUserId);
				startActivityForResult(aIntent,REQUEST_CODE_UPDATE_MY_PHOTO); // 进入照片界面
			}
			break;
		case R.id.btn_photo_remind:
			// The owner goes to their own photos with a slide animation, while a visitor is asked
			// whether to send a reminder.
			if (bIsMe) {
				if (strUserId != null && !strUserId.equals("")) {
					Intent ntent = new Intent(HistoryActivity2.this,MyPhotoActivity.class);
					ntent.putExtra("user_id", strUserId);
					startActivityForResult(ntent,REQUEST_CODE_UPDATE_MY_PHOTO); // 进入照片界面
					overridePendingTransition(R.anim.slide_rigth_to_left_in,
							R.anim.slide_rigth_to_left_out);
				}
			} else {
				readToRemindPhoto();
			}
			break;
		case R.id.ll_fav:
			if (strUserId != null && !strUserId.equals("")) {
				Intent aIntent = new Intent(HistoryActivity2.this,	MyFavActivity.class);
				aIntent.putExtra("user_id", strUserId);
				startActivity(aIntent);
			}
			break;
		case R.id.iv_fav_1:
			if (strUserId != null && !strUserId.equals("")) {
				Intent aIntent = new Intent(HistoryActivity2.this,	MyFavActivity.class);
				aIntent.putExtra("user_id", strUserId);
				startActivity(aIntent);
			}
			break;
		case R.id.iv_fav_2:
			if (strUserId != null && !strUserId.equals("")) {
				Intent aIntent = new Intent(HistoryActivity2.this,	MyFavActivity.class);
				aIntent.putExtra("user_id", strUserId);
				startActivity(aIntent);
			}
			break;
		case R.id.iv_fav_3:
			if (strUserId != null && !strUserId.equals("")) {
				Intent aIntent = new Intent(HistoryActivity2.this,	MyFavActivity.class);
				aIntent.putExtra("user_id", strUserId);
				startActivity(aIntent);
			}
			break;
		case R.id.btn_fav_remind:
			// For the owner this case does nothing, and bindFavData hides the button for the owner
			// anyway.
			if (!bIsMe) {
				readToRemindFav();
			}
			break;
		// Opens the full collection list for the shown user. The header shows only the collections
		// returned with the profile details.
		case R.id.rl_more_cols:
			Intent gIntent = new Intent(this,MyColActivity.class);
			gIntent.putExtra("user_id", strUserId);
			startActivity(gIntent);
			break;
		case R.id.tv_create_cols:
			final Dialog dialog2 = new CreateColDialog(this,R.style.dialog);
			dialog2.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Asks the viewer to confirm before anything is sent. On confirm it starts SendMessageTask
	 * with message type 1001. readToRemindFav and readToRemindCity follow the same pattern with
	 * types 1002 and 1003, and readToRemindCity uses its own message text.
	 */
	private void readToRemindPhoto() {
		String title = this.getString(R.string.dialog_builder_title_tip);
		String msg = this.getString(R.string.dialog_builder_msg_remind_him);
		String positive = this
				.getString(R.string.dialog_builder_positive_remind_him);
		String negative = this.getString(R.string.dialog_builder_negative_cancel);
		DialogUtil.showInfoDialog(this, title, msg, positive, negative,
				new DialogUtil.OnClickMyDialogListener() {

					@Override
					public void onClickMyDialogListener() {
						// The type is the only thing that tells the three reminders apart in
						// SendMessageTask, and its success toast accepts exactly these three
						// values.
						SendMessageTask task = new SendMessageTask(1001);
						task.execute();
					}
				});
	}

	private void readToRemindFav() {
		String title = this.getString(R.string.dialog_builder_title_tip);
		String msg = this.getString(R.string.dialog_builder_msg_remind_him);
		String positive = this
				.getString(R.string.dialog_builder_positive_remind_him);
		String negative = this.getString(R.string.dialog_builder_negative_cancel);
		DialogUtil.showInfoDialog(this, title, msg, positive, negative,
				new DialogUtil.OnClickMyDialogListener() {

					@Override
					public void onClickMyDialogListener() {
						SendMessageTask task = new SendMessageTask(1002);
						task.execute();
					}
				});
	}

	private void readToRemindCity() {
		String title = this.getString(R.string.dialog_builder_title_tip);
		String msg = this.getString(R.string.dialog_builder_msg_remind_city);
		String positive = this
				.getString(R.string.dialog_builder_positive_remind_him);
		String negative = this.getString(R.string.dialog_builder_negative_cancel);
		DialogUtil.showInfoDialog(this, title, msg, positive, negative,
				new DialogUtil.OnClickMyDialogListener() {

					@Override
					public void onClickMyDialogListener() {
						SendMessageTask task = new SendMessageTask(1003);
						task.execute();
					}
				});
	}

	/**
	 * Created during activity construction on the main thread, so every posted message runs there.
	 * All background methods report through it, and it is the only place that writes their results
	 * into the lists and views.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The tip row is hidden for every message kind before dispatch.
			llTip.setVisibility(View.GONE);
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				// arg2 equal to 2 additionally clears the thread queue and stops the list's
				// loading state. Other timeouts only show the dialog.
				if (msg.arg2 == 2) {
					llTip.setVisibility(View.GONE);
					threadList.clear();
					lvContent.setLoadAble();
					lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE,	false);
					lvContent.refreshComplete();
				}
				TimeoutErrorDialog.showTimeoutError(HistoryActivity2.this);
				break;
			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(HistoryActivity2.this, R.string.tips, R.string.response_data_error);
				break;
			case ERRORS: // 请求出错
				if (msg.arg2 == 2) {
					llTip.setVisibility(View.GONE);
					threadList.clear();
					lvContent.setLoadAble();
					lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE,	false);
					lvContent.refreshComplete();
				}
				// ERRORS can arrive without an object, as from followUserFromServer and the delete
				// exception path. Any failure while showing the struct, including a cast failure,
				// is swallowed.
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(HistoryActivity2.this, struct);
					}
				} catch (Exception e) {
				}
				break;
			/****************************** 以下为对内容的处理 ********************************************/
			case Like_ESSAY_SUCCESS:
				// arg1 is the essay index and arg2 is the action type from isLike: 1 means a like
				// was added, anything else means one was removed.
				int postion = msg.arg1;
				int actionType = msg.arg2;
				if (mListData.getEssays().get(postion) != null) {
					String userId = settings.getString("user_id", "");
					String userName = settings.getString("username", "");
					ArrayList<User> likeUsers = mListData.getEssays()
							.get(postion).getLike_users();
					// Updates the essay in place instead of refetching. For example, like_num 4
					// becomes 5 and the current user is appended to like_users, creating that list
					// if it was null.
					if (actionType == 1) {
						mListData.getEssays().get(postion)
								.setLike_num(mListData.getEssays().get(postion)
										.getLike_num() + 1);
						User user = new User();
						user.setUser_id(Integer.valueOf(userId));
						user.setUser_name(userName);
						if (likeUsers == null) {
							likeUsers = new ArrayList<User>();
							mListData.getEssays().get(postion).setLike_users(likeUsers);
						}
						likeUsers.add(user);
					} else {
						mListData.getEssays().get(postion)
								.setLike_num(mListData.getEssays().get(postion)
										.getLike_num() - 1);
						if (likeUsers != null) {
							for (int i = 0; i < likeUsers.size(); i++) {
								if (likeUsers.get(i).getUser_id() == Integer.valueOf(userId)) {
									likeUsers.remove(i);
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case COMMENT_ESSAY_SUCCESS: {
				// The object is the sent text. The new comment is built locally from stored
				// user_id and username and appended to essay actPos, so no reload is needed.
				if (msg.obj != null) {
					edtComment.setText("");
					Toast.makeText(HistoryActivity2.this,getString(R.string.comment_success),	Toast.LENGTH_SHORT).show();
					String content = (String) msg.obj;
					String userId = settings.getString("user_id", "");
					String userName = settings.getString("username", "");
					User user = new User();
					user.setUser_id(Integer.valueOf(userId));
					user.setUser_name(userName);

					// "001" is the comment_type used for text comments; the voice handler uses
					// "100".
					Comment comment = new Comment();
					comment.setUser_info(user);
					comment.setComment_type("001");
					// The reply target is read from the same actPos and commentPos the request
					// used. Those indexes must still point at the same essay and review.
					if (bFromComment) {
						User toUser = mListData.getEssays()
								.get(actPos).getReviews()
								.get(commentPos)
								.getUser_info();
						if (toUser != null) {
							comment.setTo_user_info(toUser);
						}
					}
					comment.setComment_content(content + "");
					// The essay's reviews list must already exist. getReviews is called without a
					// null check.
					mListData.getEssays().get(actPos)
							.getReviews().add(comment);
					adapter.notifyDataSetChanged();
				}
			}
				break;
			case WHAT_DID_REFRESH_ESSAY: {
				// A refresh replaces the essay list. A page shorter than the 10 requested means
				// there are no more pages. The last essay's id becomes strBeginId, the cursor for
				// the next page.
				if (msg.obj != null) {
					ArrayList<Essay> essays = (ArrayList<Essay>) msg.obj;
					mListData.getEssays().clear();
					// For example, 7 essays set NO_MORE, while exactly 10 keep LOADING so the
					// footer may fetch again.
					if (essays.size() < 10) {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
						mListDataStatus[0] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
					} else {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
						mListDataStatus[0] = UserInfoPullListView.LOAD_STATUS_LOADING;
					}
					// Only the last item sets strBeginId, so the cursor always points at the
					// oldest essay received.
					for (int i = 0; i < essays.size(); i++) {
						Essay essay = essays.get(i);
						if (i == essays.size() - 1) {
							strBeginId = essay.getId();
						}
						mListData.getEssays().add(essay);
					}
				} else {
					// refreshEssay turns an empty page into null. This branch marks the end of the
					// list but keeps the old essays.
					lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
					mListDataStatus[0] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
				}
				adapter.notifyDataSetChanged();
				lvContent.refreshComplete();
			}
				break;
			case WHAT_DID_MORE_ESSAY: {
				// Same as the refresh case except the list is not cleared first, so the new page
				// is appended after the current essays.
				if (msg.obj != null) {
					ArrayList<Essay> essays = (ArrayList<Essay>) msg.obj;
					if (essays.size() < 10) {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
						mListDataStatus[0] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
					} else {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
						mListDataStatus[0] = UserInfoPullListView.LOAD_STATUS_LOADING;
					}
					for (int i = 0; i < essays.size(); i++) {
						Essay essay = essays.get(i);
						if (i == essays.size() - 1) {
							strBeginId = essay.getId();
						}
						mListData.getEssays().add(essay);
					}
				} else {
					lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
					mListDataStatus[0] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
				}
				adapter.notifyDataSetChanged();
				lvContent.refreshComplete();
			}
				break;
			case MESSAGE_GET_USER_COUNT: {
				if (msg.obj != null) {
					UserCount userCount = (UserCount) msg.obj;
					// The follow and fan counts are written as a label plus a space and the
					// number. The photo and like counts are wrapped in parentheses.
					tvAttentionNum.setText(getString(R.string.attention) + " "
							+ userCount.getCount_follow());
					tvFansNum.setText(getString(R.string.fans) + " "
							+ userCount.getCount_fans());
					tvPhotoNum.setText("(" +userCount.getCount_photo() + ")");
					tvFavNum.setText("("+ userCount.getCount_like() + ")");
				}
			}
				break;
			case MESSAGE_GET_USER_INFO: {
				if (msg.obj != null) {
					// Stores the user info for later clicks, such as the city, the private message
					// and the follow buttons.
					mUserInfo = (UserInfo) msg.obj;
					tvUserName.setText(mUserInfo.getUser_name() + "");
					tvUserSignature.setText(mUserInfo.getSignature());
					// The server sends relative image paths, and prefixing the host makes them
					// loadable by ImageLoader.
					strUserAvatarUrl = "http://www.app.example/" + mUserInfo.getUser_avatar();
					strUserBgUrl = "http://www.app.example/" + mUserInfo.getBg_img_mobile();

					int userAge = mUserInfo.getAge();
					// An age of 0 is treated as unknown and hides the age label.
					if (userAge == 0) {
						tvUserAge.setVisibility(View.GONE);
					} else {
						tvUserAge.setVisibility(View.VISIBLE);
						tvUserAge.setText(userAge + "");
					}

					if (mUserInfo.getDistance() != null && !mUserInfo.getDistance().equals("")) {
						tvLocation.setText(mUserInfo.getDistance() + "");
					} else {
						tvLocation.setText(getString(R.string.unknown_distance)+ "");
					}
					if (mUserInfo.getLast_time_str() != null	&& !mUserInfo.getLast_time_str().equals("")) {
						tvLocationTime.setText(mUserInfo.getLast_time_str()	+ "");
					} else {
						tvLocationTime.setText("");
					}
					if (mUserInfo.getDevice_name() != null	&& !mUserInfo.getDevice_name().equals("")) {
						tvPhoneModel.setText(mUserInfo.getDevice_name()+ "");
					}else {
						tvPhoneModel.setText("");
					}
					if (mUserInfo.getCity() != null	&& !mUserInfo.getCity().equals("")) {
						String city = mUserInfo.getCity();
						tvCity.setText(city + "");
					} else {
						tvCity.setText(getString(R.string.unknown_city) + "");
					}
					int gender = mUserInfo.getGender();
					// A gender of 0 shows icon_action_male, 1 shows icon_action_female, and any
					// other value hides the icon and clears its background.
					if (gender == 0) {
						ivUserGender.setVisibility(View.VISIBLE);
						ivUserGender.setBackgroundResource(R.drawable.icon_action_male);
					} else if (gender == 1) {
						ivUserGender.setVisibility(View.VISIBLE);
						ivUserGender.setBackgroundResource(R.drawable.icon_action_female);
					} else {
						ivUserGender.setVisibility(View.GONE);
						ivUserGender.setBackgroundResource(0);
					}
					// The follow button is hidden for the owner, so follow state is read only for
					// other users. A followed value of "1" means already following; null or
					// anything else means not following.
					if (!bIsMe) {
						String follow = mUserInfo.getFollowed();
						if (follow != null) {
							if (follow.equals("1")) {
								tvAttention.setText(getString(R.string.title_text_cancel_attention));
								bAttention = true;
							} else {
								tvAttention.setText(getString(R.string.title_text_add_attention));
								bAttention = false;
							}
						} else {
							tvAttention.setText(getString(R.string.title_text_add_attention));
							bAttention = false;
						}
					}
					// 设置认证信息
					int vLevel = mUserInfo.getV_level();
					String vName = mUserInfo.getV_name();
					// The verification label shows only with a positive level and a non-empty
					// name.
					if (vLevel > 0 && vName != null && !vName.equals("")) {
						tvUserAuth.setVisibility(View.VISIBLE);
						tvUserAuth.setText(vName);
					}else {
						tvUserAuth.setVisibility(View.GONE);
					}
					// This must come after both URLs are set above, because updateUserImage calls
					// equals on them.
					updateUserImage();
				}
			}
				break;
			case MESSAGE_FORROW_USER: {
				// 3 means a follow succeeded and 4 means an unfollow succeeded. Any other value
				// changes nothing.
				int followType = msg.arg1;
				if (followType == 3) {
					Toast.makeText(HistoryActivity2.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
					bAttention = true;
					tvAttention.setText(getString(R.string.title_text_cancel_attention));
				} else if (followType == 4) {
					Toast.makeText(HistoryActivity2.this, R.string.cancel_attention_success,	Toast.LENGTH_SHORT).show();
					bAttention = false;
					tvAttention.setText(getString(R.string.title_text_add_attention));
				}
			}
				break;
			case MESSAGE_ENABLE_COMMENT:
				// Reopens the comment gate closed in onClick.
				if (!bComment) {
					bComment = true;
				}
				break;
			case MESSAGE_ENABLE_LIKE:
				if (!bLike) {
					bLike = true;
				}
				break;
			case MESSAGE_FORROW_USER_CLICK_ABLE:
				// Re-enables the follow button disabled in onClick. It is posted after every
				// finished follow request except a response that fails to parse.
				if (tvAttention != null) {
					tvAttention.setClickable(true);
				}
				break;
			case ACTION_DELETE_SUCCESS:
				// arg1 is the index captured when the delete started, and it is removed from the
				// current essay list.
				int pos = msg.arg1;
				mListData.getEssays().remove(pos);
				adapter.notifyDataSetChanged();
				Toast.makeText(HistoryActivity2.this,getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_GET_USER_PHOTO: {
				if (msg.obj != null) {
					mPhotos = (ArrayList<Photo>) msg.obj;
					bindPhotoData(mPhotos);
				}
			}
				break;
			case MESSAGE_GET_USER_FAV: {
				if (msg.obj != null) {
					mFavs = (ArrayList<BaseItem>) msg.obj;
					bindFavData(mFavs);
				}
			}
				break;
			case MESSAGE_GET_USER_COL: {
				// Copies the collections into mCollections and rebuilds the header rows from it.
				// The label shows the total count through Utils.replayDigital.
				if (msg.obj != null) {
					ColsStruct colsStruct = (ColsStruct) msg.obj;
					ArrayList<Collection> collections = colsStruct.getData();
					// getCollections_num is the server's total, which can exceed the number of
					// rows drawn here.
					String colsNum = Utils.replayDigital(getString(R.string.look_over_all_cols), colsStruct.getCollections_num());
					tvMoreCols.setText(colsNum);
					// 重新绑定数据
					mCollections.clear();
					for (Collection col : collections) {
						mCollections.add(col);
					}
					bindColData(mCollections);
				}
			}
			break;
			case MESSAGE_UPLOAD_USER_BG: {
				// Runs only after a successful background upload, and only while the uploaded
				// bitmap is still held.
				if (bmpUserBg != null) {
					ArrayList<UserBg> bgs = (ArrayList<UserBg>) msg.obj;
					if (bgs != null && bgs.size() > 0) {
						String userBgUri = bgs.get(0).getUser_setting_bg() ;
						if (userBgUri != null && !userBgUri.equals("")) {
							// Both the memory and the disk cache entries for the old background
							// URL are dropped before the path changes, so no stale image is served
							// for that URL.
							ImageLoader.getInstance().getMemoryCache().remove("http://www.app.example/" + mUserInfo.getBg_img_mobile());
							ImageLoader.getInstance().getDiscCache().get("http://www.app.example/" + mUserInfo.getBg_img_mobile()).delete();
							mUserInfo.setBg_img_mobile(userBgUri);
						}
					}
					
					// Shows the local bitmap at once with a fade-in animation instead of
					// downloading the new image.
					ivUserBg.setImageBitmap(bmpUserBg);
					ivUserBg.startAnimation(AnimationUtils.loadAnimation(HistoryActivity2.this, R.anim.anim_user_bg_in));
				}
			}
				break;
			case MESSAGE_COMMENT_ESSAY_BY_AUDIO:
				// The object is the server's audio list. On success the bar closes and returns to
				// text mode, and a voice comment with the returned audio path is appended to essay
				// actPos.
				if (msg.obj != null) {
					llComment.setVisibility(View.GONE);
					// setKeyboardToText toggles the soft input. The following hide call closes it
					// again if it is active.
					setKeyboardToText();
					edtComment.setText("");
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),	InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Toast.makeText(HistoryActivity2.this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
					ArrayList<Voice> voices = (ArrayList<Voice>) msg.obj;
					String audio = "";
					// An empty or null list leaves the audio path as "", but the comment is still
					// added.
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
						User toUser = mListData.getEssays().get(actPos).getReviews().get(commentPos).getUser_info();

						if (toUser != null) {
							comment.setTo_user_info(toUser);
						}
					}
					comment.setComment_content("");
					comment.setAudio(audio);
					// The recording is renamed to a name derived from the returned audio URL by
					// Util.toCharString. This keeps the file and lets the next recording start at
					// latter.amr.
					File oldFile = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath	+ "latter.amr");
					
					if (oldFile.exists()) {
						// The name is computed from the same host-prefixed form used for the other
						// images.
						String newFileName = Util.toCharString("http://www.app.example/" + audio);
						File newFile = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath	+ newFileName);
						oldFile.renameTo(newFile);
					}
					// The zip exists only for the upload and is removed once the upload has
					// succeeded.
					File zipFile = new File(Environment.getExternalStorageDirectory(), strUploadAudioFolderPath	+ "latter.zip");
					if (zipFile.exists()) {
						zipFile.delete();
					}
					mListData.getEssays().get(actPos).getReviews().add(comment);
					adapter.notifyDataSetChanged();
				}
				break;
			case MESSAGE_GET_MULT_LIST_DATA: {
				if (msg.obj != null) {
					// Appends all three tab lists from one combined response. Each section is used
					// only if present and its success string parses as "true".
					MultiUserListDataStruct struct = (MultiUserListDataStruct) msg.obj;
					// Boolean.parseBoolean accepts "true" in any letter case; anything else,
					// including null, counts as false.
					if (struct.getGet_user_essaylist() != null
							&& Boolean.parseBoolean(struct.getGet_user_essaylist().getSuccess())) {
						for (Essay essay : struct.getGet_user_essaylist().getEssaylist()) {
							mListData.getEssays().add(essay);
							Log.i("test3 MESSAGE_GET_MULT_LIST_DATA", "加11111");
						}
					}
					if (struct.getGetScanBarcodeList() != null
							&& Boolean.parseBoolean(struct.getGetScanBarcodeList().getSuccess())) {
						for (BarcodeInfo barcodeInfo : struct.getGetScanBarcodeList().getScanBarcodeList()) {
							mListData.getBarcodeInfos().add(barcodeInfo);
						}
					}

					if (struct.getGetCollectionsByUser() != null
							&& Boolean.parseBoolean(struct.getGetCollectionsByUser().getSuccess())) {
						for (Collection col : struct.getGetCollectionsByUser().getData()) {
							mListData.getCollections().add(col);
						}
					}
					// The adapter is forced back to tab 0 without updating nTabIndex or the tab
					// colors.
					mListData.setIndex(0);
					adapter.notifyDataSetChanged();
				}
			}
				break;
			case MESSAGE_REFRESH_BARCODE_INFO:
				if (msg.obj != null) {
					// getScanBarcodeList never returns null; on failure it returns an empty
					// struct, so this case always runs after a barcode request.
					BarcodeInfoStruct struct = (BarcodeInfoStruct) msg.obj;
					String barNum = getString(R.string.n_barcode);
					// The shown count is passed plus rejected. For example, 3 and 2 put 5 into the
					// n_barcode text.
					barNum = Utils.replayDigital(barNum, struct.getPass_nums() + struct.getReject_nums());
					tvBarcodeNum.setText(barNum);

					// 条形码信息
					ArrayList<BarcodeInfo> barcodeInfos = struct.getScanBarcodeList();
					// A refresh replaces the barcode list even when the new page is empty.
					mListData.getBarcodeInfos().clear();
					if (barcodeInfos != null && barcodeInfos.size() > 0) {
						// The offset advances by a full PAGE_NUM whatever the page size, so after
						// a refresh it is 15 and after one load-more it is 30.
						barBeginIndex = barBeginIndex + PAGE_NUM;
						if (barcodeInfos.size() < PAGE_NUM) {
							lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
							mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
						} else {
							lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
							mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_LOADING;
						}
						for (BarcodeInfo barcodeInfo : barcodeInfos) {
							mListData.getBarcodeInfos().add(barcodeInfo);
						}
					} else {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
						mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
					}
					adapter.notifyDataSetChanged();
				}
				break;

			case MESSAGE_LOAD_MORE_BARCODE_INFO:
				if (msg.obj != null) {
					// Load-more appends without clearing and uses the same status and offset rules
					// as the refresh case.
					BarcodeInfoStruct struct = (BarcodeInfoStruct) msg.obj;
					// 条形码信息
					ArrayList<BarcodeInfo> barcodeInfos = struct.getScanBarcodeList();
					if (barcodeInfos != null && barcodeInfos.size() > 0) {
						barBeginIndex = barBeginIndex + PAGE_NUM;
						if (barcodeInfos.size() < PAGE_NUM) {
							lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
							mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
						} else {
							lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
							mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_LOADING;
						}
						for (BarcodeInfo barcodeInfo : barcodeInfos) {
							mListData.getBarcodeInfos().add(barcodeInfo);
						}
					} else {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
						mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case MESSAGE_REFRESH_COL:
				// The collection refresh replaces the list. A page shorter than PAGE_NUM marks the
				// end of the list.
				if (msg.obj != null) {
					ArrayList<Collection> cols = (ArrayList<Collection>) msg.obj;
					mListData.getCollections().clear();
					// The next offset is the size of this page.
					colBeginIndex = cols.size();
					if (cols.size() < PAGE_NUM) {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
						mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
					} else {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
						mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_LOADING;
					}

					for (int i = 0; i < cols.size(); i++) {
						Collection col = cols.get(i);
						mListData.getCollections().add(col);

					}
				} else {
					lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
					mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
				}
				
				// llUserInfoDetail is shown even when no collections came back, so the tab still
				// shows its header area.
				llUserInfoDetail.setVisibility(View.VISIBLE);

				adapter.notifyDataSetChanged();
				lvContent.refreshComplete();
				break;
			case MESSAGE_LOAD_MORE_COL:
				if (msg.obj != null) {
					ArrayList<Collection> cols = (ArrayList<Collection>) msg.obj;
					// Load-more also sets the offset to this page's size, not to a running total.
					colBeginIndex = cols.size();
					if (cols.size() < PAGE_NUM) {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
						mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
					} else {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
						mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_LOADING;
					}

					for (int i = 0; i < cols.size(); i++) {
						Collection col = cols.get(i);
						mListData.getCollections().add(col);
					}
				} else {
					lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
					mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
				}
				adapter.notifyDataSetChanged();
				lvContent.refreshComplete();
				break;
			case REFRESH_ACTION_SUCCESS:
				// The feed refresh replaces actions. PAGE_NUM or more items keep the footer able
				// to load more.
				if (msg.obj != null) {
					ArrayList<CommonData> datas = (ArrayList<CommonData>) msg.obj;
					if (datas != null	&& datas.size() >= PAGE_NUM) {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
					} else {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
					}
					actions.clear();
					for (int i = 0; i < datas.size(); i++) {
						// Item times are parsed as longs; a non-numeric action_time throws here on
						// the main thread. For example, items with times 500, 400 and 300 give new
						// 500 and old 300.
						if (i == 0) {
							newActionTime = Long.parseLong(datas.get(i).getAction_time());
						}
						if (i == datas.size() - 1) {
							oldActionTime = Long.parseLong(datas.get(i).getAction_time());
						}
						actions.add(datas.get(i));
					}
					adapter.notifyDataSetChanged();
				} else {
					lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
					adapter.notifyDataSetChanged();
				}
				lvContent.refreshComplete();
				break;
			// Load-more appends to actions and moves only oldActionTime, so the next request
			// continues below the last item.
			case LOAD_MORE_ACTION_SUCCESS:
				if (msg.obj != null) {
					ArrayList<CommonData> datas = (ArrayList<CommonData>) msg.obj;
					if (datas != null && datas.size() >= PAGE_NUM) {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
					} else {
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
					}
					// The last item of this page becomes the new lower bound; newActionTime keeps
					// the value from the refresh.
					for (int i = 0; i < datas.size(); i++) {
						if (i == datas.size() - 1) {
							oldActionTime = Long.parseLong(datas.get(i).getAction_time());
						}
						actions.add(datas.get(i));
					}
					adapter.notifyDataSetChanged();
				} else {
					lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
					adapter.notifyDataSetChanged();
				}
				lvContent.refreshComplete();
				break;
			}
		}
	};

	/**
	 * Finds and wires all views. The comment bar and the top buttons belong to the activity
	 * layout, while the profile and tab views belong to an inflated header added to lvContent.
	 */
	private void initView() {
		llComment = (LinearLayout) findViewById(R.id.ll_action_comment);
		// Tapping the comment overlay hides the keyboard and the bar. The two posted runnables
		// have empty bodies.
		llComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				llComment.setVisibility(View.GONE);
				if (bIsMe) {
					btnEssayPen.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 50);
				} else {
					btnSendLetter.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 50);
				}
			}
		});
		btnMsg = (Button) findViewById(R.id.btn_message);
		llCommentSubText = (LinearLayout) findViewById(R.id.ll_action_comment_sub_text);
		llCommentSubVoice = (LinearLayout) findViewById(R.id.ll_action_comment_sub_voice);
		btnComment = (Button) findViewById(R.id.btn_action_comment_send);
		btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);
		edtComment = (EditText) findViewById(R.id.et_action_comment_content);
		btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);
		btnCommentKeyBoard = (Button) findViewById(R.id.btn_action_comment_keyboard);
		btnCommentVoiceSend = (HoldDownButton) findViewById(R.id.btn_action_comment_voice_send);
		btnSetting = (Button) findViewById(R.id.btn_account_setting);
		btnMsg.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentKeyBoard.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		// Press and hold records a voice reply. Pressing shows the recording popup, and releasing
		// dismisses it, zips latter.amr into latter.zip and uploads the zip as a review of essay
		// actPos.
		btnCommentVoiceSend.setOnHoldListener(new HoldDownButton.OnHoldListener() {
			@Override
			public void onUp(HoldDownButton holdDownButton) {
				if (recordPop != null) {
					recordPop.dismiss();
				}
				// 将录音文件压缩后上传
				String audioZipName = "latter.zip";
				// The zip path must match the one the audio success handler deletes after a
				// successful upload.
				File zipFile = new File(Environment.getExternalStorageDirectory()
						+ strUploadAudioFolderPath + audioZipName);
				ArrayList<String> audioFileNames = new ArrayList<String>();
				audioFileNames.add("latter.amr");
				// The list always holds one name here, so compression always runs before the
				// upload.
				if (audioFileNames.size() > 0) {
					Compress.zipAmrDirectory(audioFileNames, zipFile.getAbsolutePath(),
							Environment.getExternalStorageDirectory() + strUploadAudioFolderPath);
				}
				// The upload uses the current actPos, and bFromComment decides whether it replies
				// to a review.
				reviewEssayByVoice(actPos, zipFile.getAbsolutePath());
			}

			@Override
			public void onDown(HoldDownButton holdDownButton) {
				// The popup is built once and reused. It records into the same folder and file
				// name that onUp zips.
				createPopIfNeed();
				recordPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0); // 居中显示
			}
		});
		lvContent = (UserInfoPullListView) findViewById(R.id.x_list);
		llTip = (LinearLayout) findViewById(R.id.ll_tips);
		// Pull to refresh and load-more always work on the action feed, whichever tab is selected.
		lvContent.setOnRefreshListener(new UserInfoPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refreshing state is set before the request so the header stays in progress
				// until refreshComplete is called.
				lvContent.setState(UserInfoPullListView.STATE_REFRESHING);
				refreshActionList();
			}

			@Override
			public void onLoadMore() {
				Log.i("test3 onLoadMore", "......................................");
				loadMoreActionList();
			}
		});
		// Inflated with a null parent because it is handed to lvContent as a list header.
		LinearLayout headerView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.history_listview_headerview, null);
		ivAvatar = (CustomAvatarView) headerView.findViewById(R.id.iv_avatar);
		ivUserBg = (ImageView) headerView.findViewById(R.id.iv_head_background);
		ivUpdateBg = (ImageView) headerView.findViewById(R.id.iv_update_bg);
		ivUserGender = (ImageView) headerView.findViewById(R.id.iv_user_gender);
		tvUserName = (TextView) headerView.findViewById(R.id.tv_username);
		tvUserAge = (TextView) headerView.findViewById(R.id.tv_user_age);
		tvUserAuth = (TextView) headerView.findViewById(R.id.tv_user_auth);
		tvUserSignature = (TextView) headerView.findViewById(R.id.tv_user_signature);
		tvLocation = (TextView) headerView.findViewById(R.id.tv_location);
		tvLocationTime = (TextView) headerView.findViewById(R.id.tv_location_time);
		tvPhoneModel = (TextView) headerView.findViewById(R.id.tv_phone_model);
		tvAttentionNum = (TextView) headerView.findViewById(R.id.tv_attention);
		tvFansNum = (TextView) headerView.findViewById(R.id.tv_fans);
		tvCity = (TextView) headerView.findViewById(R.id.tv_city);
		tvPhotoNum = (TextView) headerView.findViewById(R.id.tv_photo_num);
		tvFav = (TextView) headerView.findViewById(R.id.tv_fav);
		tvFavNum = (TextView) headerView.findViewById(R.id.tv_fav_num);
		tvMoreCols = (TextView) headerView.findViewById(R.id.tv_more_cols);
		rlMoreCols = (RelativeLayout) headerView.findViewById(R.id.rl_more_cols);
		ivPhoto1 = (ImageView) headerView.findViewById(R.id.iv_photo_1);
		ivPhoto2 = (ImageView) headerView.findViewById(R.id.iv_photo_2);
		ivPhoto3 = (ImageView) headerView.findViewById(R.id.iv_photo_3);
		ivFav1 = (ImageView) headerView.findViewById(R.id.iv_fav_1);
		ivFav2 = (ImageView) headerView.findViewById(R.id.iv_fav_2);
		ivFav3 = (ImageView) headerView.findViewById(R.id.iv_fav_3);
		llPhoto = (LinearLayout) headerView.findViewById(R.id.ll_photo);
		llFav = (LinearLayout) headerView.findViewById(R.id.ll_fav);
		llColsContainer = (LinearLayout) headerView.findViewById(R.id.ll_cols_container);
		llPhotoTip = (LinearLayout) headerView.findViewById(R.id.ll_photo_tip);
		llFavTip = (LinearLayout) headerView.findViewById(R.id.ll_fav_tip);
		tvPhotoTip = (TextView) headerView.findViewById(R.id.tv_photo_tip);
		tvFavTip = (TextView) headerView.findViewById(R.id.tv_fav_tip);
		btnPhotoRemind = (Button) headerView.findViewById(R.id.btn_photo_remind);
		btnFavRemind = (Button) headerView.findViewById(R.id.btn_fav_remind);
		llUserInfoDetail = (LinearLayout) headerView.findViewById(R.id.ll_user_info_detail);
		rlHeaderContent = (RelativeLayout) headerView.findViewById(R.id.rlHeaderContent);
		tvCreateCol = (TextView) headerView.findViewById(R.id.tv_create_cols);
		llHeaderBarcode = (LinearLayout) headerView.findViewById(R.id.ll_barcode_header);
		tvBarcodeNum = (TextView) headerView.findViewById(R.id.tv_barcode_num);
		tvDismissBarcode = (TextView) headerView.findViewById(R.id.tv_private_barcode);
		tvCatalog = (TextView) headerView.findViewById(R.id.tv_catalog);
		ImageViewUtil.initImageView(ivAvatar, ivUserBg, ivUserGender);
		rlCursorContainer = (RelativeLayout) headerView.findViewById(R.id.rl_tab_cursor_container);
		llCursor = (LinearLayout) headerView.findViewById(R.id.ll_tab_cursor);
		tvTabShuoshuo = (TextView) headerView.findViewById(R.id.tv_tab_shuo_shuo);
		tvTabScan = (TextView) headerView.findViewById(R.id.tv_tab_scan);
		tvTabPic = (TextView) headerView.findViewById(R.id.tv_tab_pic);
		tvTabAuth = (TextView) headerView.findViewById(R.id.tv_tab_auth);
		tvTabShuoshuo.setOnClickListener(this);
		tvTabScan.setOnClickListener(this);
		tvTabPic.setOnClickListener(this);
		tvTabAuth.setOnClickListener(this);
		// Added as the first header. setHeaderView also gives lvContent the header and its content
		// area.
		lvContent.addHeaderView(headerView);
		// The third argument is the header content view, passed with the header itself.
		lvContent.setHeaderView(headerView, rlHeaderContent);
		// A second header placed under the profile header. It carries the post-essay button.
		View head2 = LayoutInflater.from(this).inflate(R.layout.header_of_history_2, null);
		btnPostEssay = (ImageButton) head2.findViewById(R.id.btn_post_essay);
		btnPostEssay.setOnClickListener(this);
		lvContent.addHeaderView(head2);
		tvAttentionNum.setOnClickListener(this);
		tvFansNum.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		btnPhotoRemind.setOnClickListener(this);
		btnFavRemind.setOnClickListener(this);
		ivUserBg.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		tvTabShuoshuo.setOnClickListener(this);
		tvTabScan.setOnClickListener(this);
		tvTabPic.setOnClickListener(this);
		tvTabAuth.setOnClickListener(this);
		tvCreateCol.setOnClickListener(this);
		tvDismissBarcode.setOnClickListener(this);
		tvCatalog.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnEssayPen = (Button) findViewById(R.id.btn_essay_pen);
		btnEssayPen.setOnClickListener(this);
		btnSendLetter = (Button) findViewById(R.id.btn_send_letter);
		btnSendLetter.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnUpPhoto = (Button) findViewById(R.id.btn_share);
		btnUpPhoto.setOnClickListener(this);
		tvAttention = (TextView) findViewById(R.id.btn_attention);
		tvAttention.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		rlMoreCols.setOnClickListener(this);
		llPhoto.setOnClickListener(this);
		llFav.setOnClickListener(this);

		// 布局完成后计算标签游标的宽度
		ViewTreeObserver vto = rlCursorContainer.getViewTreeObserver();
		// Runs once after the first layout pass, then removes itself. The cursor row width is the
		// container width minus twice its left padding, split into four slots. For example, 720
		// minus 2 × 30 gives 660, so each slot is 165.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first keeps later layout passes from resizing the cursor
				// again.
				rlCursorContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				nTabCursorWidth = rlCursorContainer.getWidth() - rlCursorContainer.getPaddingLeft() * 2;
				// The new width takes effect at the next layout. startCursorAnim reads it through
				// llCursor.getWidth.
				llCursor.getLayoutParams().width = nTabCursorWidth / 4;
				llCursor.setPadding(mDensityUtil.dip2px(21), 0, mDensityUtil.dip2px(21), 0);
			}
		});
	}
	
	/**
	 * Prepares per-tab state, image options, the data holders and the adapter. It needs the views
	 * from initView and the bIsMe flag from onCreate.
	 */
	private void initData() {
		// One saved status per tab 0 to 3, all starting at 0.
		mListDataStatus = new int[4];
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int width = mDisplay.getWidth();
		// The image size class comes from the current display width and is reused for every
		// collection request.
		colImgSizeType = Utils.getImgSizeType(width);

		/** 根据是否是自己修改好友图片 **/
		lvContent.setbIsMe(bIsMe, ivUpdateBg);

		/** 绑定基础数据 **/
		if (bIsMe) {
			settings.getString("username", "");
			btnUpPhoto.setVisibility(View.GONE);
			tvAttention.setVisibility(View.GONE);
			btnSetting.setVisibility(View.GONE);
			tvFav.setText(getString(R.string.my_fav_2));
		} else {
			if (mUser != null) {
				mUser.getUser_name();
			}
			btnUpPhoto.setVisibility(View.GONE);
			tvAttention.setVisibility(View.VISIBLE);
			btnSetting.setVisibility(View.GONE);
			tvFav.setText(getString(R.string.he_fav_2));
			
			// A type extra of 2 opens the bottom dialog as soon as another user's page is shown.
			if (nType == 2) {
				getRiseUpDialog(this);
			}
		}

		app = (MyApplication) getApplication();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// RGB_565 stores each pixel in 2 bytes instead of 4. Images are cached both in memory and
		// on disk.
		mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
		// All three lists start empty and belong to mListData for the life of the activity, so the
		// handler only adds to or clears them.
		mListData = new UserInfoListData();
		mListData.setIndex(0);
		mListData.setEssays(new ArrayList<Essay>());
		mListData.setBarcodeInfos(new ArrayList<BarcodeInfo>());
		mListData.setCollections(new ArrayList<Collection>());
		mListData.setAuthUrl("http://www.baidu.com");

		// actions is the only list given to the adapter directly. The feed handlers change this
		// same instance, so notifyDataSetChanged picks up the changes.
		actions = new ArrayList<CommonData>();
		adapter = new HistoryListAdapter(this, lvContent);
		adapter.setDatas(actions);
		lvContent.setAdapter(adapter);

	}

	// 查看当前的东西是否已经赞
	private int isLike(ArrayList<User> users) {
		// Returns 1 (add a like) when the stored user is not in the list and 0 (cancel) when
		// present. For example, user_id "42" with liker ids 7 and 42 returns 0. An empty list or
		// an empty stored id returns 1.
		int likeResult = 1;
		if (users != null && users.size() != 0) {
			SharedPreferences settings = getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			String userId = settings.getString("user_id", "");
			for (User user : users) {
				Log.i("test like user id", userId + "");
				if (!userId.equals("") && user.getUser_id() == Integer.parseInt(userId)) {
					likeResult = 0;
					break;
				}
			}
		} else {
			Log.i("test 空的", "isLike");
		}
		return likeResult;
	}

	/**
	 * Sends the like or unlike on a new thread. The action type chosen from the current likers
	 * goes back in arg2, so the handler applies the same direction to the local counts.
	 */
	private void likeEssay(final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = settings.getString("token", "");
				// Reads the essay from mListData on the background thread, at the position the
				// user tapped.
				String targetId = mListData.getEssays().get(position).getId();
				int targetType = 2;
				// Target type 2 is also used by the review and delete requests for essays.
				int actionType = isLike(mListData.getEssays().get(position).getLike_users()); // 默认是点赞
				String response = HttpUrlConnectionUtils
						.get("https://api.app.example/rest/index.php"
								+ "?ac=user_action_like&token="
								+ token
								+ "&target_id="
								+ targetId
								+ "&target_type="
								+ targetType
								+ "&action_type=" + actionType, "");
				// HttpUrlConnectionUtils signals failure with "" or "connection_timed_out", and
				// every request method here checks for both.
				if (!response.equals("")&& !response.equals("connection_timed_out")) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct struct = mapper.readValue(response,BaseStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						if (success) {
							Message msg = mUIHandler.obtainMessage(Like_ESSAY_SUCCESS);
							msg.arg1 = position;
							// arg2 carries the action type so the handler adds or removes the like
							// to match what was sent.
							msg.arg2 = actionType;
							msg.sendToTarget();
						} else {
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
							msg.sendToTarget();
						}
						// Each outcome, including parse errors and timeouts, reopens bLike one
						// second later.
						Message msg = mUIHandler.obtainMessage(MESSAGE_ENABLE_LIKE);
						mUIHandler.sendMessageDelayed(msg, 1000);
					} catch (JsonParseException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessageDelayed(MESSAGE_ENABLE_LIKE, 1000);
					} catch (JsonMappingException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessageDelayed(MESSAGE_ENABLE_LIKE, 1000);
					} catch (IOException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessageDelayed(MESSAGE_ENABLE_LIKE, 1000);
					}
				} else {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					Message msg2 = mUIHandler.obtainMessage(MESSAGE_ENABLE_LIKE);
					mUIHandler.sendMessageDelayed(msg2, 1000);
				}
			}
		}).start();
	}

	/**
	 * Posts a text review as JSON on a new thread. On success the sent text is returned in the
	 * message object so the handler can append it locally.
	 */
	private void reviewEssay(final int position, final String content,final int rtype) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = settings.getString("token", "");
				String response = "";
				int targetType = 2;
				// The target is the essay id, or "essayId-commentId" when replying to a review;
				// for example essay "88" and comment 5 give "88-5".
				String targetId = mListData.getEssays().get(position).getId();

				// bFromComment and commentPos are read when the thread runs, so a click that
				// changes them before then changes the target.
				if (bFromComment) {
					int commentId = mListData.getEssays().get(position)
							.getReviews().get(commentPos).getComment_id();
					targetId = targetId + "-" + commentId;
				}
				
				UserActionReviewPar userActionReviewPar=new UserActionReviewPar();
				userActionReviewPar.setToken(token);
				userActionReviewPar.setTarget_type(targetType);
				userActionReviewPar.setTarget_id(targetId);
				userActionReviewPar.setContent(content);
				String data=JsonUtils.genJson(userActionReviewPar);
				String url = "https://api.app.example/rest/index.php" + "?ac=user_action_review";
				// An IOException leaves the response as "", which takes the timeout branch.
				try {
					response=HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Parse failures still reopen the comment gate one second later.
				if (!response.equals("") && !response.equals("connection_timed_out")) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct struct = mapper.readValue(response, BaseStruct.class);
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
						Message msg = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
						mUIHandler.sendMessageDelayed(msg, 1000);
					} catch (JsonParseException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessageDelayed(MESSAGE_ENABLE_COMMENT, 1000);
					} catch (JsonMappingException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessageDelayed(MESSAGE_ENABLE_COMMENT, 1000);
					} catch (IOException e) {
						e.printStackTrace();
						mUIHandler.sendEmptyMessageDelayed(MESSAGE_ENABLE_COMMENT, 1000);
					}
				} else {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					Message msg2 = mUIHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
					mUIHandler.sendMessageDelayed(msg2, 1000);
				}
			}
		}).start();
	}

	/**
	 * Uploads the zipped recording as a multipart request. Device and version fields are sent as
	 * form fields beside token, target type and target id, and the file goes in the "attachment"
	 * part.
	 */
	private void reviewEssayByVoice(final int position, final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = settings.getString("token", "");
				// These device fields come from static values on MyApplication at the moment the
				// thread runs.
				Map<String, String> userActionReviewPar = new HashMap<String, String>();
				userActionReviewPar.put("api_ver", MyApplication.api_ver);
				userActionReviewPar.put("device_type", "android");
				userActionReviewPar.put("device_id", MyApplication.deviceId);
				userActionReviewPar.put("push_token", MyApplication.pushToken);
				userActionReviewPar.put("online", MyApplication.nOnline + "");
				userActionReviewPar.put("device_resolution",
						MyApplication.screenWidth + "_"	+ MyApplication.screenHeight);	

				int targetType = 2;
				String targetId = mListData.getEssays().get(position).getId();
				targetId = mListData.getEssays().get(position).getId();

				// The reply target uses the same "essayId-commentId" form as the text path.
				if (bFromComment) {
					int commentId = mListData.getEssays().get(position)
							.getReviews().get(commentPos).getComment_id();
					targetId = targetId + "-" + commentId;
				}
				
				userActionReviewPar.put("token", token);
				userActionReviewPar.put("target_type", targetType + "");
				userActionReviewPar.put("target_id", targetId);

				String url = "https://api.app.example/rest/index.php" + "?ac=user_action_review";
				// On success the handler receives the server's audio list. Failures post ERRORS or
				// CONNECTION_TIME_OUT, and parse errors post nothing.
				String response = new ImageUpload().postZip(url,	userActionReviewPar, filePath, "attachment");
				if (!response.equals("") && !response.equals("connection_timed_out")) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						ReviewbyVoiceStruct struct = mapper.readValue(response,	ReviewbyVoiceStruct.class);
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
				} else {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Header preview data, kept apart from the tab lists in mListData.
	 */
	private ArrayList<Collection> mCollections = new ArrayList<Collection>();
	private ArrayList<Photo> mPhotos = new ArrayList<Photo>();
	private ArrayList<BaseItem> mFavs = new ArrayList<BaseItem>();

	/**
	 * Shows the empty-photo tip, with owner or visitor text and button style, when there are no
	 * photos, then loads up to the first three photos into the three preview images. Callers in
	 * this class pass only non-null lists.
	 */
	private void bindPhotoData(ArrayList<Photo> photos) {
		if (photos == null || photos.size() == 0) {
			llPhotoTip.setVisibility(View.VISIBLE);
			if (bIsMe) {
				tvPhotoTip.setText(getString(R.string.my_user_info_photo_no_record));
				btnPhotoRemind.setBackgroundResource(R.drawable.btn_remind_him_1_selector); // 绑定背景
			} else {
				tvPhotoTip.setText(getString(R.string.other_user_info_photo_no_record));
				btnPhotoRemind.setBackgroundResource(R.drawable.btn_remind_him_selector); // 绑定背景
			}
		} else {
			llPhotoTip.setVisibility(View.GONE);
		}

		// 绑定数据
		for (int i = 0; i < photos.size(); i++) {
			// Only three preview slots exist, so the loop stops after index 2. With fewer photos,
			// the remaining images keep whatever they showed before.
			if (i > 2) {
				break;
			}

			ImageView ivPhoto;
			switch (i) {
			case 0:
				ivPhoto = ivPhoto1;
				break;
			case 1:
				ivPhoto = ivPhoto2;
				break;
			case 2:
				ivPhoto = ivPhoto3;
				break;
			default:
				ivPhoto = null;
				break;
			}

			if (ivPhoto == null) {
				break;
			}
			
			Photo photo = photos.get(i);
			// Photo paths are always relative here, so the host is always prefixed.
			String imageUri = "http://www.app.example/" + photo.getImage();

			ImageLoader.getInstance().displayImage(imageUri, ivPhoto, mDisOptions);
			ivPhoto.setOnClickListener(this);
		}
	}

	/**
	 * Same layout as bindPhotoData for favorites. The empty tip hides the remind button for the
	 * owner and shows it for visitors. Each preview uses the first image's thumbnail of each item.
	 */
	private void bindFavData(ArrayList<BaseItem> favs) {
		if (favs == null || favs.size() == 0) {
			llFavTip.setVisibility(View.VISIBLE);
			if (bIsMe) {
				tvFavTip.setText(getString(R.string.my_user_info_fav_no_record));
				btnFavRemind.setVisibility(View.GONE);
			} else {
				tvFavTip.setText(getString(R.string.other_user_info_fav_no_record));
				btnFavRemind.setVisibility(View.VISIBLE);
			}
		} else {
			llFavTip.setVisibility(View.GONE);
		}

		// Up to three favorites are drawn; the rest are reached through MyFavActivity.
		for (int i = 0; i < favs.size(); i++) {
			if (i > 2) {
				break;
			}
			ImageView ivFav;
			switch (i) {
			case 0:
				ivFav = ivFav1;
				break;
			case 1:
				ivFav = ivFav2;
				break;
			case 2:
				ivFav = ivFav3;
				break;
			default:
				ivFav = null;
				break;
			}
			if (ivFav == null) {
				break;
			}
			BaseItem baseItem = favs.get(i);
			// Each favorite must have at least one image with a thumbnail. Absolute http URLs are
			// kept and relative ones get the host prefix.
			String imageUri = baseItem.getItem_image().get(0).getThumb();
			if (!imageUri.startsWith("http")) {
				imageUri = "http://www.app.example/" + imageUri;
			}

			ImageLoader.getInstance().displayImage(imageUri, ivFav, mDisOptions);
			ivFav.setOnClickListener(this);
		}
	}

	/**
	 * Rebuilds the collections area from scratch, with one inflated row for every collection in
	 * the list. An empty list hides the container and both "more" controls.
	 */
	private void bindColData(ArrayList<Collection> cols) {
		// Removing the old rows first keeps repeated calls from stacking duplicates.
		llColsContainer.removeAllViews();
		if (cols.size() == 0) {
			llColsContainer.setVisibility(View.GONE);
			tvMoreCols.setVisibility(View.GONE);
			rlMoreCols.setVisibility(View.GONE);
		} else {
			llColsContainer.setVisibility(View.VISIBLE);
			tvMoreCols.setVisibility(View.VISIBLE);
			rlMoreCols.setVisibility(View.VISIBLE);
		}
		// collection is final so each row's click listener opens its own collection.
		for (int i = 0; i < cols.size(); i++) {
			final Collection collection = cols.get(i);

			// 加载布局文件（colltion_item_simple）
			LayoutInflater inflater = LayoutInflater.from(this);
			View convertView = inflater.inflate(R.layout.colltion_item_simple,null);

			// 获取控件
			ImageView iv0 = (ImageView) convertView.findViewById(R.id.iv_0);
			TextView tvItemTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
			TextView tvItemDes = (TextView) convertView.findViewById(R.id.tv_item_des);
			TextView tvItemNum = (TextView) convertView.findViewById(R.id.tv_item_num);
			LinearLayout llContainer = (LinearLayout) convertView.findViewById(R.id.LinearLayout01);

			// 绑定数据
			String name = collection.getCollection_name();
			// The name is passed through Utils.decodeSpecial before display.
			name = Utils.decodeSpecial(name);
			tvItemTitle.setText(name);
			tvItemDes.setText(collection.getCollection_des());
			tvItemNum.setText("包含"+ collection.getItem_nums() + "个分享");

			ArrayList<BaseItem> items = collection.getItems();
			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews.add(iv0);

			// 重置imageview
			iv0.setImageBitmap(null);
			// The cover is the first image of the first item. A collection without items or images
			// shows collection_simple_none_default instead.
			if (items != null && !items.isEmpty()
					&& items.get(0).getItem_image() != null
					&& !items.get(0).getItem_image().isEmpty()) {
				ImageBean imageBean = items.get(0).getItem_image().get(0);
				String imageUrl = "";
				if (imageBean.getThumb() != null && imageBean.getThumb().startsWith("http")) {
					imageUrl = imageBean.getThumb();
				} else {
					imageUrl = "http://www.app.example/" + imageBean.getThumb();
				}
				ImageView iv = imageViews.get(0);
				iv.setImageResource(R.drawable.collection_loading_default);
				// The URL is stored as the view's tag and the loading placeholder is set before
				// ImageLoader replaces it.
				iv.setTag(imageUrl);
				ImageLoader.getInstance().displayImage(imageUrl, iv, mDisOptions);
			} else {
				iv0.setImageResource(R.drawable.collection_simple_none_default);
			}
			// The whole row opens CollectionDetailsActivity with the collection as an extra.
			llContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (collection != null) {
						Intent intent = new Intent(HistoryActivity2.this, CollectionDetailsActivity.class);
						intent.putExtra("collection", collection);
						startActivity(intent);
					}
				}
			});
			llColsContainer.addView(convertView);
		}
	}

	/**
	 * Switches the bar to text mode without touching the soft keyboard.
	 */
	private void resetKeyboard() {
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		nKeyBoardStatus = 0;
	}

	/**
	 * Shows the text input and marks text mode. toggleSoftInput flips the keyboard, so calling
	 * this while it is already open hides it.
	 */
	private void setKeyboardToText() {
		
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		nKeyBoardStatus = 0;
	}

	/**
	 * Shows the hold-to-record panel and hides the keyboard if the input method is active.
	 */
	private void setKeyboardToVoice() {
		llCommentSubText.setVisibility(View.GONE);
		llCommentSubVoice.setVisibility(View.VISIBLE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),	InputMethodManager.HIDE_NOT_ALWAYS);
		}
		nKeyBoardStatus = 1;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to the given path, creating the file if needed. An
	 * IOException is only printed.
	 */
	private void saveBitmap(String imagePath, Bitmap bitmap) {
		File fImage = new File(imagePath);
		FileOutputStream iStream;
		try {
			if (!fImage.exists())
				fImage.createNewFile();

			iStream = new FileOutputStream(fImage);
			if (null != iStream) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, iStream);
				iStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a like or comment tap on an essay row. A like needs an open bLike gate; a comment
	 * opens the bar for that essay. Both start by clearing bFromComment, since neither replies to
	 * a review.
	 */
	@Override
	public void onActionClick(int actionType, int postion) {
		// Cleared here so a previous reply target does not carry over into a plain essay comment.
		bFromComment = false;
		if (actionType == ACTION_LIKE) {
			if (mListData.getEssays().get(postion) != null && bLike) {
				likeEssay(postion);
				bLike = false;
			}

		} else if (actionType == ACTION_COMMENT) {
			// Switching essays clears the draft, while reopening the same essay keeps it.
			if (this.actPos != postion) {
				edtComment.setText("");
			} 
			edtComment.setHint("");
			// The bar is shown, focused and given the keyboard 50 ms later, after the tap has been
			// handled.
			llComment.postDelayed(new Runnable() {
				@Override
				public void run() {
					llComment.setVisibility(View.VISIBLE);
					edtComment.requestFocus();
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 50);
			// actPos is updated right away, before the delayed runnable runs and before any send.
			this.actPos = postion;
		}
	}

	/**
	 * Opens the bar as a reply to review commentPosition of essay position. The hint names the
	 * reviewer. The guard checks only that reviews exist, not that commentPosition is within their
	 * range.
	 */
	@Override
	public void onActionClick(int actionType, int position, int commentPosition) {
		String hint = "";
		// Every link is checked before the reviewer is read, so a missing essay or review list
		// leaves the hint empty.
		if (mListData.getEssays() != null
				&& mListData.getEssays().size() > 0
				&& mListData.getEssays().get(position) != null
				&& mListData.getEssays().get(position).getReviews() != null
				&& mListData.getEssays().get(position).getReviews().size() > 0) {
			User toUser = mListData.getEssays().get(position).getReviews()
					.get(commentPosition).getUser_info();
			String toUserName = toUser.getUser_name();
			if (toUserName != null && !toUserName.equals("")) {
				hint = getString(R.string.resay) + " " + toUserName + "" + ":";
			}
		}
		
		// The hint and bFromComment are set for any action type; the bar opens only for
		// ACTION_COMMENT.
		edtComment.setHint(hint);
		this.bFromComment = true;
		if (actionType == ACTION_COMMENT) {
			llComment.postDelayed(new Runnable() {
				@Override
				public void run() {
					llComment.setVisibility(View.VISIBLE);
					edtComment.requestFocus();
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 50);
			edtComment.setText("");
			this.actPos = position;
			this.commentPos = commentPosition;
		}
	}

	/**
	 * Runs threadList as a queue: it drops the head and starts the new head if one remains.
	 * Threads must be added unstarted for start to succeed.
	 */
	public void startNext() {
		if (threadList.size() > 0) {
			// The head is assumed to be the thread that just finished.
			threadList.remove(0);
			if (threadList.size() != 0) {
				threadList.get(0).start();
			}
		}
	}

	/** 裁剪功能 **/
	// 拍照截图
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Request codes for startActivityForResult. Each must differ from the others so
	 * onActivityResult can route results.
	 */
	private static final int INTENT_FROM_CAMERA = 11;
	private static final int INTENT_FROM_PHOTO_ALBUM = 12;
	private static final int INTENT_FROM_HISTORY = 13;
	private static final int INTENT_UPDATE_USER_BG_FROM_CAMERA = 14;
	private static final int INTENT_UPDATE_USER_BG_FROM_PHOTO_ALBUM = 15;
	private static final int REQUEST_CUT_IMAGE = 134;
	private static final int REQUEST_CODE_IMAGE_CLIP = 16;
	private static final int REQUEST_CODE_UPDATE_MY_PHOTO = 17;

	/**
	 * Folder for camera captures made by doTakePhoto.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/ASoohue/CameraCache");

	/**
	 * Sends the picked image to the system crop action at a 3:2 ratio and 480×320 output, written
	 * to strUserBgPath. The result arrives as REQUEST_CUT_IMAGE.
	 */
	public void startPhotoZoom(Uri uri) {
		// 创建新文件
		File fUserBg = new File(strUserBgPath);
		if (!fUserBg.exists()) {
			try {
				fUserBg.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The crop action is a platform intent that only some devices handle.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);
		intent.putExtra("output", Uri.fromFile(fUserBg));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// With return-data false, the cropped image is read back from the output file instead of
		// the result extras.
		intent.putExtra("return-data", false);

		startActivityForResult(intent, REQUEST_CUT_IMAGE);
	}

	/**
	 * Same as the two-argument saveBitmap, but always writes to strUserBgPath.
	 */
	private void saveBitmap(Bitmap bitmap) {
		File fImage = new File(strUserBgPath);
		FileOutputStream iStream;
		try {
			if (!fImage.exists())
				fImage.createNewFile();

			iStream = new FileOutputStream(fImage);
			if (null != iStream) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, iStream);
				iStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zip name chosen in sharedPhoto and read by getUpPhotoParameter, so it must be set before
	 * SharePhotoTask runs.
	 */
	private String strZipName;

	/**
	 * Only RESULT_OK results are handled. Background results end in uploadBgBitmap, photo shares
	 * end in sharedPhoto, and the history and photo screens trigger reloads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The cropped image is read from strUserBgPath. The extras are only checked for
			// presence.
			case REQUEST_CUT_IMAGE: {
				if (intent != null) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						// A null decode, such as an empty output file, skips the upload.
						bmpUserBg = BitmapFactory.decodeFile(strUserBgPath);
						if (bmpUserBg != null) {
							uploadBgBitmap(bmpUserBg);
						} // 上传图片
					}
				}
			}
				break;
			// Reloads the background from mUserInfo, which must have arrived by then.
			case INTENT_FROM_HISTORY: {
				updateUserBgImage();
			}
				break;
			// A camera capture is compressed to the fixed background file and then clipped at a
			// 6:5 ratio. An empty capture file is ignored.
			case INTENT_UPDATE_USER_BG_FROM_CAMERA:
				File file = SelectPhoto.getmCurrentPhotoFile();
				if (file.length() != 0) {
					String filePath = compressionPhoto2(file.getAbsolutePath());
					if (filePath != null && !filePath.equals("")) {
						Intent dIntent = new Intent(this, ImageClipActivity.class);
						dIntent.putExtra("file_path", filePath);
						// The width_radio and height_radio extras give ImageClipActivity the clip
						// ratio; the album path uses 3:2.
						dIntent.putExtra("width_radio", 6);
						dIntent.putExtra("height_radio", 5);
						startActivityForResult(dIntent, REQUEST_CODE_IMAGE_CLIP);
					}

				}
				break;
			case INTENT_UPDATE_USER_BG_FROM_PHOTO_ALBUM:
				if (intent != null) {
					// The content URI is resolved to a file path through its "_data" column, and
					// the cursor is closed in finally.
					String[] proj = { "_data" };

					Cursor cursor = null;
					String picPath = null;
					int index;
					try {
						cursor = getContentResolver().query(intent.getData(),	proj, null, null, null);
						index = cursor.getColumnIndexOrThrow("_data");
						cursor.moveToFirst();
						picPath = cursor.getString(index);
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}

					if (picPath != null) {
						String filePath = compressionPhoto2(picPath);
						if (filePath != null && !filePath.equals("")) {
							Intent dIntent = new Intent(this, ImageClipActivity.class);
							dIntent.putExtra("file_path", filePath);
							dIntent.putExtra("width_radio", 3);
							dIntent.putExtra("height_radio", 2);
							startActivityForResult(dIntent, REQUEST_CODE_IMAGE_CLIP);
						}
					}
				}
				break;
			// The clipper returns its output path, which replaces strUserBgPath so uploadBgBitmap
			// sends the clipped file.
			case REQUEST_CODE_IMAGE_CLIP:
				if (intent != null) {
					strUserBgPath = intent.getStringExtra("file_path");
					if (strUserBgPath != null
							&& !strUserBgPath.equals("")) {
						File photoFile = new File(strUserBgPath);
						if (photoFile.exists()) {
							bmpUserBg = BitmapFactory.decodeFile(strUserBgPath);
							if (bmpUserBg != null) {
								uploadBgBitmap(bmpUserBg);
							} // 上传图片
						}
					}
				}
				break;
			// Returning from the photo screen refetches counts, user info and previews.
			case REQUEST_CODE_UPDATE_MY_PHOTO:
				loadMultiUserInfo();
				loadMultiUserInfoDetail();
				break;
			// Camera and album shares write a scaled JPEG and record its name, then sharedPhoto
			// zips and uploads it.
			case INTENT_FROM_CAMERA:
				file = SelectPhoto.getmCurrentPhotoFile();
				if (file != null && file.length() > 0) {
					compressionPhoto(file.getAbsolutePath());
					sharedPhoto();
				}
				break;
			case INTENT_FROM_PHOTO_ALBUM:
				if (intent != null) {
					String[] proj = { "_data" };

					Cursor cursor = null;
					String picPath = null;
					int index;
					try {
						cursor = getContentResolver().query(intent.getData(),
								proj, null, null, null);
						index = cursor
								.getColumnIndexOrThrow("_data");
						cursor.moveToFirst();
						picPath = cursor.getString(index);
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}

					if (picPath != null) {
						compressionPhoto(picPath);
						sharedPhoto();
					}
				}
				break;

			}
		}
	}

	/**
	 * Form fields for the photo share upload. The action is given as a field rather than in the
	 * URL, and filename is the zip name from sharedPhoto.
	 */
	private Map<String, String> getUpPhotoParameter() {
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("ac", "user_send_photo");
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("filename", strZipName);
		paramters.put("token", token);
		paramters.put("online", MyApplication.nOnline + "");
		return paramters;
	}

	/**
	 * Zips the recorded photo names into a new randomly named archive in the temp folder, then
	 * uploads it on an AsyncTask.
	 */
	private void sharedPhoto() {
		strZipName = UUID.randomUUID() + ".zip";
		File zipFile = new File(Environment.getExternalStorageDirectory()
				+ "/fenbenex/temp/" + strZipName);
		// With no recorded names, nothing is zipped but the task still starts with that path.
		if (mUpPhotoFileNames.size() > 0) {
			Compress.zipDirectory(mUpPhotoFileNames, zipFile.getAbsolutePath(),
					Environment.getExternalStorageDirectory()
							+ "/fenbenex/temp/");
		}

		SharePhotoTask task = new SharePhotoTask(this, zipFile.getAbsolutePath());
		task.execute();
	}

	/**
	 * Uploads the zip while a progress dialog is shown, then reports success with a toast or shows
	 * the server's error description.
	 */
	public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements	Constants {
		private static final String TAG = "SharePhotoTask";
		private Context context;
		private ProgressDialog dialog;
		private String response;
		private String zipFilePath;

		public SharePhotoTask(Context context, String filePath) {
			this.context = context;
			this.dialog = new ProgressDialog(context);
			this.zipFilePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.uploading_photo));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The upload runs off the main thread, and a failure leaves response null.
			Map<String, String> paramters = getUpPhotoParameter();
			String url = "https://api.app.example/rest/index.php";
			try {
				response = new ImageUpload().postImg(url, paramters,
						zipFilePath, "attachment");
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
			// A null response ends the task silently after the dialog is closed.
			if (response == null) {
				return;
			}
			ObjectMapper mapper = new ObjectMapper();
			try {
				BaseStruct struct = mapper.readValue(response, BaseStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					Toast.makeText(HistoryActivity2.this, getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
				} else {
					String errorDes = struct.getError_des();
					MyDialog.showInfoDialog(context, getString(R.string.tips),
							errorDes);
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
	 * Names of the JPEGs to zip. compressionPhoto keeps exactly one name in it.
	 */
	private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();

	/**
	 * Decodes the image scaled down to fit 720×1280, rotates it upright from its EXIF orientation,
	 * writes it under a random name in the temp folder and records that name for sharedPhoto. It
	 * returns the bitmap, or null for an empty path.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap compressionPhoto(String filePath) {
		Bitmap bmpPic = null;
		if (filePath != null && !filePath.equals("")) {
			// 先取得对应的原图大小
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the dimensions.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			// 计算图片缩放比例，长宽以720px/1280px为上限
			float mWidth = 720;
			float mHeight = 1280;
			// For example, 3000×4000 gives ceil(4.17)=5 and ceil(3.125)=4, and the larger, 5,
			// becomes inSampleSize. An image within both limits gives 1 and 1 and is not scaled.
			int wmRatio = (int) Math.ceil(opts.outWidth / mWidth);
			int hmRatio = (int) Math.ceil(opts.outHeight / mHeight);

			if (wmRatio > 1 || hmRatio > 1) {
				if (wmRatio > hmRatio) {
					opts.inSampleSize = wmRatio;
				} else {
					opts.inSampleSize = hmRatio;
				}
			}

			opts.inJustDecodeBounds = false;
			// This second decode returns the scaled pixels.
			bmpPic = BitmapFactory.decodeFile(filePath, opts);

			// 旋转图片使其方向不变
			int degrees = 0;
			ExifInterface ei;
			try {
				// Any EXIF read error leaves the rotation at 0.
				ei = new ExifInterface(filePath);
				int ori = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,	ExifInterface.ORIENTATION_NORMAL);
				if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
					degrees = 90;
				} else if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
					degrees = 180;
				} else if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
					degrees = 270;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// The matrix is identity unless a rotation was found, and createBitmap applies it with
			// filtering.
			Matrix matrix = new Matrix();
			matrix.reset();
			if (degrees > 0) {
				matrix.postRotate(degrees);
			}
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),	bmpPic.getHeight(), matrix, true);

			// A random name keeps successive shares from overwriting each other before they are
			// zipped.
			String fileName = UUID.randomUUID() + ".jpg";
			File picFile = new File(Environment.getExternalStorageDirectory()+ "/fenbenex/temp/" + fileName);
			Storage.writeBitmapToExternalStorage(picFile, bmpPic);
			// Clearing first means only the latest photo is zipped.
			mUpPhotoFileNames.clear();
			mUpPhotoFileNames.add(fileName);
		}

		return bmpPic;
	}

	/**
	 * Same scaling and rotation as compressionPhoto, but it writes to the fixed user_setting_bg
	 * file for the background flow and returns that file's absolute path, or "" for an empty input
	 * path.
	 */
	private String compressionPhoto2(String filePath) {
		String picFilePath = "";
		if (filePath != null && !filePath.equals("")) {
			// 先取得对应的原图大小
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			// 计算图片缩放比例，长宽以720px/1280px为上限
			float mWidth = 720;
			float mHeight = 1280;
			int wmRatio = (int) Math.ceil(opts.outWidth / mWidth);
			int hmRatio = (int) Math.ceil(opts.outHeight / mHeight);

			if (wmRatio > 1 || hmRatio > 1) {
				if (wmRatio > hmRatio) {
					opts.inSampleSize = wmRatio;
				} else {
					opts.inSampleSize = hmRatio;
				}
			}

			opts.inJustDecodeBounds = false;
			Bitmap bmpPic = BitmapFactory.decodeFile(filePath, opts);

			// 旋转图片使其方向不变
			int degrees = 0;
			ExifInterface ei;
			try {
				ei = new ExifInterface(filePath);
				int ori = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,	ExifInterface.ORIENTATION_NORMAL);
				if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
					degrees = 90;
				} else if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
					degrees = 180;
				} else if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
					degrees = 270;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			Matrix matrix = new Matrix();
			matrix.reset();
			if (degrees > 0) {
				matrix.postRotate(degrees);
			}
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),bmpPic.getHeight(), matrix, true);
			// This is the same file as the initial strUserBgPath, so each new background
			// overwrites the last.
			String fileName = "user_setting_bg";
			File picFile = new File(Environment.getExternalStorageDirectory()+ "/fenbenex/temp/" + fileName);
			Storage.writeBitmapToExternalStorage(picFile, bmpPic, 120);
			picFilePath = picFile.getAbsolutePath();
		}

		return picFilePath;
	}

	/**
	 * Empties the temp folder and drops pending handler messages of the listed kinds, so queued
	 * results are not delivered to views after destroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Deletes the folder's contents, including the background and share files written this
		// session.
		if (mFileDir.exists()) {
			Storage.delAllFile(mFileDir.getAbsolutePath());
		}

		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(Like_ESSAY_SUCCESS);
			mUIHandler.removeMessages(COMMENT_ESSAY_SUCCESS);
			mUIHandler.removeMessages(ESSAY_LIEK_NUMS);
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA_ESSAY);
			mUIHandler.removeMessages(WHAT_DID_REFRESH_ESSAY);
			mUIHandler.removeMessages(WHAT_DID_MORE_ESSAY);
			mUIHandler.removeMessages(MESSAGE_GET_USER_COUNT);
			mUIHandler.removeMessages(MESSAGE_GET_USER_INFO);
			mUIHandler.removeMessages(MESSAGE_COMMENT_ESSAY_BY_AUDIO);
			mUIHandler.removeMessages(MESSAGE_UPLOAD_USER_BG);
			mUIHandler.removeMessages(MESSAGE_FORROW_USER);
			mUIHandler.removeMessages(MESSAGE_GET_USER_FAV);
			mUIHandler.removeMessages(MESSAGE_ENABLE_COMMENT);
			mUIHandler.removeMessages(MESSAGE_ENABLE_LIKE);
			mUIHandler.removeMessages(MESSAGE_FORROW_USER_CLICK_ABLE);
			mUIHandler.removeMessages(ACTION_DELETE_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_GET_USER_PHOTO);
			mUIHandler.removeMessages(MESSAGE_GET_USER_COL);
			mUIHandler.removeMessages(REFRESH_ACTION_SUCCESS);
			mUIHandler.removeMessages(LOAD_MORE_ACTION_SUCCESS);
		}
		
		System.gc();
	}

	/** 更新用户信息 **/
	private void updateUserImage() {
		// Loads the avatar as a bitmap and hands it to the custom avatar view, and fades the
		// background in over 3 s. Both URLs must be non-null when this runs.
		if (!strUserAvatarUrl.equals("")) {
			
			// loadImage is used because the avatar is set through setResourseBitmap on the custom
			// view rather than displayed directly.
			ImageLoader.getInstance().loadImage(strUserAvatarUrl, mDisOptions,
					new ImageLoadingListener() {
						public void onLoadingStarted(String imageUri,View view) {
							
						}
						public void onLoadingFailed(String imageUri,View view,FailReason failReason) {
							
						}
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ivAvatar.setResourseBitmap(loadedImage);
							
						}

						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
		}

		if (!strUserBgUrl.equals("")) {
			// displayImage binds the background view, and the listener adds the fade once loading
			// finishes.
			ImageLoader.getInstance().displayImage(strUserBgUrl, ivUserBg, mDisOptions, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
									FadeInBitmapDisplayer.animate(view, 3000);
								}
							});
		}
	}
	
	/**
	 * Rebuilds the background URL from mUserInfo and displays it with the same fade as
	 * updateUserImage.
	 */
	private void updateUserBgImage() {
		strUserBgUrl = "http://www.app.example/" + mUserInfo.getBg_img_mobile();
		if (!strUserBgUrl.equals("")) {
			ImageLoader.getInstance().displayImage(strUserBgUrl, ivUserBg,
					mDisOptions, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									FadeInBitmapDisplayer.animate(view, 3000);
								}
							});
		}
	}

	/**
	 * Uploads the file at strUserBgPath on a new thread; the bitmap argument is not sent. Only
	 * success posts a message, carrying the server's image names, so the view stays unchanged
	 * otherwise.
	 */
	private void uploadBgBitmap(Bitmap bitmap) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "https://api.app.example/rest/index.php" + "?ac=profileSet";
				String token = settings.getString("token", "");

				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("token", token);

				// The file is sent in the "user_bg_image" part, with the token as a form field.
				String response = new ImageUpload().postImg(url, paramters,	strUserBgPath, "user_bg_image");
				ObjectMapper mapper = new ObjectMapper();
				UploadBgStruct struct = null;
				boolean success = false;
				try {
					struct = mapper.readValue(response, UploadBgStruct.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A parse failure leaves struct null and success false.
				if (struct != null) {
					success = Boolean.valueOf(struct.getSuccess());
				}
				if (success) {
					Message msg = mUIHandler.obtainMessage(MESSAGE_UPLOAD_USER_BG);
					msg.obj = struct.getImage_names();
					msg.sendToTarget();
				}
			}
		});
		thread.start();
	}

	/** 消息内容 ***/

	public static final int ACTION_LIKE = 0;
	/**
	 * ACTION_LIKE and ACTION_COMMENT are the action types that onActionClick compares against.
	 */
	public static final int ACTION_COMMENT = 1;
	public static final int ACT_LIEK = 0;
	public static final int ACT_LIEK_CANCEL = 1;

	/**
	 * what codes for mUIHandler. Each handled kind needs a distinct value so the switch routes it
	 * correctly.
	 */
	private static final int CONNECTION_TIME_OUT = 0;
	private static final int SERVER_RESPONSE_ERROR = 1;
	private static final int ERRORS = 2;
	private static final int Like_ESSAY_SUCCESS = 3;
	private static final int COMMENT_ESSAY_SUCCESS = 4;
	private static final int UPLOAD_FAILED = 5;

	private static final int WHAT_DID_LOAD_DATA_ESSAY = 6;
	private static final int WHAT_DID_REFRESH_ESSAY = 7;
	private static final int WHAT_DID_MORE_ESSAY = 8;
	private static final int MESSAGE_GET_USER_COUNT = 9;
	private static final int MESSAGE_GET_USER_INFO = 10;
	private static final int MESSAGE_COMMENT_ESSAY_BY_AUDIO = 11;
	private static final int MESSAGE_UPLOAD_USER_BG = 12;
	private static final int MESSAGE_FORROW_USER = 13;
	private static final int MESSAGE_ENABLE_COMMENT = 14;
	private static final int MESSAGE_ENABLE_LIKE = 15;
	private static final int MESSAGE_FORROW_USER_CLICK_ABLE = 16;
	private static final int ACTION_DELETE_SUCCESS = 17;
	private static final int MESSAGE_GET_USER_PHOTO = 18;
	private static final int MESSAGE_GET_USER_FAV = 19;
	private static final int MESSAGE_GET_USER_COL = 20;

	private static final int MESSAGE_GET_MULT_ESSAY = 21;
	private static final int MESSAGE_GET_MULT_BARCODE = 22;
	private static final int MESSAGE_GET_MULT_COL = 23;
	private static final int MESSAGE_GET_MULT_LIST_DATA = 24;

	private static final int MESSAGE_REFRESH_BARCODE_INFO = 25;
	private static final int MESSAGE_LOAD_MORE_BARCODE_INFO = 26;
	private static final int MESSAGE_REFRESH_COL = 27;
	private static final int MESSAGE_LOAD_MORE_COL = 28;
	private static final int REFRESH_ACTION_SUCCESS = 30;
	private static final int LOAD_MORE_ACTION_SUCCESS = 31;

	/**
	 * ESSAY_LIEK_NUMS and ESSAY_REVIEW_NUMS are counts sent with the essay request, not message
	 * codes.
	 */
	private static final int ESSAY_LIEK_NUMS = 5;
	private static final int ESSAY_REVIEW_NUMS = 5;
	/**
	 * Page size for barcode and feed requests and the threshold for the collection and feed status
	 * checks.
	 */
	private static final int PAGE_NUM = 15;
	private static final String TAG = "UserInfoActivity";

	private static final String path = "/fenbenex/temp/";

	/**
	 * 发送im
	 */
	private class SendMessageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Server reply text. It stays null if the post throws, and onPostExecute then returns
		 * early.
		 */
		private String response;
		private int msgType;

		/**
		 * The message type goes to the server as msg_type unchanged.
		 */
		public SendMessageTask(int messageType) {
			msgType = messageType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Builds the private message request for the shown user, with empty content and the
			// given type.
			SendMessagePar par = new SendMessagePar();

			par.setAc("user_send_pm");
			par.setContent("");
			// Integer.parseInt requires a numeric strUserId.
			par.setFid(Integer.parseInt(strUserId));
			par.setMsg_type(msgType);
			// This assigns the outer token field, since the task has no token of its own.
			token = settings.getString("token", "");
			par.setToken(token);
			par.setBig_id("0");

			String data = JsonUtils.genJson(par);
			try {
				response=HttpUrlConnectionUtils.post("https://api.app.example/rest/index.php", data, "application/json;charset=UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (response == null) {
				return;
			}
			ObjectMapper mapper = new ObjectMapper();
			try {
				BaseStruct struct = mapper.readValue(response, BaseStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				// Only the three reminder types produce the success toast.
				if (success && (msgType == 1001 || msgType == 1002	|| msgType == 1003)) {
					Toast.makeText(HistoryActivity2.this,getString(R.string.remind_him_success), Toast.LENGTH_SHORT).show();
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

	/** 以下为网络请求方法 **/
	// 1.从服务器端获取数据
	private void refreshEssay() {
		// Fetches the first essay page, from essay id "0" with 10 per page, sort 1, order 0, and
		// up to 5 reviews and 5 likes each. An empty page becomes null so the handler marks the
		// end.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Essay> objs;
				// Failures inside this call post their own error message and return an empty list,
				// which then turns into null below.
				objs = getEssayByUserFromServer("0", 10, 1, 0,
						ESSAY_REVIEW_NUMS, ESSAY_LIEK_NUMS);

				if (objs != null) {
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}

				// Null and empty are merged into one signal for the handler.
				if (objs != null && objs.size() == 0) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH_ESSAY);
				msg.obj = objs;
				msg.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Loads the next essay page after strBeginId, the oldest id from the previous page, and posts
	 * WHAT_DID_MORE_ESSAY.
	 */
	private void loadMoreDataEssay() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Essay> objs;
				// strBeginId is read when the thread runs, after the last page's handler set it.
				objs = getEssayByUserFromServer(strBeginId, 10, 1, 0,
						ESSAY_REVIEW_NUMS, ESSAY_LIEK_NUMS);

				if (objs != null) {
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}

				if (objs != null && objs.size() == 0) {
					objs = null;
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE_ESSAY);
				msg.arg1 = 3;
				msg.obj = objs;
				msg.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Sends the essay list request with the given paging values plus strUserId and the token
	 * field. It returns the server's list on success and an empty list otherwise, after posting
	 * ERRORS or CONNECTION_TIME_OUT.
	 */
	private ArrayList<Essay> getEssayByUserFromServer(String beginId,
			int pageNum, int sortType, int order, int review_nums, int like_nums) {
		// The empty default is what failing paths return.
		ArrayList<Essay> messages = new ArrayList<Essay>();
		String response = HttpUrlConnectionUtils
				.get("https://api.app.example/rest/index.php"
								+ "?ac=get_user_essaylist&essay_id="
								+ beginId
								+ "&get_num="
								+ pageNum
								+ "&sort_type="
								+ sortType
								+ "&order_type="
								+ order
								+ "&user_id="
								+ strUserId+ "&review_nums="
								+ review_nums
								+ "&like_nums="
								+ like_nums
								+ "&action_direction=2&token=" + token, "");
		// The failure strings from HttpUrlConnectionUtils skip parsing and post a timeout.
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				EssayStruct struct = mapper.readValue(response, EssayStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					messages = struct.getEssaylist();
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
		return messages;
	}

	// 获取用户信息和用户计数
	private void loadMultiUserInfo() {
		// Combines a user info request and a user count request into one JSON body, so one round
		// trip fills the header text and counts.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String strToken = settings.getString("token", "");
				MultiUserInfoPar multiUserInfoPar = new MultiUserInfoPar();

				GetUserInfoPar getUserInfoPar = new GetUserInfoPar();
				GetUserCountPar getUserCountPar = new GetUserCountPar();

				getUserInfoPar.setUid(strUserId);
				getUserInfoPar.setToken(strToken);

				getUserCountPar.setUid(strUserId);

				// 设置参数
				multiUserInfoPar.setGet_user_info(getUserInfoPar);
				multiUserInfoPar.setGet_user_count(getUserCountPar);

				// The post and parse run on this same background thread.
				String data = JsonUtils.genJson(multiUserInfoPar);
				getMultiUserInfo(data);
			}
		});
		thread.start();
	}

	// 1,获取用户相关的照片信息，收藏信息，集合信息
	private void loadMultiUserInfoDetail() {
		// Combines the photo list, favorites and collections requests for strUserId into one body
		// for the same multi endpoint.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				MultiUserInfoDetailPar multiUserInfoPar = new MultiUserInfoDetailPar();

				GetUserPhotoListPar getUserPhotoListPar = new GetUserPhotoListPar();
				GetFavoriteElementsPar getFavoriteElementsPar = new GetFavoriteElementsPar();
				GetCollectionsByUserPar getCollectionsByUserPar = new GetCollectionsByUserPar();

				getUserPhotoListPar.setUid(strUserId);
				getFavoriteElementsPar.setUser_id(strUserId);
				getCollectionsByUserPar.setUser_id(strUserId);

				multiUserInfoPar.setGet_user_photolist(getUserPhotoListPar);
				multiUserInfoPar.setGetFavoriteElements(getFavoriteElementsPar);
				multiUserInfoPar.setGetCollectionsByUser(getCollectionsByUserPar);

				String data = JsonUtils.genJson(multiUserInfoPar);
				getMultiUserInfoDetail(data);	
			}
		});
		thread.start();
	}

	/**
	 * Posts the combined request and sends a separate message for each part that succeeded with a
	 * non-null payload. The counts and the user info can therefore update independently. An
	 * overall failure posts ERRORS with the whole response.
	 */
	private void getMultiUserInfo(String paramers) {
		String response = "";
		try {
			response=HttpUrlConnectionUtils.post("https://api.app.example/rest/index.php"
							+ "?ac=other_multi_apis_request", paramers,
					"application/json;charset=UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An IOException leaves response as "", which is treated as a timeout.
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				MultiUserInfoStruct responseData = mapper.readValue(response, MultiUserInfoStruct.class);
				if (responseData != null) {
					boolean success = Boolean.valueOf(responseData.getSuccess());
					if (success) {
						// A failed count section is only logged; the user info below is still
						// delivered.
						UserCountStruct userCountStruct = responseData.getGet_user_count();
						if (userCountStruct != null) {
							if (Boolean.valueOf(userCountStruct.getSuccess())	&& userCountStruct.getUser_count() != null) {
								Message msg = mUIHandler.obtainMessage(MESSAGE_GET_USER_COUNT);
								msg.obj =userCountStruct.getUser_count();
								msg.sendToTarget();
							}  else {
								Log.i("test 2点",userCountStruct.getUser_count() != null? "true": "false");
							}
						}
						UserInfoStruct userInfoStruct = responseData.getGet_user_info();
						if (userInfoStruct != null) {
							if (Boolean.valueOf(userInfoStruct.getSuccess()) && userInfoStruct.getUserinfo() != null) {
								Message msg = mUIHandler.obtainMessage(MESSAGE_GET_USER_INFO);
								msg.obj = userInfoStruct.getUserinfo();
								msg.sendToTarget();
							}
						}
					} else {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.obj = responseData;
						msg.sendToTarget();
					}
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

	/**
	 * Same flow as getMultiUserInfo for the detail request. Photos, favorites and the whole
	 * collections struct each get their own message, so one failed section does not block the
	 * others.
	 */
	private void getMultiUserInfoDetail(String paramers) {
		String response = "";
		try {
			response=HttpUrlConnectionUtils.post("https://api.app.example/rest/index.php"
							+ "?ac=other_multi_apis_request", paramers,
					"application/json;charset=UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				MultiUserInfoDetailStruct responseData = mapper.readValue(response, MultiUserInfoDetailStruct.class);
				if (responseData != null) {
					boolean success = Boolean.valueOf(responseData.getSuccess());
					if (success) {
						// Each section is checked for its own success and a non-null payload
						// before it is posted.
						PhotoItemStruct photoItemStruct = responseData.getGet_user_photolist();
						if (photoItemStruct != null) {
							if (Boolean.valueOf(photoItemStruct.getSuccess()) 	&& photoItemStruct.getPhotolist() != null) {
								Message msg = mUIHandler.obtainMessage(MESSAGE_GET_USER_PHOTO);
								msg.obj = photoItemStruct.getPhotolist();
								msg.sendToTarget();
							} 
						}
						ItemsStruct itemsStruct = responseData.getGetFavoriteElements();
						if (itemsStruct != null) {
							if (Boolean.valueOf(itemsStruct.getSuccess()) && itemsStruct.getItems() != null) {
								Message msg = mUIHandler.obtainMessage(MESSAGE_GET_USER_FAV);
								msg.obj = itemsStruct.getItems();
								msg.sendToTarget();
							} 
						}
						// The whole struct is sent because the handler also needs its total
						// collection count.
						ColsStruct colsStruct = responseData.getGetCollectionsByUser();
						if (colsStruct != null) {
							if (Boolean.valueOf(colsStruct.getSuccess())	&& colsStruct.getData() != null) {
								Message msg = mUIHandler.obtainMessage(MESSAGE_GET_USER_COL);
								msg.obj = colsStruct;
								msg.sendToTarget();
							} 
						}
					} else {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.obj = responseData;
						msg.sendToTarget();
					}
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

	/** 关注用户 **/
	public void followUser(final String userId, final int followType) {
		// 1.先验证是否登录
		// 2.进行关注，关注之后将按钮进行切换
		SharedPreferences settings = getSharedPreferences("settings",Context.MODE_PRIVATE);
		// The login check runs on the caller's thread. Without a valid token the login screen
		// opens and no request is made.
		String strToken = settings.getString("token", "");
		boolean strTokenExpired = settings.getBoolean("token_expired", false);

		if (strToken.equals("") || strTokenExpired) {
			Intent dIntent = new Intent(this, LoginActivity.class);
			startActivity(dIntent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else {
			// The request runs on a new thread. Its outcome reaches the UI only through the
			// messages posted by followUserFromServer.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A Looper is prepared and quit before loop(), so loop() returns at once and
					// the thread ends after the request.
					Looper.prepare();
					followUserFromServer(userId, followType);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * Sends the follow (3) or unfollow (4) request. Success posts the type and re-enables the
	 * button; server failure or a timeout posts an error and re-enables it. The returned value is
	 * always null.
	 */
	private BaseStruct followUserFromServer(String userId, int followType) {
		BaseStruct baseStruct = null;

		String token = settings.getString("token", "");
		// The token is re-read from preferences rather than taken from followUser's check.
		String response = HttpUrlConnectionUtils.get("https://api.app.example/rest/index.php" + "?ac=followUser&user_id=" + userId
								+ "&action_type=" + followType + "&token="+ token, "");
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				BaseStruct struct = mapper.readValue(response,	BaseStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					Message msg = mUIHandler.obtainMessage(MESSAGE_FORROW_USER);
					msg.arg1 = followType;
					msg.sendToTarget();
					Message msg2 = mUIHandler.obtainMessage(MESSAGE_FORROW_USER_CLICK_ABLE);
					msg2.sendToTarget();
				} else {
					// This ERRORS message has no object, and the handler's null check covers that.
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.sendToTarget();
					Message msg2 = mUIHandler.obtainMessage(MESSAGE_FORROW_USER_CLICK_ABLE);
					msg2.sendToTarget();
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
			Message msg2 = mUIHandler.obtainMessage(MESSAGE_FORROW_USER_CLICK_ABLE);
			msg2.sendToTarget();
		}
		return baseStruct;
	}

	/**
	 * Creates the voice player once, with a fixed file path under the external storage root.
	 */
	private void createPlayIfNeed() {
		if (voiceUtil == null) {
			voiceUtil = new VoiceUtil(HistoryActivity2.this);
			voiceUtil.setFilePath(Environment.getExternalStorageDirectory()+ "/VoiceDemo/" + "123.amr"); // 需要指定对应的文件名
		}
	}

	// 弹出界面的创立
	private void createPopIfNeed() {
		// Builds the recording popup once. Its folder and file name must match the latter.amr path
		// that onUp zips.
		if (recordPop == null) {
			View contentView = getLayoutInflater().inflate(R.layout.pop_record,	null);
			VoiceImageView iv = (VoiceImageView) contentView.findViewById(R.id.foreground_image);
			recordPop = new RecordPopupWindow(contentView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, iv);
			// The folder is the upload audio folder resolved against external storage.
			recordPop.setmFolderPath(new File(Environment.getExternalStorageDirectory() + strUploadAudioFolderPath).getAbsolutePath());
		    recordPop.setmFileName("latter.amr");
		}
	}

	// 拍照弹出的框
	private void doPickPhotoAction() {
		// Offers two choices in a themed list dialog. Only choice 0 is acted on: it takes a photo
		// when external storage is mounted and shows a toast otherwise.
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices;

		choices = new String[2];
		choices[0] = "拍照"; // 拍
		choices[1] = "从相册中选择"; // 从相册中去获取

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext,R.style.MyHoloDialog);
		builder.setTitle("测试哦");
		builder.setSingleChoiceItems(adapter, -1,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before acting on the choice.
						switch (which) {
						case 0:
							String status = Environment.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
								doTakePhoto();// 用户点击了从照相机获取

							} else {
								Toast.makeText(HistoryActivity2.this, "没有SD卡", Toast.LENGTH_LONG).show();
							}
							break;
						}
					}
				});

		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	protected void doTakePhoto() {
		// Creates the capture folder if needed and launches the camera with a file named by the
		// current time in milliseconds, returning CAMERA_WITH_DATA. A missing camera app shows a
		// toast instead.
		try {
			if (!PHOTO_DIR.exists()) {
				boolean iscreat = PHOTO_DIR.mkdirs();// 创建照片的存储目录
				Log.e("CAMERA", "" + iscreat);
			}
			// The name is also kept in the FileName field.
			FileName = System.currentTimeMillis() + ".jpg";// 用当前时间给取得的图片命名
			mCurrentPhotoFile = new File(PHOTO_DIR, FileName);
			// 给新照的照片文件命名
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);// 用户点击了从照相机获取
		} catch (ActivityNotFoundException e) {
			Toast.makeText(HistoryActivity2.this, "photoPickerNotFoundText",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 用来获取照的照片的方法
	 */
	public static Intent getTakePickIntent(File f) {
		// The "output" extra tells the capture app to write the full-size image to this file.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
		intent.putExtra("output", Uri.fromFile(f));
		return intent;
	}

	/**
	 * Confirms before deleting the essay at the given index; only the OK button starts the delete.
	 * The dialog is not shown while the activity is finishing.
	 */
	@Override
	public void deleteEssay(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
		builder.setTitle(getString(R.string.tip_title));
		builder.setMessage(getString(R.string.delete_or_not));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						actionDelete(position);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		if (this != null && !this.isFinishing()) {
			builder.create().show();
		}
	}

	private void actionDelete(final int position) {
		// Uses the essay id with target type 2, the same target form used by likes and reviews.
		if (mListData.getEssays() != null	&& mListData.getEssays().get(position) != null) {
			Essay essay = mListData.getEssays().get(position);
			String targetId = essay.getId();
			int targetType = 2;
			actionDelete(position, targetId, targetType);
		}
	}

	/**
	 * Sends the delete request on a new thread. Success posts the original index for removal. A
	 * server failure or any exception posts ERRORS, and a transport failure posts a timeout.
	 */
	private void actionDelete(final int position, final String targetId,
			final int targetType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = settings.getString("token", "");
				String response = HttpUrlConnectionUtils
						.get("https://api.app.example/rest/index.php"
								+ "?ac=user_action_del&token="
								+ token
								+ "&target_id="
								+ targetId
								+ "&target_type="
								+ targetType, "");
				// The order of the two failure checks does not matter; either one skips parsing.
				if (!response.equals("connection_timed_out") && !"".equals(response)) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct struct = mapper.readValue(response,BaseStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg;
						if (success) {
							msg = mUIHandler.obtainMessage(ACTION_DELETE_SUCCESS);
							msg.arg1 = position;
						} else {
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
				} else {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/** 上拉弹出框 **/
	private Dialog getRiseUpDialog(Context context) {
		// Shows a full-width dialog anchored at the bottom with a rise-up animation. Only the
		// private letter button ends up visible; it opens WritePrivateLetter with mUser.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_attention_or_cancel_attention);
		Window window = dialog.getWindow();

		// setLayout is called after setContentView so the width applies to the inflated content.
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); // 设置窗体宽度

		window.setGravity(Gravity.BOTTOM); // 设置对话框显示位置
		window.setWindowAnimations(R.style.rise_up); // 设置窗体渐变显示
		dialog.show();
		
		Button btnUserInfo = (Button) dialog.findViewById(R.id.btn_user_info);
		Button btnAskAttention = (Button) dialog.findViewById(R.id.btn_ask_for_attention); // 私信
		btnAskAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(HistoryActivity2.this, WritePrivateLetter.class);
				intent.putExtra("user", mUser);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,
						R.anim.slide_rigth_to_left_out);
			}
		});
		Button shareToFriend = (Button) dialog.findViewById(R.id.btn_send_letter);
		Button btnAttention = (Button) dialog.findViewById(R.id.btn_attention);
		Button btnCancelAttention = (Button) dialog.findViewById(R.id.btn_cancel_attention);
		btnCancelAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (mUser != null) {
					followUser(mUser.getUser_id() + "", 4);
				}
			}
		});
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Visibility is set after show, so the dialog is first laid out with all buttons before
		// the unused ones are hidden.
		btnUserInfo.setVisibility(View.GONE);
		btnAskAttention.setVisibility(View.VISIBLE);
		btnAttention.setVisibility(View.GONE);
		btnCancelAttention.setVisibility(View.GONE);
		return dialog;
	}

	/** 获取条形码结果 **/
	private void refreshBarcodeData() {
		// The offset is reset before the thread starts, so the refresh always asks for the first
		// page.
		barBeginIndex = 0;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BarcodeInfoStruct objs = getScanBarcodeList(barRequestType,	barSortType, barOrderType, barBeginIndex,PAGE_NUM);
				Message msg = mUIHandler
						.obtainMessage(MESSAGE_REFRESH_BARCODE_INFO);
				msg.obj = objs;
				msg.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Uses the offset that the previous barcode handler advanced.
	 */
	private void loadMoreBarcodeData() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BarcodeInfoStruct objs = getScanBarcodeList(barRequestType,	barSortType, barOrderType, barBeginIndex,PAGE_NUM);
				Message msg = mUIHandler.obtainMessage(MESSAGE_LOAD_MORE_BARCODE_INFO);
				msg.obj = objs;
				msg.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Fetches one page of scanned barcodes. An expired token is sent as empty, and the stored
	 * deviceId is always included. It returns the parsed struct on success or an empty struct
	 * otherwise, never null.
	 */
	private BarcodeInfoStruct getScanBarcodeList(int requestType, int sortType,	int orderType, int beginIndex, int pageNum) {
		String token = settings.getString("token", "");
		String deviceId = settings.getString("deviceId", "");
		boolean tokenExpired = settings.getBoolean("token_expired", false);

		// With an expired token the request is still sent, just without a token.
		if (tokenExpired) {
			token = "";
		}
		// This empty struct is what failing paths return.
		BarcodeInfoStruct messages = new BarcodeInfoStruct();
		String response = HttpUrlConnectionUtils
				.get("https://api.app.example/rest/index.php"
								+ "?ac=getScanBarcodeList"
								+ "&request_type=" + requestType + "&sort_type=" + sortType
								+ "&order_type=" + orderType + "&begin_index="
								+ beginIndex + "&page_num=" + pageNum
								+ "&token=" + token + "&deviceId="
								+ deviceId, "");
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				BarcodeInfoStruct struct = mapper.readValue(response,BarcodeInfoStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					messages = struct;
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
		return messages;
	}

	private void refreshDataCol() {
		// The offset is reset before the thread starts, so the refresh requests from the
		// beginning.
		colBeginIndex = 0;
		Log.i(TAG, "on refreshData");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Collection> objs;
				// Pages of 10 with sort 1 and order 0 for the shown user.
				objs = getCollectionsByUserFromServer(colBeginIndex, 10,1, 0);
				// A null result from a transport failure and an empty page both reach the handler
				// as null, which marks the end.
				if (objs == null || objs.size() == 0) {
					objs = null;
				}

				Message msg = mUIHandler.obtainMessage(MESSAGE_REFRESH_COL);
				msg.obj = objs;
				msg.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Requests the next collections page from colBeginIndex and posts MESSAGE_LOAD_MORE_COL with
	 * arg1 2.
	 */
	private void loadMoreDataCol() {
		Log.i(TAG, "on loadData");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Collection> objs;
				objs = getCollectionsByUserFromServer(colBeginIndex, 10,1, 0);
				if (objs == null || objs.size() == 0) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(MESSAGE_LOAD_MORE_COL);
				msg.arg1 = 2;
				msg.obj = objs;
				msg.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Builds the collection list request with paging, user and image size class. It returns the
	 * server's list on success, an empty list on a server or parse failure, and null on a
	 * transport failure.
	 */
	private ArrayList<Collection> getCollectionsByUserFromServer(
			int beginIndex, int pageNum, int sortType, int order) {

		String url = "https://api.app.example/rest/index.php" + "?ac=getCollectionsByUser" + "&begin_index=" + beginIndex + "&page_num="
						+ pageNum + "&sort_type=" + sortType + "&order_type="+ order + "&user_id=" + strUserId
						+ "&item_image_size_type="	+ colImgSizeType;
		// The empty default is what a server or parse failure returns.
		ArrayList<Collection> collections = new ArrayList<Collection>();
		String response = HttpUrlConnectionUtils.get(url, "");
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ColsStruct struct = mapper.readValue(response,ColsStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				Log.e(TAG, "response="+response);
				if (success) {
					collections = struct.getData();
				} else {
					Log.i("test aaa", "4");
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
			// A transport failure returns null, unlike the other failure paths.
			collections = null;
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}
		return collections;
	}

	/**
	 * 刷新获取动态相关的内容实现方式
	 * */
	private void refreshActionList() {
		newActionTime = 0; // 新数据为0
		oldActionTime = 0; // 老数据为0
		// The list is marked as loading before the request so a second refresh or load-more is not
		// started meanwhile.
		lvContent.setIsLoading(true); // 设置正在加载数据
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<CommonData> objs;
				// Both bounds are 0 here, so the server returns the newest page.
				objs = getUserActionList(newActionTime, oldActionTime,actionDirection, PAGE_NUM);

				if (objs != null && objs.size() == 0) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(REFRESH_ACTION_SUCCESS);
				msg.obj = objs;
				msg.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * 加载更动态的相关内容
	 * */
	private void loadMoreActionList() {
		// Uses the bounds left by the last feed handler, so oldActionTime decides where the next
		// page starts.
		lvContent.setIsLoading(true);// 设置正在加载数据
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<CommonData> objs;
				objs = getUserActionList(newActionTime, oldActionTime,actionDirection, PAGE_NUM);

				if (objs != null && objs.size() == 0) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(LOAD_MORE_ACTION_SUCCESS);
				msg.obj = objs;
				msg.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Sends the feed request with both time bounds, the direction, page size and data_type 2. It
	 * returns the server's actions on success and an empty list on any failure, after posting the
	 * matching error message.
	 */
	private ArrayList<CommonData> getUserActionList(long new_action_time,long old_action_time, int action_direction, int page_num) {
		String token = settings.getString("token", "");
		// The empty default also covers a successful response without an actions list.
		ArrayList<CommonData> messages = new ArrayList<CommonData>();
		String response = HttpUrlConnectionUtils.get("https://api.app.example/rest/index.php" + "?ac=get_actions&token="
								+ token
								+ "&new_action_time="
								+ new_action_time
								+ "&old_action_time="
								+ old_action_time
								+ "&action_direction="
								+ action_direction
								+ "&page_num=" + page_num + "&data_type=2", "");

		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ActionStruct struct = mapper.readValue(response,ActionStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					// A null actions list on success keeps the empty default, which the callers
					// turn into null for the handler.
					if (struct.getActions() != null) {
						messages = struct.getActions();
					}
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
		return messages;
	}

}
