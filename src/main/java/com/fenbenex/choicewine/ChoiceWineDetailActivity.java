/*
 * Shows one wine-label list, either the specialist or the amateur one, chosen by the "select"
 * intent extra, together with a search panel that filters that list by name and a bottom strip of
 * chosen labels. The single ChoiceWineDetailFragment owns the label data; the activity reads it
 * through getWineLabels for search and forwards selections, deselections and refresh broadcasts
 * back to it. onCreate must run initData, then initView, then bindData, because each step uses
 * objects the previous one built. The fragment calls back into updateResultCount and showToTop,
 * and the fragment, the search list and the strip all share the same WineLabel objects.
 */
package com.fenbenex.choicewine;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.adapter.ChoiceWineSearchAdaper;
import com.fenbenex.bean.WineLabel;
import com.fenbenex.ui.base.BaseFragmentActivity;
import com.fenbenex.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChoiceWineDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,
		AbsListView.OnScrollListener {
	/**
	 * Selected-label lists handed to ChoiceWineResultActivity; index 0 (specialist) or 1 (amateur)
	 * of mSelectType picks which one is sent.
	 */
	private static final String TAG = "ChoiceWineDetailActivity";
	private ImageView ivExpertCursor, ivLoserCursor;
	private RelativeLayout rlResult;
	private Button btnBack;
	private Button btnSearchWine;
	private ViewPager vpChoice;
	private LinearLayout llExpert;
	private LinearLayout llLoser;
	private TextView tvExpert;
	private TextView tvLoser;
	private LinearLayout llBottomTip;
//	酒单分类
	public ArrayList<WineLabel> mSelectSpecialtyLabels;
	public ArrayList<WineLabel> mSelectAmateurLabels;
	private LinearLayout llAddWineContainer;
	private LinearLayout llAddWine;// 底部添加葡萄酒
	private LinearLayout llSearchContainer;// 搜索界面
	private Button btnSearchMenu;
	private EditText edtSearch;
	private TextView tvSearchOk;
	private ListView lvSearch;
	private TextView tvResultCount;
	private BroadcastReceiver mReceiver;
	private WineLabel mChoiceWine;
//	搜索相关
	private ArrayList<WineLabel> mSearchWineLabels;
	private ArrayList<WineLabel> mSearchAllWineLabels;
	private ChoiceWineSearchAdaper mSearchAdaper;
	private InputMethodManager imm;
	private ArrayList<Fragment> mFragments;
	private MyPagerAdapter mPagerAdapter;
	private int mSelectType =0; // 用于标示是选择专业/票友
	/**
	 * Mirrors the visibility of llSearchContainer, and decides whether the to-top button serves
	 * the search list or the fragment list.
	 */
	private boolean mSearchVisible=false;
	private int mColumnNum = 4;
	private Button btnToTop;
	private DisplayImageOptions mDisOptions;
	private DensityUtil mDensityUtil;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_wine_detail);
		initData();
		initView();
		bindData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		rlResult = (RelativeLayout) findViewById(R.id.rl_result);
		btnBack = (Button) findViewById(R.id.btn_back);
		llExpert = (LinearLayout) findViewById(R.id.ll_a_expert);
		llLoser = (LinearLayout) findViewById(R.id.ll_a_loser);
		tvExpert = (TextView) findViewById(R.id.tv_a_expert);
		tvLoser = (TextView) findViewById(R.id.tv_a_loser);
		tvResultCount = (TextView) findViewById(R.id.tv_result_count);
		ivExpertCursor = (ImageView) findViewById(R.id.iv_expert_cursor);
		ivLoserCursor = (ImageView) findViewById(R.id.iv_loser_cursor);
		btnSearchWine = (Button) findViewById(R.id.btn_search_wine);
		vpChoice = (ViewPager) findViewById(R.id.vp_choice);

		llBottomTip = (LinearLayout) findViewById(R.id.ll_choice_wine_detail_bottom_tip);
		llAddWineContainer = (LinearLayout) findViewById(R.id.ll_add_wine_container);
		llAddWine = (LinearLayout) findViewById(R.id.ll_add_wine);
		llSearchContainer = (LinearLayout) findViewById(R.id.ll_search_container);
		btnSearchMenu = (Button) findViewById(R.id.btn_menu);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		tvSearchOk = (TextView) findViewById(R.id.tv_ok);
		lvSearch = (ListView) findViewById(R.id.lv_choice);
		btnToTop = (Button) findViewById(R.id.btn_to_top);

		vpChoice.setAdapter(mPagerAdapter);
		vpChoice.setOnPageChangeListener(this);
		rlResult.setOnClickListener(this);
		tvExpert.setOnClickListener(this);
		tvLoser.setOnClickListener(this);
		btnSearchWine.setOnClickListener(this);
		tvSearchOk.setOnClickListener(this);
		btnSearchMenu.setOnClickListener(this);
		btnToTop.setOnClickListener(this);

		// 底部已选葡萄酒列表的动画
		LayoutTransition mTransition;
		mTransition = new LayoutTransition();
		mTransition.setAnimator(LayoutTransition.APPEARING, null);
		mTransition.setAnimator(LayoutTransition.CHANGE_APPEARING,
				mTransition.getAnimator(LayoutTransition.CHANGE_APPEARING));
		mTransition.setAnimator(LayoutTransition.DISAPPEARING,
				mTransition.getAnimator(LayoutTransition.DISAPPEARING));
		mTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING,
				mTransition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));
		llAddWine.setLayoutTransition(mTransition);

		
		btnBack.setOnClickListener(this);
		// Every keystroke reruns the name filter on the trimmed text, so clearing the box brings
		// back the full list.
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s!=null){
					queryWineLabels(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lvSearch.setOnScrollListener(this);
	}

	private void initData() {
		mDensityUtil = new DensityUtil(this);
		// The type defaults to 0 when the extra is absent. Either branch builds exactly one
		// fragment, so index 0 is the only page and every later mFragments.get(0) relies on this.
		mSelectType = getIntent().getIntExtra("select", 0);
		mChoiceWine = (WineLabel) getIntent().getSerializableExtra("choice_wine");
		
		mFragments = new ArrayList<Fragment>();
		Bundle bundle = null;
		if (mSelectType == 0)
		{
			bundle = new Bundle();
			bundle.putSerializable("choice_wine", mChoiceWine);
			Fragment fragment = new ChoiceWineDetailFragment(0);
			fragment.setArguments(bundle);
			mFragments.add(fragment);
		} else {
			bundle = new Bundle();
			bundle.putSerializable("choice_wine", mChoiceWine);
			Fragment fragment = new ChoiceWineDetailFragment(1);
			fragment.setArguments(bundle);
			mFragments.add(fragment);
		}
		
		// 根据屏幕宽度设置列数
		if(mDensityUtil.getScreenWidth()<600){
			((ChoiceWineDetailFragment)mFragments.get(0)).setColumnNum(3);
		}else{
			((ChoiceWineDetailFragment)mFragments.get(0)).setColumnNum(4);
		}
		
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments);
		mSelectSpecialtyLabels = new ArrayList<WineLabel>();
		mSelectAmateurLabels = new ArrayList<WineLabel>();
		mSearchWineLabels = new ArrayList<WineLabel>();
		mSearchAllWineLabels= new ArrayList<WineLabel>();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.wine_label_loading_default)
				.showImageForEmptyUri(R.drawable.wine_label_loading_default)
				.showImageOnFail(R.drawable.wine_label_loading_default)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象
		
		// Any broadcast with the refresh action makes the fragment reload its labels. The receiver
		// is registered here and removed in onDestroy, so the two must stay paired.
		mReceiver=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				
				if(mFragments !=null && mFragments.size()>0){
					ChoiceWineDetailFragment choiceFragment=(ChoiceWineDetailFragment) mFragments.get(0);
					choiceFragment.refreshData();
				}
				
			}
		};
		
		IntentFilter intentFilter=new IntentFilter("com.fenbenex.to.refresh_wine_label");
		registerReceiver(mReceiver, intentFilter);
	}

	private void bindData() {
		mSearchAdaper = new ChoiceWineSearchAdaper(this, mSearchWineLabels);
		lvSearch.setAdapter(mSearchAdaper);
		//需要回显接下来的葡萄酒
		if(mChoiceWine!=null){
			View child = LayoutInflater.from(this).inflate(
					R.layout.item_of_add_wine, null);
			ImageView ivLabel = (ImageView) child
					.findViewById(R.id.iv_label_name);
			TextView tvLabel = (TextView) child.findViewById(R.id.tv_label_name);
			tvLabel.setText(mChoiceWine.getName());
			ImageLoader.getInstance().displayImage(
					mChoiceWine.getIco_path(), ivLabel, mDisOptions);
			child.setTag(mChoiceWine);
			child.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					llAddWine.removeView(view);
					WineLabel mWineLabel = (WineLabel) view.getTag();
					
					reSelect(mWineLabel);
					
					if (llAddWine.getChildCount() == 0) {
						llBottomTip.setVisibility(View.VISIBLE);
						llAddWineContainer.setVisibility(View.GONE);
					}
				}
			});
			llAddWine.addView(child);
		}
		
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Guards against a stale index if the list shrank between the layout pass and the
				// tap.
				if (mSearchWineLabels == null
						|| index >= mSearchWineLabels.size()
						|| mSearchWineLabels.get(index) == null) {
					return;
				}
				WineLabel mWineLabel = mSearchWineLabels.get(index);

				onChoiceItemClick(mWineLabel);// 底部添加到已选 列表

				ChoiceWineDetailFragment mCurFragment = (ChoiceWineDetailFragment) mFragments
						.get(0);
				mCurFragment.selectWineLabel(mWineLabel);
				
				// Reloads both search lists from the fragment so the tapped label's new state
				// shows. The visible list is reset to the full set, whatever text is still in
				// edtSearch, until the next edit.
				getCurrentSearchLabel(mSelectType);// 重新加载搜索数据源
			}
		});
		// Shows only the header for the current type; the page-change callbacks never update it.
		resetTabStatus(mSelectType);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void reLoadData() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_ok:
			llSearchContainer.setVisibility(View.GONE);
			mSearchVisible = false;
			// Hides the keyboard only while the activity is still live, using the clicked view's
			// window token.
			if (imm != null && imm.isActive() && this != null
					&& !this.isFinishing()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.tv_a_expert:
			vpChoice.setCurrentItem(0);
			break;
		case R.id.tv_a_loser:
			vpChoice.setCurrentItem(1);
			break;
		// Opening the panel reloads both lists from the fragment each time, so the search always
		// reflects current selections.
		case R.id.btn_search_wine:
			llSearchContainer.setVisibility(View.VISIBLE);
			mSearchVisible = true;
			getCurrentSearchLabel(mSelectType);
			break;
		case R.id.rl_result:
			Intent intent = new Intent(ChoiceWineDetailActivity.this,
					ChoiceWineResultActivity.class);
			// Sends the selected-label list matching the current type under one shared key, with
			// the type passed as a separate extra.
			if (mSelectType == 0){
				intent.putExtra("select_label", mSelectSpecialtyLabels);
			} else
				intent.putExtra("select_label", mSelectAmateurLabels);

			intent.putExtra("select_type", mSelectType);
			startActivity(intent);
			break;
		case R.id.btn_to_top:
			Log.i("test3 zz ", "判断3种ListView 专业,屌丝,搜索");
			// While the search panel is open the search list is scrolled; otherwise the fragment's
			// list is reset to row 0. Both type branches reach the same single fragment.
			if(mSearchVisible){
				lvSearch.smoothScrollToPosition(0);
			}else{
				if(mSelectType == 0){
					ChoiceWineDetailFragment mCurFragment = (ChoiceWineDetailFragment) mFragments
							.get(0);
					if (mCurFragment != null) {
						mCurFragment.setListSelection(0);
					}
				}else if(mSelectType == 1){
					ChoiceWineDetailFragment mCurFragment = (ChoiceWineDetailFragment) mFragments
							.get(0);
					if (mCurFragment != null) {
						mCurFragment.setListSelection(0);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 按名称过滤搜索结果
	 */
	private void queryWineLabels(String str) {

		mSearchWineLabels.clear();
		// A null or blank query copies every label. Otherwise the match is a case-sensitive
		// substring test on the raw name: "Merlot" matches the query "erl" but not "merl". Labels
		// with a null or blank name never match a non-blank query.
		if (str == null || str.trim().equals("")){
			
			   for(WineLabel wineLabel:mSearchAllWineLabels){
				   mSearchWineLabels.add(wineLabel);
			   }
		}else{
			for(WineLabel wineLabel:mSearchAllWineLabels){
				String name =wineLabel.getName();
				if(name!=null && !name.trim().equals("") && name.contains(str)){
					mSearchWineLabels.add(wineLabel);
				}
			}
		}

		mSearchAdaper.notifyDataSetChanged();
	}

	/*
	 * 初始化搜索的数据源
	 */
	private void getCurrentSearchLabel(int type) {
		// Types 0 and 1 both copy the fragment's current labels into both lists. Any other type
		// leaves both lists empty, and the adapter is still notified.
		mSearchWineLabels.clear();
		mSearchAllWineLabels.clear();
		
		switch (type) {
		case 0:
		case 1:
			
			ChoiceWineDetailFragment mCurFragment = (ChoiceWineDetailFragment) mFragments
					.get(0);
			ArrayList<WineLabel> mWineLabels=mCurFragment.getWineLabels();
			for (WineLabel wineLabel:mWineLabels){
				mSearchWineLabels.add(wineLabel);// 展示数据源
				mSearchAllWineLabels.add(wineLabel);// 全部数据源
			}
			break;
		}
		mSearchAdaper.notifyDataSetChanged();
	}

	private void resetTabStatus(int position) {
		switch (position) {
		case 0:
			llExpert.setVisibility(View.VISIBLE);
			llLoser.setVisibility(View.GONE);
			break;
		case 1:
			llExpert.setVisibility(View.GONE);
			llLoser.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Called with the fragment's count. While the search panel is visible, the search source is
	 * rebuilt too, so the two views stay in step.
	 */
	public void updateResultCount(int count) {
		tvResultCount.setText(count + "");
		if (llSearchContainer.getVisibility() == View.VISIBLE)
			getCurrentSearchLabel(mSelectType);
	}

	/**
	 * Deselection lives in the fragment. The check allows for the pager list being empty or
	 * holding null.
	 */
	public void reSelect(WineLabel wineLabel) {
		if (mFragments.size() > 0 && mFragments.get(0) != null) {
			 ChoiceWineDetailFragment mCurFragment = (ChoiceWineDetailFragment) mFragments
					.get(0);
				mCurFragment.reSelect(wineLabel);
		}
	}

	/**
	 * Hides the empty-strip tip and inserts the chip at index 0, so the newest choice shows first,
	 * unlike the pre-added chip, which bindData appends. The chip's tag carries its WineLabel so
	 * the click handler can pass it to reSelect.
	 */
	public void onChoiceItemClick(WineLabel wineLabel) {
		llBottomTip.setVisibility(View.GONE);
		llAddWineContainer.setVisibility(View.VISIBLE);
		View child = LayoutInflater.from(this).inflate(
				R.layout.item_of_add_wine, null);
		ImageView ivLabel = (ImageView) child.findViewById(R.id.iv_label_name);
		TextView tvLabel = (TextView) child.findViewById(R.id.tv_label_name);
		tvLabel.setText(wineLabel.getName());
		ImageLoader.getInstance().displayImage(wineLabel.getIco_path(), ivLabel, mDisOptions);
		
		child.setTag(wineLabel);
		child.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				llAddWine.removeView(view);
				WineLabel mWineLabel = (WineLabel) view.getTag();
				reSelect(mWineLabel);
				if (llAddWine.getChildCount() == 0) {
					llBottomTip.setVisibility(View.VISIBLE);
					llAddWineContainer.setVisibility(View.GONE);
				}
			}
		});
		llAddWine.addView(child, 0);
	}
	
	// from: 0 专业列表, 1 票友列表, 2 搜索列表
	public void showToTop(boolean disMiss,int from){
		if(mSearchVisible){
			if(from==2){
				if(disMiss){
					if(btnToTop.getVisibility()!=View.INVISIBLE){
						btnToTop.setVisibility(View.INVISIBLE);
					}
				}else{
					if(btnToTop.getVisibility()!=View.VISIBLE){
						btnToTop.setVisibility(View.VISIBLE);
					}
				}
			}
		}else{
			if( (mSelectType == 0 && from==0 )
					|| mSelectType == 1 && from==1){
				if(disMiss){
					if(btnToTop.getVisibility()!=View.INVISIBLE){
						btnToTop.setVisibility(View.INVISIBLE);
					}
				}else{
					if(btnToTop.getVisibility()!=View.VISIBLE){
						btnToTop.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	/**
	 * Serves pages straight from the list passed in, so the pager's page count is
	 * mFragments.size(), which is 1 as built by initData.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments;
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> mFragments) {
			super(fm);
			this.mFragments = mFragments;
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
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Handles only the search list. Rows 0 to 2 at the top hide the button, and a first visible
	 * row of 3 or more shows it. For example, firstVisibleItem 5 calls showToTop(false, 2).
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Log.i("test2 onScroll from activity", "firstVisibleItem=" + firstVisibleItem);
		if(firstVisibleItem<3){// 已经滑到顶部，回到顶部按钮 需要隐藏
			showToTop(true,2);
		}else{
			showToTop(false,2);
		}
	}
}
