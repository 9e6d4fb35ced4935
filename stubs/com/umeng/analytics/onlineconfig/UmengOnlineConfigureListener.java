/*
 * Stand-in for Umeng analytics' listener of online parameters (the service is not rebuilt).
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

	void onDataReceived(JSONObject data);
}
