package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import backend.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app as Android would, under Robolectric, against the stand-in backend started in this
 * JVM as its HTTP(S) proxy. Helpers drive screens the way a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabShadows.RealTabHost.class, RealTabShadows.RealTabSpec.class,
		RealTabShadows.RealParent.class, RealTabShadows.RealActivityGroup.class,
		RealTabShadows.RealTabActivity.class })
public abstract class AppTestBase {
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(0);
		server.useAsProxy();
	}

	/**
	 * The home and the older screens are TabActivities whose tabs are started by the platform's
	 * ActivityThread, which under Robolectric lacks its system context.
	 */
	@Before
	public void hostTabActivities() throws Exception {
		Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"),
				"currentActivityThread");
		Context systemContext = RuntimeEnvironment.getApplication().getBaseContext();
		ReflectionHelpers.setField(thread, "mSystemContext", systemContext);
		Object packageManager = systemContext.getPackageManager();
		final Object pm = ReflectionHelpers.getField(packageManager, "mPM");
		Class<?> pmClass = Class.forName("android.content.pm.IPackageManager");
		ReflectionHelpers.setField(packageManager, "mPM", Proxy.newProxyInstance(pmClass.getClassLoader(),
				new Class<?>[] { pmClass }, (proxy, method, args) -> method.getName().equals("getSdkSandboxPackageName")
						? "com.android.sdksandbox" : method.invoke(pm, args)));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences settings() {
		return context().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Runs the steps with the network down: the proxy is a closed port, so every request fails. */
	protected static void offline(Callable<?> steps) throws Exception {
		int closed;
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		System.setProperty("https.proxyPort", String.valueOf(closed));
		try {
			steps.call();
		} finally {
			server.useAsProxy();
		}
	}

	/** Runs the main looper with its clock moved on by the given time (delayed posts run). */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts an activity with the intent, through its whole start-up, as the system would. */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls,
				intent == null ? new Intent(context(), cls) : intent.setClass(context(), cls));
		return controller.setup().get();
	}

	/** The next activity that this one started. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The next started activity, waiting for background threads to start it. */
	protected static Intent waitStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(activity)) != null);
		return next[0];
	}

	/** Waits until the started screen closes and hands its result to the screen that started it. */
	protected static void returnResult(Activity callee, Activity caller, Intent request) throws Exception {
		waitFor(callee::isFinishing);
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/**
	 * Picks "拍照" in the photo dialog the screen shows and acts as the camera: it writes a JPEG
	 * where the screen asked and answers OK (the device has an SD card).
	 */
	protected static void takePhoto(Activity screen) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		Intent camera = nextStarted(screen);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(120, 20, 40));
		try (FileOutputStream os = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The view showing exactly this text, or null. */
	protected static TextView find(View root, String text) {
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
	protected static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in\n" + texts(root));
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The texts of every row of a list, each row made by its adapter (no layout pass needed). */
	protected static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null) {
				sb.append(texts(row));
			}
		}
		return sb.toString();
	}

	/** All visible texts of a screen, in order, for reading what it shows. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
