/*
 * Text helpers of the push core: an MD5 digest in lowercase hex and random letter/digit strings.
 */
package com.igexin.base.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class StringUtils {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Hashes the UTF-8 bytes of text with MD5 into 32 lowercase hex characters; any failure,
	 * including a null text, comes out as IllegalStateException.
	 */
	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking turns the signed byte into 0 to 255, so a byte of -1 prints as "ff";
				// every byte gives two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each character is drawn uniformly from the 62 in CHARS; length 0 gives an empty string, and
	 * a negative length makes the StringBuilder constructor throw.
	 */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
