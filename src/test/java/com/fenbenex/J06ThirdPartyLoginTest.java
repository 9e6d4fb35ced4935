package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

/**
 * J6: log in with Wechat, Sina Weibo or QZone. ShareSDK's stand-in signs in with its own user id
 * and token; LoginActivity then logs in to the app's server with them.
 */
public class J06ThirdPartyLoginTest extends AppTestBase {

	@Test
	public void wechatLogsInToTheAppsServer() throws Exception {
		LoginActivity login = Accounts.logInWith(R.id.btnLoginWechat);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(settings().getString("username", ""), settings().getString("username", "").startsWith("微信用户"));
		assertFalse(settings().getString("user_id", "").isEmpty());
		assertFalse(settings().getString("token", "").isEmpty());
		assertFalse(settings().getBoolean("token_expired", true));
	}

	@Test
	public void eachPlatformKeepsItsOwnAccount() throws Exception {
		Accounts.logInWith(R.id.btnLoginWechat);
		String wechatUser = settings().getString("user_id", "");
		String firstToken = settings().getString("token", "");
		// Signed in to Wechat already: the stored account logs in again as the same user.
		Accounts.logInWith(R.id.btnLoginWechat);
		assertEquals(wechatUser, settings().getString("user_id", ""));
		assertNotEquals(firstToken, settings().getString("token", ""));

		Accounts.logInWith(R.id.btnLoginSina);
		assertTrue(settings().getString("username", "").startsWith("微博用户"));
		assertNotEquals(wechatUser, settings().getString("user_id", ""));

		Accounts.logInWith(R.id.btnLoginQQ);
		assertTrue(settings().getString("username", "").startsWith("QQ用户"));
	}

	@Test
	public void theGuidesLoginSendsThePlatformsTokenOverTls() throws Exception {
		LoginForGuideActivity login = start(LoginForGuideActivity.class, null);
		login.findViewById(R.id.btnLoginWechat).performClick();
		waitFor(login::isFinishing);
		assertFalse(settings().getString("token", "").isEmpty());
		assertTrue(server.overTls("user_thirdparty_login"));
	}
}
