/*
 * Stand-in for the krislq cache sample's Util: names the file a URL is cached under.
 */
package com.krislq.cache.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * A file name for the URL: the MD5 of its UTF-8 bytes in lower-case hex. The same URL always
	 * gives the same name, and the name holds no character a file system refuses.
	 */
	public static String toCharString(String url) {
		if (url == null) {
			url = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			char[] chars = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(chars);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
