package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenex.main.TabMyActivity;
import com.fenbenex.myinfo.AccountSetting;
import com.fenbenex.myinfo.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J41: my account from the settings: change the signature, then log out. */
public class J41AccountTest extends SocialTestBase {

	static SettingsActivity openSettings() {
		TabMyActivity my = myTab();
		my.findViewById(R.id.btn_settings).performClick();
		Intent next = nextStarted(my);
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		return start(SettingsActivity.class, next);
	}

	private static AccountSetting openAccount() {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.ll_account_settings).performClick();
		Intent next = nextStarted(settings);
		assertEquals(AccountSetting.class.getName(), next.getComponent().getClassName());
		return start(AccountSetting.class, next);
	}

	@Test
	public void changeSignatureThenLogOut() throws Exception {
		final Account me = logIn("改签名的人");
		final AccountSetting account = openAccount();
		waitFor(() -> ((TextView) account.findViewById(R.id.tv_username)).getText().toString().equals("改签名的人"));

		account.findViewById(R.id.et_signature).performClick();
		android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.edt_user_signature)).setText("只喝干红");
		dialog.findViewById(R.id.btn_ok).performClick();
		// a name never changed may be changed once; the age from a 1990 birthday stays as the picker gave it
		account.findViewById(R.id.tv_username).performClick();
		dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.edt_user_signature)).setText("改过名的人");
		dialog.findViewById(R.id.btn_ok).performClick();
		account.findViewById(R.id.tv_age).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(1990, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		String age = ((TextView) account.findViewById(R.id.tv_age)).getText().toString();
		account.findViewById(R.id.btn_save_user_info).performClick();
		final TabMyActivity my = myTab();
		waitFor(() -> ((TextView) my.findViewById(R.id.tv_user_signature)).getText().toString().equals("只喝干红"));
		final AccountSetting renamed = openAccount();
		waitFor(() -> ((TextView) renamed.findViewById(R.id.tv_username)).getText().toString().equals("改过名的人"));
		assertEquals(age, ((TextView) renamed.findViewById(R.id.tv_age)).getText().toString());

		final AccountSetting again = openAccount();
		again.findViewById(R.id.btn_exit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(again::isFinishing);
		assertEquals("", settings().getString("token", "x"));
		assertTrue(server.overTls("userLogout"));
		// the server has ended the session too
		String answer = com.fenbenex.utils.HttpUrlConnectionUtils.get(
				Accounts.API + "?ac=get_user_count_private&token=" + me.token, "");
		assertTrue(answer, answer.contains("GB2900520"));
	}
}
