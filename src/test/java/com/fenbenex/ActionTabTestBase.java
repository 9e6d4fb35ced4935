package com.fenbenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabActionActivity;
import com.fenbenex.support.lib.pulltorefresh.PullToRefreshListView;

import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Helpers for the Action tab and party jobs (J11-J21): users signed up as the sign-up screens do
 * and logged in through LoginActivity, the home with its Action tab, and lists read as shown.
 */
public abstract class ActionTabTestBase extends AppTestBase {
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

	/** A user made on the server: id, name, password and session token. */
	protected static final class Account {
		String id;
		String name;
		String password = "pw123456";
		String phone;
		String token;
	}

	/** Signs a user up by phone as the sign-up screens do, with the SMS code from the server's log. */
	protected static Account signUp(String name) throws Exception {
		Account a = new Account();
		int n = SEQ.incrementAndGet();
		a.name = name + n;
		a.phone = "86-1390000" + String.format("%04d", n % 10000);
		JsonNode r = Accounts.signUp(a.phone, a.name, a.password);
		a.token = r.path("token").asText();
		a.id = r.path("user_info").path("user_id").asText();
		return a;
	}

	/** Logs the account in through LoginActivity with its name and password. */
	protected static void logIn(Account a) throws Exception {
		Accounts.logIn(a.name, a.password);
		a.token = settings().getString("token", "");
	}

	/** A text made unique for this run (party subjects, comments). */
	protected static String unique(String text) {
		return text + SEQ.incrementAndGet();
	}

	/** A new user, signed up and logged in. */
	protected static Account loggedIn(String name) throws Exception {
		Account a = signUp(name);
		logIn(a);
		return a;
	}

	/** The home as the splash screen opens it; its tab 0 is the Action tab. */
	protected static TabActionActivity actionTab() {
		HomePageActivity home = start(HomePageActivity.class, null);
		idle(100);
		return (TabActionActivity) home.getCurrentActivity();
	}

	/** Like waitFor, but lets time pass on the main looper, so delayed posts and frames run. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle(50);
			if (condition.call()) {
				return;
			}
			Thread.sleep(30);
		}
		throw new AssertionError("timed out waiting");
	}

	/** What list row `position` (adapter position, headers included) shows. */
	protected static String row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return texts(adapter.getView(position, null, list));
	}

	/** The adapter position of the first row showing the text, or -1. */
	protected static int rowWith(ListView list, String text) {
		return rowWith(list, text, 0);
	}

	/** The adapter position, from `from` on, of the first row showing the text, or -1. */
	protected static int rowWith(ListView list, String text, int from) {
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return -1;
		}
		for (int i = from; i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) >= 0 && row(list, i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The adapter position of the row that shows just this text (a city, not its province), or -1. */
	protected static int rowExactly(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).trim().equals(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The on-screen view of a list row, laid out (the list scrolled to it). */
	protected static View shownRow(final ListView list, final int position) throws Exception {
		list.setSelection(position);
		waitUntil(() -> position >= list.getFirstVisiblePosition()
				&& position - list.getFirstVisiblePosition() < list.getChildCount());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a list row as the user does. */
	protected static void tapRow(ListView list, int position) throws Exception {
		View v = shownRow(list, position);
		list.performItemClick(v, position, list.getAdapter().getItemId(position));
	}

	/** Starts the screen the activity asked for last, with its intent, and returns it. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = nextStarted(from);
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return start(expected, next);
	}

	/** The screen the activity started for a result last (intent and request code). */
	protected static ShadowActivity.IntentForResult startedForResult(Activity from) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		if (r == null) {
			throw new AssertionError("nothing started for a result");
		}
		return r;
	}

	/** The popup window shown last (the title-bar menus, a row's more menu). */
	protected static PopupWindow popup() {
		return shadowOf((Application) context()).getLatestPopupWindow();
	}

	/** The nearby parties list (Action tab, sub-tab 2), opened by tapping its title. */
	protected static ListView nearbyParties(TabActionActivity tab) {
		tab.findViewById(R.id.tv_main_tab_wine_party).performClick();
		return ((PullToRefreshListView) tab.findViewById(R.id.ptrv_nearby_party)).getRefreshableView();
	}

	/** Opens a party from the nearby parties list: the detail screen that its row starts. */
	protected static Activity openParty(final String subject) throws Exception {
		TabActionActivity tab = actionTab();
		final ListView list = nearbyParties(tab);
		waitUntil(() -> rowWith(list, subject) >= 0);
		tapRow(list, rowWith(list, subject));
		Intent next = nextStarted(tab);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		final Activity detail = start(cls, next);
		waitUntil(() -> header(detail).contains(subject));
		return detail;
	}

	/** What a party screen's list header (the party itself, with its comments) shows. */
	protected static String header(Activity party) {
		return row(partyList(party), 0);
	}

	/** The list of a party detail screen (header: the party; rows: who joins). */
	protected static ListView partyList(Activity party) {
		View v = party.findViewById(R.id.ptrv_party_detail);
		return ((PullToRefreshListView) v).getRefreshableView();
	}

	/** Posts a party to the server as its creator (set-up for the party screens); more fields replace the given ones. */
	protected static String postParty(Account creator, int type, String subject, Object... more) throws Exception {
		long start = System.currentTimeMillis() / 1000 + 86400;
		Object[] fields = { "token", creator.token, "type", String.valueOf(type), "subject", subject,
				"descript", subject + "，欢迎参加", "address", "上海市黄浦区人民大道200号", "event_latitude", "31.2304",
				"event_longitude", "121.4737", "time_start", String.valueOf(start), "time_end",
				String.valueOf(start + 7200), "payment_type", "1", "bring_wine", "1" };
		Accounts.call("event_add", Stream.concat(Arrays.stream(fields), Arrays.stream(more)).toArray());
		JsonNode list = Accounts.call("event_list", "token", creator.token, "select_type", "1");
		for (JsonNode e : list.path("event_list")) {
			if (subject.equals(e.path("subject").asText())) {
				return e.path("id").asText();
			}
		}
		throw new AssertionError("party not listed: " + list);
	}
}
