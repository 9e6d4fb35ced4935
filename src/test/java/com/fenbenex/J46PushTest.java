package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenbenex.bean.User;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabMyActivity;
import com.fenbenex.myinfo.PrivateDetailActivity;
import com.fenbenex.myinfo.PrivateLetterActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

/** J46: JPush's broadcasts reach JpushReceiver: badges, opening a notification, letters as local notices. */
public class J46PushTest extends SocialTestBase {

	/** Sends a JPush broadcast to the app as the JPush service does. */
	private static void push(String action, String extra, String message) {
		Intent intent = new Intent(action).setPackage(context().getPackageName()).addCategory("com.fenbenex")
				.putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		if (message != null) {
			intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		}
		context().sendBroadcast(intent);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Intent opened() {
		return shadowOf((Application) context()).getNextStartedActivity();
	}

	@Test
	public void letterPushUpdatesBadgeAndOpensTheChat() throws Exception {
		Account me = logIn("收推送的人");
		Account friend = signUp("推送来信者");
		final TabMyActivity my = myTab();
		final TextView letters = (TextView) my.findViewById(R.id.tv_private_letter_tip_num);
		waitFor(() -> ((TextView) my.findViewById(R.id.tv_username)).getText().toString().equals("收推送的人"));

		call("user_send_pm", "token", friend.token, "fid", me.id, "content", "推送测试");
		String extra = "{\"uid\":" + friend.id + ",\"type\":3,\"uname\":\"推送来信者\",\"headimg\":\"\",\"url\":\"\"}";
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extra, null);
		waitFor(() -> letters.getText().toString().equals("1"));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra, null);
		Intent chat = opened();
		assertEquals(PrivateDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend.id, ((User) chat.getSerializableExtra("user")).getUser_id());
	}

	@Test
	public void openedNotificationGoesWhereItsTypeSays() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"uid\":11,\"type\":14}", null);
		assertEquals(PrivateLetterActivity.class.getName(), opened().getComponent().getClassName());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"uid\":11,\"type\":16,\"url\":\"http://www.example.com/a\"}",
				null);
		Intent web = opened();
		assertEquals("http://www.example.com/a", web.getStringExtra("web_url"));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"uid\":11,\"type\":99}", null);
		assertEquals(HomePageActivity.class.getName(), opened().getComponent().getClassName());
		// a notification that carries no extra data opens the home too
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null);
		assertEquals(HomePageActivity.class.getName(), opened().getComponent().getClassName());
	}

	@Test
	public void letterMessageNotifiesUnlessThatChatIsOpen() throws Exception {
		logIn("聊天中的人");
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		User friend = new User();
		friend.setUser_id(11);
		friend.setUser_name("品酒师老李");
		start(PrivateDetailActivity.class, new Intent().putExtra("user", friend));
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"uid\":11,\"type\":3}", "在吗");
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// a letter from someone else while that chat is open
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"uid\":12,\"type\":3}", "你好");
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertNotNull(shadowOf(nm).getAllNotifications().get(0));
	}
}
