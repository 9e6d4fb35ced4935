package com.fenbenex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import android.util.Log;

/**
 * 访问服务器接口。返回服务器的应答内容；失败时返回""，超时返回"connection_timed_out"。
 */
public class HttpUrlConnectionUtils {

	private static final String TAG = "HttpUrlConnectionUtils";

	public static final String TIME_OUT = "connection_timed_out";

	static final int CONNECT_TIMEOUT = 15 * 1000;
	static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * GET请求，参数都在url里
	 * 
	 * @param url
	 *            完整的地址
	 * @param params
	 *            未使用
	 */
	public static String get(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} catch (SocketTimeoutException e) {
			Log.i(TAG, "timed out: " + url);
			return TIME_OUT;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET请求，附带当前位置（经度、纬度）
	 */
	public static String get(String url, String params, double longitude, double latitude) {
		String sep = url.indexOf('?') < 0 ? "?" : "&";
		return get(url + sep + "longitude=" + longitude + "&latitude=" + latitude, params);
	}

	/**
	 * POST请求
	 * 
	 * @param body
	 *            请求内容（JSON）
	 * @param contentType
	 *            如"application/json;charset=UTF-8"
	 */
	public static String post(String url, String body, String contentType) throws IOException {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			byte[] data = (body == null ? "" : body).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return readResponse(conn);
		} catch (SocketTimeoutException e) {
			Log.i(TAG, "timed out: " + url);
			return TIME_OUT;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escapeUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * Reads the body of a 2xx answer as UTF-8 text; any other status gives "".
	 */
	static String readResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			Log.i(TAG, "response code " + code + ": " + conn.getURL());
			return "";
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Callers put values into the query as they are (Chinese text, spaces). Characters that may
	 * not stand in a URL are sent percent-encoded as UTF-8; "%" escapes already made stay.
	 */
	static String escapeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
