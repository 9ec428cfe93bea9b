/*
 * Hashes the UTF-8 bytes of text with MD5 and writes each of the 16 digest bytes as two lowercase
 * hex digits, giving 32 characters. Both checked exceptions are rethrown unchecked.
 */
package com.priverix.ecampus.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要：文本的 UTF-8 字节的 MD5，32 位小写十六进制。
 */
public class MD5Util {

	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
