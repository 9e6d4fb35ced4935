package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fenbenex.main.TabMyActivity;
import com.fenbenex.myinfo.MyInfoDetailActivity;
import com.fenbenex.myinfo.RecentAttentionActivity;
import com.fenbenex.myinfo.RecentVisitorActivity;
import com.fenbenex.myinfo.UserInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J33: who followed me and who visited me, following back from there; J34: wine friends in my city
 * reached from the "my" tab.
 */
public class J33FollowAndCityFriendsTest extends SocialTestBase {

	/** Finds the row of the named user and taps its follow button. */
	private static void followInRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(name)) {
				Button b = (Button) row.findViewById(R.id.btn_add_attention);
				assertEquals(View.VISIBLE, b.getVisibility());
				b.performClick();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** With the network down, a follow fails and its waiting dialog goes. */
	private static void followOffline(final ListView list, final String name) throws Exception {
		offline(() -> {
			followInRow(list, name);
			Dialog waiting = ShadowDialog.getLatestDialog();
			waitFor(() -> !waiting.isShowing());
			return null;
		});
	}

	/** Waits until no thread runs the screen's code: its workers end once they have answered. */
	private static void noThreadLeft(Class<?> screen) throws Exception {
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(screen.getName()))));
	}

	@Test
	public void newFollowerIsListedAndFollowedBack() throws Exception {
		Account me = logIn("被关注者");
		Account fan = signUp("粉丝一号");
		call("followUser", "token", fan.token, "user_id", me.id, "action_type", 3);

		TabMyActivity my = myTab();
		my.findViewById(R.id.ll_attention_to_me).performClick();
		Intent next = nextStarted(my);
		assertEquals(RecentAttentionActivity.class.getName(), next.getComponent().getClassName());
		final RecentAttentionActivity followers = start(RecentAttentionActivity.class, next);
		final ListView list = ((com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView) followers
				.findViewById(R.id.ptrv_poi)).getRefreshableView();
		waitFor(() -> rows(list).contains("粉丝一号"));
		followOffline(list, "粉丝一号");
		followInRow(list, "粉丝一号");
		// the server now counts the fan among my follows: the "my" tab shows one follow
		final TabMyActivity again = myTab();
		waitFor(() -> ((android.widget.TextView) again.findViewById(R.id.tv_attention)).getText().toString()
				.endsWith(" 1"));
		assertTrue(server.overTls("get_user_follow_list") && server.overTls("followUser"));
		// the follow's worker thread ends once it has answered
		noThreadLeft(RecentAttentionActivity.class);

		// among my follows the fan follows me back: their page asks nothing of me (no 请TA关注自己)
		again.findViewById(R.id.tv_attention).performClick();
		MyInfoDetailActivity mine = start(MyInfoDetailActivity.class, nextStarted(again));
		final ListView follows = (ListView) mine.findViewById(R.id.list_fol);
		waitFor(() -> rows(follows).contains("粉丝一号"));
		assertTrue(server.overTls("getMemberListByUser"));
		noThreadLeft(MyInfoDetailActivity.class);
		follows.performItemClick(null, 0, 0);
		start(UserInfoActivity.class, nextStarted(mine));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask == null || !ask.isShowing() || ask.findViewById(R.id.btn_ask_for_attention) == null);
	}

	@Test
	public void visitorIsListed() throws Exception {
		Account me = logIn("主人");
		Account guest = signUp("来访者");
		call("get_user_info", "token", guest.token, "uid", me.id);
		call("get_user_info", "token", guest.token, "uid", me.id);

		// one visitor however often he looked; the default fix (Shanghai) places me in the nearest city
		final TabMyActivity my = myTab();
		waitFor(() -> texts(my.findViewById(R.id.tv_recent_visit_tip_num)).trim().equals("1"));
		waitFor(() -> texts(my.findViewById(R.id.tv_city)).trim().equals("上海"));
		my.findViewById(R.id.ll_recent_visit).performClick();
		final RecentVisitorActivity visitors = start(RecentVisitorActivity.class, nextStarted(my));
		final ListView list = ((com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView) visitors
				.findViewById(R.id.ptrv_poi)).getRefreshableView();
		waitFor(() -> rows(list).contains("来访者"));
		assertTrue(server.overTls("get_user_visitor_list"));
		followOffline(list, "来访者");
	}

	@Test
	public void cityFriendsOfMyCityAreListed() throws Exception {
		Account me = logIn("北京新人");
		call("user_info_save", "token", me.token, "address", "北京");

		final TabMyActivity my = myTab();
		waitFor(() -> ((android.widget.TextView) my.findViewById(R.id.tv_city)).getText().toString().contains("北京"));
		my.findViewById(R.id.tv_city).performClick();
		Intent next = nextStarted(my);
		assertEquals(LocalFriendsActivity.class.getName(), next.getComponent().getClassName());
		final LocalFriendsActivity city = start(LocalFriendsActivity.class, next);
		final ListView list = (ListView) city.findViewById(R.id.ls_local_friends);
		waitFor(() -> rows(list).contains("品酒师老李") && rows(list).contains("小雨"));
		assertTrue(server.overTls("get_action_cityuser"));
		String shown = rows(list);
		assertFalse(shown.contains("酒窖阿峰"));
		assertTrue(!shown.contains("北京新人"));
	}
}
