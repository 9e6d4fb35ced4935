package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabMyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J31: the "my" tab shows my summary and the unread badges, on the tab and on the home's bottom bar. */
public class J31MySummaryTest extends SocialTestBase {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myTabShowsMeAndUnreadBadges() throws Exception {
		Account me = logIn("酒友甲");
		Account other = signUp("寄信人");
		call("user_send_pm", "token", other.token, "fid", me.id, "content", "你好");
		call("followUser", "token", other.token, "user_id", me.id, "action_type", 3);

		final TabMyActivity my = myTab();
		final HomePageActivity home = (HomePageActivity) my.getParent();
		waitFor(() -> text(my, R.id.tv_username).equals("酒友甲")
				&& text(my, R.id.tv_private_letter_tip_num).equals("1"));
		assertTrue(text(my, R.id.tv_fans).endsWith(" 1"));
		assertEquals(View.VISIBLE, my.findViewById(R.id.tv_attention_tip_num).getVisibility());
		TextView bottomTip = (TextView) home.findViewById(R.id.tv_all_msg_tip);
		assertEquals(View.VISIBLE, bottomTip.getVisibility());
		// a letter, a new fan and the "followed you" notice
		assertEquals("3", bottomTip.getText().toString());

		// a push tells the tab to count again: a second letter shows at once
		call("user_send_pm", "token", other.token, "fid", me.id, "content", "在吗");
		home.sendBroadcast(new Intent("com.fenbenex.refresh.my.private.count"));
		waitFor(() -> text(my, R.id.tv_private_letter_tip_num).equals("2"));
		waitFor(() -> bottomTip.getText().toString().equals("4"));
	}

	@Test
	public void loggedOutMyTabAsksToLogInAndRowsLeadToLogin() throws Exception {
		TabMyActivity my = myTab();
		HomePageActivity home = (HomePageActivity) my.getParent();
		assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", texts(home.findViewById(R.id.tv_all_msg_tip)));
		for (int id : new int[] { R.id.ll_private_letter, R.id.tv_fans, R.id.ll_my_party, R.id.ll_recent_visit }) {
			my.findViewById(id).performClick();
			Intent next = nextStarted(my);
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void expiredTokenCountsAsLoggedOut() throws Exception {
		logIn("过期用户");
		settings().edit().putBoolean("token_expired", true).commit();
		TabMyActivity my = myTab();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		my.findViewById(R.id.btn_to_user_page).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(my).getComponent().getClassName());
	}

	@Test
	public void summaryComesFromTheCacheWhenTheServerFails() throws Exception {
		Account me = logIn("缓存中的我");
		final TabMyActivity first = myTab();
		waitFor(() -> text(first, R.id.tv_username).equals("缓存中的我"));
		// the server no longer answers for this session; the tab still shows the last summary
		call("userLogout", "token", me.token);
		final TabMyActivity later = myTab();
		waitFor(() -> text(later, R.id.tv_username).equals("缓存中的我"));
	}
}
