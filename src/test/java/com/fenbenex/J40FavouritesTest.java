package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.fenbenex.myinfo.MyColActivity;
import com.fenbenex.myinfo.MyFavActivity;
import com.fenbenex.myinfo.UserInfoActivity;

import org.junit.Test;

/** J40: my favourite wines and my collections, from my page. */
public class J40FavouritesTest extends SocialTestBase {

	@Test
	public void favouritesAndCollectionsAreListed() throws Exception {
		Account me = logIn("收藏家");
		call("doActionForItem", "token", me.token, "item_id", 1001, "add_flag", 1);
		call("createCollection", "token", me.token, "collection_name", "我的波尔多", "collection_des", "");

		final UserInfoActivity page = start(UserInfoActivity.class, J32UserPageTest.pageOf(me));
		page.findViewById(R.id.ll_fav).performClick();
		Intent next = nextStarted(page);
		assertEquals(MyFavActivity.class.getName(), next.getComponent().getClassName());
		final MyFavActivity fav = start(MyFavActivity.class, next);
		final GridView grid = (GridView) fav.findViewById(R.id.grid_my_fav);
		// the grid shows the wines' pictures
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertNotNull(find(fav.getWindow().getDecorView(), "我喜欢的"));
		assertEquals("波尔多梅洛赤霞珠干红葡萄酒",
				((com.fenbenex.bean.BaseItem) grid.getAdapter().getItem(0)).getItem_name());

		// the collections tab draws the collection that holds nothing yet
		page.findViewById(R.id.tv_tab_pic).performClick();
		final ListView content = (ListView) page.findViewById(R.id.x_list);
		waitFor(() -> rows(content).contains("我的波尔多") && rows(content).contains("包含0个分享"));

		page.findViewById(R.id.rl_more_cols).performClick();
		next = nextStarted(page);
		assertEquals(MyColActivity.class.getName(), next.getComponent().getClassName());
		final MyColActivity cols = start(MyColActivity.class, next);
		final ListView list = (ListView) cols.findViewById(R.id.ls_col);
		waitFor(() -> rows(list).contains("我的波尔多"));
		list.performItemClick(null, 1, 0);
		assertEquals(CollectionDetailsActivity.class.getName(), nextStarted(cols).getComponent().getClassName());
	}
}
