/*
 * Generates 1024-bit RSA key pairs, exports them as Base64, and encrypts or decrypts byte arrays
 * with either key using RSA/ECB/PKCS1Padding. Each cipher method takes its key as a Base64 string,
 * decodes it into a PKCS#8 (private) or X.509 (public) spec, rebuilds the key through a KeyFactory
 * and runs a single doFinal. As a result, a string from getPublicKeyBase64 or getPrivateKeyBase64
 * can be passed straight back in. runSelfTest chains public-key encryption, an AES round trip and
 * private-key decryption, and logs each result.
 */
package com.calrezo;

import android.content.Context;

import com.calrezo.tools.Logger;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaCipher extends CodecBase {
	
	public static final String RSA_ALGORITHM = "RSA";
	public static final String SIGNATURE_ALGORITHM = "MD5withRSA";
	public static final String PUBLIC_KEY_NAME = "RSAPublicKey";
	public static final String PRIVATE_KEY_NAME = "RSAPrivateKey";
	
	private static final String LOG_TAG = "HJRSA";
	
	/**
	 * The map holds exactly the two keys, stored under PUBLIC_KEY_NAME and PRIVATE_KEY_NAME. The
	 * Base64 getters below read those same names.
	 */
	public static Map<String, Object> generateKeys() throws Exception {
		// 实例化密钥生成器
		KeyPairGenerator keyPairGenerator = KeyPairGenerator
				.getInstance(RsaCipher.RSA_ALGORITHM);
		// 初始化密钥生成器，密钥大小为1024位
		keyPairGenerator.initialize(1024);
		// 生成密钥对
		KeyPair keyPair = keyPairGenerator.generateKeyPair();
		// 得到公钥
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		// 得到私钥
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
		// 用一个Map把密钥封装起来
		Map<String, Object> map = new HashMap<String, Object>(2);
		map.put(RsaCipher.PUBLIC_KEY_NAME, publicKey);
		map.put(RsaCipher.PRIVATE_KEY_NAME, privateKey);
		return map;
	}

	/**
	 * An RSA public key encodes to X.509 bytes, which is the form encryptByPublicKey and
	 * decryptByPublicKey parse. A map without this entry gives a NullPointerException.
	 */
	public static String getPublicKeyBase64(Map<String, Object> keyMap)
			throws Exception {
		// 得到密钥对象
		Key key = (Key) keyMap.get(RsaCipher.PUBLIC_KEY_NAME);
		return RsaCipher.encodeBase64(key.getEncoded());
	}

	/**
	 * An RSA private key encodes to PKCS#8 bytes, which is the form the private-key methods parse.
	 */
	public static String getPrivateKeyBase64(Map<String, Object> keyMap)
			throws Exception {
		// 得到密钥对象
		Key key = (Key) keyMap.get(RsaCipher.PRIVATE_KEY_NAME);
		return RsaCipher.encodeBase64(key.getEncoded());
	}

	/**
	 * 
	 * 私钥加密过程
	 * 
	 * @param key
	 *            BASE64编码的私钥
	 */
	public static byte[] encryptByPrivateKey(byte[] data, String key)
			throws Exception {
		// 对密钥解码
		byte[] keyBytes = RsaCipher.decodeBase64(key);
		// 取得私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory
				.getInstance(RsaCipher.RSA_ALGORITHM);
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		// Cipher负责完成加密或解密工作，基于RSA
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// 根据密码类型，初始化加密或解密工作
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		// PKCS#1 padding fits the whole input into one block, so data can be at most the modulus
		// size minus 11 bytes. For example, a 1024-bit key (128 bytes) takes up to 117 bytes, and
		// longer input throws.
		return cipher.doFinal(data);
	}

	/**
	 * 
	 * 私钥解密过程
	 * 
	 * @param key
	 *            BASE64编码的私钥
	 */
	public static byte[] decryptByPrivateKey(byte[] data, String key)
			throws Exception {
		// 对密钥解码
		byte[] keyBytes = RsaCipher.decodeBase64(key);
		// 取得私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		// The key factory is requested from the provider registered as "BC". If no such provider
		// is installed, getInstance throws and the exception reaches the caller.
		KeyFactory keyFactory = KeyFactory.getInstance(RsaCipher.RSA_ALGORITHM,"BC");
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		// Cipher负责完成加密或解密工作，基于RSA
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// 根据密码类型，初始化加密或解密工作
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// The input must be one whole ciphertext block the size of the modulus, for example 128
		// bytes for a 1024-bit key.
		return cipher.doFinal(data);
	}

	/**
	 * 
	 * 公钥加密过程
	 * 
	 * @param key
	 *            BASE64编码的公钥
	 */
	public static byte[] encryptByPublicKey(byte[] data, String key)
			throws Exception {
		// 对公钥解码
		byte[] keyBytes = RsaCipher.decodeBase64(key);
		// 取得公钥
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory
				.getInstance(RsaCipher.RSA_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		// 对数据加密
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// 根据密码类型，初始化加密或解密工作
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}

	/**
	 * 
	 * 公钥解密过程
	 * 
	 * @param key
	 *            BASE64编码的公钥
	 */
	public static byte[] decryptByPublicKey(byte[] data, String key)
			throws Exception {
		// 对公钥解码
		byte[] keyBytes = RsaCipher.decodeBase64(key);
		// 取得公钥
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(RsaCipher.RSA_ALGORITHM,"BC");
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		// 对数据解密
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// 根据密码类型，初始化加密或解密工作
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
	
	// 用固定的测试数据检查RSA与AES的加解密并输出日志
	public static void runSelfTest(Context ctx) {
		// This is nine ASCII bytes, which fits inside a single PKCS#1 block.
		String input = "{key:123}";
		// This must decode to an X.509-encoded RSA public key. Otherwise generatePublic throws and
		// data stays null.
		String encPass = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1DEADMjkBqChDenWQ1rISBiPo2BVZSWXzjDPIBzstrtsVjEl9E5mxs3LLiwS6vt/bYQLdlzxbUuKkadE2De2qqmZ0I240deh1r1i/FZNuGoRGNq7f4+TZsSxy/oU67GopAw94Wbx+17WuD0o6XFvLztcwBosCOyY0T4y7JX5xvH1/PDYlI9vLwrMJ8gupeNQ3p9PRoyxOBQn5GRvHg0an/KIP9eIjupBF3u5yi5rChTkSVERCZL18Aq4t/gje+cY1hluGNM3QJOBuI+TSexi+HaGi7UO4zBa0ByQSM3U0tf4KhZshLV482iwheDCXD9TX41p/6lDzKz85vrqpjhU2QIDAQAB";
		// 对数据加密
		byte[] data = null;
		try {
			data = RsaCipher.encryptByPublicKey(input.getBytes(), encPass);
			// The key is exactly 16 ASCII characters, so it passes encrypt's length check and also
			// gives decrypt a valid 16-byte key.
			String key = "1234567890123456";
			// The AES round trip shares the RSA try block, so it is skipped if encryptByPublicKey
			// throws. AesCipher returns null rather than throwing, so the logged values may be
			// null.
			String aesEncrypt = AesCipher.encrypt(key, input);
			Logger.log(LOG_TAG,aesEncrypt);
			String aesDecrypt = AesCipher.decrypt(key,aesEncrypt);
			Logger.log(LOG_TAG,aesDecrypt);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(LOG_TAG,"encryptByPublicKey=" + e.getMessage());
		}
		// Private-key decryption is attempted only when RSA encryption produced ciphertext.
		if (data == null) {
			Logger.log(LOG_TAG,"datanull");
		} else {
			// The ciphertext is turned into text only for the log. The byte array, not this
			// string, is what gets decrypted.
			String tempstr = new String(data);
			Logger.log(LOG_TAG,"加密结果:" + tempstr);

			// This must decode from Base64 to a PKCS#8 private key paired with encPass for the
			// round trip to succeed. Any failure leaves data1 null.
			String privateKeyStr = "YOUR_RSA_PRIVATE_KEY";
			byte[] data1 = null;
			try {
				data1 = RsaCipher.decryptByPrivateKey(data, privateKeyStr);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(LOG_TAG,"decryptByPrivateKey" + e.getMessage());
			}

			if (data1 == null) {
				Logger.log(LOG_TAG,"data1null");
			} else {
				tempstr = new String(data1);
				Logger.log(LOG_TAG,"解密结果:" + tempstr);
			}

		}
	}
}
