/*
 * Computes an HMAC-SHA256 digest over the challenge followed by the text, keyed by the UTF-8 bytes
 * of key, and returns it as lowercase hex.
 */
package com.valletro.android;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
	private CryptoUtil() {
	}

	/** The answer to a server challenge: HmacSHA256 keyed by key over challenge + text, in hex. */
	public static String encrypt(String text, String key, String challenge) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal((challenge + text).getBytes(StandardCharsets.UTF_8))) {
				// Each byte becomes exactly two hex digits, so the 32-byte MAC yields 64
				// characters; %02x pads 0x0a to 0a.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			// Wraps the checked GeneralSecurityException as unchecked, so callers need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}
}
