/*
 * Holds the action strings for the app's broadcasts. A sender and its receivers must use the
 * identical string, or no delivery matches.
 */
package com.fenbenex.constants;

/**
 * 系统中的broadcast类型
 */
public class BroadcastConstants {
	public static final String BROADCAST_TO_REFRESH_NEARBY_FRI = "com.fenbenex.refresh_nearby_fri";
	//刷新个人的私聊总未读数量
	public static final String BROADCAST_REFRESH_MY_PRIVATE_COUNT = "com.fenbenex.refresh.my.private.count";
	//刷新红酒界面
	public static final String BROADCAST_TO_REFRESH_WINE_LABEL = "com.fenbenex.to.refresh_wine_label";
	//刷新聚会列表
	public static final String BROADCAST_TO_REFRESH_PARTY_LIST = "com.fenbenex.to.refresh_party_list";
	/**
	 * Unlike most neighbours this action has no separator between "tabselected" and "from_js".
	 * Receivers must register it exactly as written.
	 */
	public static final String BROADCAST_TABSELECTED_JS = "com.fenbenex.tabselectedfrom_js";
	public static final String BROADCAST_FAV_TO_JAZZ = "com.fenbenex.fav.to.jazz";
	//跳转到喜欢列表
	public static final String BROADCAST_JAZZ_TO_FAV = "com.fenbenex.jazz.to.fav";
	//登录成功
	public static final String BROADCAST_LOGIN_SUCCESS = "com.fenbenex.login_success";
	//注册成功
	public static final String BROADCAST_SIGN_UP_SUCCESS = "com.fenbenex.sign_up_success";
	//退出
	public static final String BROADCAST_LOGOUT_SUCCESS = "com.fenbenex.logout_success";
	//结束本页
	public static final String BROADCAST_TO_FINISH = "com.fenbenex.to.finish";
}
