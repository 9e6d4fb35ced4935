package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.fenbenex.main.TabActionActivity;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J15: collections and topics (Action tab, sub-tab 3): all, by type, and one opened. */
public class J15CollectionsTest extends ActionTabTestBase {

	@Test
	public void collectionsAreListedFilteredAndOpened() throws Exception {
		TabActionActivity tab = actionTab();
		tab.findViewById(R.id.tv_main_tab_collection).performClick();
		final ListView list = ((PullToRefreshListView) tab.findViewById(R.id.ptrv_col)).getRefreshableView();
		waitUntil(() -> rowWith(list, "法国名酒入门") >= 0 && rowWith(list, "配海鲜的白葡萄酒") >= 0);
		assertTrue(rowWith(list, "聚会和送礼") >= 0);

		// the type menu: 名庄 lists the 名庄 collection only
		tab.findViewById(R.id.btn_select_condition).performClick();
		tap(popup().getContentView(), "名庄");
		waitUntil(() -> rowWith(list, "配海鲜的白葡萄酒") < 0 && rowWith(list, "法国名酒入门") >= 0);
		assertEquals(-1, rowWith(list, "聚会和送礼"));

		tapRow(list, rowWith(list, "法国名酒入门"));
		Intent next = nextStarted(tab);
		assertEquals(CollectionDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("collection"));

		// "new collection" tells where collections are made; its only button closes it
		tab.findViewById(R.id.btn_select_condition).performClick();
		popup().getContentView().findViewById(R.id.rl_tab_create_col).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(texts(notice.getWindow().getDecorView()).contains("在酒款页面点击“加入我的收藏集”即可创建收藏集"));
		tap(notice.getWindow().getDecorView(), "确定");
		assertFalse(notice.isShowing());
	}
}
