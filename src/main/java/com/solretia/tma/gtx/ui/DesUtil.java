/*
 * Encrypts text with DES under the fixed KEY and writes the cipher bytes as a signed hexadecimal
 * BigInteger string; DesDecoding reverses that path. Both directions convert text with the
 * platform default charset, so they must run with matching defaults.
 */
package com.solretia.tma.gtx.ui;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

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

		// DESKeySpec uses the first 8 bytes of the key.
		DESKeySpec desKeySpec = new DESKeySpec(KEY.getBytes());

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("des");

		SecretKey key = keyFactory.generateSecret(desKeySpec); // javax.crypto内容

		// Giving "des" with no mode or padding leaves both to the provider's defaults.
		Cipher cipher = Cipher.getInstance("des"); // 同上

		cipher.init(Cipher.ENCRYPT_MODE, key, new SecureRandom()); // 同上

		byte[] cipherText = cipher.doFinal(plainText.getBytes()); // 同上

		// The bytes are read as a signed two's-complement number, so a high first bit gives a
		// minus sign and redundant leading sign bytes drop out of the hex text.
		BigInteger n = new BigInteger(cipherText);

		return n.toString(16); // 转为16进制
	}

	// 解密

	public static String DesDecoding(String cipherText) throws Exception {

		 DESKeySpec desKeySpec = new DESKeySpec(KEY.getBytes());

		 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("des");
	
		 SecretKey key = keyFactory.generateSecret(desKeySpec); // javax.crypto内容
	
		 BigInteger n = new BigInteger(cipherText, 16);
	
		 byte[] encoded = n.toByteArray();
	
		 // 转16进制时丢掉的前导符号字节按符号补回，恢复为8字节分组的整数倍
		 byte[] blocks = new byte[(encoded.length + 7) / 8 * 8];
	
		 // For example, a 16-byte ciphertext that comes back as 15 bytes gives (15 + 7) / 8 * 8 =
		 // 16, so one fill byte, 0 or -1 by the sign, goes in front and the copy below is
		 // right-aligned.
		 Arrays.fill(blocks, (byte) (n.signum() < 0 ? -1 : 0));
	
		 System.arraycopy(encoded, 0, blocks, blocks.length - encoded.length, encoded.length);
	
		 Cipher cipher = Cipher.getInstance("des");
	
		 cipher.init(Cipher.DECRYPT_MODE, key, new SecureRandom());
	
		 // doFinal needs whole 8-byte blocks, which the padding step above restores.
		 byte[] clearText = cipher.doFinal(blocks);
	
		 // Decoded with the default charset, matching getBytes in DesEncoding.
		 return new String(clearText);
	}
}
