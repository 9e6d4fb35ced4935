package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabActionActivity;
import com.fenbenex.main.TabChoiceWineActivity;
import com.fenbenex.main.TabMyActivity;
import com.fenbenex.main.TabWorthBuyActivity;
import com.fenbenex.splash.GuideActivity;
import com.fenbenex.splash.SplashActivity;

import org.junit.Test;

/**
 * J1-J3: the launcher SplashActivity opens the guide on a first run and the home, with its four
 * tabs, after that. With -Dapp.print=true it prints each screen it reaches (the README's start).
 */
public class StartTest extends AppTestBase {

	private static Intent fromSplash() throws Exception {
		final SplashActivity splash = start(SplashActivity.class, null);
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(splash)) != null);
		print(splash);
		return next[0];
	}

	private static void print(Activity activity) {
		if (Boolean.getBoolean("app.print")) {
			System.out.println("== " + activity.getClass().getName() + "\n"
					+ texts(activity.getWindow().getDecorView()));
		}
	}

	@Test
	public void firstRunShowsGuideThenHomeWithFourTabs() throws Exception {
		Intent next = fromSplash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = start(GuideActivity.class, next);
		print(guide);
		// Logging in from the guide makes a scan made before it the account's.
		Accounts.signUp("86-13900000201", "向导", "guide2024");
		Accounts.scanLoggedOut();
		guide.findViewById(R.id.btn_guide_login).performClick();
		LoginForGuideActivity login = start(LoginForGuideActivity.class, nextStarted(guide));
		Accounts.type(login, R.id.etLoginAccount, "向导");
		Accounts.type(login, R.id.etLoginPassword, "guide2024");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(login::isFinishing);
		Accounts.waitForMyScan();

		next = fromSplash();
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		HomePageActivity home = start(HomePageActivity.class, next);
		print(home);
		Class<?>[] tabs = { TabActionActivity.class, TabChoiceWineActivity.class, TabWorthBuyActivity.class,
				TabMyActivity.class };
		int[] buttons = { R.id.main_tab_0, R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3 };
		for (int i = tabs.length - 1; i >= 0; i--) {
			home.findViewById(buttons[i]).performClick();
			waitFor(() -> true);
			assertEquals(i, home.getCurrentIndex());
			assertTrue(tabs[i].isInstance(home.getCurrentActivity()));
			print(home.getCurrentActivity());
		}
	}
}
