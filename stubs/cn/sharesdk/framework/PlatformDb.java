/*
 * Stand-in for ShareSDK's PlatformDb (the sign-in services are not rebuilt): the signed-in account
 * of one platform. The stand-in makes the account itself: a user id kept for the device and a new
 * token at each sign-in, stored in the app's preferences once ShareSDK has a context.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlatformDb {

	private static final String PREFS = "sharesdk_stand_in";
	private static final long TOKEN_LIFE = 30L * 24 * 60 * 60 * 1000;

	private final String platformName;
	private final Context context;
	private final Map<String, String> values = new HashMap<String, String>();

	PlatformDb(Context context, String platformName) {
		this.context = context;
		this.platformName = platformName;
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String prefix = platformName + ".";
			for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
				if (entry.getKey().startsWith(prefix)) {
					values.put(entry.getKey().substring(prefix.length()), String.valueOf(entry.getValue()));
				}
			}
		}
	}


	public String get(String key) {
		return values.get(key);
	}

	public String getUserId() {
		return values.get("userID");
	}

	public String getToken() {
		return values.get("token");
	}

	public long getExpiresTime() {
		String expiresTime = values.get("expiresTime");
		return expiresTime == null ? 0 : Long.parseLong(expiresTime);
	}

	boolean isValid() {
		return getToken() != null && getExpiresTime() > System.currentTimeMillis();
	}

	// The user id stays the same for the device; only the token is new.
	void signIn() {
		if (getUserId() == null) {
			put("userID", UUID.randomUUID().toString().replace("-", ""));
		}
		put("token", UUID.randomUUID().toString().replace("-", ""));
		put("expiresTime", String.valueOf(System.currentTimeMillis() + TOKEN_LIFE));
	}

	void signOut() {
		values.remove("token");
		values.remove("expiresTime");
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.remove(platformName + ".token").remove(platformName + ".expiresTime").commit();
		}
	}

	private void put(String key, String value) {
		values.put(key, value);
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(platformName + "." + key, value).commit();
		}
	}
}
