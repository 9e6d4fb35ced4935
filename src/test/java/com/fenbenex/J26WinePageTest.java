package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.choicewine.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J26: a wine's page: what it shows, and liking, commenting, collecting, sharing and buying it.
 */
public class J26WinePageTest extends WineTestBase {

	/** The page as the result lists open it: the wine's id with item type 2. */
	static SubjectDetailsActivity page(int id) throws Exception {
		SubjectItem item = new SubjectItem();
		item.setItem_id(id);
		item.setItem_type(2);
		final SubjectDetailsActivity page = start(SubjectDetailsActivity.class,
				new Intent().putExtra("base_item", item));
		waitFor(() -> ((TextView) page.findViewById(R.id.tv_item_name)).getText().length() > 0);
		return page;
	}

	private static ListView comments(SubjectDetailsActivity page) {
		return (ListView) page.findViewById(R.id.list);
	}

	@Test
	public void likeCommentAndCollectAreKeptForTheNextVisit() throws Exception {
		logIn("品鉴客");
		final SubjectDetailsActivity page = page(1001);
		assertEquals("波尔多梅洛赤霞珠干红葡萄酒", ((TextView) page.findViewById(R.id.tv_item_name)).getText().toString());

		page.findViewById(R.id.ll_col_like).performClick();
		waitFor(() -> "已喜欢".equals(ShadowToast.getTextOfLatestToast()));

		page.findViewById(R.id.ll_col_comment).performClick();
		((EditText) page.findViewById(R.id.et_action_comment_content)).setText("黑醋栗香气很足");
		page.findViewById(R.id.btn_action_comment_send).performClick();
		waitFor(() -> context().getString(R.string.comment_success).equals(ShadowToast.getTextOfLatestToast()));

		page.findViewById(R.id.ll_col_col).performClick();
		Intent toFavorite = nextStarted(page);
		assertEquals(FavoriteActivity.class.getName(), toFavorite.getComponent().getClassName());
		FavoriteActivity favorite = start(FavoriteActivity.class, toFavorite);
		favorite.findViewById(R.id.btn_new_collection).performClick();
		Intent toAlbum = nextStarted(favorite);
		assertEquals(CreateAlbum.class.getName(), toAlbum.getComponent().getClassName());
		shadowOf(favorite).receiveResult(toAlbum, Activity.RESULT_OK,
				new Intent().putExtra("success", true).putExtra("name", "周末小酌").putExtra("content", ""));
		final ListView albums = (ListView) favorite.findViewById(R.id.lv_collections);
		waitFor(() -> rows(albums).contains("周末小酌"));
		pick(albums, "周末小酌");
		waitFor(() -> favorite.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(favorite).getResultCode());

		// the next visit shows the comment; the server keeps the like and the collected wine
		final SubjectDetailsActivity again = page(1001);
		waitFor(() -> rows(comments(again)).contains("黑醋栗香气很足"));
		String token = settings().getString("token", "");
		assertEquals(1, call("item_detail", "item_id", 1001, "get_type", 2, "token", token)
				.path("subject").path("is_like").asInt());
		JsonNode albumsNow = call("getCollectionsByUser", "user_id", settings().getString("user_id", ""),
				"begin_index", 0, "page_num", 10);
		assertTrue(albumsNow.toString(), albumsNow.toString().contains("1001"));
	}

	@Test
	public void serverErrorsAndAnExpiredSessionAreShownInADialog() throws Exception {
		SubjectItem gone = new SubjectItem();
		gone.setItem_id(999);
		start(SubjectDetailsActivity.class, new Intent().putExtra("base_item", gone));
		assertEquals("酒款不存在", Accounts.waitForAlert());

		// a token the server no longer knows, kept as the login screen keeps it
		settings().edit().putString("token", "a0b1c2d3e4f5").putBoolean("token_expired", false).commit();
		SubjectDetailsActivity page = page(1001);
		page.findViewById(R.id.ll_col_comment).performClick();
		((EditText) page.findViewById(R.id.et_action_comment_content)).setText("还不错");
		page.findViewById(R.id.btn_action_comment_send).performClick();
		final String expired = context().getString(R.string.GB2900520);
		waitFor(() -> expired.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void loggedOutTapsLeadToLoginAndShareAndBuyLeaveThePage() throws Exception {
		SubjectDetailsActivity page = page(1001);
		page.findViewById(R.id.ll_col_like).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		page.findViewById(R.id.ll_col_col).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		tap(page.findViewById(R.id.ll_refer_item_container), "酒窖直营店");
		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());

		logIn("买酒人");
		page = page(1001);
		tap(page.findViewById(R.id.ll_refer_item_container), "酒窖直营店");
		Intent buy = nextStarted(page);
		assertEquals(WebViewActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("http://www.wineshop.example/goods/1001", buy.getStringExtra("web_url"));

		page.findViewById(R.id.ll_col_share).performClick();
		AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(share).clickOnItem(2);
		final String shared = context().getString(R.string.sina_weibo_shared_success);
		waitFor(() -> shared.equals(ShadowToast.getTextOfLatestToast()));
	}
}
