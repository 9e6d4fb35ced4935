package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbenex.main.TabActionActivity;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.party.OtherPartyDetailActivity;
import com.fenbenex.ui.party.PartyDetailCommentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J18: view a party and comment on it; all comments on their own screen. */
public class J18PartyCommentTest extends ActionTabTestBase {

	private static void comment(Activity detail, String text) {
		((EditText) detail.findViewById(R.id.et_action_comment_content)).setText(text);
		detail.findViewById(R.id.btn_action_comment_send).performClick();
	}

	@Test
	public void commentShowsOnThePartyAndInAllComments() throws Exception {
		Account host = signUp("主人");
		String party = unique("周末读书会");
		postParty(host, 2, party);
		loggedIn("评论者");

		final Activity detail = openParty(party);
		final String text = unique("我带一瓶雷司令");
		comment(detail, text);
		waitUntil(() -> header(detail).contains(text));

		ListView list = partyList(detail);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_comment_title).performClick();
		Intent next = nextStarted(detail);
		assertEquals(PartyDetailCommentActivity.class.getName(),
				next.getComponent().getClassName());
		PartyDetailCommentActivity all = start(PartyDetailCommentActivity.class, next);
		final ListView comments = ((PullToRefreshListView) all.findViewById(R.id.ptrv_poi)).getRefreshableView();
		waitUntil(() -> rowWith(comments, text) >= 0);
	}

	@Test
	public void winePartyCommentReachesTheServer() throws Exception {
		Account host = signUp("主人");
		String party = unique("波尔多品鉴会");
		postParty(host, 1, party);
		loggedIn("评论者");

		final Activity detail = openParty(party);
		final String text = unique("几点开始");
		comment(detail, text);
		waitUntil(() -> header(detail).contains(text));
		assertTrue(server.overTls("event_detail") && server.overTls("user_action_review"));
		// a later read: the party opened again shows the comment from the server
		final Activity again = openParty(party);
		waitUntil(() -> header(again).contains(text));
	}

	@Test
	public void aPartyWithoutPhotosCanBeShared() throws Exception {
		Account host = signUp("主人");
		String party = unique("周末读书会");
		postParty(host, 2, party);
		loggedIn("读者");

		Activity detail = openParty(party);
		detail.findViewById(R.id.btn_party_share).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aCancelledPartyShowsAsCancelledAndCommentsNeedLogIn() throws Exception {
		Account host = signUp("主人");
		final String party = unique("周末读书会");
		String id = postParty(host, 2, party);

		// logged out: sending a comment sends to log-in
		Activity detail = openParty(party);
		comment(detail, "好");
		assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		// the list still shows the party when its host cancels it; its screen then says so
		loggedIn("评论者");
		TabActionActivity tab = actionTab();
		final ListView list = nearbyParties(tab);
		waitUntil(() -> rowWith(list, party) >= 0);
		call("user_action_del", "token", host.token, "target_id", id, "target_type", "10");
		tapRow(list, rowWith(list, party));
		final OtherPartyDetailActivity cancelled = start(OtherPartyDetailActivity.class, nextStarted(tab));
		waitUntil(() -> cancelled.findViewById(R.id.rl_event_status_deleted).getVisibility() == View.VISIBLE);
		assertFalse(cancelled.findViewById(R.id.tv_ok).isClickable());
	}
}
