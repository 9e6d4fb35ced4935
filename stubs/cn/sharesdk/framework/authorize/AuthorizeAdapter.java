/*
 * Stand-in for ShareSDK's AuthorizeAdapter (the sign-in services are not rebuilt): the app's hook
 * into the authorization page. The stand-in signs in without showing that page, so it never makes
 * an adapter; the class is here for the app's subclass.
 */
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

	private Activity activity;
	private String platformName;
	private TitleLayout titleLayout;

	public void onCreate() {
	}

	public Activity getActivity() {
		return activity;
	}

	public String getPlatformName() {
		return platformName;
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}
}
