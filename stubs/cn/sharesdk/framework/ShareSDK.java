/*
 * Stand-in for ShareSDK's ShareSDK entry point (the sign-in and sharing services are not rebuilt):
 * hands out the four platforms the app uses.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static Context appContext;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
			platforms.clear();
		}
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (context != null) {
			initSDK(context);
		}
		return getPlatform(name);
	}

	/** The platform of that name, or null for a platform the app does not use. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else if (QZone.NAME.equals(name)) {
				platform = new QZone();
			} else {
				return null;
			}
			platform.setContext(appContext);
			platforms.put(name, platform);
		}
		return platform;
	}
}
