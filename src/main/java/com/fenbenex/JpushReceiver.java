/*
 * Handles JPush broadcasts by their action: received custom messages may become local
 * notifications, received notifications update notification-ID bookkeeping, and opened
 * notifications start a screen chosen by the message type. Each path parses the JSON extras into a
 * PushMessage with Jackson; when parsing throws, the stack trace is printed and the branch does
 * nothing more. The static notiId numbers local notifications, and the static mAllLetterNotifi
 * collects private-letter notification IDs per sender uid. The "likeAndCollected" preferences keep
 * the last notification ID for three groups of types, so a newer notification in a group clears
 * the older one.
 */
package com.fenbenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.barcode.TabScannedActivity;
import com.fenbenex.bean.PushMessage;
import com.fenbenex.bean.User;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.myinfo.PrivateDetailActivity;
import com.fenbenex.myinfo.PrivateLetterActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class JpushReceiver extends BroadcastReceiver {

	private static final String TAG = "JpushReceiver";
	/**
	 * Local notification IDs count down from 99999; processCustomMessage resets the counter once
	 * it falls below 10, so IDs cycle through 99999..10. Being static, the counter is shared by
	 * every receiver instance in the process.
	 */
	private static int notiId = 99999;
	private MyApplication app;

	/**
	 * Maps a sender uid to the notification IDs shown for that sender's private letters. Only
	 * handleNotification writes to it, and only by appending, so repeated IDs stay in the list.
	 */
	public static HashMap<Integer, ArrayList<Integer>> mAllLetterNotifi = new HashMap<Integer, ArrayList<Integer>>();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		Log.i(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		// The registration, unregistration and rich-push branches only log.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i(TAG, "接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.i(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.i(TAG, "接收到推送下来的通知");
			// This is the ID of the notification JPush has shown; the bookkeeping below keeps it
			// so the notification can be cleared later.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.i("TAG 收到一条通知", "notifactionId=" + notifactionId);
			String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// With no extras there is no type to act on, so the notification is left as JPush
			// showed it.
			if (msg == null) {
				return;
			}
			// {"uid":10,"type":11,"uname":"","headimg":"","url":""}
			ObjectMapper mapper = new ObjectMapper();
			try {
				PushMessage message = mapper.readValue(msg, PushMessage.class);
			
				handleNotification(context, message, notifactionId);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.i(TAG, "用户点击打开了通知");
			String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (msg == null) {
				// A tap on a notification with no extras still goes through result with a new
				// PushMessage, so its type picks the screen.
				result(context, new PushMessage());
				return;
			}
			Log.i(TAG + "我的自定义", msg);
			ObjectMapper mapper = new ObjectMapper();
			try {
				PushMessage message = mapper.readValue(msg, PushMessage.class);
				result(context, message);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.i(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			Log.i(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Chooses an activity from the message type and starts it. FLAG_ACTIVITY_NEW_TASK is set in
	 * each case because a receiver's context is not an Activity.
	 */
	private void result(Context context, PushMessage msg) {
		if (msg == null || context == null) {
			return;
		}

		switch (msg.getType()) {
		case 1:// 订阅消息
			Intent attentionintent = new Intent(context, UserInfoActivity.class);
			attentionintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			User user = new User();
			user.setUser_id(msg.getUid());
			// Appending "" turns a null name into the text "null".
			user.setUser_name(msg.getUname() + "");
			attentionintent.putExtra("other", user);
			context.startActivity(attentionintent);
			break;
		case 3:// 私信消息
			// When the chat with this sender is reported on top, nothing starts, so the same chat
			// is not opened a second time.
			if (MyApplication.isChattingOnTop(msg.getUid())) {
				// 什么都不用做
			} else {
				Intent letterintent = new Intent(context, PrivateDetailActivity.class);
				letterintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				User privateUser = new User();
				privateUser.setUser_id(msg.getUid());
				privateUser.setUser_name(msg.getUname());
				letterintent.putExtra("user", privateUser);
				context.startActivity(letterintent);
			}
			break;
		case 9:// 发货信息
		case 10:// 配送信息
		case 11:// 签收信息
		case 12:// 返利信息
		case 13:// 返利提醒
			
			Intent scanIntent = new Intent(context, TabScannedActivity.class);
			scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(scanIntent);
			break;
		case 14:// 私信列表消息
			Intent privateIntent = new Intent(context, PrivateLetterActivity.class);
			privateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(privateIntent);
			break;
		case 15:// 帖子详情
			// With a null or empty url the tap opens nothing.
			if(msg.getUrl()!=null&&!msg.getUrl().equals("")){
				Intent shareIntent = new Intent(context, WebViewActivity.class);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.putExtra("web_url", msg.getUrl());
				// This extra is the only difference from case 16, which opens the same page
				// without it.
				shareIntent.putExtra("need_sharebtn", 1);
				context.startActivity(shareIntent);
			}
			break;
		case 16:// 网页地址
			if(msg.getUrl()!=null&&!msg.getUrl().equals("")){
				
				Intent webviewIntent = new Intent(context, WebViewActivity.class);
				webviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				webviewIntent.putExtra("web_url", msg.getUrl());
				context.startActivity(webviewIntent);
			}
			break;
		default:
			Intent homeintent = new Intent(context, HomePageActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing home page and closes what is above
			// it, instead of stacking a new one.
			homeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(homeintent);
			break;
		}
	}

	/**
	 * Builds a log string of every extra. The notification ID is stored as an int, so it is read
	 * with getInt; all other keys are read as strings.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// shows a local notification for a private letter when that chat is not open
	private void processCustomMessage(Context context, Bundle bundle) {
		String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (msg == null) {
			return;
		}
		ObjectMapper mapper = new ObjectMapper();
		PushMessage message = null;
		try {
			// On failure message stays null, and the null check below skips the rest.
			message = mapper.readValue(msg, PushMessage.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (message != null) {
			if (notiId < 10) {
				notiId = 99999;
			}

			switch (message.getType()) {
			case 3:// 私信消息
				// This check uses isChatting, while result uses isChattingOnTop; only private
				// letters from a sender not being chatted with become local notifications.
				if (MyApplication.isChatting(message.getUid())) {
					// 什么都不用做
				} else {
					String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
					JPushLocalNotification jPushLocalNotification = new JPushLocalNotification();
					jPushLocalNotification.setBuilderId(0L);
					// Appending "" makes a missing message text show as "null" rather than pass
					// null.
					jPushLocalNotification.setContent(content + "");
					jPushLocalNotification.setNotificationId(notiId);

					jPushLocalNotification.setBroadcastTime(System.currentTimeMillis());
					// The message is turned back into JSON and set as extras, the same shape the
					// receive and open branches parse.
					jPushLocalNotification.setExtras(JsonUtils.genJson(message));
					JPushInterface.addLocalNotification(context, jPushLocalNotification);
					// The counter is decremented only after a notification is added, so each local
					// notification gets its own ID until the wrap at 10.
					notiId--;
				}

				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Loaded on first use in handleNotification and kept for the life of this receiver instance.
	 */
	private SharedPreferences mPreferences;

	private void handleNotification(Context context, PushMessage msg, int notificationId) {
		if (msg == null || context == null) {
			return;
		}
		// Sent for every parsed notification, before and regardless of its type.
		Intent broadcastIntent = new Intent("com.fenbenex.refresh.my.private.count");
		context.sendBroadcast(broadcastIntent);
		switch (msg.getType()) {
		case 1:// 订阅消息

			if (mPreferences == null) {
				mPreferences = context.getSharedPreferences("likeAndCollected", Context.MODE_PRIVATE);
			}
			// A stored 0 means no earlier notification, because 0 is the default and only IDs
			// above 0 are cleared. Example: stored 120, new ID 121, so 120 is cleared and 121 is
			// stored.
			int preNotificationId = mPreferences.getInt("pre_attention_id", 0);
			if (preNotificationId > 0) {
				JPushInterface.clearNotificationById(context, preNotificationId);
			}

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("pre_attention_id", notificationId);
			editor.commit();
			break;
		case 3:// 私信消息
			// Example: sender uid 10 gets notifications 5 and then 7, so its list becomes [5, 7].
			ArrayList<Integer> notis = mAllLetterNotifi.get(msg.getUid());
			if (notis == null) {
				notis = new ArrayList<Integer>();
			}
			notis.add(notificationId);
			mAllLetterNotifi.put(msg.getUid(), notis);
			break;
		case 5:// Token失效消息
			// commit writes synchronously, so the expired flag and the empty user_id and token are
			// saved before the broadcast and the dialog that follow.
			SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editorToken = settings.edit();
			editorToken.putBoolean("token_expired", true);
			editorToken.putString("user_id", "");
			editorToken.putString("token", "");
			editorToken.commit();
			Intent intent = new Intent();
			intent.setAction("com.fenbenex.token.expired");
			context.sendBroadcast(intent);

			Intent dialogIntent = new Intent(context, DialogActivity.class);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dialogIntent);

			break;
		case 6:// 点赞消息
		case 7:// 收藏消息
		case 8:// 订阅消息

			// Likes, collections and type 8 share the single "pre_like_id" slot, so a new one of
			// any of these clears the last one shown from the group.
			if (mPreferences == null) {
				mPreferences = context.getSharedPreferences("likeAndCollected", Context.MODE_PRIVATE);
			}
			int preLikeNotificationId = mPreferences.getInt("pre_like_id", 0);
			if (preLikeNotificationId > 0) {
				JPushInterface.clearNotificationById(context, preLikeNotificationId);
			}

			SharedPreferences.Editor likeeditor = mPreferences.edit();
			likeeditor.putInt("pre_like_id", notificationId);
			likeeditor.commit();
			break;
		case 9:// 发货信息
		case 10:// 配送信息
		case 11:// 签收信息
		case 12:// 返利信息
		case 13:// 返利提醒
			// Types 9 to 13 share "pre_barcode_id", matching result, which opens the same screen
			// for all of them; only the newest of them stays in the tray.
			if (mPreferences == null) {
				mPreferences = context.getSharedPreferences("likeAndCollected", Context.MODE_PRIVATE);
			}
			int preBarcodeId = mPreferences.getInt("pre_barcode_id", 0);
			if (preBarcodeId > 0) {
				JPushInterface.clearNotificationById(context, preBarcodeId);
			}

			SharedPreferences.Editor barcodeEditor = mPreferences.edit();
			barcodeEditor.putInt("pre_barcode_id", notificationId);
			barcodeEditor.commit();
			break;
		default:
			break;
		}
	}
}
