package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenex.ui.party.JoinPartyActivity;
import com.fenbenex.ui.party.JoinWinePartyActivity;
import com.fenbenex.ui.party.JoinWinePartyWithWineActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19: join a party from its detail screen. */
public class J19JoinPartyTest extends ActionTabTestBase {

	/** Joins from the detail screen through JoinPartyActivity; returns the detail screen. */
	static Activity join(String party, String words) throws Exception {
		Activity detail = openParty(party);
		detail.findViewById(R.id.tv_ok).performClick();
		ShadowActivity.IntentForResult request = startedForResult(detail);
		assertEquals(JoinPartyActivity.class.getName(), request.intent.getComponent().getClassName());
		final JoinPartyActivity join = start(JoinPartyActivity.class, request.intent);
		((EditText) join.findViewById(R.id.edt_content)).setText(words);
		join.findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> join.isFinishing());
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(join).getResultCode());
		returnResult(join, detail, request.intent);
		return detail;
	}

	@Test
	public void joinerIsListedOnTheParty() throws Exception {
		Account host = signUp("主人");
		String party = unique("周末读书会");
		postParty(host, 2, party);
		final Account me = loggedIn("参加者");

		final Activity detail = join(party, "我带一瓶香槟");
		assertTrue(server.overTls("event_detail") && server.overTls("event_join"));
		waitUntil(() -> rowWith(partyList(detail), me.name) >= 0);

		// a later read: the party opened again lists me among those who join
		final Activity again = openParty(party);
		waitUntil(() -> rowWith(partyList(again), me.name) >= 0);
	}

	@Test
	public void joinAWinePartyBringingAWine() throws Exception {
		Account host = signUp("主人");
		String party = unique("波尔多品鉴会");
		postParty(host, 1, party);
		final Account me = loggedIn("带酒人");

		final Activity detail = openParty(party);
		detail.findViewById(R.id.tv_ok).performClick();
		ShadowActivity.IntentForResult request = startedForResult(detail);
		final JoinWinePartyActivity join = start(JoinWinePartyActivity.class, request.intent);

		// describe and photograph the wine I bring
		join.findViewById(R.id.iv_add_wine).performClick();
		ShadowActivity.IntentForResult addWine = startedForResult(join);
		JoinWinePartyWithWineActivity wine = start(JoinWinePartyWithWineActivity.class, addWine.intent);
		((EditText) wine.findViewById(R.id.edt_wine_name)).setText("拉菲传奇");
		((EditText) wine.findViewById(R.id.edt_wine_name_description)).setText("2015年的波尔多");
		wine.findViewById(R.id.iv_add_wine).performClick();
		takePhoto(wine);
		wine.findViewById(R.id.btn_ok).performClick();
		assertTrue(wine.isFinishing());
		returnResult(wine, join, addWine.intent);
		assertTrue(texts(join.getWindow().getDecorView()).contains("拉菲传奇"));

		((EditText) join.findViewById(R.id.edt_content)).setText("我带一瓶");
		join.findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> join.isFinishing());
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(join).getResultCode());
		returnResult(join, detail, request.intent);
		assertTrue(server.overTls("event_join"));

		// a later read: the party opened again lists me with my wine
		final Activity again = openParty(party);
		waitUntil(() -> rowWith(partyList(again), me.name) >= 0);
		assertTrue(row(partyList(again), rowWith(partyList(again), me.name)).contains("拉菲传奇"));
	}

	@Test
	public void aJoinerCanWithdraw() throws Exception {
		Account host = signUp("主人");
		String party = unique("周末读书会");
		postParty(host, 2, party);
		final Account me = loggedIn("参加者");
		final Activity detail = join(party, "我来");
		waitUntil(() -> rowWith(partyList(detail), me.name) >= 0);

		detail.findViewById(R.id.tv_ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final String withdrawn = context().getString(R.string.cancel_joining_party);
		waitUntil(() -> withdrawn.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(context().getString(R.string.join_party_title),
				((TextView) detail.findViewById(R.id.tv_ok)).getText().toString());

		// a later read: the party opened again lists its host among those who join, and not me
		final Activity again = openParty(party);
		waitUntil(() -> rowWith(partyList(again), host.name, 1) >= 0);
		assertEquals(-1, rowWith(partyList(again), me.name));
	}

	@Test
	public void joiningNeedsABoundPhone() throws Exception {
		Account host = signUp("主人");
		String party = unique("周末读书会");
		postParty(host, 2, party);
		loggedIn("参加者");
		settings().edit().putString("user_mobile", "").commit();

		Activity detail = openParty(party);
		detail.findViewById(R.id.tv_ok).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, nextStarted(detail));
	}
}
