package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.bean.SubjectItem;
import com.fenbenex.main.TabChoiceWineActivity;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

/**
 * J24: searching wines and users from the choose-wine tab, following a user found, and the
 * search history kept for a logged-in user.
 */
public class J24SearchTest extends WineTestBase {

	private static ListView list(SearchUserAndWineActivity search) {
		return ((PullToRefreshListView) search.findViewById(R.id.ptrv_content)).getRefreshableView();
	}

	private static SearchUserAndWineActivity search(String keyword) {
		SearchUserAndWineActivity search = start(SearchUserAndWineActivity.class,
				new Intent().putExtra("search_mode", 0));
		((EditText) search.findViewById(R.id.edt_search_key)).setText(keyword);
		return search;
	}

	/** The follow button in the row of this user, or null while no such row is shown. */
	private static View followButton(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && find(row, name) != null && row.findViewById(R.id.btn_add_attention) != null) {
				return row.findViewById(R.id.btn_add_attention);
			}
		}
		return null;
	}

	@Test
	public void searchWinesFromTheTabAndOpenOne() throws Exception {
		TabChoiceWineActivity tab = choiceTab();
		tab.findViewById(R.id.btn_search_wine).performClick();
		Intent intent = nextStarted(tab);
		assertEquals(SearchUserAndWineActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("search_mode", -1));
		SearchUserAndWineActivity search = start(SearchUserAndWineActivity.class, intent);
		((EditText) search.findViewById(R.id.edt_search_key)).setText("赤霞珠");
		search.findViewById(R.id.tv_search).performClick();
		final ListView list = list(search);
		waitFor(() -> rows(list).contains("智利赤霞珠干红葡萄酒"));
		assertFalse(rows(list).contains("普罗塞克起泡酒"));
		// a tap on the list's header, above the rows, opens nothing
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(null, nextStarted(search));

		// a word nothing matches: the list says so
		((EditText) search.findViewById(R.id.edt_search_key)).setText("无此酒款");
		search.findViewById(R.id.tv_search).performClick();
		final TextView none = (TextView) search.findViewById(R.id.tv_no_result);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关结果", none.getText().toString());
		((EditText) search.findViewById(R.id.edt_search_key)).setText("赤霞珠");
		search.findViewById(R.id.tv_search).performClick();
		waitFor(() -> rows(list).contains("智利赤霞珠干红葡萄酒"));

		pick(list, "智利赤霞珠干红葡萄酒");
		Intent page = nextStarted(search);
		assertEquals(SubjectDetailsActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1004, ((SubjectItem) page.getSerializableExtra("base_item")).getItem_id());
	}

	@Test
	public void followingAUserNeedsALoginAndHisNameStaysInMyHistory() throws Exception {
		SearchUserAndWineActivity search = search("小雨");
		tap(search.getWindow().getDecorView(), "酒友");
		final ListView list = list(search);
		waitFor(() -> followButton(list, "小雨") != null);
		followButton(list, "小雨").performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(search).getComponent().getClassName());

		logIn("寻酒人");
		search = search("小雨");
		tap(search.getWindow().getDecorView(), "酒友");
		final ListView mine = list(search);
		waitFor(() -> followButton(mine, "小雨") != null);
		followButton(mine, "小雨").performClick();
		waitFor(() -> followButton(mine, "小雨").getVisibility() == View.GONE);
		assertTrue(server.overTls("merge_search") && server.overTls("followUser"));

		// a new search screen lists the keyword in my history; tapping it searches users again
		search = search("");
		final View history = search.findViewById(R.id.ll_search_history_container);
		waitFor(() -> find(history, "小雨") != null);
		tap(history, "小雨");
		final ListView again = list(search);
		waitFor(() -> followButton(again, "小雨") != null);
		assertEquals("followed on the server", View.GONE, followButton(again, "小雨").getVisibility());

		search.findViewById(R.id.btn_clear_history).performClick();
		final String token = settings().getString("token", "");
		waitFor(() -> call("search_keyword", "token", token, "get_hot", 0).path("data_myhistory").size() == 0);
		final SearchUserAndWineActivity cleared = search("");
		waitFor(() -> rows(list(cleared)).contains("赤霞珠"));
		assertEquals(null, find(cleared.findViewById(R.id.ll_search_history_container), "小雨"));
	}
}
