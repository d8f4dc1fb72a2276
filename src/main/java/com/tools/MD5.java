/*
 * Returns the MD5 of the string's UTF-8 bytes as hex through Tool.toHex, wrapping any checked
 * exception in a RuntimeException.
 */
package com.tools;

import java.security.MessageDigest;

/**
 * MD5摘要, 32位小写十六进制。
 */
public class MD5 {
	public static String getMD5(String s) {
		try {
			return Tool.toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
