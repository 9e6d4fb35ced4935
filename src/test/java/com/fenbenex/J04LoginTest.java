package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J4: log in with account (nickname) and password on LoginActivity. */
public class J04LoginTest extends AppTestBase {

	@Test
	public void logsInWithNicknameAndPassword() throws Exception {
		Accounts.signUp("86-13900000401", "老王", "wine2024");
		Accounts.scanLoggedOut();

		LoginActivity login = Accounts.logIn("老王", "wine2024");

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("老王", settings().getString("username", ""));
		assertFalse(settings().getString("user_id", "").isEmpty());
		assertFalse(settings().getString("token", "").isEmpty());
		assertFalse(settings().getBoolean("token_expired", true));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.fenbenex.login_success".equals(i.getAction())));
		Accounts.waitForMyScan();
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		Accounts.signUp("86-13900000402", "小张", "wine2002");
		final LoginActivity login = start(LoginActivity.class, null);
		Accounts.type(login, R.id.etLoginAccount, "小张");
		Accounts.type(login, R.id.etLoginPassword, "wine9999");
		tap(login.getWindow().getDecorView(), "登录");

		assertEquals("账号或密码错误", Accounts.waitForAlert());
		assertFalse(login.isFinishing());
		assertEquals("", settings().getString("token", ""));
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAsking() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		Accounts.type(login, R.id.etLoginAccount, "  ");
		tap(login.getWindow().getDecorView(), "登录");
		assertEquals("用户名不能为空", Accounts.waitForAlert());

		Accounts.type(login, R.id.etLoginAccount, "老王");
		tap(login.getWindow().getDecorView(), "登录");
		assertEquals("密码不能为空", Accounts.waitForAlert());
		assertNull(nextStarted(login));
		assertFalse(login.isFinishing());
	}
}
