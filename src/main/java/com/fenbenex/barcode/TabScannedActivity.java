/*
 * Shows the user's history of scanned barcodes as a paged list, with a header of counts, a login
 * prompt and a switch that turns scan recording on or off on the server. Each load, refresh,
 * load-more or setting change runs its HTTP call on a new background thread, then posts a Message
 * to mUIHandler, which updates the views and the shared barcodeInfos list on the main thread.
 * beginIndex is the shared page offset: refresh resets it to zero, and a successful load-more
 * moves it forward. The login prompt and the outgoing token are both driven by the "token" and
 * "token_expired" entries in the "settings" preferences. A login-success broadcast triggers a
 * refresh, and tapping a row opens one of three screens, chosen by the row's wine flag.
 */
package com.fenbenex.barcode;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.adapter.ScanBarcodeListAdapter;
import com.fenbenex.bean.BarcodeInfo;
import com.fenbenex.bean.BarcodeInfoStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.gen.OnOff;
import com.fenbenex.bean.gen.UserActionSettingPar;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.view.NotWineDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class TabScannedActivity extends UmengCoutingBaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "TabScannedActivity";
	
	private final static int REQUEST_CODE_LOGIN = 20;
	/**
	 * Message codes handled by mUIHandler; background threads post them, so each must be distinct.
	 */
	private final static int CONNECTION_TIME_OUT = 0;			// 网络超时
	private final static int SERVER_RESPONSE_ERROR = 1;	// 服务器返回数据格式错误
	private final static int ERRORS = 2;								// 错误提示
	private final static int LOAD_BARCODE_INFO = 3; 		// 加载条码数据
	private final static int REFRESH_BARCODE_INFO = 4; 	// 刷新条码数据
	private final static int LOAD_MORE_BARCODE_INFO = 5; 	// 加载更多条码数据
	private final static int CLOUD_SAVE_COMPLETE = 6;			// 云端保存成功
	private final static int MESSAGE_OPEN_OR_CLOSE_BARCODE_RECORD = 7; // 开启/关闭记录信息
	
	/**
	 * Page size for every list request; load-more uses it both as the request size and as the step
	 * added to beginIndex.
	 */
	private static final int PAGE_NUM = 10;
	/**
	 * Compared against BarcodeInfo.getIs_wine() in onItemClick to pick the screen that opens for a
	 * row.
	 */
	public static final int NOT_WINE = 0;  // 非葡萄酒类
	public static final int IS_WINE = 1;  // 是葡萄酒类
	public static final int NOT_KNOW = 2;  // 不知道是否是葡萄酒类
	
	private ListView lvContent;
	private ScanBarcodeListAdapter adapter;
	private LinearLayout llLogin;
	private LinearLayout llHandle;
	private LinearLayout llLoading;
	private Button btnLogin;
	private Button btnBack;
	private TextView tvCloudSave;
	private TextView tvDismissBarcode;
	private TextView tvInProcessNums;
	private TextView tvRejectNums;
	private TextView tvPassNums;
	private PullToRefreshView pullToRefreshView;
	private ProgressDialog proDialog;
	private SharedPreferences settings;
	private NotWineDialog mNotWineDialog;
	
	private ArrayList<BarcodeInfo> barcodeInfos; // 保存的条码数据
	
	private int requestType = 0; // 0=全部请求; 1=已处理数据; 2=未处理数据（默认为0）
	private int sortType = 1; // 排序类型 1=按扫码时间排序; 2=按条码排序; 3=按名称排序
	private int orderType = 0; // 排序规则:0=降序; 1=升序
	
	/**
	 * Offset of the first row of the last page merged into the list. It is written on the main
	 * thread and read by the background threads when they build their request.
	 */
	private int beginIndex = 0; // 页光标

	private BroadcastReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanned);
		
		settings = getSharedPreferences("settings", MODE_PRIVATE); // 读取用户配置信息
		
		// settings must be assigned first, because initData reads user_id from it; initView must
		// precede loadBarcodeData, because the handler that receives the result writes to the
		// views it finds.
		initData();
		
		initView();
		
		loadBarcodeData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	private void initData() {
		barcodeInfos = new ArrayList<BarcodeInfo>();
		// The adapter is given the same list instance that the handler later clears and fills, so
		// barcodeInfos must be modified in place and never reassigned, or the list view would stop
		// reflecting it.
		adapter = new ScanBarcodeListAdapter(TabScannedActivity.this, 0, barcodeInfos);
		proDialog = new ProgressDialog(TabScannedActivity.this);
		proDialog.setMessage(getString(R.string.cloud_save));
		proDialog.setCancelable(false);
		
		// 初始化“非葡萄酒”对话框
		mNotWineDialog = new NotWineDialog(TabScannedActivity.this, R.style.CustomDialog);
		
		// On a login-success broadcast the first page is fetched again, so the header and list
		// pick up the new token; this receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.fenbenex.login_success");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshBarcodeData();
			}
		};
		registerReceiver(mReceiver, filter);
		
		// Records an analytics event tagged with the stored user id, which is sent as an empty
		// string when none is saved.
		HashMap<String, String> map_ekv = new HashMap<String, String>(); 
		map_ekv.put("user_id", settings.getString("user_id", ""));
		MobclickAgent.onEvent(TabScannedActivity.this, "scanhis_event", map_ekv);
	}
	
	private void initView() {
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		llHandle = (LinearLayout) findViewById(R.id.ll_handle_the_failure);
		llHandle.setOnClickListener(this);
		lvContent = (ListView) findViewById(R.id.lv_handled);
		// The header is added as the list's first row, so adapter rows start at list position 1;
		// onItemClick subtracts one to compensate.
		View headView = LayoutInflater.from(TabScannedActivity.this).inflate(R.layout.head_of_scanned_list, null);
		tvDismissBarcode = (TextView) headView.findViewById(R.id.tv_private_barcode);
		tvInProcessNums = (TextView) headView.findViewById(R.id.tv_in_process_nums);
		tvRejectNums = (TextView) headView.findViewById(R.id.tv_reject_nums);
		tvPassNums = (TextView) headView.findViewById(R.id.tv_pass_nums);
		btnLogin = (Button) headView.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		llLogin = (LinearLayout) headView.findViewById(R.id.ll_login);
		String token = settings.getString("token", "");
		boolean tokenExpired = settings.getBoolean("token_expired", false);
		// The login bar is shown when there is no token or the stored token is flagged as expired;
		// updateUI repeats this check after every load.
		if (token.equals("") || tokenExpired) {
			llLogin.setVisibility(View.VISIBLE);
		} else {
			llLogin.setVisibility(View.GONE);
		}
		lvContent.addHeaderView(headView);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_fresh_view);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		tvCloudSave = (TextView) findViewById(R.id.btn_cloud_save);
		tvCloudSave.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		tvDismissBarcode.setOnClickListener(this);
	}

	/**
	 * 更新ＵＩ显示
	 */
	private void updateUI(BarcodeInfoStruct struct) {
		String token = settings.getString("token", "");
		boolean tokenExpired = settings.getBoolean("token_expired", false);
		if (token.equals("") || tokenExpired) {
			llLogin.setVisibility(View.VISIBLE);
		} else {
			llLogin.setVisibility(View.GONE);
		}
		tvInProcessNums.setText(""+struct.getIn_process_nums());
		// The figure labelled as passed is the sum of passed and rejected counts, e.g. 3 passed
		// and 2 rejected shows 5.
		int all = struct.getPass_nums()+struct.getReject_nums();
		tvPassNums.setText(""+all);
		int open = struct.getOpen();
		// A positive open value shows the "record on" icon and text, and anything else shows the
		// "record off" state; onClick later reads this label to decide which way to toggle.
		if (open > 0) {
			tvDismissBarcode.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_show_barcode_record_selector), null, null, null);
			tvDismissBarcode.setText(getString(R.string.open_barcode_record));
		} else {
			tvDismissBarcode.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_private_barcode_record_selector), null, null, null);
			tvDismissBarcode.setText(getString(R.string.close_barcode_record));
		}
	}

	/**
	 * 加载条码数据
	 */
	private void loadBarcodeData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the result is always non-null, so the handler can cast
				// and read it without a null check.
				BarcodeInfoStruct objs = getScanBarcodeList(requestType, sortType, orderType, beginIndex, PAGE_NUM);
				Message msg = mUIHandler.obtainMessage(LOAD_BARCODE_INFO);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 刷新条码数据
	 */
	private void refreshBarcodeData() {
		// The offset is reset on the calling thread before the background request starts, so the
		// request always asks for the first page.
		beginIndex = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BarcodeInfoStruct objs = getScanBarcodeList(requestType, sortType, orderType, beginIndex, PAGE_NUM);
				Message msg = mUIHandler.obtainMessage(REFRESH_BARCODE_INFO);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 加载更多条码数据
	 */
	private void loadMoreBarcodeData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Asks for the page after the current one without changing beginIndex. For
				// example, with beginIndex 0 it requests rows from 10, and only the handler moves
				// beginIndex to 10 once a list arrives, so a failed load can be retried for the
				// same page.
				BarcodeInfoStruct objs = getScanBarcodeList(requestType, sortType, orderType, beginIndex+PAGE_NUM, PAGE_NUM);
				Message msg = mUIHandler.obtainMessage(LOAD_MORE_BARCODE_INFO);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 
	 * <p>
	 * 获取扫描条码信息列表
	 * <p>
	 * 
	 * @param requestType 请求类型; 0=全部请求; 1=已处理数据; 2=未处理数据（默认为0）
	 * @param sortType 排序类型 1=按扫码时间排序; 2=按条码排序; 3=按名称排序
	 * @param orderType 排序规则:0=降序; 1=升序
	 * @param beginIndex 页光标
	 * @param pageNum 页大小
	 */
	private BarcodeInfoStruct getScanBarcodeList(int requestType, int sortType, int orderType,
			int beginIndex, int pageNum) {
		// Returns the parsed response on success, otherwise an empty BarcodeInfoStruct. Each
		// failure case posts its own handler message, which reaches the main thread before the
		// result message sent by the caller.
		String token = settings.getString("token", "");
		String userId = settings.getString("user_id", "");
		boolean tokenExpired = settings.getBoolean("token_expired", false);
		// An expired token is sent as an empty string rather than the stored value.
		if (tokenExpired) {
			token = "";
		}
		BarcodeInfoStruct result = new BarcodeInfoStruct();
		String response = HttpUrlConnectionUtils.get("https://api3.barcodeapp.example/rest/index.php?ac=getScanBarcodeList"
				+ "&request_type=" + requestType + "&sort_type=" + sortType + "&order_type=" + orderType
				+ "&begin_index=" + beginIndex + "&page_num=" + pageNum + "&uid=" + userId + "&token=" + token, "");
		// An empty string or the literal "connection_timed_out" from the HTTP helper is both
		// treated as a network timeout.
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				BarcodeInfoStruct struct = mapper.readValue(response, BarcodeInfoStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					result = struct;
				} else {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				mUIHandler.sendEmptyMessage(SERVER_RESPONSE_ERROR);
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
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Without a token this opens the login screen. With one, it shows the non-cancelable
		// progress dialog and posts CLOUD_SAVE_COMPLETE with a 5000 ms delay, which dismisses the
		// dialog and shows the success toast.
		case R.id.btn_cloud_save:
			if (settings.getString("token", "").equals("")) {
				Intent intent = new Intent(TabScannedActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				proDialog.show();
				mUIHandler.sendEmptyMessageDelayed(CLOUD_SAVE_COMPLETE, 5000);
			}
			break;
		case R.id.btn_login:
			Intent intent = new Intent(TabScannedActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.tv_private_barcode:  // 开启／关闭扫码信息
			if (settings.getString("token", "").equals("")) {
				Intent loginIntent = new Intent(TabScannedActivity.this, LoginActivity.class);
				startActivity(loginIntent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				// The current label stands for the recording state: if it reads "record off", the
				// request asks to turn recording on, and otherwise off. The label only changes
				// after the server confirms.
				if (tvDismissBarcode.getText().toString().equals(getResources().getString(R.string.close_barcode_record))) {
					userActionSetting(true); // 发送开启信息记录命令
				} else {
					userActionSetting(false);  // 发送关闭信息记录命令
				}
			}
			break;
		default:
			break;

		}
	}
		
	/**
	 * 
	 * <p>
	 * 开启／关闭扫码信息
	 * <p>
	 * @param isOpen true: 开启, false: 关闭
	 */
	private void userActionSetting(final boolean isOpen) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = "";
				String url = "";
				String token = "";
				// The token is read without checking the expired flag, unlike the list request.
				token = settings.getString("token", "");
				url = "http://api3.barcodeapp.example/rest/index.php?ac=user_action_setting";
				// 设置RequestPar
				UserActionSettingPar par = new UserActionSettingPar();
				par.setToken(token);
				ArrayList<OnOff> onOffs = new ArrayList<OnOff>();
				OnOff onOff = new OnOff();
				// Both branches send option id "4", with value "1" to enable and "0" to disable.
				if (!isOpen) {
					onOff.setOption_id("4");
					onOff.setOption_val("0");
				} else {
					onOff.setOption_id("4");
					onOff.setOption_val("1");
				}
				onOffs.add(onOff);
				par.setSetting_data(onOffs);
				String data = JsonUtils.genJson(par);
				try {
					response = HttpUrlConnectionUtils.post(url, data, "application/json;charset=UTF-8");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Message msg;
				if (!response.equals("connection_timed_out") && !"".equals(response)) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct struct = mapper.readValue(response, BaseStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						if (success) {
							msg = mUIHandler.obtainMessage(MESSAGE_OPEN_OR_CLOSE_BARCODE_RECORD);
							// arg1 carries the confirmed new state to the handler: 1 means enabled
							// and 2 means disabled.
							if (isOpen) {
								msg.arg1 = 1;
							} else {
								msg.arg1 = 2;
							}
						} else {
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						msg = mUIHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
				} else {
					msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is handled, and then only REQUEST_CODE_LOGIN closes this screen; the
		// superclass hook is reached only for OK results.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity, the main thread, which makes it safe to touch views here.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(TabScannedActivity.this); // 网络出错提示
				break;
			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(TabScannedActivity.this, R.string.tips,
						R.string.response_data_error);
				break;
			case ERRORS:
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(TabScannedActivity.this, struct);
					}
				} catch (Exception e) {
				}
				break;
			case LOAD_BARCODE_INFO: // 加载条码数据
				BarcodeInfoStruct struct = (BarcodeInfoStruct) msg.obj;
				updateUI(struct);
				if (struct.getScanBarcodeList() != null) {
					// A first load or refresh replaces the rows; a response with a null list
					// leaves the current rows in place while the header counts are still updated.
					barcodeInfos.clear();
					ArrayList<BarcodeInfo> barInfos = struct.getScanBarcodeList();
					for (BarcodeInfo barcodeInfo : barInfos) {
						barcodeInfos.add(barcodeInfo);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case REFRESH_BARCODE_INFO: // 刷新条码数据
				BarcodeInfoStruct refreshStruct = (BarcodeInfoStruct) msg.obj;
				updateUI(refreshStruct);
				if (refreshStruct.getScanBarcodeList() != null) {
					barcodeInfos.clear();
					ArrayList<BarcodeInfo> barInfos = refreshStruct.getScanBarcodeList();
					for (BarcodeInfo barcodeInfo : barInfos) {
						barcodeInfos.add(barcodeInfo);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case LOAD_MORE_BARCODE_INFO: // 加载更多条码数据
				BarcodeInfoStruct moreStruct = (BarcodeInfoStruct) msg.obj;
				updateUI(moreStruct);
				if (moreStruct.getScanBarcodeList() != null) {
					// The offset only advances when a list arrives, even an empty one; reaching
					// the end therefore still moves beginIndex by PAGE_NUM on each pull.
					beginIndex +=PAGE_NUM;
					ArrayList<BarcodeInfo> barInfos = moreStruct.getScanBarcodeList();
					for (BarcodeInfo barcodeInfo : barInfos) {
						barcodeInfos.add(barcodeInfo);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case CLOUD_SAVE_COMPLETE:	// 云端保存成功
				proDialog.dismiss();
				Toast.makeText(TabScannedActivity.this, getString(R.string.cloud_save_success), Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_OPEN_OR_CLOSE_BARCODE_RECORD:  // 开启／关闭扫码信息记录成功信息
				// Mirrors updateUI's icon and text choice, keyed by the state confirmed in arg1.
				if (msg.arg1 == 1) {  
					// 开启时更改按钮状态
					tvDismissBarcode.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.icon_show_barcode_record_selector), null, null, null);
					tvDismissBarcode.setText(getString(R.string.open_barcode_record));
				} else {  
					// 关闭时更改按钮状态
					tvDismissBarcode.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.icon_private_barcode_record_selector), null, null, null);
					tvDismissBarcode.setText(getString(R.string.close_barcode_record));
				}
				break;
			}
			// Whatever message arrives, including an error, the loading overlay is hidden, so the
			// first result of any kind clears it.
			if (llLoading.getVisibility() == View.VISIBLE) {
				llLoading.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// Unregistering here balances the registerReceiver call in initData; without it the
		// receiver would leak past the activity.
		System.gc();
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// After a 1000 ms delay this starts the load and marks the footer complete at once,
		// without waiting for the background result.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreBarcodeData();
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Same pattern as the footer: the header spinner is cleared as soon as the refresh thread
		// starts, not when its data arrives.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshBarcodeData();
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 验证token
	 */
	private boolean checkToken(String errorCode) {
		// Returns true only for an exact match with a fixed error code; a null errorCode throws
		// NullPointerException.
		return errorCode.equals("GB2900520");
	}

	/**
	 * 验证当前登陆用户
	 */
	private boolean checkLogin(String errorCode) {
		// Same exact-match test as checkToken, against a different fixed code.
		return errorCode.equals("GB2900586");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count the header as 0, so position 1 maps to row 0; a click on the header
		// gives -1 and is ignored, as is any position past the list.
		if (position-1 < 0 || position-1 >= barcodeInfos.size()) {
			return;
		}
		BarcodeInfo barcodeInfo = barcodeInfos.get(position-1);
		int isWine = barcodeInfo.getIs_wine();
		// 判定是否是葡萄酒和无结果对话框的使用
		if (isWine == NOT_KNOW) {
			Intent intent = new Intent(TabScannedActivity.this, ScanResultActivity.class);  // 无结果
			intent.putExtra("barcode_info", barcodeInfo);
			startActivity(intent);
		} else if (isWine == IS_WINE) {
			// A wine row opens the details screen only when a network connection is available,
			// otherwise the tap does nothing.
			if (NetState.isConnect(TabScannedActivity.this)) {  // 判断是否是葡萄酒直接打开详情页面
				String barcode = barcodeInfo.getBarcode();
				Intent intent = new Intent(TabScannedActivity.this, SubjectDetailsActivity.class);
				intent.putExtra("from_scan_list", true);
				intent.putExtra("barcode", barcode);
				startActivity(intent);
			}
		} else if (isWine == NOT_WINE) {
			// Appending "" makes both extras non-null Strings; a null barcode or description
			// becomes the text "null".
			String barCode = barcodeInfo.getBarcode()+"" ;
			String barDes = barcodeInfo.getDes()+"" ;
			Intent intent = new Intent(TabScannedActivity.this, NotWineActivity.class);
			intent.putExtra("barcode", barCode);
			intent.putExtra("barcode_des", barDes);
			startActivity(intent);
		}
	}
	

}
