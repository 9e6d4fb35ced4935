package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenbenex.barcode.EnterBarActivity;
import com.fenbenex.constants.Constants;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabChoiceWineActivity;
import com.fenbenex.splash.SplashActivity;
import com.fenbenex.util.manager.ChoiceWineDbManager;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the J22-J30 tests (choose wine, scanning, wine page, worth buying, web): the app
 * started from its launcher, a user logged in through the app's LoginActivity, and views found
 * and tapped by the texts they show.
 */
public abstract class WineTestBase extends AppTestBase {
	static final String API = "http://api.backend.example/rest/index.php";
	static final String PASSWORD = "pw123456";
	private static final ObjectMapper MAPPER = new ObjectMapper();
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
		waitFor(() -> nextStarted(splash) != null && wineDb().length() > 0);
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

	/** Lets the screen's clock run on, so what it posted for later runs. */
	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Calls an action of the server with a JSON body, as most screens do; pairs of name and value. */
	static JsonNode call(String ac, Object... nameValues) throws Exception {
		ObjectNode body = MAPPER.createObjectNode();
		body.put("ac", ac);
		for (int i = 0; i < nameValues.length; i += 2) {
			body.put((String) nameValues[i], String.valueOf(nameValues[i + 1]));
		}
		JsonNode answer = MAPPER.readTree(HttpUrlConnectionUtils.post(API, body.toString(),
				"application/json;charset=UTF-8"));
		if (!"true".equals(answer.path("success").asText())) {
			throw new AssertionError(ac + ": " + answer);
		}
		return answer;
	}

	/**
	 * Signs a user up by phone as the sign-up screens do (the SMS code read from the server's log),
	 * then logs in with account and password on the app's LoginActivity. Returns the user id.
	 */
	static int logIn(String name) throws Exception {
		final String phone = "86-137" + String.format("%08d", ++sCount);
		final String[] code = new String[1];
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				Matcher m = Pattern.compile("SMS code for " + Pattern.quote(phone) + ": (\\d+)")
						.matcher(String.valueOf(record.getMessage()));
				if (m.find()) {
					code[0] = m.group(1);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger log = Logger.getLogger("backend");
		log.addHandler(handler);
		try {
			call("user_register_check", "phone", DtoUtils.toEncode(phone));
		} finally {
			log.removeHandler(handler);
		}
		call("user_register_save", "phone", DtoUtils.toEncode(phone), "auth_code", code[0],
				"username", DtoUtils.toEncode(name), "password", DtoUtils.toEncode(PASSWORD));
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.etLoginAccount)).setText(name);
		((EditText) login.findViewById(R.id.etLoginPassword)).setText(PASSWORD);
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> !settings().getString("token", "").isEmpty());
		return Integer.parseInt(settings().getString("user_id", "0"));
	}

	/** The view showing exactly this text, or null. */
	static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view showing this text, or the nearest one around it that takes taps. */
	static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in\n" + texts(root));
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The texts of every row of a list, each row made by its adapter. */
	static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null) {
				sb.append(texts(row));
			}
		}
		return sb.toString();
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

	/** The next started activity, waiting for background threads to start it. */
	static Intent waitStarted(final android.app.Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(activity)) != null);
		return next[0];
	}
}
