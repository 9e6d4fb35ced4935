/*
 * Shows a pull-to-refresh feed of actions, with a web banner and an unread-message row as list
 * headers, and lets the user like an item or comment on it by text or voice. onActivityCreated
 * wires the views, reads preferences, replays the cached feed JSON, loads the banner page and
 * starts a network load. Worker threads fetch JSON, parse it with Jackson and post Messages to
 * mUIHandler, which changes the shared actions list on the UI thread and then notifies the
 * adapter. Refresh and load-more threads are queued in threadList; only the head runs, and
 * startNext starts the next one once a result has been handled. newActionTime and oldActionTime
 * bound the loaded page, and bLike and bComment each let only one like or comment request start at
 * a time.
 */
package com.fenbenex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.AdverPagerAdapter;
import com.fenbenex.adapter.MainActionAdapter1;
import com.fenbenex.bean.AdsStruct;
import com.fenbenex.bean.Adver;
import com.fenbenex.bean.AdverClick;
import com.fenbenex.bean.BaseInfoStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.ReviewbyVoiceStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.Voice;
import com.fenbenex.bean.WebCallAndroid;
import com.fenbenex.bean.WebPara;
import com.fenbenex.bean.gen.UserActionReviewPar;
import com.fenbenex.bean.myinfo.ActionStruct;
import com.fenbenex.bean.myinfo.BearObj;
import com.fenbenex.bean.myinfo.CommonData;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.myinfo.UserInfoStruct;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.constants.AdverConstants;
import com.fenbenex.constants.Constants;
import com.fenbenex.myinfo.FriendsNotiActivity;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.util.voice.HoldDownButton;
import com.fenbenex.util.voice.RecordPopupWindow;
import com.fenbenex.util.voice.VoiceImageView;
import com.fenbenex.util.voice.VoiceUtil;
import com.fenbenex.utils.BearToTargetType;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.DensityUtil;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;
import com.fenbenex.utils.WebViewUtil;
import com.fenbenex.view.CustomPopMenuView;
import com.fenbenex.widget.AdverViewPager;
import com.fenbenex.widget.MainActionPullListView1;
import com.fenbenex.widget.VoiceButton;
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
 * Implements the list, adapter, banner and menu callbacks itself. Its own onRefresh and onLoadMore
 * are empty because the list gets an anonymous listener in initComponent.
 */
