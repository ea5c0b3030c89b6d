/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text using the encoders inherited from CodecBase. Both methods return null
 * instead of throwing when a step fails.
 */
package com.calrezo;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher extends CodecBase {
	/**
	 * Copies at most 16 bytes of the key's default-charset encoding into a zero-filled 16-byte
	 * array. For example, "abc" gives 3 key bytes followed by 13 zeros, and a longer key is cut at
	 * 16 bytes.
	 */
	public static SecretKeySpec makeKey(String key) throws Exception {
		byte[] bt1 = key.getBytes();
		byte[] bt2 = new byte[16];
		for (int i = 0; i < bt1.length && i < bt2.length; i++) {
			bt2[i] = bt1[i];
		}
		SecretKeySpec skeySpec = new SecretKeySpec(bt2, "AES");
		return skeySpec;
	}

	/**
	 * 加密
	 */
	public static String encrypt(String passwd, String data) {
		String ret = null;
		if (passwd == null || passwd.length() != 16) {
			return ret;
		}
		try {
			SecretKeySpec skeySpec = makeKey(passwd);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(data.getBytes());
			ret = CodecBase.encodeBase64(encrypted);// 此处使用BASE64做转码。
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 解密
	 */
	public static String decrypt(String password, String data) {
		String ret = null;

		try {
			byte[] bt = CodecBase.decodeBase64(data);
			// The password bytes are used directly as the key here. Their length must be a valid
			// AES key size (16, 24 or 32 bytes), or init throws and the method returns null.
			SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(),
					"AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec); // 初始化
			byte[] original = cipher.doFinal(bt);
			ret = new String(original, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
