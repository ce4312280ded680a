/*
 * Triple-DES in ECB mode with PKCS5 padding. Encryption Base64-encodes the cipher output without
 * line breaks; decryption Base64-decodes its input before deciphering and reads the result as
 * UTF-8.
 */
package com.galvirix.qmzsmarket.encrypt;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加解密，密文以 Base64 文本传输；出错时返回 null
 */
public class Des3 {
	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	public static String encryptMode(byte[] key, byte[] src) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(src);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decryptMode(byte[] key, byte[] src) {
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(src, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key is cut or zero-padded to 24 bytes, so a 16-byte key gets 8 zero bytes appended.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 24), ALGORITHM));
		return cipher;
	}
}
