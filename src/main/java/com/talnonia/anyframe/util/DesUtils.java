/*
 * Builds one DES encrypt cipher from the key at construction and reuses it for every encrypt call.
 * The cipher bytes come back as lowercase hex.
 */
package com.talnonia.anyframe.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（ECB，PKCS5填充），结果为十六进制字符串
 */
public class DesUtils {

	private Cipher encryptCipher;

	/**
	 * @param strKey 密钥，取前8个字节，不足补0
	 */
	public DesUtils(String strKey) {
		try {
			byte[] keyBytes = new byte[8];
			byte[] src = strKey.getBytes("UTF-8");
			System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, 8));
			Key key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
			encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String encrypt(String strIn) {
		try {
			// Padding rounds the UTF-8 bytes up to the next multiple of 8 and always adds at least
			// one byte. So 5 bytes give 8 bytes and 16 hex chars, and 8 bytes give 16 bytes and 32
			// hex chars.
			byte[] out = encryptCipher.doFinal(strIn.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < out.length; i++) {
				// Or-ing in 0x100 forces three hex digits, so substring(1) keeps a leading zero:
				// 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((out[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
