package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J8: get a password back by phone: LoginActivity's "forgot password" dialog → by phone →
 * RetrievePasswordByTelActivity (number) → ...SSActivity (SMS code) → ...STActivity (new password).
 */
public class J08RetrievePasswordTest extends AppTestBase {

	private static RetrievePasswordByTelActivity numberStep(LoginActivity login, Intent[] request, String number) {
		tap(login.getWindow().getDecorView(), "忘记密码");
		Dialog choice = ShadowDialog.getLatestDialog();
		tap(choice.getWindow().getDecorView(), "通过手机号找回");
		request[0] = nextStarted(login);
		RetrievePasswordByTelActivity tel = start(RetrievePasswordByTelActivity.class, request[0]);
		Accounts.type(tel, R.id.et_country_code, "86");
		Accounts.type(tel, R.id.et_input_tel_num, number);
		return tel;
	}

	@Test
	public void setsANewPasswordBySmsAndLogsIn() throws Exception {
		Accounts.signUp("86-13900000801", "忘性大", "sake2008");
		LoginActivity login = start(LoginActivity.class, null);
		Intent[] toTel = new Intent[1];
		RetrievePasswordByTelActivity tel = numberStep(login, toTel, "13900000801");
		tel.findViewById(R.id.btn_ok).performClick();
		Intent toSs = waitStarted(tel);
		assertEquals("86-13900000801", toSs.getStringExtra("register_tel_num"));

		RetrievePasswordByTelSSActivity ss = start(RetrievePasswordByTelSSActivity.class, toSs);
		Accounts.type(ss, R.id.et_input_verification_code, Accounts.smsCode("86-13900000801"));
		tap(ss.getWindow().getDecorView(), "下一步");
		Intent toSt = waitStarted(ss);

		RetrievePasswordByTelSTActivity st = start(RetrievePasswordByTelSTActivity.class, toSt);
		Accounts.type(st, R.id.et_input_password, "cava2018");
		st.findViewById(R.id.btn_ok).performClick();
		returnResult(st, ss, toSt);
		returnResult(ss, tel, toSs);
		returnResult(tel, login, toTel[0]);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("忘性大", settings().getString("username", ""));
		assertFalse(settings().getString("token", "").isEmpty());
		assertEquals(Accounts.wire("86-13900000801"), settings().getString("user_mobile", ""));
		assertTrue(server.overTls("user_pswd_reset"));
		assertTrue(server.overTls("user_pswd_reset_check") && server.overTls("user_auth_code_verify"));
		waitFor(() -> server.overTls("associateBarcodeToUser"));

		// Later only the new password opens the account.
		settings().edit().clear().commit();
		LoginActivity again = start(LoginActivity.class, null);
		Accounts.type(again, R.id.etLoginAccount, "忘性大");
		Accounts.type(again, R.id.etLoginPassword, "sake2008");
		tap(again.getWindow().getDecorView(), "登录");
		assertEquals("账号或密码错误", Accounts.waitForAlert());
		Accounts.logIn("忘性大", "cava2018");
		assertFalse(settings().getString("token", "").isEmpty());
	}

	@Test
	public void unregisteredNumberAndShortPasswordAreRefused() throws Exception {
		RetrievePasswordByTelActivity tel = numberStep(start(LoginActivity.class, null), new Intent[1], "13900000899");
		tel.findViewById(R.id.btn_ok).performClick();
		assertEquals("该手机号未注册", Accounts.waitForAlert());
		assertNull(nextStarted(tel));

		Intent fromSs = new Intent().putExtra("register_tel_num", "86-13900000899").putExtra("auth_code", "123456");
		RetrievePasswordByTelSTActivity st = start(RetrievePasswordByTelSTActivity.class, fromSs);
		Accounts.type(st, R.id.et_input_password, "12345");
		st.findViewById(R.id.btn_ok).performClick();
		assertEquals(st.getString(R.string.password_is_not_correct), ShadowToast.getTextOfLatestToast());
		assertFalse(st.isFinishing());
	}
}
