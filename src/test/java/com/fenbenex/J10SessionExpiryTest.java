package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.fenbenex.bean.WebCallAndroid;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.myinfo.AccountSetting;
import com.fenbenex.myinfo.MyInfoDetailActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J10: forced re-login when the session expires: JPush's type 5 notification to JpushReceiver,
 * a web page's message type 4 through WebCallAndroid, and the server's GB2900520 answer.
 */
public class J10SessionExpiryTest extends AppTestBase {

	private static int accounts;

	/** Logs in a new account (夜猫子1, 夜猫子2, ... in this class's server) and returns its name. */
	private static String logIn() throws Exception {
		String name = "夜猫子" + (++accounts);
		Accounts.signUp("86-1390000100" + accounts, name, "malt2010");
		Accounts.logIn(name, "malt2010");
		return name;
	}

	private static boolean broadcast(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void expiryPushAsksToLogInAgain() throws Exception {
		String name = logIn();
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(context().getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":5}");
		context().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", settings().getString("token", "x"));
		assertEquals("", settings().getString("user_id", "x"));
		assertTrue(settings().getBoolean("token_expired", false));
		assertTrue(broadcast("com.fenbenex.token.expired"));
		Intent toDialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), toDialog.getComponent().getClassName());

		DialogActivity dialog = start(DialogActivity.class, toDialog);
		assertEquals(dialog.getString(R.string.force_to_exit), Accounts.waitForAlert());
		Accounts.tap(DialogInterface.BUTTON_POSITIVE);
		Intent toLogin = nextStarted(dialog);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue(dialog.isFinishing());

		// signed out, a member's page still lists the member's fans
		UserInfoActivity page = start(UserInfoActivity.class, J32UserPageTest.pageOf(SocialTestBase.signUp("夜行者")));
		page.findViewById(R.id.tv_fans).performClick();
		MyInfoDetailActivity fans = start(MyInfoDetailActivity.class, nextStarted(page));
		assertEquals(fans.getString(R.string.other_fans), texts(fans.findViewById(R.id.tv_my_fans)).trim());

		LoginActivity login = start(LoginActivity.class, toLogin);
		Accounts.type(login, R.id.etLoginAccount, name);
		Accounts.type(login, R.id.etLoginPassword, "malt2010");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(login::isFinishing);
		assertFalse(settings().getBoolean("token_expired", true));
		assertFalse(settings().getString("token", "").isEmpty());
	}

	@Test
	public void webPageMessage4SendsToLogin() throws Exception {
		logIn();
		WebViewActivity page = start(WebViewActivity.class,
				new Intent().putExtra("web_url", "http://www.wineapp.example/mobile.php?call=mobile.flash_buy.now"));
		WebView web = (WebView) page.findViewById(R.id.web_content);
		WebCallAndroid bridge = (WebCallAndroid) shadowOf(web).getJavascriptInterface("hsWebIn");

		bridge.webCall("{\"type\":4}");

		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		assertEquals("", settings().getString("token", "x"));
		assertTrue(settings().getBoolean("token_expired", false));
	}

	@Test
	public void sessionTheServerNoLongerKnowsSendsToLogin() throws Exception {
		logIn();
		AccountSetting account = start(AccountSetting.class, null);
		// The session ends on the server (as userLogout from another screen ends it).
		HttpUrlConnectionUtils.get(Accounts.API + "?ac=userLogout&token=" + settings().getString("token", ""), "");

		account.findViewById(R.id.tv_gender).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_female).performClick();
		account.findViewById(R.id.btn_save_user_info).performClick();

		assertEquals(account.getString(R.string.tip_content), Accounts.waitForAlert());
		Accounts.tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), nextStarted(account).getComponent().getClassName());
	}
}
