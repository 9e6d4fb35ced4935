/*
 * Pages through a list of collection/subject entries passed in by intent, showing each entry's
 * detail activity as one page of a JazzyViewPager with a zoom transition. A page is built by
 * starting the detail activity inside a LocalActivityManager and taking its decor view, which is
 * cached by position so later visits reuse it. The title follows the selected page. When the pager
 * builds the second-to-last page of a list longer than five, a load-more broadcast goes out; items
 * on the reply broadcast are wrapped, appended to the same list, and the adapter is notified.
 * Lifecycle events are forwarded to the embedded manager, and destroy releases the cache and the
 * receiver.
 */
package com.fenbenex;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.ColAndSubject;
import com.fenbenex.bean.PhotoItem;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.support.lib.jazzyviewpager.JazzyViewPager;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.JazzyViewCache;

import java.util.ArrayList;

public class ColAndSubjectActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    private MyPagerAdapter mAdapter;
    private ArrayList<ColAndSubject> mData;
    /**
     * Hosts the embedded detail activities; onResume, onPause and onDestroy forward to it so those
     * activities follow this one's lifecycle.
     */
    private LocalActivityManager mActivityManager;
    private JazzyViewPager vpColAndSubject;
    private ArrayList<View> mArrayList;
    /**
     * Starting page from the "index" extra, default 0; it sets the initial page and the first
     * title.
     */
    private int nIndex = 0;
    private TextView tvTitle;
    private Button btnBack;
    private RelativeLayout rlTips;
    /**
     * Holds page views by position; destroyItem only detaches views from the pager, so a cached
     * view is re-added when its page returns.
     */
    private JazzyViewCache mJazzyViewCache;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Any message runs bindData; onCreate posts one with a 100 ms delay.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            bindData();
        };

    };

    private Button btnGoHome;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_col_and_subject);
        // With the second argument true, the manager keeps only one embedded activity resumed at a
        // time.
        mActivityManager = new LocalActivityManager(ColAndSubjectActivity.this,
                true);
        // Done before init, which sets the adapter whose pages start embedded activities through
        // this manager.
        mActivityManager.dispatchCreate(savedInstanceState);
        init();
        // After about 100 ms the tips overlay is hidden, back is enabled and the first title is
        // set.
        mUIHandler.sendEmptyMessageDelayed(0, 100);
        initBrocast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing isFinishing() lets the embedded activities finish along with this one.
        mActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityManager.dispatchDestroy(isFinishing());
        if (mJazzyViewCache != null) {
            mJazzyViewCache.onDestroy();
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Looks the pager up again by id, then applies the effect with no gap between pages.
     */
    private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
        vpColAndSubject = (JazzyViewPager) findViewById(R.id.vp_col_and_subject);
        vpColAndSubject.setTransitionEffect(effect);
        vpColAndSubject.setPageMargin(0);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the back button's, plays the left-to-right slide.
        overridePendingTransition(R.anim.slide_left_to_right_in,
                R.anim.slide_left_to_right_out);
    }

    private void init() {
        // This list is also the one handleBroadcast appends to, so the page count grows with it.
        mData = (ArrayList<ColAndSubject>) getIntent().getSerializableExtra(
                "col_and_subject");
        nIndex = getIntent().getIntExtra("index", 0);
        mArrayList = new ArrayList<View>();
        mAdapter = new MyPagerAdapter();
        vpColAndSubject = (JazzyViewPager) findViewById(R.id.vp_col_and_subject);
        vpColAndSubject.setAdapter(mAdapter);
        vpColAndSubject.setOnPageChangeListener(this);
        setupJazziness(JazzyViewPager.TransitionEffect.ZoomIn);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnBack = (Button) findViewById(R.id.btn_back);
        // Back stays unclickable until bindData runs.
        btnBack.setClickable(false);
        rlTips = (RelativeLayout) findViewById(R.id.rl_tips);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mJazzyViewCache = new JazzyViewCache();
        vpColAndSubject.setCurrentItem(nIndex);
        btnGoHome = (Button) findViewById(R.id.btn_go_home);
        btnGoHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ColAndSubjectActivity.this,
                        HomePageActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Item type 2 gives the goods-details title; otherwise the collection title is used when the
     * base item's or the entry's collection name is non-empty. If neither holds, the previous
     * title stays. Type is set in getIntent when a page is built, e.g. a SubjectItem page becomes
     * type 2 and so gets the goods-details title.
     */
    private void updateTitle(int index) {
        if (mData != null && mData.get(index) != null) {
            BaseItem baseItem = mData.get(index).getBaseItem();
            if (baseItem != null) {
                if (baseItem.getItem_type() == 2) {
                    tvTitle.setText(getString(R.string.goods_details));
                } else {
                    if (baseItem.getCollection_name() != null
                            && !baseItem.getCollection_name().equals("")) {
                        tvTitle.setText(getString(R.string.collection));
                    } else if (mData.get(index).getCollection() != null
                            && mData.get(index).getCollection()
                                    .getCollection_name() != null
                            && !mData.get(index).getCollection()
                                    .getCollection_name().equals("")) {
                        tvTitle.setText(getString(R.string.collection));
                    }
                }
            }
        }
    }

    private void bindData() {
        rlTips.setVisibility(View.GONE);
        btnBack.setClickable(true);
        updateTitle(nIndex);
    }

    /**
     * Overloads the activity's own getIntent(). The base item's runtime type picks the target:
     * PhotoItem gives ItemDetailsActivity and type 1, SubjectItem gives SubjectDetailsActivity and
     * type 2, anything else ItemDetailsActivity and type 3. The type is written onto the item
     * before it goes into the extras. Returns null when the list or the base item is null.
     */
    private Intent getIntent(int position) {
        Intent intent = null;
        if (mData != null) {
            BaseItem baseItem = mData.get(position).getBaseItem();
            if (baseItem != null) {
                if (baseItem instanceof PhotoItem) {
                    intent = new Intent(ColAndSubjectActivity.this,
                            ItemDetailsActivity.class);
                    baseItem.setItem_type(1);
                } else if (baseItem instanceof SubjectItem) {
                    intent = new Intent(ColAndSubjectActivity.this,
                            SubjectDetailsActivity.class);
                    baseItem.setItem_type(2);
                } else {
                    intent = new Intent(ColAndSubjectActivity.this,
                            ItemDetailsActivity.class);
                    baseItem.setItem_type(3);
                }
                intent.putExtra("collection", mData.get(position)
                        .getCollection());
                intent.putExtra("base_item", mData.get(position).getBaseItem());
                intent.putExtra("show_top", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        return intent;
    }

    private View getView(int position) {
        Intent intent = getIntent(position);
        // The embedded id is the position as text, e.g. page 3 is "3", so each page has its own
        // embedded activity; its window's decor view becomes the page.
        return mActivityManager.startActivity(new StringBuilder().append(
                position).toString(), intent).getDecorView();
    }

    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) container);
            // Detaches only; the view stays in the cache.
            pViewPager.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, matching what instantiateItem returns.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so the pager restores nothing for this adapter.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public int getCount() {
            // Reads the shared list, so appended items show up after notifyDataSetChanged.
            return mData.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {

            JazzyViewPager pViewPager = ((JazzyViewPager) view);
            View v = null;
            // Builds and caches a page only on a cache miss; later visits reuse the stored view.
            if (mJazzyViewCache.getCacheView(position) != null) {
                v = mJazzyViewCache.getCacheView(position);
            } else {
                v = getView(position);
                mJazzyViewCache.putCacheView(position, v);
            }
            // The view is also registered under its position with the JazzyViewPager.
            pViewPager.addView(v);
            ((JazzyViewPager) view).setObjectForPosition(v, position);
            // Near the end of the list, ask the sender for more items
            if (getCount() > 5 && position == getCount() - 2) {
                // E.g. with 10 items, building position 8 sends the request; lists of five or
                // fewer never ask. It fires again each time that position is built, cached or not.
                sendLoadMoreBroadcast();
            }
            return v;
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Retitles from the newly selected entry.
        updateTitle(index);
    }

    // 广播相关
    private void initBrocast() {
        // Non-null intents are handed to handleBroadcast.
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    handleBroadcast(intent);
                }
            }
        };
        // The request goes out under a different action, so this receiver only sees replies.
        IntentFilter intentFilter = new IntentFilter("com.fenbenex.fav.to.jazz");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void sendLoadMoreBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.fenbenex.jazz.to.fav");
        // Carries no extras; the receiver of this action decides what to send back.
        sendBroadcast(intent);
    }

    @SuppressWarnings("unchecked")
    private void handleBroadcast(Intent intent) {
        // Does nothing when no list was passed in.
        if (intent != null && mData != null) {
            Object data;
            try {
                // A failure reading the extra drops the whole broadcast.
                data = intent.getSerializableExtra("data");
            } catch (RuntimeException e) {
                return;
            }
            if (!(data instanceof ArrayList)) {
                return;
            }
            ArrayList<?> items = (ArrayList<?>) data;
            for (Object item : items) {
                // Elements that are not BaseItem are skipped; appended entries carry no
                // collection, so their titles depend only on the base item.
                if (!(item instanceof BaseItem)) {
                    continue;
                }
                ColAndSubject colSu = new ColAndSubject();
                colSu.setBaseItem((BaseItem) item);
                mData.add(colSu);
            }
            // Lets the pager see the new count; already cached pages keep their views.
            mAdapter.notifyDataSetChanged();
        }
    }

}
