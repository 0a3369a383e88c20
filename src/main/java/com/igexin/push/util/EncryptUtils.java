/*
 * Encrypts with the push core's own key, so CryptoUtils.decrypt(data, CoreState.cryptKey) reads
 * the result back.
 */
package com.igexin.push.util;

import com.igexin.base.core.crypto.CryptoUtils;
import com.igexin.push.core.CoreState;

public class EncryptUtils {

	public static byte[] encrypt(byte[] data) {
		return CryptoUtils.encrypt(data, CoreState.cryptKey);
	}
}
