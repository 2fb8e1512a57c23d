/*
 * Null-tolerant emptiness checks for strings; a string of spaces counts as not empty.
 */
package com.evmero.ihp.libs.utils;

public class StringUtil {

	/** True for null and "". */
	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmptyString(String s) {
		return !isEmptyString(s);
	}
}
