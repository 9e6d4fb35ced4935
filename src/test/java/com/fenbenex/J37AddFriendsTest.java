package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.PullToRefreshView;
import com.fenbenex.main.TabMyActivity;
import com.fenbenex.myinfo.AddFriendsActivity;
import com.fenbenex.myinfo.MyInfoDetailActivity;
import com.fenbenex.myinfo.SearchFriendsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J37: recommended wine friends, followed together from the "find friends" page. */
public class J37AddFriendsTest extends SocialTestBase {
	private static final int[] ITEMS = { R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4,
			R.id.item_5 };

	private static String name(AddFriendsActivity a, int item) {
		return ((TextView) a.findViewById(item).findViewById(R.id.tv_username)).getText().toString();
	}

	@Test
	public void followTheCheckedRecommendations() throws Exception {
		logIn("找朋友的人");
		TabMyActivity my = myTab();
		my.findViewById(R.id.tv_attention).performClick();
		Intent next = nextStarted(my);
		assertEquals(MyInfoDetailActivity.class.getName(), next.getComponent().getClassName());
		MyInfoDetailActivity detail = start(MyInfoDetailActivity.class, next);
		detail.findViewById(R.id.btn_find_friends).performClick();
		final AddFriendsActivity add = start(AddFriendsActivity.class, nextStarted(detail));
		waitFor(() -> !name(add, R.id.item_0).isEmpty());

		int shown = 0;
		for (int item : ITEMS) {
			if (add.findViewById(item).getVisibility() == View.VISIBLE && !name(add, item).isEmpty()) {
				shown++;
				assertTrue(((CheckBox) add.findViewById(item).findViewById(R.id.chk_recommend)).isChecked());
			}
		}
		assertTrue(shown >= 2);
		final String skipped = name(add, R.id.item_1);
		((CheckBox) add.findViewById(R.id.item_1).findViewById(R.id.chk_recommend)).setChecked(false);
		add.findViewById(R.id.btn_attention).performClick();
		// the page loads the next recommendations: only the one left unchecked is still offered
		waitFor(() -> name(add, R.id.item_0).equals(skipped));
		assertTrue(server.overTls("other_recommendations_get"));
		assertTrue(server.overTls("user_action_follow"));

		final TabMyActivity again = myTab();
		final String follows = again.getString(R.string.attention) + " " + (shown - 1);
		waitFor(() -> ((TextView) again.findViewById(R.id.tv_attention)).getText().toString().equals(follows));

		// with every box unchecked, 关注 follows no one and tells of no success
		ShadowToast.reset();
		for (int item : ITEMS) {
			((CheckBox) add.findViewById(item).findViewById(R.id.chk_recommend)).setChecked(false);
		}
		add.findViewById(R.id.btn_attention).performClick();
		Thread.sleep(1000);
		idle(0);
		assertEquals(0, ShadowToast.shownToastCount());
		// a follow that the server refuses says why
		((CheckBox) add.findViewById(R.id.item_0).findViewById(R.id.chk_recommend)).setChecked(true);
		settings().edit().putString("token", "expired").commit();
		add.findViewById(R.id.btn_attention).performClick();
		assertEquals(add.getString(R.string.GB2900520), Accounts.waitForAlert());
	}

	@Test
	public void pullingUpBeforeASearchEndsItsLoading() throws Exception {
		logIn("搜酒友的人");
		SearchFriendsActivity search = start(SearchFriendsActivity.class, null);
		PullToRefreshView pull = (PullToRefreshView) search.findViewById(R.id.pull_to_refresh_view);
		pull.footerRefreshing();
		idle(0);
		assertEquals(false, texts(pull).contains("正在加载…"));
	}
}
