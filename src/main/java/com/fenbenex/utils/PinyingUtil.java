package com.fenbenex.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 按拼音首字母给城市名分组。
 * 一级汉字在GB2312中按拼音排列，首字母由编码区间得出；城市名里常见的二级汉字查表。
 */
public class PinyingUtil {

	private static final String[] ALPHATABLE = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/** GB2312一级汉字各拼音首字母的起始编码 */
	private static final int[] GB_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
			0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final String GB_LETTER = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/** 城市名中常见的二级汉字及其首字母 */
	private static final String LEVEL2 = "亳B衢Q漯L儋D濮P婺W泸L邳P涿Z嵊S盱X鄞Y濉S郴C兖Y莆P岑C汶W沭S睢S浏L醴L耒L溧L邛Q崂L珲H暨J缙J歙S黟Y";

	public String[] getAlphatableb() {
		return ALPHATABLE;
	}

	/**
	 * 按首字母分组，每个字母都有一个列表（可能为空），组内按拼音排序
	 */
	public HashMap<String, ArrayList<String>> sort(ArrayList<String> names) {
		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		for (String letter : ALPHATABLE) {
			result.put(letter, new ArrayList<String>());
		}
		for (String name : names) {
			if (name == null || name.length() == 0) {
				continue;
			}
			String letter = getFirstLetter(name.charAt(0));
			if (letter != null) {
				result.get(letter).add(name);
			}
		}
		for (ArrayList<String> list : result.values()) {
			Collections.sort(list, GB_ORDER);
		}
		return result;
	}

	private static String getFirstLetter(char ch) {
		if (ch >= 'a' && ch <= 'z') {
			return String.valueOf((char) (ch - 'a' + 'A'));
		}
		if (ch >= 'A' && ch <= 'Z') {
			return String.valueOf(ch);
		}
		int code = gbCode(ch);
		for (int i = 0; i < GB_LETTER.length(); i++) {
			if (code >= GB_START[i] && code < GB_START[i + 1]) {
				return String.valueOf(GB_LETTER.charAt(i));
			}
		}
		int index = LEVEL2.indexOf(ch);
		if (index >= 0) {
			return String.valueOf(LEVEL2.charAt(index + 1));
		}
		return null;
	}

	private static int gbCode(char ch) {
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			if (bytes.length == 2) {
				return (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
			}
		} catch (UnsupportedEncodingException e) {
		}
		return -1;
	}

	private static final Comparator<String> GB_ORDER = new Comparator<String>() {
		@Override
		public int compare(String a, String b) {
			int n = Math.min(a.length(), b.length());
			for (int i = 0; i < n; i++) {
				int ca = gbCode(a.charAt(i));
				int cb = gbCode(b.charAt(i));
				if (ca != cb) {
					return ca < cb ? -1 : 1;
				}
			}
			return a.length() - b.length();
		}
	};
}
