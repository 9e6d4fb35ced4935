package com.fenbenex.emojicon.view;

import java.io.Serializable;

/**
 * 一个emoji表情，保存它的字符串
 */
public class Emojicon implements Serializable {
	private static final long serialVersionUID = 1L;

	private String emoji;

	private Emojicon() {
	}

	public static Emojicon fromCodePoint(int codePoint) {
		Emojicon emoji = new Emojicon();
		emoji.emoji = new String(Character.toChars(codePoint));
		return emoji;
	}

	public static Emojicon fromChar(char ch) {
		Emojicon emoji = new Emojicon();
		emoji.emoji = Character.toString(ch);
		return emoji;
	}

	public static Emojicon fromChars(String chars) {
		Emojicon emoji = new Emojicon();
		emoji.emoji = chars;
		return emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
