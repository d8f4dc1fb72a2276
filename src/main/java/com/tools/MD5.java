package com.tools;

import java.security.MessageDigest;

/**
 * MD5摘要, 32位小写十六进制。
 */
public class MD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getMD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] out = new char[d.length * 2];
			for (int i = 0; i < d.length; i++) {
				out[i * 2] = HEX[(d[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[d[i] & 0xf];
			}
			return new String(out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
