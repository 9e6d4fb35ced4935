package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabActionActivity;
import com.fenbenex.main.TabChoiceWineActivity;
import com.fenbenex.main.TabMyActivity;
import com.fenbenex.main.TabWorthBuyActivity;
import com.fenbenex.splash.GuideActivity;
import com.fenbenex.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * J1-J3: the launcher SplashActivity opens the guide on a first run and the home, with its four
 * tabs, after that: the badge on 我的 shows what is new for the user, an offered update is
 * installed when its download ends. With -Dapp.print=true it prints each screen it reaches (the
 * README's start).
 */
public class StartTest extends SocialTestBase {

	private static Intent fromSplash() throws Exception {
		final SplashActivity splash = start(SplashActivity.class, null);
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(splash)) != null);
		print(splash);
		return next[0];
	}

	private static void print(Activity activity) {
		if (Boolean.getBoolean("app.print")) {
			System.out.println("== " + activity.getClass().getName() + "\n"
					+ texts(activity.getWindow().getDecorView()));
		}
	}

	@Test
	public void firstRunShowsGuideThenHomeWithFourTabs() throws Exception {
		Intent next = fromSplash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = start(GuideActivity.class, next);
		print(guide);
		// Logging in from the guide makes a scan made before it the account's.
		Accounts.signUp("86-13900000201", "向导", "guide2024");
		Accounts.scanLoggedOut();
		guide.findViewById(R.id.btn_guide_login).performClick();
		LoginForGuideActivity login = start(LoginForGuideActivity.class, nextStarted(guide));
		Accounts.type(login, R.id.etLoginAccount, "向导");
		Accounts.type(login, R.id.etLoginPassword, "guide2024");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(login::isFinishing);
		Accounts.waitForMyScan();
		assertTrue(server.overTls("user_login"));
		assertTrue(server.overTls("associateBarcodeToUser"));

		call("user_send_pm", "token", signUp("首页来信").token, "fid", logIn("首页用户").id, "content", "你好");
		PackageInfo app = shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName());
		app.versionName = "0.9";
		app.signatures = new Signature[] { new Signature("0102") };
		next = fromSplash();
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		HomePageActivity home = start(HomePageActivity.class, next);
		print(home);
		TextView badge = (TextView) home.findViewById(R.id.tv_all_msg_tip);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		assertTrue(server.overTls("get_user_count_private"));

		assertEquals("发现新版本，请更新", Accounts.waitForAlert());
		assertTrue(server.overTls("versionGet"));
		Accounts.tap(DialogInterface.BUTTON_POSITIVE);
		ShadowDownloadManager.ShadowRequest download = shadowOf(
				shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
		File apk = new File(download.getDestination().getPath());
		apk.getParentFile().mkdirs();
		assertTrue(apk.createNewFile());
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.packageName;
		archive.signatures = app.signatures;
		shadowOf(context().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		Intent install = waitStarted(home);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		Class<?>[] tabs = { TabActionActivity.class, TabChoiceWineActivity.class, TabWorthBuyActivity.class,
				TabMyActivity.class };
		int[] buttons = { R.id.main_tab_0, R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3 };
		for (int i = tabs.length - 1; i >= 0; i--) {
			home.findViewById(buttons[i]).performClick();
			waitFor(() -> true);
			assertEquals(i, home.getCurrentIndex());
			assertTrue(tabs[i].isInstance(home.getCurrentActivity()));
			print(home.getCurrentActivity());
		}
	}
}
