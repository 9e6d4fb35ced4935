package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.fenbenex.barcode.TabScannedActivity;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.choicewine.SalesPromotionActivity;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabActionActivity;
import com.fenbenex.utils.FileHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/**
 * J30: web pages in the app's web screen, with the app's headers, and the bridge `hsWebIn`
 * through which a page opens the app's screens, asks for a login or logs the user out.
 */
public class J30WebBridgeTest extends WineTestBase {
	static final String WINE_PAGE = "http://www.shop.example/m.php?call=subject.detail.index&id=1001";

	private static WebView webView(WebViewActivity web) {
		return (WebView) web.findViewById(R.id.web_content);
	}

	/** The page sends a message through the bridge; the screen it opens, if any. */
	private static Intent pageSends(WebViewActivity web, String message) {
		J29WorthBuyTest.pageCalls(webView(web), message);
		return nextStarted(web);
	}

	private static WebViewActivity web(String url) {
		return start(WebViewActivity.class, new Intent().putExtra("web_url", url));
	}

	@Test
	public void pageLoadsWithTheAppsHeadersAndItsBridgeOpensScreens() throws Exception {
		WebViewActivity web = web(WINE_PAGE);
		ShadowWebView page = shadowOf(webView(web));
		assertEquals(WINE_PAGE, page.getLastLoadedUrl());
		assertEquals("android", page.getLastAdditionalHttpHeaders().get("device_type"));

		Intent wine = pageSends(web, "{\"type\":1,\"para\":{\"item_id\":1001}}");
		assertEquals(SubjectDetailsActivity.class.getName(), wine.getComponent().getClassName());
		assertEquals(1001, ((SubjectItem) wine.getSerializableExtra("base_item")).getItem_id());

		Intent other = pageSends(web, "{\"type\":5,\"para\":{\"url\":\"http://www.shop.example/about\",\"bg_color\":\"ffffff\"}}");
		assertEquals(WebViewActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("http://www.shop.example/about", other.getStringExtra("web_url"));
		assertEquals("ffffff", other.getStringExtra("bg_color"));

		Intent search = pageSends(web, "{\"type\":19,\"para\":{\"keyword\":\"赤霞珠\"}}");
		assertEquals(SearchUserAndWineActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("赤霞珠", search.getStringExtra("search_keyword"));

		Intent scans = pageSends(web, "{\"type\":26,\"para\":{\"page_id\":7}}");
		assertEquals(TabScannedActivity.class.getName(), scans.getComponent().getClassName());

		pageSends(web, "{\"type\":26,\"para\":{\"page_id\":16}}");
		Intent tab = shadowOf((Application) context()).getBroadcastIntents().stream()
				.filter(i -> "com.fenbenex.tabselectedfrom_js".equals(i.getAction())).findFirst().get();
		assertEquals(16, tab.getIntExtra("page_id", 0));

		HomePageActivity home = start(HomePageActivity.class, null);
		tab(home, R.id.main_tab_3);
		pageSends(web, "{\"type\":26,\"para\":{\"page_id\":15}}");
		waitFor(() -> home.getCurrentActivity() instanceof TabActionActivity);
	}

	@Test
	public void anAdPictureIsKeptUnderItsNameOnlyInsideTheCacheFolder() throws Exception {
		WebViewActivity web = web(WINE_PAGE);
		String ad = "http://www.shop.example/mapp.php?call=mobile.ad.get_900";
		pageSends(web, "{\"type\":7,\"para\":{\"pic_url\":\"http://www.shop.example/images/ad/1.jpg\","
				+ "\"ad_type\":\"" + ad + "\"}}");
		assertTrue(FileHelper.read("/fenbenex/download/FileCache", ad).contains("images/ad/1.jpg"));

		pageSends(web, "{\"type\":7,\"para\":{\"pic_url\":\"http://www.shop.example/images/ad/2.jpg\","
				+ "\"ad_type\":\"../../settings\"}}");
		assertEquals("", FileHelper.read("/fenbenex/download/FileCache", "../../settings"));
	}

	@Test
	public void gatedCallsAskForALoginThePageGetsTheTokenAndLogoutClearsIt() throws Exception {
		WebViewActivity web = web(WINE_PAGE);
		Intent login = pageSends(web, "{\"type\":6,\"para\":{}}");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("show_tip", false));
		assertEquals(LoginActivity.class.getName(),
				pageSends(web, "{\"type\":26,\"para\":{\"page_id\":2}}").getComponent().getClassName());

		logIn("网页读者");
		final ShadowWebView page = shadowOf(webView(web));
		final String token = settings().getString("token", "");
		waitFor(() -> ("javascript:PageSaveToken('" + token + "')").equals(page.getLastLoadedUrl()));
		Intent flash = pageSends(web, "{\"type\":6,\"para\":{}}");
		assertEquals(SalesPromotionActivity.class.getName(), flash.getComponent().getClassName());
		assertEquals(PostEssayActivity.class.getName(),
				pageSends(web, "{\"type\":26,\"para\":{\"page_id\":2}}").getComponent().getClassName());

		assertEquals(LoginActivity.class.getName(),
				pageSends(web, "{\"type\":4,\"para\":{}}").getComponent().getClassName());
		assertEquals("", settings().getString("token", null));
		assertTrue(settings().getBoolean("token_expired", false));
	}
}
