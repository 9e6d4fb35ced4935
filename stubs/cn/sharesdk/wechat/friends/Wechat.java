/*
 * Stand-in for ShareSDK's Wechat platform (微信好友; the service is not rebuilt): see Platform.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}
}
