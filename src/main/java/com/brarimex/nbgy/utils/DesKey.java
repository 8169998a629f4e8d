/*
 * Turns a Base64 DES ciphertext from the server back into UTF-8 text, and throws every decoding,
 * key or padding failure to the caller.
 */
package com.brarimex.nbgy.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 解密服务端的DES密文: DES/CBC/PKCS5Padding, key and IV the first 8 bytes of the key, text Base64.
 */
public class DesKey {

	public static String decrypt(String text, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// A key shorter than 8 UTF-8 bytes makes DESKeySpec and the IV's 8-byte slice throw; only
		// the first 8 bytes are used.
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}
}
