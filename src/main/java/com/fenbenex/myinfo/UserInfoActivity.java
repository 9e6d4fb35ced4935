/*
 * Shows a user profile page, either the signed-in user's own or another user's, chosen by
 * comparing the "other" intent extra with the stored user_id. Worker threads and AsyncTasks call
 * the REST API, parse the JSON with Jackson and post Messages to mUIHandler; the handler runs on
 * the main thread and is where list data and views change. One UserInfoListData and one
 * UserInfoListAdapter serve four tabs (essays, scanned barcodes, collections, a web page); the
 * data's index picks the tab, and mListDataStatus keeps each tab's paging state so switching tabs
 * restores it. Comments (text or recorded voice), likes, deletes, follows, reminders and photo or
 * background uploads use the same post-then-message pattern.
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
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenbenex.adapter.UserInfoListAdapter;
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
import com.fenbenex.bean.gen.OnOff;
import com.fenbenex.bean.gen.SendMessagePar;
import com.fenbenex.bean.gen.UserActionReviewPar;
import com.fenbenex.bean.gen.UserActionSettingPar;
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
import com.fenbenex.widget.VoiceButton;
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

public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener, Constants, OnActionMoreClickListener, UserInfoPullListView.OnHeaderStickListener {
	
	/**
	 * Handler message codes for failures; CONNECTION_TIME_OUT is posted whenever a request returns
	 * an empty string or "connection_timed_out", and ERRORS when the server answers with success
	 * false or a parse fails.
	 */
	private static final int SERVER_RESPONSE_ERROR = 1;
	private static final int CONNECTION_TIME_OUT = 0;
	private static final int ERRORS = 2;

	/**
	 * Action types the list adapter passes to onActionClick; ACTION_COMMENT is also passed as
	 * rtype to reviewEssay and echoed back in arg1 of COMMENT_ESSAY_SUCCESS.
	 */
	public static final int ACTION_LIKE = 0;
	public static final int ACTION_COMMENT = 1;

	private static final String TAG = "UserInfoActivity";

	public static final int ACT_LIEK = 0;// 喜欢
	public static final int ACT_LIEK_CANCEL = 1;// 取消喜欢

	/**
	 * More handler message codes. ESSAY_LIEK_NUMS and ESSAY_REVIEW_NUMS are also sent to the
	 * server as the number of likes and reviews to embed in each essay, and they share the value 5
	 * with UPLOAD_FAILED, so removing any of them in onDestroy removes messages with what 5.
	 */
	private static final int Like_ESSAY_SUCCESS = 3;
	private static final int COMMENT_ESSAY_SUCCESS = 4;
	private static final int UPLOAD_FAILED = 5;
	private static final int ESSAY_LIEK_NUMS = 5;// 根据条数
	private static final int ESSAY_REVIEW_NUMS = 5;// 根据条数

	private static final int WHAT_DID_LOAD_DATA_ESSAY = 6;
	private static final int WHAT_DID_REFRESH_ESSAY = 7;
	private static final int WHAT_DID_MORE_ESSAY = 8;
	/**
	 * Page size for essay and collection requests; a page with fewer items than this is taken to
	 * be the last one, so the list switches to its no-more state.
	 */
	private static final int PAGE_NUM = 10;

	/**
	 * Handler message codes 9 to 29; each worker posts one of these and the switch in mUIHandler
	 * holds the matching UI update.
	 */
	private static final int MESSAGE_GET_USER_COUNT = 9;
	private static final int MESSAGE_GET_USER_INFO = 10;
	private static final int MESSAGE_COMMENT_ESSAY_BY_AUDIO = 11;
	private static final int MESSAGE_UPLOAD_USER_BG = 12;
	private static final int MESSAGE_FORROW_USER = 13;
	private static final int MESSAGE_ENABLE_COMMENT = 14;
	private static final int MESSAGE_ENABLE_LIKE = 15;
	private static final int MESSAGE_FORROW_USER_CLICK_ABLE = 16;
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
	private static final int MESSAGE_OPEN_OR_CLOSE_BARCODE_RECORD = 29;

	// 相机
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Request codes for startActivityForResult, handled in onActivityResult. ACTION_DELETE_SUCCESS
	 * sits among them but is a handler message code, so its value matching
	 * REQUEST_CODE_UPDATE_MY_PHOTO does not clash: the two travel on different channels.
	 */
	private static final int INTENT_FROM_CAMERA = 11;
	private static final int INTENT_FROM_PHOTO_ALBUM = 12;
	private static final int INTENT_FROM_HISTORY = 13;
	private static final int INTENT_UPDATE_USER_BG_FROM_CAMERA = 14;
	private static final int INTENT_UPDATE_USER_BG_FROM_PHOTO_ALBUM = 15;
	private static final int ACTION_DELETE_SUCCESS = 17;
	
	/**
	 * Request codes for the clip screen, the photo page and the system crop intent that
	 * startPhotoZoom launches.
	 */
	private static final int REQUEST_CODE_IMAGE_CLIP = 16;
	private static final int REQUEST_CODE_UPDATE_MY_PHOTO = 17;

	private static final int REQUEST_CUT_IMAGE = 134;

	/**
	 * Set once in initData from the display width and sent as item_image_size_type with every
	 * collection request.
	 */
	private int colImgSizeType;//根据屏幕宽度固定封面的大小

	private long currentTime;
	private Button btnBack, btnSetting, btnUpPhoto;
	private Button btnTopSendLetter, btnSendLetter;
	private EditText edtComment;
	private HoldDownButton btnCommentVoiceSend;
	private Button btnComment, btnCommentVoice, btnCommentKeyBoard, btnPhotoRemind, btnFavRemind;
	private Button btnEssayPen;
	private ImageView ivUserBg, ivUpdateBg, ivUserGender;
	private CustomAvatarView ivAvatar;
	private RelativeLayout rlHeaderContent, rlFavContainer, rlPhotoContainer, rlCursorContainer, rlMainCursorContainer, rlMoreCols, rlUploadPhoto;
	private ImageView ivFavBottomDiv;
	private ImageView ivPhoto1, ivPhoto2, ivPhoto3, ivFav1, ivFav2, ivFav3;
	private TextView tvUserName;
	private TextView tvLocation, tvLocationTime, tvPhoneModel, tvUserSignature, tvUserAuth, tvUserAge, tvCity;
	private TextView tvMyCol, tvMoreCols, tvUploadPhoto;
	private LinearLayout llTip;
	private LinearLayout llComment, llCommentSubText, llCommentSubVoice, llMainTab, llMainCursor;
	private TextView tvAttentionNum, tvFansNum, tvAttention;
	private TextView tvPhotoNum, tvFavNum, tvTitle;
	private TextView tvFav;
	private TextView tvMainTabShuoshuo, tvMainTabScan, tvMainTabPic, tvMainTabAuth;

	private LinearLayout llCursor, llPhoto, llFav,  llPhotoTip, llFavTip, llUserInfoDetail, llHeaderBarcode, llPhotoArrowRight;
	private LinearLayout llColsContainer;
	private UserInfoPullListView lvContent;
	private TextView tvTabShuoshuo, tvTabScan, tvTabPic, tvTabAuth;
	private TextView tvPhotoTip, tvFavTip, tvBarcodeNum, tvDismissBarcode, tvCatalog, tvCreateCol;

	private TranslateAnimation mCursorAnim;
	
	private SharedPreferences settings;
	private UserInfoListData mListData;
	private UserInfoListAdapter mListAdapter;
	/**
	 * Paging state per tab, indexed 0 essays, 1 barcodes, 2 collections, 3 web page; initData
	 * fills it with {0, 0, 0, 3} and loadListData hands the saved value back to the list when a
	 * tab with cached data is reselected.
	 */
	private int[] mListDataStatus; // 分别标识说说、扫码、收藏和认证列表的加载状态
	private DensityUtil mDensityUtil;

	private DisplayImageOptions mDisOptions;

	/** 语音二进制操作，包括录音和播放录音 **/
	private VoiceUtil voiceUtil;
	/** 录音浮动布局 **/
	private RecordPopupWindow recordPop;

	/**
	 * Folder under external storage; the recording popup writes latter.amr here and the hold
	 * button's onUp zips it to latter.zip in the same folder before upload.
	 */
	private String strUploadAudioFolderPath = "/fenbenex/download/Audios/";

	private InputMethodManager imm;

	private Handler mUIHandler;
	/**
	 * Queue of upload threads: startNext drops the finished head and starts the next, and the
	 * handler clears the whole queue when a timeout or error message has arg2 equal to 2.
	 */
	private ArrayList<Thread> threadList = new ArrayList<Thread>();

	private File mCurrentPhotoFile;
	/**
	 * Folder used by doTakePhoto for camera captures; it is created on first use because the
	 * camera needs the target folder to exist.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/ASoohue/CameraCache");
	String FileName;

	/**
	 * Names of files in the temp folder that sharedPhoto zips; compressionPhoto replaces the list
	 * with just the one image it wrote, so each upload carries one photo.
	 */
	private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
	private ArrayList<Photo> mPhotos = new ArrayList<Photo>();
	private ArrayList<BaseItem> mFavs = new ArrayList<BaseItem>();
	private ArrayList<Collection> mCollections = new ArrayList<Collection>();
	private String strZipName;

	/**
	 * Temp folder under external storage: onCreate creates it, compressed photos and zips are
	 * written into it, and onDestroy deletes its files.
	 */
	private static final String path = "/fenbenex/temp/";
	private int index = 0;
	/**
	 * actPos is the index of the essay a pending comment targets and commentPos the index of the
	 * review being replied to; onActionClick sets both, the review threads read them to build the
	 * target id, and the handler reads them again to append the new Comment to the same essay.
	 */
	private int actPos = 0, commentPos = 0;
	/**
	 * Id of the last essay received; loadMoreDataEssay asks for essays after it, while
	 * refreshEssay always starts from "0".
	 */
	private String strBeginId = "0";

	/**
	 * Guards against repeat taps: each is cleared when its request starts and set back by a
	 * MESSAGE_ENABLE_LIKE or MESSAGE_ENABLE_COMMENT message posted one second after the request
	 * ends. bFromComment marks a reply to a review, which turns the target id into
	 * "essayId-commentId".
	 */
	private boolean bComment = true;
	private boolean bLike = true;
	private boolean bFromComment = false;

	// 键盘状态 0 输入文字 1 输入语音
	private int nKeyBoardStatus = 0;

	private User mUser;
	private String strUserId;
	private String token;
	private MyApplication app;

	private Bitmap bmpUserBg;
	private String strUserAvatarUrl, strUserBgUrl;
	private String strUserBgPath;
	private File mFileDir;

	private UserInfo mUserInfo;
	/**
	 * bAttention mirrors whether the viewer follows the shown user and picks follow (3) or
	 * unfollow (4) on the next tap; bIsMe starts true so a missing "other" extra shows the own
	 * profile.
	 */
	private boolean bAttention = false, bIsMe = true;

	/**
	 * Value of the "type" intent extra; for another user's profile, 2 opens the rise-up dialog in
	 * initData.
	 */
	private int nType = 0;

	private ColSimpleItemsAdapter mColAdapter;// 列表适配器

	/**
	 * Usable width of the tab row, measured once after layout; each cursor gets a quarter of it.
	 */
	private int nTabCursorWidth = 0;//cursor总长

	/**
	 * Currently selected tab; startCursorAnim reads it as the start position, so resetTab updates
	 * it only after starting the animation.
	 */
	private int nTabIndex = 0;// 0 说说 1 扫码 2 图片 3 认证
	/**
	 * Query values for the barcode list: request type 0 for the own profile and 1 for others (set
	 * in initData), sort and order sent unchanged, and barBeginIndex as the offset, reset by
	 * refreshBarcodeData and raised by 10 for each non-empty page.
	 */
	private int barRequestType = 0;
	private int barSortType = 1;
	private int barOrderType = 0;
	private int barBeginIndex = 0;
	/**
	 * Offset of the next collection page; refreshDataCol resets it to 0 and each handled page adds
	 * the number of collections received, so after pages of 10 and 4 it is 14.
	 */
	private int colBeginIndex = 0;

	/**
	 * isFirstIn makes only the first onResume refresh the essay list; isFirstBgLoad makes only the
	 * first background image fade in over 3000 ms.
	 */
	private boolean isFirstIn = true;
	private boolean isFirstBgLoad = true;

	/**
	 * Sets up paths, the main-thread handler, login state and the shown user, then builds views
	 * and data; without a stored token it opens the login screen and finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// Default target for the cropped background image; a result from the clip screen replaces
		// it with the path that screen returns.
		strUserBgPath = Environment.getExternalStorageDirectory() + "/fenbenex/temp/user_setting_bg";
		mFileDir = new File(Environment.getExternalStorageDirectory() + path);
		if (!mFileDir.exists()) {
			mFileDir.mkdirs();
		}

		// The handler is made before initView and initData, and before onResume starts any thread,
		// so every worker already has a target; created on the main thread, it runs all UI changes
		// there.
		mUIHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The tip bar is hidden on every message, whatever its code.
				llTip.setVisibility(View.GONE);
				switch (msg.what) {
				// arg2 equal to 2 also ends the list's loading state and empties the upload queue;
				// the timeout dialog is shown in every case.
				case CONNECTION_TIME_OUT:
					if (msg.arg2 == 2) {
						llTip.setVisibility(View.GONE);
						threadList.clear();
						lvContent.setLoadAble();
						lvContent.refreshComplete();
					}
					TimeoutErrorDialog.showTimeoutError(UserInfoActivity.this);
					break;
				case SERVER_RESPONSE_ERROR:
					MyDialog.showInfoDialog(UserInfoActivity.this, R.string.tips,
							R.string.response_data_error);
					break;
				// obj is optional: when a worker attaches the parsed BaseStruct its error is
				// shown, and when obj is absent or not a BaseStruct nothing is shown because the
				// cast failure is caught.
				case ERRORS:
					if (msg.arg2 == 2) {
						llTip.setVisibility(View.GONE);
						threadList.clear();
						lvContent.setLoadAble();
						lvContent.refreshComplete();

					}
					try {
						if (msg.obj != null) {
							BaseStruct struct = (BaseStruct) msg.obj;

							MyDialog.showInfoDialog(UserInfoActivity.this, struct);
						}
					} catch (Exception e) {
					}
					break;
				// refreshEssay sends null both for an empty page and for a failure, so null shows
				// the nothing-yet text. For a page the list is cleared and refilled; with 7 essays
				// (fewer than PAGE_NUM) the list is marked as having no more, with 10 it stays
				// loadable, and strBeginId becomes the id of the last essay.
				case WHAT_DID_REFRESH_ESSAY:
					if (msg.obj != null) {
						ArrayList<Essay> essays = (ArrayList<Essay>) msg.obj;
						mListData.getEssays().clear();
						if (essays.size() == 0) {
							lvContent.setLoadMoreText(getString(R.string.essay_noting));
							lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
							mListDataStatus[0] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
						} else {
							if (essays.size() < PAGE_NUM) {
								lvContent.setLoadMoreText(getString(R.string.essay_has_no_more));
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
						}
					} else {
						lvContent.setLoadMoreText(getString(R.string.essay_noting));
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
						mListDataStatus[0] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
					}
					// Header sections stay hidden while a tab loads (loadListData passes
					// beforeLoad true) and are shown again here once essays arrive.
					resetListHeader(false, 0);
					mListAdapter.notifyDataSetChanged();
					lvContent.refreshComplete();
					break;
				// Appends to the existing essays without clearing; loadMoreDataEssay turns an
				// empty page into null, which lands in the no-more branch.
				case WHAT_DID_MORE_ESSAY:
					if (msg.obj != null) {
						ArrayList<Essay> essays = (ArrayList<Essay>) msg.obj;
						if (essays.size() < PAGE_NUM) {
							lvContent.setLoadMoreText(getString(R.string.essay_has_no_more));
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
						lvContent.setLoadMoreText(getString(R.string.essay_has_no_more));
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
						mListDataStatus[0] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
					}
					mListAdapter.notifyDataSetChanged();
					lvContent.refreshComplete();
					break;
				// arg1 is the essay index captured when deletion was asked for; the row is removed
				// by that index once the server confirms.
				case ACTION_DELETE_SUCCESS:
					int pos = msg.arg1;
					mListData.getEssays().remove(pos);
					mListAdapter.notifyDataSetChanged();
					Toast.makeText(UserInfoActivity.this,
							getString(R.string.delete_success), Toast.LENGTH_SHORT)
							.show();
					
					break;
				// Replaces the cached photo list and rebinds the three header thumbnails.
				case MESSAGE_GET_USER_PHOTO:
					if (msg.obj != null) {
						mPhotos = (ArrayList<Photo>) msg.obj;
						bindPhotoData(mPhotos);
					}
					break;
				case MESSAGE_GET_USER_FAV:
					if (msg.obj != null) {
						mFavs = (ArrayList<BaseItem>) msg.obj;
						bindFavData(mFavs);
					}
					break;
				// The own profile always shows the more-collections row so the user can reach it
				// with none yet; for others it shows only when collections came back. The label
				// gets the total count through Utils.replayDigital, and the collections are copied
				// into mCollections.
				case MESSAGE_GET_USER_COL:
					if (msg.obj != null) {
						ColsStruct colsStruct = (ColsStruct) msg.obj;
						ArrayList<Collection> collections = colsStruct
								.getData();
						if (bIsMe) {
							rlMoreCols.setVisibility(View.VISIBLE);
						} else {
							if (collections != null
									&& collections.size() != 0) {
								rlMoreCols.setVisibility(View.VISIBLE);
							} else {
								rlMoreCols.setVisibility(View.GONE);
							}
						}
						String colsNum = Utils.replayDigital(
								getString(R.string.look_over_all_cols),
								colsStruct.getCollections_num());
						tvMoreCols.setText(colsNum);
						mCollections.clear();
						for (Collection col : collections) {
							mCollections.add(col);
						}
					}
					break;
				// Appends each section whose success field parses as true (Boolean.parseBoolean
				// ignores case and gives false for anything else, including null), then switches
				// the list back to the essay tab.
				case MESSAGE_GET_MULT_LIST_DATA:
					if (msg.obj != null) {
						MultiUserListDataStruct struct = (MultiUserListDataStruct) msg.obj;
						if (struct.getGet_user_essaylist() != null) {
							if (Boolean.parseBoolean(struct
									.getGet_user_essaylist().getSuccess())) {
								ArrayList<Essay> essays = struct
										.getGet_user_essaylist().getEssaylist();
								for (Essay essay : essays) {
									mListData.getEssays().add(essay);
									Log.i("test3 MESSAGE_GET_MULT_LIST_DATA",
											"加11111");
								}
							}
						}

						if (struct.getGetScanBarcodeList() != null) {
							if (Boolean.parseBoolean(struct
									.getGetScanBarcodeList().getSuccess())) {
								ArrayList<BarcodeInfo> barcodeInfos = struct
										.getGetScanBarcodeList()
										.getScanBarcodeList();
								for (BarcodeInfo barcodeInfo : barcodeInfos) {
									mListData.getBarcodeInfos().add(
											barcodeInfo);
								}
							}
						}

						if (struct.getGetCollectionsByUser() != null) {
							if (Boolean.parseBoolean(struct
									.getGetCollectionsByUser().getSuccess())) {
								ArrayList<Collection> collections = struct
										.getGetCollectionsByUser().getData();
								for (Collection col : collections) {
									mListData.getCollections().add(col);
								}
							}
						}
						mListData.setIndex(0);
						mListAdapter.notifyDataSetChanged();
					}
					break;
				// The barcode struct is never null here because getScanBarcodeList returns an
				// empty struct on failure. When is_open_touser is above 0 the count shown is pass
				// plus reject, so 4 passed and 2 rejected put 6 into the n_barcode text; the count
				// is hidden only for another user with 0.
				case MESSAGE_REFRESH_BARCODE_INFO:
					if (msg.obj != null) {
						BarcodeInfoStruct struct = (BarcodeInfoStruct) msg.obj;
						String barNum = getString(R.string.n_barcode);
						ArrayList<BarcodeInfo> barcodeInfos = struct
								.getScanBarcodeList();
						mListData.getBarcodeInfos().clear();
						if (struct.getIs_open_touser() > 0) {
							barNum = Utils.replayDigital(barNum,
									struct.getPass_nums()
											+ struct.getReject_nums());
							tvBarcodeNum.setText(barNum);
							if (struct.getPass_nums()
									+ struct.getReject_nums() > 0) {
								tvBarcodeNum.setVisibility(View.VISIBLE);
							} else {
								if (bIsMe) {
									tvBarcodeNum.setVisibility(View.VISIBLE);
								} else {
									tvBarcodeNum.setVisibility(View.GONE);
								}
							}

							// The offset grows by 10 for every non-empty page, whatever its size;
							// a page below 10 marks the end.
							if (barcodeInfos != null && barcodeInfos.size() > 0) {
								barBeginIndex += 10;
								if (barcodeInfos.size() < 10) {
									lvContent
											.setLoadMoreText(getString(R.string.essay_has_no_more));
									lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
									mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
								} else {
									lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
									mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_LOADING;
								}
								for (BarcodeInfo barcodeInfo : barcodeInfos) {
									mListData.getBarcodeInfos()
											.add(barcodeInfo);
								}
							} else {
								lvContent
										.setLoadMoreText(getString(R.string.barcode_has_no_more));
								if (bIsMe) {
									lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
								} else {
									lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
								}
								mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
							}

						} else {
							barNum = Utils.replayDigital(barNum, 0);
							tvBarcodeNum.setText(barNum);
							if (bIsMe) {
								tvBarcodeNum.setVisibility(View.VISIBLE);
							} else {
								tvBarcodeNum.setVisibility(View.GONE);
							}

							lvContent
									.setLoadMoreText(getString(R.string.barcode_has_no_more));
							if (bIsMe) {
								lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);

							} else {
								lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, true);
							}
							mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
						}

						// The private-record toggle's icon and label follow the server's open
						// flag; onClick later reads this label to decide which way to switch.
						if (struct.getOpen() > 0) {
							tvDismissBarcode
									.setCompoundDrawablesWithIntrinsicBounds(
											getResources()
													.getDrawable(
															R.drawable.icon_show_barcode_record_selector),
											null, null, null);
							tvDismissBarcode
									.setText(getString(R.string.open_barcode_record));
						} else {
							tvDismissBarcode
									.setCompoundDrawablesWithIntrinsicBounds(
											getResources()
													.getDrawable(
															R.drawable.icon_private_barcode_record_selector),
											null, null, null);
							tvDismissBarcode
									.setText(getString(R.string.close_barcode_record));
						}

						resetListHeader(false, 1);
						mListAdapter.notifyDataSetChanged();
						lvContent.refreshComplete();
					}
					break;
				// Appends a further barcode page; an empty or missing list marks the end without
				// clearing what is shown.
				case MESSAGE_LOAD_MORE_BARCODE_INFO:
					if (msg.obj != null) {
						BarcodeInfoStruct struct = (BarcodeInfoStruct) msg.obj;
						ArrayList<BarcodeInfo> barcodeInfos = struct
								.getScanBarcodeList();
						if (barcodeInfos != null && barcodeInfos.size() > 0) {
							barBeginIndex += 10;
							if (barcodeInfos.size() < 10) {
								lvContent
										.setLoadMoreText(getString(R.string.essay_has_no_more));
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
							lvContent
									.setLoadMoreText(getString(R.string.essay_has_no_more));
							lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
							mListDataStatus[1] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
						}
						mListAdapter.notifyDataSetChanged();
						lvContent.refreshComplete();
					}
					break;
				// refreshDataCol has already reset colBeginIndex to 0, so this leaves it at the
				// size of the first page. An empty result shows a create-your-first text on the
				// own profile and the plain nothing text for others.
				case MESSAGE_REFRESH_COL:
					if (msg.obj != null) {
						ArrayList<Collection> cols = (ArrayList<Collection>) msg.obj;
						mListData.getCollections().clear();
						colBeginIndex += cols.size();
						if (cols.size() > 0) {
							if (cols.size() < PAGE_NUM) {
								lvContent
										.setLoadMoreText(getString(R.string.essay_has_no_more));
								lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
								mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
							} else {
								lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
								mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_LOADING;
							}
						} else {
							if (bIsMe) {
								lvContent
										.setLoadMoreText(getString(R.string.col_noting));
							} else {
								lvContent
										.setLoadMoreText(getString(R.string.essay_noting));
							}
							lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
							mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
						}
						for (int i = 0; i < cols.size(); i++) {
							Collection col = cols.get(i);
							mListData.getCollections().add(col);
						}
					} else {
						if (bIsMe) {
							lvContent.setLoadMoreText(getString(R.string.col_noting));
						} else {
							lvContent.setLoadMoreText(getString(R.string.essay_noting));
						}
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
						mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
					}
					resetListHeader(false, 2);
					mListAdapter.notifyDataSetChanged();
					lvContent.refreshComplete();
					break;
				// Appends a further collection page and advances the offset by its size; null
				// means an empty page or a failed request.
				case MESSAGE_LOAD_MORE_COL:
					if (msg.obj != null) {
						ArrayList<Collection> cols = (ArrayList<Collection>) msg.obj;
						colBeginIndex += cols.size();
						if (cols.size() < PAGE_NUM) {
							lvContent
									.setLoadMoreText(getString(R.string.essay_has_no_more));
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
						lvContent
								.setLoadMoreText(getString(R.string.essay_has_no_more));
						lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_NO_MORE, false);
						mListDataStatus[2] = UserInfoPullListView.LOAD_STATUS_NO_MORE;
					}
					mListAdapter.notifyDataSetChanged();
					lvContent.refreshComplete();
					break;
				// Fills the follow, fan, photo and like counts from the user count returned with
				// the batched user-info request.
				case MESSAGE_GET_USER_COUNT:
					if (msg.obj != null) {
						UserCount userCount = (UserCount) msg.obj;
						tvAttentionNum.setText(getString(R.string.attention)
								+ " " + userCount.getCount_follow());
						tvFansNum.setText(getString(R.string.fans) + " "
								+ userCount.getCount_fans());
						tvPhotoNum.setText("(" + userCount.getCount_photo()
								+ ")");
						tvFavNum.setText("(" + userCount.getCount_like() + ")");
					}
					break;
				// Re-enable messages, posted one second after each like or text comment request
				// ends, so another tap is accepted.
				case MESSAGE_ENABLE_LIKE:
					if (!bLike) {
						bLike = true;
					}
					break;
				case MESSAGE_ENABLE_COMMENT:
					if (!bComment) {
						bComment = true;
					}
					break;
				// Fills the header from the user record. Avatar and background are relative paths
				// turned into full URLs by a fixed prefix. Age 0 hides the age, gender 0 shows the
				// male icon, 1 the female icon and anything else hides it, and the verification
				// text needs both a level above 0 and a non-empty name. updateUserImage runs last
				// because it reads the URLs set here.
				case MESSAGE_GET_USER_INFO:
					if (msg.obj != null) {
						mUserInfo = (UserInfo) msg.obj;
						tvUserName.setText(mUserInfo.getUser_name()
								+ "");
						tvUserSignature.setText(mUserInfo.getSignature());
						strUserAvatarUrl = "http://www.photoshare.example/"
								+ mUserInfo.getUser_avatar();
						strUserBgUrl = "http://www.photoshare.example/"
								+ mUserInfo.getBg_img_mobile();

						int age = mUserInfo.getAge();
						if (age == 0) {
							tvUserAge.setVisibility(View.GONE);
						} else {
							tvUserAge.setVisibility(View.VISIBLE);
							tvUserAge.setText(age + "");
						}

						if (mUserInfo.getDistance() != null
								&& !mUserInfo.getDistance().equals("")) {
							tvLocation.setText(mUserInfo.getDistance() + "");
						} else {
							tvLocation
									.setText(getString(R.string.unknown_distance) + "");
						}

						if (mUserInfo.getLast_time_str() != null
								&& !mUserInfo.getLast_time_str().equals("")) {
							tvLocationTime.setText(mUserInfo
									.getLast_time_str()
									+ "");
						} else {
							tvLocationTime.setText("");

						}

						if (mUserInfo.getDevice_name() != null
								&& !mUserInfo.getDevice_name().equals("")) {
							tvPhoneModel.setText(mUserInfo.getDevice_name()
									+ "");
						} else {
							tvPhoneModel.setText("");

						}

						if (mUserInfo.getCity() != null
								&& !mUserInfo.getCity().equals("")) {
							String city = mUserInfo.getCity();
							tvCity.setText(city + "");
						} else {
							tvCity.setText(getString(R.string.unknown_city)
									+ "");
						}

						int gender = mUserInfo.getGender();
						if (gender == 0) {
							ivUserGender.setVisibility(View.VISIBLE);
							ivUserGender
									.setBackgroundResource(R.drawable.icon_action_male);
						} else if (gender == 1) {
							ivUserGender.setVisibility(View.VISIBLE);
							ivUserGender
									.setBackgroundResource(R.drawable.icon_action_female);
						} else {
							ivUserGender.setVisibility(View.GONE);
							ivUserGender.setBackgroundResource(0);
						}

						// Follow state only matters for another user's page; "1" means already
						// followed, and any other value or null means not followed.
						if (!bIsMe) {
							String follow = mUserInfo.getFollowed();
							if (follow != null) {
								if (follow.equals("1")) {
									tvAttention
											.setText(getString(R.string.title_text_cancel_attention));
									bAttention = true;
								} else {
									tvAttention
											.setText(getString(R.string.title_text_add_attention));
									bAttention = false;

								}
							} else {
								tvAttention
										.setText(getString(R.string.title_text_add_attention));
								bAttention = false;

							}
						}

						int v_level = mUserInfo.getV_level();
						String v_name = mUserInfo.getV_name();
						if (v_level > 0 && v_name != null && !v_name.equals("")) {
							tvUserAuth.setVisibility(View.VISIBLE);
							tvUserAuth.setText(v_name);
						} else {
							tvUserAuth.setVisibility(View.GONE);
						}

						updateUserImage();
					}
					break;
				// A voice comment was accepted: the input bar closes and a Comment of type "100"
				// with the first returned audio path is appended to the essay at actPos, as a
				// reply when bFromComment is set. The stored user_id must be numeric for
				// Integer.valueOf.
				case MESSAGE_COMMENT_ESSAY_BY_AUDIO:
					if (msg.obj != null) {
						llComment.setVisibility(View.GONE);

						setKeyboardToText();

						edtComment.setText("");

						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}

						Toast.makeText(UserInfoActivity.this,
								getString(R.string.comment_success),
								Toast.LENGTH_SHORT).show();

						ArrayList<Voice> voices = (ArrayList<Voice>) msg.obj;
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

						if (bFromComment) {
							User toUser = mListData
									.getEssays().get(actPos).getReviews()
									.get(commentPos).getUser_info();
							if (toUser != null) {
								comment.setTo_user_info(toUser);
							}
						}

						comment.setComment_content("");
						comment.setAudio(audio);

						// The local recording is renamed to the name Util.toCharString derives
						// from the audio's full URL and the uploaded zip is deleted, so neither is
						// sent again with the next recording.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								strUploadAudioFolderPath + "latter.amr");
						if (file.exists()) {
							file.renameTo(new File(
									Environment.getExternalStorageDirectory(),
									strUploadAudioFolderPath
											+ Util.toCharString("http://www.photoshare.example/"
													+ audio)));
						}

						File file2 = new File(
								Environment.getExternalStorageDirectory(),
								strUploadAudioFolderPath + "latter.zip");
						if (file2.exists()) {
							file2.delete();
						}

						mListData.getEssays().get(actPos).getReviews()
								.add(comment);
						mListAdapter.notifyDataSetChanged();
					}
					break;
					
				// bmpUserBg holds the clipped image decoded before upload. The old background URL
				// is evicted from the loader's memory and disc caches before the record takes the
				// new relative name, so later loads fetch the new file; the local bitmap is shown
				// straight away with an entry animation.
				case MESSAGE_UPLOAD_USER_BG:
					if (bmpUserBg != null) {
						
						ArrayList<UserBg> bgs = (ArrayList<UserBg>) msg.obj;
						if(bgs != null && bgs.size() > 0) {
							String userBgUri = bgs.get(0).getUser_setting_bg();
							if(userBgUri != null && !userBgUri.equals("")) {
								ImageLoader.getInstance().getMemoryCache().remove("http://www.photoshare.example/" + mUserInfo.getBg_img_mobile());
								ImageLoader.getInstance().getDiscCache().get("http://www.photoshare.example/" + mUserInfo.getBg_img_mobile()).delete();
								mUserInfo.setBg_img_mobile(userBgUri);
							}
						}
						ivUserBg.setImageBitmap(bmpUserBg);
						ivUserBg.startAnimation(AnimationUtils.loadAnimation(UserInfoActivity.this,R.anim.anim_user_bg_in));
					}
					break;
				// arg1 echoes the action type sent: 3 means now following, 4 means unfollowed; the
				// button label and bAttention switch to match.
				case MESSAGE_FORROW_USER:
					int followType = msg.arg1;
					if (followType == 3) {
						Toast.makeText(UserInfoActivity.this,
								R.string.attention_success, Toast.LENGTH_SHORT)
								.show();
						bAttention = true;
						tvAttention.setText(getString(R.string.title_text_cancel_attention));

					} else if (followType == 4) {
						Toast.makeText(UserInfoActivity.this,
								R.string.cancel_attention_success, Toast.LENGTH_SHORT)
								.show();
						bAttention = false;
						tvAttention.setText(getString(R.string.title_text_add_attention));

					}
					break;
				// Sent after every finished follow request, so the follow button, made unclickable
				// by onClick, accepts taps again.
				case MESSAGE_FORROW_USER_CLICK_ABLE:
					if (null != tvAttention) {
						tvAttention.setClickable(true);
					}
					break;
				// A text comment was accepted: a Comment of type "001" with the sent text is
				// appended to the essay at actPos, with the replied-to user when bFromComment is
				// set.
				case COMMENT_ESSAY_SUCCESS:
					if (msg.obj != null) {
						edtComment.setText("");

						Toast.makeText(UserInfoActivity.this,
								getString(R.string.comment_success),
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
						if (bFromComment) {
							User toUser = mListData
									.getEssays().get(actPos).getReviews()
									.get(commentPos).getUser_info();
							if (toUser != null) {
								comment.setTo_user_info(toUser);
							}
						}
						comment.setComment_content("" + content);

						mListData.getEssays().get(actPos).getReviews()
								.add(comment);
						mListAdapter.notifyDataSetChanged();
					}
					break;
				// arg2 comes from isLike: 1 means a like was added, so the count goes up and the
				// current user is appended (creating the list when absent); any other value means
				// the like was removed, so the count goes down and entries with the current user
				// id are dropped.
				case Like_ESSAY_SUCCESS:
					int postion = msg.arg1;
					int actionType = msg.arg2;
					if (mListData.getEssays().get(postion) != null) {

						String userId = settings.getString("user_id", "");
						String userName = settings.getString("username", "");

						ArrayList<User> likeUsers = mListData
								.getEssays().get(postion).getLike_users();

						if (actionType == 1) {
							mListData.getEssays().get(postion)
									.setLike_num(mListData.getEssays()
											.get(postion).getLike_num() + 1);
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
									.setLike_num(mListData.getEssays()
											.get(postion).getLike_num() - 1);
							if (likeUsers != null) {
								for (int i = 0; i < likeUsers.size(); i++) {
									if (likeUsers.get(i).getUser_id() == Integer
											.valueOf(userId)) {
										likeUsers.remove(i);
									}
								}
							}
						}

						mListAdapter.notifyDataSetChanged();
					}
					break;

				// arg1 1 shows the open state and any other value (userActionSetting sends 2) the
				// private state.
				case MESSAGE_OPEN_OR_CLOSE_BARCODE_RECORD:
					int open = msg.arg1;
					if (open == 1) {
						tvDismissBarcode
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources()
										.getDrawable(
												R.drawable.icon_show_barcode_record_selector),
								null, null, null);
						tvDismissBarcode
						.setText(getString(R.string.open_barcode_record));
					} else {
						tvDismissBarcode
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources()
										.getDrawable(
												R.drawable.icon_private_barcode_record_selector),
								null, null, null);
						tvDismissBarcode
						.setText(getString(R.string.close_barcode_record));
					}
					break;

				default:

					break;
				}

			}

		};

		// Token and user id come from the "settings" preferences; strUserId is replaced below when
		// another user is shown, and every request for profile data uses it.
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		token = settings.getString("token", "");
		strUserId = settings.getString("user_id", "");

		// Without the "other" extra, or when it holds the stored id, the own profile is shown;
		// otherwise that user's id becomes strUserId.
		mUser = (User) getIntent().getSerializableExtra("other");
		nType = getIntent().getIntExtra("type", 0);
		if (mUser != null) {
			if (("" + mUser.getUser_id()).equals(strUserId)) {
				bIsMe = true;
			} else {
				bIsMe = false;
				strUserId = "" + mUser.getUser_id();
			}
		}

		// initView must run before initData, which reads views it creates (title, tabs, list).
		mDensityUtil = new DensityUtil(this);
		initView();
		initData();

		if (token.equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The first resume loads header data and refreshes the essay list; later resumes, such as
	 * returning from another screen, refresh only the header data and keep the loaded list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstIn) {
			loadMultiUserInfo();
			loadMultiUserInfoDetail();
			lvContent.setIsLoading(true);
			refreshEssay();
			isFirstIn = false;
		} else {
			loadMultiUserInfo();
			loadMultiUserInfoDetail();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stops any voice the list adapter is playing so playback does not go on after the screen is
	 * left.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mListAdapter != null && mListAdapter.getPreVoiceButton() != null
				&& mListAdapter.getPreVoiceButton().getMediaPlayState() != VoiceButton.State.Stopped)
			mListAdapter.getPreVoiceButton().processStopRequest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Sends only non-blank text and only while bComment allows; the flag is cleared before the
		// thread starts, and the bar and keyboard close straight away.
		case R.id.btn_action_comment_send:
			if (edtComment.getText().toString().trim() != null
					&& !edtComment.getText().toString().trim().equals("")
					&& bComment) {
				bComment = false;
				reviewEssay(actPos, edtComment.getText().toString(),
						ACTION_COMMENT);
				llComment.setVisibility(View.GONE);

				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
			break;
		// Sends unfollow (4) when already following and follow (3) otherwise, and disables the
		// button until MESSAGE_FORROW_USER_CLICK_ABLE arrives.
		case R.id.btn_attention:
			if (mUserInfo != null) {
				if (bAttention) {
					followUser("" + mUserInfo.getUser_id(), 4);

				} else {
					followUser("" + mUserInfo.getUser_id(), 3);
				}
				tvAttention.setClickable(false);
			}
			break;
		// Opens the image pager on the avatar URL set by the last user-info message.
		case R.id.iv_avatar:
			String[] imageUrls = { strUserAvatarUrl };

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
		// An empty or expired token leads to the login screen; otherwise the account settings
		// open.
		case R.id.btn_account_setting:
			String token = settings.getString("token", "");
			boolean tokenExpired = settings.getBoolean("token_expired", false);
			if (token.equals("") || tokenExpired) {
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				Intent intent2 = new Intent(this, AccountSetting.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,
						R.anim.slide_rigth_to_left_out);
			}

			break;
		case R.id.btn_message:
			Intent intent3 = new Intent(this, FriendsMsgsActivity.class);
			startActivity(intent3);
			break;
		case R.id.btn_essay_pen:
			Intent intent4 = new Intent(this, PostEssayActivity.class);
			startActivity(intent4);
			break;
		// Needs a loaded user record with a name and a non-zero id; the private letter screen gets
		// a User with just these two fields.
		case R.id.btn_send_letter:
			String token2 = settings.getString("token", "");
			boolean tokenExpired2 = settings.getBoolean("token_expired", false);
			if (token2.equals("") || tokenExpired2) {
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				if (mUserInfo != null
						&& mUserInfo.getUser_name() != null
						&& !mUserInfo.getUser_name().equals("")
						&& mUserInfo.getUser_id() != 0) {
					User user = new User();
					user.setUser_name("" + mUserInfo.getUser_name());
					user.setUser_id(mUserInfo.getUser_id());
					Intent intent5 = new Intent(this, PrivateDetailActivity.class);
					intent5.putExtra("user", user);
					startActivity(intent5);
				}
			}
			break;
		case R.id.tv_main_tab_shuo_shuo:
			resetTab(0);
			break;
		case R.id.tv_main_tab_scan:
			resetTab(1);
			break;
		case R.id.tv_main_tab_pic:
			resetTab(2);
			break;
		case R.id.tv_main_tab_auth:
			resetTab(3);
			break;
		// Only the own profile's background is tappable; without a token it goes to login,
		// otherwise SelectPhoto opens its picker with type 3.
		case R.id.iv_head_background:
			if (bIsMe) {
				String token1 = settings.getString("token", "");
				if (token1.equals("")) {
					Intent intentLogin = new Intent(this, LoginActivity.class);
					startActivity(intentLogin);
				} else {
					// 请选择上传图片
					SelectPhoto.getRiseUpDialog(this, 3);
				}
			}
			break;
		// tv_attention is the follow count in the header (tvAttentionNum), not the follow button;
		// it opens the detail page at index 0 and the fan count at index 2.
		case R.id.tv_attention:
			if (strUserId != null && !strUserId.equals("")) {
				Intent myInfoDetailIntent = new Intent(this, MyInfoDetailActivity.class);
				myInfoDetailIntent.putExtra("index", 0);
				myInfoDetailIntent.putExtra("userId", Integer.parseInt(strUserId));
				startActivity(myInfoDetailIntent);
			}
			break;
		case R.id.tv_fans:
			if (strUserId != null && !strUserId.equals("")) {
				Intent myInfoDetailIntent = new Intent(this, MyInfoDetailActivity.class);
				myInfoDetailIntent.putExtra("index", 2);
				myInfoDetailIntent.putExtra("userId", Integer.parseInt(strUserId));
				startActivity(myInfoDetailIntent);
			}
			break;
		// A known city opens nearby users in that city; without one, the own profile goes to
		// account settings to fill it in and another user's profile offers to remind them.
		// mUserInfo must already be loaded.
		case R.id.tv_city:
			if (mUserInfo.getCity() != null
					&& !mUserInfo.getCity().equals("")) {
				Intent localFriendsIntent = new Intent(this, LocalFriendsActivity.class);
				localFriendsIntent.putExtra("city_name", mUserInfo.getCity());
				localFriendsIntent.putExtra("city_id", mUserInfo.getCity_id());
				startActivity(localFriendsIntent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,
						R.anim.slide_rigth_to_left_out);
			} else if (bIsMe) {
				Intent accountIntent = new Intent(this, AccountSetting.class);
				startActivity(accountIntent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,
						R.anim.slide_rigth_to_left_out);
			} else {
				readToRemindCity();
			}
			break;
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
		// The choice is made from the label text: when it shows the close-record text the request
		// opens the record, otherwise it closes it; the label changes only after the server
		// confirms.
		case R.id.tv_private_barcode:
			if(tvDismissBarcode.getText().toString().equals(getResources().getString(R.string.close_barcode_record))){
				userActionSetting(true);
			}else{
				userActionSetting(false);
			}
			break;
		// The history screen is started for a result so that returning from it reloads the
		// background image.
		case R.id.tv_catalog:
			Intent intent6 = new Intent(this, HistoryActivity2.class);
			if (mUserInfo != null) {
				intent6.putExtra("user_info", mUserInfo);
			}
			startActivityForResult(intent6, INTENT_FROM_HISTORY);
			break;
		// The photo page is started for a result; returning from it reloads all header data.
		case R.id.ll_photo:
			if (strUserId != null && !strUserId.equals("")) {
				Intent photoIntent = new Intent(this, MyPhotoActivity.class);
				photoIntent.putExtra("user_id", strUserId);
				startActivityForResult(photoIntent, REQUEST_CODE_UPDATE_MY_PHOTO);
			}
			
			break;
		case R.id.iv_photo_1:
			if (strUserId != null && !strUserId.equals("")) {
				Intent photoIntent = new Intent(this, MyPhotoActivity.class);
				photoIntent.putExtra("user_id", strUserId);
				startActivityForResult(photoIntent, REQUEST_CODE_UPDATE_MY_PHOTO);
			}
			break;
		case R.id.iv_photo_2:
			if (strUserId != null && !strUserId.equals("")) {
				Intent photoIntent = new Intent(this, MyPhotoActivity.class);
				photoIntent.putExtra("user_id", strUserId);
				startActivityForResult(photoIntent, REQUEST_CODE_UPDATE_MY_PHOTO);
			}
			break;
		case R.id.iv_photo_3:
			if (strUserId != null && !strUserId.equals("")) {
				Intent photoIntent = new Intent(this, MyPhotoActivity.class);
				photoIntent.putExtra("user_id", strUserId);
				startActivityForResult(photoIntent, REQUEST_CODE_UPDATE_MY_PHOTO);
			}
			break;
		// The own profile opens its photo page; for another user the button offers to remind them
		// to add photos.
		case R.id.btn_photo_remind:
			if (bIsMe) {
				if (strUserId != null && !strUserId.equals("")) {
					Intent photoIntent = new Intent(this, MyPhotoActivity.class);
					photoIntent.putExtra("user_id", strUserId);
					startActivityForResult(photoIntent, REQUEST_CODE_UPDATE_MY_PHOTO);
					overridePendingTransition(R.anim.slide_rigth_to_left_in,
							R.anim.slide_rigth_to_left_out);
				}
			} else {
				readToRemindPhoto();
			}
			break;
		case R.id.ll_fav:
			if (strUserId != null && !strUserId.equals("")) {
				Intent favIntent = new Intent(this, MyFavActivity.class);
				favIntent.putExtra("user_id", strUserId);
				startActivity(favIntent);
			}
			break;
		case R.id.iv_fav_1:
			if (strUserId != null && !strUserId.equals("")) {
				Intent favIntent = new Intent(this, MyFavActivity.class);
				favIntent.putExtra("user_id", strUserId);
				startActivity(favIntent);
			}
			break;
		case R.id.iv_fav_2:
			if (strUserId != null && !strUserId.equals("")) {
				Intent favIntent = new Intent(this, MyFavActivity.class);
				favIntent.putExtra("user_id", strUserId);
				startActivity(favIntent);
			}
			break;
		case R.id.iv_fav_3:
			if (strUserId != null && !strUserId.equals("")) {
				Intent favIntent = new Intent(this, MyFavActivity.class);
				favIntent.putExtra("user_id", strUserId);
				startActivity(favIntent);
			}
			break;
		case R.id.btn_fav_remind:
			if (!bIsMe) {
				readToRemindFav();
			}
			break;
		case R.id.rl_more_cols:
			Intent colIntent = new Intent(this, MyColActivity.class);
			colIntent.putExtra("user_id", strUserId);
			startActivity(colIntent);
			break;
		case R.id.tv_create_cols:
			CreateColDialog dialog = new CreateColDialog(UserInfoActivity.this, R.style.dialog);
			dialog.show();
			break;
		case R.id.btn_top_send_letter:
			String token3 = settings.getString("token", "");
			boolean tokenExpired3 = settings.getBoolean("token_expired", false);
			if (token3.equals("") || tokenExpired3) {
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				if (mUserInfo != null
						&& mUserInfo.getUser_name() != null
						&& !mUserInfo.getUser_name().equals("")
						&& mUserInfo.getUser_id() != 0) {
					User user = new User();
					user.setUser_name("" + mUserInfo.getUser_name());
					user.setUser_id(mUserInfo.getUser_id());
					Intent intent5 = new Intent(this, PrivateDetailActivity.class);
					intent5.putExtra("user", user);
					startActivity(intent5);
				}
			}
			break;
		// SelectPhoto opens its picker with type 4.
		case R.id.tv_upload_photo:
			SelectPhoto.getRiseUpDialog(this, 4);
			break;
		}
	}

	

	/**
	 * Styles the chosen tab in both the header tab row and the sticky main tab row, which
	 * onHeaderStick swaps between, so they always match. The cursor moves and the adapter's popup
	 * closes only when the tab changes, but loadListData runs on every tap.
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
		}
		
		switch (position) {
		case 0:
			tvMainTabShuoshuo.setTextColor(Color.parseColor("#ff6551"));
			tvMainTabShuoshuo.setTextSize(20);
			tvMainTabScan.setTextColor(Color.parseColor("#666666"));
			tvMainTabScan.setTextSize(16);
			tvMainTabPic.setTextColor(Color.parseColor("#666666"));
			tvMainTabPic.setTextSize(16);
			tvMainTabAuth.setTextColor(Color.parseColor("#666666"));
			tvMainTabAuth.setTextSize(16);
			break;
		case 1:
			tvMainTabShuoshuo.setTextColor(Color.parseColor("#666666"));
			tvMainTabShuoshuo.setTextSize(16);
			tvMainTabScan.setTextColor(Color.parseColor("#ff6551"));
			tvMainTabScan.setTextSize(20);
			tvMainTabPic.setTextColor(Color.parseColor("#666666"));
			tvMainTabPic.setTextSize(16);
			tvMainTabAuth.setTextColor(Color.parseColor("#666666"));
			tvMainTabAuth.setTextSize(16);
			break;
		case 2:
			tvMainTabShuoshuo.setTextColor(Color.parseColor("#666666"));
			tvMainTabShuoshuo.setTextSize(16);
			tvMainTabScan.setTextColor(Color.parseColor("#666666"));
			tvMainTabScan.setTextSize(16);
			tvMainTabPic.setTextColor(Color.parseColor("#ff6551"));
			tvMainTabPic.setTextSize(20);
			tvMainTabAuth.setTextColor(Color.parseColor("#666666"));
			tvMainTabAuth.setTextSize(16);
			break;
		case 3:
			tvMainTabShuoshuo.setTextColor(Color.parseColor("#666666"));
			tvMainTabShuoshuo.setTextSize(16);
			tvMainTabScan.setTextColor(Color.parseColor("#666666"));
			tvMainTabScan.setTextSize(16);
			tvMainTabPic.setTextColor(Color.parseColor("#666666"));
			tvMainTabPic.setTextSize(16);
			tvMainTabAuth.setTextColor(Color.parseColor("#ff6551"));
			tvMainTabAuth.setTextSize(20);
			break;
		}

		if (position != nTabIndex) {
			startCursorAnim(position);
			nTabIndex = position;
			mListAdapter.dismissPopwindow();
		}
		loadListData(position);
	}
	
	/**
	 * Slides the cursor by whole tab widths from nTabIndex to toPosition; with a 90 px cursor,
	 * going from tab 1 to 3 moves it from 90 to 270. It must run before nTabIndex changes. Both
	 * rows play the same animation, and fillAfter keeps the cursor where it stops.
	 */
	private void startCursorAnim(int toPosition) {
		int one = llCursor.getWidth();
		Log.i("test startCursorAnim one", "" + one);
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

		if (mCursorAnim != null && llCursor != null) {
			mCursorAnim.setFillAfter(true);
			mCursorAnim.setDuration(300);
			llCursor.startAnimation(mCursorAnim);
		}
		if (mCursorAnim != null && llMainCursor != null) {
			llMainCursor.startAnimation(mCursorAnim);
		}
	}
	
	
	/**
	 * beforeLoad hides every optional header section while a tab loads; otherwise each tab shows
	 * its own section: essay catalog (own profile only), barcode header (toggle own only),
	 * collections detail (create button own only), and none for the web tab.
	 */
	private void resetListHeader(boolean beforeLoad, int position) {
		if (beforeLoad) {
			tvCatalog.setVisibility(View.GONE);
			llHeaderBarcode.setVisibility(View.GONE);
			llUserInfoDetail.setVisibility(View.GONE);
		} else {
			switch (position) {
			case 0://说说
				
				if (bIsMe) {
					tvCatalog.setVisibility(View.VISIBLE);
					llHeaderBarcode.setVisibility(View.GONE);
					tvDismissBarcode.setVisibility(View.GONE);
					llUserInfoDetail.setVisibility(View.GONE);
				} else {
					tvCatalog.setVisibility(View.GONE);
					llHeaderBarcode.setVisibility(View.GONE);
					tvDismissBarcode.setVisibility(View.GONE);
					llUserInfoDetail.setVisibility(View.GONE);
				}
				break;
			case 1://扫码
				
				if (bIsMe) {
					tvCatalog.setVisibility(View.GONE);
					llHeaderBarcode.setVisibility(View.VISIBLE);
					tvDismissBarcode.setVisibility(View.VISIBLE);
					llUserInfoDetail.setVisibility(View.GONE);
				} else {
					tvCatalog.setVisibility(View.GONE);
					llHeaderBarcode.setVisibility(View.VISIBLE);
					tvDismissBarcode.setVisibility(View.GONE);
					llUserInfoDetail.setVisibility(View.GONE);
				}
				break;
			case 2://收藏
				
				if (bIsMe) {
					tvCatalog.setVisibility(View.GONE);
					llHeaderBarcode.setVisibility(View.GONE);
					tvDismissBarcode.setVisibility(View.GONE);
					llUserInfoDetail.setVisibility(View.VISIBLE);
					tvCreateCol.setVisibility(View.VISIBLE);
				} else {
					tvCatalog.setVisibility(View.GONE);
					llHeaderBarcode.setVisibility(View.GONE);
					tvDismissBarcode.setVisibility(View.GONE);
					llUserInfoDetail.setVisibility(View.VISIBLE);
					tvCreateCol.setVisibility(View.GONE);
				}
				break;
			case 3://认证
				
				tvCatalog.setVisibility(View.GONE);
				llHeaderBarcode.setVisibility(View.GONE);
				llUserInfoDetail.setVisibility(View.GONE);
				tvDismissBarcode.setVisibility(View.GONE);
				tvCreateCol.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Selects the tab's data in the shared list data. A tab with cached items restores its saved
	 * paging state; an empty one shows loading and fetches its first page. The web tab builds its
	 * URL from strUserId and fetches nothing.
	 */
	private void loadListData(int position) {
		mListData.setIndex(position);
		switch (position) {
		case 0:
			if (mListData.getEssays() != null && mListData.getEssays().size() > 0) {
				resetListHeader(false, position);
				lvContent.setLoadStatus(mListDataStatus[0], false);
			} else {
				resetListHeader(true, position);
				lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
				refreshEssay();
			}
			mListAdapter.notifyDataSetChanged();
			break;
		case 1:
			if (mListData.getBarcodeInfos() != null && mListData.getBarcodeInfos().size() > 0) {
				resetListHeader(false, position);
				lvContent.setLoadStatus(mListDataStatus[1], false);
			} else {
				resetListHeader(true, position);
				lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
				refreshBarcodeData();
			}
			mListAdapter.notifyDataSetChanged();
			break;
		case 2:
			if (mListData.getCollections() != null && mListData.getCollections().size() > 0) {
				resetListHeader(false, position);
				lvContent.setLoadStatus(mListDataStatus[2], false);
			} else {
				resetListHeader(true, position);
				lvContent.setLoadStatus(UserInfoPullListView.LOAD_STATUS_LOADING, false);
				refreshDataCol();
			}
			mListAdapter.notifyDataSetChanged();
			break;
		case 3:

			resetListHeader(false, position);
			lvContent.setLoadStatus(mListDataStatus[3], false);
			String webUrl = "http://www.photoshare.example/mapp.php?call=user.expert.index&uid="
					+ strUserId;
			mListData.setAuthUrl(webUrl);
			mListAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Each remind dialog sends a private message on confirm, with type 1001 for photos, 1002 for
	 * favorites and 1003 for city.
	 */
	private void readToRemindPhoto() {
		String title = getString(R.string.dialog_builder_title_tip);
		String msg = getString(R.string.dialog_builder_msg_remind_him);
		String positive = getString(R.string.dialog_builder_positive_remind_him);
		String negative = getString(R.string.dialog_builder_negative_cancel);
		DialogUtil.showInfoDialog(this, title, msg, positive, negative,
				new DialogUtil.OnClickMyDialogListener() {
					@Override
					public void onClickMyDialogListener() {
						new SendMessageTask(1001).execute((Void)null);
					}
				});
	}
	
	private void readToRemindFav() {
		String title = getString(R.string.dialog_builder_title_tip);
		String msg = getString(R.string.dialog_builder_msg_remind_him);
		String positive = getString(R.string.dialog_builder_positive_remind_him);
		String negative = getString(R.string.dialog_builder_negative_cancel);
		DialogUtil.showInfoDialog(this, title, msg, positive, negative,
				new DialogUtil.OnClickMyDialogListener() {
					@Override
					public void onClickMyDialogListener() {
						new SendMessageTask(1002).execute((Void)null);
					}
				});
	}
	
	private void readToRemindCity() {
		String title = getString(R.string.dialog_builder_title_tip);
		String msg = getString(R.string.dialog_builder_msg_remind_city);
		String positive = getString(R.string.dialog_builder_positive_remind_him);
		String negative = getString(R.string.dialog_builder_negative_cancel);
		DialogUtil.showInfoDialog(this, title, msg, positive, negative,
				new DialogUtil.OnClickMyDialogListener() {
					@Override
					public void onClickMyDialogListener() {
						new SendMessageTask(1003).execute((Void)null);
					}
				});
	}
	
	/**
	 * Binds views, listeners and the list header; the list header holds the profile, the tab row
	 * and the per-tab sections.
	 */
	private void initView() {


		llComment = (LinearLayout) findViewById(R.id.ll_action_comment);
		// Tapping the comment bar's backdrop hides the keyboard and the bar.
		llComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				llComment.setVisibility(View.GONE);
				if (!bIsMe) {
					btnSendLetter.postDelayed(new Runnable() {
						
						@Override
						public void run() {
						}
					}, 50);
					
					
				}
			}
		});
		llCommentSubText = (LinearLayout) findViewById(R.id.ll_action_comment_sub_text);
		llCommentSubVoice = (LinearLayout) findViewById(R.id.ll_action_comment_sub_voice);

		btnComment = (Button) findViewById(R.id.btn_action_comment_send);
		btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);
		edtComment = (EditText) findViewById(R.id.et_action_comment_content);

		btnCommentVoice = (Button) findViewById(R.id.btn_action_comment_voice);
		btnCommentKeyBoard = (Button) findViewById(R.id.btn_action_comment_keyboard);
		btnCommentVoiceSend = (HoldDownButton) findViewById(R.id.btn_action_comment_voice_send);
		btnSetting = (Button) findViewById(R.id.btn_account_setting);

		btnComment.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentKeyBoard.setOnClickListener(this);
		btnSetting.setOnClickListener(this);

		// Holding the button shows the recording popup, made once; releasing dismisses it, zips
		// latter.amr into latter.zip in the audio folder and uploads it as a voice comment on the
		// essay at actPos.
		btnCommentVoiceSend.setOnHoldListener(new HoldDownButton.OnHoldListener() {

			@Override
			public void onUp(HoldDownButton holdDownButton) {
				if (recordPop != null)
					recordPop.dismiss();

				String strZipName = "latter.zip";
				File zipFile = new File(Environment.getExternalStorageDirectory()
						+ strUploadAudioFolderPath, strZipName);
				ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
				mUpPhotoFileNames.add("latter.amr");
				if (mUpPhotoFileNames.size() > 0) {
					Compress.zipAmrDirectory(mUpPhotoFileNames, zipFile.getAbsolutePath(),
							Environment.getExternalStorageDirectory() + strUploadAudioFolderPath);
				}

				reviewEssayByVoice(actPos, zipFile.getAbsolutePath());
			}

			@Override
			public void onDown(HoldDownButton holdDownButton) {
				createPopIfNeed();
				recordPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});

		lvContent = (UserInfoPullListView) findViewById(R.id.x_list);
		llTip = (LinearLayout) findViewById(R.id.ll_tips);

		// Pull to refresh and load-more go to the loader of the current tab; the web tab has no
		// paging, so its refresh completes at once and load-more does nothing.
		lvContent.setOnRefreshListener(new UserInfoPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				lvContent.setState(UserInfoPullListView.STATE_REFRESHING);
				switch (nTabIndex) {
				case 0:
					lvContent.setIsLoading(true);
					refreshEssay();
					
					break;
				case 1:
					lvContent.setIsLoading(true);
					refreshBarcodeData();
					break;
				case 2:
					lvContent.setIsLoading(true);
					refreshDataCol();
					break;
				case 3:
					lvContent.refreshComplete();
					break;

				default:
					break;
				}
			}

			@Override
			public void onLoadMore() {
				Log.i("test2 onLoadMore", "......................................");
				switch (nTabIndex) {
				case 0:
					lvContent.setIsLoading(true);
					loadMoreDataEssay();
					break;
				case 1:
					lvContent.setIsLoading(true);
					loadMoreBarcodeData();
					break;
				case 2:
					lvContent.setIsLoading(true);
					loadMoreDataCol();
					break;

				default:
					break;
				}

			}
		});
		
		llMainTab = (LinearLayout) findViewById(R.id.ll_main_tab);
		rlMainCursorContainer = (RelativeLayout) findViewById(R.id.rl_main_tab_cursor_container);
		llMainCursor = (LinearLayout) findViewById(R.id.ll_main_tab_cursor);
		tvMainTabShuoshuo = (TextView) findViewById(R.id.tv_main_tab_shuo_shuo);
		tvMainTabScan = (TextView) findViewById(R.id.tv_main_tab_scan);
		tvMainTabPic = (TextView) findViewById(R.id.tv_main_tab_pic);
		tvMainTabAuth = (TextView) findViewById(R.id.tv_main_tab_auth);
		
		tvMainTabShuoshuo.setOnClickListener(this);
		tvMainTabScan.setOnClickListener(this);
		tvMainTabPic.setOnClickListener(this);
		tvMainTabAuth.setOnClickListener(this);


		// The header is added as the first list row so it scrolls with the content; setHeaderView
		// with rlHeaderContent lets the list report through onHeaderStick when the main tab row
		// must take over.
		LinearLayout listViewHeaderView = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.user_info_listview_headerview, null);

		ivAvatar = (CustomAvatarView) listViewHeaderView.findViewById(R.id.iv_avatar);
		ivUserBg = (ImageView) listViewHeaderView
				.findViewById(R.id.iv_head_background);
		ivUpdateBg = (ImageView) listViewHeaderView
				.findViewById(R.id.iv_update_bg);
		ivUserGender = (ImageView) listViewHeaderView
				.findViewById(R.id.iv_user_gender);
		tvUserName = (TextView) listViewHeaderView
				.findViewById(R.id.tv_username);
		tvUserAge = (TextView) listViewHeaderView
				.findViewById(R.id.tv_user_age);
		tvUserAuth = (TextView) listViewHeaderView
				.findViewById(R.id.tv_user_auth);
		tvUserSignature = (TextView) listViewHeaderView
				.findViewById(R.id.tv_user_signature);
		btnTopSendLetter = (Button) listViewHeaderView
				.findViewById(R.id.btn_top_send_letter);
		
		tvLocation = (TextView) listViewHeaderView
				.findViewById(R.id.tv_location);
		tvLocationTime = (TextView) listViewHeaderView
				.findViewById(R.id.tv_location_time);
		
		tvPhoneModel = (TextView) listViewHeaderView
				.findViewById(R.id.tv_phone_model);
		
		tvAttentionNum = (TextView) listViewHeaderView
				.findViewById(R.id.tv_attention);
		tvFansNum = (TextView) listViewHeaderView
				.findViewById(R.id.tv_fans);
		tvCity = (TextView) listViewHeaderView
				.findViewById(R.id.tv_city);
		
		tvPhotoNum = (TextView) listViewHeaderView
				.findViewById(R.id.tv_photo_num);
		tvFav = (TextView) listViewHeaderView
				.findViewById(R.id.tv_fav);
		tvFavNum = (TextView) listViewHeaderView
				.findViewById(R.id.tv_fav_num);
		tvMyCol = (TextView) listViewHeaderView
				.findViewById(R.id.tv_my_col);
		tvMoreCols = (TextView) listViewHeaderView
				.findViewById(R.id.tv_more_cols);
		rlMoreCols = (RelativeLayout) listViewHeaderView
				.findViewById(R.id.rl_more_cols);
		llPhotoArrowRight = (LinearLayout) listViewHeaderView
				.findViewById(R.id.ll_photo_arrow_right);
		rlUploadPhoto = (RelativeLayout) listViewHeaderView
				.findViewById(R.id.rl_up_photo);
		tvUploadPhoto = (TextView) listViewHeaderView
				.findViewById(R.id.tv_upload_photo);
		
		ivFavBottomDiv = (ImageView) listViewHeaderView.findViewById(R.id.iv_fav_div);
		
		ivPhoto1 = (ImageView) listViewHeaderView.findViewById(R.id.iv_photo_1);
		ivPhoto2 = (ImageView) listViewHeaderView.findViewById(R.id.iv_photo_2);
		ivPhoto3 = (ImageView) listViewHeaderView.findViewById(R.id.iv_photo_3);
		ivFav1 = (ImageView) listViewHeaderView.findViewById(R.id.iv_fav_1);
		ivFav2 = (ImageView) listViewHeaderView.findViewById(R.id.iv_fav_2);
		ivFav3 = (ImageView) listViewHeaderView.findViewById(R.id.iv_fav_3);
		
		rlPhotoContainer = (RelativeLayout) listViewHeaderView.findViewById(R.id.rl_photo_container);
		rlFavContainer = (RelativeLayout) listViewHeaderView.findViewById(R.id.rl_fav_container);
		llPhoto = (LinearLayout) listViewHeaderView.findViewById(R.id.ll_photo);
		llFav = (LinearLayout) listViewHeaderView.findViewById(R.id.ll_fav);
		
		llColsContainer = (LinearLayout) listViewHeaderView.findViewById(R.id.ll_cols_container);
		
		llPhotoTip = (LinearLayout) listViewHeaderView.findViewById(R.id.ll_photo_tip);
		llFavTip = (LinearLayout) listViewHeaderView.findViewById(R.id.ll_fav_tip);
		tvPhotoTip = (TextView) listViewHeaderView.findViewById(R.id.tv_photo_tip);
		tvFavTip = (TextView) listViewHeaderView.findViewById(R.id.tv_fav_tip);
		btnPhotoRemind = (Button) listViewHeaderView.findViewById(R.id.btn_photo_remind);
		btnFavRemind = (Button) listViewHeaderView.findViewById(R.id.btn_fav_remind);
		
		llUserInfoDetail = (LinearLayout) listViewHeaderView.findViewById(R.id.ll_user_info_detail);
		
		rlHeaderContent = (RelativeLayout) listViewHeaderView.findViewById(R.id.rlHeaderContent);
		
		tvCreateCol = (TextView) listViewHeaderView.findViewById(R.id.tv_create_cols);
		
		llHeaderBarcode = (LinearLayout) listViewHeaderView.findViewById(R.id.ll_barcode_header);
		tvBarcodeNum = (TextView) listViewHeaderView.findViewById(R.id.tv_barcode_num);
		tvDismissBarcode = (TextView) listViewHeaderView.findViewById(R.id.tv_private_barcode);
		tvCatalog = (TextView) listViewHeaderView.findViewById(R.id.tv_catalog);

		ImageViewUtil.initImageView(ivAvatar, ivUserBg, ivUserGender);
		
		rlCursorContainer = (RelativeLayout) listViewHeaderView.findViewById(R.id.rl_tab_cursor_container);
		llCursor = (LinearLayout) listViewHeaderView.findViewById(R.id.ll_tab_cursor);
		tvTabShuoshuo = (TextView) listViewHeaderView.findViewById(R.id.tv_tab_shuo_shuo);
		tvTabScan = (TextView) listViewHeaderView.findViewById(R.id.tv_tab_scan);
		tvTabPic = (TextView) listViewHeaderView.findViewById(R.id.tv_tab_pic);
		tvTabAuth = (TextView) listViewHeaderView.findViewById(R.id.tv_tab_auth);
		
		tvTabShuoshuo.setOnClickListener(this);
		tvTabScan.setOnClickListener(this);
		tvTabPic.setOnClickListener(this);
		tvTabAuth.setOnClickListener(this);
		
		lvContent.addHeaderView(listViewHeaderView);
		lvContent.setHeaderView(listViewHeaderView, rlHeaderContent);
		lvContent.setHeaderStickListener(this);
		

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
		btnTopSendLetter.setOnClickListener(this);
		
		tvCreateCol.setOnClickListener(this);
		tvDismissBarcode.setOnClickListener(this);
		tvCatalog.setOnClickListener(this);
		
		btnComment.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		btnUpPhoto = (Button) findViewById(R.id.btn_share);
		btnUpPhoto.setOnClickListener(this);
		
		tvAttention = (TextView) findViewById(R.id.btn_attention);
		tvAttention.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		llPhoto.setOnClickListener(this);
		llFav.setOnClickListener(this);
		tvUploadPhoto.setOnClickListener(this);
		
		// Sizes the cursors once real widths are known; the listener removes itself on first call.
		// The usable width is the container width minus twice its left padding, so 1080 px with 30
		// px padding gives 1020 and each cursor 255 px. startCursorAnim steps by this width.
		ViewTreeObserver vto = rlCursorContainer.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		          @Override
		          public void onGlobalLayout() { 
		        	  rlCursorContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        	  nTabCursorWidth = rlCursorContainer.getWidth() - rlCursorContainer.getPaddingLeft()*2;
		        	  llCursor.getLayoutParams().width = nTabCursorWidth/4;
		              llCursor.setPadding(mDensityUtil.dip2px(21), 0, mDensityUtil.dip2px(21), 0);
		              
		              llMainCursor.getLayoutParams().width = nTabCursorWidth/4;
		              llMainCursor.setPadding(mDensityUtil.dip2px(21), 0, mDensityUtil.dip2px(21), 0);
		        } 
		}); 
	}


	/**
	 * Sets per-tab state, title and buttons for own or other profile, image options (memory and
	 * disc cache, RGB_565) and the list data with empty lists, whose web URL loadListData replaces
	 * when tab 3 opens.
	 */
	private void initData() {
		mListDataStatus = new int[] { 0, 0, 0, 3 };
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int displayWidth = mDisplay.getWidth();
		colImgSizeType = Utils.getImgSizeType(displayWidth);
		lvContent.setbIsMe(bIsMe, ivUpdateBg);
		if (bIsMe) {

			barRequestType = 0;
			tvTitle.setText(getString(R.string.my_info_page));
			
			btnUpPhoto.setVisibility(View.GONE);
			tvAttention.setVisibility(View.GONE);
			btnSetting.setVisibility(View.VISIBLE);
			tvFav.setText(getString(R.string.my_fav_2));
			tvMyCol.setText(getString(R.string.my_col));
			btnTopSendLetter.setVisibility(View.GONE);
			
			
		} else {

			barRequestType = 1;

			tvTitle.setText(getString(R.string.ta_info_page));
			
			btnUpPhoto.setVisibility(View.GONE);
			tvAttention.setVisibility(View.VISIBLE);
			btnSetting.setVisibility(View.GONE);
			tvFav.setText(getString(R.string.he_fav_2));
			if (nType == 2) {
				getRiseUpDialog(this);
			}
			tvMyCol.setText(getString(R.string.he_col));
			btnTopSendLetter.setVisibility(View.VISIBLE);
		}
		
		app = (MyApplication) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		mListData = new UserInfoListData();
		mListData.setIndex(0);
		mListData.setEssays(new ArrayList<Essay>());
		mListData.setBarcodeInfos(new ArrayList<BarcodeInfo>());
		mListData.setCollections(new ArrayList<Collection>());
		mListData.setAuthUrl("http://www.baidu.com");
		mListAdapter = new UserInfoListAdapter(this, lvContent, mListData);
		mListAdapter.setListener(this);
		mListAdapter.setIsMe(bIsMe);
		
		
		
		lvContent.setAdapter(mListAdapter);
		
	}
	
	/**
	 * Likes or unlikes the essay at position, picking the direction with isLike. A timeout shows
	 * the dialog and re-enables liking one second later; success posts Like_ESSAY_SUCCESS with
	 * position and direction; parse failures are only logged and still lead to the re-enable
	 * message.
	 */
	private void likeEssay(final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = settings.getString("token", "");
				int targetType = 2;// 说说
				String targetId = mListData.getEssays().get(position)
						.getId();
				int actionType = isLike(mListData.getEssays().get(
						position).getLike_users());
				String response = HttpUrlConnectionUtils.get("https://api3.photoshare.example/rest/index.php?ac=user_action_like&token="
						+ token + "&target_id=" + targetId + "&target_type="
						+ targetType + "&action_type=" + actionType, "");
				if (response.equals("") || response.equals("connection_timed_out")) {
					Message msg = mUIHandler
							.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					
					Message msg2 = mUIHandler
							.obtainMessage(MESSAGE_ENABLE_LIKE);
					mUIHandler.sendMessageDelayed(msg2, 1 * 1000);
					return;
				}
				ObjectMapper mapper = new ObjectMapper();
				try {
					BaseStruct struct = mapper.readValue(response,
							BaseStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					if (success) {
						Message msg = mUIHandler
								.obtainMessage(Like_ESSAY_SUCCESS);
						msg.arg1 = position;
						msg.arg2 = actionType;
						msg.sendToTarget();
					} else {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.obj = struct;
						msg.sendToTarget();
					}
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (JsonMappingException e2) {
					e2.printStackTrace();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
				Message msg2 = mUIHandler
						.obtainMessage(MESSAGE_ENABLE_LIKE);
				mUIHandler.sendMessageDelayed(msg2, 1 * 1000);
			}
		}).start();
	}

	/**
	 * Returns 1 (add a like) when the current user is not in the list and 0 (remove it) when
	 * found. With likes from users 5 and 9 and a stored id "9" the result is 0; an empty list or
	 * an empty stored id gives 1.
	 */
	private int isLike(ArrayList<User> users) {
		if (users == null || users.size() == 0) {
			Log.i("test 空的", "isLike");
			return 1;
		}

		String userId = getSharedPreferences("settings", MODE_PRIVATE)
				.getString("user_id", "");
		for (User user : users) {

			Log.i("test like user id", "" + userId);
			if (!userId.equals("") && user.getUser_id() == Integer.parseInt(userId)) {
				return 0;
			}
		}

		return 1;
	}

	/**
	 * Posts a text comment as JSON. A reply targets "essayId-commentId", such as "123-45". An
	 * IOException leaves the response empty, which is handled as a timeout. Success posts
	 * COMMENT_ESSAY_SUCCESS with the text so the handler can add it locally without reloading.
	 */
	private void reviewEssay(final int position, final String content,
			final int rtype) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String token = settings.getString("token", "");

				String response = "";

				int targetType = 2;// 说说
				String targetId = mListData.getEssays().get(position)
						.getId();
				int reviewId = 0;

				if (bFromComment) {
					reviewId = mListData.getEssays().get(
							position).getReviews().get(commentPos)
							.getComment_id();
					targetId = targetId + "-" + reviewId;

				}

				UserActionReviewPar userActionReviewPar = new UserActionReviewPar();
				userActionReviewPar.setToken(token);
				userActionReviewPar.setTarget_type(targetType);
				userActionReviewPar.setTarget_id(targetId);
				userActionReviewPar.setContent(content);

				String data = JsonUtils.genJson(userActionReviewPar);
				String url = "https://api3.photoshare.example/rest/index.php?ac=user_action_review";

				try {
					response = HttpUrlConnectionUtils.post(url, data,
							"application/json;charset=UTF-8");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if (response.equals("")
						|| response.equals("connection_timed_out")) {
					
					Message msg = mUIHandler
							.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					Message msg2 = mUIHandler
							.obtainMessage(MESSAGE_ENABLE_COMMENT);
					mUIHandler.sendMessageDelayed(msg2, 1 * 1000);
					return;
				}
				ObjectMapper mapper = new ObjectMapper();
				try {
					BaseStruct struct = mapper.readValue(response,
							BaseStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					if (success) {
						Message msg = mUIHandler
								.obtainMessage(COMMENT_ESSAY_SUCCESS);
						msg.arg1 = rtype;
						msg.obj = content;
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
				Message msg2 = mUIHandler
						.obtainMessage(MESSAGE_ENABLE_COMMENT);
				mUIHandler.sendMessageDelayed(msg2, 1 * 1000);

			}
		}).start();
	}

	/**
	 * Uploads the zipped recording as a multipart "attachment" with device fields and the same
	 * target id rule as text comments. Success posts the returned audio list; unlike the text
	 * path, no re-enable message is posted.
	 */
	private void reviewEssayByVoice(final int position, final String filePath) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String token = settings.getString("token", "");

				Map<String, String> userActionReviewPar = new HashMap<String, String>();
				userActionReviewPar.put("api_ver", MyApplication.api_ver);
				userActionReviewPar.put("device_type", "android");
				userActionReviewPar.put("device_id", MyApplication.deviceId);
				userActionReviewPar.put("push_token", MyApplication.pushToken);
				userActionReviewPar.put("online",
						MyApplication.nOnline + "");
				userActionReviewPar.put("device_resolution",
						MyApplication.screenWidth + "_"
								+ MyApplication.screenHeight);

				int targetType = 2;// 说说
				String targetId = mListData.getEssays().get(position)
						.getId();

				targetId = mListData.getEssays().get(position)
						.getId();
				int reviewId = 0;
				if (bFromComment) {
					reviewId = mListData.getEssays().get(
							position).getReviews().get(commentPos)
							.getComment_id();
					targetId = targetId + "-" + reviewId;
				}

				userActionReviewPar.put("token", token);
				userActionReviewPar.put("target_type", targetType + "");
				userActionReviewPar.put("target_id", targetId);

				String url = "https://api3.photoshare.example/rest/index.php?ac=user_action_review";

				ImageUpload iImageUpload = new ImageUpload();
				String response = iImageUpload.postZip(url,
						userActionReviewPar, filePath, "attachment");
				if (response.equals("")
						|| response.equals("connection_timed_out")) {
					Message msg = mUIHandler
							.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				}
				ObjectMapper mapper = new ObjectMapper();
				try {
					ReviewbyVoiceStruct struct = mapper.readValue(response,
							ReviewbyVoiceStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					if (success) {
						Message msg = mUIHandler
								.obtainMessage(MESSAGE_COMMENT_ESSAY_BY_AUDIO);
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
		}).start();
	}
	
	/**
	 * Binds up to three photo thumbnails. With none, the own profile shows the upload prompt and
	 * another user's profile hides the section; images and tap listeners are cleared either way.
	 * With one or two photos the unused slots are blanked.
	 */
	private void bindPhotoData(ArrayList<Photo> photos) {
		if (photos == null || photos.size() == 0) {
			if (bIsMe) {
				rlPhotoContainer.setVisibility(View.VISIBLE);
				rlUploadPhoto.setVisibility(View.VISIBLE);
				llPhotoArrowRight.setVisibility(View.GONE);
			} else {
				rlPhotoContainer.setVisibility(View.GONE);
			}
			
			ivPhoto1.setImageBitmap(null);
			ivPhoto2.setImageBitmap(null);
			ivPhoto3.setImageBitmap(null);
			llPhoto.setOnClickListener(null);
			ivPhoto1.setOnClickListener(null);
			ivPhoto2.setOnClickListener(null);
			ivPhoto3.setOnClickListener(null);
		} else {
			rlPhotoContainer.setVisibility(View.VISIBLE);
			rlUploadPhoto.setVisibility(View.GONE);
			llPhotoArrowRight.setVisibility(View.VISIBLE);
			if (photos.size() < 2) {
				ivPhoto2.setImageBitmap(null);
				ivPhoto3.setImageBitmap(null);
			} else if (photos.size() < 3) {
				ivPhoto3.setImageBitmap(null);
			}
			
			llPhoto.setOnClickListener(this);
			ivPhoto1.setOnClickListener(this);
			ivPhoto2.setOnClickListener(this);
			ivPhoto3.setOnClickListener(this);
		}
		for (int i = 0; (i < photos.size()) && (i <= 2); i++) {
			Photo photo = null;
			ImageView ivPhoto = null;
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
			}
			if (ivPhoto == null) {
				break;
			}
			photo = photos.get(i);
			String imageUri = "http://www.photoshare.example/" + photo.getImage();
			ImageLoader.getInstance().displayImage(imageUri, ivPhoto,
					mDisOptions);
			ivPhoto.setOnClickListener(this);
		}
	}
	
	/**
	 * The favorites section shows only with items; each of up to three thumbnails uses the first
	 * image's thumb, prefixed when it is a relative path, so each item must have at least one
	 * image.
	 */
	private void bindFavData(ArrayList<BaseItem> favs) {
		if (favs == null || favs.size() == 0) {
			rlFavContainer.setVisibility(View.GONE);
		} else {
			rlFavContainer.setVisibility(View.VISIBLE);
		} 
		for (int i = 0; (i < favs.size()) && (i <= 2); i++) {
			BaseItem item = null;
			ImageView ivFav = null;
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
			}
			if (ivFav == null) {
				break;
			}
			item = favs.get(i);
			String imageUri = item.getItem_image().get(0)
					.getThumb();
			if (!imageUri.startsWith("http")) {
				imageUri = "http://www.photoshare.example/" + imageUri;
			}
			ImageLoader.getInstance().displayImage(imageUri, ivFav,
					mDisOptions);
			ivFav.setOnClickListener(this);
		}
	}
	
	/**
	 * Rebuilds one row per collection. The cover comes from the first item's first image, with
	 * relative paths prefixed; a collection without items gets the empty-cover drawable, and
	 * others show a loading drawable until the loader replaces it. Tapping a row opens the
	 * collection's details.
	 */
	private void bindColData(ArrayList<Collection> cols) {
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
		for (int i = 0; i < cols.size(); i++) {
			final Collection collection = cols.get(i);
			LayoutInflater inflater = LayoutInflater.from(this);
			View convertView = inflater
					.inflate(R.layout.colltion_item_simple, null);
			ImageView iv0 = (ImageView) convertView.findViewById(R.id.iv_0);
			TextView tvItemTitle = (TextView) convertView
					.findViewById(R.id.tv_item_title);
			TextView tvItemDes = (TextView) convertView
					.findViewById(R.id.tv_item_des);
			TextView tvItemNum = (TextView) convertView
					.findViewById(R.id.tv_item_num);
			LinearLayout llContainer = (LinearLayout) convertView
					.findViewById(R.id.LinearLayout01);

			String name = collection.getCollection_name();
			name = Utils.decodeSpecial(name);
			tvItemTitle.setText(name);
			tvItemDes.setText(collection.getCollection_des());
			tvItemNum.setText("包含" + collection.getItem_nums() + "个分享");
			ArrayList<BaseItem> items = collection.getItems();
			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews.add(iv0);
			iv0.setImageBitmap(null);
			String imageUrl = null;
			if (items == null) {
				iv0.setImageResource(R.drawable.collection_simple_none_default);
			} else {
				ImageBean imageBean;
				imageBean = items.get(0).getItem_image()
						.get(0);
				if (imageBean.getThumb() != null
						&& imageBean.getThumb().startsWith("http"))
					imageUrl = imageBean.getThumb();
				else
					imageUrl = "http://www.photoshare.example/" + imageBean.getThumb();
				
				if(imageViews != null && imageViews.size() > 0) {
					iv0 = imageViews.get(0);
					iv0.setImageResource(R.drawable.collection_loading_default);
					iv0.setTag(imageUrl);
					ImageLoader.getInstance().displayImage(imageUrl, iv0, mDisOptions);
				}
			}
			
			llContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (collection != null) {
						Intent intent = new Intent(UserInfoActivity.this,
								CollectionDetailsActivity.class);
						intent.putExtra("collection", collection);
						startActivity(intent);
					}
				}
			});
			llColsContainer.addView(convertView);
		}
	}

	/**
	 * Status 0 means text input and 1 voice input; the text mode shows the text row and hides the
	 * voice row.
	 */
	private void resetKeyboard() {
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		this.nKeyBoardStatus = 0;
	}

	/**
	 * toggleSoftInput switches the keyboard's visibility, so it opens when hidden.
	 */
	private void setKeyboardToText() {
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		this.nKeyBoardStatus = 0;
	}

	/**
	 * Hides the keyboard through the focused view's window token, so a view must hold focus at
	 * this point.
	 */
	private void setKeyboardToVoice() {
		llCommentSubText.setVisibility(View.GONE);
		llCommentSubVoice.setVisibility(View.VISIBLE);

		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		this.nKeyBoardStatus = 1;
	}

	/**
	 * Overwrites the file at imagePath with the bitmap as a JPEG at quality 100, creating it first
	 * when absent.
	 */
	private void saveBitmap(String imagePath, Bitmap bitmap) {
		File fImage;
		fImage = new File(imagePath);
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
	 * Like or comment on an essay, called by the adapter; both end any reply mode. A like is sent
	 * only while bLike allows. A comment keeps the draft when the same essay is picked again,
	 * clears it for a different one, and shows the bar with focus and keyboard after a 50 ms
	 * delay.
	 */
	@Override
	public void onActionClick(int actionType, int postion) {

		bFromComment = false;
		if (actionType == ACTION_LIKE) {
			if (mListData.getEssays().get(postion) != null && bLike) {
				likeEssay(postion);
				bLike = false;
			}
		} else if (actionType == ACTION_COMMENT) {

			if (actPos != postion) {
				edtComment.setText("");
			}
			edtComment.setHint("");
			llComment.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					llComment.setVisibility(View.VISIBLE);
					edtComment.requestFocus();
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 50);
			actPos = postion;

		}
	}

	/**
	 * Reply to a review: the hint names the review's author, bFromComment is set so the request
	 * targets that review, the draft is cleared and both indexes are stored for the request and
	 * the local update.
	 */
	@Override
	public void onActionClick(int actionType, int position, int commentPosition) {
		String hint = "";
		if (mListData.getEssays() != null
				&& mListData.getEssays().size() > 0
				&& mListData.getEssays().get(position) != null
				&& mListData.getEssays().get(position).getReviews() != null
				&& mListData.getEssays().get(position).getReviews()
						.size() > 0 ) {

			User toUser = mListData.getEssays()
					.get(position).getReviews().get(commentPosition)
					.getUser_info();
			String toUserName = toUser.getUser_name();
			if (toUserName != null && !toUserName.equals("")) {
				hint = (getString(R.string.resay) + " " + toUserName + ":");
			}
		}
		edtComment.setHint(hint);
		bFromComment = true;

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
			actPos = position;
			commentPos = commentPosition;

		}
	}

	// 启动下一个上传线程
	public void startNext() {
		// Drops the finished head of the upload queue and starts the new head, if any.
		if (threadList.size() > 0) {
			threadList.remove(0);
			if (threadList.size() != 0) {
				threadList.get(0).start();
			}
		}
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// 裁剪图片意图
		final String user_setting_bg = this.strUserBgPath;
		
		// The output file is created beforehand because the crop screen writes into it through the
		// "output" extra; with return-data false the result is read back from this path in the
		// REQUEST_CUT_IMAGE branch. The crop uses a 3:2 frame and 480 by 320 output.
		File fUserBg = new File(user_setting_bg);
		if (!fUserBg.exists()) {
			try {
				fUserBg.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// 裁剪框的比例，3：2
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);

		intent.putExtra("output", Uri.fromFile(fUserBg));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);

		startActivityForResult(intent, REQUEST_CUT_IMAGE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param bitmap
	 */
	private void saveBitmap(Bitmap bitmap) {
		// Writes the bitmap as a JPEG at quality 100 to strUserBgPath, the file the background
		// upload sends.
		File fImage;
		fImage = new File(this.strUserBgPath);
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
	 * Sends an empty private message whose msg_type asks the viewed user for something (1001 to
	 * 1003); fid is that user's id, so strUserId must be numeric. It also refreshes the token
	 * field from preferences.
	 */
	private class SendMessageTask extends AsyncTask<Void, Void, Void> {

		private String response;
		private int msgType;
		
		public SendMessageTask(int messageType) {
			msgType = messageType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SendMessagePar par = new SendMessagePar();
			par.setAc("user_send_pm");
			par.setContent("");
			par.setFid(Integer.parseInt(strUserId));
			par.setMsg_type(msgType);
			token = settings.getString("token", "");
			par.setToken(token);
			par.setBig_id("0");
			String data = JsonUtils.genJson(par);
			try {
				response = HttpUrlConnectionUtils
						.post("https://api3.photoshare.example/rest/index.php", data, "application/json;charset=UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * A null response, left by an IOException, ends quietly; only success with one of the
		 * three remind types shows the confirmation toast.
		 */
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
				if (success) {
					if (msgType == 1001
							|| msgType == 1002
							|| msgType == 1003
							) {
						Toast.makeText(UserInfoActivity.this,
								getString(R.string.remind_him_success), Toast.LENGTH_SHORT)
								.show();
					} 
				} 
			} catch (JsonParseException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e2) {
				e2.printStackTrace();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
	}
	
	/**
	 * Every result other than RESULT_OK is ignored. Photo shares are compressed and uploaded at
	 * once; background picks are compressed to a fixed file and sent to the clip screen (6:5 from
	 * camera, 3:2 from album), whose returned path is decoded and uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == INTENT_FROM_CAMERA) {
			// 拍照
			File mCurrentPhotoFile2 = SelectPhoto.getmCurrentPhotoFile();
			if (mCurrentPhotoFile2 != null && mCurrentPhotoFile2.length() > 0) {
				compressionPhoto(mCurrentPhotoFile2.getAbsolutePath());
				sharedPhoto();
			}
		} else if (requestCode == INTENT_FROM_PHOTO_ALBUM) {
			// 照片上传 
			if (data != null) {
				// The album returns a content URI, which is resolved to a file path through the
				// DATA column; any failure of the query leaves picPath null and the pick is
				// dropped.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = null;
				String picPath; // 图片路径
				try {
					cursor = getContentResolver().query(data.getData(), proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					picPath = cursor.getString(column_index);
				} catch (Exception e) {
					picPath = null;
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
		} else if (requestCode == INTENT_FROM_HISTORY) {
			updateUserBgImage();
		} else if (requestCode == INTENT_UPDATE_USER_BG_FROM_CAMERA) {
			File picFileTemp = SelectPhoto.getmCurrentPhotoFile();
			if (picFileTemp.length() != 0) {
				String picFilePath = compressionPhoto2(picFileTemp.getAbsolutePath());
				if(picFilePath != null && !picFilePath.equals("")) {
					Intent intent = new Intent(this, ImageClipActivity.class);
					intent.putExtra("file_path", picFilePath);
					intent.putExtra("width_radio", 6);
					intent.putExtra("height_radio", 5);
					startActivityForResult(intent, REQUEST_CODE_IMAGE_CLIP);
				}
			}
		} else if (requestCode == INTENT_UPDATE_USER_BG_FROM_PHOTO_ALBUM) {
			if (data != null) {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = null;
				String picPath; // 图片路径
				try {
					cursor = getContentResolver().query(data.getData(), proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					picPath = cursor.getString(column_index);
				} catch (Exception e) {
					picPath = null;
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				if (picPath != null) {
					String picFilePath = compressionPhoto2(picPath);
					if (picFilePath != null && !picFilePath.equals("")) {
						Intent intent = new Intent(this, ImageClipActivity.class);
						intent.putExtra("file_path", picFilePath);
						intent.putExtra("width_radio", 3);
						intent.putExtra("height_radio", 2);
						startActivityForResult(intent, REQUEST_CODE_IMAGE_CLIP);
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_IMAGE_CLIP) {
			if (data != null) {
				strUserBgPath = data.getStringExtra("file_path");
				if (strUserBgPath != null && !strUserBgPath.equals("")) {
					File photoFile = new File(strUserBgPath);
					if (photoFile.exists()) {
						bmpUserBg = BitmapFactory.decodeFile(strUserBgPath);
						if (bmpUserBg != null) {
							uploadBgBitmap(bmpUserBg);
						}
					}

				}
			}
		} else if(requestCode == REQUEST_CODE_UPDATE_MY_PHOTO) {
			loadMultiUserInfo();
			loadMultiUserInfoDetail();
		} else if (requestCode == REQUEST_CUT_IMAGE) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					bmpUserBg = BitmapFactory.decodeFile(strUserBgPath);
					if (bmpUserBg != null) {
						uploadBgBitmap(bmpUserBg);
					}

				}
			}
		}
	}

	/**
	 * Multipart fields for a photo share; filename is strZipName, so sharedPhoto must set it
	 * before the task runs, and the token is the field read in onCreate.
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
		paramters.put("online", MyApplication.nOnline+"");
		return paramters;
	}

	/**
	 * Zips the files named in mUpPhotoFileNames from the temp folder into a new randomly named zip
	 * there, then uploads it with SharePhotoTask.
	 */
	private void sharedPhoto() {

		strZipName = UUID.randomUUID() + ".zip";
		File zipFile = new File(Environment.getExternalStorageDirectory() + path,
				strZipName);
		if (mUpPhotoFileNames.size() > 0)
			Compress.zipDirectory(mUpPhotoFileNames, zipFile.getAbsolutePath(),
					Environment.getExternalStorageDirectory() + path);

		new SharePhotoTask(this, zipFile.getAbsolutePath()).execute((Void) null);

	}

	/**
	 * Uploads a zipped photo behind a progress dialog; success shows a toast and reloads the
	 * header data so the new photo appears, and failure shows the server's error text.
	 */
	public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements
			Constants {
		private static final String TAG = "SharePhotoTask";
		private Context context;
		private ProgressDialog dialog;
		private String zipFilePath;
		private String response;

		public SharePhotoTask(Context context, String filePath) {
			this.context = context;
			dialog = new ProgressDialog(context);
			zipFilePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.uploading_photo));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, String> paramters = getUpPhotoParameter();

			String url = "https://api3.photoshare.example/rest/index.php";
			try {
				response = new ImageUpload().postImg(url, paramters, zipFilePath, "attachment");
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
			if (response == null) {
				return;
			}
			ObjectMapper mapper = new ObjectMapper();
			try {
				BaseStruct struct = mapper.readValue(response, BaseStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					Toast.makeText(UserInfoActivity.this, getString(R.string.upload_success),
							Toast.LENGTH_SHORT).show();
					loadMultiUserInfo();
					loadMultiUserInfoDetail();
				} else {
					String errorDes = struct.getError_des();
					MyDialog.showInfoDialog(context, getString(R.string.tips), errorDes);
				}
			} catch (JsonParseException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e2) {
				e2.printStackTrace();
			} catch (IOException e3) {
				e3.printStackTrace();
			}

		}
	}

	/**
	 * Decodes the image at reduced size, rotates it upright from its EXIF orientation and saves it
	 * under a random name in the temp folder, which becomes the only entry in mUpPhotoFileNames.
	 * Example: 3000 by 4000 gives ratios ceil(4.17)=5 and ceil(3.125)=4, and the larger, 5,
	 * becomes inSampleSize; a picture within 720 by 1280 is decoded at full size.
	 */
	private Bitmap compressionPhoto(String picFilePath) {

		if (picFilePath == null || picFilePath.equals("")) {
			return null;
		}
		Bitmap bmpPic = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 仅仅解码边缘区域
		BitmapFactory.decodeFile(picFilePath, options);

		int widthRatio = (int) Math.ceil(options.outWidth
				/ 720.0F);
		int heightRatio = (int) Math.ceil(options.outHeight
				/ 1280.0F);

		if (widthRatio > 1 || heightRatio > 1) {
			if (widthRatio > heightRatio) {
				options.inSampleSize = widthRatio;
			} else {
				options.inSampleSize = heightRatio;
			}
		}

		options.inJustDecodeBounds = false;
		bmpPic = BitmapFactory.decodeFile(picFilePath, options);

		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(picFilePath);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only the three right-angle EXIF orientations rotate the image; any other value leaves it
		// as decoded.
		Matrix matrix = new Matrix();
		matrix.reset();
		if (degree > 0) {
			matrix.postRotate(degree);
		}
		bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
				bmpPic.getHeight(), matrix, true);

		String fileName = UUID.randomUUID() + ".jpg";
		File picFile = new File(Environment.getExternalStorageDirectory()
				+ path + fileName);
		Storage.writeBitmapToExternalStorage(picFile, bmpPic);
		mUpPhotoFileNames.clear();
		mUpPhotoFileNames.add(fileName);
		return bmpPic;

	}

	/**
	 * Same scaling and rotation as compressionPhoto, but always writes to user_setting_bg in the
	 * temp folder (passing 120 to Storage) and returns that path for the clip screen; empty input
	 * returns "".
	 */
	private String compressionPhoto2(String picFilePath) {

		if (picFilePath == null || picFilePath.equals("")) {
			return "";
		}
		Bitmap bmpPic = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 仅仅解码边缘区域
		BitmapFactory.decodeFile(picFilePath, options);

		int widthRatio = (int) Math.ceil(options.outWidth
				/ 720.0F);
		int heightRatio = (int) Math.ceil(options.outHeight
				/ 1280.0F);

		if (widthRatio > 1 || heightRatio > 1) {
			if (widthRatio > heightRatio) {
				options.inSampleSize = widthRatio;
			} else {
				options.inSampleSize = heightRatio;
			}
		}

		options.inJustDecodeBounds = false;
		bmpPic = BitmapFactory.decodeFile(picFilePath, options);
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(picFilePath);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Matrix matrix = new Matrix();
		matrix.reset();
		if (degree > 0) {
			matrix.postRotate(degree);
		}
		bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
				bmpPic.getHeight(), matrix, true);

		String fileName = "user_setting_bg";
		File picFile = new File(Environment.getExternalStorageDirectory()
				+ path + fileName);
		
		Storage.writeBitmapToExternalStorage(picFile, bmpPic, 120);
		return picFile.getAbsolutePath();

	}


	/**
	 * Empties the temp folder and removes pending handler messages for every known code.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFileDir.exists()) {
			Storage.delAllFile(mFileDir.getAbsolutePath());
		}
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);

			mUIHandler.removeMessages(ESSAY_LIEK_NUMS);
			mUIHandler.removeMessages(ESSAY_REVIEW_NUMS);

			mUIHandler.removeMessages(Like_ESSAY_SUCCESS);
			mUIHandler.removeMessages(COMMENT_ESSAY_SUCCESS);
			mUIHandler.removeMessages(UPLOAD_FAILED);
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
			mUIHandler.removeMessages(MESSAGE_GET_MULT_ESSAY);
			mUIHandler.removeMessages(MESSAGE_GET_MULT_BARCODE);
			mUIHandler.removeMessages(MESSAGE_GET_MULT_COL);
			mUIHandler.removeMessages(MESSAGE_GET_MULT_LIST_DATA);
			mUIHandler.removeMessages(MESSAGE_REFRESH_BARCODE_INFO);
			mUIHandler.removeMessages(MESSAGE_LOAD_MORE_BARCODE_INFO);
			mUIHandler.removeMessages(MESSAGE_REFRESH_COL);
			mUIHandler.removeMessages(MESSAGE_LOAD_MORE_COL);
			mUIHandler.removeMessages(MESSAGE_OPEN_OR_CLOSE_BARCODE_RECORD);

		}

		System.gc();
	}

	/**
	 * The avatar goes through loadImage and a callback because CustomAvatarView takes a bitmap;
	 * the background fades in over 3000 ms the first time and with no fade afterwards.
	 */
	private void updateUserImage() {
		if (!strUserAvatarUrl.equals("")) {
			
			ImageLoader.getInstance().loadImage(strUserAvatarUrl, mDisOptions,  new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					ivAvatar.setResourseBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
				
			} );
		}
		if (!strUserBgUrl.equals("")) {
			if(isFirstBgLoad) {
				isFirstBgLoad = false;
				ImageLoader.getInstance().displayImage(strUserBgUrl, ivUserBg, mDisOptions,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						FadeInBitmapDisplayer.animate(view, 3000);
					}
				});
			} else {
				ImageLoader.getInstance().displayImage(strUserBgUrl, ivUserBg, mDisOptions,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						FadeInBitmapDisplayer.animate(view, 0);
					}
				});
			}
			
				
		}
	}
	
	/**
	 * Rebuilds the background URL from the user record, which a background upload may have
	 * updated, and shows it with a 3000 ms fade.
	 */
	private void updateUserBgImage() {
		strUserBgUrl = "http://www.photoshare.example/"
				+ mUserInfo.getBg_img_mobile();

		if (!strUserBgUrl.equals("")) {
			ImageLoader.getInstance().displayImage(strUserBgUrl, ivUserBg, mDisOptions,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					FadeInBitmapDisplayer.animate(view, 3000);
				}
			});
		}
	}

	
	/**
	 * Uploads the file at strUserBgPath, which holds the same image as the bitmap, as
	 * "user_bg_image" to the profile setting call. Only success posts MESSAGE_UPLOAD_USER_BG with
	 * the returned image names; failures are only logged.
	 */
	private void uploadBgBitmap(final Bitmap bitmap) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "https://api3.photoshare.example/rest/index.php?ac=profileSet";
				String token = settings.getString("token", "");
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("token", token);
				
				ImageUpload imageUpload = new ImageUpload();
				String response = imageUpload.postImg(url, paramters,
						strUserBgPath, "user_bg_image");

				boolean success = false;
				UploadBgStruct struct = null;
				ObjectMapper mapper = new ObjectMapper();
				try {
					struct = mapper.readValue(response, UploadBgStruct.class);
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (JsonMappingException e2) {
					e2.printStackTrace();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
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
	
	
	
	
	/**
	 * Fetches the first essay page from id "0"; both an empty page and a failure become null so
	 * the handler shows the empty state.
	 */
	private void refreshEssay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Essay> objs = getEssayByUserFromServer("0", PAGE_NUM,
						1, 0, ESSAY_LIEK_NUMS, ESSAY_REVIEW_NUMS);
				if (objs != null) {
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}
				if (objs == null || objs.size() == 0) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH_ESSAY);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Fetches the page after strBeginId; only an empty page becomes null.
	 */
	private void loadMoreDataEssay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Essay> objs = getEssayByUserFromServer(strBeginId,
						PAGE_NUM, 1, 0, ESSAY_LIEK_NUMS, ESSAY_REVIEW_NUMS);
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
		}).start();
	}

	/**
	 * Asks for pageNum essays of strUserId after beginId, with embedded like and review counts. A
	 * timeout posts CONNECTION_TIME_OUT and returns an empty list; success false posts ERRORS and
	 * returns an empty list; a parse failure is logged and also returns an empty list.
	 */
	private ArrayList<Essay> getEssayByUserFromServer(String beginId,
			int pageNum, int sortType, int orderType, int reviewNums,
			int likeNums) {
		ArrayList<Essay> messages = new ArrayList<Essay>();

		String response = HttpUrlConnectionUtils
				.get("https://api3.photoshare.example/rest/index.php?ac=get_user_essaylist&essay_id=" + beginId
						+ "&get_num=" + pageNum + "&sort_type=" + sortType
						+ "&order_type=" + orderType + "&user_id=" + strUserId
						+ "&review_nums=" + reviewNums + "&like_nums="
						+ likeNums + "&action_direction=2&token=" + token, "");
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
			return messages;
		}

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
		} catch (JsonParseException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}

		return messages;
	}
	
	/**
	 * Sends one batched request holding a user-info and a user-count query for strUserId.
	 */
	private void loadMultiUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strToken = settings.getString("token", "");
				MultiUserInfoPar multiUserInfoPar = new MultiUserInfoPar();
				GetUserInfoPar getUserInfoPar = new GetUserInfoPar();
				GetUserCountPar getUserCountPar = new GetUserCountPar();
				
				getUserInfoPar.setUid(strUserId);
				getUserInfoPar.setToken(strToken);
				getUserCountPar.setUid(strUserId);
				
				multiUserInfoPar.setGet_user_info(getUserInfoPar);
				multiUserInfoPar.setGet_user_count(getUserCountPar);
				
				String data = JsonUtils.genJson(multiUserInfoPar);
				
				getMultiUserInfo(data);
			}
		}).start();
	}
	
	/**
	 * Sends one batched request for the user's photo list, favorites and collections.
	 */
	private void loadMultiUserInfoDetail() {
		new Thread(new Runnable() {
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
		}).start();
	}
	
	/**
	 * Posts the batched request and handles each section separately, so a failed count does not
	 * block the user info: each successful section with data sends its own message, and a failed
	 * batch sends ERRORS with the whole response.
	 */
	private void getMultiUserInfo(String paramers) {
		
		String response = "";
		try {
			response = HttpUrlConnectionUtils.post(
					"https://api3.photoshare.example/rest/index.php?ac=other_multi_apis_request", paramers,
					"application/json;charset=UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
			return;
		}

		ObjectMapper mapper = new ObjectMapper();
		try {
			MultiUserInfoStruct responseData = mapper.readValue(response,
					MultiUserInfoStruct.class);
			if (responseData != null) {
				boolean success = Boolean.valueOf(responseData.getSuccess());
				if (success) {
					UserCountStruct userCountStruct = responseData
							.getGet_user_count();
					if (userCountStruct != null) {
						if (Boolean.valueOf(userCountStruct.getSuccess())
								&& userCountStruct.getUser_count() != null) {
							Message msg = mUIHandler
									.obtainMessage(MESSAGE_GET_USER_COUNT);
							msg.obj = userCountStruct.getUser_count();
							msg.sendToTarget();
						} else {
							Log.i("test 2点",
									new StringBuilder(
											String.valueOf(userCountStruct
													.getUser_count() != null))
											.toString());
						}
					}
					UserInfoStruct userInfoStruct = responseData
							.getGet_user_info();
					
					if (userInfoStruct != null && Boolean.valueOf(userInfoStruct.getSuccess())
							&& userInfoStruct.getUserinfo() != null) {
						Message msg = mUIHandler.obtainMessage(MESSAGE_GET_USER_INFO);
						msg.obj = userInfoStruct.getUserinfo();
						msg.sendToTarget();
					}
					
					
				} else {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = responseData;
					msg.sendToTarget();
				}

			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}
	}
	
	/**
	 * Posts the batched detail request and sends one message per successful section: photos,
	 * favorites, and the whole collection struct so the handler can read its total count.
	 */
	private void getMultiUserInfoDetail(String paramers) {

		String response = "";
		try {
			response = HttpUrlConnectionUtils.post(
					"https://api3.photoshare.example/rest/index.php?ac=other_multi_apis_request", paramers,
					"application/json;charset=UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
			return;
		}

		ObjectMapper mapper = new ObjectMapper();
		try {
			MultiUserInfoDetailStruct responseData = mapper.readValue(response,
					MultiUserInfoDetailStruct.class);
			if (responseData != null) {
				boolean success = Boolean.valueOf(responseData.getSuccess());
				if (success) {
					
					PhotoItemStruct photoItemStruct = responseData.getGet_user_photolist();
				
					if (photoItemStruct != null && Boolean.valueOf(photoItemStruct.getSuccess())
							&& photoItemStruct.getPhotolist() != null) {
						Message msg = mUIHandler
								.obtainMessage(MESSAGE_GET_USER_PHOTO);
						msg.obj = photoItemStruct.getPhotolist();
						msg.sendToTarget();
					}
					
					ItemsStruct itemsStruct = responseData.getGetFavoriteElements();
					
					if (itemsStruct != null && Boolean.valueOf(itemsStruct.getSuccess())
							&& itemsStruct.getItems() != null) {
						Message msg = mUIHandler
								.obtainMessage(MESSAGE_GET_USER_FAV);
						msg.obj = itemsStruct.getItems();
						msg.sendToTarget();
					}
					
					ColsStruct colsStruct = responseData.getGetCollectionsByUser();
					if (colsStruct != null && Boolean.valueOf(colsStruct.getSuccess())
							&& colsStruct.getData() != null) {
						Message msg = mUIHandler.obtainMessage(MESSAGE_GET_USER_COL);
						msg.obj = colsStruct;
						msg.sendToTarget();
					}
				} else {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = responseData;
					msg.sendToTarget();
				}

			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}
	}
	
	/**
	 * 关注/取消关注
	 * 
	 * @param userId
	 * @param followType
	 */
	public void followUser(final String userId, final int followType) {
		// Follows (3) or unfollows (4) a user; without a valid token the login screen opens
		// instead.
		String strToken = settings.getString("token", "");
		boolean strTokenExpired = settings.getBoolean("token_expired", false);
		if (strToken.equals("") || strTokenExpired) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// prepare gives the thread a Looper; quit is called before loop, so loop
					// returns at once and the thread ends after the request.
					Looper.prepare();
					followUserFromServer(userId, followType);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * Results reach the UI only through handler messages: timeout, follow result or ERRORS without
	 * obj, each followed by the message that re-enables the button. The returned struct stays
	 * null.
	 */
	private BaseStruct followUserFromServer(String userId, int followType) {
		BaseStruct baseStruct = null;
		String token = settings.getString("token", "");
		
		String response = HttpUrlConnectionUtils.get("https://api3.photoshare.example/rest/index.php?ac=followUser&user_id="
				+ userId + "&action_type=" + followType + "&token="
				+ token, "");

		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
			
			Message msg2 = mUIHandler.obtainMessage(MESSAGE_FORROW_USER_CLICK_ABLE);
			msg2.sendToTarget();
			return baseStruct;
		}
		ObjectMapper mapper = new ObjectMapper();
		try {
			BaseStruct struct = mapper.readValue(response, BaseStruct.class);
			boolean success = Boolean.valueOf(struct.getSuccess());
			if (success) {
				Message msg = mUIHandler.obtainMessage(MESSAGE_FORROW_USER);
				msg.arg1 = followType;
				msg.sendToTarget();
				
				Message msg2 = mUIHandler.obtainMessage(MESSAGE_FORROW_USER_CLICK_ABLE);
				msg2.sendToTarget();
			} else {
				Message msg = mUIHandler.obtainMessage(ERRORS);
				msg.sendToTarget();
				
				Message msg2 = mUIHandler
						.obtainMessage(MESSAGE_FORROW_USER_CLICK_ABLE);
				msg2.sendToTarget();
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return baseStruct;
	}

	/** 初始化语音播放器 **/
	private void createPlayIfNeed() {
		// Creates the voice player once, with a fixed file path.
		if (voiceUtil == null) {
			voiceUtil = new VoiceUtil(this);
			voiceUtil.setFilePath(Environment.getExternalStorageDirectory()
					+ "/VoiceDemo/" + "123" + ".amr");
		}
	}

	/** 初始化录音的弹出框 **/
	private void createPopIfNeed() {
		// Creates the recording popup once; it records into latter.amr in the audio upload folder,
		// the file the hold button's onUp zips.
		if (recordPop == null) {
			View contentView = getLayoutInflater().inflate(
					R.layout.pop_record, null); // 录音面板布局文件
			VoiceImageView iv = (VoiceImageView) contentView
					.findViewById(R.id.foreground_image); // 显示音量的panel的ID

			recordPop = new RecordPopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, iv);
			
			recordPop.setmFolderPath(new File(Environment
					.getExternalStorageDirectory() + strUploadAudioFolderPath)
					.getAbsolutePath());
			recordPop.setmFileName("latter.amr");
		}
	}

	/**
	 * Shows a two-choice dialog; only the first choice (camera) is handled, and it needs mounted
	 * external storage.
	 */
	private void doPickPhotoAction() {

		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices;
		choices = new String[2];
		choices[0] = "拍照";
		choices[1] = "从相册中选择";

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext, R.style.MyHoloDialog);

		builder.setTitle("测试哦");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								Toast.makeText(UserInfoActivity.this, "没有SD卡",
										Toast.LENGTH_LONG).show();
							}
							break;
						}

					}
				});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		builder.create().show();
	}

	/**
	 * Names the capture by the current time in PHOTO_DIR and starts the camera for
	 * CAMERA_WITH_DATA; a missing camera app shows a toast.
	 */
	protected void doTakePhoto() {
		try {

			if (!PHOTO_DIR.exists()) {
				boolean iscreat = PHOTO_DIR.mkdirs();
				Log.e("YAO", iscreat + "");
			}
			FileName = System.currentTimeMillis() + ".jpg";// 用当前时间给取得的图片命名
			// 拍照前必须确保PHOTO_DIR存在,否则报错
			mCurrentPhotoFile = new File(PHOTO_DIR, FileName);// 给新照的照片文件命名

			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Constructs an intent for taking a picture into the given file. 调用拍照程序
	 */
	public static Intent getTakePickIntent(File f) {

		// Builds an image-capture intent that asks the camera to write into f.
		Intent intent = null;
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

		return intent;
	}

	/**
	 * Asks for confirmation before deleting the essay at position; the dialog is shown only while
	 * the activity is not finishing.
	 */
	@Override
	public void deleteEssay(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.MyHoloDialog);
		builder.setTitle(getString(R.string.tip_title));
		builder.setMessage(getString(R.string.delete_or_not));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				actionDelete(position);
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		if (this != null && !UserInfoActivity.this.isFinishing()) {
			builder.create().show();
		}
	}

	/**
	 * Deletes the essay at position as target type 2 using its id; the index must still be in
	 * range.
	 */
	private void actionDelete(int position) {
		if (mListData.getEssays() != null && mListData.getEssays().get(position) != null) {
			Essay essay = mListData.getEssays().get(position);
			String targetId = essay.getId();
			int targetType = 2;
			actionDelete(position, targetId, targetType);
		}
	}

	/**
	 * Sends the delete request; success posts ACTION_DELETE_SUCCESS with the index so the handler
	 * removes that row, and any exception posts ERRORS without obj.
	 */
	private void actionDelete(final int position, final String targetId, final int targetType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = settings.getString("token", "");
				String response = HttpUrlConnectionUtils.get("https://api3.photoshare.example/rest/index.php?ac=user_action_del&token="
						+ token + "&target_id=" + targetId + "&target_type="
						+ targetType, "");
				if(response.equals("connection_timed_out") || "".equals(response)) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				}
				try {
					ObjectMapper mapper = new ObjectMapper();
					BaseStruct struct = mapper.readValue(response, BaseStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					Message msg = null;
					if (success) {
						msg = mUIHandler.obtainMessage(ACTION_DELETE_SUCCESS);
						msg.arg1 = position;
					} else {
						msg = mUIHandler.obtainMessage(ERRORS);
						msg.obj = struct;
					}
					msg.sendToTarget();
				} catch (Exception e) {
					Message msg = mUIHandler
							.obtainMessage(ERRORS);
					msg.sendToTarget();
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	/**
	 * Shows a bottom dialog whose ask button opens the private letter screen for the shown user
	 * and whose cancel button just closes it.
	 */
	private Dialog getRiseUpDialog(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_attention_or_cancel_attention_2);
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.rise_up);
		dialog.show();
		Button btnAskAttention = (Button) dialog.findViewById(R.id.btn_ask_for_attention);
		btnAskAttention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(context, WritePrivateLetter.class);
				intent.putExtra("user", mUser);
				startActivity(intent);
				UserInfoActivity.this.overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
		});
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		return dialog;
	}
	
	/**
	 * Resets the offset before the thread starts so the first page is fetched from 0; page size is
	 * 10.
	 */
	private void refreshBarcodeData() {
		barBeginIndex = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BarcodeInfoStruct objs = getScanBarcodeList(barRequestType, barSortType, barOrderType, barBeginIndex, 10);
				Message msg = mUIHandler.obtainMessage(MESSAGE_REFRESH_BARCODE_INFO);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}
	
	private void loadMoreBarcodeData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BarcodeInfoStruct objs = getScanBarcodeList(barRequestType, barSortType, barOrderType, barBeginIndex, 10);
				Message msg = mUIHandler.obtainMessage(MESSAGE_LOAD_MORE_BARCODE_INFO);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Never returns null: a timeout or a failed response yields an empty struct (after posting
	 * CONNECTION_TIME_OUT or ERRORS), so the handler can read it without a null check.
	 */
	private BarcodeInfoStruct getScanBarcodeList(int requestType, int sortType, int orderType, int beginIndex, int pageNum) {
		String token = settings.getString("token", "");
		BarcodeInfoStruct messages = new BarcodeInfoStruct();

		String response = HttpUrlConnectionUtils
				.get("https://api3.photoshare.example/rest/index.php?ac=getScanBarcodeList&request_type=" + requestType
						+ "&sort_type=" + sortType
						+ "&order_type=" + orderType + "&begin_index=" + beginIndex
						+ "&page_num=" + pageNum + "&uid=" + strUserId
						+ "&token=" + token, "");
		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
			return messages;
		}

		ObjectMapper mapper = new ObjectMapper();
		try {
			BarcodeInfoStruct struct = mapper.readValue(response, BarcodeInfoStruct.class);
			boolean success = Boolean.valueOf(struct.getSuccess());
			if (success) {
				messages = struct;
			} else {
				Message msg = mUIHandler.obtainMessage(ERRORS);
				msg.obj = struct;
				msg.sendToTarget();
			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}

		return messages;
	}
	
	/**
	 * Resets the offset and fetches the first collection page; empty and failed results both
	 * become null.
	 */
	private void refreshDataCol() {
		colBeginIndex = 0;
		Log.i("UserInfoActivity", "on refreshData");
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<Collection> objs = getCollectionsByUserFromServer(colBeginIndex, PAGE_NUM, 1, 0);
				if (objs == null || objs.size() == 0) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(MESSAGE_REFRESH_COL);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}
	

	/**
	 * Fetches from the current offset; empty and failed results become null, which the handler
	 * reads as the end of the list.
	 */
	private void loadMoreDataCol() {
		Log.i("UserInfoActivity", "on loadData");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Collection> objs = getCollectionsByUserFromServer(colBeginIndex, PAGE_NUM, 1, 0);
				if (objs == null || objs.size() == 0) {
					objs = null;
				}

				Message msg = mUIHandler
						.obtainMessage(MESSAGE_LOAD_MORE_COL);
				msg.arg1 = 2;
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Returns null on timeout and the server list on success; a failed response posts ERRORS and
	 * returns an empty list, and a parse failure returns an empty list.
	 */
	private ArrayList<Collection> getCollectionsByUserFromServer(int beginIndex, int pageNum, int sortType, int orderType) {
		String url = "https://api3.photoshare.example/rest/index.php?ac=getCollectionsByUser&begin_index=" + beginIndex + "&page_num=" + pageNum +
				"&sort_type=" + sortType + "&order_type=" + orderType +"&user_id=" + strUserId + "&item_image_size_type=" + colImgSizeType;

		ArrayList<Collection> collections = new ArrayList<Collection>();
		String response = HttpUrlConnectionUtils.get(url, "");

		if (response.equals("") || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
			return null;
		}

		ObjectMapper mapper = new ObjectMapper();
		try {
			ColsStruct struct = mapper.readValue(response, ColsStruct.class);
			boolean success = Boolean.valueOf(struct.getSuccess());
			Log.e(TAG, "response=" + response);
			if (success) {
				collections = struct.getData();
			} else {
				Log.i("test aaa", "4");
				Message msg = mUIHandler.obtainMessage(ERRORS);
				msg.obj = struct;
				msg.sendToTarget();
			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}

		return collections;
	}

	/**
	 * Sends option "4" with value "1" to open or "0" to close the barcode record; on success the
	 * handler gets arg1 1 for open and 2 for closed.
	 */
	private void userActionSetting(final boolean open){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String response = "";
				String token = settings.getString("token", "");

				String url = "https://api3.photoshare.example/rest/index.php?ac=user_action_setting";
				UserActionSettingPar par = new UserActionSettingPar();
				par.setToken(token);
				
				ArrayList<OnOff> onOffs = new ArrayList<OnOff>();
				OnOff onOff = new OnOff();
				if(!open){
					onOff.setOption_id("4");
					onOff.setOption_val("0");
				}else{
					onOff.setOption_id("4");
					onOff.setOption_val("1");
				}
				onOffs.add(onOff);
				
				par.setSetting_data(onOffs);
				
				String data = JsonUtils.genJson(par);
				try {
					response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (response.equals("connection_timed_out")|| "".equals(response)) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				}
				ObjectMapper mapper = new ObjectMapper();
				
				try {
					BaseStruct struct = mapper.readValue(response, BaseStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					Message msg = null;
					if (success) {
						msg = mUIHandler.obtainMessage(MESSAGE_OPEN_OR_CLOSE_BARCODE_RECORD);
						if(open){
							msg.arg1 = 1;
						}else{
							msg.arg1 = 2;
						}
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
			}
		}).start();
	}

	/**
	 * Shows the main tab row, which resetTab keeps in sync with the header tab row, when the list
	 * reports the header as stuck, and hides it otherwise.
	 */
	@Override
	public void onHeaderStick(boolean stick) {
		if (stick) {
			llMainTab.setVisibility(View.VISIBLE);
		} else {
			llMainTab.setVisibility(View.GONE);
		}
	}
	
}
