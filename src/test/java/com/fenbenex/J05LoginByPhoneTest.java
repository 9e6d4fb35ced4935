package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.myinfo.AccountSetting;

import org.junit.Test;

/** J5: log in by phone number, the country code picked from CountryListActivity. */
public class J05LoginByPhoneTest extends AppTestBase {

	/** LoginActivity → "log in by phone" → LoginByTelNumActivity, as the user reaches it. */
	private static LoginByTelNumActivity openFrom(LoginActivity login, Intent[] request) {
		tap(login.getWindow().getDecorView(), "手机号登录");
		request[0] = nextStarted(login);
		return start(LoginByTelNumActivity.class, request[0]);
	}

	@Test
	public void logsInByPhoneWithTheCountryFromTheList() throws Exception {
		Accounts.signUp("86-13900000501", "阿梅", "port1999");
		Accounts.scanLoggedOut();
		LoginActivity login = start(LoginActivity.class, null);
		Intent[] toTel = new Intent[1];
		LoginByTelNumActivity byTel = openFrom(login, toTel);

		tap(byTel.getWindow().getDecorView(), "中国");
		Intent toList = nextStarted(byTel);
		CountryListActivity countries = start(CountryListActivity.class, toList);
		ListView list = (ListView) countries.findViewById(R.id.listView);
		assertEquals(rows(list), 1, rows(list).split("英国", -1).length - 1);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		returnResult(countries, byTel, toList);
		assertEquals("86", ((EditText) byTel.findViewById(R.id.et_country_code)).getText().toString());

		Accounts.type(byTel, R.id.etLoginAccount, "13900000501");
		Accounts.type(byTel, R.id.etLoginPassword, "port1999");
		tap(byTel.getWindow().getDecorView(), "登录");
		returnResult(byTel, login, toTel[0]);

		assertEquals(Activity.RESULT_OK, shadowOf(byTel).getResultCode());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("阿梅", settings().getString("username", ""));
		assertFalse(settings().getString("token", "").isEmpty());
		// The number comes back encoded; the account page shows it decoded, without "86-".
		assertEquals(Accounts.wire("86-13900000501"), settings().getString("user_mobile", ""));
		assertEquals(0, settings().getInt("gender", -1));
		Accounts.waitForMyScan();
		AccountSetting account = start(AccountSetting.class, null);
		assertEquals("13900000501", ((TextView) account.findViewById(R.id.tv_user_tel_num)).getText().toString());
	}

	@Test
	public void countryCodeBelongsToTheNumberAndEmptyPhoneIsRefused() throws Exception {
		Accounts.signUp("86-13900000502", "阿杰", "port1999");
		LoginByTelNumActivity byTel = openFrom(start(LoginActivity.class, null), new Intent[1]);

		Accounts.type(byTel, R.id.etLoginPassword, "port1999");
		tap(byTel.getWindow().getDecorView(), "登录");
		assertEquals("手机号不能为空", Accounts.waitForAlert());

		Accounts.type(byTel, R.id.et_country_code, "852");
		Accounts.type(byTel, R.id.etLoginAccount, "13900000502");
		tap(byTel.getWindow().getDecorView(), "登录");
		assertEquals("账号或密码错误", Accounts.waitForAlert());
		assertFalse(byTel.isFinishing());
		assertEquals("", settings().getString("token", ""));
	}
}
