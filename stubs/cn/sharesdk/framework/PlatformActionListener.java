/*
 * Stand-in for ShareSDK's PlatformActionListener (the sign-in and sharing services are not
 * rebuilt): how a platform answers authorize, showUser and share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
