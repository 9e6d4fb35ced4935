package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.common.PullToRefreshView;
import com.fenbenex.main.TabMyActivity;
import com.fenbenex.myinfo.EventMessageActivity;
import com.fenbenex.myinfo.PrivateDetailActivity;
import com.fenbenex.myinfo.PrivateLetterActivity;

import org.junit.Test;

/** J35: a letter arrives, I open the thread from my letters and answer; the answer is kept; party messages page. */
public class J35LettersTest extends SocialTestBase {

	private static PrivateLetterActivity openLetters() {
		TabMyActivity my = myTab();
		my.findViewById(R.id.ll_private_letter).performClick();
		Intent next = nextStarted(my);
		assertEquals(PrivateLetterActivity.class.getName(), next.getComponent().getClassName());
		return start(PrivateLetterActivity.class, next);
	}

	@Test
	public void readLetterAndAnswerIt() throws Exception {
		Account me = logIn("收信人");
		Account friend = signUp("笔友");
		call("user_send_pm", "token", friend.token, "fid", me.id, "content", "周末一起品酒吗");

		final PrivateLetterActivity letters = openLetters();
		final ListView threads = (ListView) letters.findViewById(R.id.list);
		waitFor(() -> rows(threads).contains("笔友") && rows(threads).contains("周末一起品酒吗"));
		assertTrue(server.overTls("pm_list_link"));
		threads.performItemClick(null, 0, 0);
		Intent next = nextStarted(letters);
		assertEquals(PrivateDetailActivity.class.getName(), next.getComponent().getClassName());

		final PrivateDetailActivity chat = start(PrivateDetailActivity.class, next);
		final ListView dialogue = (ListView) chat.findViewById(R.id.x_list_view);
		waitFor(() -> rows(dialogue).contains("周末一起品酒吗"));
		((EditText) chat.findViewById(R.id.et_content)).setText("好啊，周六见");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> rows(dialogue).contains("好啊，周六见"));
		assertTrue(server.overTls("pm_list_dialogue"));

		final PrivateLetterActivity later = openLetters();
		final ListView again = (ListView) later.findViewById(R.id.list);
		waitFor(() -> rows(again).contains("好啊，周六见"));
		// the friend finds the answer in the thread
		String theirs = call("pm_list_dialogue", "token", friend.token, "fid", me.id).toString();
		assertEquals(true, theirs.contains("好啊，周六见"));
	}

	@Test
	public void olderPartyMessagesLoadOnceAtTheFoot() throws Exception {
		Account me = logIn("受邀人");
		Account host = signUp("请客的人");
		call("event_add", "token", host.token, "type", 2, "subject", "周末读书会", "address", "外滩");
		String party = call("event_list", "token", host.token, "select_type", 1).path("event_list").get(0).path("id").asText();
		for (int i = 0; i < 21; i++) {
			call("event_join_invite", "token", host.token, "event_id", party, "friend_uid", me.id);
		}

		EventMessageActivity events = start(EventMessageActivity.class, new Intent());
		final ListView list = (ListView) events.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 20);
		((PullToRefreshView) events.findViewById(R.id.main_pull_refresh_view)).footerRefreshing();
		waitFor(() -> list.getAdapter().getCount() > 20);
		idle(500);
		assertEquals(21, list.getAdapter().getCount());
	}

	@Test
	public void expiredSessionShowsTheServersReason() throws Exception {
		Account me = logIn("会话过期者");
		call("userLogout", "token", me.token);
		final PrivateLetterActivity letters = start(PrivateLetterActivity.class, new Intent());
		assertEquals(letters.getString(R.string.GB2900520), Accounts.waitForAlert());
	}
}
