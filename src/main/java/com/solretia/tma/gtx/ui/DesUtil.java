package com.solretia.tma.gtx.ui;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {
	/*
	 * 密钥 
	 */
	public final static String KEY = "YOUR_DES_KEY";

	// 加密
	public static String DesEncoding(String plainText) throws Exception {

		DESKeySpec desKeySpec = new DESKeySpec(KEY.getBytes());

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("des");

		SecretKey key = keyFactory.generateSecret(desKeySpec); // javax.crypto内容

		Cipher c1 = Cipher.getInstance("des"); // 同上

		c1.init(Cipher.ENCRYPT_MODE, key, new SecureRandom()); // 同上

		byte[] cipherText = c1.doFinal(plainText.getBytes()); // 同上

		BigInteger n = new BigInteger(cipherText);

		String s = n.toString(16); // 转为16进制

		return s;
	}

	// 解密

	public static String DesDecoding(String cipherText) throws Exception {

		 DESKeySpec desKeySpec = new DESKeySpec(KEY.getBytes());

		 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("des");
	
		 SecretKey key = keyFactory.generateSecret(desKeySpec); // javax.crypto内容
	
		 BigInteger n = new BigInteger(cipherText, 16);
	
		 byte[] encoded = n.toByteArray();
	
		 Cipher c1 = Cipher.getInstance("des");
	
		 c1.init(Cipher.DECRYPT_MODE, key, new SecureRandom());
	
		 byte[] clearText = c1.doFinal(encoded);
	
		 return new String(clearText);
	}
}
