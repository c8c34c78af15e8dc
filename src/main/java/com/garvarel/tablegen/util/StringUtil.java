/*
 * Lenient conversions for catalog values: blank or unparsable input becomes null or 0 instead of
 * throwing.
 */
package com.garvarel.tablegen.util;

/**
 * 字符串工具
 *
 */
public class StringUtil {

	/**
	 * null转为空字符串,其它取toString()
	 */
	public static String null2String(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 转为int,空值或非数字返回0
	 */
	public static int str2Int(Object obj) {
		Integer value = strToInt(obj);
		return value == null ? 0 : value;
	}

	/**
	 * 转为Integer,空值或非数字返回null
	 */
	public static Integer strToInt(Object obj) {
		Long value = strToLong(obj);
		// intValue keeps the low 32 bits, so values outside the int range wrap.
		return value == null ? null : value.intValue();
	}

	/**
	 * 转为Long,空值或非数字返回null
	 */
	public static Long strToLong(Object obj) {
		try {
			// Parses the trimmed toString(), so "12 " gives 12, while "12.0" gives null.
			return isEmpty(obj) ? null : Long.valueOf(obj.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 是否为null或空字符串
	 */
	public static boolean isEmpty(Object obj) {
		return obj == null || obj.toString().trim().equals("");
	}

}
