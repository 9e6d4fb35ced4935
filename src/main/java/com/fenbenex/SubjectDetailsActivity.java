/*
 * Shows one catalogue item's detail page: a list whose header holds an image pager, shop offers,
 * an expert comment, avatars of users who collected or liked it and an HTML parameter block, with
 * the item's comments as the rows below. loadData fetches the detail on a worker thread, either by
 * item id from the "base_item" extra or by barcode when "from_scan_list" is set. Each worker posts
 * a Message to mHandler, which runs on the UI thread and is the only place that calls bindView or
 * changes the comment list. Text comments, held-down voice comments and like toggles all end by
 * calling loadData again, so the whole header and the first comment page are rebuilt from the
 * server's answer. mSubjectItem starts as the intent's item, is replaced by the server's copy on
 * each bind, and supplies the id for every later request.
 */
package com.fenbenex;

import android.app.AlertDialog;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.CommentAdapter;
import com.fenbenex.adapter.PartyDetailPagerAdapter;
import com.fenbenex.bean.ActionReviewStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.ColStruct;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.CommentListStruct;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.bean.ItemDetailStruct2;
import com.fenbenex.bean.LinkItem;
import com.fenbenex.bean.ReviewbyVoiceStruct;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.User;
import com.fenbenex.bean.Voice;
import com.fenbenex.bean.gen.DoActionForItemPar;
import com.fenbenex.bean.gen.SubjectByBarcodePar;
import com.fenbenex.bean.gen.UserActionReviewPar;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.constants.Constants;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.voice.HoldDownButton;
import com.fenbenex.util.voice.RecordPopupWindow;
import com.fenbenex.util.voice.VoiceImageView;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.DensityUtil;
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
import com.fenbenex.widget.CircleImageView;
import com.fenbenex.widget.LoadMoreListView;
import com.fenbenex.widget.PartyDetailViewPager;
import com.krislq.cache.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own listener for clicks, image-pager page changes and the comment list's
 * load-more footer, so one instance receives all of these callbacks.
 */
