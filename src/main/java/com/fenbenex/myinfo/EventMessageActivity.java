/*
 * An activity that lists event messages from the server in a pull-to-refresh list. It tracks the
 * highest and lowest message ids received in strBigId and strSmallId and sends them with a
 * direction in each request. A header pull clears that window, sets direction 2 and replaces the
 * list; a footer pull sets direction 1 and appends. getMyMessageFromServer fetches on a worker
 * thread and reports through mUIHandler, which ends the pull animations, updates the id window and
 * the shared messages list, and hides the loading panel.
 */
package com.fenbenex.myinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.EventMessageAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.EventMessage;
import com.fenbenex.bean.EventMessageStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.util.ArrayList;

public class EventMessageActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, Constants, PullToRefreshView.OnHeaderRefreshListener,
	PullToRefreshView.OnFooterRefreshListener {

    private static final String TAG = "PrivateListActivity";

    private InputMethodManager imm;

    private Button btnBack;

    private ListView list;
    private EventMessageAdapter adapter;
    /**
     * Request parameters: message type 3, an id window where "0" means unset, direction 2 for
     * refresh and 1 for more, and 20 messages per request.
     */
    private int nMsgType = 3;
    private String strBigId = "0";
    private String strSmallId = "0";
    private int nGetDirection = 2;
    private int nGetNum = 20;

    /**
     * Shared with the adapter; the handler changes it on the main thread and onDestroy clears it.
     */
    private ArrayList<EventMessage> messages;
    private TextView tvTitle;
    private String token;
    private String currentUserName, currentUserId;
    private int index;
	PullToRefreshView mPullToRefreshView;
	private SharedPreferences settings;
	private MyApplication app;
	private RelativeLayout headView;
	private LinearLayout llLoading;
	private ProgressDialog dialog;
	private ProgressBar pdTips;
	private TextView tvTipText;
	private RelativeLayout rlTips;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int CONNECTION_TIME_OUT = 3;
	private static final int ERRORS = 4;
	private static int TIME_INTERVAL = 60 * 5;

    /**
     * Runs on the main thread, because the handler is created while the activity is constructed.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_DID_REFRESH:
            	// The header animation is ended first, whether or not data came back.
            	mPullToRefreshView.onHeaderRefreshComplete();
                if (msg.obj != null) {
                	@SuppressWarnings("unchecked")
					ArrayList<EventMessage> comments = (ArrayList<EventMessage>) msg.obj;
                	messages.clear();
                	for(int i = 0; i < comments.size(); ++i)
                	{
                		EventMessage eventMessage = comments.get(i);
                		// Entries without an id are skipped. Ids must be decimal numbers, or
                		// Long.parseLong throws. Starting from "0", the ids 105, 103 and 108 set
                		// both ends to 105, then lower small to 103, then raise big to 108, giving
                		// a window of 103 to 108.
                		if(eventMessage != null && eventMessage.getId() != null && !eventMessage.getId().equals(""))
                		{
                			if(Long.parseLong(strBigId) == 0)
                				strBigId = eventMessage.getId();
                			if(Long.parseLong(strSmallId) == 0)
                				strSmallId = eventMessage.getId();
                			if(Long.parseLong(eventMessage.getId()) > Long.parseLong(strBigId))
                				strBigId = comments.get(i).getId();
                			if(Long.parseLong(eventMessage.getId()) < Long.parseLong(strSmallId))
                				strSmallId = comments.get(i).getId();
                			messages.add(eventMessage);
                		}
                	}
                	rlTips.setVisibility(View.GONE);
                }
                else
                {
                	tvTipText.setText(getString(R.string.no_record));
                	pdTips.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            case WHAT_DID_MORE:
            	mPullToRefreshView.onFooterRefreshComplete();
                if (msg.obj != null) {
                	@SuppressWarnings("unchecked")
					ArrayList<EventMessage> comments = (ArrayList<EventMessage>) msg.obj;
                	for(int i = 0; i < comments.size(); ++i)
                	{
                		EventMessage eventMessage = comments.get(i);
                		// Widens the same id window, so the next request reports the full range
                		// loaded so far.
                		if(eventMessage.getId() != null && !eventMessage.getId().equals(""))
                		{
                			if(Long.parseLong(strBigId) == 0)
                				strBigId = eventMessage.getId();
                			if(Long.parseLong(strSmallId) == 0)
                				strSmallId = eventMessage.getId();
                			if(Long.parseLong(eventMessage.getId()) > Long.parseLong(strBigId))
                				strBigId = comments.get(i).getId();
                			if(Long.parseLong(eventMessage.getId()) < Long.parseLong(strSmallId))
                				strSmallId = comments.get(i).getId();
                			messages.add(eventMessage);
                		}
                	}
                	adapter.notifyDataSetChanged();
                }
                break;
            case CONNECTION_TIME_OUT:
            	// Both animations are ended because the timeout message does not say which pull
            	// started the request.
            	mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                TimeoutErrorDialog.showTimeoutError(EventMessageActivity.this);
                break;
            case ERRORS:
            	mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                try {
                    // obj is null when the fetch failed to parse, so only server-reported failures
                    // show a dialog; any exception from showing it is ignored.
                    if (msg.obj != null) {
                        BaseStruct struct = (BaseStruct) msg.obj;
                        MyDialog.showInfoDialog(EventMessageActivity.this, struct);
                    }
                } catch (Exception e) {
                }
                break;

            default:
                break;
            }
            // Runs after every message, so the first response of any kind hides the initial
            // loading panel.
            if(llLoading.getVisibility() == View.VISIBLE )
        		llLoading.setVisibility(View.GONE);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_message_activity);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initData();
        initComponent();
        // The first fetch uses the starting window "0"/"0" and direction 2, as a refresh does.
        getMyMessageFromServer(true);
    }

    /***
     * 数据初始化
     */
    private void initData() {
        // The token read here is not used for requests; each fetch reads it from settings again,
        // so a changed token takes effect on the next request.
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        token = settings.getString("token", "");
        currentUserName = settings.getString("username", "");
        currentUserId = settings.getString("user_id", "");
        app = (MyApplication)this.getApplication();
        this.getIntent();
        messages = new ArrayList<EventMessage>();
        rlTips = (RelativeLayout) findViewById(R.id.rl_tips);
		tvTipText = (TextView) findViewById(R.id.pulldown_header_text);
		pdTips = (ProgressBar) findViewById(R.id.pulldown_header_loading);
    }

    /***
     * 组件初始化
     */
    private void initComponent() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        llLoading = (LinearLayout)findViewById(R.id.ll_loading);
        list = (ListView) findViewById(R.id.list);
        adapter = new EventMessageAdapter(this, messages);
        list.setAdapter(adapter);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messages != null)
            messages.clear();
        // Drops messages still queued so the handler does not update views after the activity is
        // destroyed.
        if (mUIHandler != null) {
            mUIHandler.removeMessages(WHAT_DID_REFRESH);
            mUIHandler.removeMessages(WHAT_DID_MORE);
            mUIHandler.removeMessages(CONNECTION_TIME_OUT);
            mUIHandler.removeMessages(ERRORS);
        }
        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        messages.size();
    }
    
    /**
     * isFresh picks the what code: true replaces the list, false appends. The id window and
     * direction are read from the fields when the thread runs.
     */
    private void getMyMessageFromServer(final boolean isFresh) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a looper. Quitting it before loop() makes loop() return
                // at once, so the thread ends.
                Looper.prepare();
                String token = settings.getString("token", "");
                String strJson = HttpUrlConnectionUtils.get(
                        "https://api.photoapp.example/rest/index.php?ac=pm_list_dialogue&token=" + token 
                        + "&msg_type="+nMsgType+"&id_big="+strBigId+"&id_small="+strSmallId
                        + "&get_direction="+nGetDirection+"&get_num="+nGetNum+"&fid=0", "");
                // An empty body is handled the same way as the timeout string returned by
                // HttpUrlConnectionUtils.get.
                if (strJson.equals("connection_timed_out") || "".equals(strJson)) {
                    Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
                    msg.sendToTarget();
                } else {
                    ObjectMapper mapper = new ObjectMapper();
                    EventMessageStruct struct = null;
                    try {
                        struct = mapper.readValue(strJson, EventMessageStruct.class);
                        // The success flag is text; only "true", ignoring case, counts as success.
                        boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg = null;
                        if (success) {
                            if (isFresh) {
                            	msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                                msg.obj = struct.getPm_list_dialogue();
                            } else {
                            	msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
                                msg.obj = struct.getPm_list_dialogue();
                            }
                        } 
                        else
                        {
                        	// A server-side failure carries the whole struct so the handler can
                        	// show its details.
                        	msg = mUIHandler.obtainMessage(ERRORS);
                            msg.obj = struct;
                        }
                        msg.sendToTarget();
                    } catch (Exception e) {
                    	// A parse failure sends ERRORS with no obj, which ends the pull animations
                    	// without a dialog.
                    	Message msg = mUIHandler.obtainMessage(ERRORS);
                        msg.sendToTarget();
                        e.printStackTrace();
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Direction 1 with the current window is what makes this an append request;
				// postDelayed with 0 runs it on the main thread after the current event.
				nGetDirection = 1;
				getMyMessageFromServer(false);
			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing the window lets the handler take it again from the first id of the fresh list.
		strBigId = "0";
		strSmallId = "0";
		nGetDirection = 2;
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyMessageFromServer(true);
			}
		}, 0);
	}
}