public class ActionFragment1 extends UmengCoutingBaseFragment implements
		MainActionPullListView1.OnRefreshListener, View.OnClickListener, Constants,
		MainActionAdapter1.OnActionMoreClickListener, AdverViewPager.OnAdverClickListener,
		CustomPopMenuView.OnMainMenuClickListener {

	private static final String TAG = "ActionFragment1";

	/**
	 * Values of nLoadingStatus. showLoadingPage uses them to show either the normal retry panel or
	 * the progress bar inside the retry page.
	 */
	public static final int LOADING_PAGE_STATUS_NOR = 1;
	public static final int LOADING_PAGE_STATUS_LODING = 2;

	/**
	 * Page size sent to the server. A page with fewer items than this ends load-more: a 7-item
	 * page sets NO_LOADING, while a 10-item page leaves LOADING_ABLE so the next page can be asked
	 * for.
	 */
	private static final int PAGE_NUM = 10;

	/**
	 * What codes for mUIHandler. getActionsFromServer also sets arg2 to ERRORS on feed failures,
	 * and the CONNECTION_TIME_OUT and ERRORS cases only reset the list and its queue when arg2
	 * carries that mark.
	 */
	private static final int SERVER_RESPONSE_ERROR = 1;
	private static final int ERRORS = 2;
	private static final int CONNECTION_TIME_OUT = 0;
	private static final int LOAD_ACTION_SUCCESS = 4;
	private static final int LOAD_ACTION_FROM_CACHE_SUCCESS = 5;
	private static final int GET_BASE_MESSAGE_INFO = 6;
	private static final int LIKE_ESSAY_SUCCESS = 7;
	private static final int COMMENT_ESSAY_SUCCESS = 8;
	private static final int LOADMORE_ACTION_SUCCESS = 9;
	private static final int DOWNLOAD_LASTUSER_IMAGE = 10;
	/**
	 * LIKE_NUMS and COMMENT_NUMS go into the feed request as like_nums and comment_nums, next to
	 * page_num.
	 */
	private static final int LIKE_NUMS = 10;
	private static final int COMMENT_NUMS = 10;
	/**
	 * actionType values that the adapter passes to onActionClick: 0 starts a like request, 1 opens
	 * the comment panel.
	 */
	public static final int ACTION_LIKE = 0;
	public static final int ACTION_COMMENT = 1;
	public static final int ACT_LIEK = 0;
	public static final int ACT_LIEK_CANCEL = 1;
	/**
	 * Request code checked in onActivityResult to update join state and join count for the item at
	 * adapter.nClickPosition.
	 */
	public static final int REQUEST_CODE_JOIN_PARTY = 30;
	/**
	 * Request code used by startPhotoZoom when it starts the crop activity.
	 */
	private static final int REQUEST_CUT_IMAGE = 134;

	private static final int UPLOAD_FAILED = 11;
	private static final int WHAT_DID_LOAD_DATA = 12;

	private static final int WHAT_DOWNLOAD_USER_BG = 15;

	// 获取广告数据成功
	private static final int MESSAGE_GET_ADS_SUCCESS = 16;

	// 从缓存中读取广告
	private static final int MESSAGE_GET_ADS_FROM_CACHE_SUCCESS = 17;

	// 语音评论成功
	private static final int MESSAGE_COMMENT_ESSAY_BY_AUDIO = 19;

	// 允许评论
	private static final int MESSAGE_ENABLE_COMMENT = 20;

	// 允许点赞
	private static final int MESSAGE_ENABLE_LIKE = 21;

	// 缓存
	private static String fileCachePath = "/fenbenex/download/FileCache";
	/**
	 * Cache entry names under fileCachePath. The feed entry is written only after a successful
	 * first load or refresh with nSelectType 0, so a filtered feed never replaces the cached one.
	 */
	private static String actionCacheName = "aciton";
	private static String adverCacheName = "aciton_adver";

	// 筛选条件
	private int nSelectGender = 0;

	/**
	 * nSelectGender, nSelectType and nWineType are added to every feed request; updaeData sets
	 * them and reloads.
	 */
	private int nSelectType = 0;

	private int nWineType = 0;

	/**
	 * dataType and actionDirection are sent unchanged on every feed request. newActionTime and
	 * oldActionTime hold the action_time of the first and last loaded item, and load-more sends
	 * them so the server returns the page after the last one shown.
	 */
	private int dataType = 1;
	private long newActionTime = 0;
	private long oldActionTime = 0;
	private int actionDirection = 1;

	private MainActionPullListView1 lvContent;
	private MainActionAdapter1 adapter;
	/**
	 * Backing list of the adapter. Only mUIHandler changes it, so it is changed on the UI thread;
	 * likeEssay and reviewEssay give their threads a copy to read.
	 */
	private ArrayList<CommonData> actions;
	private LinearLayout llTip;
	private RelativeLayout rlLoadingPage;

	private RelativeLayout rlLoadingPageNor;
	private ProgressBar probarLoadingPage;

	/**
	 * actPos is the item being commented on and commentPos the comment being answered.
	 * bFromComment is true for replies; it adds the "-commentId" suffix to the target id and sets
	 * the to-user on the new comment.
	 */
	private int actPos = 0;
	private int commentPos = 0;
	private boolean bFromComment = false;

	private EditText edtComment;
	private Button btnComment, btnCommentVoice;

	private LinearLayout llComment;
	private CustomPopMenuView popMenuView;

	private Animation mMenuAnim;
	private InputMethodManager imm;

	/**
	 * The retry page can only appear while both flags are true; the first successful ad result
	 * clears them.
	 */
	private boolean bFirstLoad = true;
	private boolean bShowRetryPage = true;

	private SharedPreferences settings;
	private String userId;
	private MyApplication app;
	/**
	 * Queue of refresh and load-more threads. Index 0 is the one running, startNext advances the
	 * queue, and error handling clears it, so queued threads that have not started are dropped.
	 */
	private ArrayList<Thread> threadList = new ArrayList<Thread>();

	private ImageView ivNotiAvatar;
	private LinearLayout llNoti;
	private TextView tvNoNum;
	private LinearLayout llHeadAdvCursor;
	private RelativeLayout rlHeadAdv;
	private AdverViewPager vpAdver;
	private ImageView ivAdverDefault, ivAdverLoading;
	private View notiView;
	private WebView webAdver;

	private String strAdvType = "2";

	/**
	 * Count of failed background uploads. UPLOAD_FAILED retries only while it is below 3.
	 */
	private int uploadTime = 0;

	private DisplayMetrics mDisplayMetrics;
	private DisplayImageOptions mDisOptions;
	private DensityUtil mDensityUtil;
	private int nScreenW = 0;
	private int nScreenH = 0;
	private User notiUser;

	private String strUserBgPath;
	private File fUserBg;
	private Bitmap bmpUserBg;

	private LinearLayout llCommentSubVoice, llCommentSubText;
	private HoldDownButton btnCommentVoiceSend;
	private Button btnCommentKeyBoard;
	/**
	 * bComment and bLike are true when a new comment or like request may start. They are set false
	 * when a request starts and set true again by MESSAGE_ENABLE_COMMENT or MESSAGE_ENABLE_LIKE
	 * one second after it ends. bMenuShowing records which way popMenuView last slid, so each
	 * slide animation runs only once.
	 */
	private boolean bComment = true;
	private boolean bLike = true;
	private boolean bMenuShowing = true;
	/**
	 * Time of the last banner page that loaded with a connection. It is reset to 0 on load errors
	 * so that reLoadWebAdver loads again.
	 */
	private long lastLoadAdTime = 0l;

	private AdverPagerAdapter mAdverAdpter;
	private List<View> mAdverList;
	private ArrayList<Adver> mAdvers;
	private VoiceUtil voiceUtil;
	private RecordPopupWindow recordPop;

	private long currentTime;

	/**
	 * nLoadingStatus picks the retry page variant; nKeyBoardStatus is 0 while the text comment bar
	 * shows and 1 while the voice bar shows.
	 */
	private int nLoadingStatus = LOADING_PAGE_STATUS_NOR;
	private int nKeyBoardStatus = 0;

	// 语音相关
	private String strUploadAudioFolderPath = "/fenbenex/download/Audios/";

	public ActionFragment1() {
		super();
	}

	public static ActionFragment1 newInstance() {
		return new ActionFragment1();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without a parent; the fragment manager attaches the returned view.
		return inflater.inflate(R.layout.fragment_action1, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters here. initComponent finds lvContent and creates the banner views before
		// initData sizes them and sets the adapter, and loadWebAdver needs the settings that
		// initData reads.
		initComponent();
		initData();
		// The cached feed is only posted here, so it appears before the network result.
		// LOAD_ACTION_SUCCESS later clears the list and replaces it with the fresh page.
		getFromCache();

		loadWebAdver();

		// isRefresh false shows llTip and starts the thread at once, outside the threadList queue.
		loadData(false, newActionTime, oldActionTime);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the banner only when the last good load is over 30 minutes old.
		reLoadWebAdver();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the voice clip the adapter last played, so audio does not keep playing after the
		// fragment is hidden.
		if (adapter.getPreVoiceButton() != null
				&& adapter.getPreVoiceButton().getMediaPlayState() != VoiceButton.State.Stopped) {
			adapter.getPreVoiceButton().processStopRequest();
		}
	}

	public void reLoadWebAdver() {
		long currentTime = System.currentTimeMillis();
		long lastTime = lastLoadAdTime;
		// Whole minutes since the last banner load, rounded down. Loaded 10 minutes ago gives 10
		// and no reload; 30 min 59 s still gives 30, so a reload needs at least 31 minutes. A
		// stamp of 0 always gives a large value and reloads.
		long minutes = (currentTime - lastTime) / 1000 / 60;
		if (minutes > 30)
			loadWebAdver();
	}

	public void reloadData() {
		// Only acts when the list exists and is empty. It passes the current time as both bounds
		// and goes through the refresh queue.
		if (actions != null && actions.size() == 0) {
			long newActionTime = System.currentTimeMillis();
			long oldActionTime = System.currentTimeMillis();
			loadActionData(true, newActionTime, oldActionTime);
		}
	}

	public void dissMissPopWindow() {
		if (lvContent != null) {
			lvContent.dissMissPopWind();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Activity activity = this.getActivity();
		// Handles only RESULT_OK; super is called just in that branch.
		if (resultCode == activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_JOIN_PARTY:
				// adapter.nClickPosition is the item whose event page was opened. After a
				// successful join its count rises by one, it is marked joined, and the position is
				// reset to -1 so the next result is not applied twice.
				if (adapter.nClickPosition >= 0) {
					EventDetail eventDetail = actions
							.get(adapter.nClickPosition).getBearobj()
							.getFuncinfo();
					eventDetail.setJoin_num(eventDetail.getJoin_num() + 1);
					eventDetail.setIs_join(1);
					adapter.notifyDataSetChanged();
					adapter.nClickPosition = -1;
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onActivityResult1(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_JOIN_PARTY:
			if (null != data) {
				// Reads join_party from the result: 1 means joined and 0 means left. Each change
				// is applied only if the item's is_join differs, so the count moves once per real
				// change. Example: is_join 0, join_num 5 and join_party 1 give join_num 6 and
				// is_join 1.
				int joinParty = data.getIntExtra("join_party", -1);
				if (adapter.nClickPosition >= 0) {
					// 参加
					if (1 == joinParty
							&& actions.get(adapter.nClickPosition).getBearobj()
									.getFuncinfo().getIs_join() == 0) {
						EventDetail eventDetail = actions
								.get(adapter.nClickPosition).getBearobj()
								.getFuncinfo();
						eventDetail.setJoin_num(eventDetail.getJoin_num() + 1);
						eventDetail.setIs_join(1);
						adapter.notifyDataSetChanged();
					}

					// 取消参加
					if (0 == joinParty
							&& actions.get(adapter.nClickPosition).getBearobj()
									.getFuncinfo().getIs_join() == 1) {
						EventDetail eventDetail = actions
								.get(adapter.nClickPosition).getBearobj()
								.getFuncinfo();
						eventDetail.setJoin_num(eventDetail.getJoin_num() - 1);
						eventDetail.setIs_join(0);
						adapter.notifyDataSetChanged();
					}
					adapter.nClickPosition = -1;
				}
			}
			break;
		}
	}

	/**
	 * Reads the cached feed JSON and, if it parses with success true, posts it as
	 * LOAD_ACTION_FROM_CACHE_SUCCESS. An empty read means there is no cache; parse failures only
	 * print a trace.
	 */
	private void getFromCache() {
		String response = FileHelper.read(fileCachePath, actionCacheName);
		if (!response.equals("")) {
			ActionStruct struct = new ActionStruct();
			ObjectMapper mapper = new ObjectMapper();
			try {
				struct = mapper.readValue(response, ActionStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					Message msg = mUIHandler
							.obtainMessage(LOAD_ACTION_FROM_CACHE_SUCCESS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Runs getAds on a new thread because it does a blocking HTTP request.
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
	 * Applies new filter values, empties the list and scrolls to the top, then loads with
	 * isRefresh false. It passes the current time as both bounds; the newActionTime and
	 * oldActionTime fields change only when the result arrives.
	 */
	public void updaeData(int selectGender, int selectType, int wineType) {
		nSelectGender = selectGender;
		nSelectType = selectType;
		nWineType = wineType;
		long newActionTime = System.currentTimeMillis();
		long oldActionTime = System.currentTimeMillis();

		if (actions != null) {
			actions.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (lvContent != null) {
			lvContent.setSelection(0);
		}

		loadData(false, newActionTime, oldActionTime);
	}

	// 获取广告数据
	private void getAds() {
		// Sends screen width and height with the ad request. A "connection_timed_out" reply posts
		// CONNECTION_TIME_OUT without the arg2 mark. On success the ads are posted to the handler
		// and the raw reply is stored in the ad cache entry.
		String url = "http://api.app.example/rest/index.php?ac=other_ads_get&type="
				+ strAdvType + "&width=" + nScreenW + "&height=" + nScreenH;
		String response = HttpUrlConnectionUtils.get(url, "");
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

					Message msg = mUIHandler
							.obtainMessage(MESSAGE_GET_ADS_SUCCESS);
					msg.obj = advers;
					msg.sendToTarget();

					FileHelper.write(fileCachePath, adverCacheName, response);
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
	 * The Handler is bound to the looper of the thread that creates the fragment, so every list
	 * and view change below runs there. Workers only post results to it.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fresh first page or refresh. A null obj means the request failed or returned no
			// items; in that case the current list is kept and only the load-more state is reset.
			case LOAD_ACTION_SUCCESS: {
				if (msg.obj != null) {
					ActionStruct struct = (ActionStruct) msg.obj;

					ArrayList<CommonData> datas = struct.getActions();
					if (actions != null) {
						actions.clear();
					}

					// Sets the footer state from page size: fewer than PAGE_NUM items disables
					// load-more.
					if (datas.size() < PAGE_NUM) {
						if (lvContent != null) {
							lvContent.setLoadState(MainActionPullListView1.NO_LOADING);
							lvContent.setLoadAble();
						}
					} else {
						if (lvContent != null) {
							lvContent.setLoading();
							lvContent.setLoadState(MainActionPullListView1.LOADING_ABLE);

						}
					}

					// Records the first and last action_time as the new page bounds. They must be
					// numeric strings because they are parsed with Long.valueOf.
					if (datas.size() > 0) {
						newActionTime = Long.valueOf(datas.get(0)
								.getAction_time());
						oldActionTime = Long.valueOf(datas.get(
								datas.size() - 1).getAction_time());
					}
					if (actions != null) {
						actions.addAll(datas);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					// Unread-message data from the same reply is posted as a separate message, so
					// the notification row is updated after the list.
					BaseInfoStruct baseInfoStruct = struct.getUser_baseinfo();
					if (baseInfoStruct != null) {
						Message msg1 = mUIHandler
								.obtainMessage(GET_BASE_MESSAGE_INFO);
						msg1.obj = baseInfoStruct;
						msg1.sendToTarget();
					}
				} else {
					if (lvContent != null) {
						lvContent.setLoadState(MainActionPullListView1.NO_LOADING);
						lvContent.setLoadAble();
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				if (lvContent != null) {
					lvContent.refreshComplete();
				}
				// This result ends the head thread of the queue; startNext removes it and starts
				// the next queued load.
				startNext();
				break;
			}
			// Same as the live case but without unread data or startNext, because the cache read
			// never used threadList.
			case LOAD_ACTION_FROM_CACHE_SUCCESS: {
				if (msg.obj != null) {
					ActionStruct struct = (ActionStruct) msg.obj;

					ArrayList<CommonData> datas = struct.getActions();
					if (actions != null) {
						actions.clear();
					}

					// A null action list returns from handleMessage at once, so refreshComplete
					// and the final llTip hide are skipped.
					if (datas == null) {
						return;
					}

					if (datas != null && datas.size() < PAGE_NUM) {
						Log.v(TAG, "datas size<" + PAGE_NUM);
						if (lvContent != null) {
							lvContent.setLoadState(MainActionPullListView1.NO_LOADING);
							lvContent.setLoadAble();
						}
					} else {
						Log.v(TAG, "datas size>=" + PAGE_NUM);
						if (lvContent != null) {
							lvContent.setLoading();
							lvContent.setLoadState(MainActionPullListView1.LOADING_ABLE);
						}
					}

					if (datas != null && datas.size() > 0) {
						newActionTime = Long.valueOf(datas.get(0)
								.getAction_time());
						oldActionTime = Long.valueOf(datas.get(
								datas.size() - 1).getAction_time());
					}
					if (actions != null) {
						actions.addAll(datas);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					if (lvContent != null) {
						lvContent.setLoadState(MainActionPullListView1.NO_LOADING);
						lvContent.setLoadAble();
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				if (lvContent != null) {
					lvContent.refreshComplete();
				}
				break;
			}
			// A count above 0 shows the row with that number. The avatar loads again only when the
			// latest sender's avatar path changed, so repeated refreshes do not reload the same
			// image.
			case GET_BASE_MESSAGE_INFO: {
				if (msg.obj != null) {
					BaseInfoStruct baseMsgInfo = (BaseInfoStruct) msg.obj;
					int noNum = baseMsgInfo.getMy_msg_nums();
					if (noNum > 0) {
						if (tvNoNum != null) {
							tvNoNum.setText(noNum + "");
						}
						if (llNoti != null) {
							llNoti.setVisibility(View.VISIBLE);
						}

						if (notiUser == null
								|| !notiUser.getUser_avatar().equals(
										baseMsgInfo.getMy_msg_last_userinfo()
												.getUser_avatar())) {
							notiUser = baseMsgInfo.getMy_msg_last_userinfo();
							ImageLoader.getInstance().displayImage(
									"http://www.app.example/"
											+ notiUser.getUser_avatar(),
									ivNotiAvatar, mDisOptions);
						}
					} else {
						// With no unread messages the row hides and notiUser is cleared, so the
						// next nonzero count loads the avatar again.
						if (llNoti != null) {
							llNoti.setVisibility(View.GONE);
						}
						notiUser = null;
					}
				}
				break;
			}
			// arg1 is the item position and arg2 the action sent to the server, 1 for like and
			// anything else for unlike. The list is updated locally instead of reloaded.
			case LIKE_ESSAY_SUCCESS: {
				int postion = msg.arg1;
				int actionType = msg.arg2;

				if (actions.get(postion) != null
						&& actions.get(postion).getBearobj() != null) {

					String userId = settings.getString("user_id", "");
					String userName = settings.getString("username", "");

					CommonData data = actions.get(postion);
					BearObj obj = data.getBearobj();
					ArrayList<User> likeUsers = obj.getLike_users();
					// 1 表示点赞，其余表示取消点赞
					if (actionType == 1) {
						// Adds the current user, taken from preferences, to like_users and creates
						// the list if it was null. user_id must be numeric for Integer.valueOf.
						obj.setLike_num(obj.getLike_num() + 1);

						User user = new User();
						user.setUser_id(Integer.valueOf(userId));
						user.setUser_name(userName);

						if (likeUsers == null) {
							likeUsers = new ArrayList<User>();
							obj.setLike_users(likeUsers);
						}
						likeUsers.add(user);
					} else {
						// Unlike lowers the count and removes like_users entries whose id matches
						// the current user.
						obj.setLike_num(obj.getLike_num() - 1);
						if (likeUsers != null) {
							for (int i = 0; i < likeUsers.size(); i++) {
								// 从自身id来进行删除点赞列表中的自己
								if (likeUsers.get(i).getUser_id() == Integer
										.valueOf(userId)) {
									likeUsers.remove(i);
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					if (actions.get(postion) == null)
						Log.e("Like_ESSAY_SUCCESS", "position=" + postion
								+ "actions.get(postion)==null");
					else if (actions.get(postion).getBearobj() != null)
						Log.e("Like_ESSAY_SUCCESS", "position=" + postion
								+ "actions.get(postion).getBearobj()");
				}
				break;
			}
			// obj is the sent text, arg1 the item position and arg2 the index of the comment
			// answered, or -1 for a top-level comment. It builds the new comment locally from the
			// user's stored id and name and appends it to the item's reviews.
			case COMMENT_ESSAY_SUCCESS: {
				if (msg.obj != null) {
					edtComment.setText("");

					if (ActionFragment1.this.isAdded()) {
						Toast.makeText(getActivity(),
								getString(R.string.comment_success),
								Toast.LENGTH_SHORT).show();
					}

					String content = (String) msg.obj;

					String userId = settings.getString("user_id", "");

					String userName = settings.getString("username", "");

					User user = new User();
					user.setUser_id(Integer.valueOf(userId));
					user.setUser_name(userName);

					Comment comment = new Comment();

					comment.setUser_info(user);

					comment.setComment_type("001");

					// For a reply, the answered comment's author becomes the to-user that the list
					// shows.
					if (msg.arg2 >= 0) {
						ArrayList<Comment> reviews = actions.get(msg.arg1)
								.getBearobj().getReviews();
						User toUser = reviews.get(msg.arg2).getUser_info();
						if (toUser != null) {
							comment.setTo_user_info(toUser);
						}
					}

					comment.setComment_content(content + "");

					// The comment is added only when the item already has a reviews list.
					ArrayList<Comment> postReviews = actions.get(msg.arg1)
							.getBearobj().getReviews();
					if (postReviews != null) {
						postReviews.add(comment);
					}

					adapter.notifyDataSetChanged();
				}
				break;
			}
			// Load-more result. update_actions are applied to items already loaded first, then the
			// new page is appended.
			case LOADMORE_ACTION_SUCCESS: {
				if (msg.obj != null) {
					ActionStruct struct = (ActionStruct) msg.obj;

					// Each update is matched to loaded items by action_id. With data_type "1" the
					// item is replaced in place; otherwise it is removed.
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
					// Load-more stays on only when the page is full; a short or missing page ends
					// it.
					if (datas != null && datas.size() >= PAGE_NUM) {
						lvContent.setLoading();
						lvContent.setLoadState(MainActionPullListView1.LOADING_ABLE);
					} else {
						lvContent.setLoadState(MainActionPullListView1.NO_LOADING);
						lvContent.setLoadAble();
					}

					// Only oldActionTime moves forward, to the last new item, so the next
					// load-more continues from there and newActionTime stays at the top of the
					// list.
					if (datas.size() > 0) {
						oldActionTime = Long.valueOf(datas
								.get(datas.size() - 1).getAction_time());
					}

					adapter.notifyDataSetChanged();
				} else {
					lvContent.setLoadState(MainActionPullListView1.NO_LOADING);
					lvContent.setLoadAble();
				}
				startNext();
				break;
			}

			// With the arg2 mark from getActionsFromServer, a timeout hides the tip, drops every
			// queued load and resets the list footer. Timeouts from likes, comments or ads carry
			// no mark and only hide llTip at the end.
			case CONNECTION_TIME_OUT: {
				if (msg.arg2 == ERRORS) {
					if (llTip != null) {
						llTip.setVisibility(View.GONE);
					}
					threadList.clear();
					lvContent.setLoadAble();
					lvContent.setLoadState(MainActionPullListView1.NO_LOADING);
					lvContent.refreshComplete();
				}

				break;
			}
			// Server reported failure: same reset as a feed timeout when marked, then the server's
			// message is shown in a dialog. Any exception from showing the dialog is caught and
			// ignored.
			case ERRORS: {
				if (msg.arg2 == ERRORS) {
					if (llTip != null) {
						llTip.setVisibility(View.GONE);
					}
					threadList.clear();
					lvContent.setLoadAble();
					lvContent.setLoadState(MainActionPullListView1.NO_LOADING);
					lvContent.refreshComplete();
				}
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(getActivity(), struct);
					}
				} catch (Exception e) {

				}
				break;
			}
			case SERVER_RESPONSE_ERROR: {
				MyDialog.showInfoDialog(getActivity(), R.string.tips,
						R.string.response_data_error);
				break;
			}
			// Retries the background upload while uploadTime is below 3. The worker counts each
			// failure before posting, so one first try plus two retries gives three attempts in
			// all.
			case UPLOAD_FAILED: {
				if (bmpUserBg != null) {
					if (uploadTime < 3) {
						uploadBgBitmap(bmpUserBg);
					}
				}
				break;
			}

			// A null drawable falls back to the app icon.
			case DOWNLOAD_LASTUSER_IMAGE: {
				Drawable drawable = (Drawable) msg.obj;
				if (drawable != null) {
					ivNotiAvatar.setImageDrawable(drawable);
				} else {
					ivNotiAvatar.setImageResource(R.drawable.ic_launcher);
				}
				break;
			}
			// Creates the background folder if needed and writes the drawable there as a
			// full-quality JPEG.
			case WHAT_DOWNLOAD_USER_BG: {
				if (msg.obj != null) {
					Drawable bd = (Drawable) msg.obj;
					String bgPath = Environment.getExternalStorageDirectory()
							+ "/fenbenex/bg";
					File bgPaths = new File(bgPath);
					if (!bgPaths.exists()) {
						bgPaths.mkdirs();
					}
					bgPath = Environment.getExternalStorageDirectory()
							+ "/fenbenex/bg/user_setting_bg.jpg";

					Bitmap b = Utils.drawableToBitmap(bd);
					saveBitmap(bgPath, b);
				}

				break;
			}
			// Records the load time, fills the pager and clears the first-load flags so the retry
			// page is hidden. The case falls through to the cache case below; addAds clears its
			// lists first, so the second call rebuilds the same pages instead of adding them
			// twice.
			case MESSAGE_GET_ADS_SUCCESS:
				if (msg != null && msg.obj != null) {
					ArrayList<Adver> advers = (ArrayList<Adver>) msg.obj;
					lastLoadAdTime = System.currentTimeMillis();
					addAds(advers);
					bFirstLoad = false;
					bShowRetryPage = false;
					showLoadingPage(false, bFirstLoad);
				}
				// 无 break，继续执行下一分支
			case MESSAGE_GET_ADS_FROM_CACHE_SUCCESS:
				// Cached ads fill the pager and hide the retry page, but do not touch
				// lastLoadAdTime or bFirstLoad.
				if (msg != null && msg.obj != null) {
					ArrayList<Adver> advers = (ArrayList<Adver>) msg.obj;
					addAds(advers);
					bShowRetryPage = false;
					showLoadingPage(false, false);
				}
				break;
			// Voice comment accepted: closes the comment panel, returns the bar to text mode,
			// hides the keyboard and adds a voice comment to the item at actPos.
			case MESSAGE_COMMENT_ESSAY_BY_AUDIO:
				if (msg.obj != null) {
					llComment.setVisibility(View.GONE);
					setKeyboardToText();
					edtComment.setText("");
					// 隐藏软键盘
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					if (ActionFragment1.this.isAdded()) {
						Toast.makeText(getActivity(),
								getString(R.string.comment_success),
								Toast.LENGTH_SHORT).show();
					}

					// The server's audio path comes from the first entry of the returned list; it
					// stays empty when the list is empty.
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

					// Uses actPos and commentPos as they are when the reply arrives, not as they
					// were when recording started.
					if (bFromComment) {
						ArrayList<Comment> reviews = actions.get(actPos)
								.getBearobj().getReviews();
						User toUser = reviews.get(commentPos).getUser_info();
						if (toUser != null) {
							comment.setTo_user_info(toUser);
						}
					}

					comment.setComment_content("");
					comment.setAudio(audio);
					// Renames the local recording to the name Util.toCharString builds from the
					// audio's full address, then deletes the uploaded zip.
					File file = new File(Environment
							.getExternalStorageDirectory(),
							strUploadAudioFolderPath + "latter.amr");
					if (file.exists()) {
						File yourFile = new File(Environment
								.getExternalStorageDirectory(),
								strUploadAudioFolderPath
										+ Util
												.toCharString("http://www.app.example/"
														+ audio));

						file.renameTo(yourFile);
					}
					File zipFile = new File(Environment
							.getExternalStorageDirectory(),
							strUploadAudioFolderPath + "latter.zip");
					if (zipFile.exists()) {
						zipFile.delete();
					}

					actions.get(actPos).getBearobj().getReviews().add(comment);

					adapter.notifyDataSetChanged();
				}
				break;
			// Delayed re-enable messages; the workers post them one second after each like or
			// comment request ends.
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

			default:
				break;
			}
			// Runs after every message except the early return in the cache case.
			if (llTip != null)
				llTip.setVisibility(View.GONE);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends only with a connection and non-blank text; the untrimmed text is what gets sent.
		// bComment blocks a second send until the first request has ended.
		case R.id.btn_action_comment_send: {
			if (NetState.isConnect(getActivity())) {
				if (edtComment.getText().toString().trim() != null
						&& !edtComment.getText().toString().trim().equals("")) {
					if (bComment) {
						bComment = false;
						reviewEssay(actPos, edtComment.getText().toString());
						llComment.setVisibility(View.GONE);
						setKeyboardToText();
						// 隐藏软键盘
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									edtComment.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// 300 ms after the panel closes, the top menu slides back and the host's
						// bottom tab returns. This needs the host to be a TabActionActivity.
						llComment.postDelayed(new Runnable() {
							@Override
							public void run() {
								softKeyboardStatus(1);
								((TabActionActivity) getActivity())
										.showBottomTab(true);
							}
						}, 300);
					}
				}
				break;
			} else {
				TimeoutErrorDialog.showTimeoutError(getActivity());
			}
			break;
		}
		case R.id.btn_action_comment_voice: {
			setKeyboardToVoice();
			break;
		}
		case R.id.btn_action_comment_keyboard: {
			setKeyboardToText();
			break;
		}
		// The retry page switches to its progress variant and then queues a refresh. Without a
		// connection it posts an unmarked timeout, which only hides llTip.
		case R.id.rl_loading_page: {
			nLoadingStatus = LOADING_PAGE_STATUS_LODING;
			showLoadingPage(true, bFirstLoad);
			if (NetState.isConnect(getActivity())) {
				long newActionTime = System.currentTimeMillis();
				long oldActionTime = System.currentTimeMillis();
				loadActionData(true, newActionTime, oldActionTime);
			} else {
				Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
				msg.sendToTarget();
			}

			break;
		}
		case R.id.ll_friends_msgs: {
			llNoti.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), FriendsNotiActivity.class);

			// The unread count is parsed back from the row's text, which GET_BASE_MESSAGE_INFO
			// set. It is passed to FriendsNotiActivity as page_num.
			int notiNUm = Integer
					.parseInt(tvNoNum.getText().toString().trim());
			intent.putExtra("page_num", notiNUm);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 重置键盘 隐藏语音键盘
	 */
	private void resetKeyboard() {
		// Unlike setKeyboardToText, this swaps the bars without toggling the soft keyboard;
		// dissmissCommentView calls it after it has already hidden the keyboard.
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		nKeyBoardStatus = 0;
	}

	/**
	 * 设置为文本键盘
	 */
	private void setKeyboardToText() {
		llCommentSubText.setVisibility(View.VISIBLE);
		llCommentSubVoice.setVisibility(View.GONE);
		// toggleSoftInput flips the keyboard: it shows it if hidden and hides it if shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		nKeyBoardStatus = 0;
	}

	/**
	 * 设置为语音键盘
	 */
	private void setKeyboardToVoice() {
		// Shows the hold-to-record bar and hides the keyboard using the focused view's window
		// token.
		llCommentSubText.setVisibility(View.GONE);
		llCommentSubVoice.setVisibility(View.VISIBLE);
		// 隐藏软键盘
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		nKeyBoardStatus = 1;
	}

	public void initComponent() {
		// Finds views and wires listeners. lvContent must be found before initWebAdverData and
		// initNoti, because both add list headers: first the banner, then the notification row.
		popMenuView = (CustomPopMenuView) getView().findViewById(R.id.custom_pop_menu_view);
		popMenuView.setOnMainMenuClickListener(this);

		llComment = (LinearLayout) getView().findViewById(
				R.id.ll_action_comment);
		llComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmissCommentView();
			}
		});

		llCommentSubText = (LinearLayout) getView().findViewById(
				R.id.ll_action_comment_sub_text);
		llCommentSubVoice = (LinearLayout) getView().findViewById(
				R.id.ll_action_comment_sub_voice);

		btnComment = (Button) getView().findViewById(
				R.id.btn_action_comment_send);
		btnCommentVoice = (Button) getView().findViewById(
				R.id.btn_action_comment_voice);

		btnCommentVoice = (Button) getView().findViewById(
				R.id.btn_action_comment_voice);
		btnCommentKeyBoard = (Button) getView().findViewById(
				R.id.btn_action_comment_keyboard);

		edtComment = (EditText) getView().findViewById(
				R.id.et_action_comment_content);

		btnCommentVoiceSend = (HoldDownButton) getView().findViewById(
				R.id.btn_action_comment_voice_send);
		btnComment.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentVoice.setOnClickListener(this);
		btnCommentKeyBoard.setOnClickListener(this);
		btnCommentVoiceSend
				.setOnHoldListener(new HoldDownButton.OnHoldListener() {
					// Release: closes the recording popup, zips latter.amr into latter.zip in the
					// same audio folder and uploads it as a voice comment on actPos.
					@Override
					public void onUp(HoldDownButton holdDownButton) {
						if (recordPop != null) {
							recordPop.dismiss();
						}
						String strZipName = "latter.zip";
						File zipFile = new File(
								Environment.getExternalStorageDirectory()
										+ strUploadAudioFolderPath
										+ strZipName);
						// 压缩录音文件后上传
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
						// Press: creates the recording popup on first use and shows it in the
						// middle of the window. The popup records into latter.amr in the audio
						// folder.
						createPopIfNeed();
						recordPop
								.showAtLocation(
										getActivity().getWindow()
												.getDecorView(),
										Gravity.CENTER, 0, 0);
					}
				});
		// 数据获取与数据加载设置

		lvContent = (MainActionPullListView1) getView().findViewById(
				R.id.x_list);

		initWebAdverData();
		initNoti();

		llTip = (LinearLayout) getView().findViewById(R.id.ll_loading);

		rlLoadingPage = (RelativeLayout) getView().findViewById(
				R.id.rl_loading_page);

		rlLoadingPageNor = (RelativeLayout) getView().findViewById(
				R.id.rl_loading_page_nor);
		probarLoadingPage = (ProgressBar) getView().findViewById(
				R.id.pr_loading_page);
		rlLoadingPage.setOnClickListener(this);

		lvContent.setOnRefreshListener(new MainActionPullListView1.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh queues a load from the current time. It also passes the stored
				// user id and token-expired flag to the adapter and reloads the banner if it is
				// over 30 minutes old.
				lvContent.setState(MainActionPullListView1.STATE_REFRESHING);
				long newActionTime = System.currentTimeMillis();
				long oldActionTime = System.currentTimeMillis();
				loadActionData(true, newActionTime, oldActionTime);
				if (adapter != null) {
					String myUserId = settings.getString("user_id", "");
					boolean tokenExpired = settings.getBoolean("token_expired",
							false);
					if (!myUserId.equals("")) {
						adapter.setMyUserId(myUserId, tokenExpired);
					}
				}
				reLoadWebAdver();
			}

			@Override
			public void onLoadMore() {
				// The thread reads newActionTime and oldActionTime when it runs, not when it is
				// queued. Passing false keeps load-more pages out of the cache.
				lvContent.setLoadState(MainActionPullListView1.LOADING);
				Log.v(TAG, "thread num=" + threadList.size());
				Thread loadThread = new Thread(new Runnable() {
					@Override
					public void run() {
						ActionStruct objs = getActionsFromServer(false,
								dataType, newActionTime, oldActionTime,
								actionDirection, PAGE_NUM, LIKE_NUMS,
								COMMENT_NUMS);
						// A result with a null or empty action list becomes null, so the handler
						// treats it as no more data.
						if (objs != null
								&& (objs == null
										|| objs.getActions() == null || objs
										.getActions().size() == 0)) {
							objs = null;
						}

						Message msg = mUIHandler
								.obtainMessage(LOADMORE_ACTION_SUCCESS);
						msg.obj = objs;
						msg.sendToTarget();
					}
				});
				// Starts the thread only when the queue is empty, but always queues it. Example: a
				// refresh is running and the user scrolls to the end; load-more waits second, and
				// startNext starts it after the refresh result has updated oldActionTime.
				if (threadList.size() == 0) {
					loadThread.start();
				}
				threadList.add(loadThread);
			}
		});
	}

	/**
	 * 隐藏评论面版
	 */
	public void dissmissCommentView() {
		// Hides the keyboard and the comment panel, returns the bar to text mode, and after 300 ms
		// slides the menu back and shows the host's bottom tab.
		if (llComment == null)
			return;
		if (imm != null) {
			imm.hideSoftInputFromWindow(llComment.getWindowToken(), 0);
		}
		if (llComment.getVisibility() == View.VISIBLE)
			llComment.setVisibility(View.GONE);
		resetKeyboard();
		llComment.postDelayed(new Runnable() {
			@Override
			public void run() {
				softKeyboardStatus(1);
				((TabActionActivity) getActivity()).showBottomTab(true);
			}
		}, 300);

	}

	/**
	 * 初始化广告视图
	 */
	private void initAdverData() {
		// 初始化头部广告条
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_of_action_adver, null);
		// Builds the ad pager header: one page per ad with a row of cursor dots. addAds fills them
		// in, and a tap reaches onAdverClick.
		rlHeadAdv = (RelativeLayout) view.findViewById(R.id.rl_adver);
		llHeadAdvCursor = (LinearLayout) view
				.findViewById(R.id.ll_adver_cursor);
		vpAdver = (AdverViewPager) view.findViewById(R.id.vp_adver);
		mAdverList = new ArrayList<View>();
		mAdvers = new ArrayList<Adver>();
		mAdverAdpter = new AdverPagerAdapter(mAdverList);
		vpAdver.setAdapter(mAdverAdpter);
		vpAdver.setOnAdverClickListener(this);

		vpAdver.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int positon) {
				// Marks the cursor dot whose index matches the selected page and unmarks the
				// others.
				for (int i = 0; i < llHeadAdvCursor.getChildCount(); i++) {
					if (positon == i) {
						llHeadAdvCursor
								.getChildAt(i)
								.setBackgroundResource(
										R.drawable.iv_adver_recommendation_cursor_select);
					} else {
						llHeadAdvCursor
								.getChildAt(i)
								.setBackgroundResource(
										R.drawable.iv_adver_recommendation_cursor_nor);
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
		lvContent.addHeaderView(view);
		lvContent.setHeaderView(view);
	}

	/**
	 * Builds the banner header: a default image from the cached ad JSON, plus a WebView that loads
	 * the live banner page on top of it. The three views are sized later in initData.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebAdverData() {
		// 初始化头部广告条
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_of_web_adver, null);
		ivAdverLoading = (ImageView) view.findViewById(R.id.iv_adver_loading);
		ivAdverDefault = (ImageView) view.findViewById(R.id.iv_adver_default);
		webAdver = (WebView) view.findViewById(R.id.web_adver);

		// The cached ad entry is keyed by the ad request address. If it exists, its picture and
		// link are used for the default image.
		String response = FileHelper.read(fileCachePath,
				"http://www.app.example/mobile.php?call=mobile.ad.get_111");
		if (!response.equals("")) {
			WebPara webPara = new WebPara();
			ObjectMapper mapper = new ObjectMapper();
			try {
				webPara = mapper.readValue(response, WebPara.class);

				String picUrl = webPara.getPic_url();
				final String linkUrl = webPara.getLink_url();
				
				ImageLoader.getInstance().displayImage(picUrl, ivAdverDefault,
						mDisOptions);
				File blurFile = ImageLoader.getInstance().getDiscCache()
						.get(picUrl);
				// If the image loader already has the picture on disk, it is decoded and shown at
				// once instead of waiting for the async load.
				if (blurFile.exists()) {
					ivAdverDefault.setImageBitmap(BitmapFactory
							.decodeFile(blurFile.getAbsolutePath()));
				}
				// Tapping the default image opens the ad link in WebViewActivity with a slide-in
				// animation.
				ivAdverDefault.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("web_url", linkUrl);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});

			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}

		}

		webAdver.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At full progress the banner shows and the time is stamped only with a
				// connection. Otherwise it hides and the stamp is cleared, so the next onResume
				// loads it again.
				if (newProgress == 100) {
					if (NetState.isConnect(getActivity())) {
						webAdver.setVisibility(View.VISIBLE);
						lastLoadAdTime = System.currentTimeMillis();
					} else {
						webAdver.setVisibility(View.GONE);
						lastLoadAdTime = 0l;
					}
				}
			}
		});
		webAdver.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links inside the banner go to WebViewUtil.openOtherSite first; if it does not
				// take them, they load in the same WebView. Returning true stops the WebView's own
				// handling.
				if (!WebViewUtil.openOtherSite(getActivity(), view, url)) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error clears the stamp so reLoadWebAdver always retries.
				lastLoadAdTime = 0l;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After every page load, calls a JavaScript function that the banner page defines.
				view.loadUrl("javascript:FenbeNexLoadEnd()");
			}
		});

		// Enables JavaScript and gives page scripts a WebCallAndroid object under the name
		// "hsWebIn".
		webAdver.getSettings().setJavaScriptEnabled(true);
		webAdver.addJavascriptInterface(new WebCallAndroid(getActivity()),
				"hsWebIn");

		lvContent.addHeaderView(view);
		lvContent.setHeaderView(view);
	}

	private synchronized void loadWebAdver() {

		// Adds the stored token to the ad address through AdverConstants.getAdverUrl. Needs
		// settings from initData and webAdver from initWebAdverData.
		String token = settings.getString("token", "");
		String url = AdverConstants.getAdverUrl(
				"http://www.app.example/mobile.php?call=mobile.ad.get_111", token);
		webAdver.loadUrl(url);
	}

	// 初始化通知栏
	private void initNoti() {
		// Inflates the unread-message row and adds it as a list header after the banner; a tap on
		// it goes to onClick.
		notiView = LayoutInflater.from(getActivity()).inflate(
				R.layout.row_friends_msgs, null);
		llNoti = (LinearLayout) notiView.findViewById(R.id.ll_friends_msgs);
		llNoti.setOnClickListener(this);
		tvNoNum = (TextView) notiView.findViewById(R.id.tv_msg_num);
		ivNotiAvatar = (ImageView) notiView.findViewById(R.id.iv_avatar);
		lvContent.addHeaderView(notiView);
	}

	public void initData() {
		// Reads preferences, creates the actions list that the adapter shares, and sets both page
		// bounds to now.
		settings = getActivity().getSharedPreferences("settings",
				ActionFragment1.this.getActivity().MODE_PRIVATE);
		userId = settings.getString("user_id", "");
		currentTime = System.currentTimeMillis();
		strUserBgPath = Environment.getExternalStorageDirectory()
				+ "/fenbenex/bg/user_setting_bg.jpg";
		app = (MyApplication) getActivity().getApplication();

		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		actions = new ArrayList<CommonData>();

		adapter = new MainActionAdapter1(getActivity(),
				android.R.layout.simple_list_item_1, actions, lvContent);
		adapter.setListener(this);
		lvContent.setAdapter(adapter);

		newActionTime = System.currentTimeMillis();
		oldActionTime = System.currentTimeMillis();

		// Images are cached in memory and on disk and decoded as RGB_565, which uses half the
		// memory of ARGB_8888.
		mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		nScreenW = mDisplayMetrics.widthPixels;
		nScreenH = mDisplayMetrics.heightPixels;

		// Banner views use the full screen width and a quarter of it as height: a 1080-pixel-wide
		// screen gives 1080 x 270.
		ivAdverLoading.getLayoutParams().width = nScreenW;
		ivAdverLoading.getLayoutParams().height = nScreenW / 4;

		ivAdverDefault.getLayoutParams().width = nScreenW;
		ivAdverDefault.getLayoutParams().height = nScreenW / 4;

		webAdver.getLayoutParams().width = nScreenW;
		webAdver.getLayoutParams().height = nScreenW / 4;
	}

	private void loadData(boolean isRefresh, final long newActionTime,
			final long oldActionTime) {
		// Just forwards to loadActionData.
		loadActionData(isRefresh, newActionTime, oldActionTime);
	}

	private void loadActionData(boolean isRefresh, final long newActionTime,
			final long oldActionTime) {
		// Only a non-refresh load shows the loading tip; refreshes rely on the list's own
		// indicator.
		if (!isRefresh) {
			if (llTip != null) {
				llTip.setVisibility(View.VISIBLE);
			} else {
				Log.i("test ActionFragment loadData", "llTip==null");
			}
		}
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ActionStruct objs = getActionsFromServer(true, dataType,
						newActionTime, oldActionTime, actionDirection,
						PAGE_NUM, LIKE_NUMS, COMMENT_NUMS);
				// A reply with a null or empty action list is turned into null, so the handler
				// keeps the current list and ends load-more.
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

		// Non-refresh loads start at once outside the queue; refreshes start only when the queue
		// is empty and are always appended to it.
		if (!isRefresh) {
			loadThread.start();
		} else {
			if (threadList.size() == 0) {
				loadThread.start();
			}
			threadList.add(loadThread);
		}
	}

	private ActionStruct getActionsFromServer(boolean firstLoadOrRefresh,
			int data_type, long new_action_time, long old_action_time,
			int action_direction, int page_num, int like_nums, int comment_nums) {
		try {
			// Builds the feed GET from the token, paging bounds, filter fields and the last known
			// location in MyApplication. Every failure returns null; timeouts and empty replies
			// also post a marked CONNECTION_TIME_OUT, and server refusals post a marked ERRORS
			// carrying the parsed reply.
			String token = settings.getString("token", "");

			double longitude = MyApplication.mLongitude;
			double latitude = MyApplication.mLatitude;

			String url = "https://api.app.example/rest/index.php?ac=get_actions&token=" + token
					+ "&data_type=" + data_type + "&new_action_time="
					+ new_action_time + "&old_action_time=" + old_action_time
					+ "&action_direction=" + action_direction + "&page_num="
					+ page_num + "&like_nums=" + like_nums + "&comment_nums="
					+ comment_nums + "&select_gender=" + nSelectGender
					+ "&select_type=" + nSelectType + "&wine_type="
					+ nWineType + "&longitude=" + longitude + "&latitude="
					+ latitude;
			String response = HttpUrlConnectionUtils.get(url, "");
			if (!response.equals("")) {
				if (response.equals("connection_timed_out")) {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.arg2 = ERRORS;
					msg.sendToTarget();
				} else {
					ObjectMapper mapper = new ObjectMapper();
					try {
						ActionStruct struct = mapper.readValue(response,
								ActionStruct.class);

						boolean success = Boolean.valueOf(struct.getSuccess());

						if (success) {
							// 缓存数据
							if (firstLoadOrRefresh && nSelectType == 0) {
								FileHelper.write(fileCachePath, actionCacheName,
										response);
							}
							return struct;
						} else {
							Message msg = mUIHandler.obtainMessage(ERRORS);
							msg.arg2 = ERRORS;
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
			} else {
				Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
				msg.arg2 = ERRORS;
				msg.sendToTarget();
			}
		} catch (NullPointerException e) {

		}

		return null;
	}

	private void getBaseInfo() {
		// Fetches only the unread-message data and posts it as GET_BASE_MESSAGE_INFO; timeouts and
		// empty replies post an unmarked CONNECTION_TIME_OUT.
		Thread loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				String token = settings.getString("token", "");
				String url = "http://api.app.example/rest/index.php?ac=getBaseInfo&token="
						+ token;

				String response = HttpUrlConnectionUtils.get(url, "");

				if (!response.equals("")) {
					if (response.equals("connection_timed_out")) {
						Message msg = mUIHandler
								.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					} else {
						ObjectMapper mapper = new ObjectMapper();
						try {
							BaseInfoStruct struct = mapper.readValue(response,
									BaseInfoStruct.class);
							boolean success = Boolean.valueOf(struct
									.getSuccess());

							if (success) {
								Message msg = mUIHandler
										.obtainMessage(GET_BASE_MESSAGE_INFO);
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
				} else {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}
			}
		});
		loadThread.start();
	}

	private void likeEssay(int position) {
		// Sends a like or unlike for one item. Whether it is a like comes from isLike at send
		// time, and the local change waits for LIKE_ESSAY_SUCCESS.
		if (actions != null && actions.get(position) != null
				&& actions.get(position).getBearobj() != null) {
			// The thread reads a copy of the list, so changes the handler makes meanwhile do not
			// move the items it reads.
			final ArrayList<CommonData> likeActions = new ArrayList<CommonData>(
					actions);

			Thread loadThread = new Thread(new Runnable() {

				@Override
				public void run() {
					ArrayList<CommonData> actions = likeActions;
					String token = settings.getString("token", "");

					String url = "";

					int bearType = Integer.valueOf(actions.get(position)
							.getBearobj_type());

					int actiontype = actions.get(position).getAction_type();

					// BearToTargetType maps the item's bearobj_type and action_type to a target
					// type. Each known type takes its target id from a different part: 1
					// collection id, 2 object id, 8 item id, 9 acting member's user id, 10 event
					// id. A missing part or an unknown type leaves the URL empty.
					int targetType = BearToTargetType.exchangeType(bearType,
							actiontype);

					int actionType = isLike(actions.get(position).getBearobj()
							.getLike_users());

					String targetId;

					switch (targetType) {
					case 1: {
						if (actions.get(position).getBearobj()
								.getCollection_info() == null) {
							break;
						}
						targetId = actions.get(position).getBearobj()
								.getCollection_info().getCollection_id() + "";

						url = "http://api.app.example/rest/index.php?ac=user_action_like&"
								+ "token=" + token + "&target_id=" + targetId
								+ "&target_type=" + targetType
								+ "&action_type=" + actionType;

						break;
					}
					case 2: {
						targetId = actions.get(position).getBearobj().getId();
						url = "http://api.app.example/rest/index.php?ac=user_action_like&"
								+ "token=" + token + "&target_id=" + targetId
								+ "&target_type=" + targetType
								+ "&action_type=" + actionType;

						break;
					}
					case 8: {
						if (actions.get(position).getBearobj().getIteminfo() == null) {
							break;
						}
						targetId = actions.get(position).getBearobj()
								.getIteminfo().getItem_id() + "";
						url = "http://api.app.example/rest/index.php?ac=user_action_like&"
								+ "token=" + token + "&target_id=" + targetId
								+ "&target_type=" + targetType
								+ "&action_type=" + actionType;

						break;
					}
					case 9:
						if (actions.get(position) == null
								|| actions.get(position).getAction_member() == null) {
							break;
						}
						targetId = actions.get(position).getAction_member()
								.getUser_id()
								+ "";
						url = "http://api.app.example/rest/index.php?ac=user_action_like&"
								+ "token=" + token + "&target_id=" + targetId
								+ "&target_type=" + targetType
								+ "&action_type=" + actionType;
						break;
					case 10:
						if (actions.get(position) == null
								|| actions.get(position).getBearobj() == null
								|| actions.get(position).getBearobj()
										.getFuncinfo() == null) {
							break;
						}
						targetId = actions.get(position).getBearobj()
								.getFuncinfo().getId()
								+ "";
						url = "http://api.app.example/rest/index.php?ac=user_action_like&"
								+ "token=" + token + "&target_id=" + targetId
								+ "&target_type=" + targetType
								+ "&action_type=" + actionType;
						break;
					default:
						break;
					}
					// url still holds the same "" literal when no case set it, so this reference
					// check detects that. Every path re-posts MESSAGE_ENABLE_LIKE after one second
					// so bLike is restored.
					if (url == "") {
						Message msg2 = mUIHandler
								.obtainMessage(MESSAGE_ENABLE_LIKE);
						mUIHandler.sendMessageDelayed(msg2, 1000);
					} else {
						String response = HttpUrlConnectionUtils.get(url, "");

						if (!response.equals("")) {
							if (response.equals("connection_timed_out")) {
								mUIHandler.obtainMessage(CONNECTION_TIME_OUT)
										.sendToTarget();
								Message msg2 = mUIHandler
										.obtainMessage(MESSAGE_ENABLE_LIKE);
								mUIHandler.sendMessageDelayed(msg2, 1000);
							} else {
								ObjectMapper mapper = new ObjectMapper();
								try {
									BaseStruct struct = mapper.readValue(
											response, BaseStruct.class);
									boolean success = Boolean.valueOf(struct
											.getSuccess());

									if (success) {
										Message msg = mUIHandler
												.obtainMessage(LIKE_ESSAY_SUCCESS);
										msg.arg1 = position;
										msg.arg2 = actionType;
										msg.sendToTarget();
									} else {
										Message msg = mUIHandler
												.obtainMessage(ERRORS);
										msg.obj = struct;
										msg.sendToTarget();
									}
									Message msg2 = mUIHandler
											.obtainMessage(MESSAGE_ENABLE_LIKE);
									mUIHandler.sendMessageDelayed(msg2, 1000);
								} catch (Exception e) {
									e.printStackTrace();
									Message msg2 = mUIHandler
											.obtainMessage(MESSAGE_ENABLE_LIKE);
									mUIHandler.sendMessageDelayed(msg2, 1000);
								}

							}
						} else {
							mUIHandler.obtainMessage(CONNECTION_TIME_OUT)
									.sendToTarget();
							Message msg2 = mUIHandler
									.obtainMessage(MESSAGE_ENABLE_LIKE);
							mUIHandler.sendMessageDelayed(msg2, 1000);
						}
					}
				}
			});
			loadThread.start();
		}
	}

	private void reviewEssay(int position, final String content) {
		// Sends a text comment as a JSON POST. toCommentPos is captured now for the handler, while
		// the target suffix reads bFromComment and commentPos when the thread runs.
		if (actions != null && actions.get(position) != null
				&& actions.get(position).getBearobj() != null) {
			final int toCommentPos = bFromComment ? commentPos : -1;
			final ArrayList<CommonData> reviewActions = new ArrayList<CommonData>(
					actions);
			Thread loadThread = new Thread(new Runnable() {

				@Override
				public void run() {
					ArrayList<CommonData> actions = reviewActions;
					String token = settings.getString("token", "");

					String url = "";
					String data = "";
					String response = "";
					int bearType = Integer.valueOf(actions.get(position)
							.getBearobj_type());

					int actionType = Integer.valueOf(actions.get(position)
							.getAction_type());

					int targetType = BearToTargetType.exchangeType(bearType,
							actionType);

					String targetId;

					switch (targetType) {
					case 1: {
						if (actions.get(position).getBearobj()
								.getCollection_info() == null) {
							break;
						}
						targetId = actions.get(position).getBearobj()
								.getCollection_info().getCollection_id() + "";
						// A reply adds the answered comment's id to the target: target 345
						// answering comment 78 sends "345-78".
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos)
									.getComment_id();
							targetId += "-" + commentId;
						}

						UserActionReviewPar userActionReviewPar = new UserActionReviewPar();

						userActionReviewPar.setToken(token);

						userActionReviewPar.setTarget_type(targetType);

						userActionReviewPar.setTarget_id(targetId);

						userActionReviewPar.setContent(content);

						data = JsonUtils.genJson(userActionReviewPar);

						url = "http://api.app.example/rest/index.php?ac=user_action_review";
						break;
					}
					case 2: {
						targetId = actions.get(position).getBearobj().getId();
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos)
									.getComment_id();
							targetId += "-" + commentId;
						}

						UserActionReviewPar userActionReviewPar = new UserActionReviewPar();

						userActionReviewPar.setToken(token);

						userActionReviewPar.setTarget_type(targetType);

						userActionReviewPar.setTarget_id(targetId);

						userActionReviewPar.setContent(content);

						data = JsonUtils.genJson(userActionReviewPar);

						url = "http://api.app.example/rest/index.php?ac=user_action_review";
						break;
					}
					case 8: {
						if (actions.get(position).getBearobj().getIteminfo() == null) {
							break;
						}
						targetId = actions.get(position).getBearobj()
								.getIteminfo().getItem_id() + "";
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos)
									.getComment_id();
							targetId += "-" + commentId;
						}

						UserActionReviewPar userActionReviewPar = new UserActionReviewPar();

						userActionReviewPar.setToken(token);

						userActionReviewPar.setTarget_type(targetType);

						userActionReviewPar.setTarget_id(targetId);

						userActionReviewPar.setContent(content);

						data = JsonUtils.genJson(userActionReviewPar);

						url = "http://api.app.example/rest/index.php?ac=user_action_review";
						break;
					}
					case 9:
						if (actions.get(position) == null
								|| actions.get(position).getAction_member() == null) {
							break;
						}

						targetId = actions.get(position).getAction_member()
								.getUser_id()
								+ "";
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos)
									.getComment_id();
							targetId += "-" + commentId;
						}

						UserActionReviewPar userActionReviewPar1 = new UserActionReviewPar();
						userActionReviewPar1.setToken(token);
						userActionReviewPar1.setTarget_type(targetType);
						userActionReviewPar1.setTarget_id(targetId);
						userActionReviewPar1.setContent(content);

						data = JsonUtils.genJson(userActionReviewPar1);

						url = "http://api.app.example/rest/index.php?ac=user_action_review";
						break;
					case 10:
						if (actions.get(position) == null
								|| actions.get(position).getBearobj() == null
								|| actions.get(position).getBearobj()
										.getFuncinfo() == null) {
							break;
						}
						targetId = actions.get(position).getBearobj()
								.getFuncinfo().getId()
								+ "";
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos)
									.getComment_id();
							targetId += "-" + commentId;
						}

						UserActionReviewPar userActionReviewPar2 = new UserActionReviewPar();

						userActionReviewPar2.setToken(token);

						userActionReviewPar2.setTarget_type(targetType);

						userActionReviewPar2.setTarget_id(targetId);

						userActionReviewPar2.setContent(content);

						data = JsonUtils.genJson(userActionReviewPar2);

						url = "http://api.app.example/rest/index.php?ac=user_action_review";
						break;
					default:
						break;
					}

					// Same empty-URL check as in likeEssay; every path re-posts
					// MESSAGE_ENABLE_COMMENT after one second.
					if (url == "") {
						Message msg2 = mUIHandler
								.obtainMessage(MESSAGE_ENABLE_COMMENT);
						mUIHandler.sendMessageDelayed(msg2, 1000);
					} else {
						// An IOException leaves response empty, so it is handled like a timeout
						// below.
						try {
							response = HttpUrlConnectionUtils.post(url, data,
									"application/json;charset=UTF-8");
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (!response.equals("")) {
							if (response.equals("connection_timed_out")) {
								mUIHandler.obtainMessage(CONNECTION_TIME_OUT)
										.sendToTarget();
								Message msg2 = mUIHandler
										.obtainMessage(MESSAGE_ENABLE_COMMENT);
								mUIHandler.sendMessageDelayed(msg2, 1000);
							} else {
								ObjectMapper mapper = new ObjectMapper();
								try {
									BaseStruct struct = mapper.readValue(
											response, BaseStruct.class);
									boolean success = Boolean.valueOf(struct
											.getSuccess());

									if (success) {
										Message msg = mUIHandler
												.obtainMessage(COMMENT_ESSAY_SUCCESS);
										msg.obj = content;
										msg.arg1 = position;
										msg.arg2 = toCommentPos;
										msg.sendToTarget();
									} else {
										Message msg = mUIHandler
												.obtainMessage(ERRORS);
										msg.obj = struct;
										msg.sendToTarget();
									}
									Message msg2 = mUIHandler
											.obtainMessage(MESSAGE_ENABLE_COMMENT);
									mUIHandler.sendMessageDelayed(msg2, 1000);
								} catch (Exception e) {
									Message msg2 = mUIHandler
											.obtainMessage(MESSAGE_ENABLE_COMMENT);
									mUIHandler.sendMessageDelayed(msg2, 1000);
									e.printStackTrace();
								}

							}
						} else {
							mUIHandler.obtainMessage(CONNECTION_TIME_OUT)
									.sendToTarget();
							Message msg2 = mUIHandler
									.obtainMessage(MESSAGE_ENABLE_COMMENT);
							mUIHandler.sendMessageDelayed(msg2, 1000);
						}
					}
				}
			});
			loadThread.start();
		}
	}

	/**
	 * 语音点评
	 */
	private void reviewEssayByVoice(int position, final String filePath) {
		// Uploads the zipped recording as a multipart POST: device fields from MyApplication plus
		// token, target type and target id, with the file under "attachment". It reads the live
		// actions list. A missing target part returns with no message, and timeouts post an
		// unmarked CONNECTION_TIME_OUT.
		if (actions != null && actions.get(position) != null
				&& actions.get(position).getBearobj() != null) {
			Thread loadThread = new Thread(new Runnable() {

				@Override
				public void run() {
					String token = settings.getString("token", "");
					String url = "";

					Map<String, String> userActionReviewPar = new HashMap<String, String>();
					userActionReviewPar.put("api_ver", MyApplication.api_ver);
					userActionReviewPar.put("device_type", "android");
					userActionReviewPar.put("device_id",
							MyApplication.deviceId);
					userActionReviewPar
							.put("push_token", MyApplication.pushToken);
					userActionReviewPar.put("online", MyApplication.nOnline + "");
					userActionReviewPar
							.put("device_resolution", MyApplication.screenWidth
									+ "_" + MyApplication.screenHeight);

					int bearType = Integer.valueOf(actions.get(position)
							.getBearobj_type());

					int actionType = Integer.valueOf(actions.get(position)
							.getAction_type());

					int targetType = BearToTargetType.exchangeType(bearType,
							actionType);

					String targetId;

					switch (targetType) {
					case 1: {
						if (actions.get(position).getBearobj()
								.getCollection_info() == null) {
							return;
						}
						targetId = actions.get(position).getBearobj()
								.getCollection_info().getCollection_id() + "";
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos)
									.getComment_id();
							targetId += "-" + commentId;
						}
						userActionReviewPar.put("token", token);
						userActionReviewPar.put("target_type", targetType + "");
						userActionReviewPar.put("target_id", targetId);

						url = "http://api.app.example/rest/index.php?ac=user_action_review";

						break;
					}
					case 2: {
						targetId = actions.get(position).getBearobj().getId();
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos)
									.getComment_id();
							targetId += "-" + commentId;
						}
						userActionReviewPar.put("token", token);
						userActionReviewPar.put("target_type", targetType + "");
						userActionReviewPar.put("target_id", targetId);

						url = "http://api.app.example/rest/index.php?ac=user_action_review";
						break;
					}
					case 8: {
						if (actions.get(position).getBearobj().getIteminfo() == null) {
							return;
						}
						targetId = actions.get(position).getBearobj()
								.getIteminfo().getItem_id() + "";
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos)
									.getComment_id();
							targetId += "-" + commentId;
						}
						userActionReviewPar.put("token", token);
						userActionReviewPar.put("target_type", targetType + "");
						userActionReviewPar.put("target_id", targetId);

						url = "http://api.app.example/rest/index.php?ac=user_action_review";
						break;
					}
					case 9: {
						if (actions.get(position).getAction_member() == null) {
							return;
						}

						targetId = actions.get(position).getAction_member()
								.getUser_id()
								+ "";
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos)
									.getComment_id();
							targetId += "-" + commentId;
						}
						userActionReviewPar.put("token", token);
						userActionReviewPar.put("target_type", targetType + "");
						userActionReviewPar.put("target_id", targetId);

						url = "http://api.app.example/rest/index.php?ac=user_action_review";
						break;
					}
					case 10: {
						if (actions.get(position).getBearobj().getFuncinfo() == null) {
							return;
						}
						targetId = actions.get(position).getBearobj()
								.getFuncinfo().getId()
								+ "";
						if (bFromComment) {
							int commentId = actions.get(position).getBearobj()
									.getReviews().get(commentPos)
									.getComment_id();
							targetId += "-" + commentId;
						}
						userActionReviewPar.put("token", token);
						userActionReviewPar.put("target_type", targetType + "");
						userActionReviewPar.put("target_id", targetId);

						url = "http://api.app.example/rest/index.php?ac=user_action_review";
						break;
					}
					default:
						break;
					}
					if (url != "") {
						String response = new ImageUpload().postZip(url,
								userActionReviewPar, filePath, "attachment");
						if (!response.equals("")) {
							if (response.equals("connection_timed_out")) {
								Message msg = mUIHandler
										.obtainMessage(CONNECTION_TIME_OUT);
								msg.sendToTarget();
							} else {
								ObjectMapper mapper = new ObjectMapper();
								try {
									ReviewbyVoiceStruct struct = mapper
											.readValue(response,
													ReviewbyVoiceStruct.class);
									boolean success = Boolean.valueOf(struct
											.getSuccess());
									if (success) {
										Message msg = mUIHandler
												.obtainMessage(MESSAGE_COMMENT_ESSAY_BY_AUDIO);
										msg.obj = struct.getAudio_list();
										msg.sendToTarget();
									} else {
										Message msg = mUIHandler
												.obtainMessage(ERRORS);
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
						} else {
							Message msg = mUIHandler
									.obtainMessage(CONNECTION_TIME_OUT);
							msg.sendToTarget();
						}
					}
				}
			});
			loadThread.start();
		}
	}

	private void loadUserInfo() {
		// Loads the profile for the stored user id and posts it as WHAT_DID_LOAD_DATA. mUIHandler
		// has no case for that code, so handling it only hides llTip.
		Thread loadThread = new Thread(new Runnable() {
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
		});
		loadThread.start();
	}

	private UserInfo getUserInfoFromServer(String userId) {
		// Returns the profile on success, otherwise null. A timeout posts CONNECTION_TIME_OUT and
		// a server refusal posts ERRORS with the reply.
		UserInfo userInfo = null;
		int screenWidth = MyApplication.screenWidth;
		int screenHeight = MyApplication.screenHeight;
		String device_resolution = screenWidth + "_" + screenHeight;

		String url = "http://api.app.example/rest/index.php?ac=getUserInfo&user_id=" + userId
				+ "&device_resolution=" + device_resolution;
		String response = HttpUrlConnectionUtils.get(url, "");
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

	private void addAds(ArrayList<Adver> advers) {
		// A null or empty list keeps the current ads. Otherwise both lists are cleared and rebuilt
		// with one full-bleed page per ad, tagged with its ad_info, plus one cursor dot.
		if (advers == null || advers.size() <= 0)
			return;
		rlHeadAdv.setVisibility(View.VISIBLE);
		mAdvers.clear();
		mAdverList.clear();

		for (Adver adver : advers) {
			mAdvers.add(adver);
		}

		llHeadAdvCursor.removeAllViews();
		for (int i = 0; i < advers.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setTag(advers.get(i).getAd_info());
			mAdverList.add(iv);

			String adverUri = advers.get(i).getAd_image();
			// Image paths that do not start with "http" are treated as relative and get the site
			// root added in front.
			if (adverUri != null && !adverUri.startsWith("http")) {
				adverUri = "http://www.app.example/" + advers.get(i).getAd_image();
			}
			ImageLoader.getInstance()
					.displayImage(adverUri, iv, mDisOptions);
			mAdverAdpter.notifyDataSetChanged();

			ImageView ivCursor = new ImageView(getActivity());
			ivCursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(7, 0, 7, 0);
			ivCursor.setLayoutParams(params);

			// The first dot starts selected to match page 0; onPageSelected moves it later.
			if (i == 0) {
				ivCursor
						.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_select);
			} else {
				ivCursor
						.setBackgroundResource(R.drawable.iv_adver_recommendation_cursor_nor);
			}
			llHeadAdvCursor.addView(ivCursor);
		}
	}

	private void showLoadingPage(boolean show, boolean firstLoad) {
		// The retry page shows only when retries are allowed, show is requested and this is the
		// first load. nLoadingStatus then picks the progress bar or the normal panel; in every
		// other case the page is hidden.
		if (bShowRetryPage && show && firstLoad) {
			if (rlLoadingPage != null) {
				rlLoadingPage.setVisibility(View.VISIBLE);
				if (nLoadingStatus == LOADING_PAGE_STATUS_LODING) {
					if (rlLoadingPageNor != null) {
						rlLoadingPageNor.setVisibility(View.INVISIBLE);
					}
					if (probarLoadingPage != null) {
						probarLoadingPage.setVisibility(View.VISIBLE);
					}
				} else {
					if (rlLoadingPageNor != null) {
						rlLoadingPageNor.setVisibility(View.VISIBLE);
					}
					if (probarLoadingPage != null) {
						probarLoadingPage.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			if (rlLoadingPage != null) {
				rlLoadingPage.setVisibility(View.GONE);
			}
		}

	}

	private void saveBitmap(String imagePath, Bitmap bitmap) {
		// Creates the file if needed and overwrites it with a JPEG at quality 100.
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

	@Override
	public void onActionClick(int actionType, int position) {
		// Item-level action, so any later comment is a top-level one. A like starts only while
		// bLike is set and clears it until the delayed re-enable.
		bFromComment = false;
		if (actionType == ACTION_LIKE) {

			if (actions.get(position) != null
					&& actions.get(position).getBearobj() != null) {
				if (bLike) {
					likeEssay(position);
					bLike = false;
				}
			}
		} else if (actionType == ACTION_COMMENT) {
			// Hides the menu and bottom tab, clears unsent text only when switching to another
			// item, and opens the panel with focus and keyboard after 400 ms so the bars can leave
			// first.
			softKeyboardStatus(0);
			((TabActionActivity) getActivity()).showBottomTab(false);
			if (actPos != position) {
				edtComment.setText("");
			}
			edtComment.setHint("");
			llComment.postDelayed(new Runnable() {
				@Override
				public void run() {
					llComment.setVisibility(View.VISIBLE);
					edtComment.requestFocus();
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 400);

			actPos = position;
		}
	}

	@Override
	public void onActionClick(int actionType, int position, int commentPosition) {
		// Reply to a comment. Without a stored token it opens login and stops there.
		String token = settings.getString("token", "");
		if (token.equals("")) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
			return;
		}

		String hint = "";
		// The hint shows "resay name:" from the answered comment's author when all parts exist and
		// the name is not empty; otherwise the hint is blank.
		if (actions != null && actions.size() > 0
				&& actions.get(position) != null
				&& actions.get(position).getBearobj() != null
				&& actions.get(position).getBearobj().getReviews() != null
				&& actions.get(position).getBearobj().getReviews().size() > 0
				&& actions.get(position).getBearobj().getReviews()
						.get(commentPosition) != null) {
			User toUser = actions.get(position).getBearobj().getReviews()
					.get(commentPosition).getUser_info();
			String toUserName = toUser.getUser_name();
			if (toUserName != null && !toUserName.equals("")) {
				hint = getString(R.string.resay) + " " + toUserName + ":";
			}

		}
		edtComment.setHint(hint);
		// Set before the action type is checked, so the next send is a reply even when actionType
		// is not ACTION_COMMENT.
		bFromComment = true;
		if (actionType == ACTION_COMMENT) {

			softKeyboardStatus(0);
			((TabActionActivity) getActivity()).showBottomTab(false);
			llComment.postDelayed(new Runnable() {
				@Override
				public void run() {
					llComment.setVisibility(View.VISIBLE);
					edtComment.requestFocus();
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 400);

			edtComment.setText("");
			actPos = position;
			commentPos = commentPosition;
		}
	}

	public void startNext() {
		// Removes the finished head and starts the new head, if any. Example: queue [A, B] becomes
		// [B] and B starts; queue [A] becomes empty and the next queued load starts at once.
		if (threadList.size() > 0) {
			threadList.remove(0);
			if (threadList.size() != 0) {
				threadList.get(0).start();
			}
		}
	}

	// 返回 1 表示点赞，0 表示取消点赞（已在点赞列表中）
	private int isLike(ArrayList<User> users) {
		// Returns 1 (like) when the list is null or empty or the stored user is not in it, and 0
		// (unlike) when the user is already a liker. The stored user_id must parse as an int.
		if (users == null) {
			return 1;
		}

		if (users.size() == 0) {
			return 1;
		}

		final Activity activity = this.getActivity();

		String userId = activity.getSharedPreferences("settings",
				Context.MODE_PRIVATE).getString("user_id", "");

		for (User user : users) {
			if (user.getUser_id() == Integer.parseInt(userId)) {
				return 0;
			}
		}
		return 1;
	}

	public void startPhotoZoom(Uri uri) {
		// Creates the background file if needed, then asks a crop activity for a 3:2 crop scaled
		// to 480 x 320 and written to that file instead of returned as data.
		fUserBg = new File(strUserBgPath);
		if (!fUserBg.exists()) {
			try {
				fUserBg.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);
		intent.putExtra("output", Uri.fromFile(fUserBg));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_CUT_IMAGE);
	}

	private void saveBitmap(Bitmap bitmap) {
		// Same as the two-argument saveBitmap, but always writes to the user background path.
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
	 * Left empty; the list uses the anonymous listener set in initComponent.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending messages, including the delayed re-enable posts, so they do not run
		// after destroy. Worker threads still running can post new messages later.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(LOAD_ACTION_SUCCESS);
			mUIHandler.removeMessages(LOAD_ACTION_FROM_CACHE_SUCCESS);
			mUIHandler.removeMessages(GET_BASE_MESSAGE_INFO);
			mUIHandler.removeMessages(LIKE_ESSAY_SUCCESS);
			mUIHandler.removeMessages(COMMENT_ESSAY_SUCCESS);
			mUIHandler.removeMessages(LOADMORE_ACTION_SUCCESS);
			mUIHandler.removeMessages(DOWNLOAD_LASTUSER_IMAGE);
			mUIHandler.removeMessages(UPLOAD_FAILED);
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA);
			mUIHandler.removeMessages(WHAT_DOWNLOAD_USER_BG);
			mUIHandler.removeMessages(LOADMORE_ACTION_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_GET_ADS_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_GET_ADS_FROM_CACHE_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_COMMENT_ESSAY_BY_AUDIO);
			mUIHandler.removeMessages(MESSAGE_ENABLE_COMMENT);
			mUIHandler.removeMessages(MESSAGE_ENABLE_LIKE);
		}

		System.gc();
	}

	private void uploadBgBitmap(Bitmap bitmap) {
		// Uploads the background image in a multipart POST under "user_bg_image". A reply that
		// fails to parse, or has success false, counts as a failure and posts UPLOAD_FAILED.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.app.example/rest/index.php?ac=profileSet";
				String token = settings.getString("token", "");
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("token", token);
				ImageUpload imgUpload = new ImageUpload();
				String response = imgUpload.postImg(url, paramters,
						strUserBgPath, "user_bg_image");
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
				if (struct != null)
					success = Boolean.valueOf(struct.getSuccess());
				if (!success) {
					uploadTime = uploadTime + 1;
					Message msg = mUIHandler.obtainMessage(UPLOAD_FAILED);
					msg.sendToTarget();
				}
			}
		});
		thread.start();
	}

	private boolean checkToken(String error_code) {
		// True only for this one error code string.
		if (error_code.equals("GB2900520")) {
			return true;
		}
		return false;
	}

	@Override
	public void onAdverClick(int position) {
		// Ignores positions outside the loaded ads before handing the ad to AdverClick.
		if (position >= 0 && position < mAdvers.size()) {
			AdverClick click = new AdverClick(getActivity(),
					mAdvers.get(position));
			click.onClick();
		}
	}

	private void createPlayIfNeed() {
		// Creates the voice player once, with a fixed file path under external storage.
		if (voiceUtil == null) {
			voiceUtil = new VoiceUtil(getActivity());
			voiceUtil.setFilePath(Environment.getExternalStorageDirectory()
					+ "/VoiceDemo/123.amr");
		}
	}

	/**
	 * 创建语音录制面板
	 */
	private void createPopIfNeed() {

		// Built once and reused. It records into latter.amr in the audio folder, the same name the
		// release handler zips.
		if (recordPop == null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View contentView = inflater.inflate(R.layout.pop_record, null);
			VoiceImageView iv = (VoiceImageView) contentView
					.findViewById(R.id.foreground_image);
			recordPop = new RecordPopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, iv);
			recordPop.setmFolderPath(new File(Environment
					.getExternalStorageDirectory()
					+ strUploadAudioFolderPath).getAbsolutePath());
			recordPop.setmFileName("latter.amr");
		}
	}

	// 根据软键盘状态隐藏或显示工具条
	public void softKeyboardStatus(int status) {

		// Status 0 (keyboard shown) slides the menu out and any other value slides it in.
		// bMenuShowing stops the same animation from running twice in a row.
		if (popMenuView == null)
			return;
		if (status == 0) {
			// 弹出软键盘可以关闭工具条了
			if (bMenuShowing) {
				mMenuAnim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.action_menu_out);
				popMenuView.startAnimation(mMenuAnim);
				bMenuShowing = false;
			}
		} else {
			// 收起软键盘 显示工具条
			if (!bMenuShowing) {
				mMenuAnim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.action_menu_in);
				popMenuView.startAnimation(mMenuAnim);
				bMenuShowing = true;
			}
		}
	}

	@Override
	public void onMainMenuClick() {
		// Needs a MainPageActivity host; the null check skips the call while the fragment is
		// detached.
		if (getActivity() != null) {
			((MainPageActivity) this.getActivity()).showMainMenu();
		}
	}

	@Override
	public void onMainMenuFriendsClick() {
		// Same host rule as onMainMenuClick; it opens the user's own info page.
		if (getActivity() != null) {
			((MainPageActivity) this.getActivity()).startMyInfoDetailActivity();
		}
	}
}
