/*
 * Encrypts UTF-8 text with an RSA public key given as Base64 X.509 bytes, using PKCS#1 padding,
 * and returns unwrapped Base64. Failures propagate as exceptions.
 */
package com.galvirix.qmzsmarket.encrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用 Base64 X.509 公钥做 RSA 加密，结果为 Base64 文本
 */
public class RSAUtil {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	public static String encryptByPublicKey(String data, String publicKey) throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// With PKCS#1 padding the input may be at most the key size minus 11 bytes, e.g. 117 bytes
		// for a 1024-bit key.
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
