/*
 * Converts coordinates between GCJ-02 and BD-09 by moving to polar form, adding small sine and
 * cosine corrections and a fixed offset; both methods take and return latitude first, as {lat,
 * lng}.
 */
package com.fenbenex.utils;

import android.util.Log;

/**
 * 坐标转换
 */
public class MapUtils
{
	/**
	 * π·3000/180, scaling the coordinate inside the small sine and cosine corrections.
	 */
	private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

	/**
	 * GCJ-02坐标转百度坐标系
	 */
	public static double[] Convert_GCJ02_To_BD09(double lat, double lng)
	{
		double[] latLng =
		{ 0, 0 };

		double x = lng, y = lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		Log.i("test2 ", lat + "," + lng);
		double bdLng = z * Math.cos(theta) + 0.0065;
		double bdLat = z * Math.sin(theta) + 0.006;
		Log.i("test2 ...", lat + "," + lng);
		latLng[0] = bdLat;
		latLng[1] = bdLng;
		return latLng;
	}

	/**
	 * 百度坐标系转GCJ-02坐标
	 */
	public static double[] Convert_BD09_To_GCJ02(double lat, double lng)
	{
		double[] latL =
		{ 0, 0 };

		// Removes the offset first and subtracts corrections computed from the shifted values, so
		// a round trip is close but not exact.
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		lng = z * Math.cos(theta);
		lat = z * Math.sin(theta);

		latL[0] = lat;
		latL[1] = lng;
		return latL;
	}

}
