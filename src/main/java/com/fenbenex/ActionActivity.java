/*
 * Screen that hosts ActionFragment1 and a header badge showing activity counts. Each onResume
 * starts a worker thread that posts one batched JSON request for three counts. If the batch and
 * its action-count part both succeed, the handler keeps that part in mActionCountStruct and
 * redraws the badge. The drop-down sub-menu gets the latest struct and maps each chosen position
 * to a fixed updaeData call on the fragment. Failed or unparsable replies are ignored, and the
 * badge keeps its last state.
 */
package com.fenbenex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.ActionCountStruct;
import com.fenbenex.bean.CountInfo;
import com.fenbenex.bean.MutiMessageStruct;
import com.fenbenex.bean.gen.GetActionCountPar;
import com.fenbenex.bean.gen.GetScanRecordsNumPar;
import com.fenbenex.bean.gen.GetUserCountPrivatePar;
import com.fenbenex.bean.gen.MutiMessagePar;
import com.fenbenex.main.ActionFragment1;
import com.fenbenex.ui.base.BaseFragmentActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.view.TabActionRightMenu;
import com.fenbenex.view.TabActionRightMenu.OnSubActionItemClickListener;

import java.io.IOException;

public class ActionActivity extends BaseFragmentActivity implements OnClickListener, OnSubActionItemClickListener{

