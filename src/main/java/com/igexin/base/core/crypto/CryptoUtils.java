/*
 * AES (CBC, PKCS5 padding) with a 128-bit key taken from the SHA-256 of the key text; a random IV
 * leads every encrypted block. decrypt(encrypt(data, key), key) gives data back. Failures throw
 * IllegalStateException.
 */
package com.igexin.base.core.crypto;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static byte[] encrypt(byte[] data, String key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return out;
		} catch (Exception e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	public static byte[] decrypt(byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(data, 0, IV_LENGTH));
			return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (Exception e) {
			throw new IllegalStateException("decrypt failed", e);
		}
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes("UTF-8"));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
