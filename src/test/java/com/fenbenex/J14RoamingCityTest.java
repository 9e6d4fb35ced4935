package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.main.TabActionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** J14: choose a roaming city for the nearby lists from the location menu's city list. */
public class J14RoamingCityTest extends ActionTabTestBase {

	@Test
	public void choosingBeijingListsBeijingFriendsFirstUntilBackHome() throws Exception {
		loggedIn("漫游");
		TabActionActivity tab = actionTab();
		final ListView friends = J12NearbyFriendsTest.nearbyFriends(tab);
		assertTrue(rowWith(friends, "Lily") < rowWith(friends, "品酒师老李"));

		tab.findViewById(R.id.btn_location).performClick();
		tap(popup().getContentView(), "切换城市");
		ShadowActivity.IntentForResult request = startedForResult(tab);
		CityListActivity cities = start(CityListActivity.class, request.intent);
		ListView list = (ListView) cities.findViewById(R.id.listView);
		tapRow(list, rowExactly(list, "北京市"));
		assertTrue(cities.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		assertEquals("110100", shadowOf(cities).getResultIntent().getStringExtra("city_id"));

		returnResult(cities, tab, request.intent);
		waitUntil(() -> rowWith(friends, "品酒师老李") < rowWith(friends, "Lily"));
		assertTrue(rowWith(friends, "小雨") < rowWith(friends, "酒窖阿峰"));

		// back to where the device is: the menu's current-location entry
		tab.findViewById(R.id.btn_location).performClick();
		popup().getContentView().findViewById(R.id.rl_dang_qian).performClick();
		waitUntil(() -> rowWith(friends, "Lily") < rowWith(friends, "品酒师老李"));

		// the menu shows the located city, and the city list's located row picks it
		tab.findViewById(R.id.btn_location).performClick();
		assertEquals("上海市", ((TextView) popup().getContentView().findViewById(R.id.tv_tab_location)).getText().toString());
		popup().getContentView().findViewById(R.id.rl_tab_roaming).performClick();
		cities = start(CityListActivity.class, startedForResult(tab).intent);
		final ListView located = (ListView) cities.findViewById(R.id.listView);
		waitUntil(() -> row(located, 1).trim().equals("上海市"));
		tapRow(located, 1);
		assertEquals("310100", shadowOf(cities).getResultIntent().getStringExtra("city_id"));
		assertTrue(shadowOf(cities).getResultIntent().getBooleanExtra("is_location", false));
	}
}
