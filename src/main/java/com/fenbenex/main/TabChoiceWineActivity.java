/*
 * Runs a two-page wine-picking screen: a ViewPager holds two list fragments, the header text tabs
 * switch pages, and two buttons open a search screen and a barcode camera. On resume, at most once
 * per day, a worker thread asks the server how many tag and link changes are pending. It then
 * either applies them at once, asks the user first through UpdateWineDatabaseDialog, or offers to
 * download a whole database file. All results and progress return to the UI thread as mHandler
 * messages, and the dialog's callback plus the DbFileDownLoadUtil listener methods close the loop.
 * A refresh broadcast, or a finished download, makes both fragments reload.
 */
package com.fenbenex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellaza.BarcodeXpress.BXCamera.BXCameraActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.SearchUserAndWineActivity;
import com.fenbenex.bean.choice.UpdateWineCountStruct;
import com.fenbenex.bean.choice.UpdateWineLabelStruct;
import com.fenbenex.bean.choice.UpdateWineLinkStruct;
import com.fenbenex.choicewine.ChoiceWineAmateurFragment;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.BaseFragmentActivity;
import com.fenbenex.util.manager.ChoiceWineDbManager;
import com.fenbenex.utils.DbFileDownLoadUtil;
import com.fenbenex.utils.DensityUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.view.UpdateWineDatabaseDialog;

import java.util.ArrayList;

/**
 * 选酒
 */
