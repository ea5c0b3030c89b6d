package com.calrezo;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.security.MessageDigest;

public class CodecBase {
	/**
	 * BASE64 解码
	 */
	public static byte[] decodeBase64(String key) throws Exception {
		return (new BASE64Decoder()).decodeBuffer(key);
	}

	/**
	 * BASE64 编码
	 */
	public static String encodeBase64(byte[] key) throws Exception {
		return (new BASE64Encoder()).encodeBuffer(key);
	}

	public static final String KEY_SHA = "SHA";
	public static final String KEY_MD5 = "MD5";

	/**
	 * MD5 摘要
	 * 
	 * @param data
	 *            待摘要数据
	 * @return byte[] 消息摘要
	 */
	public static byte[] md5(byte[] data) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance(KEY_MD5);
		md5.update(data);
		return md5.digest();
	}

	/**
	 * SHA 摘要
	 * 
	 * @param data
	 *            待摘要数据
	 * @return byte[] 消息摘要
	 */
	public static byte[] sha(byte[] data) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance(KEY_SHA);
		md5.update(data);
		return md5.digest();
	}
}