public class SubjectDetailsActivity extends BaseActivity implements
		OnClickListener, AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener, LoadMoreListView.OnLoadMoreListener {

	private static final String TAG = "SubjectDetailsActivity";
	/**
	 * Message "what" codes for mHandler. They are separate from REQUEST_CODE_COLLECT, which lives
	 * in the activity-result namespace, so the shared value 1 does not clash.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	/**
	 * MESSAGE_GET_DATA (item-id lookup) and GET_SUBJECT_BY_BARCODE_SUCCESS (barcode lookup) both
	 * carry an ItemDetailStruct2 and fall into the same handler branch.
	 */
	private static final int MESSAGE_GET_DATA = 3;
	private static final int MESSAGE_GET_MORE_COMMENTS = 4;
	/**
	 * Counts of comments, collectors and likers asked for in the barcode request. The item-id
	 * request does not send them.
	 */
	private static final int COMMENT_NUM = 10;
	private static final int RECOLLECT_USERS_NUM = 10;
	private static final int LIKE_USERS_NUM = 10;
	/**
	 * Posted one second after each text comment request ends, to lift the bCommentAble lock.
	 */
	private static final int MESSAGE_ENABLE_COMMENT = 13;
	private static final int COMMENT_ACTION_SUCCESS = 14;
	private static final int MESSAGE_COMMENT_ACTION_BY_AUDIO = 15;
	/**
	 * Page size for comment paging. A page with fewer entries than this tells the list there is
	 * nothing more to load.
	 */
	private static final int GET_COMMENT_LIST_NUM = 10;
	private static final int GET_SUBJECT_BY_BARCODE_SUCCESS = 16;
	/**
	 * Request code for FavoriteActivity. onActivityResult reloads the page for this code whatever
	 * the result code is.
	 */
	private static final int REQUEST_CODE_COLLECT = 1;

	private Button btnBack;
	private Button btnGoHome;
	private LoadMoreListView lvContent;
	private LinearLayout llLoading;
	private LinearLayout llComment;
	private InputMethodManager imm;

	/**
	 * Backing list of mAdapter. addActionItems replaces its contents with the first page, and the
	 * load-more branch of the handler appends to it. The paging thread reads its first and last
	 * ids.
	 */
	private ArrayList<Comment> mComments;
	private CommentAdapter mAdapter;

	/**
	 * Null when the intent carries no "base_item". In item-id mode nothing is then loaded, and
	 * clicks that need the item id will reach a null item.
	 */
	private SubjectItem mSubjectItem;
	/**
	 * mDisOptions shows a placeholder drawable while loading, for an empty URI and on failure.
	 * mDisOptions2 has no placeholder and is used for pager pictures and the video thumbnail.
	 */
	private DisplayImageOptions mDisOptions;
	private DisplayImageOptions mDisOptions2;

	/**
	 * mPicList holds the ImageViews shown by the pager adapter, and mPicDataList holds their
	 * ImageBeans at the same indexes. addPics rebuilds both together.
	 */
	private ArrayList<View> mPicList;
	private ArrayList<ImageBean> mPicDataList;
	private PartyDetailPagerAdapter mPicPagerAdapter;

	private DensityUtil mDensityUtil;
	private SharedPreferences mSettings;

	private LinearLayout llBottomActs;
	private LinearLayout llActCollect;
	private LinearLayout llActLike;
	private LinearLayout llActComment;
	private LinearLayout llActShare;

	private RelativeLayout rlTop;

	private TextView tvItemName;
	private TextView tvItemEnName;
	private TextView tvItemCategory;
	private TextView tvItemBarcodeFrom;
	private TextView tvPriceFromNum;
	private TextView tvShopNum;
	private TextView tvNoReferShopTip;
	private TextView tvPriceMin;
	private TextView tvPriceMinUnit;
	private TextView tvPriceMax;
	private TextView tvPriceMaxUnit;
	private TextView tvExpertNum;
	private WebView wbParameter;

	private LinearLayout llPriceTitleContainer;
	private LinearLayout llPriceContainer;
	private LinearLayout llReferTitleContainer;
	private LinearLayout llReferContainer;
	private LinearLayout llExpertTitleContainer;
	private LinearLayout llExpertContainer;
	private LinearLayout llActionTitleContainer;
	private LinearLayout llParameterTitleContainer;

	private LinearLayout llCollectTitleContainer;
	private LinearLayout llCollectContainer;
	private HorizontalScrollView scrollCollectContainer;
	private TextView tvDivCollect;
	private LinearLayout llLikeTitleContainer;
	private LinearLayout llLikeContainer;
	private HorizontalScrollView scrollLikeContainer;
	private TextView tvDivLike;
	private TextView tvCommentTitleContainer;

	private TextView tvCollect;
	private TextView tvLike;
	private RelativeLayout rlPicContainer;
	private PartyDetailViewPager vpPic;
	private LinearLayout llPicCursor;

	/**
	 * Mirror of the server's is_collect / is_like flags as of the last bind. isLike also decides
	 * whether the like request adds or removes, and DoActionForItemTask flips it on success.
	 */
	private boolean isCollect;
	private boolean isLike;

	private Button btnComment;
	private Button btnCommentVoice;
	private HoldDownButton btnCommentVoiceSend;
	private Button btnCommentKeyBoard;
	private EditText edtComment;
	private RecordPopupWindow recordPop;
	private LinearLayout llCommentSubText;
	private LinearLayout llCommentSubVoice;
	private int nKeyBoardStatus = 0; //0:text keyboard 1:voice keyboard
	/**
	 * Folder under external storage where the recorder writes latter.amr and where latter.zip is
	 * built. It ends with a slash because file names are appended to it by string concatenation.
	 */
	private String strUploadAudioFolderPath = "/fenbenex/download/Audios/";
	private static String CACHE_DIR = "/fenbenex/download/Audios";
	/**
	 * Guards against sending the same text comment twice. onClick clears it before starting a
	 * request, and it is set again only by MESSAGE_ENABLE_COMMENT.
	 */
	private boolean bCommentAble = true;

	/**
	 * From the "show_top" extra, default true. When false, the title bar is hidden.
	 */
	private boolean bShowTop;


	/**
	 * Chooses barcode lookup (strBarcode) over item-id lookup (mSubjectItem) in loadData.
	 */
	private boolean bFromScanList=false;

	private String strBarcode;

	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the UI
	 * thread. Worker threads never touch views; they send results here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(SubjectDetailsActivity.this);
				break;
			// ERRORS carries the failed response struct when one was parsed, and null when parsing
			// itself failed. In the null case only the loading view is hidden and no dialog is
			// shown.
			case ERRORS:
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(SubjectDetailsActivity.this, struct);
					}
				} catch (Exception e) {
				}
				llLoading.setVisibility(View.GONE);
				break;
			case MESSAGE_GET_DATA:
			case GET_SUBJECT_BY_BARCODE_SUCCESS:
				// A null payload is skipped, leaving the current page as it is.
				if (msg.obj == null)
					break;
				ItemDetailStruct2 struct = (ItemDetailStruct2) msg.obj;
				bindView(struct);
				break;
			case MESSAGE_GET_MORE_COMMENTS:
				// A successful response without a review list ends paging.
				if (msg.obj == null){
					lvContent.setHasMoreData(false);
					break;
				}
				ArrayList<Comment> comments = (ArrayList<Comment>) msg.obj;
				// New comments are appended at the end, so the next page request takes its
				// small_id from the last one added here.
				for (Comment comment : comments)
					mComments.add(comment);
				mAdapter.notifyDataSetChanged();
				// Example: a page of 7 with GET_COMMENT_LIST_NUM 10 disables the footer. A full
				// page of 10 keeps it on, and the next request decides.
				if (comments.size() < GET_COMMENT_LIST_NUM)
					lvContent.setHasMoreData(false);
				else
					lvContent.setHasMoreData(true);
				break;
			case MESSAGE_ENABLE_COMMENT:
				bCommentAble = true;
				break;
			// A text comment was accepted: clear the input, toast, and reload everything so the
			// new comment comes back in the refreshed first page.
			case COMMENT_ACTION_SUCCESS:
				if (msg.obj == null)
					break;
				edtComment.setText("");
				edtComment.setText("");
				Toast.makeText(SubjectDetailsActivity.this,
						getString(R.string.comment_success), Toast.LENGTH_SHORT)
						.show();
				loadData();
				break;
			// A voice comment was accepted. The local recording is kept under a name built from
			// the server's audio path, and the zip that was uploaded is removed.
			case MESSAGE_COMMENT_ACTION_BY_AUDIO:
				if (msg.obj == null)
					break;
				edtComment.setText("");
                //SET NOT SHOW INPUT METHOD
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

				Toast.makeText(SubjectDetailsActivity.this,
						getString(R.string.comment_success), Toast.LENGTH_SHORT)
						.show();

				ArrayList<Voice> voices = (ArrayList<Voice>) msg.obj;
				// Stays empty when the server returns no audio entry. The rename then uses a name
				// built from the base address alone.
				String audio = "";
				if (voices != null && voices.size() > 0)
					audio = voices.get(0).getLatter_amr();
				// Renamed only if the recording exists, so a later recording can write a fresh
				// latter.amr under the same name.
				File file = new File(Environment.getExternalStorageDirectory(),
						(strUploadAudioFolderPath + "latter.amr"));
				if (file.exists()) {
					file.renameTo(new File(
							Environment.getExternalStorageDirectory(),
							(strUploadAudioFolderPath + Util.toCharString("http://www.shop.example/" + audio))));
				}

				File file2 = new File(
						Environment.getExternalStorageDirectory(),
						(strUploadAudioFolderPath + "latter.zip"));
				if (file2.exists()) {
					file2.delete();
				}

				loadData();
				break;
			default:
				break;
			}
			// Runs after every message type, so any reply from a worker, success or failure, ends
			// the loading overlay.
			if (llLoading.getVisibility() == View.VISIBLE)
				llLoading.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must come before initView, because initView uses the adapters, display options
		// and bShowTop it creates. loadData comes last because its results bind into views that
		// must already exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_detail_activity);
		initData();
		initView();
		loadData();
	}


	/**
	 * Reads the extras "base_item", "show_top", "from_scan_list" and "barcode", and builds the
	 * adapters and image options used later.
	 */
	private void initData(){
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		mSubjectItem = (SubjectItem) getIntent().getSerializableExtra("base_item");
		mPicList = new ArrayList<View>();
		mPicDataList = new ArrayList<ImageBean>();
		// The pager adapter wraps mPicList itself, so addPics changes that list in place and then
		// calls notifyDataSetChanged.
		mPicPagerAdapter = new PartyDetailPagerAdapter(mPicList);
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
		mDensityUtil = new DensityUtil(SubjectDetailsActivity.this);
		mComments = new ArrayList<Comment>();
		// The comment adapter is bound to mComments once, here. Later code only changes the list's
		// contents, never replaces the list.
		mAdapter = new CommentAdapter(SubjectDetailsActivity.this, mComments);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		bShowTop = getIntent().getBooleanExtra("show_top", true);

		bFromScanList = getIntent().getBooleanExtra("from_scan_list", false);

		strBarcode = getIntent().getStringExtra("barcode");
	}

	private void initView(){
		rlTop = (RelativeLayout) findViewById(R.id.rl_top);
		if(!bShowTop)
			rlTop.setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnGoHome = (Button) findViewById(R.id.btn_go_home);
		lvContent = (LoadMoreListView) findViewById(R.id.list);
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		llBottomActs = (LinearLayout) findViewById(R.id.bottomLL);
		llActCollect = (LinearLayout) findViewById(R.id.ll_col_col);
		llActLike = (LinearLayout) findViewById(R.id.ll_col_like);
		llActComment = (LinearLayout) findViewById(R.id.ll_col_comment);
		llActShare = (LinearLayout) findViewById(R.id.ll_col_share);
		tvCollect = (TextView) findViewById(R.id.tv_col_col);
		tvLike = (TextView) findViewById(R.id.tv_col_like);
		btnBack.setOnClickListener(this);
		btnGoHome.setOnClickListener(this);
		llActCollect.setOnClickListener(this);
		llActLike.setOnClickListener(this);
		llActComment.setOnClickListener(this);
		llActShare.setOnClickListener(this);
		// The header is inflated without a parent and attached with addHeaderView before
		// setAdapter, which older ListView versions require.
		View header = LayoutInflater.from(SubjectDetailsActivity.this).inflate(R.layout.head_of_subject_detail, null);
		rlPicContainer = (RelativeLayout) header.findViewById(R.id.rl_pic_container);
		vpPic = (PartyDetailViewPager) header.findViewById(R.id.vp_pic);
		llPicCursor = (LinearLayout) header.findViewById(R.id.ll_pic_cursor);
		vpPic.setAdapter(mPicPagerAdapter);
		vpPic.setOnPageChangeListener(this);

		tvItemName = (TextView) header.findViewById(R.id.tv_item_name);
		tvItemEnName = (TextView) header.findViewById(R.id.tv_item_en_name);
		tvItemCategory = (TextView) header.findViewById(R.id.tv_item_category);
		tvItemBarcodeFrom = (TextView) header.findViewById(R.id.tv_item_barcode_from);
		tvPriceFromNum = (TextView) header.findViewById(R.id.tv_price_from_num);
		tvShopNum = (TextView) header.findViewById(R.id.tv_shop_num);
		tvNoReferShopTip = (TextView) header.findViewById(R.id.tv_no_refer_shop_tip);
		tvPriceMin = (TextView) header.findViewById(R.id.tv_price_range_min);
		tvPriceMinUnit = (TextView) header.findViewById(R.id.tv_price_range_min_unit);
		tvPriceMax = (TextView) header.findViewById(R.id.tv_price_range_max);
		tvPriceMaxUnit = (TextView) header.findViewById(R.id.tv_price_range_max_unit);
		tvExpertNum = (TextView) header.findViewById(R.id.tv_expert_num);
		wbParameter = (WebView) header.findViewById(R.id.wb_parameter);


		llPriceTitleContainer = (LinearLayout) header.findViewById(R.id.ll_price_range_title_container);
		llPriceContainer = (LinearLayout) header.findViewById(R.id.ll_price_range_container);
		llReferTitleContainer = (LinearLayout) header.findViewById(R.id.ll_refer_item_title_container);
		llReferContainer = (LinearLayout) header.findViewById(R.id.ll_refer_item_container);
		llExpertTitleContainer = (LinearLayout) header.findViewById(R.id.ll_expert_title_container);
		llExpertContainer = (LinearLayout) header.findViewById(R.id.ll_expert_container);
		llActionTitleContainer = (LinearLayout) header.findViewById(R.id.tv_wine_fri_aciton_title_container);
		llParameterTitleContainer = (LinearLayout) header.findViewById(R.id.ll_parameter_title_container);

		llCollectTitleContainer = (LinearLayout) header.findViewById(R.id.ll_collect_des);
		llCollectContainer = (LinearLayout) header.findViewById(R.id.ll_user_collected);
		scrollCollectContainer = (HorizontalScrollView) header.findViewById(R.id.scroll_user_collected_container);
		tvDivCollect = (TextView) header.findViewById(R.id.tv_div_colect);
		llLikeTitleContainer = (LinearLayout) header.findViewById(R.id.ll_like_des);
		llLikeContainer = (LinearLayout) header.findViewById(R.id.ll_user_liked);
		scrollLikeContainer = (HorizontalScrollView) header.findViewById(R.id.scroll_user_liked_container);
		tvDivLike = (TextView) header.findViewById(R.id.tv_div_like);
		tvCommentTitleContainer = (TextView) header.findViewById(R.id.tv_discuss);

		// The header becomes list row 0, so it scrolls together with the comments.
		lvContent.addHeaderView(header);
		lvContent.setAdapter(mAdapter);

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
		// Tapping the comment bar's background closes it and brings back the bottom action row.
		llComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				readyToComment(false);
			}
		});
		// Hold-to-talk: pressing shows the record popup, and releasing dismisses it, zips
		// latter.amr into latter.zip and uploads the zip.
		btnCommentVoiceSend
				.setOnHoldListener(new HoldDownButton.OnHoldListener() {
					@Override
					public void onUp(HoldDownButton holdDownButton) {
						if (recordPop != null) {
							recordPop.dismiss();
						}
                        // The login check runs only after release. With a missing or expired token
                        // the user goes to login and nothing is zipped or sent.
                        String strToken = mSettings.getString("token", "");
                        boolean tokenExpired = mSettings.getBoolean("token_expired", false);
                        if (strToken.equals("") || tokenExpired) {
                            Intent intent = new Intent(SubjectDetailsActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            return;
                        }
						String strZipName = "latter.zip";

						File zipFile = new File(
								Environment.getExternalStorageDirectory()
										+ strUploadAudioFolderPath, strZipName);

						ArrayList<String> audioFileNames = new ArrayList<String>();
						audioFileNames.add("latter.amr");

						// The list always has one name here, so the zip is always attempted before
						// the upload.
						if (audioFileNames.size() > 0)
							Compress.zipAmrDirectory(audioFileNames,
									zipFile.getAbsolutePath(),
									Environment.getExternalStorageDirectory()
									+ strUploadAudioFolderPath);

						// Starts the upload thread. The result comes back as
						// MESSAGE_COMMENT_ACTION_BY_AUDIO or as ERRORS.
						reviewActionByVoice(zipFile.getAbsolutePath());
					}

					@Override
					public void onDown(HoldDownButton holdDownButton) {
						// The popup is created once and reused. Its folder and file name match the
						// paths the upload and the rename expect.
						createPopIfNeed();
						recordPop.showAtLocation(getWindow().getDecorView(),
								Gravity.CENTER, 0, 0);
					}
				});

		lvContent.setOnLoadMoreListener(this);
		// Paging stays off until addActionItems knows whether a first comment page exists.
		lvContent.setHasMoreData(false);
	}


	/**
	 * Item-id mode needs mSubjectItem. Barcode mode posts to the list's queue so the request
	 * thread starts after the current UI callback returns.
	 */
	private void loadData(){
		if(!bFromScanList) {
			if (mSubjectItem != null)
				getItemDetail();
		}else{
			lvContent.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadSubjectBybarcode();
				}
			}, 0);
		}
	}

	/**
	 * A null struct changes nothing. When the struct has no subject, the previous mSubjectItem is
	 * kept and only the expert and action sections are rebound.
	 */
	private void bindView(ItemDetailStruct2 struct){
		if(struct != null){
			mSubjectItem = struct.getSubject();
			if(mSubjectItem != null) {
				// Any positive flag counts as set. The icons are then swapped to match.
				isCollect = mSubjectItem.getIs_collect() > 0 ? true : false;
				isLike = mSubjectItem.getIs_like() > 0 ? true : false;
				if(isCollect)
					tvCollect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_col_col_press), null, null, null);
				else
					tvCollect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_col_col_nor), null, null, null);
				if(isLike)
					tvLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_col_like_press), null, null, null);
				else
					tvLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_col_like_nor), null, null, null);
				ArrayList<ImageBean> pics = mSubjectItem.getDetail_images();
				// addPics does nothing for a null or empty list, so pictures from an earlier bind
				// stay visible.
				addPics(pics);
				tvItemName.setText("" + mSubjectItem.getItem_name());
				// Optional text rows: a null or empty value hides the row and clears its text.
				if(mSubjectItem.getEn_name() == null || mSubjectItem.getEn_name().equals("")){
					tvItemEnName.setVisibility(View.GONE);
					tvItemEnName.setText("");
				}else{
					tvItemEnName.setVisibility(View.VISIBLE);
					tvItemEnName.setText("" + mSubjectItem.getEn_name());
				}

				if(mSubjectItem.getCategory() == null || mSubjectItem.getCategory().equals("")){
					tvItemCategory.setVisibility(View.GONE);
					tvItemCategory.setText("");
				}else{
					tvItemCategory.setVisibility(View.VISIBLE);
					tvItemCategory.setText(getString(R.string.category) + " : " + mSubjectItem.getCategory());
				}

				if(mSubjectItem.getCarcode_location() == null || mSubjectItem.getCarcode_location().equals("")){
					tvItemBarcodeFrom.setVisibility(View.GONE);
					tvItemBarcodeFrom.setText("");
				}else{
					tvItemBarcodeFrom.setVisibility(View.VISIBLE);
					tvItemBarcodeFrom.setText(getString(R.string.subject_barcode_from) + " : " + mSubjectItem.getCarcode_location());
				}
				// With zero shops the price title still shows, with the template filled with 0 by
				// Utils.replayDigital. The price range and the shop list are hidden, and the
				// no-shop tip is shown.
				if(mSubjectItem.getShop_nums() == 0){
					llPriceTitleContainer.setVisibility(View.VISIBLE);
					String pricefrom = getString(R.string.subject_price_from);
					pricefrom = Utils.replayDigital(pricefrom, 0);
					tvPriceFromNum.setText(pricefrom);
					llPriceContainer.setVisibility(View.GONE);
					llReferTitleContainer.setVisibility(View.GONE);
					tvNoReferShopTip.setVisibility(View.VISIBLE);
				}else{
					llPriceTitleContainer.setVisibility(View.VISIBLE);
					llPriceContainer.setVisibility(View.VISIBLE);
					tvNoReferShopTip.setVisibility(View.GONE);
					String pricefrom = getString(R.string.subject_price_from);
					// The same template is filled with the real shop count before the low and high
					// prices and their units are shown.
					pricefrom = Utils.replayDigital(pricefrom, mSubjectItem.getShop_nums());
					tvPriceFromNum.setText(pricefrom);
					tvPriceMin.setText("" + mSubjectItem.getPrice_l());
					tvPriceMinUnit.setText("" + mSubjectItem.getPrice_l_u());
					tvPriceMax.setText("" + mSubjectItem.getPrice_h());
					tvPriceMaxUnit.setText("" + mSubjectItem.getPrice_h_u());
					llReferTitleContainer.setVisibility(View.VISIBLE);
					String shopNum = getString(R.string.subject_shop_num);
					shopNum = Utils.replayDigital(shopNum, mSubjectItem.getShop_nums());
					tvShopNum.setText(shopNum);
					// Reached only when shop_nums is non-zero. addReferItems then reads the
					// refer_items list without a null check.
					addReferItems();
				}
				// The HTML is loaded with a null base URL, so any relative links inside it have no
				// base.
				if(mSubjectItem.getIntroduction_des() == null || mSubjectItem.getIntroduction_des().equals("")) {
					llParameterTitleContainer.setVisibility(View.GONE);
					wbParameter.setVisibility(View.GONE);
				}else{
					llParameterTitleContainer.setVisibility(View.VISIBLE);
					wbParameter.setVisibility(View.VISIBLE);
					wbParameter.loadDataWithBaseURL(null, mSubjectItem.getIntroduction_des(), "text/html", "utf-8", null);
				}
			}

			addExpertItems(struct);

			addActionItems(struct);

		}
	}

	/**
	 * Rebuilds one row per refer item each time, after clearing the container so a reload does not
	 * add duplicates.
	 */
	private void addReferItems(){
		llReferContainer.removeAllViews();
		for(int i = 0; i < mSubjectItem.getRefer_items().size(); i++) {
			final LinkItem linkItem = mSubjectItem.getRefer_items().get(i);
			View child = LayoutInflater.from(SubjectDetailsActivity.this).inflate(R.layout.row_sails_info, null);
			RelativeLayout  rlAllContainer= (RelativeLayout) child.findViewById(R.id.RelativeLayout1);
			TextView tvTypeName = (TextView) child.findViewById(R.id.tv_type_name);
			LinearLayout llOldPrice = (LinearLayout) child.findViewById(R.id.ll_old_price);
			LinearLayout llPrice = (LinearLayout) child.findViewById(R.id.ll_price);
			TextView tvPrice = (TextView) child.findViewById(R.id.tv_price);
			TextView tvPriceUnit = (TextView) child.findViewById(R.id.tv_price_unit);
			TextView tvOldPrice = (TextView) child.findViewById(R.id.tv_old_price);
			TextView tvOldPriceUnit = (TextView) child.findViewById(R.id.tv_old_price_unit);
			TextView tvSailerName = (TextView) child.findViewById(R.id.tv_sailer_name);
			TextView tvSplit = (TextView) child.findViewById(R.id.tv_split);
			ImageView ivIsRecommand = (ImageView) child.findViewById(R.id.iv_is_recommand);
			// The last row's separator is made INVISIBLE rather than GONE, so row heights stay
			// equal.
			if(i == mSubjectItem.getRefer_items().size() - 1)
				tvSplit.setVisibility(View.INVISIBLE);
			else
				tvSplit.setVisibility(View.VISIBLE);
			// A null entry still gets a row, left with the layout's default content and no click
			// handler.
			if(linkItem != null) {
				rlAllContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only an empty token sends the user to login here; the expiry flag is not
						// checked on this path. An empty product URL makes the tap do nothing.
						if(mSettings.getString("token", "").equals("")){
							Intent intent = new Intent(SubjectDetailsActivity.this, LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							return;
						}

						String buyUrl = linkItem.getProduct_url() ;
						if (buyUrl != null && !"".equals(buyUrl)) {
							Log.i("test2 web_url ==" , buyUrl) ;
							Intent intent = new Intent(SubjectDetailsActivity.this, WebViewActivity.class);
							intent.putExtra("web_url", buyUrl);
							intent.putExtra("from_subject", true);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				});
				if(linkItem.getSource_name() == null || linkItem.getSource_name().equals("")){
					tvTypeName.setVisibility(View.GONE);
				}else{
					tvTypeName.setVisibility(View.VISIBLE);
					tvTypeName.setText(linkItem.getSource_name());
				}
				if(linkItem.getShop_name() == null || linkItem.getShop_name().equals("")){
					tvSailerName.setVisibility(View.GONE);
				}else{
					tvSailerName.setVisibility(View.VISIBLE);
					tvSailerName.setText(linkItem.getShop_name());
				}

				//old price
				{
					// Without an old price, the whole old-price block is hidden.
					if(linkItem.getPrice_old() == null || linkItem.getPrice_old().equals("")){
						llOldPrice.setVisibility(View.GONE);
						tvOldPrice.setText("");
						tvOldPriceUnit.setText("");
					}else{
						llOldPrice.setVisibility(View.VISIBLE);
						// With a unit, the old price shows as grey strikethrough text after the
						// price_old label, and the unit view stays hidden. Without a unit, it
						// shows with the fullwidth yen sign and no strikethrough.
						if(linkItem.getUnit() != null && !linkItem.getUnit().equals("")){
							SpannableString mstr = new SpannableString(getString(R.string.price_old) + " " + linkItem.getPrice_old());
							mstr.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, mstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mstr.setSpan(new StrikethroughSpan(), 0, mstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvOldPrice.setText(mstr);
							tvOldPriceUnit.setVisibility(View.GONE);
							tvOldPriceUnit.setText(" / " + linkItem.getUnit());
						}else{
							tvOldPrice.setText("\uffe5 " + linkItem.getPrice_old());
							tvOldPriceUnit.setVisibility(View.GONE);
							tvOldPriceUnit.setText("");
						}
					}
				}


				// INVISIBLE keeps the badge's space, so rows with and without the recommend mark
				// line up.
				if(linkItem.getIs_recommend() > 0){
					ivIsRecommand.setVisibility(View.VISIBLE);
				}else{
					ivIsRecommand.setVisibility(View.INVISIBLE);
				}

				//price
				{
					if(linkItem.getPrice() == null || linkItem.getPrice().equals("")) {
						llPrice.setVisibility(View.GONE);
						tvPrice.setText("");
						tvPriceUnit.setText("");
					}else {
						llPrice.setVisibility(View.VISIBLE);
						// The current price always carries the fullwidth yen sign. " / unit" is
						// shown next to it only when a unit exists.
						if(linkItem.getUnit() != null && !linkItem.getUnit().equals("")){
							tvPrice.setText("\uffe5 " + linkItem.getPrice());
							tvPriceUnit.setVisibility(View.VISIBLE);
							tvPriceUnit.setText(" / " + linkItem.getUnit());
						}else{
							tvPrice.setText("\uffe5 " + linkItem.getPrice());
							tvPriceUnit.setVisibility(View.GONE);
							tvPriceUnit.setText("");
						}
					}
				}
			}

			llReferContainer.addView(child);
		}
	}

	/**
	 * Only the first expert comment is drawn. A non-zero count is taken to mean the user list has
	 * at least one entry.
	 */
	private void addExpertItems(ItemDetailStruct2 struct){
		//expert comment
		if(struct.getComment_expert_num() == 0){
			llExpertTitleContainer.setVisibility(View.GONE);
			llExpertContainer.setVisibility(View.GONE);
		}else {
			String expertNum = getString(R.string.expert_comment_number);
			expertNum = Utils.replayDigital(expertNum, struct.getComment_expert_num());
			tvExpertNum.setText(expertNum);
			final ArrayList<Comment> expertUsers = struct.getComment_expert_users();
			final Comment firstComment = expertUsers.get(0);
			// Tapping the title opens the full expert list, keyed by the first comment's id with
			// target_type 13.
			llExpertTitleContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SubjectDetailsActivity.this, ExpertCommentsActivity.class);
					intent.putExtra("target_id", "" + firstComment.getComment_id());
					intent.putExtra("target_type", 13);
					startActivity(intent);
				}
			});
			View child = LayoutInflater.from(SubjectDetailsActivity.this).inflate(R.layout.item_of_expert_comment, null);
			ImageView ivAvatar = (ImageView) child.findViewById(R.id.iv_avatar);
			LinearLayout llGenderAndAge = (LinearLayout) child.findViewById(R.id.rl_gender_and_age);
			ImageView ivGender = (ImageView) child.findViewById(R.id.iv_user_gender);
			TextView tvAge = (TextView) child.findViewById(R.id.tv_user_age);
			TextView tvName = (TextView) child.findViewById(R.id.tv_username);
			ImageView ivVideo = (ImageView) child.findViewById(R.id.iv_expert_video);
			TextView tvComment = (TextView) child.findViewById(R.id.tv_comment);
			TextView tvSplit = (TextView) child.findViewById(R.id.tv_split);
			tvSplit.setVisibility(View.INVISIBLE);
			// Resets the avatar and gender views before this binding fills them.
			ImageViewUtil.initImageView(ivAvatar, ivGender);
			final User user = firstComment.getUser_info();
			if(user != null) {
				String avatarUrl = "http://www.shop.example/" + user.getUser_avatar();
				ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar, mDisOptions);
				tvName.setText("" + user.getUser_name());
				int gender = user.getGender();
				int age = user.getAge();
				if (ivGender != null) {
					// Gender 0 and 1 pick the male and female icons; any other value hides the
					// icon.
					if (gender == 0) {
						ivGender.setVisibility(View.VISIBLE);
						ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					} else if (gender == 1) {
						ivGender.setVisibility(View.VISIBLE);
						ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					} else {
						ivGender.setVisibility(View.GONE);
						ivGender.setBackgroundResource(0);
					}
				}
				if (llGenderAndAge != null) {
					// The badge is hidden only when gender is unknown and age is 0. Example:
					// gender 2 with age 25 stays visible, without a background.
					if (gender != 0 && gender != 1 && user.getAge() == 0)
						llGenderAndAge.setVisibility(View.GONE);
					else {
						llGenderAndAge.setVisibility(View.VISIBLE);
						if (gender == 0)
							llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						else if (gender == 1)
							llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						else
							llGenderAndAge.setBackgroundResource(0);
					}
				}
				if (tvAge != null)
					tvAge.setText("" + age);
				// The avatar and the name open the profile screen with a new User holding just the
				// id and name.
				ivAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubjectDetailsActivity.this, UserInfoActivity.class);
						User otherUser = new User();
						otherUser.setUser_id(user.getUser_id());
						otherUser.setUser_name(user.getUser_name());
						intent.putExtra("other", otherUser);
						startActivity(intent);
					}
				});
				tvName.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubjectDetailsActivity.this, UserInfoActivity.class);
						User otherUser = new User();
						otherUser.setUser_id(user.getUser_id());
						otherUser.setUser_name(user.getUser_name());
						intent.putExtra("other", otherUser);
						startActivity(intent);
					}
				});
			}
			// The video icon is shown and clickable only for a non-empty video URL. Its thumbnail
			// loads only when an image URL is present.
			if(firstComment.getExpert_video() != null && firstComment.getExpert_video().getVideo_url() != null && !firstComment.getExpert_video().getVideo_url().equals("")){
				ivVideo.setVisibility(View.VISIBLE);
				ivVideo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubjectDetailsActivity.this, WebViewActivity.class);
						intent.putExtra("web_url", firstComment.getExpert_video().getVideo_url());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}else{
				ivVideo.setVisibility(View.GONE);
			}
			if(firstComment.getExpert_video() != null && firstComment.getExpert_video().getVideo_image() != null && !firstComment.getExpert_video().getVideo_image().equals(""))
				ImageLoader.getInstance().displayImage(firstComment.getExpert_video().getVideo_image(), ivVideo, mDisOptions2);
			tvComment.setText("" + firstComment.getComment_content());

			// Cleared first, so repeated binds replace the card instead of stacking cards.
			llExpertContainer.removeAllViews();
			llExpertContainer.addView(child);
		}
	}

	/**
	 * The section title appears when any of the three lists has entries. Example: 0 collects, 3
	 * likes and 0 comments gives count 3, so the title and the like row show and the collect row
	 * stays hidden.
	 */
	private void addActionItems(ItemDetailStruct2 struct){
		//action user collect like comment
		ArrayList<UserInfo> collectUsers = struct.getCollect_users();
		ArrayList<UserInfo> likeUsers = struct.getLike_users();
		ArrayList<Comment> comments = struct.getComment_users();
		int count = 0;
		if(collectUsers != null && collectUsers.size() > 0)
			count += collectUsers.size();
		if(likeUsers != null && likeUsers.size() > 0)
			count += likeUsers.size();
		if(comments != null && comments.size() > 0)
			count += comments.size();
		if(count > 0)
			llActionTitleContainer.setVisibility(View.VISIBLE);
		else
			llActionTitleContainer.setVisibility(View.GONE);
		if(collectUsers != null && collectUsers.size() > 0){
			llCollectTitleContainer.setVisibility(View.VISIBLE);
			llCollectContainer.setVisibility(View.VISIBLE);
			scrollCollectContainer.setVisibility(View.VISIBLE);
			tvDivCollect.setVisibility(View.VISIBLE);
		}else{
			llCollectTitleContainer.setVisibility(View.GONE);
			llCollectContainer.setVisibility(View.GONE);
			scrollCollectContainer.setVisibility(View.GONE);
			tvDivCollect.setVisibility(View.GONE);
		}

		if(likeUsers != null && likeUsers.size() > 0){
			llLikeTitleContainer.setVisibility(View.VISIBLE);
			llLikeContainer.setVisibility(View.VISIBLE);
			scrollLikeContainer.setVisibility(View.VISIBLE);
			tvDivLike.setVisibility(View.VISIBLE);
		}else{
			llLikeTitleContainer.setVisibility(View.GONE);
			llLikeContainer.setVisibility(View.GONE);
			scrollLikeContainer.setVisibility(View.GONE);
			tvDivLike.setVisibility(View.GONE);
		}

		if(comments != null && comments.size() > 0)
			tvCommentTitleContainer.setVisibility(View.VISIBLE);
		else
			tvCommentTitleContainer.setVisibility(View.GONE);

		setUserIcon(collectUsers, llCollectContainer);
		setUserIcon(likeUsers, llLikeContainer);
		// The first comment page from the detail response replaces mComments. Later pages from
		// load-more are appended to it.
		mComments.clear();
		if(comments != null)
			for(Comment comment : comments)
				mComments.add(comment);
		mAdapter.notifyDataSetChanged();
		// Paging is turned on whenever at least one comment exists, even if that first page was
		// short.
		if(mComments.size() > 0)
			lvContent.setHasMoreData(true);
		else
			lvContent.setHasMoreData(false);
	}

	/**
	 * Clears the row even for a null list, so avatars from a previous bind disappear.
	 */
	private void setUserIcon(final ArrayList<UserInfo> users, LinearLayout ll){
		ll.removeAllViews();
		if(users == null)
			return;
		for(int i = 0; i < users.size(); i++){
			// Copied into a final local so each click listener reads its own position in users.
			final int index = i;
			View avatar = LayoutInflater.from(SubjectDetailsActivity.this).inflate(R.layout.circle_avatar_small, null);
			CircleImageView iv = (CircleImageView) avatar.findViewById(R.id.iv_avatar);
			// Avatar paths are appended to the site base address without checking whether they are
			// already absolute.
			String imageUrl = "http://www.shop.example/"+users.get(i).getUser_avatar();
			ImageLoader.getInstance().displayImage(imageUrl, iv, mDisOptions);

			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(users.get(index) != null) {
						Intent intent = new Intent(SubjectDetailsActivity.this, UserInfoActivity.class);
						User user = new User();
						user.setUser_id(users.get(index).getUser_id());
						user.setUser_name(users.get(index).getUser_name());
						intent.putExtra("other", user);
						startActivity(intent);
					}
				}
			});
			ll.addView(avatar);

		}
	}

	/**
	 * Rebuilds the pager pages and the cursor dots from scratch. The method is synchronized on the
	 * activity.
	 */
	private synchronized void addPics(ArrayList<ImageBean> pics){
		if(pics != null && pics.size() > 0){
			rlPicContainer.setVisibility(View.VISIBLE);
			mPicDataList.clear();
			mPicList.clear();
			for(ImageBean pic : pics){
				mPicDataList.add(pic);
			}
			llPicCursor.removeAllViews();
			// A single picture needs no position dots.
			if(pics.size() == 1)
				llPicCursor.setVisibility(View.GONE);
			else
				llPicCursor.setVisibility(View.VISIBLE);

			for(int i = 0; i<mPicDataList.size(); i++){
				ImageView imageView = new ImageView(SubjectDetailsActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// This bean tag is replaced by the integer index further down. The click handler
				// reads the tag as that Integer.
				imageView.setTag(mPicDataList.get(i));
				mPicList.add(imageView);
				String picUri = mPicDataList.get(i).getImage();
				// Relative paths get the site base address; paths already starting with "http" are
				// used as they are. Example: "a/b.jpg" becomes the base address followed by
				// "a/b.jpg".
				if(picUri != null && !picUri.startsWith("http"))
					picUri = "http://www.shop.example/"+picUri;
				String thumbPicUri = mPicDataList.get(i).getThumb();
				if(thumbPicUri != null && !thumbPicUri.startsWith("http"))
					thumbPicUri = "http://www.shop.example/"+thumbPicUri;
				ImageViewUtil.initImageView(imageView);
				ImageLoader.getInstance().loadImage(thumbPicUri, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
                ImageLoader.getInstance().displayImage(picUri, imageView, mDisOptions2);
				imageView.setTag(i);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the full-size URL array on every tap, with the same prefix rule,
						// so the image viewer opens at the tapped index.
						int position = (Integer) v.getTag();
						String urls[] = new String[mPicDataList.size()];
						for(int i = 0; i < mPicDataList.size(); i++) {
							String picUri = mPicDataList.get(i).getImage();
							if(picUri != null && !picUri.startsWith("http"))
								picUri = "http://www.shop.example/"+picUri;
							urls[i] = picUri;
						}
						Intent intent = new Intent(SubjectDetailsActivity.this, ImagePagerActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("image_index", position);
						intent.putExtra("image_urls", urls);
						startActivity(intent);
					}
				});
				ImageView cursor = new ImageView(SubjectDetailsActivity.this);
				cursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams cursorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are in pixels, so the dot gap is 5 px on each side whatever
				// the screen density.
				cursorLayoutParams.setMargins(5, 0, 5, 0);
				cursor.setLayoutParams(cursorLayoutParams);
				// Dot 0 starts selected to match the pager's first page. onPageSelected moves the
				// highlight later.
				if(i == 0)
					cursor.setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_select);
				else
					cursor.setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_nor);
				llPicCursor.addView(cursor);
			}
			mPicPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only a successful lookup is posted from here. getSubjectByBarcode has already posted ERRORS
	 * or CONNECTION_TIME_OUT for failures.
	 */
	private void loadSubjectBybarcode(){
		Log.i(TAG, "on loadSubjectBybarcode");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ItemDetailStruct2 data = getSubjectByBarcode(strBarcode, COMMENT_NUM, RECOLLECT_USERS_NUM, LIKE_USERS_NUM);
				if(data != null){
					Message msg = mHandler.obtainMessage(GET_SUBJECT_BY_BARCODE_SUCCESS);
					msg.obj = data;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Sends the barcode, the list sizes, device id and token (possibly empty) as JSON with scan
	 * set to 0. It returns null on any failure, after posting the matching message.
	 */
	private ItemDetailStruct2 getSubjectByBarcode(String barcode, int comment_num, int like_users_num, int recollect_users_num){
		ItemDetailStruct2 result = null;
		String response = "";
		SubjectByBarcodePar par = new SubjectByBarcodePar();
		par.setBarcode(barcode);
		par.setComment_num(comment_num);
		par.setLike_users_num(like_users_num);
		par.setRecollect_users_num(recollect_users_num);
		par.setDeviceType("android");
		String token = mSettings.getString("token", "");
		String deviceId = mSettings.getString("deviceId", "");
		par.setDeviceId(deviceId);
		par.setToken(token);
		par.setScan(0);
		String data = JsonUtils.genJson(par);
		try {
			// An IOException leaves response empty, which the check below treats the same as a
			// timeout.
			response = HttpUrlConnectionUtils.post("http://api.shop.example/rest/index.php?ac=getSubjectByBarcode", data, "application/json;charset=UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ItemDetailStruct2 struct = mapper.readValue(response, ItemDetailStruct2.class);
				Boolean success = Boolean.valueOf(struct.getSuccess());
				// A failed status sends the parsed struct with ERRORS, so the handler can show the
				// server's message.
				if (success) {
					result = struct;
				} else {
					Message msg = mHandler.obtainMessage(ERRORS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				mHandler.obtainMessage(ERRORS).sendToTarget();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				mHandler.obtainMessage(ERRORS).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.obtainMessage(ERRORS).sendToTarget();
			}
		}else {
			Message msg = mHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}

		return result;
	}

	/**
	 * GET by item id with get_type 2. The token is appended after the URL is logged, so it does
	 * not appear in the log.
	 */
	private void getItemDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String token = mSettings.getString("token", "");
				String url = "http://api.shop.example/rest/index.php?ac=item_detail&item_id=" + mSubjectItem.getItem_id() + "&get_type=2";
				Log.i(TAG, url);
				url = url + "&token=" + token;
				String response = HttpUrlConnectionUtils.get(url, "");
				// Only the literal timeout marker counts as a timeout here. An empty reply goes to
				// the parser, which throws and posts ERRORS with no payload.
				if (response.equals("connection_timed_out")) {
					Message msg = mHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					try {
						ItemDetailStruct2 struct = mapper.readValue(response, ItemDetailStruct2.class);
						Boolean success = Boolean.valueOf(struct.getSuccess());
						if (success) {
							Message msg = mHandler.obtainMessage(MESSAGE_GET_DATA);
							msg.obj = struct;
							msg.sendToTarget();
						} else {
							Message msg = mHandler.obtainMessage(ERRORS);
							msg.obj = struct;
							msg.sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
					}
				}
			}
		}).start();
	}

	/**
	 * Fetches one comment page for target_type 8. A fresh or empty list sends 0/0; otherwise the
	 * ids of the last and first held comments are sent. Example: held ids 58…41 give small_id 41
	 * and big_id 58.
	 */
	private void getCommentListFromServer(final boolean isFresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String minId;
				String maxId;
				if (isFresh || mComments == null || mComments.size() == 0) {
					minId = "0";
					maxId = "0";
				} else {
					minId = "" + mComments.get(mComments.size()-1).getComment_id();
					maxId = "" + mComments.get(0).getComment_id();
				}
				String response = HttpUrlConnectionUtils.get("http://api.shop.example/rest/index.php?ac=get_review_list&target_id=" + mSubjectItem.getItem_id() + "&target_type=8" + "&small_id=" + minId + "&big_id=" + maxId + "&get_num=" + GET_COMMENT_LIST_NUM, "");
				// Unlike getItemDetail, an empty reply is treated as a timeout here.
				if (response.equals("connection_timed_out") || "".equals(response)) {
					Message msg = mHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					try {
						CommentListStruct struct = mapper.readValue(response, CommentListStruct.class);
						Boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg;
						if (success) {
							msg = mHandler.obtainMessage(MESSAGE_GET_MORE_COMMENTS);
							// The review list can be null; the handler treats that as "no more
							// data".
							msg.obj = struct.getReview_list();
						} else {
							msg = mHandler.obtainMessage(ERRORS);
						}
						msg.sendToTarget();
					} catch (Exception e) {
						Message msg = mHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Coming back from FavoriteActivity, reload so the collect icon and collector avatars
		// match the server.
		case REQUEST_CODE_COLLECT:
			loadData();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		// Text send needs a present, unexpired token, a network connection, non-blank text and the
		// bCommentAble lock. The text is sent untrimmed.
		case R.id.btn_action_comment_send:
			String strToken = mSettings.getString("token", "");
            boolean tokenExpired = mSettings.getBoolean("token_expired", false);
            if (strToken.equals("") || tokenExpired) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				return;
			}
			if (NetState.isConnect(SubjectDetailsActivity.this)) {
				if (edtComment.getText().toString().trim() != null && !edtComment.getText().toString().trim().equals(""))
					if(bCommentAble) {
						// Locked before the request starts. The lock is lifted one second after
						// the request ends, or stays set if no URL was built.
						bCommentAble = false;
						reviewAction(edtComment.getText().toString(), 0);
                        //SET NOT SHOW INPUT METHOD
                        if(imm.isActive()){
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
			} else {
				TimeoutErrorDialog.showTimeoutError(SubjectDetailsActivity.this);
			}
			break;
		case R.id.btn_go_home:
			Intent intent = new Intent(this, HomePageActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_action_comment_voice:
			setKeyboardToVoice();
			break;
		case R.id.btn_action_comment_keyboard:
			setKeyboardToText();
			break;
		// Collect needs a network connection and a token. FavoriteActivity gets the current item,
		// and its result triggers a reload.
		case R.id.ll_col_col:
			if(NetState.isConnect(this)){
				if(mSettings.getString("token", "").equals("")){
					intent = new Intent(SubjectDetailsActivity.this, LoginActivity.class);
					startActivity(intent);
				}else {
					intent = new Intent(SubjectDetailsActivity.this, FavoriteActivity.class);
					intent.putExtra("base_item", mSubjectItem);
					startActivityForResult(intent, REQUEST_CODE_COLLECT);
				}
			}else{
				TimeoutErrorDialog.showTimeoutError(SubjectDetailsActivity.this);
			}
			break;
		// Like toggles on the server: add_flag 2 when the item is currently liked, 1 otherwise.
		// Login is started with request code 2, which onActivityResult ignores.
		case R.id.ll_col_like:
			if(NetState.isConnect(this)){
				if(mSettings.getString("token", "").equals("")){
					intent = new Intent(SubjectDetailsActivity.this, LoginActivity.class);
					startActivityForResult(intent, 2);
				}else {
					DoActionForItemPar parameter = new DoActionForItemPar();
					parameter.setAction_type(2);//喜欢
					if(isLike)
						parameter.setAdd_flag(2);//删除
					else
						parameter.setAdd_flag(1);//增加
					parameter.setItem_id(mSubjectItem.getItem_id());
					parameter.setItem_type(Utils.getRealBaseItem(mSubjectItem).getItem_type());
					parameter.setToken(mSettings.getString("token", ""));
					// Each tap creates a new task and a new progress dialog. The task updates
					// isLike and tvLike when it finishes.
					new DoActionForItemTask(SubjectDetailsActivity.this, new ProgressDialog(SubjectDetailsActivity.this), parameter).execute(new Void[]{null});
				}
			}else{
				TimeoutErrorDialog.showTimeoutError(SubjectDetailsActivity.this);
			}
			break;
		// Without a token the user is sent to login; with one, the input bar opens only when the
		// item is known.
		case R.id.ll_col_comment:
			if(mSettings.getString("token", "").equals("")){
				intent = new Intent(SubjectDetailsActivity.this, LoginActivity.class);
				startActivityForResult(intent, 2);
			}else {
				if (mSubjectItem != null)
					readyToComment(true);
			}
			break;
		case R.id.ll_col_share:
			// Opens the share sheet non-silently and without a fixed platform, so the user picks
			// one.
			showShare(false, null);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Highlights dot i when it equals position and resets every other dot. This needs one dot per
	 * page, which addPics keeps.
	 */
	@Override
	public void onPageSelected(int position) {
		for(int i = 0; i < llPicCursor.getChildCount(); i++)
			if(position == i)
				llPicCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_select);
			else
				llPicCursor.getChildAt(i).setBackgroundResource(R.drawable.iv_party_detail_pic_cursor_nor);
	}

	/**
	 * Does nothing before an item is known. The page link is built from the item id.
	 */
	private void showShare(boolean silent, String platform) {
		if(mSubjectItem != null) {
			OnekeyShare oks = new OnekeyShare();
			oks.setUrl("http://www.shop.example/m.php?call=subject.detail.index&id=" + mSubjectItem.getItem_id());
			String text = mSubjectItem.getItem_name() + " " + mSubjectItem.getEn_name();
			// Titles longer than 120 characters keep their first 119. Example: 130 characters
			// become 119.
			if (text.length() > 120)
				text = text.substring(0, 119);
			oks.setTitle(text);
			oks.setTitleUrl("http://www.shop.example/m.php?call=subject.detail.index&id=" + mSubjectItem.getItem_id());
			String bodytext = mSubjectItem.getItem_des() ;
			// A missing description falls back to the Chinese and English names.
			if(bodytext == null || bodytext.length() <= 0){
				bodytext = mSubjectItem.getItem_name() + " " + mSubjectItem.getEn_name() ;
			}
			Log.i("share code xxxname ==", bodytext + " des" + mSubjectItem.getItem_des());
			String realbodytext = bodytext + " @示例网 " + "http://www.shop.example/m.php?call=subject.detail.index&id=" + mSubjectItem.getItem_id();
			// The 119-character cut is applied after the site name and link are appended, so a
			// long description can cut into the link.
			if (realbodytext.length() > 120)
				realbodytext = realbodytext.substring(0, 119);
			oks.setText(realbodytext);
			// The share image comes from the loader's disk cache entry for the first picture's
			// thumbnail. Without item images there is no image.
			File imageFile = (mSubjectItem.getItem_image() == null || mSubjectItem.getItem_image().isEmpty()) ? null : ImageLoader.getInstance().getDiscCache().get("http://www.shop.example/" + mSubjectItem.getItem_image().get(0).getThumb());
			oks.setSite("示例网");
			oks.setSiteUrl("http://www.shop.example/");
			if (platform != null)
				oks.setPlatform(platform);
			oks.setSilent(silent);
			if (imageFile != null && imageFile.exists()) {
				oks.setImagePath(imageFile.getAbsolutePath());
				oks.setShareContentCustomizeCallback(new ShareContentCustomize("http://www.shop.example/" + mSubjectItem.getItem_image().get(0).getThumb(), imageFile.getAbsolutePath()));
			} else if (imageFile != null) {
				imageFile = ImageLoader.getInstance().getDiscCache().get("http://www.shop.example/" + mSubjectItem.getItem_image().get(0).getImage());
				if(imageFile.exists()) {
					oks.setImagePath(imageFile.getAbsolutePath());
					oks.setShareContentCustomizeCallback(new ShareContentCustomize("http://www.shop.example/" + mSubjectItem.getItem_image().get(0).getImage(), imageFile.getAbsolutePath()));
				}else{
					oks.setShareContentCustomizeCallback(new ShareContentCustomize("http://www.shop.example/" + mSubjectItem.getItem_image().get(0).getImage(), null));
				}
			}

			// 启动分享GUI
			oks.setCallback(new OneKeyShareCallback(SubjectDetailsActivity.this));
			oks.show(this);
		}
	}

	/**
	 * Posts a text comment for the current item. targetType is fixed at 8, so the switch always
	 * builds a UserActionReviewPar and sets the review URL.
	 */
	private void reviewAction(final String content, final int commentId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				String response = "";
				String data = "";
				String url = "";
				int targetType = 8;
				String targetId = mSubjectItem.getItem_id() + "";
				switch(targetType){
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
						UserActionReviewPar userActionReviewPar = new UserActionReviewPar();
						userActionReviewPar.setToken(token);
						userActionReviewPar.setTarget_type(targetType);
						userActionReviewPar.setTarget_id(targetId);
						userActionReviewPar.setContent(content);
						data = JsonUtils.genJson(userActionReviewPar);
						url = "http://api.shop.example/rest/index.php?ac=user_action_review";
						break;
				}
				Log.i(TAG, "url:" + url);
				if(url != ""){
					try {
						response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(!response.equals("") && !response.equals("connection_timed_out")) {
						ObjectMapper mapper = new ObjectMapper();
						try {
							ActionReviewStruct struct = mapper.readValue(response, ActionReviewStruct.class);
							Boolean success = Boolean.valueOf(struct.getSuccess());
							// On success the handler gets the review info; if that is null, the
							// handler skips the input reset and the reload.
							if (success) {
								Message msg = mHandler.obtainMessage(COMMENT_ACTION_SUCCESS);
								msg.obj = struct.getReviewinfo();
								msg.sendToTarget();
							} else {
								Message msg = mHandler.obtainMessage(ERRORS);
								msg.obj = struct;
								msg.sendToTarget();
							}
							// Scheduled on success, on failure and on parse errors, so the send
							// button unlocks one second after any reply.
							Message delayMsg = mHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mHandler.sendMessageDelayed(delayMsg, 1000);
						} catch (Exception e) {
							e.printStackTrace();
							Message delayMsg = mHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mHandler.sendMessageDelayed(delayMsg, 1000);
						}
					}else {
						Message msg = mHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
						Message delayMsg = mHandler.obtainMessage(MESSAGE_ENABLE_COMMENT);
						mHandler.sendMessageDelayed(delayMsg, 1000);
					}
				}
			}
		}).start();
	}

	/**
	 * Uploads the zipped recording as the "attachment" part of a multipart request. The form
	 * fields are filled from MyApplication's device and location values plus the token and target.
	 */
	private void reviewActionByVoice(final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mSettings.getString("token", "");
                Map<String, String> userActionReviewPar = new HashMap<String, String>();
                userActionReviewPar.put("api_ver", MyApplication.api_ver);
                userActionReviewPar.put("device_type", "android");
                userActionReviewPar.put("device_id", MyApplication.deviceId);
                userActionReviewPar.put("push_token", MyApplication.pushToken);
                userActionReviewPar.put("longitude", "" + MyApplication.mLongitude);
                userActionReviewPar.put("latitude", "" + MyApplication.mLatitude);
                userActionReviewPar.put("online", "" + MyApplication.nOnline);
                userActionReviewPar.put("device_resolution", "" + MyApplication.screenWidth + "_" + MyApplication.screenHeight);
				String url = "";
				int targetType = 8;
				String targetId = mSubjectItem.getItem_id() + "";
				// targetType is fixed at 8, so the token and target fields are always added and
				// the URL is always set.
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
                        userActionReviewPar.put("token", token);
                        userActionReviewPar.put("target_type", "" + targetType);
                        userActionReviewPar.put("target_id", targetId);

						url = "http://api.shop.example/rest/index.php?ac=user_action_review";
						break;
				}
				if (url != "") {
					ImageUpload imgUpload = new ImageUpload();
					String response = imgUpload.postZip(url, userActionReviewPar, filePath, "attachment");
					if (!response.equals("") && !response.equals("connection_timed_out")) {
						ObjectMapper mapper = new ObjectMapper();
						try {
							ReviewbyVoiceStruct struct = mapper.readValue(response, ReviewbyVoiceStruct.class);
							Boolean success = Boolean.valueOf(struct.getSuccess());
							if (success) {
								Message msg = mHandler.obtainMessage(MESSAGE_COMMENT_ACTION_BY_AUDIO);
								msg.obj = struct.getAudio_list();
								msg.sendToTarget();
							} else {
								Message msg = mHandler.obtainMessage(ERRORS);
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
						Message msg = mHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}
				}
			}
		}).start();
	}

	/**
	 * true opens the input bar in place of the bottom actions, focuses the text field and toggles
	 * the soft keyboard. false reverses this and hides the keyboard.
	 */
	private void readyToComment(boolean isComment){
		if(isComment){
			llComment.setVisibility(View.VISIBLE);
			llBottomActs.setVisibility(View.GONE);
			edtComment.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}else{
			llComment.setVisibility(View.GONE);
			llBottomActs.setVisibility(View.VISIBLE);
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
		}
	}

	/**
	 * Shows the text input row instead of the hold-to-talk row and toggles the keyboard.
	 */
	private void setKeyboardToText() {
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		nKeyBoardStatus = 0;
	}

	/**
	 * Shows the hold-to-talk row and hides the keyboard, since voice input needs no typing.
	 */
	private void setKeyboardToVoice() {
		llCommentSubText.setVisibility(View.GONE);
		llCommentSubVoice.setVisibility(View.VISIBLE);
        //SET NOT SHOW INPUT METHOD
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
		nKeyBoardStatus = 1;

	}

	private void createPopIfNeed() {
		if (recordPop == null) {
			View contentView = getLayoutInflater().inflate(
					R.layout.pop_record, null);
			VoiceImageView iv = (VoiceImageView) contentView
					.findViewById(R.id.foreground_image);
			recordPop = new RecordPopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, iv);
			recordPop.setmFolderPath(new File(Environment
					.getExternalStorageDirectory() + strUploadAudioFolderPath)
					.getAbsolutePath());
			recordPop.setmFileName("latter.amr");
		}
	}

	@Override
	public void loadMoreData() {
		getCommentListFromServer(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every queued message code, including the delayed comment unlock. A worker thread
		// still running can post a new message after this point.
		if(mHandler != null) {
			mHandler.removeMessages(CONNECTION_TIME_OUT);
			mHandler.removeMessages(ERRORS);
			mHandler.removeMessages(MESSAGE_GET_DATA);
			mHandler.removeMessages(MESSAGE_GET_MORE_COMMENTS);
			mHandler.removeMessages(MESSAGE_ENABLE_COMMENT);
			mHandler.removeMessages(COMMENT_ACTION_SUCCESS);
			mHandler.removeMessages(MESSAGE_COMMENT_ACTION_BY_AUDIO);
			mHandler.removeMessages(GET_SUBJECT_BY_BARCODE_SUCCESS);
		}
	}


	/**
	 * Non-static inner task: it reads and writes the activity's isLike and tvLike and calls
	 * loadData, so it must finish on this activity's UI thread.
	 */
	public class DoActionForItemTask extends AsyncTask<Void, Void, Void> implements Constants {
		private static final String TAG = "DoActionForItemTask";
		private Context context;
		private ProgressDialog dialog;
		/**
		 * Stays null when the POST throws, which onPostExecute reports as a timeout.
		 */
		String response;
		private DoActionForItemPar parameter;

		public DoActionForItemTask(Context context, ProgressDialog dialog, DoActionForItemPar parameter) {
			this.context = context;
			this.dialog = dialog;
			this.parameter = parameter;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在提交...");
			// The dialog is shown before the background work starts and dismissed in
			// onPostExecute.
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String data = JsonUtils.genJson(parameter);
			try {
				response = HttpUrlConnectionUtils.post("http://api.shop.example/rest/index.php?ac=doActionForItem", data, "application/json;charset=UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog.isShowing())
				dialog.dismiss();
			if(response == null) {
				TimeoutErrorDialog.showTimeoutError(SubjectDetailsActivity.this);
				return;
			}
			ObjectMapper mapper = new ObjectMapper();
			try {
				ColStruct struct = mapper.readValue(response, ColStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if(success){
					struct.getData();
					// isLike still holds the state from before the request, so it tells which
					// action was just confirmed. The flag and icon are flipped, then loadData
					// resyncs them with the server.
					if(isLike) {
						Toast.makeText(SubjectDetailsActivity.this, "已取消喜欢", Toast.LENGTH_SHORT).show();
						tvLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_col_like_nor), null, null, null);
						isLike = false;
					}else{
                        // With the listed error code, the add branch shows a different toast but
                        // still marks the item as liked.
                        if("GB2900547".equals(struct.getError_code())){
                            Toast.makeText(SubjectDetailsActivity.this, "已经喜欢过了", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(SubjectDetailsActivity.this, "已喜欢", Toast.LENGTH_SHORT).show();
                        }
						tvLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_col_like_press), null, null, null);
						isLike = true;
					}
					loadData();
				}else{
					// When the server reports failure, its error description is shown in a dialog
					// whose single button only closes it.
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyHoloDialog);
					builder.setTitle("提示");
					builder.setMessage(""+struct.getError_des());
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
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
