/*
 * Wraps java.util.Base64. Encoding gives one unbroken line, and the MIME decoder skips line breaks
 * when decoding.
 */
package com.syrorex.tech.util;

/**
 * Base64编码工具类（标准字母表）。
 */
public class Base64 {

	/**
	 * 编码，结果不含换行。
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * 解码，忽略换行（如PEM内容）。
	 */
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
