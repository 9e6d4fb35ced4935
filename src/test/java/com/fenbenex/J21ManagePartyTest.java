package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.party.EditPartyActivity;
import com.fenbenex.ui.party.PartyManagementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J21: manage my party: approve who joins, edit it, cancel it. */
public class J21ManagePartyTest extends ActionTabTestBase {

	/** The creator's management screen, opened from the party's detail screen. */
	private static PartyManagementActivity manage(Activity detail) {
		detail.findViewById(R.id.tv_ok).performClick();
		ShadowActivity.IntentForResult request = startedForResult(detail);
		assertEquals(PartyManagementActivity.class.getName(), request.intent.getComponent().getClassName());
		return start(PartyManagementActivity.class, request.intent);
	}

	private static ListView joins(PartyManagementActivity m) {
		return ((PullToRefreshListView) m.findViewById(R.id.ptrv_party_management)).getRefreshableView();
	}

	@Test
	public void hostApprovesAJoiner() throws Exception {
		Account host = signUp("主人");
		String party = unique("周末读书会");
		postParty(host, 2, party);
		final Account guest = loggedIn("参加者");
		J19JoinPartyTest.join(party, "我带一瓶香槟");

		logIn(host);
		final ListView list = joins(manage(openParty(party)));
		waitUntil(() -> rowWith(list, guest.name) >= 0);
		final int pos = rowWith(list, guest.name);
		shownRow(list, pos).findViewById(R.id.btn_invite).performClick();
		final String confirmed = context().getString(R.string.has_comfirmed);
		waitUntil(() -> row(list, pos).contains(confirmed));
		assertTrue(server.overTls("event_join_list") && server.overTls("event_join_check"));
		// with someone joining, the party can no longer be cancelled
		View head = list.getAdapter().getView(0, null, list);
		assertFalse(head.findViewById(R.id.ll_delete).isClickable());
		assertTrue(texts(head).contains(context().getString(R.string.party_management_delete_tip)));

		// a later read: the management screen opened again shows the joiner confirmed
		final ListView again = joins(manage(openParty(party)));
		waitUntil(() -> rowWith(again, guest.name) >= 0 && row(again, rowWith(again, guest.name)).contains(confirmed));
	}

	@Test
	public void hostEditsTheDescription() throws Exception {
		Account host = loggedIn("主人");
		String party = unique("周末读书会");
		postParty(host, 2, party);

		PartyManagementActivity m = manage(openParty(party));
		ListView list = joins(m);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_edit).performClick();
		ShadowActivity.IntentForResult request = startedForResult(m);
		final EditPartyActivity edit = start(EditPartyActivity.class, request.intent);
		final String words = unique("改到晚上八点");
		((EditText) edit.findViewById(R.id.edt_party_descript)).setText(words);
		edit.findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> edit.isFinishing());

		final Activity again = openParty(party);
		waitUntil(() -> header(again).contains(words));
		assertTrue(server.overTls("event_update"));
	}

	@Test
	public void theCostOtherShowsOnTheManageAndEditScreens() throws Exception {
		Account host = loggedIn("主人");
		String party = unique("周末读书会");
		postParty(host, 2, party, "payment_type", "99");

		PartyManagementActivity m = manage(openParty(party));
		ListView list = joins(m);
		final String other = context().getString(R.string.add_party_cost_body_5);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains(other));
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_edit).performClick();
		EditPartyActivity edit = start(EditPartyActivity.class, startedForResult(m).intent);
		assertTrue(texts(edit.getWindow().getDecorView()).contains(other));
	}

	@Test
	public void aPhotoWhoseCropIsCancelledIsNotUploaded() throws Exception {
		Account host = loggedIn("主人");
		String party = unique("周末读书会");
		String id = postParty(host, 2, party);

		PartyManagementActivity m = manage(openParty(party));
		ListView list = joins(m);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_edit).performClick();
		final EditPartyActivity edit = start(EditPartyActivity.class, startedForResult(m).intent);
		edit.findViewById(R.id.iv_add_photo).performClick();
		takePhoto(edit);
		shadowOf(edit).receiveResult(startedForResult(edit).intent, Activity.RESULT_CANCELED, null);
		((EditText) edit.findViewById(R.id.edt_party_descript)).setText(unique("改到晚上八点"));
		edit.findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals(0, Accounts.call("event_detail", "event_id", id).path("event_detail").path("pics").size());
	}

	@Test
	public void hostCancelsThePartyAndItLeavesTheList() throws Exception {
		Account host = loggedIn("主人");
		final String party = unique("周末读书会");
		final String kept = unique("品酒沙龙");
		postParty(host, 2, party);
		postParty(host, 2, kept);

		final PartyManagementActivity m = manage(openParty(party));
		ListView list = joins(m);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> m.isFinishing());
		assertTrue(shadowOf(m).getResultIntent().getBooleanExtra("delete_party", false));
		assertTrue(server.overTls("user_action_del"));

		// a later read: the nearby parties list keeps the other party and no longer has this one
		final ListView parties = nearbyParties(actionTab());
		waitUntil(() -> rowWith(parties, kept) >= 0);
		assertEquals(-1, rowWith(parties, party));
	}

	@Test
	public void anEndedPartyOffersToLeaveMyLists() throws Exception {
		Account host = loggedIn("主人");
		final String party = unique("上周品酒会");
		long start = System.currentTimeMillis() / 1000 - 86400;
		Accounts.call("event_add", "token", host.token, "type", "2", "subject", party, "descript", party,
				"address", "上海市黄浦区人民大道200号", "event_latitude", "31.2304", "event_longitude", "121.4737",
				"time_start", String.valueOf(start), "time_end", String.valueOf(start + 7200), "payment_type", "1");
		openParty(party);
		View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(texts(ask).contains("这个聚会已结束，要从我的聚会列表中移除吗？"));
		tap(ask, "移除");
		waitUntil(() -> !Accounts.call("event_list", "token", host.token, "select_type", "1").toString().contains(party));
	}
}
