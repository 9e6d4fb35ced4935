/*
 * Shows the history screen: onCreate sets the layout and opens the private "settings" preferences,
 * and onClick reacts to the back and message buttons. The XListView refresh and load-more
 * callbacks have empty bodies, so no list data is loaded here.
 */
package com.fenbenex.myinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.adapter.HistoryListAdapter;
import com.fenbenex.adapter.TestAdapter;
import com.fenbenex.bean.HistoryActions;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.view.PullListView;
import com.fenbenex.widget.XListView;

import java.io.File;
import java.util.ArrayList;

public class HistoryActivity extends UmengCoutingBaseActivity implements XListView.IXListViewListener, View.OnClickListener, Constants {
	private static final String TAG = "HistoryActivity";
	// UI
	private Button btnMsg;
	private Button btnBack;

	private XListView mListView;
	private HistoryListAdapter adapter;

	// data
	private ArrayList<HistoryActions> actions;
	private SharedPreferences settings;

	private long newActionTime = 0;
	private long oldActionTime = 0;
	private int actionDirection = 1;

	private static final int PAGE_NUM = 10;

	private static final int WHAT_DOWNLOAD_IMAGE = 3;
	private static final int REFRESH_ACTION_SUCCESS = 5;
	private static final int LOAD_ACTION_SUCCESS = 4;
	private static final int ERRORS = 2;

	private static final int CONNECTION_TIME_OUT = 0;
	private static final int SERVER_RESPONSE_ERROR = 1;

	private TextView tvUserName;
	private ImageView ivAvatar;
	private ImageView ivTopBg;

	private String userName;
	private String userAvatarUrl;
	private LinearLayout llTip;
	private PullListView lvContent;
	private Bitmap bmpAvatar;
	private TestAdapter adapter2;

	private File bgFileDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity);

		// MODE_PRIVATE keeps the preferences file readable only by this app or apps sharing its
		// user ID.
		settings = this.getSharedPreferences("settings", MODE_PRIVATE);

	}

	@Override
	public void onClick(View v) {
		// Only the btn_back and btn_message ids react; the last case needs no break because
		// nothing follows it.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_message: {
			// Opens the friends' messages screen on top; this activity stays on the back stack.
			Intent intent = new Intent(this, FriendsMsgsActivity.class);
			this.startActivity(intent);
		}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// System.gc only asks the runtime for a collection; it does not force one.
		System.gc();
	}

	/**
	 * Invoked by XListView on a pull-down; with an empty body the gesture leaves the screen
	 * unchanged.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
