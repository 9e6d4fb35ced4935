/*
 * Stand-in for JPush's JPushInterface (the push service is not rebuilt). init registers the
 * device with a registration id made from the device's own id and reports it to the app's
 * receiver; setAlias stores the alias and answers as the service does; local notifications are
 * posted through Android's NotificationManager, and opening one reaches the app's receiver as
 * JPush's NOTIFICATION_OPENED broadcast. Pushes from the server reach the app as JPush's broadcast
 * intents sent straight to its receiver.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String TAG = "JPushInterface";
	private static final String PREFS = "jpush_stand_in";
	private static final String CHANNEL_ID = "jpush";

	private static boolean debugMode = false;
	private static boolean registered = false;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		Context app = context.getApplicationContext();
		if (!registered) {
			registered = true;
			Intent intent = new Intent(ACTION_REGISTRATION_ID);
			intent.setPackage(app.getPackageName());
			intent.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(app));
			app.sendBroadcast(intent);
		}
		if (debugMode) {
			Log.d(TAG, "init, registration id " + getRegistrationID(app));
		}
	}

	/** The device's own id: Android's id of the device, or one made once and kept. */
	public static String getUdid(Context context) {
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (udid != null && udid.length() > 0) {
			return udid;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		udid = prefs.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	public static String getRegistrationID(Context context) {
		String udid = getUdid(context);
		return UUID.nameUUIDFromBytes((context.getPackageName() + ":" + udid).getBytes())
				.toString().replace("-", "");
	}

	public static boolean getConnectionState(Context context) {
		return registered;
	}

	/** Stores the alias for this device and answers the callback on the main thread. */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		if (alias != null) {
			context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
					.edit().putString("alias", alias).commit();
		}
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}

	public static void onResume(Context context) {
		if (debugMode) {
			Log.d(TAG, "onResume " + context.getClass().getSimpleName());
		}
	}

	public static void onPause(Context context) {
		if (debugMode) {
			Log.d(TAG, "onPause " + context.getClass().getSimpleName());
		}
	}

	public static void clearNotificationById(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}

	/** Posts the notification at its broadcast time (at once if that has passed). */
	public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
		final Context app = context.getApplicationContext();
		long delay = notification.getBroadcastTime() - System.currentTimeMillis();
		Runnable post = new Runnable() {
			@Override
			public void run() {
				showNotification(app, notification);
			}
		};
		if (delay > 0) {
			mainHandler.postDelayed(post, delay);
		} else {
			post.run();
		}
	}

	private static void showNotification(Context app, JPushLocalNotification notification) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = notification.getNotificationId();

		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
		opened.setPackage(app.getPackageName());
		opened.putExtra(EXTRA_NOTIFICATION_ID, id);
		opened.putExtra(EXTRA_EXTRA, notification.getExtras());
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent contentIntent = PendingIntent.getBroadcast(app, id, opened, flags);

		int icon = app.getApplicationInfo().icon;
		if (icon == 0) {
			icon = android.R.drawable.stat_notify_chat;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送通知",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(app, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(app);
		}
		builder.setSmallIcon(icon)
				.setContentTitle(app.getApplicationInfo().loadLabel(app.getPackageManager()))
				.setContentText(notification.getContent())
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		manager.notify(id, builder.build());

		Intent received = new Intent(ACTION_NOTIFICATION_RECEIVED);
		received.setPackage(app.getPackageName());
		received.putExtra(EXTRA_NOTIFICATION_ID, id);
		received.putExtra(EXTRA_EXTRA, notification.getExtras());
		app.sendBroadcast(received);
	}
}
