/*
 * Shows an item page loaded into a WebView and adds native controls to share, like, comment and
 * buy, which work once the page has sent its item data. onCreate reads the URL and the login
 * token, builds the views, then loads the URL with device headers. The page calls back through a
 * JavaScript interface, which stores the WebPara and redraws the counters on the UI thread. A like
 * changes the count at once, disables the button and sends the request on a worker thread;
 * mHandler undoes the change on a timeout or a failed reply and re-enables the button a second
 * later. Like, comment and buy open the login screen when the stored token is empty or flagged
 * expired.
 */
package com.fenbenex.choicewine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.CommentWithReplyActivity;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.TestAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.WebCallAndroid;
import com.fenbenex.bean.WebMessage;
import com.fenbenex.bean.WebPara;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.manager.WebViewManager;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.OneKeyShareCallback;
import com.fenbenex.utils.ShareContentCustomize;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * 什么值得买详情页面
 */
public class WorthBuyDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener<ListView>,WebCallAndroid.WebCallAndroidListener {

	private static final String TAG = WorthBuyDetailActivity.class.getSimpleName();
	
	private Button btnBack;
	private Button btnShare;
	private PullToRefreshListView ptrvContent;
	private Button btnGlab;
	private LinearLayout rlPraise;
	private LinearLayout rlComment;
	private TextView tvTitle;
	private ImageView ivPraise;
	private ImageView ivComment;
	private TextView tvPraiseNum;
	private TextView tvCommentNum;
	private WebView wbContent;
	/**
	 * Request code for the comment screen, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_WORTH_BUY_COMMENT = 100;
	/**
	 * Message codes for mHandler; likeAction's worker sends them and puts the action type in arg2.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	private static final int MESSAGE_LIKE_ACTION_SUCCESS = 3;
	private static final int MESSAGE_ENABLE_LIKE = 4;
	private SharedPreferences settings;
	private String token;
	/**
	 * Whether the user has liked this item; refreshData and rollbackLike keep it in step with
	 * WebPara's already_like.
	 */
	private boolean mHasPraise = false;
	private WebMessage mWebMessage;
	/**
	 * Item data sent by the page; it is null until webCallAndroid runs. Until then share and like
	 * do nothing, and comment and buy stop after the login check.
	 */
	private WebPara mWebPara;
	private String mWebUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worth_buy_detail);
		// Order matters: loadData needs mWebUrl and the token from initData, and wbContent from
		// initView.
		initData();
		initView();
		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnShare = (Button) findViewById(R.id.btn_share);
		ptrvContent = (PullToRefreshListView) findViewById(R.id.ptrv_content);
		rlPraise = (LinearLayout) findViewById(R.id.rl_praise);
		rlComment = (LinearLayout) findViewById(R.id.rl_comment);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		btnGlab = (Button) findViewById(R.id.btn_grab);
		ivPraise = (ImageView) findViewById(R.id.iv_praise);
		ivComment = (ImageView) findViewById(R.id.iv_comment);
		tvPraiseNum = (TextView) findViewById(R.id.tv_praise_num);
		tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
		wbContent = (WebView) findViewById(R.id.wb_content);
		
		WebViewManager.initWebView(this, wbContent);
		
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		rlPraise.setOnClickListener(this);
		rlComment.setOnClickListener(this);
		btnGlab.setOnClickListener(this);
		
		// This header sits above TestAdapter's rows in the pull-to-refresh list.
		View head = LayoutInflater.from(this).inflate(R.layout.head_of_worth_buy_detail, null);
		ptrvContent.getRefreshableView().addHeaderView(head);
		ptrvContent.getRefreshableView().setAdapter(new TestAdapter(this));
		
		wbContent.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
    			// Appending "" turns a null title into the text "null" instead of passing null.
    			tvTitle.setText(title + "");
            }
         });
		
		wbContent.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels every navigation the page starts, so tapped links never
				// load here and the WebView stays on mWebUrl.
				return true;
			}
		});
		
		//添加js接口
		WebCallAndroid callAndroid = new WebCallAndroid(this);
		callAndroid.setWebCallAndroidListener(this);
		// Page scripts reach the WebCallAndroid object under the name hsWebIn, and this activity
		// is set as its listener.
		wbContent.addJavascriptInterface(callAndroid, "hsWebIn");
	}

	private void initData() {
		mWebUrl = getIntent().getStringExtra("web_url");
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// The token defaults to an empty string, which the click handlers treat as logged out.
		token = settings.getString("token", "");
	}

	public void onResume() {
		super.onResume();
		if(wbContent != null){
			wbContent.onResume();
		}
	}

	private void loadData() {
		// A null or blank URL leaves the WebView empty and sends no request.
		if (mWebUrl == null || mWebUrl.trim().equals("")) {
			return;
		}
		String api_ver = MyApplication.api_ver;
		String device_type = "android";
		String app_id = "jiusousou";
		String device_id = MyApplication.deviceId;
		String push_token = MyApplication.pushToken;
		double longitude = MyApplication.mLongitude;
		double latitude = MyApplication.mLatitude;
		int online = MyApplication.nOnline;
		// Width and height joined by an underscore, e.g. 1080 and 1920 give "1080_1920".
		String device_resolution = MyApplication.screenWidth+"_"+MyApplication.screenHeight;
		HashMap<String,String> webHeader = new HashMap<String, String>();
		webHeader.put("api_ver",api_ver);
		webHeader.put("device_type",device_type);
		webHeader.put("app_id",app_id);
		webHeader.put("device_id",device_id);
		webHeader.put("push_token",push_token);
		webHeader.put("longitude",longitude+"");
		webHeader.put("latitude",latitude+"");
		webHeader.put("token",token+"");
		webHeader.put("online",online+"");
		webHeader.put("device_resolution",device_resolution+"");
		// With a connection the normal cache policy applies. Offline, LOAD_CACHE_ELSE_NETWORK
		// serves any cached copy even if it has expired, so a page seen before can still show.
		if(NetState.isConnect(this)){
			wbContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			wbContent.loadUrl(mWebUrl,webHeader);
		}else{
			wbContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			wbContent.loadUrl(mWebUrl,webHeader);
		}
	}

	/**
	 * Makes the same cache choice as loadData, then reloads whatever page the WebView currently
	 * shows.
	 */
	public void reLoadData(){
		if(NetState.isConnect(this)){
			wbContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			wbContent.reload();
		}else{
			wbContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			wbContent.reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			if(mWebPara != null){
				showShare(false, null, mWebPara ,this);
			}
			break;
		case R.id.rl_praise:
			if(mWebPara != null){
				// The token is read again on each click because logging in may have stored a new
				// one since initData.
				token = settings.getString("token", "");
				boolean isTokenExpired = settings.getBoolean("token_expired",
					false);
				if(token.equals("") || isTokenExpired){
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					break;
				}
				//点赞
				rlPraise.setClickable(false);
				// The count changes before the server answers. For example, 5 likes become 6 at
				// once and action 1 is sent; rollbackLike undoes this if the request fails.
				if (!mHasPraise) {
					if (mWebPara != null) {
						mWebPara.setL_num(mWebPara.getL_num() + 1);
						tvPraiseNum.setText(mWebPara.getL_num()+"");
						ivPraise.setBackgroundResource(R.drawable.icon_worth_buy_praise_press);
						likeAction("12", mWebPara.getItem_id()+"", 1);
						mWebPara.setAlready_like(1);
					}
				} else {
					ivPraise.setBackgroundResource(R.drawable.icon_worth_buy_praise_nor);
					// Unliking stops at zero: a count of 0 stays 0, but action 0 is still sent.
					if(mWebPara.getL_num() <= 0 ){
						mWebPara.setL_num(0);
					}else{
						mWebPara.setL_num(mWebPara.getL_num() - 1);
					}
					tvPraiseNum.setText(mWebPara.getL_num() + "");
					likeAction("12", mWebPara.getItem_id()+"", 0);
					mWebPara.setAlready_like(0);
				}
				// The flip happens after the request starts, so the next tap takes the opposite
				// branch.
				mHasPraise = !mHasPraise;
			}
			break;
		case R.id.rl_comment:
			//评论
			token = settings.getString("token", "");
			boolean isTokenExpired = settings.getBoolean("token_expired",
				false);
			if(token.equals("") || isTokenExpired){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			}
			if(mWebPara != null){
				Intent intent = new Intent(this,CommentWithReplyActivity.class);
				intent.putExtra("title_name", getString(R.string.worth_buy_comment));
				intent.putExtra("target_id", mWebPara.getItem_id()+"");
				intent.putExtra("target_type", 12);
				startActivityForResult(intent, REQUEST_CODE_WORTH_BUY_COMMENT);
			}
			break;
		case R.id.btn_grab:
			token = settings.getString("token", "");
			boolean isTokenExpired2 = settings.getBoolean("token_expired",
				false);
			if(token.equals("") || isTokenExpired2){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			}
			// Buy works only with a non-blank buy URL, which opens in WebViewActivity.
			if(mWebPara != null && mWebPara.getBuy_url() != null && !mWebPara.getBuy_url().trim().equals("")){
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("web_url", mWebPara.getBuy_url());
				intent.putExtra("from_subject", true);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with a positive comment_num changes anything. For example, c_num 3
		// plus comment_num 2 gives 5, then refreshData redraws both counters and the like icon.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_WORTH_BUY_COMMENT:
				if(data != null){
					int commentNum = data.getIntExtra("comment_num", 0);
					if(commentNum > 0){
						if(mWebPara != null){
							mWebPara.setC_num(mWebPara.getC_num() + commentNum);
						}
						refreshData();
					}
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(wbContent != null){
			wbContent.onPause();
			// The same onPause is also called through reflection. Any reflection failure is
			// printed and ignored, so pausing goes on.
			try {
				Class.forName("android.webkit.WebView")
						.getMethod("onPause", new Class[]  { })
						.invoke(wbContent, new Object[]  { });
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void onStop() {
		super.onStop();
		
	}
	
	public void onDestroy(){
		super.onDestroy();
		// Clearing the queue drops a pending delayed MESSAGE_ENABLE_LIKE and any result messages,
		// so the handler does not touch views after the activity is destroyed.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	private void refreshData(){
		if(mWebPara != null){
			tvPraiseNum.setText(mWebPara.getL_num()+ "");
			tvCommentNum.setText(mWebPara.getC_num() + "");
			Log.i("test3 l_num", mWebPara.getL_num()+"");
			Log.i("test3 c_num", mWebPara.getC_num() + "");
			//isAlreadyLike
			int hasLike = mWebPara.getAlready_like();
			if(hasLike == 0){
				ivPraise.setBackgroundResource(R.drawable.icon_worth_buy_praise_nor);
				mHasPraise = false;
			}else{
				ivPraise.setBackgroundResource(R.drawable.icon_worth_buy_praise_press);
				mHasPraise = true;
			}
		}
	}
	/**
	 * These page and pull callbacks are empty: the class implements the interfaces but reacts to
	 * none of these events.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void webCallAndroid(WebMessage webMessage) {
		// A null message is ignored. This can be called from the JavaScript bridge thread rather
		// than the UI thread, so the redraw is posted with runOnUiThread.
		if(webMessage != null){
			mWebMessage = webMessage;
			mWebPara = webMessage.getPara();
			Log.i("test3 webPara", JsonUtils.genJson(mWebPara));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshData();
				}
			});
		}
	}
	
	 public static void showShare(boolean silent, String platform, WebPara para ,Context context) {
		// A null para returns without showing a share dialog.
		if(para == null){
			return;
		}
	 	final OnekeyShare oks = new OnekeyShare();
	 	oks.setUrl(para.getLink_url());
	 	// Null content is replaced by an empty string, so the length check below cannot fail.
	 	String text = para.getContent() != null ? para.getContent() : "";
		if(text != null){
			// Content longer than 120 characters keeps its first 119 and gets "..." before the
			// suffix; 150 characters become 119 plus "...". At 120 or fewer, the text is kept
			// whole and gets only the suffix. The link URL is then appended to the text.
			if(text.length() > 120){
				text = text.substring(0,119) + "..." + " @品酒汇 ";
			}else{
				text = text + " @品酒汇 ";
			}
			 oks.setTitle(para.getTitle() + "");
		 	oks.setTitleUrl(para.getLink_url());
		 	oks.setText(text + para.getLink_url());
			 oks.setImageUrl(para.getImage_url());
		 	oks.setImagePath(null);
		 	oks.setShareContentCustomizeCallback(new ShareContentCustomize(para.getLink_url(), null));
		 	oks.setSite("品酒汇");
		 	oks.setSiteUrl("http://www.winedeal.example/");

		 	// The platform is set only when one is given.
		 	if(platform != null) {
			 oks.setPlatform(platform);
		 	}
		 	oks.setSilent(silent);
		 	oks.setCallback(new OneKeyShareCallback(context));
		 	oks.show(context);
		}
	}


	private void likeAction(final String targetType,final String targetId,final int actionType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker reads the token again, so the request uses the latest stored value.
				String token = settings.getString("token", "");
				String url = "https://api3.winedeal.example/rest/index.php?ac=user_action_like&token="+token+"&target_id="+targetId+"&target_type="+targetType+"&action_type="+actionType;
				String result = HttpUrlConnectionUtils.get(url, "");
				// An empty reply or the literal "connection_timed_out" counts as a timeout. arg2
				// carries the action type, so the handler knows which change to undo.
				if(result.equals("") || result.equals("connection_timed_out")){
					Message message = mHandler.obtainMessage(CONNECTION_TIME_OUT);
					message.arg2 = actionType;
					message.sendToTarget();
					//点赞按钮恢复可点击
					Message enableLike = mHandler.obtainMessage(MESSAGE_ENABLE_LIKE);
					mHandler.sendMessageDelayed(enableLike, 1000);
					
				}else{
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct baseStruct = mapper.readValue(result,
								BaseStruct.class);
						boolean isSuccess = Boolean.valueOf(baseStruct.getSuccess());
						// A false success flag sends ERRORS with the parsed struct attached, so
						// the handler can show the server's message.
						if (isSuccess) {
							Message message = mHandler.obtainMessage(MESSAGE_LIKE_ACTION_SUCCESS);
							message.arg2 = actionType;
							message.sendToTarget();
						} else {
							Message message = mHandler.obtainMessage(ERRORS);
							message.obj = baseStruct;
							message.arg2 = actionType;
							message.sendToTarget();
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					//点赞按钮恢复可点击
					Message enableLike = mHandler.obtainMessage(MESSAGE_ENABLE_LIKE);
					mHandler.sendMessageDelayed(enableLike, 1000);
				}
				
			}
		}).start();

	}
	
	/**
	 * Undoes the change made in onClick's like branch. actionType 1, a like, removes one (not
	 * below 0) and shows the unliked icon; any other value adds one back and shows the liked icon.
	 * Example: 6 after a failed like becomes 5, with mHasPraise false and already_like 0.
	 */
	private void rollbackLike(int actionType) {
		if(mWebPara == null){
			return;
		}
		if(actionType == 1){
			mWebPara.setL_num(mWebPara.getL_num() > 0 ? mWebPara.getL_num() - 1 : 0);
			ivPraise.setBackgroundResource(R.drawable.icon_worth_buy_praise_nor);
		}else{
			mWebPara.setL_num(mWebPara.getL_num() + 1);
			ivPraise.setBackgroundResource(R.drawable.icon_worth_buy_praise_press);
		}
		mHasPraise = actionType != 1;
		mWebPara.setAlready_like(mHasPraise ? 1 : 0);
		tvPraiseNum.setText(mWebPara.getL_num() + "");
	}

	/**
	 * Created as a field while the activity is built on the UI thread, so handleMessage runs there
	 * and may update views for likeAction's worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				rollbackLike(msg.arg2);
				TimeoutErrorDialog.showTimeoutError(WorthBuyDetailActivity.this);
				break;
			case ERRORS:
				rollbackLike(msg.arg2);
				// The struct is shown in an info dialog; an exception from the cast or the dialog
				// is swallowed.
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(
								WorthBuyDetailActivity.this, struct);
					}
				} catch (Exception e) {
				}
				break;
			case MESSAGE_LIKE_ACTION_SUCCESS:
				// arg2 is 1 for a like and 0 for an unlike; success only logs, since the count was
				// already changed.
				if(msg.arg2 > 0){
					Log.i("test3 ", "喜欢成功");
				}else{
					Log.i("test3 ", "取消喜欢成功");
				}
				break;
			case MESSAGE_ENABLE_LIKE://延时一秒恢复点赞，避免连续多次点赞
				rlPraise.setClickable(true);
				break;
			}
		}
	};
	 
}
