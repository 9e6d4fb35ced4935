/*
 * Shows a paged list of related messages fetched from a REST endpoint, using pull-to-refresh or a
 * footer "load more" button depending on the get_type intent extra. Each network call runs on its
 * own new Thread and reports back by sending a message code to mUIHandler, which runs on the main
 * thread, updates mDatas and the adapter, and resets the loading state. Paging relies on two
 * send-time cursors: a refresh stores the send times of the first and last items, and a load-more
 * sends them and then advances only the older one. The clear button opens a bottom dialog whose
 * delete request, on success, empties the list. onDestroy sets bDestroyed so that replies arriving
 * after destruction are ignored.
 */
package com.fenbenex.myinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.FriendsMsgsAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.myinfo.DelDatasPar;
import com.fenbenex.bean.myinfo.RelatedMessage;
import com.fenbenex.bean.myinfo.RelatedMessageStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.support.lib.pulltorefresh2.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh2.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.util.ArrayList;

public class FriendsMsgsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,Constants{
	
	
	private Button btnBack;
	private TextView tvClear;
	private TextView tvTitle;
	private TextView tvNoMsg;
	private LinearLayout llTip;
	
	private static final String TAG="FriendsMsgsActivity";
	private SharedPreferences mSettings;
	private MyApplication app;
	
	//获取列表的数量
	private static int GET_NUM=10;
	
	/**
	 * Set before a list request starts and cleared by the handler's list-result and error
	 * branches; onClick checks it so footer taps are ignored while a request is pending.
	 */
	private boolean bIsloading=false;
	/**
	 * Set in onDestroy; the handler returns early when it is true, so worker threads that finish
	 * after destruction never touch the views.
	 */
	private boolean bDestroyed=false;
	private PullToRefreshListView ptrvContent;
	private View footerView;
	private RelativeLayout rlLoadMore;
	private ProgressBar proLoadMore;
	private TextView tvLoadMore;
	//清空数据的类型
	private int delDataType=6;
	//清空数据的方式
	private int delType=1;
	
	/**
	 * Backing list shared with the adapter; it is changed only on the main thread, in the handler
	 * or in onDestroy.
	 */
	private ArrayList<RelatedMessage> mDatas;
	private FriendsMsgsAdapter mAdapter;
	
	/**
	 * Paging cursors, where "0" means none. A refresh always sends "0" for both, while a load-more
	 * sends these values as time_new and time_old.
	 */
	private String strTimeNew="0";
	private String strTimeOld="0";
	
	//获取消息的类型，0时可下拉刷新
	private int nGetType=0;
	
	/**
	 * Comes from the get_class extra. It selects the title and targetType and is sent as
	 * get_class.
	 */
	private int nGetClass=1;

