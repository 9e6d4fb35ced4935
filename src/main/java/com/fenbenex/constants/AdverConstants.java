/*
 * Builds advertisement request URLs. getAdverUrl(adverType, token) appends query parameters onto a
 * caller-supplied base, such as one of the ADVER_URL constants, and reads them from
 * MyApplication's static fields when called. Only the device name passes through encodeValue.
 */
package com.fenbenex.constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.fenbenex.MyApplication;

public class AdverConstants {
	public static final String ADVER_URL = "http://ads.example/mobile.php?call=mobile.ad.get_";
	public static final String ADVER_URL_TEST = "http://ads.example/mobile.php?call=mobile.ad.get_900";
	public static final String ADVER_URL_110 = "http://ads.example/mobile.php?call=mobile.ad.get_111";
	public static final String ADVER_URL_130 = "http://ads.example/mobile.php?call=mobile.ad.get_130";
	public static final String ADVER_URL_170 = "http://ads.example/mobile.php?call=mobile.ad.get_170";
	
	public static String getAdverUrl(String adverType, String token) {
		String apiVer = MyApplication.api_ver;
		String appId = "YOUR_APP_ID";
		String device_type = "android";
		String device_id = MyApplication.deviceId;
		String deviceName = MyApplication.deviceName;
		double mLongitude = MyApplication.mLongitude;
		double mLatitude = MyApplication.mLatitude;
        int nOnline = MyApplication.nOnline;
        // The other values are joined unencoded. The doubles print in Java's default form, so 31.2
        // gives "latitude=31.2", and a null device id or token becomes the text null.
        return adverType + "&api_ver=" +apiVer+"&device_type="
        	+device_type+"&app_id="+appId
        	+"&device_id="+device_id+"&device_name="+encodeValue(deviceName)
        	+"&longitude="+mLongitude+"&latitude="+mLatitude
        	+"&token="+token+"&online="+nOnline;
	}

	private static String encodeValue(String value) {
		// A null name yields the literal text "null", the same as plain concatenation of the other
		// fields gives.
		if (value == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static String getAdverUrl(String url) {
		return url;
	}
}
