/*
 * Stand-in for the web framework's cryptography: AES from the JDK with a fixed key, the result in
 * URL-safe Base64, so that the same text always gives the same printable key.
 */
package org.opengion.fukurou.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HybsCryptography {
	private static final SecretKeySpec KEY = new SecretKeySpec("an-questionnaire".getBytes(StandardCharsets.US_ASCII), "AES");

	public String encrypt(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String text) {
		return new String(cipher(Cipher.DECRYPT_MODE, Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static byte[] cipher(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, KEY);
			return cipher.doFinal(data);
		}
		catch(GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
