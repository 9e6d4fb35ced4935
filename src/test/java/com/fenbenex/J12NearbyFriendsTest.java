package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fenbenex.main.TabActionActivity;

import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

/** J12: nearby wine friends (Action tab, sub-tab 1), nearest first, filtered by gender. */
public class J12NearbyFriendsTest extends ActionTabTestBase {

	static ListView nearbyFriends(TabActionActivity tab) throws Exception {
		tab.findViewById(R.id.tv_main_tab_wine_fri).performClick();
		final ListView list = ((PullToRefreshListView) tab.findViewById(R.id.ptrv_nearby_friend))
				.getRefreshableView();
		waitUntil(() -> rowWith(list, "Lily") >= 0 && rowWith(list, "品酒师老李") >= 0);
		return list;
	}

	@Test
	public void nearbyFriendsAreListedNearestFirst() throws Exception {
		// the device is in Shanghai (the location stand-in's default fix)
		loggedIn("附近");
		ListView list = nearbyFriends(actionTab());
		assertTrue("Shanghai friends before Beijing ones",
				rowWith(list, "Lily") < rowWith(list, "品酒师老李"));
		assertTrue(rowWith(list, "酒窖阿峰") < rowWith(list, "小雨"));
		assertTrue(server.overTls("friend_nearby"));
	}

	@Test
	public void genderFilterKeepsOnlyWomen() throws Exception {
		loggedIn("附近");
		TabActionActivity tab = actionTab();
		final ListView list = nearbyFriends(tab);
		tab.findViewById(R.id.btn_select_condition).performClick();
		tap(popup().getContentView(), "女");
		waitUntil(() -> rowWith(list, "酒窖阿峰") < 0);
		assertTrue(rowWith(list, "Lily") >= 0);
		assertTrue(rowWith(list, "小雨") >= 0);
		assertEquals(-1, rowWith(list, "品酒师老李"));
	}
}
