/*
 * String checks that accept null; isNumber builds on isBlank.
 */
package com.talnonia.anyframe.util;

public class StringUtil {

	/**
	 * null 或 ""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null、"" 或只有空白
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 全是数字（可带负号），可交给 Integer.parseInt
	 */
	public static boolean isNumber(String str) {
		if (isBlank(str)) {
			return false;
		}
		// matches needs the whole string to fit: "-12" passes, while " 12" and "+12" fail.
		return str.matches("-?\\d+");
	}
}
