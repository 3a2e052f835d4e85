package com.lanvelix.baizhuang.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text.
 */
public class MD5Util {

	private static final char[] HEX_UPPER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F' };

	/*
	 * 32位大写MD5，用于密码
	 */
	public static String MD5(String s) {
		byte[] md = digest(s);
		if (md == null) {
			return null;
		}
		char[] str = new char[md.length * 2];
		int k = 0;
		for (int i = 0; i < md.length; i++) {
			byte b = md[i];
			str[k++] = HEX_UPPER[b >>> 4 & 0xf];
			str[k++] = HEX_UPPER[b & 0xf];
		}
		return new String(str);
	}

	/*
	 * 32位小写MD5
	 */
	public static String md532(String s) {
		String upper = MD5(s);
		return upper == null ? null : upper.toLowerCase();
	}

	private static byte[] digest(String s) {
		if (s == null) {
			return null;
		}
		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(s.getBytes("UTF-8"));
			return mdInst.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
