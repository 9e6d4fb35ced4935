package com.fenbenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;

import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Account steps the job tests share: the SMS codes the stand-in backend writes to its log, an
 * account made by calling the server as the sign-up screens do, log-in through LoginActivity, and
 * calls of server actions as the screens make them.
 */
final class Accounts {
	static final String API = "http://api3.service.example/rest/index.php";

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();
	private static final Logger BACKEND_LOG = Logger.getLogger("backend");

	static {
		final Pattern sms = Pattern.compile("SMS code for (\\S+): (\\d+)");
		BACKEND_LOG.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				Matcher m = sms.matcher(String.valueOf(record.getMessage()));
				if (m.find()) {
					SMS.put(m.group(1), m.group(2));
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	private Accounts() {
	}

	/** The SMS code the server last sent to the phone ("86-139..."); each code is read once. */
	static String smsCode(final String phone) throws Exception {
		AppTestBase.waitFor(() -> SMS.containsKey(phone));
		return SMS.remove(phone);
	}

	/** The wire encoding of phone, names and passwords (PLAN: Base64 of the UTF-8 text), made here
	 * without the app's DtoUtils so that a fault there shows in the log-in tests. */
	static String wire(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Makes an account as SignupSFActivity and SignupSTActivity do: register check, SMS code, save.
	 * Returns the server's answer to the save (the new user's user_info and token). */
	static JsonNode signUp(String phone, String name, String password) throws Exception {
		String check = HttpUrlConnectionUtils.get(API + "?ac=user_register_check&from=1&phone="
				+ URLEncoder.encode(wire(phone), "utf-8"), "");
		assertTrue(check, check.contains("\"success\":\"true\""));
		Map<String, String> p = new HashMap<String, String>();
		p.put("ac", "user_register_save");
		p.put("phone", wire(phone));
		p.put("username", wire(name));
		p.put("password", wire(password));
		p.put("gender", "0");
		p.put("auth_code", smsCode(phone));
		String answer = new ImageUpload().postImg(API, p, null, "avatar");
		assertTrue(answer, answer.contains("\"success\":\"true\""));
		return MAPPER.readTree(answer);
	}

	/** Calls an action of the server with a JSON body, as most screens do; pairs of name and value.
	 * Fails unless the server answers success. */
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

	/** Logs in through LoginActivity, opened as the login gates open it, and waits until it closes. */
	static LoginActivity logIn(String account, String password) throws Exception {
		final LoginActivity login = AppTestBase.start(LoginActivity.class, null);
		type(login, R.id.etLoginAccount, account);
		type(login, R.id.etLoginPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		AppTestBase.waitFor(login::isFinishing);
		return login;
	}

	/** Logs in with a third-party account (the Wechat, QZone ... button of LoginActivity) and waits until it closes. */
	static LoginActivity logInWith(int button) throws Exception {
		final LoginActivity login = AppTestBase.start(LoginActivity.class, null);
		login.findViewById(button).performClick();
		AppTestBase.waitFor(login::isFinishing);
		return login;
	}

	/** Scans a known wine's barcode by hand while no one is logged in, as J25 does. */
	static void scanLoggedOut() throws Exception {
		AppTestBase.waitStarted(WineTestBase.enterBarcode("3760015170016"));
	}

	/** Waits until the logged-in user's scan history on the server holds that scan. */
	static void waitForMyScan() throws Exception {
		AppTestBase.waitFor(() -> call("getScanBarcodeList", "token", AppTestBase.settings().getString("token", ""))
				.path("scanBarcodeList").size() == 1);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static AlertDialog seen;

	/** The message of a new alert dialog now showing (not a progress dialog), or null. */
	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || d == seen || !d.isShowing() || d instanceof ProgressDialog) {
			return null;
		}
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits for a new alert dialog and returns its message. */
	static String waitForAlert() throws Exception {
		AppTestBase.waitFor(() -> alert() != null);
		seen = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(seen).getMessage());
	}

	/** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the dialog waitForAlert last read. */
	static void tap(int which) {
		seen.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
