package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.fenbenex.main.TabActionActivity;
import com.fenbenex.ui.party.OtherPartyDetailActivity;
import com.fenbenex.ui.party.WinePartyDetailActivity;

import org.junit.Test;

/** J13: nearby parties (Action tab, sub-tab 2): the list, a wine party and another party opened. */
public class J13NearbyPartiesTest extends ActionTabTestBase {

	@Test
	public void partiesAreListedAndOpenTheirDetail() throws Exception {
		Account host = signUp("主人");
		final String wineParty = unique("波尔多品鉴会");
		final String otherParty = unique("周末读书会");
		postParty(host, 1, wineParty);
		postParty(host, 2, otherParty);
		loggedIn("客人");

		TabActionActivity tab = actionTab();
		final ListView list = nearbyParties(tab);
		waitUntil(() -> rowWith(list, wineParty) >= 0 && rowWith(list, otherParty) >= 0);
		assertTrue(row(list, rowWith(list, wineParty)).contains(host.name));
		assertTrue(server.overTls("event_list"));

		tapRow(list, rowWith(list, wineParty));
		Intent next = nextStarted(tab);
		assertEquals(WinePartyDetailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("event_detail"));

		tapRow(list, rowWith(list, otherParty));
		assertEquals(OtherPartyDetailActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
	}

	@Test
	public void myPartiesNeedLogInAndListOnlyMine() throws Exception {
		Account host = signUp("主人");
		String others = unique("别人的聚会");
		postParty(host, 2, others);

		TabActionActivity tab = actionTab();
		nearbyParties(tab);
		tab.findViewById(R.id.btn_select_condition).performClick();
		tap(popup().getContentView(), "我的");
		assertEquals(LoginActivity.class.getName(), nextStarted(tab).getComponent().getClassName());

		Account me = loggedIn("我");
		final String mine = unique("我的聚会");
		postParty(me, 2, mine);
		tab = actionTab();
		final ListView list = nearbyParties(tab);
		waitUntil(() -> rowWith(list, others) >= 0);
		tab.findViewById(R.id.btn_select_condition).performClick();
		tap(popup().getContentView(), "我的");
		waitUntil(() -> rowWith(list, mine) >= 0);
		assertEquals(-1, rowWith(list, others));
	}
}
