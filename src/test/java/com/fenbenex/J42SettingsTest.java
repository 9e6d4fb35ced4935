package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.myinfo.FeedBackActivity;
import com.fenbenex.myinfo.PushSettingActivity;
import com.fenbenex.myinfo.SettingOffLineActivity;
import com.fenbenex.myinfo.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J42 settings (cache, guide, rate, version, about), J43 push settings, J44 online/offline mode,
 * J45 feedback.
 */
public class J42SettingsTest extends SocialTestBase {

	private static Intent open(SettingsActivity settings, String row, Class<?> expected) {
		tap(settings.getWindow().getDecorView(), row);
		Intent next = nextStarted(settings);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void settingsRowsDoTheirWork() throws Exception {
		logIn("设置者");
		SettingsActivity settings = J41AccountTest.openSettings();

		tap(settings.getWindow().getDecorView(), "清除缓存");
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(settings.getString(R.string.cache_clean_success), ShadowToast.getTextOfLatestToast());

		assertTrue(open(settings, "使用指南", WebViewActivity.class).getStringExtra("web_url")
				.startsWith("https://www.service-host.example/mapp.php?call=common.guide.app"));
		tap(settings.getWindow().getDecorView(), "去评分");
		assertEquals("market://details?id=com.fenbenex", nextStarted(settings).getDataString());
		String about = open(settings, "关于分本", WebViewActivity.class).getStringExtra("web_url");
		assertTrue(com.fenbenex.utils.HttpUrlConnectionUtils.get(about, "").contains("<title>关于"));

		tap(settings.getWindow().getDecorView(), "检查新版本");
		String upToDate = settings.getString(R.string.tip_app_update_needless).replace("[#]", "v" + MyApplication.api_ver);
		waitFor(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
		// an older version installed: the check says a newer one is out
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
		tap(settings.getWindow().getDecorView(), "检查新版本");
		waitFor(() -> "发现新版本，请更新".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pushSettingIsKept() throws Exception {
		logIn("推送设置者");
		Intent next = open(J41AccountTest.openSettings(), "推送设置", PushSettingActivity.class);
		final PushSettingActivity push = start(PushSettingActivity.class, next);
		final android.widget.CheckedTextView like = (android.widget.CheckedTextView) push.findViewById(R.id.tv_attention_like);
		waitFor(like::isChecked);
		tap(push.getWindow().getDecorView(), "关注和喜欢");
		assertTrue(push.findViewById(R.id.btn_done).getWidth() > 0);
		tap(push.getWindow().getDecorView(), "完成");
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		final PushSettingActivity again = start(PushSettingActivity.class, new Intent());
		final android.widget.CheckedTextView letters = (android.widget.CheckedTextView) again
				.findViewById(R.id.tv_private_letter_review);
		waitFor(letters::isChecked);
		assertEquals(false, ((android.widget.CheckedTextView) again.findViewById(R.id.tv_attention_like)).isChecked());
	}

	@Test
	public void goingOfflineIsSavedAndShown() throws Exception {
		Account me = logIn("隐身者");
		call("friend_nearby", "token", me.token, "longitude", 116.40, "latitude", 39.91);
		Account neighbour = signUp("附近的人");
		assertTrue(call("friend_nearby", "token", neighbour.token, "longitude", 116.40, "latitude", 39.91)
				.toString().contains("隐身者"));
		SettingsActivity settings = J41AccountTest.openSettings();
		CheckBox box = (CheckBox) settings.findViewById(R.id.chk_online);
		assertEquals(false, box.isChecked());
		// a touch on the box opens the mode's screen, and ticks nothing by itself
		ShadowLooper.idleMainLooper();
		View row = settings.findViewById(R.id.ll_settings_offline);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, box.getLeft() + box.getWidth() / 2f,
					box.getTop() + box.getHeight() / 2f, 0));
		}
		ShadowLooper.idleMainLooper();
		assertEquals(false, box.isChecked());
		Intent next = nextStarted(settings);
		assertEquals(SettingOffLineActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<SettingOffLineActivity> offline = Robolectric.buildActivity(SettingOffLineActivity.class,
				next).setup();
		tap(offline.get().getWindow().getDecorView(), "隐身模式");
		waitFor(() -> "设置隐身成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.overTls("user_action_setting"));
		offline.pause().stop();
		assertEquals(2, settings().getInt("on_line_mode", 1));
		assertEquals(2, MyApplication.nOnline);
		assertEquals(true, ((CheckBox) J41AccountTest.openSettings().findViewById(R.id.chk_online)).isChecked());
		// the server hides me from the people nearby
		assertEquals(false, call("friend_nearby", "token", neighbour.token, "longitude", 116.40, "latitude", 39.91)
				.toString().contains("隐身者"));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		logIn("提建议者");
		Intent next = open(J41AccountTest.openSettings(), "意见反馈", FeedBackActivity.class);
		final FeedBackActivity feedback = start(FeedBackActivity.class, next);
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望能按产区筛选");
		((EditText) feedback.findViewById(R.id.et_contacts)).setText("13900000000");
		tap(feedback.getWindow().getDecorView(), "提交");
		waitFor(() -> "您的建议已经提交，感谢您对饮友网的支持".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyFeedbackIsRefusedWithAHint() throws Exception {
		logIn("空建议者");
		final FeedBackActivity feedback = start(FeedBackActivity.class, new Intent());
		tap(feedback.getWindow().getDecorView(), "提交");
		assertEquals("请输入您的建议", Accounts.waitForAlert());
		assertEquals(false, feedback.isFinishing());
	}
}
