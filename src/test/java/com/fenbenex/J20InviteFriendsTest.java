package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.ui.party.PartyDetailInviteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J20: invite friends (those I follow and my fans) to a party. */
public class J20InviteFriendsTest extends ActionTabTestBase {

	private static ListView inviteList(Activity detail) throws Exception {
		ListView list = partyList(detail);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_party_invite).performClick();
		Intent next = nextStarted(detail);
		assertEquals(PartyDetailInviteActivity.class.getName(), next.getComponent().getClassName());
		PartyDetailInviteActivity invite = start(PartyDetailInviteActivity.class, next);
		return ((PullToRefreshListView) invite.findViewById(R.id.ptrv_poi)).getRefreshableView();
	}

	private static int inviteButton(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.btn_invite).getVisibility();
	}

	@Test
	public void invitedFriendIsMarkedInvited() throws Exception {
		final Account friend = signUp("好友");
		Account host = loggedIn("主人");
		call("followUser", "token", host.token, "user_id", friend.id, "action_type", "3");
		String party = unique("周末读书会");
		postParty(host, 2, party);

		final ListView friends = inviteList(openParty(party));
		waitUntil(() -> rowWith(friends, friend.name) >= 0);
		final int pos = rowWith(friends, friend.name);
		assertEquals(View.VISIBLE, inviteButton(friends, pos));
		shownRow(friends, pos).findViewById(R.id.btn_invite).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dailog_add_party_ok).performClick();
		waitUntil(() -> inviteButton(friends, pos) == View.GONE);
		assertTrue(server.overTls("friend_list") && server.overTls("event_join_invite"));

		// a later read: the invite list opened again shows the friend as invited
		final ListView again = inviteList(openParty(party));
		waitUntil(() -> rowWith(again, friend.name) >= 0);
		assertEquals(View.GONE, inviteButton(again, rowWith(again, friend.name)));
	}
}
