/*
 * String helper that splits on literal text rather than on a regex.
 */
package com.syrorex.tech.util;

import java.util.ArrayList;

/**
 * 字符串工具类。
 */
public class StringUtil {

	/**
	 * 按分隔符原文（非正则）拆分字符串，保留空串与末尾空串。
	 * 
	 * @param str 待拆分字符串，为null时返回null
	 * @param delim 分隔符
	 * @return 拆分结果
	 */
	public static String[] split(String str, String delim) {
		if (str == null) {
			return null;
		}
		ArrayList<String> tokens = new ArrayList<String>();
		int start = 0;
		int pos;
		// Each match adds the text before it, and the rest of the string is always added last. For
		// example, "a,,b," split on "," gives "a", "", "b", "".
		while ((pos = str.indexOf(delim, start)) >= 0) {
			tokens.add(str.substring(start, pos));
			start = pos + delim.length();
		}
		tokens.add(str.substring(start));
		return tokens.toArray(new String[tokens.size()]);
	}
}
