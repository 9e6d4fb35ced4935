package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.bean.WebCallAndroid;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.choicewine.WorthBuyDetailActivity;
import com.fenbenex.main.TabWorthBuyActivity;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshWebView;

import org.junit.Test;

/**
 * J29: the worth-buy tab: its categories from the server above the deals page; a deal the page
 * opens, with its likes, comments and buy link.
 */
public class J29WorthBuyTest extends WineTestBase {
	static final String DEAL = "{\"type\":17,\"para\":{\"item_id\":1002,\"l_num\":3,\"c_num\":0,"
			+ "\"already_like\":0,\"title\":\"普罗塞克起泡酒\",\"buy_url\":\"http://www.wineshop.example/goods/1002\"}}";

	/** What a page does: calls the app through the bridge it registered on the web view. */
	static void pageCalls(WebView web, String message) {
		((WebCallAndroid) shadowOf(web).getJavascriptInterface("hsWebIn")).webCall(message);
	}

	/** The deal page as the deals page opens it, after it has told the app about the deal. */
	private static WorthBuyDetailActivity deal(Intent intent) throws Exception {
		WorthBuyDetailActivity deal = start(WorthBuyDetailActivity.class, intent);
		pageCalls((WebView) deal.findViewById(R.id.wb_content), DEAL);
		final TextView likes = (TextView) deal.findViewById(R.id.tv_praise_num);
		waitFor(() -> "3".equals(likes.getText().toString()));
		return deal;
	}

	@Test
	public void categoriesShowAndADealTakesALikeAndAComment() throws Exception {
		logIn("淘酒客");
		TabWorthBuyActivity tab = (TabWorthBuyActivity) tab(home(), R.id.main_tab_2);
		final View categories = view(tab, R.id.tabs_worth_buy);
		waitFor(() -> texts(categories).contains("今日特价") && texts(categories).contains("限时抢购"));

		WebView deals = ((PullToRefreshWebView) tab
				.findViewById(R.id.ptrv_content)).getRefreshableView();
		assertEquals("https://m.app-vendor.example/mapp.php", shadowOf(deals).getLastLoadedUrl());
		pageCalls(deals, "{\"type\":13,\"para\":{\"page_url\":\"http://m.app-vendor.example/mapp.php?call=goods.detail&id=1002\"}}");
		Intent toDeal = nextStarted(tab);
		assertEquals(WorthBuyDetailActivity.class.getName(), toDeal.getComponent().getClassName());
		assertEquals("http://m.app-vendor.example/mapp.php?call=goods.detail&id=1002", toDeal.getStringExtra("web_url"));

		WorthBuyDetailActivity deal = deal(toDeal);
		deal.findViewById(R.id.rl_praise).performClick();
		assertEquals("4", ((TextView) deal.findViewById(R.id.tv_praise_num)).getText().toString());
		waitFor(() -> server.overTls("user_action_like"));

		deal.findViewById(R.id.rl_comment).performClick();
		Intent toComments = nextStarted(deal);
		assertEquals(CommentWithReplyActivity.class.getName(), toComments.getComponent().getClassName());
		assertEquals(12, toComments.getIntExtra("target_type", 0));
		CommentWithReplyActivity comments = start(CommentWithReplyActivity.class, toComments);
		((EditText) comments.findViewById(R.id.et_action_comment_content)).setText("这个价格很划算");
		comments.findViewById(R.id.btn_action_comment_send).performClick();
		final ListView list = ((PullToRefreshListView) comments.findViewById(R.id.ptrv_poi)).getRefreshableView();
		waitFor(() -> rows(list).contains("这个价格很划算"));
		assertTrue(server.overTls("user_action_review"));
		assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());

		shadowOf(deal).receiveResult(toComments, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
		assertEquals("1", ((TextView) deal.findViewById(R.id.tv_comment_num)).getText().toString());
		// the like still stands after the comment: the next tap takes it back
		assertEquals("4", ((TextView) deal.findViewById(R.id.tv_praise_num)).getText().toString());
		deal.findViewById(R.id.rl_praise).performClick();
		assertEquals("3", ((TextView) deal.findViewById(R.id.tv_praise_num)).getText().toString());

		// the comment is the server's: a new comment screen lists it
		final CommentWithReplyActivity again = start(CommentWithReplyActivity.class, toComments);
		idle(1000);
		final ListView listAgain = ((PullToRefreshListView) again.findViewById(R.id.ptrv_poi)).getRefreshableView();
		waitFor(() -> rows(listAgain).contains("这个价格很划算"));
	}

	@Test
	public void olderCommentsLoadFromTheFootOfTheList() throws Exception {
		logIn("爱评论的人");
		for (char c = 'A'; c <= 'K'; c++) {
			Accounts.call("user_action_review", "token", settings().getString("token", ""), "target_type", 12,
					"target_id", "1002", "content", "评论" + c);
		}
		CommentWithReplyActivity comments = start(CommentWithReplyActivity.class,
				new Intent().putExtra("target_id", "1002").putExtra("target_type", 12));
		final ListView list = ((PullToRefreshListView) comments.findViewById(R.id.ptrv_poi)).getRefreshableView();
		idle(1000);
		waitFor(() -> rows(list).contains("评论K"));
		assertFalse(rows(list).contains("评论A"));
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0)
				.performClick();
		waitFor(() -> rows(list).contains("评论A"));
	}

	@Test
	public void aCategoryAsksThePageToShowItAndAFailedPageShowsTheErrorPage() throws Exception {
		TabWorthBuyActivity tab = (TabWorthBuyActivity) tab(home(), R.id.main_tab_2);
		final View categories = view(tab, R.id.tabs_worth_buy);
		waitFor(() -> texts(categories).contains("限时抢购"));
		WebView deals = ((PullToRefreshWebView) tab
				.findViewById(R.id.ptrv_content)).getRefreshableView();
		tap(categories, "限时抢购");
		assertEquals("javascript:showTab(2)", shadowOf(deals).getLastLoadedUrl());

		shadowOf(deals).getWebViewClient().onReceivedError(deals, -2, "net::ERR_NAME_NOT_RESOLVED",
				"http://m.app-vendor.example/mapp.php");
		idle(0);
		assertEquals("file:///android_asset/worth_buy_web_error.html", shadowOf(deals).getLastLoadedUrl());
	}

	@Test
	public void loggedOutDealTapsLeadToLoginAndGrabOpensTheShop() throws Exception {
		Intent intent = new Intent().putExtra("web_url", "http://m.app-vendor.example/mapp.php?call=goods.detail&id=1002");
		WorthBuyDetailActivity deal = deal(intent);
		for (int id : new int[] { R.id.rl_praise, R.id.rl_comment, R.id.btn_grab }) {
			deal.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), nextStarted(deal).getComponent().getClassName());
		}
		assertEquals("3", ((TextView) deal.findViewById(R.id.tv_praise_num)).getText().toString());

		logIn("抢购者");
		deal = deal(intent);
		deal.findViewById(R.id.btn_grab).performClick();
		Intent shop = nextStarted(deal);
		assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("http://www.wineshop.example/goods/1002", shop.getStringExtra("web_url"));
		assertTrue(shop.getBooleanExtra("from_subject", false));
	}
}
