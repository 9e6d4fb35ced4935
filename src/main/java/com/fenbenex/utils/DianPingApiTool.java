package com.fenbenex.utils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 大众点评开放接口的签名请求。
 * 签名：SHA1(appKey + 按参数名排序的 名值对 + secret)，十六进制大写。
 */
public class DianPingApiTool {

	/**
	 * @return 接口返回的JSON；失败或超时时返回""
	 */
	public static String requestApi(String apiUrl, String appKey, String secret, Map<String, String> params) {
		try {
			TreeMap<String, String> sorted = new TreeMap<String, String>(params);
			StringBuilder sign = new StringBuilder(appKey);
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> entry : sorted.entrySet()) {
				sign.append(entry.getKey()).append(entry.getValue());
				query.append('&').append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			sign.append(secret);
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(sign.toString().getBytes("UTF-8"));
			String url = apiUrl + "?appkey=" + appKey + "&sign=" + Md5Utils.toHex(digest).toUpperCase() + query;
			String result = HttpUrlConnectionUtils.get(url, "");
			return HttpUrlConnectionUtils.TIME_OUT.equals(result) ? "" : result;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
