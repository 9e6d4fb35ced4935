/*
 * True only for code GB2900520, which ErrorDes also maps to its own message.
 */
package com.fenbenex.utils;

public class ErrorUtils {

	public static boolean checkToken(String eCode) {

		if (eCode.equals("GB2900520")) {
			return true;
		}

		return false;

	}

}
