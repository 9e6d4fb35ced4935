/*
 * Shows one party to its creator: a header with the party's details sits above a pull-to-refresh
 * list of participants, and the screen offers delete, edit and per-participant join checks.
 * onCreate runs initData, initView, bindData and loadData in that order. The event comes from the
 * launching Intent's "event_detail" extra, the header is filled from it, and then the first page
 * of joins is fetched. Each network call (join list, join check, delete) runs on a new Thread,
 * reads the token from the "settings" preferences, and reports back only by posting a coded
 * message to mUIHandler. After setup, only the handler changes mEventJoinList and the views, on
 * the main thread.
 */
package com.fenbenex.ui.party;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.R;
import com.fenbenex.adapter.PartyManagementAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.EventDetailJoinListStruct;
import com.fenbenex.bean.EventJoin;
import com.fenbenex.bean.JoinCheckStruct;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.view.MyCustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class PartyManagementActivity extends BaseActivity implements View.OnClickListener,PartyManagementAdapter.JoinCheckListener,PullToRefreshBase.OnRefreshListener<ListView>{
	
	private static final String TAG = "PartyManagementActivity";
	
	/**
	 * Message codes for mUIHandler; each worker thread posts exactly one of these per request to
	 * report its outcome.
	 */
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 2;
	private static final int LOAD_DATA_ERROR = 3;
	private static final int LOAD_DATA_SUCCESS = 4;
	private static final int LOAD_MORE_DATA_SUCCESS = 5;
	private static final int LOAD_JOIN_LIST_SUCCESS = 6;
	private static final int JOIN_CHECK_SUCCESS = 7;
	private static final int ACTION_DELETE_SUCCESS = 8;
	
	/**
	 * Page size sent as get_num on every join-list request, both for refresh and for load-more.
	 */
	private static final int GET_JOIN_LIST_NUM = 20;//获取参加的列表数量
	
	/**
	 * Request code for EditPartyActivity; onActivityResult acts only when it sees this code
	 * together with RESULT_OK.
	 */
	public static final int REQUEST_CODE_EDIT = 20;
	
	private Button btnBack;
	private TextView tvPartyName;
	private TextView tvPartyTime;
	private TextView tvPartyLocation;
	private TextView tvPartyPayment;
	private TextView tvPartyWithWine;
	private LinearLayout llPartyDelete;
	private TextView tvPartyDelete;
	private LinearLayout llPartyEdit;
	private TextView tvPartyEdit;
	private LinearLayout llLoading;
	private TextView tvDeleteTip;
	private TextView tvJoinNum;
	private TextView tvPartyAddressMark;
	
	private PullToRefreshListView ptrvPartyManagement;
	private PartyManagementAdapter mAdapter;
	
	/**
	 * Null when the launching Intent has no "event_detail" extra, which is why nearly every method
	 * checks it before use.
	 */
	private EventDetail mEventDetail;
	
	/**
	 * The same list instance is handed to the adapter and is never reassigned, so in-place changes
	 * appear after notifyDataSetChanged.
	 */
	private ArrayList<EventJoin> mEventJoinList;
	
	private ProgressDialog mProgressDialog;
	
	private SharedPreferences mSettings;
	private InputMethodManager imm;
	private MyCustomDialog mDialog;
	
	private DisplayImageOptions mDisOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must come first because it builds the adapter that initView attaches; bindData
		// needs the header views found by initView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_management);
		initData();
		initView();
		bindData();
		loadData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void initData(){
		
		//加载对话框
		mProgressDialog = new ProgressDialog(PartyManagementActivity.this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mSettings = getSharedPreferences("settings",Activity.MODE_PRIVATE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//取得Event详细信息
		mEventDetail = (EventDetail) getIntent().getSerializableExtra("event_detail");
		
		//Event参加者列表
		mEventJoinList = new ArrayList<EventJoin>();
		
		mDisOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_loading_default)
		.showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The adapter shares mEventJoinList itself, not a copy, so the handler's edits to that
		// list are what the adapter shows.
		mAdapter = new PartyManagementAdapter(this,mEventJoinList,mDisOptions);
		if(mEventDetail!=null&&mEventDetail.getCreater()!=null){
			// Concatenating with "" turns the creator's user id into the String the adapter setter
			// takes.
			mAdapter.setCreaterId(mEventDetail.getCreater().getUser_id()+"");
		}
		// The adapter calls back into onJoinCheck with the row position when a join is checked.
		mAdapter.setJoinCheckListener(this);
	}
	
	private void initView(){
		btnBack = (Button) findViewById(R.id.btn_back);
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		ptrvPartyManagement = (PullToRefreshListView) findViewById(R.id.ptrv_party_management);
		// Inflated without a parent because it becomes a ListView header below, so the party
		// details scroll with the participant list.
		View headView = LayoutInflater.from(this).inflate(R.layout.head_of_party_management, null);
		tvPartyName = (TextView) headView.findViewById(R.id.tv_party_name);
		tvPartyTime = (TextView) headView.findViewById(R.id.tv_party_time);
		tvPartyAddressMark = (TextView) headView.findViewById(R.id.tv_party_address_mark);
		tvPartyLocation = (TextView) headView.findViewById(R.id.tv_party_location);
		tvPartyPayment = (TextView) headView.findViewById(R.id.tv_party_payment);
		tvPartyWithWine = (TextView) headView.findViewById(R.id.tv_party_with_wine);
		llPartyDelete = (LinearLayout) headView.findViewById(R.id.ll_delete);
		llPartyEdit = (LinearLayout) headView.findViewById(R.id.ll_edit);
		tvPartyDelete = (TextView) headView.findViewById(R.id.tv_delete);
		tvPartyEdit = (TextView) headView.findViewById(R.id.tv_edit);
		tvDeleteTip = (TextView) headView.findViewById(R.id.tv_tip_1);
		tvJoinNum = (TextView) headView.findViewById(R.id.tv_join_num);
		
		// The header is added before setAdapter, since ListView on older platform versions rejects
		// headers added after an adapter is set.
		ptrvPartyManagement.getRefreshableView().addHeaderView(headView);
		ptrvPartyManagement.getRefreshableView().setAdapter(mAdapter);
		// This activity gets both gestures: pull-down reloads the first page and pull-up appends
		// the next one.
		ptrvPartyManagement.setOnRefreshListener(this);
		
		btnBack.setOnClickListener(this);
		llPartyDelete.setOnClickListener(this);
		llPartyEdit.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled edit leaves this screen open with its current
		// data.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_EDIT:
				//活动详情
				if(data!=null&&data.getSerializableExtra("event_detail")!=null){
					mEventDetail = (EventDetail) data.getSerializableExtra("event_detail");
					Intent intent = new Intent();
					intent.putExtra("event_detail", mEventDetail);
					setResult(RESULT_OK, intent);
					PartyManagementActivity.this.finish();
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void bindData(){
		
		if(mEventDetail!=null){
			tvPartyName.setText(mEventDetail.getSubject()+"");
			// The start time is converted to a Long and formatted by DateUtils for display.
			tvPartyTime.setText(DateUtils.getPartyTimeFromTimeMillis(Long.valueOf(mEventDetail.getStart_time())));
			
			// The location is shown only for a non-empty address, with the distance appended after
			// a comma, as in "address,distance".
			if(mEventDetail.getAddress()!=null&&!mEventDetail.getAddress().equals("")){
				tvPartyLocation.setText(mEventDetail.getAddress()+","+mEventDetail.getDistance());
			}
			
			// A non-empty address mark is preferred. It turns blue and clickable only when dp_info
			// has a non-empty business_url; otherwise, and in the address_short fallback, it is
			// grey and not clickable.
			if (mEventDetail.getAddress_mark() != null && !mEventDetail.getAddress_mark().equals("")) {
				tvPartyAddressMark.setText(mEventDetail.getAddress_mark());
				if(mEventDetail.getDp_info()!=null&&mEventDetail.getDp_info().getBusiness_url()!=null&&!mEventDetail.getDp_info().getBusiness_url().equals("")){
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
			
			// Payment codes 1 to 4 and 99 each map to a string; any other value leaves the
			// layout's default text.
			if (mEventDetail.getPayment_type() == 1) {
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_1));
			} else if (mEventDetail.getPayment_type() == 2) {
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_2));
			} else if (mEventDetail.getPayment_type() == 3) {
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_3));
			} else if (mEventDetail.getPayment_type() == 4) {
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_4));
			} else if (mEventDetail.getPayment_type() == 99) {
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_5));
			}
			
			// The bring_wine values 0, 1 and 2 map to with_wine_style_2, _1 and _3 respectively;
			// other values leave the text unchanged.
			if (mEventDetail.getBring_wine() == 0) {
				tvPartyWithWine.setText(getString(R.string.with_wine_style_2));
			} else if (mEventDetail.getBring_wine() == 1) {
				tvPartyWithWine.setText(getString(R.string.with_wine_style_1));
			} else if (mEventDetail.getBring_wine() == 2) {
				tvPartyWithWine.setText(getString(R.string.with_wine_style_3));
			}
			
			// The shown count is join_num minus one, clamped at zero: join_num 5 shows 4, and
			// join_num 0 shows 0 rather than -1.
			int joinNum = mEventDetail.getJoin_num();
			if(joinNum-1>=0){
				tvJoinNum.setText((joinNum-1)+"");
			}else {
				tvJoinNum.setText("0");
			}
		}
	}
	
	private void loadData(){
		// Without a non-empty event id no request is made, so the list stays empty.
		if(mEventDetail!=null&&mEventDetail.getId()!=null&&!mEventDetail.getId().equals("")){
			getEventDetailJoinListFromServer(true, mEventDetail.getId());
		}
	}
	
	private void getEventDetailJoinListFromServer(final boolean refresh,final String eventId){
		if(eventId!=null&&!eventId.equals("")){
			// Paging bounds are used only for load-more with a non-empty list; a refresh or an
			// empty list sends "0" for both. They are read on the calling thread before the worker
			// starts, so the worker never touches the list.
			final boolean hasList = !refresh&&mEventJoinList!=null&&mEventJoinList.size()!=0;
			final String minId = hasList ? mEventJoinList.get(0).getId() : "0";
			// Example: with loaded join ids "12" through "40", a load-more request sends
			// small_id=12 and big_id=40.
			final String maxId = hasList ? mEventJoinList.get(mEventJoinList.size()-1).getId() : "0";
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					// The token is read inside the worker; an absent token becomes an empty string
					// in the URL.
					String token = mSettings.getString("token", "");
					String url = "https://api3.party-service.example/rest/index.php?ac=event_join_list&event_id="+eventId+"&small_id="+minId+"&big_id="+maxId+"&get_num="+GET_JOIN_LIST_NUM+"&token="+token;
					String result = HttpUrlConnectionUtils.get(url, "");
					// HttpUrlConnectionUtils.get signals a timeout with "connection_timed_out"; an
					// empty body is handled the same way and only stops the refresh indicators.
					if(result.equals("connection_timed_out")||"".equals(result)){
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}else{
						ObjectMapper mapper = new ObjectMapper();
						EventDetailJoinListStruct struct;
						try {
							struct = mapper.readValue(result, EventDetailJoinListStruct.class);
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg;
							if(success){
								// The refresh flag picks the message code, which is how the
								// handler knows whether to replace the list or append to it.
								if(refresh){
									msg = mUIHandler.obtainMessage(LOAD_JOIN_LIST_SUCCESS);
									msg.obj = struct.getJoin_list();
								}else{
									msg = mUIHandler.obtainMessage(LOAD_MORE_DATA_SUCCESS);
									msg.obj = struct.getJoin_list();
								}
							}else{
								// A server-reported failure posts LOAD_DATA_ERROR with no payload,
								// so no dialog is shown; only the refresh indicators stop.
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							}
							msg.sendToTarget();
						} catch (Exception e) {
							// A parse failure is reported the same way as a server failure.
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
	 * 更新删除状态
	 */
	private void updateDeleteStatus(){
		
		// With more than one join, delete is locked: the background changes, the view is
		// unclickable, the disabled icon shows and a tip explains why. With 0 or 1 join it is
		// enabled. This runs only after a full refresh, and after initView, because
		// setOnClickListener there makes the view clickable again.
		if(mEventJoinList!=null&&mEventJoinList.size()>1){
			llPartyDelete.setBackgroundResource(R.drawable.shape_join_party_edt_bg);
			llPartyDelete.setClickable(false);
			tvPartyDelete.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_delete_party_unable), null, null, null);
			tvDeleteTip.setText(getString(R.string.party_management_delete_tip));
		}else{
			llPartyDelete.setBackgroundResource(R.drawable.shape_join_party_edt_bg_selector);
			llPartyDelete.setClickable(true);
			tvPartyDelete.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_delete_party_nor), null, null, null);
			tvDeleteTip.setText(getString(R.string.party_management_delete_tip_1));
		}
		
	}
	
	private int indexOfJoin(String joinId){
		// The null check sits in the loop condition, so a null id returns -1 without scanning.
		for(int i=0;joinId!=null&&i<mEventJoinList.size();i++){
			// A match is by join id rather than position, because the list may have been refreshed
			// between a request and its reply.
			if(joinId.equals(mEventJoinList.get(i).getId())){
				return i;
			}
		}
		return -1;
	}
	
	private void joinCheck(final int position){
		// The join id is captured on the main thread before the worker starts; it identifies the
		// row when the reply arrives.
		final String joinId = mEventJoinList.get(position).getId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				String url = "https://api3.party-service.example/rest/index.php?ac=event_join_check&token="+token+"&event_join_id="+joinId;
				String result = HttpUrlConnectionUtils.get(url, "");
				if(result.equals("connection_timed_out")||"".equals(result)){
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}else{
					ObjectMapper mapper = new ObjectMapper();
					JoinCheckStruct struct;
					try {
						struct = mapper.readValue(result, JoinCheckStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg;
						if(success){
							msg = mUIHandler.obtainMessage(JOIN_CHECK_SUCCESS);
							msg.obj = struct.getJoin_detail();
							// The position goes along in arg1, but the handler finds the row again
							// through the "join_id" bundle entry.
							msg.arg1 = position;
							msg.getData().putString("join_id", joinId);
						}else{
							msg = mUIHandler.obtainMessage(ERRORS);
							// The failure struct is attached so the handler can show its message
							// through MyDialog.showInfoDialog.
							msg.obj = struct;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						// A parse failure here posts LOAD_DATA_ERROR, which only stops indicators
						// and dismisses the progress dialog.
						Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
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
			PartyManagementActivity.this.finish();
			break;
			//位置
		case R.id.tv_party_location:
			// Passes the event's latitude, longitude and address to LocationDetailActivity; the
			// address has "" appended so the extra is a String.
			if(mEventDetail!=null){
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
		case R.id.ll_delete:
			// Deletion waits for confirmation in showDelDailog; nothing is sent until the user
			// presses OK.
			showDelDailog(getString(R.string.tip_title),getString(R.string.delete_or_not));
			break;
		case R.id.ll_edit:
			String strtoken = mSettings.getString("token", "");
			boolean tokenExpired = mSettings.getBoolean("token_expired", false);
			// Editing needs a non-empty token that is not flagged expired. Otherwise LoginActivity
			// opens, not for a result, so the user must tap edit again after logging in.
			if (strtoken.equals("") || tokenExpired) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}else {
				Intent intent = new Intent(this, EditPartyActivity.class);
				intent.putExtra("event_detail", mEventDetail);
				// Started for a result so an edited event returns through onActivityResult under
				// REQUEST_CODE_EDIT.
				startActivityForResult(intent, REQUEST_CODE_EDIT);
				overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onJoinCheck(int position) {
		// The progress dialog blocks the screen until the handler dismisses it after whatever
		// message the join check posts.
		mProgressDialog.setMessage(getString(R.string.waiting));
		mProgressDialog.show();
		joinCheck(position);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reloads the first page; the same id check as loadData guards it.
		if(mEventDetail!=null&&mEventDetail.getId()!=null&&!mEventDetail.getId().equals("")){
			getEventDetailJoinListFromServer(true, mEventDetail.getId());
		}
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(mEventDetail!=null&&mEventDetail.getId()!=null&&!mEventDetail.getId().equals("")){
			// The false flag makes the request use the current first and last join ids as bounds
			// and append the results.
			getEventDetailJoinListFromServer(false, mEventDetail.getId());
		}
	}
	
	/**
	 * Created with no Looper argument during activity construction, so it runs on the main thread
	 * and may touch views and the shared list.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERRORS:
				// Stops both indicators and shows the server's message only when a struct came
				// along; errors from the cast or dialog are ignored.
				ptrvPartyManagement.onPullDownRefreshComplete();
				ptrvPartyManagement.onPullUpRefreshComplete();
				try {
					if(msg.obj!=null){
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(PartyManagementActivity.this, struct);
					}
				} catch (Exception e) {
				}
				break;
			case CONNECTION_TIME_OUT:
				ptrvPartyManagement.onPullDownRefreshComplete();
				ptrvPartyManagement.onPullUpRefreshComplete();
				break;
			case LOAD_DATA_ERROR:
				ptrvPartyManagement.onPullDownRefreshComplete();
				ptrvPartyManagement.onPullUpRefreshComplete();
				break;
			// Appends a page. Any non-empty page keeps paging on, even one with fewer than 20
			// entries; only an empty page or a null payload turns it off.
			case LOAD_MORE_DATA_SUCCESS:
				ptrvPartyManagement.onPullUpRefreshComplete();
				if (msg.obj != null) {
					ArrayList<EventJoin> joinList = (ArrayList<EventJoin>) msg.obj;
					for(EventJoin eventJoin : joinList){
						mEventJoinList.add(eventJoin);
					}
					if(joinList.size()>0){
						ptrvPartyManagement.setHasMoreData(true);
					}else{
						ptrvPartyManagement.setHasMoreData(false);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					ptrvPartyManagement.setHasMoreData(false);
				}

				break;
			case LOAD_DATA_SUCCESS:
				break;
			// The contents are replaced in place with clear and add, so the adapter keeps pointing
			// at the same list; then the delete button state is recomputed.
			case LOAD_JOIN_LIST_SUCCESS:
				ptrvPartyManagement.onPullDownRefreshComplete();
				if(msg.obj!=null){
					ArrayList<EventJoin> joinList = (ArrayList<EventJoin>) msg.obj;
					mEventJoinList.clear();
					for(EventJoin eventJoin : joinList){
						mEventJoinList.add(eventJoin);
					}
					if(joinList.size()>0){
						ptrvPartyManagement.setHasMoreData(true);
					}else{
						ptrvPartyManagement.setHasMoreData(false);
					}
					updateDeleteStatus();
					mAdapter.notifyDataSetChanged();
				}else{
					ptrvPartyManagement.setHasMoreData(false);
				}
				break;
			case JOIN_CHECK_SUCCESS:
				// Replaces the row with the returned join detail, or, when the server sent none,
				// sets the existing row's status to 1. A row no longer in the list (-1) is left
				// alone.
				if(msg.obj!=null){
					int positon = indexOfJoin(msg.getData().getString("join_id"));
					if(positon>=0){
						EventJoin eventJoin = (EventJoin) msg.obj;
						mEventJoinList.set(positon, eventJoin);
					}
					mAdapter.notifyDataSetChanged();
				}else{
					int positon = indexOfJoin(msg.getData().getString("join_id"));
					if(positon>=0){
						mEventJoinList.get(positon).setStatus(1);
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			case ACTION_DELETE_SUCCESS:
				// After a successful delete, the caller gets "delete_party" = true with RESULT_OK
				// and this screen closes.
				Toast.makeText(PartyManagementActivity.this, PartyManagementActivity.this.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("delete_party", true);
				setResult(RESULT_OK,intent);
				PartyManagementActivity.this.finish();
				break;
			default:
				break;
			}
			// Runs after every message code, so any reply clears the loading view and the progress
			// dialog.
			if(llLoading.getVisibility()==View.VISIBLE){
				llLoading.setVisibility(View.GONE);
			}
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	};
	
	
	private void actionDelete(final String targetId,final int targetType){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				// target_type tells the server what kind of object target_id names; showDelDailog
				// passes the event id with type 10.
				String url = "https://api3.party-service.example/rest/index.php?ac=user_action_del&token="+token+"&target_id="+targetId+"&target_type="+targetType;
				String result = HttpUrlConnectionUtils.get(url, "");
				if(result.equals("connection_timed_out")||"".equals(result)){
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}else{
					ObjectMapper mapper = new ObjectMapper();
					BaseStruct struct;
					try {
						struct = mapper.readValue(result, BaseStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg;
						if(success){
							msg = mUIHandler.obtainMessage(ACTION_DELETE_SUCCESS);
						}else{
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						// A parse failure posts ERRORS with no payload, so the handler only stops
						// the indicators and shows no dialog.
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
					
				}
			}
		}).start();
	}
	
	/**
	 * 提示是否删除
	 */
	private void showDelDailog(String title,String content) {
		// Uses the MyHoloDialog theme; the cancel button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mEventDetail!=null){
					// The delete runs only when an event is present; its result arrives as
					// ACTION_DELETE_SUCCESS or ERRORS.
					actionDelete(mEventDetail.getId(), 10);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Showing a dialog for an activity that is finishing would fail, so it is skipped in that
		// case.
		if (this != null && !isFinishing()) {
			builder.create().show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops replies already queued under each message code, so they are not handled against
		// this screen after it is destroyed.
		if(mUIHandler!=null){
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_MORE_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_JOIN_LIST_SUCCESS);
			mUIHandler.removeMessages(JOIN_CHECK_SUCCESS);
			mUIHandler.removeMessages(ACTION_DELETE_SUCCESS);
		}
	}
}
