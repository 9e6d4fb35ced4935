/*
 * Stand-in for ShareSDK's Platform (the sign-in and sharing services are not rebuilt). It answers
 * its listener off the UI thread as the service does: authorize and showUser sign in with an
 * account the stand-in makes (PlatformDb: a user id and a token of its own), so the app's
 * third-party log-in goes on to its own server; share takes the content and reports completion.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(null, name);
	}

	void setContext(Context context) {
		db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				db.signIn();
				if (l != null) {
					l.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
				}
			}
		}).start();
	}

	/** Signs in if needed and answers with the user's data; a null account means the signed-in user. */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!db.isValid()) {
					db.signIn();
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.getUserId());
				if (l != null) {
					l.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		}).start();
	}

	public void removeAccount() {
		db.signOut();
	}

	public void share(final ShareParams params) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("ShareSDK", name + " share: " + params.title + " " + params.text + " "
						+ (params.imagePath != null ? params.imagePath : params.imageUrl));
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		}).start();
	}

	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String imagePath;
		public String imageUrl;
		public String url;
		public String site;
		public String siteUrl;
	}
}
