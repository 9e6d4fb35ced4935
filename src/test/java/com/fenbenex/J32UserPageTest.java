package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.bean.User;
import com.fenbenex.myinfo.HistoryActivity1;
import com.fenbenex.myinfo.HistoryActivity2;
import com.fenbenex.myinfo.UserInfoActivity;

import org.junit.Test;

/** J32: a user's page shows that user's essays, and following from it is kept by the server. */
public class J32UserPageTest extends SocialTestBase {

	static Intent pageOf(Account a) {
		User u = new User();
		u.setUser_id(a.id);
		u.setUser_name(a.name);
		return new Intent().putExtra("other", u);
	}

	@Test
	public void othersPageShowsEssaysAndFollowIsKept() throws Exception {
		logIn("访客乙");
		Account other = signUp("写手丙");
		call("user_send_essay", "token", other.token, "content", "今天喝了一瓶好酒", "open", 0);

		final UserInfoActivity page = start(UserInfoActivity.class, pageOf(other));
		final String follow = page.getString(R.string.title_text_add_attention);
		final String unfollow = page.getString(R.string.title_text_cancel_attention);
		final TextView attention = (TextView) page.findViewById(R.id.btn_attention);
		waitFor(() -> rows((ListView) page.findViewById(R.id.x_list)).contains("今天喝了一瓶好酒")
				&& attention.getText().toString().equals(follow));
		attention.performClick();
		waitFor(() -> attention.getText().toString().equals(unfollow));
		assertTrue(server.overTls("other_multi_apis_request") && server.overTls("followUser"));

		final UserInfoActivity again = start(UserInfoActivity.class, pageOf(other));
		waitFor(() -> ((TextView) again.findViewById(R.id.btn_attention)).getText().toString().equals(unfollow));
	}

	@Test
	public void myOwnPageHasNoFollowAndLoggedOutPageGoesToLogin() throws Exception {
		Account me = logIn("自己丁");
		call("user_send_essay", "token", me.token, "content", "自己的一篇随笔", "open", 0);
		for (int i = 1; i <= 10; i++) {
			call("user_send_essay", "token", me.token, "content", "又一篇" + i, "open", 0);
		}
		UserInfoActivity mine = start(UserInfoActivity.class, pageOf(me));
		assertEquals(View.GONE, mine.findViewById(R.id.btn_attention).getVisibility());
		// my page's catalog, and the catalog's own, list my essays
		final View catalogRow = mine.findViewById(R.id.tv_catalog);
		waitFor(() -> catalogRow.getVisibility() == View.VISIBLE);
		catalogRow.performClick();
		final HistoryActivity2 catalog = start(HistoryActivity2.class, nextStarted(mine));
		waitFor(() -> rows((ListView) catalog.findViewById(R.id.x_list)).contains("又一篇10"));
		assertTrue(server.overTls("other_multi_apis_request") && server.overTls("get_actions"));
		catalog.findViewById(R.id.tv_catalog).performClick();
		final HistoryActivity1 history = start(HistoryActivity1.class, nextStarted(catalog));
		// ten on the first page; the oldest comes with 加载更多
		final View more = history.findViewById(R.id.tvLoadMore);
		waitFor(() -> rows((ListView) history.findViewById(R.id.x_list)).contains("又一篇2")
				&& more.getVisibility() == View.VISIBLE);
		more.performClick();
		waitFor(() -> rows((ListView) history.findViewById(R.id.x_list)).contains("自己的一篇随笔"));

		settings().edit().putString("token", "").commit();
		UserInfoActivity loggedOut = start(UserInfoActivity.class, pageOf(me));
		assertEquals(LoginActivity.class.getName(), nextStarted(loggedOut).getComponent().getClassName());
		assertEquals(true, loggedOut.isFinishing());
	}

	@Test
	public void unfollowIsKeptToo() throws Exception {
		Account me = logIn("取消关注者");
		Account other = signUp("被取消者");
		call("followUser", "token", me.token, "user_id", other.id, "action_type", 3);
		final UserInfoActivity page = start(UserInfoActivity.class, pageOf(other));
		final String follow = page.getString(R.string.title_text_add_attention);
		final String unfollow = page.getString(R.string.title_text_cancel_attention);
		final TextView attention = (TextView) page.findViewById(R.id.btn_attention);
		waitFor(() -> attention.getText().toString().equals(unfollow));
		attention.performClick();
		waitFor(() -> attention.getText().toString().equals(follow));
		final UserInfoActivity again = start(UserInfoActivity.class, pageOf(other));
		waitFor(() -> ((TextView) again.findViewById(R.id.btn_attention)).getText().toString().equals(follow));
	}
}
