/*
 * Runs RC4 over UTF-8 bytes. rc4 rebuilds the state from the key on each call and XORs the
 * keystream into the data, so encry_RC4 and decry_RC4 undo each other and differ only in the
 * direction of the hex step.
 */
package com.aldenia.trygame;

import com.tools.Tool;

import java.nio.charset.StandardCharsets;

// RC4 加解密, 密文为小写十六进制文本 (试玩帐号的用户名和密码)
public class RC4 {

	public static String key = "PLACEHOLDER_RC4_KEY";

	private static byte[] rc4(byte[] data, String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			// An empty key makes k.length zero, and this modulo then throws ArithmeticException.
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}

	public static String decry_RC4(String data, String key) {
		return new String(rc4(Tool.fromHex(data), key), StandardCharsets.UTF_8);
	}

	// 服务器端生成密文用
	public static String encry_RC4(String data, String key) {
		return Tool.toHex(rc4(data.getBytes(StandardCharsets.UTF_8), key));
	}
}
