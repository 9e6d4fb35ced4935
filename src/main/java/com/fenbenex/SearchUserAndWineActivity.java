/*
 * Searches wines and users under two tabs, shows tappable hot-search and personal-history keyword
 * chips, and lets the user follow people found in the results. Each network call runs on a plain
 * background thread that builds a query string, parses the JSON reply with Jackson and posts a
 * Message to mHandler. The handler applies the reply on the main thread to the shared lists
 * mItems, mSubjectItems and mUserInfos, then hides any loading indicator. mCurrentSearchMode picks
 * which tab a request fetches, and it is copied into the reply so the handler fills the matching
 * list. A refresh starts at offset zero, while a pull-up continues from mSubjectRawCount or from
 * the size of mUserInfos.
 */
package com.fenbenex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.AbSearchAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.MergeSearchStruct;
import com.fenbenex.bean.SearchKeyword;
import com.fenbenex.bean.SearchKeywordStruct;
import com.fenbenex.bean.SubOrUserItem;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshBase;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as its own click, editor-action, item-click and follow listener, so all wiring in initView,
 * initHeaderView and initData points back to this instance.
 */
public class SearchUserAndWineActivity extends BaseActivity implements View.OnClickListener,
                TextView.OnEditorActionListener, AdapterView.OnItemClickListener, AbSearchAdapter.FollowUserCallback {
        private static final String TAG = "SearchUserAndWineActivity";

        /**
         * Page size sent as get_num when requesting hot and history keywords.
         */
        private static final int RECORD_PAGE_NUM = 10;
        /**
         * Page size for result requests. A reply with fewer rows than this means the last page: 20
         * rows keep pull-up loading on, while 19 turn it off.
         */
        private static final int LIST_PAGE_NUM = 20;

        /**
         * Message codes for the what field of mHandler messages. Worker threads post them and
         * handleMessage switches on them.
         */
        private static final int CONNECTION_TIME_OUT = 2;
        private static final int ERRORS = 1;
        private static final int MESSAGE_GET_SEARCH_KEYWORD = 3;
        private static final int MESSAGE_FORROW_USER = 4;
        private static final int MESSAGE_MERGE_SEARCH = 5;
        private static final int MESSAGE_MERGE_SEARCH_MORE = 6;
        /**
         * Posted after the history is deleted on the server. handleMessage has no case for it, so
         * only the shared cleanup that hides the loading views runs.
         */
        private static final int ACTION_DELETE_SUCCESS = 7;

        /**
         * Sent unchanged as the get_hot and data_myhistory parameters of the keyword request.
         */
        private int mGetHot = 99999999;
        private int mGetHis = 99999999;
        /**
         * 0 means the wine (subject) tab and any other value the user tab in mergeSearch.
         * resetTabStatus keeps it in step with the highlighted tab, and mergeSearch reads it to
         * choose get_type and the paging offset.
         */
        private int mCurrentSearchMode;

        private PullToRefreshListView ptrvContent;
        private EditText edtSearch;
        private Button btnBack;
        private TextView tvSearch;
        private TextView tvTabSubject;
        private LinearLayout llTabSubject;
        private TextView tvTabUser;

        private ImageView ivTabSubjectCursor;
        private ImageView ivTabUserCursor;
        private LinearLayout llTabUser;
        private LinearLayout llSearchHotContainer;

        private Button btnClearRecord;
        private TextView tvNoResult;
        private LinearLayout llSearchHistoryAll;
        private LinearLayout llAllRecord;
        private LinearLayout llSearchHistoryContainer;

        /**
         * Loading overlay shown before a search starts and hidden at the end of every message the
         * handler processes.
         */
        private LinearLayout llLoading;

        /**
         * Shown while a follow request runs and dismissed at the end of handleMessage.
         */
        private ProgressDialog mProDialog;
        /**
         * Private settings file that holds the session token and the token_expired flag read by
         * the request methods.
         */
        private SharedPreferences mSettings;
        private InputMethodManager imm;

        /**
         * Rows bound to mAdapter. The adapter was built with this same instance, so it is cleared
         * and refilled in place and never reassigned after initData.
         */
        private ArrayList<SubOrUserItem> mItems;
        /**
         * Wines kept for the subject tab, so switching back to it can rebuild mItems without a
         * network call. Only wines with at least one shop are stored here.
         */
        private ArrayList<SubjectItem> mSubjectItems;
        /**
         * Users kept for the user tab. Its size is the begin_index of the next user page.
         */
        private ArrayList<UserInfo> mUserInfos;
        /**
         * Number of wines the server has sent for the current keyword, counting those dropped for
         * having no shops; it is the begin_index of the next wine page. Example: a first page of
         * 20 wines, 5 of them without shops, lists 15 rows but sets this to 20, so the next page
         * starts at 20.
         */
        private int mSubjectRawCount;

        /**
         * Renders mItems and receives this activity as its FollowUserCallback, so follow buttons
         * end up in followUser.
         */
        private AbSearchAdapter mAdapter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_user_and_wine_search);
                // The order matters. initData creates the adapter and lists that initView binds,
                // initView creates the header views that resetTabStatus in bindData styles, and
                // bindData fills the search box from the intent before doSearch in loadData reads
                // it.
                initData();
                initView();
                bindData();
                loadData();
        }

        /**
         * Creates the non-view state. The adapter holds mItems by reference, so later edits to
         * mItems only need notifyDataSetChanged.
         */
        private void initData() {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mProDialog = new ProgressDialog(this);
                // The same settings file supplies the token for every request in this class.
                mSettings = getSharedPreferences("settings", MODE_PRIVATE);

                mItems = new ArrayList<SubOrUserItem>();
                mAdapter = new AbSearchAdapter(SearchUserAndWineActivity.this, mItems);
                mAdapter.setCallback(SearchUserAndWineActivity.this);
                mUserInfos = new ArrayList<UserInfo>();
                mSubjectItems = new ArrayList<SubjectItem>();
        }

        /**
         * Finds the views, wires the pull listeners and buttons, and attaches the header and the
         * adapter to the list.
         */
        private void initView() {
                btnBack = (Button) this.findViewById(R.id.btn_back);
                edtSearch = (EditText) this.findViewById(R.id.edt_search_key);
                tvSearch = (TextView) this.findViewById(R.id.tv_search);
                llLoading = (LinearLayout) this.findViewById(R.id.ll_loading);

                ptrvContent = (PullToRefreshListView) findViewById(R.id.ptrv_content);

                // Pulling down reloads the first page and pulling up appends the next one. With a
                // blank box, both listeners only close the refresh indicators, so the pull gesture
                // still ends.
                ptrvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                                // The trim check also turns away text made only of spaces. Both
                                // indicators are closed because either direction may have started
                                // the refresh.
                                if (edtSearch.getText().toString() == null
                                                || edtSearch.getText().toString().trim().equals("")) {
                                        ptrvContent.onPullDownRefreshComplete();
                                        ptrvContent.onPullUpRefreshComplete();
                                } else {
                                        String keyword = edtSearch.getText().toString();

                                        if (keyword != null && !keyword.equals("")) {

                                                try {
                                                        // The keyword is URL-encoded before it goes into the
                                                        // query string, so spaces and non-ASCII text
                                                        // survive. UTF-8 is a charset every Java runtime
                                                        // must support.
                                                        keyword = URLEncoder.encode(keyword, "utf-8");
                                                        if (imm.isActive()) {
                                                                imm.hideSoftInputFromWindow(
                                                                                edtSearch.getWindowToken(),
                                                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                                        }
                                                        // true restarts at offset 0 and replaces the shown
                                                        // list instead of appending to it.
                                                        mergeSearch(true, keyword);
                                                } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                }
                                        }
                                }
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                                if (edtSearch.getText().toString() == null
                                                || edtSearch.getText().toString().trim().equals("")) {
                                        ptrvContent.onPullDownRefreshComplete();
                                        ptrvContent.onPullUpRefreshComplete();
                                } else {
                                        String keyword = edtSearch.getText().toString();

                                        if (keyword != null && !keyword.equals("")) {

                                                try {
                                                        keyword = URLEncoder.encode(keyword, "utf-8");
                                                        if (imm.isActive()) {
                                                                imm.hideSoftInputFromWindow(
                                                                                edtSearch.getWindowToken(),
                                                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                                        }
                                                        // false asks for the page after what is already
                                                        // loaded and appends it.
                                                        mergeSearch(false, keyword);

                                                } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                }
                                        }
                                }
                        }
                });

                btnBack.setOnClickListener(this);
                tvSearch.setOnClickListener(this);
                edtSearch.setOnEditorActionListener(this);

                // The header is added before setAdapter below, since ListView on older platform
                // versions rejects a header added after an adapter.
                initHeaderView();

                ptrvContent.getRefreshableView().setAdapter(mAdapter);
                // Item positions include the header row, and onItemClick subtracts one for it.
                ptrvContent.getRefreshableView().setOnItemClickListener(this);
                // Pull-up loading stays off until a result page comes back full.
                ptrvContent.setHasMoreData(false);
        }

        private void bindData() {
                // search_mode picks the starting tab and defaults to 0, the wine tab, when the
                // intent lacks it.
                mCurrentSearchMode = getIntent().getIntExtra("search_mode", 0);
                resetTabStatus(mCurrentSearchMode);

                String searchKeyword = getIntent().getStringExtra("search_keyword");
                // A non-blank search_keyword prefills the box, so loadData searches for it right
                // away.
                if (searchKeyword != null && !searchKeyword.trim().equals("")) {
                        edtSearch.setText(searchKeyword);
                }
        }

        /**
         * Requests the keyword chips and, when the box already holds text, the first result page.
         * Each request runs on its own thread, so their replies can arrive in either order.
         */
        private void loadData() {
                getSearchKeyword();
                doSearch();
        }

        /**
         * 初始化头部视图
         */
        private void initHeaderView() {
                // Inflated without a parent because the ListView takes it as a header row that
                // scrolls with the results.
                View header = LayoutInflater.from(this).inflate(R.layout.head_of_user_and_wine_search, null);

                llTabSubject = (LinearLayout) header.findViewById(R.id.ll_subject);
                llTabUser = (LinearLayout) header.findViewById(R.id.ll_user);
                tvTabSubject = (TextView) header.findViewById(R.id.tv_subject);
                tvTabUser = (TextView) header.findViewById(R.id.tv_user);
                ivTabSubjectCursor = (ImageView) header.findViewById(R.id.iv_subject_cursor);
                ivTabUserCursor = (ImageView) header.findViewById(R.id.iv_user_cursor);
                llSearchHotContainer = (LinearLayout) header.findViewById(R.id.ll_search_hot_container);
                llSearchHistoryAll = (LinearLayout) header.findViewById(R.id.ll_search_history);
                llSearchHistoryContainer = (LinearLayout) header.findViewById(R.id.ll_search_history_container);
                btnClearRecord = (Button) header.findViewById(R.id.btn_clear_history);
                tvNoResult = (TextView) header.findViewById(R.id.tv_no_result);
                llAllRecord = (LinearLayout) header.findViewById(R.id.ll_all_record);

                ptrvContent.getRefreshableView().addHeaderView(header);

                llTabSubject.setOnClickListener(this);
                llTabUser.setOnClickListener(this);
                btnClearRecord.setOnClickListener(this);
        }

        /**
         * A tab tap first restyles the tab and sets mCurrentSearchMode, then changeSearchData
         * shows cached results or fetches new ones. That fetch relies on the mode already being
         * set.
         */
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_back:
                        finish();
                        break;

                case R.id.tv_search:
                        doSearch();
                        break;

                case R.id.ll_subject:
                        resetTabStatus(0);
                        changeSearchData(0);
                        break;

                case R.id.ll_user:
                        resetTabStatus(1);
                        changeSearchData(1);
                        break;

                // The history chips are removed on screen at once, before the server confirms the
                // delete. The arguments to actionDelete are passed into its request unchanged.
                case R.id.btn_clear_history:
                        llSearchHistoryContainer.removeAllViews();
                        llSearchHistoryAll.setVisibility(View.GONE);
                        btnClearRecord.setVisibility(View.GONE);
                        actionDelete("0", 15);
                        break;

                default:
                        break;
                }
        }

        /**
         * Starts a fresh first-page search for the box text. Only an empty string stops it; text
         * made of spaces is encoded and sent. The loading overlay shown here is hidden by
         * whichever message the request ends with.
         */
        private void doSearch() {
                String keyword = edtSearch.getText().toString();

                if (keyword != null && !keyword.equals("")) {

                        try {
                                keyword = URLEncoder.encode(keyword, "utf-8");
                                llLoading.setVisibility(View.VISIBLE);
                                if (imm.isActive()) {
                                        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(),
                                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                mergeSearch(true, keyword);
                        } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                        }

                }
        }

        /**
         * 重新设置标签的状态
         * 
         * @param position
         */
        private void resetTabStatus(int position) {
                // Sets the mode before styling, so callers that search next use the new tab.
                // Values other than 0 and 1 change the mode but leave the styling as it was.
                mCurrentSearchMode = position;
                switch (position) {
                case 0:
                        tvTabSubject.setTextColor(Color.parseColor("#ff6551"));
                        tvTabSubject.setTextSize(20.0f);
                        ivTabSubjectCursor.setVisibility(View.VISIBLE);

                        tvTabUser.setTextColor(Color.parseColor("#666666"));
                        tvTabUser.setTextSize(16.0f);
                        ivTabUserCursor.setVisibility(View.GONE);
                        break;

                case 1:
                        tvTabUser.setTextColor(Color.parseColor("#ff6551"));
                        tvTabUser.setTextSize(20.0f);
                        ivTabUserCursor.setVisibility(View.VISIBLE);

                        tvTabSubject.setTextColor(Color.parseColor("#666666"));
                        tvTabSubject.setTextSize(16.0f);
                        ivTabSubjectCursor.setVisibility(View.GONE);
                        break;

                default:
                        break;
                }
        }

        /**
         * 改变搜索的数据
         * 
         * @param position
         */
        private void changeSearchData(int position) {
                switch (position) {
                case 0:
                        // A non-empty cache returns early below, so no request is made.
                        if (mSubjectItems != null && mSubjectItems.size() > 0) {
                                mItems.clear();

                                for (SubjectItem subjectItem : mSubjectItems) {
                                        SubOrUserItem item = new SubOrUserItem();
                                        item.setType(0);
                                        item.setSubjectItem(subjectItem);
                                        mItems.add(item);
                                }

                                // Fewer than LIST_PAGE_NUM cached rows turns pull-up off. For
                                // example, 12 cached wines disable it and 40 enable it.
                                if (mItems.size() < LIST_PAGE_NUM) {
                                        ptrvContent.setHasMoreData(false);
                                } else {
                                        ptrvContent.setHasMoreData(true);
                                }

                                mAdapter.notifyDataSetChanged();

                                // This branch is reached only with a non-empty cache, so the
                                // no-result text ends up hidden.
                                if (mItems.size() == 0) {
                                        tvNoResult.setVisibility(View.VISIBLE);
                                } else {
                                        tvNoResult.setVisibility(View.GONE);
                                }

                                return;
                        }
                        break;

                case 1:
                        if (mUserInfos != null && mUserInfos.size() > 0) {
                                mItems.clear();

                                for (UserInfo userInfo : mUserInfos) {
                                        SubOrUserItem item = new SubOrUserItem();
                                        item.setType(1);
                                        item.setUserInfo(userInfo);
                                        mItems.add(item);
                                }

                                if (mItems.size() < LIST_PAGE_NUM) {
                                        ptrvContent.setHasMoreData(false);
                                } else {
                                        ptrvContent.setHasMoreData(true);
                                }

                                mAdapter.notifyDataSetChanged();

                                if (mItems.size() == 0) {
                                        tvNoResult.setVisibility(View.VISIBLE);
                                } else {
                                        tvNoResult.setVisibility(View.GONE);
                                }

                                return;
                        }
                        break;

                default:
                        break;
                }

                /** 本地所选类型没有数据，则从网络获取 **/
                String keyword = edtSearch.getText().toString();

                // Unlike doSearch, this check trims, so whitespace-only text does not start a
                // request.
                if (keyword != null && !keyword.trim().equals("")) {

                        try {
                                keyword = URLEncoder.encode(keyword, "utf-8");
                                llLoading.setVisibility(View.VISIBLE);
                                if (imm.isActive()) {
                                        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(),
                                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                mergeSearch(true, keyword);
                        } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                        }

                }
        }

        /**
         * 更新热门搜索和历史搜索记录
         * 
         * @param struct
         */
        private void updateSearchKeyword(SearchKeywordStruct struct) {
                if (struct == null) {
                        return;
                }

                ArrayList<SearchKeyword> hotSearch = struct.getData_hot();
                ArrayList<SearchKeyword> mySearch = struct.getData_myhistory();

                if (hotSearch != null && hotSearch.size() > 0) {
                        llSearchHotContainer.removeAllViews();
                        for (SearchKeyword searchKeyword : hotSearch) {
                                View child = LayoutInflater.from(this).inflate(R.layout.item_of_hot_search, null);
                                TextView tvLabelName = (TextView) child.findViewById(R.id.tv_label_name);
                                tvLabelName.setText(searchKeyword.getKeyword());
                                // The chip carries its SearchKeyword as a tag, so the listener can
                                // read the keyword and its type back when the chip is tapped.
                                tvLabelName.setTag(searchKeyword);

                                // Chip type 1 switches to the wine tab and type 2 to the user tab,
                                // then searches for the chip's text; other types do nothing.
                                // setText comes before doSearch because doSearch reads the box.
                                tvLabelName.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                                SearchKeyword searchKeyword = (SearchKeyword) v.getTag();
                                                int type = searchKeyword.getType();

                                                if (type == 1) {
                                                        mCurrentSearchMode = 0;
                                                        resetTabStatus(mCurrentSearchMode);

                                                        edtSearch.setText(searchKeyword.getKeyword());

                                                        doSearch();
                                                }

                                                if (type == 2) {
                                                        mCurrentSearchMode = 1;
                                                        resetTabStatus(mCurrentSearchMode);

                                                        edtSearch.setText(searchKeyword.getKeyword());

                                                        doSearch();
                                                }
                                        }
                                });
                                llSearchHotContainer.addView(child);
                        }
                }

                // History chips use the same layout and the same tap rules as hot chips.
                if (mySearch != null && mySearch.size() > 0) {
                        llSearchHistoryContainer.removeAllViews();

                        for (SearchKeyword searchKeyword : mySearch) {
                                View child = LayoutInflater.from(this).inflate(R.layout.item_of_hot_search, null);
                                TextView tvLabelName = (TextView) child.findViewById(R.id.tv_label_name);
                                tvLabelName.setText(searchKeyword.getKeyword());
                                tvLabelName.setTag(searchKeyword);
                                tvLabelName.setTag(searchKeyword);

                                tvLabelName.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                                SearchKeyword searchKeyword = (SearchKeyword) v.getTag();
                                                int type = searchKeyword.getType();

                                                if (type == 1) {
                                                        mCurrentSearchMode = 0;
                                                        resetTabStatus(mCurrentSearchMode);

                                                        edtSearch.setText(searchKeyword.getKeyword());

                                                        doSearch();
                                                }

                                                if (type == 2) {
                                                        mCurrentSearchMode = 1;
                                                        resetTabStatus(mCurrentSearchMode);

                                                        edtSearch.setText(searchKeyword.getKeyword());

                                                        doSearch();
                                                }
                                        }
                                });
                                llSearchHistoryContainer.addView(child);
                        }
                }
        }

        /**
         * The handler is created on the main thread together with the activity, so every posted
         * message runs there, and worker threads never touch views themselves. After any message,
         * including codes with no case, the loading overlay and progress dialog are closed.
         */
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        switch (msg.what) {

                        case MESSAGE_GET_SEARCH_KEYWORD:
                                if (msg.obj != null) {
                                        SearchKeywordStruct struct = (SearchKeywordStruct) msg.obj;
                                        updateSearchKeyword(struct);
                                }
                                break;

                        // Handles a first page: both refresh indicators end, mItems is rebuilt,
                        // and only the cached list for the mode in arg1 is replaced. The other
                        // tab's cache stays as it was.
                        case MESSAGE_MERGE_SEARCH:
                                ptrvContent.onPullDownRefreshComplete();
                                ptrvContent.onPullUpRefreshComplete();

                                if (msg.obj != null) {
                                        mItems.clear();
                                        MergeSearchStruct mergeSearch = (MergeSearchStruct) msg.obj;
                                        ArrayList<UserInfo> userInfos = mergeSearch.getUser_list();
                                        ArrayList<SubjectItem> subjectItems = mergeSearch.getSubject_list();

                                        // arg1 holds the mode captured when the request started,
                                        // so switching tabs during the request does not put users
                                        // into the wine list.
                                        if (msg.arg1 == 1) {
                                                /** 搜索用户 **/
                                                mUserInfos.clear();

                                                // A null user list is treated as an empty one.
                                                for (UserInfo userInfo : userInfos != null ? userInfos : new ArrayList<UserInfo>()) {
                                                        SubOrUserItem item = new SubOrUserItem();
                                                        item.setType(1);
                                                        item.setUserInfo(userInfo);
                                                        mItems.add(item);
                                                        mUserInfos.add(userInfo);
                                                }

                                                // A null or short page ends paging. Exactly
                                                // LIST_PAGE_NUM users, say 20, leaves pull-up on
                                                // because another page may exist.
                                                if (userInfos == null || userInfos.size() < LIST_PAGE_NUM) {
                                                        ptrvContent.setHasMoreData(false);
                                                } else {
                                                        ptrvContent.setHasMoreData(true);
                                                }
                                        } else {
                                                /** 搜索酒水 **/
                                                mSubjectItems.clear();
                                                // The raw count is reset together with the cache, so
                                                // the next pull-up offset counts only this keyword's
                                                // wines.
                                                mSubjectRawCount = 0;
                                                addSubjectItems(subjectItems);

                                                // Paging is judged on the raw page size, not on how
                                                // many wines were kept. A page of 20 with 5 dropped
                                                // still leaves pull-up on.
                                                if (subjectItems == null || subjectItems.size() < LIST_PAGE_NUM) {
                                                        ptrvContent.setHasMoreData(false);
                                                } else {
                                                        ptrvContent.setHasMoreData(true);
                                                }
                                        }
                                        mAdapter.notifyDataSetChanged();
                                } else {
                                        ptrvContent.setHasMoreData(false);
                                }

                                // Checked for the mode of the reply. A page where every wine lacks
                                // shops shows the no-result text even though the server returned
                                // rows.
                                if (mItems.size() == 0) {
                                        tvNoResult.setVisibility(View.VISIBLE);
                                } else {
                                        tvNoResult.setVisibility(View.GONE);
                                }
                                break;

                        // Handles a further page. It works like the first-page case but appends to
                        // mItems and the caches instead of clearing them.
                        case MESSAGE_MERGE_SEARCH_MORE:
                                ptrvContent.onPullDownRefreshComplete();
                                ptrvContent.onPullUpRefreshComplete();

                                if (msg.obj != null) {
                                        MergeSearchStruct mergeSearch = (MergeSearchStruct) msg.obj;
                                        ArrayList<UserInfo> userInfos = mergeSearch.getUser_list();
                                        ArrayList<SubjectItem> subjectItems = mergeSearch.getSubject_list();

                                        if (msg.arg1 == 1) {
                                                /** 搜索用户 **/
                                                for (UserInfo userInfo : userInfos != null ? userInfos : new ArrayList<UserInfo>()) {
                                                        SubOrUserItem item = new SubOrUserItem();
                                                        item.setType(1);
                                                        item.setUserInfo(userInfo);
                                                        mItems.add(item);
                                                        mUserInfos.add(userInfo);
                                                }

                                                if (userInfos == null || userInfos.size() < LIST_PAGE_NUM) {
                                                        ptrvContent.setHasMoreData(false);
                                                } else {
                                                        ptrvContent.setHasMoreData(true);
                                                }
                                        } else {
                                                /** 搜索酒水 **/
                                                addSubjectItems(subjectItems);

                                                if (subjectItems == null || subjectItems.size() < LIST_PAGE_NUM) {
                                                        ptrvContent.setHasMoreData(false);
                                                } else {
                                                        ptrvContent.setHasMoreData(true);
                                                }
                                        }
                                        mAdapter.notifyDataSetChanged();

                                } else {
                                        ptrvContent.setHasMoreData(false);
                                }
                                break;

                        // Applies a successful follow on the main thread. arg2 is the adapter row
                        // index that came in through followUser; arg1 and obj are not read here.
                        case MESSAGE_FORROW_USER:
                                int position = msg.arg2;
                                int userId;

                                // The row is marked followed and its fan count rises by one on the
                                // device, so the button and the count change without a new fetch.
                                if (mItems.get(position) != null) {
                                        if (mItems.get(position).getUserInfo() != null) {
                                                userId = mItems.get(position).getUserInfo().getUser_id();

                                                /** 关注 **/
                                                mItems.get(position).getUserInfo().setFollowed("1");
                                                mItems.get(position).getUserInfo()
                                                                .setFan_nums(mItems.get(position).getUserInfo()
                                                                                .getFan_nums() + 1);

                                                mAdapter.notifyDataSetChanged();
                                                Toast.makeText(SearchUserAndWineActivity.this,
                                                                R.string.attention_success, Toast.LENGTH_SHORT)
                                                                .show();

                                                // Copies the new state to every cached user with the
                                                // same id, so rebuilding the user tab from
                                                // mUserInfos keeps the followed state and the new
                                                // fan count.
                                                for (int j = 0; j < mUserInfos.size(); j++) {
                                                        if (userId == mUserInfos.get(j).getUser_id()) {
                                                                mUserInfos.get(j).setFollowed("1");
                                                                mUserInfos.get(j)
                                                                                .setFan_nums(mItems.get(position)
                                                                                                .getUserInfo()
                                                                                                .getFan_nums());
                                                        }
                                                }
                                        }
                                }
                                break;

                        // A failed or unreadable reply only ends the refresh indicators; the
                        // struct some senders attach is not read.
                        case ERRORS:
                                ptrvContent.onPullDownRefreshComplete();
                                ptrvContent.onPullUpRefreshComplete();
                                break;

                        // Posted when a follow or delete request gets an empty body or the timeout
                        // text.
                        case CONNECTION_TIME_OUT:
                                TimeoutErrorDialog.showTimeoutError(SearchUserAndWineActivity.this);
                                break;

                        default:
                                break;
                        }

                        // Runs after every case, so no request path leaves the overlay or the
                        // dialog up.
                        if (llLoading.getVisibility() == View.VISIBLE) {
                                llLoading.setVisibility(View.GONE);
                        }

                        if (mProDialog.isShowing()) {
                                mProDialog.dismiss();
                        }

                }

        };

        @Override
        protected void onResume() {
                super.onResume();
        }

        /**
         * Hides the keyboard so it does not stay over the next screen.
         */
        @Override
        protected void onPause() {
                if (imm != null) {
                        if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                }
                super.onPause();
        }

        @Override
        protected void onDestroy() {
                // Drops messages still queued for the handler, so their cases do not run against a
                // destroyed activity.
                super.onDestroy();
                if (mHandler != null) {
                        mHandler.removeMessages(ERRORS);
                        mHandler.removeMessages(CONNECTION_TIME_OUT);
                        mHandler.removeMessages(MESSAGE_GET_SEARCH_KEYWORD);
                        mHandler.removeMessages(MESSAGE_FORROW_USER);
                        mHandler.removeMessages(MESSAGE_MERGE_SEARCH);
                        mHandler.removeMessages(MESSAGE_MERGE_SEARCH_MORE);
                        mHandler.removeMessages(ACTION_DELETE_SUCCESS);
                }
        }

        /**
         * Only the keyboard's search action starts a search, but any non-empty text returns true,
         * telling the editor the action was handled. Empty text returns false, so default handling
         * applies.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = v.getText().toString();
                boolean isDeal = false;

                if (keyword != null && !keyword.equals("")) {
                        switch (actionId) {
                        case EditorInfo.IME_ACTION_SEARCH:
                                doSearch();
                                break;

                        default:
                                break;
                        }

                        isDeal = true;
                }
                return isDeal;
        }

        /**
         * Lists the wines of a result page that have shops. The next page's offset counts every
         * wine the server sent, shown or not.
         */
        private void addSubjectItems(ArrayList<SubjectItem> subjectItems) {
                // A null page adds nothing and leaves the raw count unchanged.
                if (subjectItems == null) {
                        return;
                }
                // For a page of 20 with 3 wines that have no shops, the count grows by 20 while 17
                // rows are added.
                mSubjectRawCount += subjectItems.size();
                for (SubjectItem subjectItem : subjectItems) {
                        if (subjectItem.getShop_nums() > 0) {
                                SubOrUserItem item = new SubOrUserItem();
                                item.setType(0);
                                item.setSubjectItem(subjectItem);
                                mItems.add(item);
                                mSubjectItems.add(subjectItem);
                        }
                }
        }

        /**
         * Fetches one result page for a keyword the caller has already URL-encoded. It posts
         * MESSAGE_MERGE_SEARCH for a refresh or MESSAGE_MERGE_SEARCH_MORE for a pull-up, with the
         * mode in arg1. An empty reply, an unsuccessful reply or an IOException posts ERRORS
         * instead.
         */
        private void mergeSearch(final boolean isRefresh, final String keyword) {
                if (isRefresh) {
                        // A refresh hides the header's all-record block; no code in this class
                        // makes it visible again.
                        llAllRecord.setVisibility(View.GONE);
                }

                new Thread(new Runnable() {

                        @Override
                        public void run() {
                                final String token = mSettings.getString("token", "");

                                // The mode is read once, so the offset, get_type and arg1 all
                                // agree even if the tab changes during the request.
                                int searchMode = mCurrentSearchMode;
                                String getType;
                                int beginIndex;

                                if (searchMode == 0) {
                                        getType = "subject";
                                } else {
                                        getType = "user";
                                }

                                // A refresh starts at 0. A wine pull-up uses mSubjectRawCount and
                                // a user pull-up uses the cached user count, so 40 loaded users
                                // give begin_index 40.
                                if (isRefresh) {
                                        beginIndex = 0;
                                } else {
                                        if (searchMode == 0) {
                                                beginIndex = mSubjectRawCount;
                                        } else {
                                                beginIndex = mUserInfos.size();
                                        }
                                }

                                // The keyword goes in as the caller encoded it. The token comes
                                // from settings and may be empty.
                                final String url = "https://api.example/rest/index.php?ac=merge_search" + "&get_type="
                                                + getType + "&keyword=" + keyword + "&begin_index=" + beginIndex
                                                + "&get_num=" + LIST_PAGE_NUM + "&token=" + token;

                                try {
                                        // The request blocks this worker thread, not the main
                                        // thread.
                                        String response = HttpUrlConnectionUtils.get(url, "");

                                        if (response == null || response.equals("")) {
                                                mHandler.sendEmptyMessage(ERRORS);
                                                return;
                                        }

                                        ObjectMapper mapper = new ObjectMapper();
                                        MergeSearchStruct mergeSearchStruct = null;

                                        // Jackson's parse errors are IOExceptions, so a malformed
                                        // body lands in the catch below and posts ERRORS.
                                        mergeSearchStruct = mapper.readValue(response, MergeSearchStruct.class);
                                        String success = mergeSearchStruct.getSuccess();

                                        // Boolean.valueOf is true only for the text true in any
                                        // letter case, so any other or null success value counts
                                        // as failure.
                                        if (Boolean.valueOf(success)) {
                                                if (isRefresh) {
                                                        Message msg = mHandler.obtainMessage(MESSAGE_MERGE_SEARCH);
                                                        msg.arg1 = searchMode;
                                                        msg.obj = mergeSearchStruct;
                                                        msg.sendToTarget();
                                                } else {
                                                        Message msg = mHandler.obtainMessage(MESSAGE_MERGE_SEARCH_MORE);
                                                        msg.arg1 = searchMode;
                                                        msg.obj = mergeSearchStruct;
                                                        msg.sendToTarget();
                                                }
                                        } else {
                                                Message msg = mHandler.obtainMessage(ERRORS);
                                                msg.obj = mergeSearchStruct;
                                                msg.sendToTarget();
                                        }
                                } catch (IOException e) {
                                        e.printStackTrace();
                                        mHandler.sendEmptyMessage(ERRORS);
                                }

                        }
                }).start();
        }

        /**
         * Loads hot and history keywords on a new thread and posts them as
         * MESSAGE_GET_SEARCH_KEYWORD. An empty reply or an IOException posts nothing, so the chips
         * simply stay as they were.
         */
        private void getSearchKeyword() {
                new Thread(new Runnable() {

                        @Override
                        public void run() {
                                final String token = mSettings.getString("token", "");

                                final String url = "https://api.example/rest/index.php?ac=search_keyword" + "&token="
                                                + token + "&get_hot=" + mGetHot + "&data_myhistory=" + mGetHis
                                                + "&get_num=" + RECORD_PAGE_NUM;

                                try {
                                        String response = HttpUrlConnectionUtils.get(url, "");

                                        if (response == null || response.equals("")) {
                                                return;
                                        }

                                        ObjectMapper mapper = new ObjectMapper();
                                        SearchKeywordStruct struct = null;

                                        struct = mapper.readValue(response, SearchKeywordStruct.class);
                                        String success = struct.getSuccess();

                                        if (Boolean.valueOf(success)) {
                                                Message msg = mHandler.obtainMessage(MESSAGE_GET_SEARCH_KEYWORD);
                                                msg.obj = struct;
                                                msg.sendToTarget();
                                        } else {

                                                // An unsuccessful reply posts ERRORS, which also
                                                // ends any pull refresh that happens to be running.
                                                Message msg = mHandler.obtainMessage(ERRORS);
                                                msg.obj = struct;
                                                msg.sendToTarget();
                                        }
                                } catch (IOException e) {
                                        e.printStackTrace();
                                }

                        }
                }).start();
        }

        /**
         * Runs on the caller's worker thread. It posts MESSAGE_FORROW_USER with followType and
         * position on success, ERRORS on a failed or unparsable reply, and CONNECTION_TIME_OUT
         * when the body is empty or the timeout text. It always returns null; results travel only
         * by message.
         */
        private BaseStruct followUserFromServer(final User user, final int followType, final int position) {
                BaseStruct baseStruct = null;
                String token = mSettings.getString("token", "");
                final String url = "https://api.example/rest/index.php?ac=followUser" + "&user_id=" + user.getUser_id()
                                + "&action_type=" + followType + "&token=" + token;

                String response = HttpUrlConnectionUtils.get(url, "");
                // The helper's timeout text is treated like an empty body, and both lead to the
                // timeout dialog.
                if (!response.equals("") && !response.equals("connection_timed_out")) {
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                                BaseStruct struct = mapper.readValue(response, BaseStruct.class);
                                boolean success = Boolean.valueOf(struct.getSuccess());
                                if (success) {
                                        Message msg = mHandler.obtainMessage(MESSAGE_FORROW_USER);
                                        msg.arg1 = followType;
                                        msg.arg2 = position;
                                        msg.obj = user;
                                        msg.sendToTarget();
                                } else {
                                        Message msg = mHandler.obtainMessage(ERRORS);
                                        msg.obj = struct;
                                        msg.sendToTarget();
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = mHandler.obtainMessage(ERRORS);
                                msg.sendToTarget();
                        }
                } else {
                        Message msg = mHandler.obtainMessage(CONNECTION_TIME_OUT);
                        msg.sendToTarget();
                }
                return baseStruct;
        }

        /**
         * 删除用户历史搜索记录
         * 
         * @param targetId
         * @param targetType
         */
        private void actionDelete(final String targetId, final int targetType) {
                new Thread(new Runnable() {

                        @Override
                        public void run() {
                                String token = mSettings.getString("token", "");
                                final String url = "https://api.example/rest/index.php?ac=user_action_del" + "&token="
                                                + token + "&target_id=" + targetId + "&target_type=" + targetType;

                                String response = HttpUrlConnectionUtils.get(url, "");
                                if (!response.equals("connection_timed_out") && !"".equals(response)) {
                                        ObjectMapper mapper = new ObjectMapper();

                                        try {
                                                BaseStruct struct = mapper.readValue(response, BaseStruct.class);
                                                boolean success = Boolean.valueOf(struct.getSuccess());
                                                Message msg;

                                                if (success) {
                                                        msg = mHandler.obtainMessage(ACTION_DELETE_SUCCESS);
                                                        msg.arg1 = targetType;
                                                } else {
                                                        msg = mHandler.obtainMessage(ERRORS);
                                                        msg.obj = struct;
                                                }
                                                msg.sendToTarget();
                                        } catch (Exception e) {
                                                Message msg = mHandler.obtainMessage(ERRORS);
                                                msg.sendToTarget();
                                                e.printStackTrace();
                                        }
                                } else {
                                        Message msg = mHandler.obtainMessage(CONNECTION_TIME_OUT);
                                        msg.sendToTarget();
                                }
                        }
                }).start();
        }

        /**
         * Called by the adapter when a follow button is pressed. With no token, or with
         * token_expired set, it opens the login screen with a slide-up transition and sends
         * nothing; otherwise it shows the progress dialog and runs the request off the main
         * thread.
         */
        @Override
        public void followUser(final User user, final int followType, final int position) {

                final String token = mSettings.getString("token", "");
                boolean tokenExpired = mSettings.getBoolean("token_expired", false);

                if (token.equals("") || tokenExpired) {
                        Intent intent = new Intent(SearchUserAndWineActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        return;
                }

                // The dialog is closed by whichever message the request posts.
                mProDialog.show();
                mProDialog.setMessage(getString(R.string.waiting));
                new Thread(new Runnable() {

                        @Override
                        public void run() {
                                Looper.prepare();
                                followUserFromServer(user, followType, position);
                                Looper.myLooper().quit();
                                Looper.loop();
                        }
                }).start();
        }

        /**
         * Position 0 is the header row, so a result row sits at position minus one in mItems.
         * Wines open their detail screen, and users open a profile screen with a User built from
         * the id and name.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 1) {
                        return;
                }
                SubOrUserItem subOrUserItem = mItems.get(position - 1);
                if (subOrUserItem != null) {
                        int type = subOrUserItem.getType();
                        switch (type) {
                        case 0:
                                /** 酒 **/
                                SubjectItem subjectItem = subOrUserItem.getSubjectItem();
                                if (subjectItem != null) {
                                        Intent intent = new Intent(this, SubjectDetailsActivity.class);
                                        // Sets item_type to 2 on the cached SubjectItem itself, so
                                        // the object in mSubjectItems keeps that value afterwards.
                                        subjectItem.setItem_type(2);
                                        intent.putExtra("base_item", subjectItem);
                                        startActivity(intent);
                                }
                                break;

                        case 1:
                                /** 用户 **/
                                UserInfo userInfo = subOrUserItem.getUserInfo();
                                if (userInfo != null) {
                                        Intent intent = new Intent(this, UserInfoActivity.class);
                                        User user = new User();
                                        // Only the id and the name are copied into the User passed
                                        // under the key other.
                                        user.setUser_id(userInfo.getUser_id());
                                        user.setUser_name(userInfo.getUser_name());
                                        intent.putExtra("other", user);
                                        startActivity(intent);
                                }
                                break;

                        default:
                                break;
                        }
                }
        }
}
