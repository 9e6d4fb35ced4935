package com.fenbenex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
		return request(url, "GET", null);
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
	public static String post(String url, String body, final String contentType) throws IOException {
		final byte[] data = (body == null ? "" : body).getBytes("UTF-8");
		return request(url, "POST", new Body() {
			@Override
			public void write(HttpURLConnection conn) throws IOException {
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
		});
	}

	/**
	 * 请求内容的写法：设置请求头，再写出内容
	 */
	interface Body {
		void write(HttpURLConnection conn) throws IOException;
	}

	/**
	 * 发出请求并读取应答；body为null时不写请求内容
	 */
	static String request(String url, String method, Body body) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				body.write(conn);
			}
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
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileHelper.copy(conn.getInputStream(), bos);
		return new String(bos.toByteArray(), "UTF-8");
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
