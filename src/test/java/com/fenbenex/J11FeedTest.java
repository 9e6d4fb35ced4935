package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.main.TabActionActivity;
import com.fenbenex.myinfo.FriendsNotiActivity;
import com.fenbenex.myinfo.HistoryDetailActivity1;
import com.fenbenex.myinfo.UserInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J11: the friends' feed on the Action tab: like and comment a friend's essay. */
public class J11FeedTest extends ActionTabTestBase {
	private static final String ESSAY = "今晚开了一瓶波尔多";

	/** The feed, once it shows the essay. */
	private static ListView feed(TabActionActivity tab, final String essay) throws Exception {
		final ListView feed = (ListView) tab.findViewById(R.id.x_list);
		waitUntil(() -> rowWith(feed, essay) >= 0);
		return feed;
	}

	/** Opens the row's more menu and taps one of its buttons (like or comment). */
	private static void more(ListView feed, int position, int button) throws Exception {
		shownRow(feed, position).findViewById(R.id.btn_row_essay_more).performClick();
		popup().getContentView().findViewById(button).performClick();
	}

	@Test
	public void likeAndCommentAFriendsEssay() throws Exception {
		Account friend = signUp("酒友");
		call("user_send_essay", "token", friend.token, "content", ESSAY);
		String essay = call("get_user_essaylist", "token", friend.token).path("essaylist").get(0).path("id").asText();
		call("user_action_review", "token", friend.token, "target_type", 2, "target_id", essay, "content", "欢迎品鉴");
		final Account me = loggedIn("品鉴者");

		TabActionActivity tab = actionTab();
		final ListView feed = feed(tab, ESSAY);
		final int pos = rowWith(feed, ESSAY);
		assertTrue(server.overTls("get_actions"));
		assertTrue(row(feed, pos).contains(friend.name));

		more(feed, pos, R.id.btn_essay_like);
		waitUntil(() -> row(feed, pos).contains(me.name));
		idle(1500);

		more(feed, pos, R.id.btn_essay_comment);
		idle(500);
		View commentBar = tab.findViewById(R.id.ll_action_comment);
		assertEquals(View.VISIBLE, commentBar.getVisibility());
		((EditText) tab.findViewById(R.id.et_action_comment_content)).setText("好酒，下次带上我");
		tab.findViewById(R.id.btn_action_comment_send).performClick();
		waitUntil(() -> row(feed, pos).contains("好酒，下次带上我"));

		// an answer to the friend's comment: a tap on it, beside the names
		idle(500);
		TextView said = find(shownRow(feed, pos), friend.name + " : 欢迎品鉴");
		said.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, said.getWidth() - 1, 1, 0));
		said.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, said.getWidth() - 1, 1, 0));
		idle(500);
		((EditText) tab.findViewById(R.id.et_action_comment_content)).setText("一言为定");
		tab.findViewById(R.id.btn_action_comment_send).performClick();
		waitUntil(() -> row(feed, pos).contains(me.name + " 回复 " + friend.name + " : 一言为定"));

		// a voice comment: held down, the voice button records (this test is the microphone)
		idle(500);
		more(feed, pos, R.id.btn_essay_comment);
		idle(500);
		tab.findViewById(R.id.btn_action_comment_voice).performClick();
		View hold = tab.findViewById(R.id.btn_action_comment_voice_send);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		File recording = new File(Environment.getExternalStorageDirectory(), "/fenbenex/download/Audios/latter.amr");
		assertTrue(recording.getParentFile().isDirectory());
		Files.write(recording.toPath(), "#!AMR\n voice of a wine lover".getBytes(StandardCharsets.ISO_8859_1));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0));
		waitUntil(() -> voiceComment(feed, pos) != null);

		// a later read: the feed loaded again from the server holds the like and both comments
		final ListView again = feed(actionTab(), ESSAY);
		waitUntil(() -> row(again, rowWith(again, ESSAY)).contains("好酒，下次带上我"));
		assertTrue(row(again, rowWith(again, ESSAY)).contains(me.name));
		assertTrue(row(again, rowWith(again, ESSAY)).contains(me.name + " 回复 " + friend.name + " : 一言为定"));
		assertTrue(String.valueOf(voiceComment(again, rowWith(again, ESSAY)))
				.startsWith("http://www.media-host.example/"));
	}

	@Test
	public void friendsFilterAndNewMessages() throws Exception {
		Account friend = signUp("酒友");
		Account stranger = signUp("路人");
		final Account me = loggedIn("品鉴者");
		call("followUser", "token", me.token, "user_id", friend.id, "action_type", 3);
		call("user_send_essay", "token", me.token, "content", unique("我的酒评"));
		String mine = call("get_user_essaylist", "token", me.token).path("essaylist").get(0).path("id").asText();
		call("user_action_review", "token", friend.token, "target_type", 2, "target_id", mine, "content", "说得好");
		call("user_action_like", "token", friend.token, "target_type", 2, "target_id", mine, "action_type", 1);
		call("followUser", "token", friend.token, "user_id", me.id, "action_type", 3);
		final String ofFriend = unique("好友开了香槟"), ofStranger = unique("路人开了香槟");
		call("user_send_essay", "token", friend.token, "content", ofFriend);
		call("user_send_essay", "token", stranger.token, "content", ofStranger);

		// 好友: the friend's essay, not the stranger's
		TabActionActivity tab = actionTab();
		final ListView feed = feed(tab, ofStranger);
		tab.findViewById(R.id.btn_select_condition).performClick();
		tap(popup().getContentView(), "酒友");
		waitUntil(() -> rowWith(feed, ofFriend) >= 0 && rowWith(feed, ofStranger) < 0);

		// the bar counts the comment, the like and the follow; the list it opens shows those three
		final TextView count = (TextView) tab.findViewById(R.id.tv_msg_num);
		waitUntil(() -> "3".equals(count.getText().toString()));
		tab.findViewById(R.id.ll_friends_msgs).performClick();
		FriendsNotiActivity list = start(FriendsNotiActivity.class, nextStarted(tab));
		final ListView notices = (ListView) list.findViewById(R.id.list);
		waitUntil(() -> notices.getAdapter().getCount() == 3);
		assertTrue(server.overTls("get_action_msg"));
		assertTrue(rows(notices).contains("说得好") && rows(notices).contains("关注了你"));

		// a row opens the action it tells of: the follow, and my essay with the comment
		tapRow(notices, rowWith(notices, "关注了你"));
		final ListView follow = (ListView) follow(list, HistoryDetailActivity1.class).findViewById(R.id.x_list);
		waitUntil(() -> rows(follow).contains(friend.name) && rows(follow).contains("关注了 " + me.name));
		assertTrue(server.overTls("get_action_detail"));
		tapRow(notices, rowWith(notices, "说得好"));
		final ListView essay = (ListView) follow(list, HistoryDetailActivity1.class).findViewById(R.id.x_list);
		waitUntil(() -> rows(essay).contains("我的酒评") && rows(essay).contains("说得好"));
	}

	@Test
	public void aTapOnTheFirstLetterOfALikersNameOpensTheirPage() throws Exception {
		Account friend = signUp("酒友");
		final String essay = unique("开了一瓶雷司令");
		call("user_send_essay", "token", friend.token, "content", essay);
		String id = call("get_user_essaylist", "token", friend.token).path("essaylist").get(0).path("id").asText();
		final Account me = loggedIn("品鉴者");
		call("user_action_like", "token", me.token, "target_type", 2, "target_id", id, "action_type", 1);

		// the likers line starts with my name; a tap on its first letter opens my page
		TabActionActivity tab = actionTab();
		ListView feed = feed(tab, essay);
		TextView likers = (TextView) shownRow(feed, rowWith(feed, essay)).findViewById(R.id.tv_essay_like_user);
		assertTrue(likers.getText().toString().startsWith(me.name));
		while (nextStarted(tab) != null) {
		}
		likers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(50);
		likers.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent next = nextStarted(tab);
		assertEquals(UserInfoActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	/** The address of the row's voice comment (its play button's), or null. */
	private static Object voiceComment(ListView feed, int position) {
		View voice = feed.getAdapter().getView(position, null, feed).findViewById(R.id.btn_voice);
		return voice == null ? null : voice.getTag();
	}

	@Test
	public void feedActionsNeedAValidSession() throws Exception {
		Account friend = signUp("酒友");
		final String essay = unique("新开了一瓶香槟");
		call("user_send_essay", "token", friend.token, "content", essay);

		// logged out: the row's more button sends to log-in
		TabActionActivity tab = actionTab();
		ListView feed = feed(tab, essay);
		shownRow(feed, rowWith(feed, essay)).findViewById(R.id.btn_row_essay_more).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(tab).getComponent().getClassName());

		// a session the server no longer knows: the like is refused with GB2900520, and shown
		loggedIn("过期");
		settings().edit().putString("token", "stale-session").commit();
		tab = actionTab();
		feed = feed(tab, essay);
		more(feed, rowWith(feed, essay), R.id.btn_essay_like);
		final String expired = context().getString(R.string.GB2900520);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& expired.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(row(feed, rowWith(feed, essay)).contains("过期"));
	}
}
