package com.rentavo.m1.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher for secrets in the config ($(M1PWD:...)) and for encrypted log display:
 * AES with a key derived (SHA-256) from the system property m1.crypto.key, Base64 text.
 * "java com.rentavo.m1.util.Crypto <plain>" prints the value to put in $(M1PWD:...).
 */
public class Crypto {
	private SecretKeySpec key;

	public void init() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(System.getProperty("m1.crypto.key", "m1.crypto.key").getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(digest, 0, 16, "AES");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String encryptData(String plain) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null when the text was not made by encryptData with the same key.
	 */
	public String decryptData(String encrypted) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			return new String(c.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			System.out.println("decryptData 실패: " + e);
			return null;
		}
	}

	public static void main(String[] args) {
		Crypto crypto = new Crypto();
		crypto.init();
		System.out.println(crypto.encryptData(args[0]));
	}
}
