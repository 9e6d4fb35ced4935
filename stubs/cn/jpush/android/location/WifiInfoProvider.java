/*
 * Stand-in for JPush's internal WifiInfoProvider (the push service is not rebuilt): the device's
 * Wi-Fi state and scan results for WifiLocator.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WifiInfoProvider {

	private final WifiManager wifiManager;

	WifiInfoProvider(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	WifiManager getWifiManager() {
		return wifiManager;
	}

	boolean isWifiEnabled() {
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	JSONArray getWifiList() {
		JSONArray list = new JSONArray();
		if (wifiManager == null) {
			return list;
		}
		try {
			List<ScanResult> results = wifiManager.getScanResults();
			if (results != null) {
				for (ScanResult result : results) {
					JSONObject wifi = new JSONObject();
					wifi.put("bssid", result.BSSID);
					wifi.put("ssid", result.SSID);
					wifi.put("level", result.level);
					list.put(wifi);
				}
			}
		} catch (SecurityException e) {
			// without the permission the list stays empty
		} catch (JSONException e) {
			// values are plain strings and numbers
		}
		return list;
	}
}
