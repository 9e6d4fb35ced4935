package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenbenex.main.TabMyActivity;
import com.fenbenex.myinfo.FriendsMsgsActivity;
import com.fenbenex.myinfo.HistoryDetailActivity;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

/** J36: notices of my parties and of what concerns me, reached from the "my" tab. */
public class J36MyPartyNoticesTest extends SocialTestBase {

	static String createParty(Account host, String subject) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		call("event_add", "token", host.token, "subject", subject, "address", "三里屯酒窖", "time_start",
				now + 86400, "time_end", now + 90000);
		for (JsonNode e : call("event_list", "token", host.token, "select_type", 1).findParents("subject")) {
			if (subject.equals(e.path("subject").asText())) {
				return e.has("event_id") ? e.path("event_id").asText() : e.path("id").asText();
			}
		}
		throw new AssertionError("party not listed");
	}

	private static FriendsMsgsActivity openRow(TabMyActivity my, int row, int getClass) {
		my.findViewById(row).performClick();
		Intent next = nextStarted(my);
		assertEquals(FriendsMsgsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(getClass, next.getIntExtra("get_class", -1));
		return start(FriendsMsgsActivity.class, next);
	}

	private static ListView list(FriendsMsgsActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.ptrv_content)).getRefreshableView();
	}

	@Test
	public void someoneJoinsMyPartyAndTheNoticeShows() throws Exception {
		Account me = logIn("聚会主人");
		Account guest = signUp("报名者");
		String party = createParty(me, "周五波尔多品鉴");
		call("event_join", "token", guest.token, "event_id", party, "description", "我带一瓶");

		final TabMyActivity my = myTab();
		final TextView tip = (TextView) my.findViewById(R.id.tv_my_party_tip_num);
		waitFor(() -> tip.getText().toString().equals("1"));
		assertTrue(server.overTls("get_user_count_private"));
		FriendsMsgsActivity msgs = openRow(my, R.id.ll_my_party, 100);
		final ListView notices = list(msgs);
		waitFor(() -> rows(notices).contains("报名了你的聚会"));
		assertTrue(server.overTls("get_user_hint_list"));

		// the notice opens that party, shown as the detail screen's row
		int at = notices.getHeaderViewsCount();
		notices.performItemClick(notices.getAdapter().getView(at, null, notices), at, 0);
		final ListView detail = (ListView) start(HistoryDetailActivity.class, nextStarted(msgs)).findViewById(R.id.x_list);
		waitFor(() -> rows(detail).contains("周五波尔多品鉴") && rows(detail).contains("报名者"));
		assertTrue(server.overTls("data_detail"));

		// once read, the badge is gone the next time the tab counts
		final TabMyActivity later = myTab();
		final TextView allTip = (TextView) later.getParent().findViewById(R.id.tv_all_msg_tip);
		waitFor(() -> allTip.getText().toString().equals("0"));
		assertEquals("", ((TextView) later.findViewById(R.id.tv_my_party_tip_num)).getText().toString());
	}

	@Test
	public void eachRowListsOnlyItsOwnNotices() throws Exception {
		Account me = logIn("被提及者");
		Account fan = signUp("关注者");
		call("followUser", "token", fan.token, "user_id", me.id, "action_type", 3);
		call("event_join", "token", fan.token, "event_id", createParty(me, "周六香槟会"), "description", "");

		final ListView related = list(openRow(myTab(), R.id.ll_related, 1));
		waitFor(() -> rows(related).contains("关注了你"));
		assertEquals(false, rows(related).contains("报名了你的聚会"));
		// the user page's 消息 button names no class: the related messages
		final ListView plain = list(start(FriendsMsgsActivity.class, new Intent()));
		waitFor(() -> rows(plain).contains("关注了你"));
		final ListView mine = list(openRow(myTab(), R.id.ll_my_party, 100));
		waitFor(() -> rows(mine).contains("报名了你的聚会"));
		assertEquals(false, rows(mine).contains("关注了你"));
	}
}
