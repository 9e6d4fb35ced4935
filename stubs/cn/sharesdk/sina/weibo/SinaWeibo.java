/*
 * Stand-in for ShareSDK's SinaWeibo platform (新浪微博; the service is not rebuilt): see Platform.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}
}
