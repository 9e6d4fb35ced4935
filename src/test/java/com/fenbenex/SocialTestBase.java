package com.fenbenex;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabMyActivity;

/**
 * Accounts for the J31-J49 tests: users signed up on the stand-in server the way the sign-up screens
 * call it (the SMS code read from the server's log), and the logged-in user reached through the
 * app's own LoginActivity.
 */
public abstract class SocialTestBase extends AppTestBase {
	static final String PASSWORD = "pw123456";
	private static int sCount;

	/** A signed-up user. */
	static final class Account {
		final int id;
		final String name;
		final String token;

		Account(int id, String name, String token) {
			this.id = id;
			this.name = name;
			this.token = token;
		}
	}

	/** Signs a new user up by phone: register check, the logged SMS code, then save. */
	static Account signUp(String name) throws Exception {
		JsonNode answer = Accounts.signUp("86-139" + String.format("%08d", ++sCount), name, PASSWORD);
		return new Account(answer.path("user_info").path("user_id").asInt(), name,
				answer.path("token").asText());
	}

	/** Opens the home and taps its "my" tab, as the user does. */
	static TabMyActivity myTab() {
		HomePageActivity home = start(HomePageActivity.class, null);
		home.findViewById(R.id.main_tab_3).performClick();
		assertEquals(3, home.getCurrentIndex());
		return (TabMyActivity) home.getCurrentActivity();
	}

	/** Signs a new user up and logs in with account and password on the app's LoginActivity. */
	static Account logIn(String name) throws Exception {
		signUp(name);
		Accounts.logIn(name, PASSWORD);
		return new Account(Integer.parseInt(settings().getString("user_id", "0")), name,
				settings().getString("token", ""));
	}
}
