package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenex.barcode.EnterBarActivity;
import com.fenbenex.constants.Constants;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabChoiceWineActivity;
import com.fenbenex.splash.SplashActivity;
import com.fenbenex.util.manager.ChoiceWineDbManager;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Helpers of the J22-J30 tests (choose wine, scanning, wine page, worth buying, web): the app
 * started from its launcher, a user logged in through the app's LoginActivity, and views found
 * and tapped by the texts they show.
 */
public abstract class WineTestBase extends AppTestBase {
	static final String PASSWORD = "pw123456";
	private static int sCount;

	/** The wine database stays open in a process-wide manager; each test is a new process. */
	@After
	public void closeWineDatabase() {
		try {
			ChoiceWineDbManager.getInstance().onDestroy();
		} catch (RuntimeException e) {
			// no database was set up in this test
		}
	}

	/** The local wine database the splash copies from the assets. */
	static File wineDb() {
		return new File(Environment.getExternalStorageDirectory() + Constants.CACHE_DATABASE,
				ChoiceWineDbManager.DB_NAME);
	}

	/** Starts the app from its launcher (which sets up the wine database) and opens the home. */
	static HomePageActivity home() throws Exception {
		final SplashActivity splash = start(SplashActivity.class, null);
		// the copy runs on a thread of its own: wait until the whole file is there
		waitFor(() -> nextStarted(splash) != null && wineDb().length() == new File("src/main/assets/heshadbsql.db").length());
		return start(HomePageActivity.class, null);
	}

	/** Opens a tab of the home by its button at the bottom, as a tap on it does. */
	static Activity tab(HomePageActivity home, int button) {
		home.findViewById(button).performClick();
		Activity tab = home.getCurrentActivity();
		// Robolectric's activity shadow keeps a parent of its own, which the tab host never sets
		if (tab.getParent() == null) {
			shadowOf(tab).setParent(home);
		}
		return tab;
	}

	/** The choose-wine tab of the home. */
	static TabChoiceWineActivity choiceTab() throws Exception {
		return (TabChoiceWineActivity) tab(home(), R.id.main_tab_1);
	}

	/** Types a barcode on the manual entry screen and confirms it in the dialog. */
	static EnterBarActivity enterBarcode(String barcode) {
		EnterBarActivity enter = start(EnterBarActivity.class, null);
		((EditText) enter.findViewById(R.id.et_barcode)).setText(barcode);
		enter.findViewById(R.id.btn_send).performClick();
		Dialog check = ShadowDialog.getLatestDialog();
		assertEquals(barcode, ((TextView) check.findViewById(R.id.tv_content)).getText().toString());
		check.findViewById(R.id.btn_dailog_add_party_ok).performClick();
		return enter;
	}

	/** The view of this id, once the screen has laid it out (pages of a pager come later). */
	@SuppressWarnings("unchecked")
	static <V extends View> V view(final Activity activity, final int id) throws Exception {
		waitFor(() -> activity.findViewById(id) != null);
		return (V) activity.findViewById(id);
	}

	/**
	 * Signs a user up by phone as the sign-up screens do (the SMS code read from the server's log),
	 * then logs in with account and password on the app's LoginActivity. Returns the user id.
	 */
	static int logIn(String name) throws Exception {
		Accounts.signUp("86-137" + String.format("%08d", ++sCount), name, PASSWORD);
		Accounts.logIn(name, PASSWORD);
		return Integer.parseInt(settings().getString("user_id", "0"));
	}

	/** Picks the list row that shows this text, as a tap on it would. */
	static void pick(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && find(row, text) != null) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in\n" + rows(list));
	}

	/** Taps the view showing this text inside the list row that shows it (a button in a row). */
	static void tapInRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && find(row, text) != null) {
				tap(row, text);
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in\n" + rows(list));
	}
}
