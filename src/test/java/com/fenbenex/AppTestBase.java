package com.fenbenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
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