public class TabChoiceWineActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, UpdateWineDatabaseDialog.OnUpdateWineData,
        DbFileDownLoadUtil.OnDownLoadListener {
    private static final String TAG = "TabChoiceWineActivity";

    /**
     * 是否第一次登录本页标志
     */
    private boolean bFirst = false;
    /**
     * 定时更新的最后一次时间
     */
    private long lLastUpdateTime = 0;
    /**
     * 本地数据库管理类
     */
    private ChoiceWineDbManager mDbManager = null;
    /**
     * 从网络获取的更新数据数量结构
     */
    private UpdateWineCountStruct mUpdateWineCountStruct = null;
    /**
     * 是否需要下载标签的临时标签
     */
    private boolean bNeedDownload = false;
    /**
     * 系统参数
     */
    private SharedPreferences mSettings = null;
    /**
     * 是否更新标签提示对话框
     */
    private UpdateWineDatabaseDialog mUpdateDialog = null;
    /**
     * 数据存储的ArrayList,存放两个Fragment
     */
    private ArrayList<Fragment> mDatas = null;
    /**
     * 更新数据库立即更新的数量
     */
    private static final int MAX_UPDATE_WINE_COUNT_DIRECT = 15000;
    /**
     * Message codes handled by mHandler: 1 reloads both pages, 2 asks the user to confirm an
     * incremental update, 3 carries progress in arg1, 4 asks the user to confirm a full database
     * download, and 5 starts that download.
     */
    private static final int MESSAGE_UPDATE_WINE_LABEL = 1;
    private static final int MESSAGE_UPDATE_WINE_LABEL_OR_NOT = 2;
    private static final int MESSAGE_UPDATE_WINE_LABEL_PROGRESS = 3;
    private static final int MESSAGE_DOWNLOAD_WINE_LABEL_OR_NOT = 4;
    private static final int MESSAGE_DOWNLOAD_WINE_LABEL = 5;

    /**
     * 1天的时间周期
     */
    private static final int GET_UPDATE_WINE_LABEL_INTERVAL = 24 * 60 * 60 * 1000;
    /**
     * 刷新标签的广播接收器
     */
    private BroadcastReceiver mReceiver;

    /**
     * Header row: two tab labels, each with a cursor image shown only under the selected tab, plus
     * the search and scan buttons.
     */
    private LinearLayout llTopTip;
    private TextView tvExpert, tvLoser;
    private ImageView ivExpertCursor, ivLoserCursor;
    private Button btnSearchWine, btnScanWine;
    /**
     * Fragment子界面的ViewPageer
     */
    private ViewPager vpChoice;
    /**
     * Built in initData from mDatas and attached to vpChoice in initView, so initData must run
     * first.
     */
    private MyPagerAdapter mPagerAdapter;
    private DensityUtil mDensityUtil;

    /**
     * db文件下载工具类
     */
    private DbFileDownLoadUtil mDbFileDownLoadUtil = null;

    /**
     * Created while the activity is constructed, so it runs on that thread's looper; the worker
     * thread in updateWineLabel(boolean) and the download callbacks post here so that all dialog
     * and fragment changes happen there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_WINE_LABEL:
                    // The casts below depend on initData adding ChoiceWineFragment at index 0 and
                    // ChoiceWineAmateurFragment at index 1.
                    if (mDatas == null || mDatas.size() < 2) {
                        return;
                    }
                    ((ChoiceWineFragment) mDatas.get(0)).refreshData();
                    ((ChoiceWineAmateurFragment) mDatas.get(1)).refreshData();
                    break;
                case MESSAGE_UPDATE_WINE_LABEL_OR_NOT:
                    // The prompt is shown only when the parent HomePageActivity reports current
                    // index 1; otherwise nothing is shown and the message just falls into the
                    // progress case.
                    if (mUpdateDialog != null && ((HomePageActivity) getParent()).getCurrentIndex() == 1) {
                        UpdateWineCountStruct updateStruct = (UpdateWineCountStruct) msg.obj;
                        if (updateStruct != null) {
                            mUpdateDialog.show();
                            // Status 1 is the confirmation state; it shows the total change count
                            // from getUpdateWineLabelCount and the size of the incremental update
                            // data.
                            mUpdateDialog.setStatus(1, getUpdateWineLabelCount(updateStruct),
                                    updateStruct.getUpdate_data_len());
                            // Clearing the flag makes a later confirmation through
                            // updateWineLabel(int) run the incremental fetch rather than the file
                            // download.
                            bNeedDownload = false;
                        }
                    }
                    // 继续刷新进度
                case MESSAGE_UPDATE_WINE_LABEL_PROGRESS:
                    int progress = msg.arg1;
                    // Progress reaches the dialog only while it is visible and in status 2, so
                    // values posted while it still waits in status 1 are dropped.
                    if (mUpdateDialog.isShowing() && mUpdateDialog.getStatus() == 2) {
                        mUpdateDialog.setProgress(progress);
                    }
                    break;
                case MESSAGE_DOWNLOAD_WINE_LABEL_OR_NOT:
                    // Each guard below ends handling with no prompt, and mUpdateWineCountStruct
                    // keeps its previous value.
                    if (msg.obj == null) {
                        return;
                    }
                    if (mUpdateDialog == null) {
                        return;
                    }
                    if (((HomePageActivity) getParent()).getCurrentIndex() != 1) {
                        return;
                    }
                    // Kept in a field because message 5, sent later after the user confirms, reads
                    // the file URL and MD5 from it.
                    mUpdateWineCountStruct = (UpdateWineCountStruct) msg.obj;
                    if (mUpdateWineCountStruct != null) {
                        mUpdateDialog.show();
                        // Same prompt state as case 2, but the size shown is the database file
                        // length instead of the update data length.
                        mUpdateDialog.setStatus(1,
                                getUpdateWineLabelCount(mUpdateWineCountStruct),
                                mUpdateWineCountStruct.getDbfile_len());
                        bNeedDownload = true;
                    }
                    break;
                case MESSAGE_DOWNLOAD_WINE_LABEL:
                    // Without a stored count response from message 4 there is no URL to download,
                    // so the request is ignored.
                    if (mUpdateWineCountStruct == null) {
                        return;
                    }
                    // Created lazily on the first download and reused after that; this activity is
                    // the listener, so progress arrives in updating and completion in
                    // downLoadSuccess.
                    if (mDbFileDownLoadUtil == null) {
                        mDbFileDownLoadUtil = new DbFileDownLoadUtil(TabChoiceWineActivity.this);
                        mDbFileDownLoadUtil.setOnDownLoadListener(TabChoiceWineActivity.this);
                    }
                    // The file goes into the cache database folder under a fixed temporary name,
                    // and the expected MD5 is passed along with it.
                    mDbFileDownLoadUtil.downFiletoSDCard(mUpdateWineCountStruct.getDbfile_url(),
                            Constants.CACHE_DATABASE, "temp_fenbenex_wine.db", mUpdateWineCountStruct.getDbfile_md5());
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_choice_wine);
        // initData must come before initView because initView attaches mPagerAdapter, which
        // initData creates.
        initData();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bFirst is set true in initData, so bindData runs only on the first onStart after
        // creation.
        if (bFirst) {
            bindData();
            bFirst = false;
        }
    }

    /**
     * 保存数据
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        llTopTip = (LinearLayout) findViewById(R.id.ll_top_tip);
        tvExpert = (TextView) findViewById(R.id.tv_a_expert);
        tvLoser = (TextView) findViewById(R.id.tv_a_loser);
        ivExpertCursor = (ImageView) findViewById(R.id.iv_expert_cursor);
        ivLoserCursor = (ImageView) findViewById(R.id.iv_loser_cursor);
        btnSearchWine = (Button) findViewById(R.id.btn_search_wine);
        btnScanWine = (Button) findViewById(R.id.btn_scan_wine);
        vpChoice = (ViewPager) findViewById(R.id.vp_choice);
        vpChoice.setAdapter(mPagerAdapter);
        vpChoice.setOnPageChangeListener(this);

        tvExpert.setOnClickListener(this);
        tvLoser.setOnClickListener(this);
        btnSearchWine.setOnClickListener(this);
        btnScanWine.setOnClickListener(this);
    }

    /**
     * Both pages get 3 columns when DensityUtil reports a screen width below 600 and 4 otherwise;
     * a 480 width gives 3 and a 720 width gives 4.
     */
    private void initData() {
        mDensityUtil = new DensityUtil(this);
        mDatas = new ArrayList<Fragment>();
        ChoiceWineFragment fragment = new ChoiceWineFragment();
        if (mDensityUtil.getScreenWidth() < 600) {
            fragment.setColumnNum(3);
        } else {
            fragment.setColumnNum(4);
        }
        mDatas.add(fragment);
        ChoiceWineAmateurFragment fragment2 = new ChoiceWineAmateurFragment();
        if (mDensityUtil.getScreenWidth() < 600) {
            fragment2.setColumnNum(3);
        } else {
            fragment2.setColumnNum(4);
        }
        mDatas.add(fragment2);
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mDatas);

        // Private "settings" preferences; the worker thread reads the "token" entry from here and
        // gets an empty string when it is missing.
        mSettings = this.getSharedPreferences("settings", MODE_PRIVATE);
        bFirst = true;
        // Starting at 0 makes the first onResume see an elapsed time of at least one day, so the
        // first check always runs.
        lLastUpdateTime = 0;
        mUpdateDialog = new UpdateWineDatabaseDialog(this, R.style.dialog);
        mUpdateDialog.setOnUpdateWineData(this);
        // Any broadcast with the refresh action reloads both fragments, the same way message 1
        // does.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mDatas == null || mDatas.size() < 2) {
                    return;
                }
                ((ChoiceWineFragment) mDatas.get(0)).refreshData();
                ((ChoiceWineAmateurFragment) mDatas.get(1)).refreshData();
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.fenbenex.to.refresh_wine_label");
        // Registered once per creation and unregistered in onDestroy.
        registerReceiver(mReceiver, intentFilter);
    }

    private void bindData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The singleton is fetched again on every resume, and downLoadSuccess also replaces it, so
        // the worker thread uses the latest instance.
        mDbManager = ChoiceWineDbManager.getInstance();
        // The interval is 86,400,000 ms. A resume 2 hours after the last check skips it, and one
        // 25 hours later starts it. The timestamp records when the check started, not when it
        // finished.
        if (System.currentTimeMillis() - lLastUpdateTime >= GET_UPDATE_WINE_LABEL_INTERVAL) {
            // 每1天从网络更新一次标签
            updateWineLabel(true);
            lLastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * With checkCount true, the pending change count is checked first, and the thread stops after
     * posting message 2 or 4 if the user must decide. With false, the confirmed path, it goes
     * straight to the three table fetches.
     */
    private void updateWineLabel(final boolean checkCount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tokenStr = mSettings.getString("token", "");
                ChoiceWineDbManager.LastSaveTime lastSaveTime = mDbManager.getLastSaveTime();
                String resultStr = "";
                // 首先判断需要更新的量
                if (checkCount) {
                    int updateAct = 0;
                    UpdateWineCountStruct updateCountObj = null;
                    // The count request sends only the specialty table's last save time, and
                    // unlike the fetches below it sends no token.
                    resultStr = HttpUrlConnectionUtils.get("http://api.winelabel.example/rest/index.php"
                                    + "?ac=wine_update_count&last_time="
                                    + lastSaveTime.specialtyLastTime,
                            "");
                    // The timeout text and an empty body are both treated as failures; updateAct
                    // then stays 0 and the incremental fetch below runs without a prompt.
                    if (!resultStr.equals("connection_timed_out")
                            && !"".equals(resultStr)) {
                        // 数目字符数组解析
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            updateCountObj = objectMapper.readValue(resultStr,
                                    UpdateWineCountStruct.class);
                            // Boolean.valueOf is true only for the text "true", ignoring case; any
                            // other success value leaves updateAct at 0.
                            boolean retStatus = Boolean.valueOf(updateCountObj
                                    .getSuccess());
                            if (retStatus) {
                                updateAct = updateWineLabelStatus(updateCountObj,
                                        mDbManager.getErrorCount());
                            }
                        } catch (Exception e) {
                            // A parse failure, or a NumberFormatException from
                            // updateWineLabelStatus, also leaves updateAct at 0, so the fetch goes
                            // ahead without asking.
                            e.printStackTrace();
                        }
                    }
                    // Passes the parsed counts to the UI thread and returns without fetching; the
                    // fetch runs only after the user confirms.
                    if (updateAct == 1) {
                        Message msg = mHandler
                                .obtainMessage(MESSAGE_UPDATE_WINE_LABEL_OR_NOT);
                        msg.obj = updateCountObj;
                        msg.sendToTarget();
                        return;
                    } else if (updateAct == 2) {
                        Message msg = mHandler
                                .obtainMessage(MESSAGE_DOWNLOAD_WINE_LABEL_OR_NOT);
                        msg.obj = updateCountObj;
                        msg.sendToTarget();
                        return;
                    }
                }

                // 更新标签表专家推荐
                resultStr = HttpUrlConnectionUtils.get("http://api.winelabel.example/rest/index.php"
                        + "?ac=wine_tag_specialty&last_time="
                        + lastSaveTime.specialtyLastTime + "&token=" + tokenStr, "");
                // Progress is reported at fixed points, 15, 30, 45, 60, 75, 90 and 100, one per
                // network or save step, not by bytes transferred.
                Message msg = mHandler.obtainMessage(MESSAGE_UPDATE_WINE_LABEL_PROGRESS);
                msg.arg1 = 15;
                msg.sendToTarget();
                if (!resultStr.equals("connection_timed_out")
                        && !"".equals(resultStr)) {
                    // 数据解析
                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        UpdateWineLabelStruct wineLabelObj = objectMapper.readValue(resultStr,
                                UpdateWineLabelStruct.class);
                        boolean retStatus = Boolean.valueOf(wineLabelObj.getSuccess());
                        if (retStatus) {
                            // Table selector 0 stores the specialty tags; the amateur fetch below
                            // uses selector 1.
                            mDbManager.updateWineLabelTable(wineLabelObj, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 更新标签表新手入门
                msg = mHandler.obtainMessage(MESSAGE_UPDATE_WINE_LABEL_PROGRESS);
                msg.arg1 = 30;
                msg.sendToTarget();
                resultStr = HttpUrlConnectionUtils.get("http://api.winelabel.example/rest/index.php"
                                + "?ac=wine_tag_amateur&last_time="
                                + lastSaveTime.amateurLastTime + "&token=" + tokenStr,
                        "");
                msg = mHandler.obtainMessage(MESSAGE_UPDATE_WINE_LABEL_PROGRESS);
                msg.arg1 = 45;
                msg.sendToTarget();
                // A failed or unsuccessful amateur response is skipped without stopping the
                // thread, so the link table below is still requested.
                if (!resultStr.equals("connection_timed_out")
                        && !"".equals(resultStr)) {
                    // 数据解析
                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        UpdateWineLabelStruct wineLabelObj = objectMapper.readValue(resultStr,
                                UpdateWineLabelStruct.class);
                        boolean retStatus = Boolean.valueOf(wineLabelObj.getSuccess());
                        if (retStatus) {
                            mDbManager.updateWineLabelTable(wineLabelObj, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 更新关系表
                msg = mHandler.obtainMessage(MESSAGE_UPDATE_WINE_LABEL_PROGRESS);
                msg.arg1 = 60;
                msg.sendToTarget();
                // The link fetch uses its own last save time, so each of the three tables is
                // requested from where it last stood.
                resultStr = HttpUrlConnectionUtils.get("http://api.winelabel.example/rest/index.php"
                        + "?ac=wine_tag_link&last_time="
                        + lastSaveTime.wineLinkLastTime + "&token=" + tokenStr, "");
                msg = mHandler.obtainMessage(MESSAGE_UPDATE_WINE_LABEL_PROGRESS);
                msg.arg1 = 75;
                msg.sendToTarget();
                if (!resultStr.equals("connection_timed_out")
                        && !"".equals(resultStr)) {
                    // 数据解析
                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        UpdateWineLinkStruct wineLinkObj = objectMapper.readValue(resultStr,
                                UpdateWineLinkStruct.class);
                        boolean retStatus = Boolean.valueOf(wineLinkObj.getSuccess());
                        if (retStatus) {
                            mDbManager.updateWineLinkTable(wineLinkObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                msg = mHandler.obtainMessage(MESSAGE_UPDATE_WINE_LABEL_PROGRESS);
                msg.arg1 = 90;
                msg.sendToTarget();
                // The save time is written after all three steps, even if some of them failed or
                // were skipped.
                mDbManager.saveLastUpdateTime();
                msg = mHandler.obtainMessage(MESSAGE_UPDATE_WINE_LABEL_PROGRESS);
                msg.arg1 = 100;
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 获取更新的标签数量
     */
    private int getUpdateWineLabelCount(UpdateWineCountStruct updateWineCountStruct) {
        // Adds the nine add, update and delete counters and returns 0 for null. For example, 10
        // specialty adds, 5 amateur updates and 3 link deletes give 18.
        int ret = 0;
        if (updateWineCountStruct != null) {
            int tagSpecialtyAdd = updateWineCountStruct.getTag_specialty_add();
            int tagSpecialtyUpdate = updateWineCountStruct.getTag_specialty_update();
            int tagSpecialtyDel = updateWineCountStruct.getTag_specialty_del();
            int tagAmateurAdd = updateWineCountStruct.getTag_amateur_add();
            int tagAmateurUpdate = updateWineCountStruct.getTag_amateur_update();
            int tagAmateurDel = updateWineCountStruct.getTag_amateur_del();
            int wineLinkAdd = updateWineCountStruct.getWine_tl_add();
            int wineLinkUpdate = updateWineCountStruct.getWine_tl_update();
            int wineLinkDel = updateWineCountStruct.getWine_tl_del();
            ret = tagSpecialtyAdd + tagSpecialtyUpdate + tagSpecialtyDel +
                    tagAmateurAdd + tagAmateurUpdate + tagAmateurDel +
                    wineLinkAdd + wineLinkUpdate + wineLinkDel;
        }
        return ret;
    }

    /**
     * 获取更新标签表的情况
     *
     * @return 0：直接更新，1-确定更新，2-只能重新下载更新
     */
    private int updateWineLabelStatus(UpdateWineCountStruct updateWineCountStruct, int errorCount) {
        // Returns 2, meaning re-download, only when updates plus deletes exceed num_max_update, or
        // errorCount exceeds num_max_error, and also the server's last_time is more than
        // time_interval_dlfile ahead of the local specialty time. Otherwise it returns 1 when the
        // total of all nine counters exceeds num_mini_hint and 0 when it does not, and 0 for null
        // input.
        int ret = 0;
        if (updateWineCountStruct != null) {
            int tagSpecialtyAdd = updateWineCountStruct.getTag_specialty_add();
            int tagSpecialtyUpdate = updateWineCountStruct.getTag_specialty_update();
            int tagSpecialtyDel = updateWineCountStruct.getTag_specialty_del();
            int tagAmateurAdd = updateWineCountStruct.getTag_amateur_add();
            int tagAmateurUpdate = updateWineCountStruct.getTag_amateur_update();
            int tagAmateurDel = updateWineCountStruct.getTag_amateur_del();
            int wineLinkAdd = updateWineCountStruct.getWine_tl_add();
            int wineLinkUpdate = updateWineCountStruct.getWine_tl_update();
            int wineLinkDel = updateWineCountStruct.getWine_tl_del();
            int numMaxUpdate = updateWineCountStruct.getNum_max_update();
            int numMaxError = updateWineCountStruct.getNum_max_error();
            // Adds are left out of the re-download threshold; they count only toward the prompt
            // threshold below.
            int updateCount = tagSpecialtyUpdate + tagAmateurUpdate + wineLinkUpdate;
            int delCount = tagSpecialtyDel + tagAmateurDel + wineLinkDel;
            if (updateCount + delCount > numMaxUpdate || errorCount > numMaxError) {
                // 符合重新下载的条件
                ChoiceWineDbManager.LastSaveTime lastSaveTime = ChoiceWineDbManager.getInstance().getLastSaveTime();
                // Example: updates 300 and deletes 250 give 550, above a maximum of 500. With a
                // server time of 9000, a local time of 1000 and an interval of 5000, the gap of
                // 8000 exceeds 5000, so the result is 2. A gap of 4000 would drop through to the
                // prompt check.
                if (Long.parseLong(updateWineCountStruct.getLast_time()) -
                        Long.parseLong(lastSaveTime.specialtyLastTime) >
                        Long.parseLong(updateWineCountStruct.getTime_interval_dlfile())) {
                    return 2;
                }
            }

            int count = tagSpecialtyAdd + tagSpecialtyUpdate + tagSpecialtyDel +
                    tagAmateurAdd + tagAmateurUpdate + tagAmateurDel +
                    wineLinkAdd + wineLinkUpdate + wineLinkDel;
            // The test is strictly greater than, so a total equal to num_mini_hint returns 0 and
            // the update is applied without a prompt.
            if (count > updateWineCountStruct.getNum_mini_hint()) {
                ret = 1;
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as not handled and super is not called, so this activity does no
        // default key handling of its own, the back key included.
        return false;
    }

    public void reLoadData() {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        // Tapping a tab label only changes the page; the header styling follows through
        // onPageSelected, so swiping and tapping look the same.
        switch (v.getId()) {
            case R.id.tv_a_expert:
                vpChoice.setCurrentItem(0);
                break;
            case R.id.tv_a_loser:
                vpChoice.setCurrentItem(1);
                break;
            case R.id.btn_search_wine:
                Intent searchIntent = new Intent(this, SearchUserAndWineActivity.class);
                searchIntent.putExtra("search_mode", 0);
                startActivity(searchIntent);
                break;
            case R.id.btn_scan_wine:
                Intent cameraIntent = new Intent(this, BXCameraActivity.class);
                // The camera screen is started for a result with request code 101.
                startActivityForResult(cameraIntent, 101);
                break;
        }
    }

    /**
     * The selected tab gets the accent color, size 18 and a visible cursor, and the other gets
     * grey, size 16 and no cursor. Page 0 also uses a drawable header background and page 1 a
     * white color. Any other position changes nothing.
     */
    private void resetTabStatus(int position) {
        switch (position) {
            case 0:
                tvExpert.setTextColor(Color.parseColor("#ff6551"));
                tvExpert.setTextSize(18);
                ivExpertCursor.setVisibility(View.VISIBLE);
                tvLoser.setTextColor(Color.parseColor("#666666"));
                tvLoser.setTextSize(16);
                ivLoserCursor.setVisibility(View.GONE);
                llTopTip.setBackgroundResource(R.drawable.iv_tab_choice_wine_bg);
                break;
            case 1:
                tvLoser.setTextColor(Color.parseColor("#ff6551"));
                tvLoser.setTextSize(18);
                ivLoserCursor.setVisibility(View.VISIBLE);
                tvExpert.setTextColor(Color.parseColor("#666666"));
                tvExpert.setTextSize(16);
                ivExpertCursor.setVisibility(View.GONE);
                llTopTip.setBackgroundResource(R.color.base_bg_white);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Holds the same list object as mDatas, so the page index equals the list index, and the count
     * is the list size, two as filled in initData.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int positon) {
            return mFragments.get(positon);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called for both taps and swipes, so this one place keeps the header in step with the
        // visible page.
        resetTabStatus(position);
    }

    @Override
    public void updateWineLabel(int act) {
        switch (act) {
            case 2:
                if (!bNeedDownload) {
                    updateWineLabel(false);
                } else {
                    Message msg = mHandler.obtainMessage(MESSAGE_DOWNLOAD_WINE_LABEL);
                    msg.sendToTarget();
                }
                break;
        }
    }

    @Override
    public void downLoadSuccess() {
        // The current manager is released before the singleton is fetched again, and then message
        // 1 makes both fragments reload their data.
        mDbManager.onDestroy();
        mDbManager = ChoiceWineDbManager.getInstance();
        Message msg = mHandler.obtainMessage(MESSAGE_UPDATE_WINE_LABEL);
        msg.sendToTarget();
    }

    /**
     * 下载数据文件的进度
     *
     * @param progress 进度
     */
    @Override
    public void updating(int progress) {
        // Download progress goes through the same progress message, so it appears only while the
        // dialog is showing in status 2.
        Message msg = mHandler.obtainMessage(MESSAGE_UPDATE_WINE_LABEL_PROGRESS);
        msg.arg1 = progress;
        msg.sendToTarget();
    }
}
