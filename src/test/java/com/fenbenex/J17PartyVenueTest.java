package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.party.AddOtherPartyActivity;
import com.fenbenex.ui.party.AddPartyLocationActivity;
import com.fenbenex.ui.party.AddPartyLocationSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** J17: pick the party's venue from the DianPing places near the device, on the map screen. */
public class J17PartyVenueTest extends ActionTabTestBase {

	/** From a party form, picks the named place on the venue screen and brings it back. */
	static void pickVenue(Activity form, String place) throws Exception {
		form.findViewById(R.id.ll_party_location).performClick();
		ShadowActivity.IntentForResult request = startedForResult(form);
		assertEquals(AddPartyLocationActivity.class.getName(), request.intent.getComponent().getClassName());
		final AddPartyLocationActivity map = start(AddPartyLocationActivity.class, request.intent);
		final ListView list = ((PullToRefreshListView) map.findViewById(R.id.ptrv_poi)).getRefreshableView();
		waitUntil(() -> rowWith(list, place) >= 0);
		int pos = rowWith(list, place);
		tapRow(list, pos);
		waitUntil(() -> ((TextView) map.findViewById(R.id.tv_cur_address)).length() > 0);
		shownRow(list, pos).findViewById(R.id.btn_select_dp).performClick();
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		returnResult(map, form, request.intent);
	}

	@Test
	public void aDianPingPlaceBecomesThePartyVenue() throws Exception {
		// the device is in Shanghai (the location stand-in's default fix)
		loggedIn("发起人");
		AddOtherPartyActivity form = start(AddOtherPartyActivity.class, null);
		pickVenue(form, "外滩酒窖");
		assertEquals("上海市黄浦区中山东一路18号",
				((TextView) form.findViewById(R.id.tv_party_location)).getText().toString());
	}

	@Test
	public void aPlaceFoundByKeywordBecomesThePartyVenue() throws Exception {
		loggedIn("发起人");
		AddOtherPartyActivity form = start(AddOtherPartyActivity.class, null);
		form.findViewById(R.id.ll_party_location).performClick();
		ShadowActivity.IntentForResult toMap = startedForResult(form);
		final AddPartyLocationActivity map = start(AddPartyLocationActivity.class, toMap.intent);
		final ListView nearby = ((PullToRefreshListView) map.findViewById(R.id.ptrv_poi)).getRefreshableView();
		waitUntil(() -> rowWith(nearby, "外滩酒窖") >= 0);

		map.findViewById(R.id.btn_ok).performClick();
		ShadowActivity.IntentForResult toSearch = startedForResult(map);
		AddPartyLocationSearchActivity search = start(AddPartyLocationSearchActivity.class, toSearch.intent);
		((EditText) search.findViewById(R.id.edt_search_key)).setText("梧桐");
		search.findViewById(R.id.tv_search).performClick();
		final ListView found = ((PullToRefreshListView) search.findViewById(R.id.ptrv_poi)).getRefreshableView();
		waitUntil(() -> rowWith(found, "梧桐法餐厅", 1) >= 0);
		assertEquals(-1, rowWith(found, "外滩酒窖", 1));
		tapRow(found, rowWith(found, "梧桐法餐厅", 1));
		assertTrue(search.isFinishing());
		returnResult(search, map, toSearch.intent);

		waitUntil(() -> ((TextView) map.findViewById(R.id.tv_cur_address)).length() > 0);
		map.findViewById(R.id.btn_address_ok).performClick();
		assertTrue(map.isFinishing());
		returnResult(map, form, toMap.intent);
		assertEquals("上海市徐汇区衡山路10号",
				((TextView) form.findViewById(R.id.tv_party_location)).getText().toString());
	}
}
