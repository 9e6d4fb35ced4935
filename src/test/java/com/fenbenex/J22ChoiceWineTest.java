package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.bean.SubjectItem;
import com.fenbenex.choicewine.ChoiceWineDetailActivity;
import com.fenbenex.choicewine.ChoiceWineResultActivity;
import com.fenbenex.main.TabChoiceWineActivity;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

/**
 * J22: choosing wine by tags from the local wine database, on the home's tab 1, down to the
 * matching wines from the server and a wine's page.
 */
public class J22ChoiceWineTest extends WineTestBase {

	/** Opens the tag screen the tab started and waits for its wine count. */
	private static ChoiceWineDetailActivity detail(Intent intent, String count) throws Exception {
		assertEquals(ChoiceWineDetailActivity.class.getName(), intent.getComponent().getClassName());
		ChoiceWineDetailActivity detail = start(ChoiceWineDetailActivity.class, intent);
		waitForCount(detail, count);
		return detail;
	}

	private static void waitForCount(ChoiceWineDetailActivity detail, final String count) throws Exception {
		final TextView tv = (TextView) detail.findViewById(R.id.tv_result_count);
		waitFor(() -> count.equals(tv.getText().toString()));
	}

	private static void tapTag(ChoiceWineDetailActivity detail, String name) {
		tapInRow((ListView) detail.findViewById(R.id.lv_choice_wine), name);
	}

	/** Opens the result list for the chosen tags and waits for the wines it shows. */
	private static ListView results(ChoiceWineDetailActivity detail, String title, final String wine)
			throws Exception {
		detail.findViewById(R.id.rl_result).performClick();
		ChoiceWineResultActivity result = start(ChoiceWineResultActivity.class, nextStarted(detail));
		assertEquals(title, ((TextView) result.findViewById(R.id.tvTitle)).getText().toString());
		final ListView wines = ((PullToRefreshListView) result.findViewById(R.id.ptrv_choice_wine))
				.getRefreshableView();
		waitFor(() -> rows(wines).contains(wine));
		return wines;
	}

	@Test
	public void specialtyTagsNarrowTheWinesDownToOneAndItsPage() throws Exception {
		final TabChoiceWineActivity tab = choiceTab();
		final GridView grid = view(tab, R.id.grid_choice_wine);
		waitFor(() -> rows(grid).contains("红葡萄酒"));
		assertFalse("only menu tags", rows(grid).contains("甜酒"));
		pick(grid, "红葡萄酒");

		ChoiceWineDetailActivity detail = detail(waitStarted(tab), "2");
		String tags = rows((ListView) detail.findViewById(R.id.lv_choice_wine));
		assertTrue(tags, tags.contains("法国") && tags.contains("智利") && !tags.contains("意大利"));
		tapTag(detail, "法国");
		waitForCount(detail, "1");

		ListView wines = results(detail, "红葡萄酒,法国", "波尔多梅洛赤霞珠干红葡萄酒");
		assertFalse(rows(wines).contains("智利赤霞珠干红葡萄酒"));
		pick(wines, "波尔多梅洛赤霞珠干红葡萄酒");
		Intent page = nextStarted(detail);
		assertEquals(SubjectDetailsActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1001, ((SubjectItem) page.getSerializableExtra("base_item")).getItem_id());
	}

	@Test
	public void amateurTagsUseTheirOwnListAndAChipUndoesAChoice() throws Exception {
		TabChoiceWineActivity tab = choiceTab();
		tab.findViewById(R.id.tv_a_loser).performClick();
		final ListView amateur = view(tab, R.id.lv_choice_wine);
		waitFor(() -> rows(amateur).contains("送礼"));
		tapInRow(amateur, "送礼");
		Intent toDetail = waitStarted(tab);
		assertEquals(1, toDetail.getIntExtra("select", 0));
		ChoiceWineDetailActivity detail = detail(toDetail, "1");
		ListView wines = results(detail, "送礼", "苏玳贵腐甜白葡萄酒");
		assertEquals(1, wines.getAdapter().getCount() - wines.getFooterViewsCount());

		// a chosen tag shows as a chip below; tapping the chip takes the choice back
		final GridView grid = view(tab, R.id.grid_choice_wine);
		waitFor(() -> rows(grid).contains("红葡萄酒"));
		pick(grid, "红葡萄酒");
		detail = detail(waitStarted(tab), "2");
		tapTag(detail, "法国");
		waitForCount(detail, "1");
		tap(detail.findViewById(R.id.ll_add_wine), "法国");
		waitForCount(detail, "2");
	}
}
