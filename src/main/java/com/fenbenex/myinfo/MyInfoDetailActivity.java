/*
 * Shows three paged lists of users tied to one account (followed users, friends and fans) and lets
 * the viewer follow or unfollow them. onCreate runs initData, initComponent and loadData in that
 * order. Each page owns a UserAdapter over its own ArrayList, and the pager index (0, 1, 2)
 * selects the list, the member type string and the no-record label. Every server call runs on a
 * new thread, which posts its result to mUIHandler on the main thread; there adapters are cleared,
 * appended or redrawn. strMemberType tracks the visible tab and beginIndex keeps a paging offset
 * per member type, both shared by the pull-to-refresh, load-more and lazy tab-load paths.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.SearchUserAndWineActivity;
import com.fenbenex.adapter.UserAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * describe: 我的详细信息聚合界面（我的关注、我的朋友）
 */
public class MyInfoDetailActivity extends BaseActivity implements View.OnClickListener, UserAdapter.FollowUserCallback, Constants, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
	/** tag */
	private final static String TAG = "MyInfoDetailActivity";
	/** 连接超时的消息 **/
	private static final  int CONNECTION_TIME_OUT = 3;
	
	/** 刷新数据 */
	private static final int WHAT_DID_REFRESH = 1;
	
	/** 加载更多数据 */
	private static final int WHAT_DID_MORE = 2;
	/** 加载动态数据的所有数据 **/
	private static final int WHAT_DID_LOAD_DATA = 0;
	/** 关注好友是否成功 */
	private static final int FOLLER_USER_SUCCESSFUL = 4;
	/** 动态列表listview adapter */
	private UserAdapter adapterFol;
	/**
	 * Adapter for the friends page (pager index 1); it is created with type 2 in initComponent
	 * over usersFri.
	 */
	private UserAdapter adapterFri;
	/**
	 * Adapter for the fans page (pager index 2); it is created with type 3 over usersFans.
	 */
	private UserAdapter adapterFans;
	

	/** ViewPager*/
	private ViewPager vpMyInfoDetail;
	
	/**
	 * Pull-to-refresh containers, one per page; a header pull calls refreshData and a footer pull
	 * calls loadMoreData, each after a one-second delay.
	 */
	private PullToRefreshView mPtrvFol;
	private PullToRefreshView mPtrvFri;
	private PullToRefreshView mPtrvFans;
	
	/**
	 * No-record labels in pager order: 0 followers, 1 friends, 2 fans. notiDataRefresh and
	 * setListNoRecord show one only when its adapter count is zero.
	 */
	private TextView tvNoRecord0 ; 
	private TextView tvNoRecord1;
	private TextView tvNoRecord2;
	
	/** 成员类型 */
	private static final String FOLLOWERS = "followers";
	/**
	 * Member type values serve as the member_type query parameter, as the member_type value in
	 * handler bundles and as the keys of beginIndex.
	 */
	private static final String FRIENDS = "friends";
	private static final String FANS = "fans";
	
	/** 关注列表人的数据加载*/
	private ArrayList<User> usersFol;
	/** 朋友列表人的数据加载*/
	private ArrayList<User> usersFri;
	/** 粉丝列表人的数据加载*/
	private ArrayList<User> usersFans;
	
	/** 请稍等... */
	private ProgressDialog dialog;
	/** page-adapter */
	private MyInfoDetailAdapter mAdapter;
	
	/** View列表 */
	private ArrayList<View> mList;
	/** 返回 */
	private Button btnBack;

	/**
	 * Title text, set at the end of initComponent to the own-page or other-page wording depending
	 * on bIsMe.
	 */
	private TextView tvTitle;
	
	/** 搜索好友 */
	private Button btnSearchFriends;
	/** 寻找好友 */
	private Button btnFindFriends;
	/** tab */
	private TextView tvTabMyAttention;
	/** tab */
	private TextView tvTabMyFri;
	/** tab */
	private TextView tvTabMyFans;
	/** 游标 */
	private ImageView ivCursorMyAttention;
	/** 游标 */
	private ImageView ivCursorMyFri;
	/** 游标 */
	private ImageView ivCursorMyFans;
	
	/**
     * 目前loadMore的ID
     * key : every member type
     * value: bengin index
     */
    private HashMap<String, Integer> beginIndex;
	
	/** 记录当前的成员类型 */
	private String strMemberType;
	
	/**  当前是否是自己的页面 */
	private boolean bIsMe = false;
	
	/** ListView  */
	private ListView listFol;
	private ListView listFri;
	private ListView listFans;
	/**
	 * Account whose lists are shown, taken from the userId extra. It is -1 when the extra is
	 * absent; getMembersFromServer then replaces it with the stored user_id before the first
	 * request.
	 */
	private int userId;
	
	/** SharedPreferences  */
	private SharedPreferences settings;
	/**
	 * Application object; only logout writes to it here, blanking its token and user fields.
	 */
	private MyApplication app;
	
	 /** 提示view   */
    private RelativeLayout rlTips;
	
	/** 进度条  */
	private ProgressBar pdTips;
	
	/** 提示文字  */
	private TextView tvTipText;
	
	/** 接受从后台发送过来的消息  */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
	    public void handleMessage(Message msg) {
			// Each message carries its payload in obj. The three list codes carry a Bundle with
			// member_type and data, a follow result carries the User, and a timeout carries
			// nothing. The Handler was created with no Looper argument, so it uses the creating
			// thread's Looper (the main thread here), and all cases below may touch views.
			switch (msg.what) {
			// First load, sent by loadData. Worker threads turn an empty result into null, so a
			// null list here means the server returned nothing or the request failed.
			case WHAT_DID_LOAD_DATA:
				if(msg.obj == null){	
					break;
				}
				{
					
					Bundle bundle = (Bundle) msg.obj; 	
					String memberType = bundle.getString("member_type");
					ArrayList<User> objs = (ArrayList<User>) bundle.getSerializable("data");
					if(objs == null || null == memberType){
					
					    pdTips.setVisibility(View.INVISIBLE);
						// On null data the spinner hides, the tip text names the empty list for
						// this type and the matching adapter is emptied.
						if(memberType == FOLLOWERS){
							tvTipText.setText(getString(R.string.my_info_detail_attention_no_record));
							if(adapterFol != null){
								adapterFol.clear();
								adapterFol.notifyDataSetChanged();
							}
						}
						if(memberType == FRIENDS){
							tvTipText.setText(getString(R.string.my_info_detail_friends_no_record));
							if(adapterFri != null){
								adapterFri.clear();
								adapterFri.notifyDataSetChanged();
							}
						}
						if(memberType == FANS){
							tvTipText.setText(getString(R.string.my_info_detail_fans_no_record));
							if(adapterFans != null){
								adapterFans.clear();
								adapterFans.notifyDataSetChanged();
							}
						}
					
					}else{
						// Replaces the list contents with the first page.
						notiDataRefresh(objs, memberType);
					    rlTips.setVisibility(View.GONE);
					}	
                    // Re-evaluated after both branches, so the no-record label matches the adapter
                    // count.
                    setListNoRecord(memberType);
				
				}
				break;
			// Pull-to-refresh and lazy tab loads. A null list leaves the current rows in place,
			// and only the no-record label is re-checked.
			case WHAT_DID_REFRESH:
				if(msg.obj == null){	
					break;
				}
				{
					Bundle bundle = (Bundle) msg.obj; 	
					String memberType = bundle.getString("member_type");
					ArrayList<User> objs = (ArrayList<User>) bundle.getSerializable("data");
					if(objs == null || null == memberType){
					
					}else{
						notiDataRefresh(objs, memberType);
					}
					
                     setListNoRecord(memberType);
				}
				break;			
			// Load-more result. The offset advances by the page size only when rows came back, so
			// an empty reply leaves beginIndex unchanged and the next footer pull asks for the
			// same offset again. Example: offset 0, a pull requests begin 10, ten rows arrive, the
			// offset becomes 10 and the next pull requests begin 20.
			case WHAT_DID_MORE:
				if(msg.obj == null){	
					break;
				}
				{
					Bundle bundle = (Bundle) msg.obj; 	
					String memberType = bundle.getString("member_type");
					ArrayList<User> objs = (ArrayList<User>) bundle.getSerializable("data");
					if(objs == null || null == memberType){
					
					}else{
						beginIndex.put(memberType, beginIndex.get(memberType)+10);
						notiDataChanged(objs, memberType);
					}
					
				}
				break;
			// Sent by getMembersFromServer or followUserFromServer when the response is empty or
			// equals the timeout marker. The progress dialog opened by followUser is closed before
			// the timeout dialog appears.
			case CONNECTION_TIME_OUT:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				TimeoutErrorDialog.showTimeoutError(MyInfoDetailActivity.this);
				break;
			// arg1 is the followType sent to the server: 3 sets followed to 1 and 4 sets it to 0.
			// msg.obj is the User passed to followUser; when it came from getUser it is the list's
			// own element, so redrawing the adapter shows the change.
			case FOLLER_USER_SUCCESSFUL:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				{
					User f = (User) msg.obj;
					 f.getFollowed();
					
					 String tips = "";
					 if(msg.arg1 == 3){
						 tips = getString(R.string.attention_success);
						 f.setFollowed(1);
					 }
					 if(msg.arg1 == 4){
						 tips = getString(R.string.cancel_attention_success);
						 f.setFollowed(0);
					 }
					 
					  // Only the adapter of the tab selected when this message is handled is
					  // redrawn.
					  if(strMemberType == FOLLOWERS){
							adapterFol.notifyDataSetChanged();
					  }
					  if(strMemberType == FRIENDS){
							adapterFri.notifyDataSetChanged();
					  }
					  
					  if(strMemberType == FANS){
							adapterFans.notifyDataSetChanged();
					  }
					 Toast.makeText(MyInfoDetailActivity.this, tips, Toast.LENGTH_SHORT).show();
				}
		
				break;
			default:
				break;
			}	
			// Runs after every message, so the loading overlay shown by loadData or onPageSelected
			// is hidden once any reply, timeout or follow result arrives. This includes the
			// empty-list tip text set in the first case.
			if(rlTips.getVisibility() == View.VISIBLE){
				rlTips.setVisibility(View.GONE);
			}
		}	
	};
	
	
	/**
	 * initData must run first: initComponent wraps usersFol, usersFri and usersFans in adapters
	 * and reads userId and settings, and loadData reads strMemberType, beginIndex and the tip
	 * views that initData looks up. loadData reads strMemberType after initComponent returns, so
	 * whichever type is current then is the one loaded first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo_detail_activity);
		// 初始化数据
		initData();
		// 初始化组件
		initComponent();
		
		// 后台加载从服务器加载数据
		loadData();
	}

	/**
	 * 实现基类方法，当从后台返回到当前界面时自动调用
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

	}
	
	/**
	 * <p>
	 * describe:初始化数据 
	 */
	private void initData() {
		// Starts on the followers tab with offset 0 for every member type. refreshData resets an
		// offset to 0 and WHAT_DID_MORE advances it.
		strMemberType = FOLLOWERS;
		beginIndex = new HashMap<String, Integer>();
		beginIndex.put(FOLLOWERS, 0);
		beginIndex.put(FRIENDS, 0);
		beginIndex.put(FANS, 0);
		// Private settings store holding user_id and token. It is read for the own-page check, the
		// fallback user id and the follow request, and logout writes to it.
		settings = getSharedPreferences("settings",MODE_PRIVATE);
		app = (MyApplication)getApplication();
		userId = getIntent().getIntExtra("userId", -1);
		usersFol = new ArrayList<User>();
		usersFri = new ArrayList<User>();
		usersFans = new ArrayList<User>();
		// These tip views are looked up after setContentView in onCreate, because loadData shows
		// them right away.
		rlTips = (RelativeLayout)findViewById(R.id.rl_tips);
		tvTipText = (TextView)findViewById(R.id.pulldown_header_text);
		pdTips = (ProgressBar)findViewById(R.id.pulldown_header_loading);
	}

	/**
	 * <p>
	 * describe:初始化组件数据
	 */
	private void initComponent() {
		// Progress dialog shown by followUser; it is closed by a follow result, a timeout or a
		// refusal.
		dialog = new ProgressDialog(this);
		
		vpMyInfoDetail = (ViewPager) findViewById(R.id.vp_content);

		// view 列表
		mList = new ArrayList<View>();
		// The pager adapter keeps this same list object, so it serves the three pages added below
		// once it is attached.
		mAdapter = new MyInfoDetailAdapter(mList);
		// 返回
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// 标题
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// 寻找好友
		btnFindFriends = (Button) findViewById(R.id.btn_find_friends);
		btnFindFriends.setOnClickListener(this);
		// 搜索好友
		btnSearchFriends = (Button) findViewById(R.id.btn_search_friends);
		btnSearchFriends.setOnClickListener(this);
		// tab
		tvTabMyAttention = (TextView) findViewById(R.id.tv_my_attention);
		tvTabMyFri = (TextView) findViewById(R.id.tv_my_fri);
		tvTabMyFans = (TextView) findViewById(R.id.tv_my_fans);
		// cursor
		ivCursorMyAttention = (ImageView) findViewById(R.id.iv_my_attention_cursor);
		ivCursorMyFri = (ImageView) findViewById(R.id.iv_my_fri_cursor);
		ivCursorMyFans = (ImageView) findViewById(R.id.iv_my_fans_cursor);
		
		mList.clear();
		// 我的关注列表
		View view = getLayoutInflater().inflate(R.layout.myinfo_detail_fol, null);
		// 没记录时的文字描述
	    tvNoRecord0 = (TextView)view.findViewById(R.id.tv_fol_no_record);
	    // All three pages inflate the same layout, so their ids repeat. Each lookup goes through
	    // the page's own view to get that page's widgets.
	    tvNoRecord0.setText(getString(R.string.my_info_detail_no_attention));
		
		mPtrvFol = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
	
		listFol = (ListView) view.findViewById(R.id.list_fol);
		// The last constructor argument and setType use 1, 2, 3 for followers, friends and fans,
		// while the pager indexes for the same pages are 0, 1, 2.
		adapterFol = new UserAdapter(this, android.R.layout.simple_list_item_1,
				usersFol, listFol, 1);
		adapterFol.setType(1);
		adapterFol.setCallback(this);
		listFol.setAdapter(adapterFol);
		// The order of mList.add sets the pager index: followers 0, friends 1, fans 2. Tab clicks,
		// onPageSelected, getUser and getDialogStatus all rely on this order.
		mList.add(view);

		mPtrvFol
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// After a one-second delay, refreshData starts a background reload and the
						// header is completed at once; the rows are replaced later when
						// WHAT_DID_REFRESH arrives. refreshData acts on strMemberType, the visible
						// tab, rather than on this page directly.
						mPtrvFol.postDelayed(new Runnable() {

							@Override
							public void run() {

							refreshData();

								mPtrvFol.onHeaderRefreshComplete();
							}
						}, 1000);
					}
				});

		mPtrvFol.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Same delay pattern for load-more: the footer completes before the next page
				// arrives.
				mPtrvFol.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadMoreData();
						mPtrvFol.onFooterRefreshComplete();
					}
				}, 1000);

			}
		});

		// 朋友列表
		
		view = getLayoutInflater().inflate(R.layout.myinfo_detail_fol, null);
		// 没记录时的文字描述
		tvNoRecord1 = (TextView)view.findViewById(R.id.tv_fol_no_record);
		tvNoRecord1.setText(getString(R.string.my_info_detail_no_fri));
		mPtrvFri = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
	
		listFri = (ListView) view.findViewById(R.id.list_fol);
		adapterFri = new UserAdapter(this, android.R.layout.simple_list_item_1,
				usersFri, listFri, 2);
		adapterFri.setType(2);
		adapterFri.setCallback(this);
		listFri.setAdapter(adapterFri);
		mList.add(view);

		// Same wiring as the followers page; while this page is visible strMemberType is FRIENDS,
		// so the reloads target friends.
		mPtrvFri
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						mPtrvFri.postDelayed(new Runnable() {

							@Override
							public void run() {

                                 refreshData();

								mPtrvFri.onHeaderRefreshComplete();
							}
						}, 1000);
					}
				});

		mPtrvFri.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				mPtrvFri.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadMoreData();
						mPtrvFri.onFooterRefreshComplete();
					}
				}, 1000);

			}
		});

		// 粉丝列表

		view = getLayoutInflater().inflate(R.layout.myinfo_detail_fol, null);
		// 没记录时的文字描述
		tvNoRecord2 = (TextView)view.findViewById(R.id.tv_fol_no_record);
		tvNoRecord2.setText(getString(R.string.my_info_detail_no_fans));
		mPtrvFans = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
	
		listFans = (ListView) view.findViewById(R.id.list_fol);
		adapterFans = new UserAdapter(this, android.R.layout.simple_list_item_1,
				usersFans, listFans, 3);
		adapterFans.setType(3);
		adapterFans.setCallback(this);
		listFans.setAdapter(adapterFans);
		mList.add(view);

		// Same wiring again; strMemberType is FANS while this page is visible.
		mPtrvFans
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						mPtrvFans.postDelayed(new Runnable() {

							@Override
							public void run() {

                                 refreshData();

								mPtrvFans.onHeaderRefreshComplete();
							}
						}, 1000);
					}
				});

		mPtrvFans.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				mPtrvFans.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadMoreData();
						mPtrvFans.onFooterRefreshComplete();
					}
				}, 1000);

			}
		});
		
	listFol.setAdapter(adapterFol);
	// Attached only now, after all three pages are in mList, so the pager sees a count of three.
	vpMyInfoDetail.setAdapter(mAdapter);
	vpMyInfoDetail.setOnPageChangeListener(this);
	// 判断是不是自己
	if(String.valueOf(userId).equals(settings.getString("user_id", "-1"))){
		tvTabMyAttention.setText(getString(R.string.my_attention));
		tvTabMyFri.setText(getString(R.string.my_friends));
		tvTabMyFans.setText(getString(R.string.my_fans));
		// Each adapter's flag mirrors bIsMe.
		adapterFol.setFlag(true);
		adapterFri.setFlag(true);
		adapterFans.setFlag(true);
		bIsMe = true;
	}else{
		tvTabMyAttention.setText(getString(R.string.other_attention));
		tvTabMyFri.setText(getString(R.string.other_friends));
		tvTabMyFans.setText(getString(R.string.other_fans));
		adapterFol.setFlag(false);
		adapterFri.setFlag(false);
		adapterFans.setFlag(false);
		bIsMe = false;
	}

	
	// 关注
	tvTabMyAttention.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tab taps only move the pager; onPageSelected then restyles the tabs and loads data.
			vpMyInfoDetail.setCurrentItem(0);

		}
	});
	// 朋友
	tvTabMyFri.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			vpMyInfoDetail.setCurrentItem(1);

		}
	});
	// 粉丝
	tvTabMyFans.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			vpMyInfoDetail.setCurrentItem(2);

		}
	});
	
	// Optional start tab from the index extra: 1 opens friends, 2 opens fans, and any other value
	// stays on followers.
	int index = getIntent().getIntExtra("index", 0);
	switch (index) {
	case 1:
		vpMyInfoDetail.setCurrentItem(index);
		break;
	case 2:
		vpMyInfoDetail.setCurrentItem(index);
		break;
	default:
		break;			
	}
	
	// Row taps on all three lists go to onItemClick, which finds the list from the pager's current
	// page.
	listFol.setOnItemClickListener(this);
	listFri.setOnItemClickListener(this);
	listFans.setOnItemClickListener(this);
	if (bIsMe) {
		tvTitle.setText(getString(R.string.my_page_my_wine_friend));
	} else {
		tvTitle.setText(getString(R.string.he_page_my_wine_friend));
	}
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Find-friends and search start other screens and leave this one open; only back finishes
		// it.
		case R.id.btn_find_friends:
			//寻找好友
			Intent intent = new Intent(this,AddFriendsActivity.class);			
			startActivity(intent);	
			overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			break;
		case R.id.btn_search_friends:
            //搜索好友
			intent = new Intent(this,SearchUserAndWineActivity.class);	
			intent.putExtra("search_mode", 1);
			startActivity(intent);
			
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * 加载更多数据
	 */
	private void loadMoreData(){
		// Requests the page after the current offset: begin is beginIndex + 10, with size 10,
		// sort_type 1 and order_type 0. The offset itself is advanced only in the WHAT_DID_MORE
		// handler, once rows come back.
		Log.i(TAG, "on loadMoreData");
		// The type is captured before the thread starts, so a tab switch during the request still
		// delivers the result to the list that asked for it.
		final String memberType = strMemberType;
		new Thread(new Runnable() {

			@Override
			public void run() {

				ArrayList<User> objs = getMembersFromServer(beginIndex.get(memberType)+10, 10, 1, 0,memberType);
				
				if(objs != null){
					Log.i(TAG, "on loadMoreData objs size : " + objs.size());
				}
				
				// An empty page becomes null, so the handler treats it as no data.
				if(objs.size() ==0){
					objs = null;
				}
				
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				Bundle bundle = new Bundle();
				bundle.putString("member_type", memberType);
				bundle.putSerializable("data", objs);
				msg.obj = bundle;
				msg.sendToTarget();
			}

		}).start();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData(){
		// Reset on the main thread before the worker reads it. A refresh therefore fetches from
		// offset 0, and later load-more requests continue from there.
		beginIndex.put(strMemberType, 0);
		
		Log.i(TAG, "on refreshData");
		final String memberType = strMemberType;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the offset just reset, so this is the first page.
				ArrayList<User> objs = getMembersFromServer(beginIndex.get(memberType), 10, 1, 0,memberType);
				
				if(objs != null){
					Log.i(TAG, "on refreshData objs size : " + objs.size());
				}
				
				if(objs.size() ==0){
					objs = null;
				}
				
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				Bundle bundle = new Bundle();
				bundle.putString("member_type", memberType);
				bundle.putSerializable("data", objs);
				msg.obj = bundle;
				msg.sendToTarget();
			}
		}).start();

	}
	/**
	 * 后台开启线程加载数据
	 */
	private void loadData() {
		// Shows the loading overlay before the request; the handler hides it when any message
		// arrives.
		pdTips.setVisibility(View.VISIBLE);
		tvTipText.setText(getString(R.string.loading));
		rlTips.setVisibility(View.VISIBLE);
		
		Log.i(TAG, "on loadData");
		final String memberType = strMemberType;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// First page of the captured type at its stored offset, which is 0 from initData.
				ArrayList<User> objs = getMembersFromServer(beginIndex.get(memberType), 10, 1, 0,memberType);
				if(objs != null){
					Log.i(TAG, "on loadData objs size : " + objs.size());
				}		
				if(objs.size() ==0){
					objs = null;
				}
				
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				Bundle bundle = new Bundle();
				bundle.putString("member_type", memberType);
				bundle.putSerializable("data", objs);
				msg.obj = bundle;
				msg.sendToTarget();
				// Nothing waits on this thread: a refusal's dialog is shown on the main thread.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}


	/**
	 * <p>
	 * describe:加载更多数据后追加到对应列表
	 * </p>
	 * 
	 * @param objs
	 * @param memberType
	 */
	private void notiDataChanged(ArrayList<User> objs, String memberType) {
		// Appends the new page after the existing rows of the adapter matching memberType and
		// redraws it. A type matching none of the three leaves everything unchanged.
		if (memberType == FOLLOWERS && adapterFol != null) {
			for (User f : objs) {
				adapterFol.add(f);
			}
			adapterFol.notifyDataSetChanged();
		}

		if (memberType == FRIENDS && adapterFri != null) {
			for (User f : objs) {
				adapterFri.add(f);
			}

			adapterFri.notifyDataSetChanged();
		}
		if (memberType == FANS && adapterFans != null) {
			for (User f : objs) {
				adapterFans.add(f);
			}

			adapterFans.notifyDataSetChanged();
		}
	}

	/**
	 * <p>
	 * describe:刷新数据的时候进行回调
	 * </p>
	 * 
	 * @param objs
	 * @param memberType
	 */
	private synchronized void notiDataRefresh(ArrayList<User> objs, String memberType) {
		// Clears and refills the matching adapter, then shows that page's no-record label only if
		// the adapter ended up empty.
		if (memberType == FOLLOWERS) {
			adapterFol.clear();
			for (User f : objs) {
				adapterFol.add(f);
			}

			adapterFol.notifyDataSetChanged();
		 	if(adapterFol.getCount()==0){
	    		tvNoRecord0.setVisibility(View.VISIBLE);
	    	}else{
	    		tvNoRecord0.setVisibility(View.GONE);
	    	}
		  	Log.i("test3  adapterFol", adapterFol.getCount()+"..");
		}

		if (memberType == FRIENDS) {
			adapterFri.clear();
			for (User f : objs) {
				adapterFri.add(f);
			}

			adapterFri.notifyDataSetChanged();
		 	if(adapterFri.getCount()==0){
	    		tvNoRecord1.setVisibility(View.VISIBLE);
	    	}else{
	    		tvNoRecord1.setVisibility(View.GONE);
	    	}
		  	Log.i("test3  adapterFri", adapterFri.getCount()+"..");
		}
		if (memberType == FANS) {
			adapterFans.clear();
			for (User f : objs) {
				adapterFans.add(f);
			}

			adapterFans.notifyDataSetChanged();
		 	if(adapterFans.getCount()==0){
	    		tvNoRecord2.setVisibility(View.VISIBLE);
	    	}else{
	    		tvNoRecord2.setVisibility(View.GONE);
	    	}
		  	Log.i("test3 adapterFans", adapterFans.getCount()+"..");
		}
	}
	
	/**
	 * 列表为空时显示无记录提示
	 */
    private void setListNoRecord(String memberType){
    	// Toggles only the label for memberType; a null or unknown type changes nothing.
    	if (memberType == FOLLOWERS) {
    		if(adapterFol.getCount()==0){
        		tvNoRecord0.setVisibility(View.VISIBLE);
        	}else{
        		tvNoRecord0.setVisibility(View.GONE);
        	}
		}

		if (memberType == FRIENDS) {
			if(adapterFri.getCount()==0){
	    		tvNoRecord1.setVisibility(View.VISIBLE);
	    	}else{
	    		tvNoRecord1.setVisibility(View.GONE);
	    	}
		}
		if (memberType == FANS) {
			if(adapterFans.getCount()==0){
	    		tvNoRecord2.setVisibility(View.VISIBLE);
	    	}else{
	    		tvNoRecord2.setVisibility(View.GONE);
	    	}
		}
    }



	/**
	 * <p>
	 * describe: 从服务器获取成员
	 * </p>
	 * 
	 * @param beginIndex
	 * @param pageNum
	 * @param sortType
	 * @param order
	 * @param memberType
	 * @return
	 */
	private ArrayList<User> getMembersFromServer(int beginIndex, int pageNum,int sortType, int order,String memberType) {
		// Falls back to the signed-in account: -1 is replaced by the stored user_id, and the field
		// keeps the new value for later calls. Integer.valueOf throws NumberFormatException if the
		// stored text is not a number.
		if(userId == -1){
			userId =Integer.valueOf(settings.getString("user_id", "-1"));
		}
		
		// Stays empty on a timeout, a parse failure or a refused request. Callers get this empty
		// list unless the request succeeds, in which case they get whatever getMembers returns.
		ArrayList<User> messages = new ArrayList<User>();
		// GET request carrying the paging arguments, the viewed user id and the member type as
		// query parameters; the second argument is passed as an empty string.
		String response = HttpUrlConnectionUtils.get(
				"https://api3.service.example/rest/index.php?ac=getMemberListByUser&begin_index="
						+ beginIndex + "&page_num=" + pageNum + "&sort_type="
						+ sortType+ "&order_type="+order+"&user_id="+userId+"&member_type="+memberType, "");
		// An empty body or the connection_timed_out marker is reported to the handler as a timeout
		// instead of being parsed.
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				final UserStruct struct = mapper.readValue(response,UserStruct.class);
				// Boolean.valueOf is true only for the text "true" in any letter case; anything
				// else, including null, counts as a refusal.
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					messages = struct.getMembers();		
				} else {
					// Refusal dialog built on the worker thread. When checkToken matches, it shows
					// the fixed tip text and pressing OK opens LoginActivity; otherwise it shows
					// the server's error description.
					final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
					if (checkToken(struct.getError_code())) {
						builder.setTitle(R.string.tip_title);
						builder.setMessage(R.string.tip_content);
					} else {
						builder.setTitle(getString(R.string.tip_title));
						builder.setMessage("" + struct.getError_des());
					}
					builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (checkToken(struct.getError_code())) {
								Intent intent = new Intent(MyInfoDetailActivity.this,LoginActivity.class);
								startActivity(intent);
							}
							
						}
					});
					// The list loads on a worker thread; the dialog is shown on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							builder.create().show();
						}
					});
				}
			} catch (JsonParseException e) {
				// Parse errors are only printed, and the method then returns the empty list.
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
	
	/**
	 * <p>describe: 产生用户关注
	 * </p>
	 * @param user
	 * @param followType
	 * @return
	 */

	private BaseStruct followUserFromServer(User user,int followType) {
		// The outcome goes to mUIHandler and the dialogs; this local stays null and the caller
		// does not use the return value.
		BaseStruct baseStruct = null;
		// Session token from settings, empty if none is stored. It is sent as a query parameter
		// together with the target user id and followType.
		String token = settings.getString("token", "");
		String response = HttpUrlConnectionUtils
				.get("https://api3.service.example/rest/index.php?ac=followUser&user_id="
						+ user.getUser_id()
						+ "&action_type=" + followType+"&token="+token, "");
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				final BaseStruct struct = mapper.readValue(response,
						BaseStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					// On success the handler receives followType in arg1 and the same User object
					// in obj, so it can flip that user's followed value.
					Message msg = mUIHandler.obtainMessage(FOLLER_USER_SUCCESSFUL);
					msg.arg1 = followType;
					msg.obj = user;
					msg.sendToTarget();
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
					if (checkToken(struct.getError_code())) {
						builder.setTitle(R.string.tip_title);
						builder.setMessage(R.string.tip_content);
					} else {
						builder.setTitle(R.string.tip_title);
						builder.setMessage("" + struct.getError_des());
					}
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (checkToken(struct.getError_code())) {
								Intent intent = new Intent(MyInfoDetailActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						}
					});
					runOnUiThread(new Runnable() {
						public void run() {
							builder.create().show();
						}
					});
					// On a refusal the progress dialog is closed here, since no
					// FOLLER_USER_SUCCESSFUL message will arrive to close it.
					if(dialog.isShowing()){
						dialog.dismiss();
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
			// Timeout path: the handler closes the progress dialog and shows the timeout dialog.
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}

		return baseStruct;
	}

	/**
	 * Called by UserAdapter rows through FollowUserCallback, and by the rise-up dialog with 3 to
	 * follow or 4 to unfollow. The progress dialog is shown on the main thread, then the request
	 * is sent from a new thread.
	 */
	@Override
	public void followUser(final User user,final int followType) {
		dialog.setMessage(getString(R.string.be_submitting_data));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				MyInfoDetailActivity.this.followUserFromServer(user, followType);
				// Nothing waits on this thread: a refusal's dialog is shown on the main thread.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
		
	}
	
	/**
	 * <p>describe: 产生用户关注
	 * </p>
	 * @param user
	 * @param followType
	 */

	private void followUser1(final User user,final int followType) {
		// Same steps as followUser.
		dialog.setMessage(getString(R.string.be_submitting_data));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				MyInfoDetailActivity.this.followUserFromServer(user, followType);
				// Nothing waits on this thread: a refusal's dialog is shown on the main thread.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * <p>
	 * describe: 根据错误码判断当前token是否失效
	 * </p>
	 * @param errorCode
	 * @return true 失效
	 */
	private boolean checkToken(String errorCode){
		// Compares the server error code with one fixed code. Both refusal dialogs use a match to
		// choose the fixed tip text and to open LoginActivity on OK.
		return errorCode.equals("GB2900520");
	}
	
	/**
	 * <p>
	 * describe: 注销登录
	 * </p>
	 */
	private void logout(){
		// Clears the token in settings first with a synchronous commit, then blanks the token,
		// user and user info held by the application object.
		SharedPreferences.Editor editor = settings.edit();
	    String token = "";
		editor.putString("token", token);
		editor.commit();
		app.setToken(token);
		app.setUser(null);
		app.setUserInfo(null);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases each adapter, then empties the three user lists.
		if(adapterFol != null){
			adapterFol.recycle();
		}
		if(adapterFri != null){
			adapterFri.recycle();
		}
		if(adapterFans != null){
			adapterFans.recycle();
		}
		
		if(usersFol != null){
			usersFol.clear();
		}
		
		if(usersFri != null){
			usersFri.clear();
		}
		
		if(usersFans != null){
			usersFans.clear();
		}
		
		// Removes only messages already queued; a worker thread that finishes later still posts to
		// this handler.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA);
			mUIHandler.removeMessages(WHAT_DID_REFRESH);
			mUIHandler.removeMessages(WHAT_DID_MORE);
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(FOLLER_USER_SUCCESSFUL);
		}
		System.gc();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

		
	}

	@Override
	public void onPageSelected(int index) {
		// Restyles the tabs, then sets strMemberType and loads the page only while that tab's
		// users list is empty, so revisiting a filled tab sends no request.
		resetTabStatus(index);
		switch (index) {
		case 0:
			strMemberType = FOLLOWERS;
			
			// Shows the loading overlay and hides the no-record label while the first request for
			// this tab is in flight.
			if(usersFol.size() == 0){
				pdTips.setVisibility(View.VISIBLE);
				tvTipText.setText(getString(R.string.loading));
				rlTips.setVisibility(View.VISIBLE);
				tvNoRecord0.setVisibility(View.GONE);
			    refreshData();
            }
			Log.i("test2 1111111", "cccccccccc");
			break;
		case 1:
			strMemberType = FRIENDS;
			if(usersFri.size() == 0){
				pdTips.setVisibility(View.VISIBLE);
				tvTipText.setText(getString(R.string.loading));
				rlTips.setVisibility(View.VISIBLE);
				tvNoRecord1.setVisibility(View.GONE);
			    refreshData();
            }
			break;
		case 2:
			strMemberType = FANS;
			if(usersFans.size() == 0){
				pdTips.setVisibility(View.VISIBLE);
				tvTipText.setText(getString(R.string.loading));
				rlTips.setVisibility(View.VISIBLE);
				tvNoRecord2.setVisibility(View.GONE);
			    refreshData();
            }
			break;
		default:
			break;			
		}
      
	}
    /**
     * <p>describe:重制tab状态样式
     * </p>
     * @param index
     */	
	private void resetTabStatus(int index){
	// The selected tab gets the highlight color and text size 20, becomes unclickable and shows
	// its cursor. The other two get the plain color and size 16, become clickable and hide their
	// cursors.
	switch (index) {
		case 0:
			tvTabMyAttention.setTextColor((Color.parseColor("#ff6551")));
			tvTabMyAttention.setTextSize(20);
			tvTabMyAttention.setClickable(false);
			ivCursorMyAttention.setVisibility(View.VISIBLE);					
			tvTabMyFri.setTextColor((Color.parseColor("#535353")));
			tvTabMyFri.setTextSize(16);
			tvTabMyFri.setClickable(true);
			ivCursorMyFri.setVisibility(View.GONE);
			tvTabMyFans.setTextColor((Color.parseColor("#535353")));
			tvTabMyFans.setTextSize(16);
			tvTabMyFans.setClickable(true);
			ivCursorMyFans.setVisibility(View.GONE);
			break;
		case 1:
			tvTabMyAttention.setTextColor(Color.parseColor("#535353"));
			tvTabMyAttention.setTextSize(16);
			tvTabMyAttention.setClickable(true);
			ivCursorMyAttention.setVisibility(View.GONE);					
			tvTabMyFri.setTextColor(Color.parseColor("#ff6551"));
			tvTabMyFri.setTextSize(20);
			tvTabMyFri.setClickable(false);
			ivCursorMyFri.setVisibility(View.VISIBLE);
			tvTabMyFans.setTextColor(Color.parseColor("#535353"));
			tvTabMyFans.setTextSize(16);
			tvTabMyFans.setClickable(true);
			ivCursorMyFans.setVisibility(View.GONE);
			break;
		case 2:
			tvTabMyAttention.setTextColor(Color.parseColor("#535353"));
			tvTabMyAttention.setTextSize(16);
			tvTabMyAttention.setClickable(true);
			ivCursorMyAttention.setVisibility(View.GONE);					
			tvTabMyFri.setTextColor(Color.parseColor("#535353"));
			tvTabMyFri.setTextSize(16);
			tvTabMyFri.setClickable(true);
			ivCursorMyFri.setVisibility(View.GONE);
			tvTabMyFans.setTextColor(Color.parseColor("#ff6551"));
			tvTabMyFans.setTextSize(20);
			tvTabMyFans.setClickable(false);
			ivCursorMyFans.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Serves the three prebuilt page views directly. instantiateItem adds the stored view to the
	 * container and returns it as the key, isViewFromObject matches it by identity, and
	 * destroyItem only detaches it, so page widgets and their adapters last as long as the
	 * activity.
	 */
	private class MyInfoDetailAdapter extends PagerAdapter {
		private List<View> mList;

		public MyInfoDetailAdapter(ArrayList<View> list) {
			mList = list;

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mList.get(position));

			return mList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}
	}
	/**
	 * <p>describe: 底部弹出dialog
	 * </p>
	 * 
	 */
	private Dialog getRiseUpDialog(Context context, final int type,final int position) {
		// Builds a full-width dialog at the bottom of the screen for one row. type is the pager
		// index and position is the row, and each button looks the user up with getUser when
		// pressed. The dialog is shown before its buttons are found and configured.
		Log.i("getrise", "getrise");
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_attention_or_cancel_attention);
		Window window = dialog.getWindow();

		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.rise_up); // 添加动画

		dialog.show();
		Button btnUserInfo = (Button) dialog.findViewById(R.id.btn_user_info);
		btnUserInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MyInfoDetailActivity.this, UserInfoActivity.class);
				// The info screen receives the User under the other key; the two letter screens
				// below receive it under user.
				intent.putExtra("other",getUser(type,position));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,R.anim.slide_rigth_to_left_out);
			}
		});
		
		Button btnAskAttention = (Button) dialog
				.findViewById(R.id.btn_ask_for_attention);
		btnAskAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MyInfoDetailActivity.this,WritePrivateLetter.class);
				intent.putExtra("user",getUser(type,position));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,R.anim.slide_rigth_to_left_out);
			}
		});
		Button btnSendLetter = (Button) dialog.findViewById(R.id.btn_send_letter);
		btnSendLetter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MyInfoDetailActivity.this,PrivateDetailActivity.class);
				intent.putExtra("user",getUser(type,position));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,R.anim.slide_rigth_to_left_out);
			}
		});
		Button btnAttention = (Button) dialog.findViewById(R.id.btn_attention);
		btnAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 3 and 4 are the followType values the server receives and the handler uses to
				// set followed to 1 or 0.
				followUser(getUser(type,position), 3);
			}
		});

		Button btnCancelAttention = (Button) dialog
				.findViewById(R.id.btn_cancel_attention);
		btnCancelAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				followUser(getUser(type,position), 4);
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	
		// status comes from getDialogStatus. 1 and 4 show only cancel-follow, 2 shows
		// ask-for-attention plus cancel-follow, 3 shows only send-letter, 5 shows only follow, and
		// 0 keeps the layout's defaults. The user-info and cancel buttons are never hidden here.
		int status = getDialogStatus(type,position);
		switch (status) {
		case 1:
			//我的关注 取消关注
			btnAskAttention.setVisibility(View.GONE);
			btnSendLetter.setVisibility(View.GONE);
			btnAttention.setVisibility(View.GONE);
			btnCancelAttention.setVisibility(View.VISIBLE);
			break;
		case 2:
			//我的粉丝 回粉
			btnAskAttention.setVisibility(View.VISIBLE);
			btnSendLetter.setVisibility(View.GONE);
			btnAttention.setVisibility(View.GONE);
			btnCancelAttention.setVisibility(View.VISIBLE);
			break;
		case 3:
			//我的朋友 发私信
			btnAskAttention.setVisibility(View.GONE);
			btnSendLetter.setVisibility(View.VISIBLE);
			btnAttention.setVisibility(View.GONE);
			btnCancelAttention.setVisibility(View.GONE);
			break;
		case 4:
			//我的粉丝 取消关注
			btnAskAttention.setVisibility(View.GONE);
			btnSendLetter.setVisibility(View.GONE);
			btnAttention.setVisibility(View.GONE);
			btnCancelAttention.setVisibility(View.VISIBLE);
			break;
		case 5:
			//关注
			btnAskAttention.setVisibility(View.GONE);
			btnSendLetter.setVisibility(View.GONE);
			btnAttention.setVisibility(View.VISIBLE);
			btnCancelAttention.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		

		return dialog;
	}

	/**
	 * <p>describe:根据相关索引得到相应的user，取不到时user id为-1
	 * </p>
	 * @param type
	 * @param position
	 * @return
	 */
	private User getUser(int type, int position) {
		// Returns the list element itself, so changes made to it show in that list. An
		// out-of-range position throws inside the try and yields a fresh User with id -1; an
		// unknown type returns a fresh User whose id is not set here.
		User f = new User();
		switch (type) {
		case 0:
			try {
				if(usersFol != null && usersFol.get(position) != null){
					f = usersFol.get(position);
				}
			} catch (Exception e) {
				f.setUser_id(-1);
			}		
			break;
		case 1:
			try {
				if(usersFri != null && usersFri.get(position) != null){
					f = usersFri.get(position);
				}
			} catch (Exception e) {
				f.setUser_id(-1);
			}
			break;
		case 2:
			try {
				if(usersFans != null && usersFans.get(position) != null){
					f = usersFans.get(position);
				}
			} catch (Exception e) {
				f.setUser_id(-1);
			}
			break;
		default:
			break;
		}
		return f;
	}
	
	/**
	 * <p>describe:根据相关索引得到相应user的dialog的类型
	 * </p>
	 * @param type
	 * @param position
	 * @return
	 */
	private int getDialogStatus(int type, int position) {
		// type is the pager index. Example: on the fans page (2), a user whose followed value is 1
		// gives 4 and any other value gives 5. On the followers page, getBefollowed()==1 gives 1,
		// otherwise 2; the friends page always gives 3.
		int DialogType = 0;//1 我的关注 取消关注  2 我的粉丝  回粉  3 我的朋友 发私信 4 我的粉丝 取消关注 5 关注
		User f = getUser(type,position);
		switch (type) {
		case 0:
			if(f.getBefollowed()==1){
				DialogType = 1;
			}else{
				DialogType = 2;
			}
			break;
		case 1:
			DialogType = 3;
			break;
		case 2:
			if(f.getFollowed()==1){
				DialogType = 4;
			}else{
				DialogType = 5;
			}
			break;
		default:
			break;
		}
		return DialogType;				
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("test2 zzzzzzzzzzzzzzzz", vpMyInfoDetail.getCurrentItem()+"");
		  // Both lookups use the pager's current page as the list type, so the tapped position is
		  // read from the visible list.
		  int type = getDialogStatus(vpMyInfoDetail.getCurrentItem(), position);
		  User user = getUser(vpMyInfoDetail.getCurrentItem(),position);
		  // Rows whose lookup fell back to id -1 are ignored. On the viewer's own page the dialog
		  // status is passed as type; on another user's page only the user is sent.
		  if(user !=null && user.getUser_id() != -1){
			 if(bIsMe){	 
					 Intent intent = new Intent(this, UserInfoActivity.class);
					 intent.putExtra("other", user);
					 intent.putExtra("type", type);
					 startActivity(intent);
			 
			 }else{
				 Intent intent = new Intent(this, UserInfoActivity.class);
				 intent.putExtra("other", user);
				 startActivity(intent);
			 }
		  }
	}
}
