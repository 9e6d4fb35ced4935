package com.fenbenex;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabMyActivity;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accounts for the J31-J49 tests: users signed up on the stand-in server the way the sign-up screens
 * call it (the SMS code read from the server's log), and the logged-in user reached through the
 * app's own LoginActivity.
 */
public abstract class SocialTestBase extends AppTestBase {
	static final String API = "http://api.backend.example/rest/index.php";
	static final String PASSWORD = "pw123456";
	private static final ObjectMapper MAPPER = new ObjectMapper();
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

	/** Signs a new user up by phone: register check, the logged SMS code, then save. */
	static Account signUp(String name) throws Exception {
		final String phone = "86-139" + String.format("%08d", ++sCount);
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
		JsonNode answer = call("user_register_save", "phone", DtoUtils.toEncode(phone), "auth_code", code[0],
				"username", DtoUtils.toEncode(name), "password", DtoUtils.toEncode(PASSWORD));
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

	/**
	 * Takes a photo as the user does from the app's photo dialog ("拍照"), the camera writing a
	 * picture to the file the app asked for, and returns it to the activity.
	 */
	static void takePhoto(android.app.Activity activity) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		clickText(dialog.getWindow().getDecorView(), "拍照");
		android.content.Intent camera = nextStarted(activity);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48,
				android.graphics.Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff802040);
		try (java.io.FileOutputStream f = new java.io.FileOutputStream(out.getPath())) {
			picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
		}
		org.robolectric.Shadows.shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, null);
	}

	/** Clicks the view under root that shows the text. */
	static void clickText(android.view.View root, String text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				clickText(((android.view.ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	/** The texts of every row of a list, each row made by its adapter (no layout pass needed). */
	static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Signs a new user up and logs in with account and password on the app's LoginActivity. */
	static Account logIn(String name) throws Exception {
		Account a = signUp(name);
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.etLoginAccount)).setText(name);
		((EditText) login.findViewById(R.id.etLoginPassword)).setText(PASSWORD);
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> !settings().getString("token", "").isEmpty());
		return new Account(Integer.parseInt(settings().getString("user_id", "0")), name,
				settings().getString("token", ""));
	}
}
