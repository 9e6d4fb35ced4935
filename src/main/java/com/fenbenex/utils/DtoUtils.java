package com.fenbenex.utils;

import java.io.UnsupportedEncodingException;

import android.util.Base64;

/**
 * 传输编码：敏感字段（手机号、密码、第三方token等）发送前用toEncode编码，
 * 服务器返回的编码字段（如mobile_num）用toDecode还原。编码为UTF-8文本的Base64。
 */
public class DtoUtils {

	public static String toEncode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * 不是有效的Base64时返回""
	 */
	public static String toDecode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
