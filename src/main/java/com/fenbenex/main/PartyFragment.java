/*
 * Shows a tab strip above a swipeable pager of child fragments, plus a button that opens the
 * screen for adding a party. Once the activity exists, initData builds the child list and its
 * adapter, and initComponent then finds the views and wires them to those objects. Tab clicks move
 * the pager, and each page selection recolours the tabs and asks the selected child to reload. A
 * host that is a TabActionActivity gets this fragment and can later swap the first child, reload
 * it, or forward activity results to it.
 */
package com.fenbenex.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.ui.party.AddPartyActivity;
import com.fenbenex.ui.party.NearbyPartyFragment;
import com.fenbenex.ui.party.NearbyPartyFragment1;
import com.fenbenex.widget.MainPartyViewPager;

import java.util.ArrayList;

public class PartyFragment extends UmengCoutingBaseFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private TextView tvTabChoiceness;
	private TextView tvTabNearby;
	private TextView tvTabMine;

	private Button btnEventAdd;

	private MainPartyViewPager vpContent;
	private PartyPagerAdapter mAdapter;

	private ArrayList<Fragment> mList;

	public PartyFragment() {
		super();
	}

	public static PartyFragment newInstance() {
		return new PartyFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from the container are not applied to the root
		// view.
		return inflater.inflate(R.layout.fragment_event, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registering with the host lets it call setChildFragment, reLoadData and
		// onActivityResult1 later.
		if (getActivity() instanceof TabActionActivity) {
			((TabActionActivity) getActivity()).setFragment(this);
		}
		// The order matters: initComponent passes mAdapter to the pager and sizes the offscreen
		// limit from mList, and both are created here.
		initData();
		initComponent();
	}

	/**
	 * Only slot 0 is replaced, and initData must already have run. The adapter reports
	 * POSITION_NONE for fragments no longer in the list and derives item ids from identity, so the
	 * notify call makes the pager drop the old page and build one for the new fragment.
	 */
	public void setChildFragment(Fragment fragment) {
		mList.set(0, fragment);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing unless the first child is a NearbyPartyFragment1, and then passes false to its
	 * reload.
	 */
	public void reLoadData() {
		if (mList.get(0) instanceof NearbyPartyFragment1) {
			((NearbyPartyFragment1) mList.get(0)).reLoadData(false);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	private void initComponent() {
		tvTabChoiceness = (TextView) getView().findViewById(
				R.id.tv_tab_choiceness);
		tvTabNearby = (TextView) getView().findViewById(R.id.tv_tab_nearby);
		tvTabMine = (TextView) getView().findViewById(R.id.tv_tab_mine);

		btnEventAdd = (Button) getView().findViewById(R.id.btn_event_add);

		vpContent = (MainPartyViewPager) getView().findViewById(
				R.id.vp_content);

		vpContent.setAdapter(mAdapter);
		// Keeps every listed page alive offscreen; with the single child added in initData the
		// limit is 1.
		vpContent.setOffscreenPageLimit(mList.size());

		vpContent.setOnPageChangeListener(this);

		tvTabChoiceness.setOnClickListener(this);
		tvTabNearby.setOnClickListener(this);
		tvTabMine.setOnClickListener(this);

		btnEventAdd.setOnClickListener(this);

	}

	private void initData() {
		mList = new ArrayList<Fragment>();
		mList.add(new NearbyPartyFragment1(3));
		mAdapter = new PartyPagerAdapter(getChildFragmentManager(), mList);

	}

	@Override
	public void onClick(View v) {
		// Each tab maps to a fixed pager index: choiceness to 0, nearby to 1 and mine to 2.
		switch (v.getId()) {
		case R.id.tv_tab_choiceness:
			vpContent.setCurrentItem(0);
			break;
		case R.id.tv_tab_nearby:
			vpContent.setCurrentItem(1);
			break;
		case R.id.tv_tab_mine:
			vpContent.setCurrentItem(2);
			break;
		case R.id.btn_event_add:
			Intent intent = new Intent(getActivity(), AddPartyActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.slide_rigth_to_left_in,
					R.anim.slide_rigth_to_left_out);
			break;
		default:
			break;
		}
	}

	public void onActivityResult1(int requestCode, int resultCode, Intent data) {
		// The null and size checks let this run before initData or while the list is empty.
		if (null != mList && mList.size() > 0
				&& mList.get(0) instanceof NearbyPartyFragment1) {
			((NearbyPartyFragment1) mList.get(0)).onActivityResult1(
					requestCode, resultCode, data);
		}
	}

	private void updateTabStatus(int position) {
		// Returns early for calls that arrive before initComponent has found the tab views.
		if (tvTabChoiceness == null || tvTabNearby == null
				|| tvTabMine == null) {
			return;
		}
		// The selected tab gets white text and the select drawable, and the others get grey text.
		// Tabs before it use the left background and tabs after it the right one, so position 1
		// gives choiceness left and mine right. Any other position changes nothing.
		switch (position) {
		case 0:
			tvTabChoiceness.setTextColor(Color.parseColor("#ffffff"));
			tvTabNearby.setTextColor(Color.parseColor("#666666"));
			tvTabMine.setTextColor(Color.parseColor("#666666"));
			tvTabChoiceness.setBackgroundResource(R.drawable.event_tab_bg_select);
			tvTabNearby.setBackgroundResource(R.drawable.event_tab_right_bg);
			tvTabMine.setBackgroundResource(R.drawable.event_tab_right_bg);
			break;
		case 1:
			tvTabChoiceness.setTextColor(Color.parseColor("#666666"));
			tvTabNearby.setTextColor(Color.parseColor("#ffffff"));
			tvTabMine.setTextColor(Color.parseColor("#666666"));
			tvTabChoiceness.setBackgroundResource(R.drawable.event_tab_left_bg);
			tvTabNearby.setBackgroundResource(R.drawable.event_tab_bg_select);
			tvTabMine.setBackgroundResource(R.drawable.event_tab_right_bg);
			break;
		case 2:
			tvTabChoiceness.setTextColor(Color.parseColor("#666666"));
			tvTabNearby.setTextColor(Color.parseColor("#666666"));
			tvTabMine.setTextColor(Color.parseColor("#ffffff"));
			tvTabChoiceness.setBackgroundResource(R.drawable.event_tab_left_bg);
			tvTabNearby.setBackgroundResource(R.drawable.event_tab_left_bg);
			tvTabMine.setBackgroundResource(R.drawable.event_tab_bg_select);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int postion) {
		// Tabs are recoloured first, then the child at that index is cast to NearbyPartyFragment
		// and reloaded.
		updateTabStatus(postion);

		((NearbyPartyFragment) mList.get(postion)).reLoadData();
	}

	/**
	 * Holds the same list object as mList, so a replacement made through setChildFragment is seen
	 * on the next notify.
	 */
	private class PartyPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments;

		public PartyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public PartyPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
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

		@Override
		public long getItemId(int position) {
			// Ids come from object identity, so a new fragment in the same position gets a new id
			// and is not mistaken for the old page.
			return System.identityHashCode(mFragments.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return mFragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
		}
	}

}
