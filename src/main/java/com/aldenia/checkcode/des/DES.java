/*
 * Encrypts UTF-8 text to lowercase hex and back with DES, building a new cipher through getCipher
 * on every call, so the two public methods share no state and can be called in any order. Any
 * exception, including one from a null argument, becomes a null result.
 */
package com.aldenia.checkcode.des;

import com.tools.Tool;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

// DES/ECB/PKCS5Padding, 密文为小写十六进制文本; 密钥取 key 的 UTF-8 前 8 字节 (不足补 0)
public class DES {

	private static Cipher getCipher(int mode, String key) throws Exception {
		byte[] raw = key.getBytes(StandardCharsets.UTF_8);
		// A 2-byte key becomes 8 bytes, the last 6 of them zero. A 10-byte key stays 10 bytes
		// long, and DESKeySpec reads only its first 8.
		byte[] kb = Arrays.copyOf(raw, Math.max(8, raw.length));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(kb)));
		return cipher;
	}

	public static String encrypt(String text, String key) {
		try {
			return Tool.toHex(getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	// 密文不合法时返回 null
	public static String decrypt(String hex, String key) {
		try {
			return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(Tool.fromHex(hex)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
