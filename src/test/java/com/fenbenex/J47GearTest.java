package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fenbenex.gear.SAPServiceProvider;
import com.fenbenex.main.TabMyActivity;
import com.samsung.accessory.api.SAAdapter;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;

/** J47: the Samsung Gear companion: a watch connects and asks for nearby people and follows one. */
public class J47GearTest extends SocialTestBase {
	private ServiceController<SAPServiceProvider> service;
	private SAPeerAgent watch;

	private SAPeerAgent connectWatch() {
		service = Robolectric.buildService(SAPServiceProvider.class).create();
		watch = new SAPeerAgent("gear");
		SAAdapter.getDefaultAdapter().connectPeer(watch);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return watch;
	}

	@After
	public void disconnect() {
		if (watch != null) {
			SAAdapter.getDefaultAdapter().disconnectPeer(watch);
		}
		if (service != null) {
			service.destroy();
		}
		System.clearProperty("fenbenex.location.lat");
		System.clearProperty("fenbenex.location.lng");
	}

	/** Sends a request from the watch and waits for the phone's answer. */
	private static String ask(SAPeerAgent watch, int type, String id, String data) throws Exception {
		return ask(watch, type, id, "1.0.0", data);
	}

	private static String ask(SAPeerAgent watch, int type, String id, String version, String data)
			throws Exception {
		String request = "{\"r_type\":" + type + ",\"r_id\":\"" + id + "\",\"r_ver\":\"" + version
				+ "\",\"r_data\":" + data + "}";
		watch.send(SAPServiceProvider.SAP_SERVICE_CHANNEL_ID, request.getBytes(StandardCharsets.UTF_8));
		final String[] answer = new String[1];
		waitFor(() -> {
			byte[] b = watch.receive(20);
			answer[0] = b == null ? null : new String(b, StandardCharsets.UTF_8);
			return answer[0] != null && answer[0].contains("\"" + id + "\"");
		});
		return answer[0];
	}

	@Test
	public void watchGetsNearbyPeopleAndFollowsOne() throws Exception {
		logIn("戴手表的人");
		System.setProperty("fenbenex.location.lat", "39.9150");
		System.setProperty("fenbenex.location.lng", "116.4020");
		SAPeerAgent watch = connectWatch();

		String nearby = ask(watch, 2001, "n1", "{\"index\":0}");
		assertTrue(nearby, nearby.contains("小雨") && nearby.contains("品酒师老李"));
		assertTrue(nearby.indexOf("小雨") < nearby.indexOf("品酒师老李"));
		assertEquals(39.915, Double.parseDouble(settings().getString("last_gear_latitude", "0")), 0.01);

		String followed = ask(watch, 2002, "f1", "{\"u_id\":12,\"name\":\"小雨\"}");
		assertTrue(followed, followed.contains("1002"));
		assertTrue(server.overTls("friend_nearby") && server.overTls("followUser"));
		final TabMyActivity my = myTab();
		waitFor(() -> ((TextView) my.findViewById(R.id.tv_attention)).getText().toString().endsWith(" 1"));

		// "say hi" from the watch arrives as a letter
		Account friend = signUp("手表笔友");
		ask(watch, 2004, "h1", "{\"u_id\":" + friend.id + ",\"name\":\"手表笔友\"}");
		waitFor(() -> call("pm_list_link", "token", friend.token).path("messages").size() == 1);
		assertTrue(server.overTls("user_send_pm"));
	}

	@Test
	public void watchIsToldWhenThereIsNoFixAndTheNextAskLocatesAgain() throws Exception {
		logIn("没信号的手表");
		System.setProperty("fenbenex.location.lat", "none");
		SAPeerAgent watch = connectWatch();
		String failed = context().getString(R.string.gear_dialog_fail_to_location);
		assertTrue(ask(watch, 2001, "n2", "{\"index\":0}").contains(failed));
		System.setProperty("fenbenex.location.lat", "39.9150");
		System.setProperty("fenbenex.location.lng", "116.4020");
		assertTrue(ask(watch, 2001, "n3", "{\"index\":0}").contains("小雨"));
	}

	@Test
	public void loggedOutWatchIsToldToLogInAndThePhoneOpensLogin() throws Exception {
		SAPeerAgent watch = connectWatch();
		String answer = ask(watch, 2006, "v1", "{}");
		assertTrue(answer, answer.contains(context().getString(R.string.gear_dialog_need_login_id)));
		Intent login = Shadows.shadowOf((android.app.Application) context()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void olderWatchAppIsAskedToUpdate() throws Exception {
		logIn("旧手表");
		SAPeerAgent watch = connectWatch();
		String needUpdate = context().getString(R.string.gear_dialog_need_to_update_gear);
		assertTrue(ask(watch, 2006, "v2", "0.9.0", "{}").contains(needUpdate));
		assertTrue(!ask(watch, 2006, "v3", "1.0.0", "{}").contains(needUpdate));
	}
}