	private static final String TAG = ActionActivity.class.getSimpleName();
	/**
	 * Only this code is handled by mUIHandler.
	 */
	private static final int MESSAGE_GET_ACTION_COUNT = 22;	//获取活动信息数量
	private FragmentManager mFragmentManager;
	private ActionFragment1 mActionFragment;
	private Button btnBack, btnSubMenu;
	private TabActionRightMenu mTabActionSubMenu;
	/**
	 * Stays null until the first successful fetch; the sub-menu and updateMessageTip both accept
	 * it as null.
	 */
	private ActionCountStruct mActionCountStruct;
	private SharedPreferences mSettings;
	private ImageView ivActionTip;		// 活动提醒
	private TextView tvActionNumTip;	// 活动提醒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_action);
		mActionFragment = new ActionFragment1();
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.ll_action, mActionFragment);
		transaction.commit();

		// initData must run before onResume, because getMutiMessage reads mSettings, which is only
		// set there.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume lets the badge pick up count changes made in other screens.
		getMutiMessage();
	}

	/**
	 * 该方法全面获取 我的活动数量等信息
	 */
	private void getMutiMessage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// All three sub-requests carry the same token, which is empty when no login is
				// stored; the scan-records part also sends type 1.
				String token = mSettings.getString("token", "");
				MutiMessagePar mutiMessagePar=new MutiMessagePar();
				GetActionCountPar getActionCountPar=new GetActionCountPar();
				GetScanRecordsNumPar getScanRecordsNumPar=new GetScanRecordsNumPar();
				GetUserCountPrivatePar getUserCountPrivatePar=new GetUserCountPrivatePar();
				
				getActionCountPar.setToken(token);
				getScanRecordsNumPar.setToken(token);
				getScanRecordsNumPar.setType(1);
				getUserCountPrivatePar.setToken(token);
				
				mutiMessagePar.setGet_action_count(getActionCountPar);
				mutiMessagePar.setScan_records_num_get(getScanRecordsNumPar);
				mutiMessagePar.setGet_user_count_private(getUserCountPrivatePar);

				// Preset to empty so that an IOException during post falls into the empty-reply
				// branch below, which does nothing.
				String result="";	
				String targetUrl="http://api3.example/"+"rest/index.php?ac=other_multi_apis_request";
				String contentType = "application/json;charset=UTF-8";
				String content;
				try {
					content = JsonUtils.genJson(mutiMessagePar);
					result = HttpUrlConnectionUtils
							.post(targetUrl, content, contentType);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// An empty reply or the timeout marker leaves everything unchanged; no message is
				// posted.
				if (result.equals("") || result.equals("connection_timed_out")) {
					
				} else {
					ObjectMapper mapper = new ObjectMapper();
					MutiMessageStruct mutiMessageStruct;
					
					try {
						mutiMessageStruct = mapper.readValue(result, MutiMessageStruct.class);
						boolean bl;
						bl = Boolean.valueOf(mutiMessageStruct.getSuccess());
						if (bl) {
							ActionCountStruct actionCountStruct = mutiMessageStruct.getGet_action_count();
							// Only the action-count part of the batch is used; the other two
							// sub-results are not read here.
							if (actionCountStruct!=null && Boolean.valueOf(actionCountStruct.getSuccess())) {
								Message msg=mUIHandler.obtainMessage(MESSAGE_GET_ACTION_COUNT);
								msg.obj=actionCountStruct;
								msg.sendToTarget();
							}
						} else {
							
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
		}).start();
	}

	/**
	 * Created on the main thread, so the badge views are only touched on the UI thread.
	 */
	private Handler mUIHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GET_ACTION_COUNT:
				if (msg.obj != null) {
					mActionCountStruct = (ActionCountStruct) msg.obj;
					updateMessageTip();
				}
				break;

			default:
				break;
			}

		}
		
	};
	
	private void initData() {
		mTabActionSubMenu = new TabActionRightMenu(this);
		mTabActionSubMenu.setOnItemClickListener(this);
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_action_back);
		btnSubMenu = (Button) findViewById(R.id.btn_sub_menu);
		ivActionTip = (ImageView) findViewById(R.id.iv_tab_action_tip);
		tvActionNumTip = (TextView) findViewById(R.id.tv_tab_action_tip_num);
		btnBack.setOnClickListener(this);
		btnSubMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action_back:
			finish();
			break;
		case R.id.btn_sub_menu:
			if (!mTabActionSubMenu.isShowing()) {
				// Passes the struct as it stands; it may be null if no fetch has succeeded yet.
				mTabActionSubMenu.showAsDropDown(v, mActionCountStruct);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSubActionItemClick(int position) {
		if (mTabActionSubMenu.isShowing()) {
			mTabActionSubMenu.dismiss();
		}

		switch (position) {
		case 0:
			if (mActionFragment != null) {
				mActionFragment.updaeData(0, 0, 0);
			}
			break;
		case 1:
			updateMessageTip();
			if (mActionFragment != null) {
				mActionFragment.updaeData(0, 11, 0);
			}
			break;
		case 2:
			updateMessageTip();
			if (mActionFragment != null) {
				mActionFragment.updaeData(0, 12, 0);
			}
			break;
		case 3:
			if (mActionFragment != null) {
				mActionFragment.updaeData(0, 1, 0);
			}
			break;
		case 4:
			if (mActionFragment != null) {
				mActionFragment.updaeData(1, 0, 0);
			}
			break;
		case 5:
			if (mActionFragment != null) {
				mActionFragment.updaeData(2, 0, 0);
			}
			break;
		case 6:
			if (mActionFragment != null) {
				mActionFragment.updaeData(0, 0, 1);
			}
			break;
		case 7:
			if (mActionFragment != null) {
				mActionFragment.updaeData(0, 0, 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新 参加 活动 数量信息
	 */
	private void updateMessageTip() {
		// Three states. A positive own count shows the number, capped so that 5 shows "5" and 150
		// shows "99+". Otherwise a positive friend count shows only the dot image. Otherwise both
		// are hidden. A missing struct or count info also hides both.
		if (mActionCountStruct != null && mActionCountStruct.getCountinfo() != null) {
			CountInfo countInfo = mActionCountStruct.getCountinfo();
			int friNum = countInfo.getCount_friend();
			int myNum = countInfo.getCount_my();
			if (myNum > 0) {
				if (myNum > 99) {
					tvActionNumTip.setText("99+");
				} else {
					tvActionNumTip.setText(myNum + "");
				}
				tvActionNumTip.setVisibility(View.VISIBLE);
				ivActionTip.setVisibility(View.GONE);
			} else 
				if (friNum > 0) {
					tvActionNumTip.setText("");
					tvActionNumTip.setVisibility(View.GONE);
					ivActionTip.setVisibility(View.VISIBLE);
			} else {
				tvActionNumTip.setText("");
				tvActionNumTip.setVisibility(View.GONE);
				ivActionTip.setVisibility(View.GONE);
			}
		} else {
			tvActionNumTip.setText("");
			tvActionNumTip.setVisibility(View.GONE);
			ivActionTip.setVisibility(View.GONE);
		}
	}
}