	//清空操作的类型
	private int targetType=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, because initView reads nGetType and nGetClass to
		// choose the paging mode and the title. The first request is then a refresh.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_msgs_activity);
		initData();
		initView();
		getUserHintList(true,nGetType,nGetClass);
	}
	
	private void initData(){
		// These preferences hold the token and deviceId that the worker threads read for every
		// request.
		mSettings=getSharedPreferences("settings", Context.MODE_PRIVATE);
		mDatas=new ArrayList<RelatedMessage>();
		app=(MyApplication)this.getApplication();
		
		// get_type defaults to 0, which selects pull-to-refresh mode; get_class keeps the field's
		// initial value 1 when the extra is absent.
		nGetType=this.getIntent().getIntExtra("get_type", 0);
		nGetClass=this.getIntent().getIntExtra("get_class", nGetClass);
		
		int notiNum=this.getIntent().getIntExtra("page_num", 10);
		
		// Replaces the page size, which defaults to 10. The handler treats any batch smaller than
		// this as the last page.
		GET_NUM=notiNum;
		
	}

	
	private void initView(){
		btnBack=(Button)this.findViewById(R.id.btn_back);
		tvClear=(TextView)this.findViewById(R.id.btn_clear);
		tvTitle=(TextView)this.findViewById(R.id.tvTitle);
		tvNoMsg=(TextView)this.findViewById(R.id.tv_no_msg);
		llTip=(LinearLayout)this.findViewById(R.id.ll_tips);
		mAdapter=new FriendsMsgsAdapter(this,mDatas);
		
		btnBack.setOnClickListener(this);
		tvClear.setOnClickListener(this);

		ptrvContent=(PullToRefreshListView)this.findViewById(R.id.ptrv_content);
		ptrvContent.getRefreshableView().setOnItemClickListener(this);
		// The footer is always inflated but is attached to the list only in load-more mode
		// (nGetType != 0).
		footerView=LayoutInflater.from(this).inflate(R.layout.footer_of_fri_msg, null);
		rlLoadMore=(RelativeLayout)footerView.findViewById(R.id.rl_load_more);
		proLoadMore=(ProgressBar)footerView.findViewById(R.id.pro_loading);
		tvLoadMore=(TextView)footerView.findViewById(R.id.tv_load_more);
		rlLoadMore.setOnClickListener(this);
		
		//类型为0时使用下拉刷新，否则使用底部的加载更多
		if(nGetType==0){
			// In pull mode the list asks for pull-down and pull-up gestures itself; pull-up loads
			// more only while setHasMoreData is true.
			ptrvContent.setHasMoreData(true);
			ptrvContent.setPullRefreshEnabled(true);
		}else{
			// In footer mode both pull gestures are turned off, and the footer's rl_load_more
			// click drives paging through onClick.
			ptrvContent.setHasMoreData(false);
			ptrvContent.setPullRefreshEnabled(false);
			ptrvContent.getRefreshableView().addFooterView(footerView);
		}
		// Pull-down starts a refresh that resets the cursors; pull-up starts a load-more that uses
		// the stored cursors.
		ptrvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getUserHintList(true,nGetType,nGetClass);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getUserHintList(false,nGetType,nGetClass);
			}
		
		});
	    ptrvContent.getRefreshableView().setAdapter(mAdapter);
	    
	    // Any get_class other than 1, 100 or 101 keeps the layout's default title and leaves
	    // targetType at 0, which the clear dialog then sends unchanged.
	    switch(nGetClass){
	    case 1:
	    	tvTitle.setText(getString(R.string.my_page_related));
			targetType=18;//讯息相关
	    	break;
	    case 100:
	    	tvTitle.setText(getString(R.string.my_page_my_party_message));
			targetType=16;//我的活动
	    	break;
	    case 101:
	    	tvTitle.setText(getString(R.string.my_page_my_joined_party_message));
			targetType=17;//加入的活动
	    	break;
	    default:
	    	break;
	    }
	}
	
	
	/**
	 * bRefresh:为真=刷新，否则为加载更多
	 */
	private void getUserHintList(final boolean bRefresh,final int nType,final int nGetClass){
		// The flag is set on the calling thread before the worker starts, so a second tap cannot
		// slip in while the thread is starting.
		bIsloading=true;
		new Thread(new Runnable(){
			public void run() {
				// An empty token is sent when none is stored.
				String token=mSettings.getString("token","");
				String result="";
				String strTimeNew_tmp;
				String strTimeOld_tmp;
				//action_direction 1：加载下一页，2：刷新新数据
				int action_direction=0;
				// A refresh sends "0" cursors with direction 2. A load-more copies the current
				// cursors, which are read here on the worker thread, and sends direction 1.
				if(bRefresh){
					strTimeNew_tmp="0";
					strTimeOld_tmp="0";
					action_direction=2;
				}else{
					strTimeNew_tmp=strTimeNew;
					strTimeOld_tmp=strTimeOld;
					action_direction=1;
				}
				
				// get_class is read from the field through FriendsMsgsActivity.this because the
				// parameter of the same name shadows it. Every caller passes that field, so both
				// values match.
				result=HttpUrlConnectionUtils.get("https://api3.example/rest/index.php?ac=get_user_hint_list"
						+"&token="+token
						+"&get_type="+nType
						+"&time_new="+strTimeNew_tmp
						+"&time_old="+strTimeOld_tmp
						+"&get_num="+GET_NUM
						+"&order_type=0"
						+"&action_direction="+action_direction
						+"&get_class="+FriendsMsgsActivity.this.nGetClass,
						"");
				
				//网络连接超时
				if(result.equals("")||result.equals("connection_timed_out")){
					// An empty reply or the literal "connection_timed_out" is reported as a
					// timeout, and no parsing is attempted.
					Message msg=mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				}
				ObjectMapper mapper=new ObjectMapper();
				try {
					RelatedMessageStruct readVal =mapper.readValue(result, RelatedMessageStruct.class);
					// Boolean.valueOf(String) is true only for "true", ignoring case. Any other
					// value, including null, takes the ERRORS branch and carries the parsed struct
					// along.
					boolean bSuccess=Boolean.valueOf(readVal.getSuccess());
					if(bSuccess){
						// The same data list is sent under different codes, so the handler can
						// tell a replace apart from an append.
						if(bRefresh){
							Message msg=mUIHandler.obtainMessage(MESSAGE_REFRESH_DATA);
							msg.obj=readVal.getData();
							msg.sendToTarget();
						}else{
							Message msg=mUIHandler.obtainMessage(MESSAGE_LOAD_MORE_DATA);
							msg.obj=readVal.getData();
							msg.sendToTarget();
						}
					}else{
						Message msg=mUIHandler.obtainMessage(ERRORS);
						msg.obj=readVal;
						msg.sendToTarget();
					}
				} catch (JsonParseException e) {
					// Any parse or mapping failure shows a generic response-error dialog and
					// resets the loading state.
					mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
					e.printStackTrace();
				} catch (JsonMappingException e) {
					mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
					e.printStackTrace();
				} catch (IOException e) {
					mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
					e.printStackTrace();
				}

			};
			
		}).start();
		
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_load_more:
			// Ignores the tap while a request is running; otherwise it shows the spinner and asks
			// for the next page.
			if(!bIsloading){
				setLoadMoreStatus(true);
				getUserHintList(false,nGetType,nGetClass);
			}
			break;
		case R.id.btn_clear:
			getRiseUpDialog(FriendsMsgsActivity.this);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// removeMessages drops replies that are already queued, and bDestroyed covers replies sent
		// later by threads that are still running.
		super.onDestroy();
		bDestroyed=true;
		if(mDatas!=null){
			mDatas.clear();
		}
		if(mAdapter!=null){
			mAdapter.recycle();
		}
		if(mUIHandler!=null){
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(DEL_DATAS_SUCCESS);
			mUIHandler.removeMessages(MESSAGE_REFRESH_DATA);
			mUIHandler.removeMessages(MESSAGE_LOAD_MORE_DATA);
		}
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position is used directly as an index into mDatas. The detail screen receives the
		// item's target_id and target_type.
		if(mDatas.get(position)!=null){
			Intent intent=new Intent(FriendsMsgsActivity.this,HistoryDetailActivity.class);
			intent.putExtra("target_id", mDatas.get(position).getTarget_id());
			intent.putExtra("target_type", mDatas.get(position).getTarget_type());
			startActivity(intent);
		}
		
	}
	
	/**
	 * Called by the clear dialog with target id "0" and targetType. On success arg1 carries
	 * target_type, although the handler only clears the list. Any exception sends ERRORS with a
	 * null obj, so no info dialog appears but the loading state is still reset.
	 */
	private void actionDelete(final String target_id,final int target_type){
		new Thread(new Runnable(){
			public void run() {
				String token=mSettings.getString("token","");
				String result="";
				result=HttpUrlConnectionUtils.get("https://api3.example/rest/index.php?ac=user_action_del"
						+"&token="+token
						+"&target_id="+target_id
						+"&target_type="+target_type,
						"");
				
				//网络连接超时
				if(result.equals("connection_timed_out")||"".equals(result)){
					Message msg=mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				}
				ObjectMapper mapper=new ObjectMapper();
				try {
					BaseStruct readVal =mapper.readValue(result, BaseStruct.class);
					boolean bSuccess=Boolean.valueOf(readVal.getSuccess());
					Message msg;
					if(bSuccess){
						 msg=mUIHandler.obtainMessage(DEL_DATAS_SUCCESS);
						 msg.arg1=target_type;
					}else{
						 msg=mUIHandler.obtainMessage(ERRORS);
						 msg.obj=readVal;
					}
					msg.sendToTarget();
				} catch (Exception e) {
					Message msg=mUIHandler.obtainMessage(ERRORS);
					msg.sendToTarget();
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	
	/**
	 * -delDatas 清空用户对应的数据
	 */
	private void delDatas(final int dataType,final int delType){
		// Builds a DelDatasPar with the token, the deviceId and the fixed device type, then posts
		// it as JSON. On success the par object travels with DEL_DATAS_SUCCESS.
		new Thread(new Runnable(){
			public void run() {
				String token=mSettings.getString("token","");
				String deviceId=mSettings.getString("deviceId","");
				String deviceType="android";
				String result="";
				
				DelDatasPar par=new DelDatasPar();
				par.setToken(token);
				par.setDevice_id(deviceId);
				par.setDevice_type(deviceType);
				par.setData_type(dataType);
				par.setDel_type(delType);
				String data=JsonUtils.genJson(par);
				
				// If the post throws IOException, result stays "" and the next check reports a
				// timeout.
				try {
					result=HttpUrlConnectionUtils.post("https://api3.example/rest/index.php?ac=delDatas", data, "application/json;charset=UTF-8");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				if(result.equals("")||result.equals("connection_timed_out")){
					Message msg=mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
					return;
				}
				ObjectMapper mapper=new ObjectMapper();
				try {
					BaseStruct readVal =mapper.readValue(result, BaseStruct.class);
					boolean bSuccess=Boolean.valueOf(readVal.getSuccess());
					if(bSuccess){
						Message msg=mUIHandler.obtainMessage(DEL_DATAS_SUCCESS);
						msg.obj=par;
						msg.sendToTarget();
					}else{
						Message msg=mUIHandler.obtainMessage(ERRORS);
						msg.obj=readVal;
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
	 * These codes must stay distinct because mUIHandler's switch dispatches on them, and onDestroy
	 * removes each one.
	 */
	private static final int CONNECTION_TIME_OUT=0;
	private static final int SERVER_RESPONSE_ERROR=1;
	private static final int ERRORS=2;
	
	private static final int DEL_DATAS_SUCCESS=3;
	private static final int MESSAGE_REFRESH_DATA=9;
	private static final int MESSAGE_LOAD_MORE_DATA=10;
	
	/**
	 * Built in a field initializer with the no-argument constructor, so it binds to the looper of
	 * the thread that creates the activity, the main thread. That makes it safe for it to touch
	 * views and mDatas.
	 */
	private Handler mUIHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(bDestroyed)return;
			switch(msg.what){
			case ERRORS:
				// obj is either a BaseStruct or null (from actionDelete's catch). A failed cast or
				// a dialog error is swallowed so that the reset below still runs.
				try {
					if(msg.obj!=null){
						BaseStruct struct=(BaseStruct)msg.obj;
						MyDialog.showInfoDialog(FriendsMsgsActivity.this,struct);
					}
				} catch (Exception e) {
				}
				// Every error path closes both pull indicators, restores the footer text and
				// clears bIsloading, so the user can retry.
				ptrvContent.onPullDownRefreshComplete();
				ptrvContent.onPullUpRefreshComplete();
				setLoadMoreStatus(false);
				bIsloading=false;
				break;
			case DEL_DATAS_SUCCESS:
				
				// Clearing does not reset the cursors or bIsloading. The empty-state text is shown
				// straight away.
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
				tvNoMsg.setVisibility(View.VISIBLE);
				break;
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(FriendsMsgsActivity.this);
				ptrvContent.onPullDownRefreshComplete();
				ptrvContent.onPullUpRefreshComplete();
				setLoadMoreStatus(false);
				bIsloading=false;
				break;
			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(FriendsMsgsActivity.this, R.string.tips, R.string.response_data_error);
				ptrvContent.onPullDownRefreshComplete();
				ptrvContent.onPullUpRefreshComplete();
				setLoadMoreStatus(false);
				bIsloading=false;
				break;
			case MESSAGE_REFRESH_DATA:
				ptrvContent.onPullDownRefreshComplete();
				ptrvContent.onPullUpRefreshComplete();
				if(msg.obj!=null){
					mDatas.clear();
					ArrayList<RelatedMessage> tmpVal=(ArrayList<RelatedMessage>)msg.obj;
					
					// Cursors come from the ends of the new batch. With three items sent at t1, t2
					// and t3, strTimeNew=t1 and strTimeOld=t3. A single item sets both to its
					// time, and an empty batch leaves both "0".
					strTimeNew="0";
					strTimeOld="0";
					for(int i=0;i<tmpVal.size();i++){
						RelatedMessage tmp=tmpVal.get(i);
						if(i==0)strTimeNew=tmp.getSend_time();
						if(i==tmpVal.size()-1)strTimeOld=tmp.getSend_time();
						mDatas.add(tmp);
					}
					mAdapter.notifyDataSetChanged();
					if(mDatas.size()>0){
						tvNoMsg.setVisibility(View.GONE);
					}else{
						tvNoMsg.setVisibility(View.VISIBLE);
					}
					// For example, with GET_NUM 10 a batch of 7 marks the end of the data, while a
					// batch of 10 allows another pull-up.
					if(tmpVal.size()<GET_NUM){
						ptrvContent.setHasMoreData(false);
					}else{
						ptrvContent.setHasMoreData(true);
					}
				}else{
					// A null data list is treated as an empty result with no further pages.
					ptrvContent.setHasMoreData(false);
					tvNoMsg.setVisibility(View.VISIBLE);
				}
				setLoadMoreStatus(false);
				bIsloading=false;
				break;
			case MESSAGE_LOAD_MORE_DATA:
				ptrvContent.onPullDownRefreshComplete();
				ptrvContent.onPullUpRefreshComplete();
				if(msg.obj!=null){
					// Appends without clearing and advances only strTimeOld to the last item. An
					// empty batch leaves the cursor as it is and stops further paging.
					ArrayList<RelatedMessage> tmpVal=(ArrayList<RelatedMessage>)msg.obj;
					for(int i=0;i<tmpVal.size();i++){
						RelatedMessage tmp=tmpVal.get(i);
						if(i==tmpVal.size()-1)strTimeOld=tmp.getSend_time();
						mDatas.add(tmp);
					}
					mAdapter.notifyDataSetChanged();
					if(tmpVal.size()<GET_NUM){
						ptrvContent.setHasMoreData(false);
					}else{
						ptrvContent.setHasMoreData(true);
					}
				}else{
					ptrvContent.setHasMoreData(false);
				}
				setLoadMoreStatus(false);
				bIsloading=false;
				break;
			default:
				break;
			}
			// Runs after every code, including unknown ones, so the tip bar is hidden once any
			// reply arrives.
			llTip.setVisibility(View.GONE);
		};
	};
	
	 //清理对话框
	private Dialog getRiseUpDialog(Context context){

		// The full-width dialog sits at the bottom of the screen and uses the rise_up window
		// animation.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_messages_clean);
		
		Window mWindow = dialog.getWindow();
		mWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.rise_up);
        dialog.show();
        
        Button btnClear = (Button) dialog.findViewById(R.id.btn_clear_action);
        btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the targetType chosen in initView together with target id "0", then closes
				// the dialog without waiting for the reply.
				actionDelete("0",targetType);
                dialog.dismiss();
			}
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_clear_action_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                dialog.dismiss();
			}
		});
        
        return dialog;
	}
	
	/**
	 * true shows the footer spinner and false shows the "load more" text. The null check makes the
	 * call do nothing before initView has bound the footer views.
	 */
	private void setLoadMoreStatus(boolean bStatus){
		if(tvLoadMore!=null&&proLoadMore!=null){
			if(bStatus){
				tvLoadMore.setVisibility(View.GONE);
				proLoadMore.setVisibility(View.VISIBLE);
			}else{
				tvLoadMore.setVisibility(View.VISIBLE);
				proLoadMore.setVisibility(View.GONE);
			}
		}
	}
}
