package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenbenex.myinfo.AccountSetting;
import com.fenbenex.ui.party.AddPartyActivity;
import com.fenbenex.ui.party.AddWinePartyActivity;

import org.junit.Test;

/**
 * J9: bind a phone number from AccountSetting (SignupSFActivity and SignupSSActivity with
 * from_bind), and the party screen that asks for a login and a bound number first.
 */
public class J09BindPhoneTest extends AppTestBase {

	private static String postWineParty(AddPartyActivity party) {
		party.findViewById(R.id.btn_post_wine_party).performClick();
		Intent next = nextStarted(party);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void bindsAPhoneNumberFromAccountSettings() throws Exception {
		Accounts.logInWith(R.id.btnLoginWechat);
		AccountSetting account = start(AccountSetting.class, null);
		account.findViewById(R.id.tv_user_tel_num).performClick();
		Intent toSf = nextStarted(account);
		SignupSFActivity sf = start(SignupSFActivity.class, toSf);
		Accounts.type(sf, R.id.et_country_code, "86");
		Accounts.type(sf, R.id.et_input_tel_num, "13900000901");
		sf.findViewById(R.id.btn_next).performClick();
		Intent toSs = waitStarted(sf);
		assertTrue(toSs.getBooleanExtra("from_bind", false));

		SignupSSActivity ss = start(SignupSSActivity.class, toSs);
		Accounts.type(ss, R.id.et_input_verification_code, Accounts.smsCode("86-13900000901"));
		ss.findViewById(R.id.btn_bind).performClick();
		returnResult(ss, sf, toSs);
		returnResult(sf, account, toSf);

		assertEquals("13900000901", ((TextView) account.findViewById(R.id.tv_user_tel_num)).getText().toString());
		assertEquals(Accounts.wire("86-13900000901"), settings().getString("user_mobile", ""));
		// Saving the account page sends the bound number again with its code.
		account.findViewById(R.id.btn_save_user_info).performClick();
		assertEquals(account.getString(R.string.tip_content_update_user_info), Accounts.waitForAlert());

		// With a bound number the party screen goes straight to the new wine party.
		assertEquals(AddWinePartyActivity.class.getName(), postWineParty(start(AddPartyActivity.class, null)));
	}

	@Test
	public void partyAsksForALoginThenForAPhoneNumber() throws Exception {
		AddPartyActivity party = start(AddPartyActivity.class, null);
		assertEquals(LoginActivity.class.getName(), postWineParty(party));

		Accounts.logInWith(R.id.btnLoginQQ);
		settings().edit().putBoolean("token_expired", true).commit();
		assertEquals(LoginActivity.class.getName(), postWineParty(party));

		settings().edit().putBoolean("token_expired", false).commit();
		assertEquals(null, postWineParty(party));
		assertEquals(party.getString(R.string.dialog_builder_msg_bind_mobile), Accounts.waitForAlert());
		Accounts.tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AccountSetting.class.getName(), nextStarted(party).getComponent().getClassName());
	}
}
