/*
 * Serves one shared, stateless instance for MD5 and SHA-256 hex digests, the two-step password
 * digest and hex-coded AES. Encryption gives lower-case hex, and decryption takes hex and returns
 * UTF-8 text.
 */
package com.branoro.msmartsdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and ciphers shared by the SDK and the server: text is UTF-8, every digest and cipher
 * text is lower-case hex. AES is AES/ECB/PKCS5Padding with the 16-byte MD5 digest of the key
 * text as key, so any key text works (app key, dataKey). A failing cipher call returns null.
 */
public class EncodeAndDecodeUtils {
	private static final String TAG = "EncodeAndDecodeUtils";
	/**
	 * Holds no state, so the one instance can be shared across threads.
	 */
	private static final EncodeAndDecodeUtils INSTANCE = new EncodeAndDecodeUtils();

	private EncodeAndDecodeUtils() {
	}

	public static EncodeAndDecodeUtils getInstance() {
		return INSTANCE;
	}

	public String encodeMD5(String text) {
		// Always 32 hex characters, because MD5 gives 16 bytes; a null text throws
		// NullPointerException.
		return toHex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
	}

	/** SHA-256. */
	public String encodeSHA(String text) {
		return toHex(digest("SHA-256", text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Password digest: SHA-256 of loginId, the SHA-256 of the text, and the app key. */
	public String esha(String text, String loginId, String appKey) {
		return eshaWithoutEncode(encodeSHA(text), loginId, appKey);
	}

	/** As esha, for a text that is already a digest. */
	public String eshaWithoutEncode(String text, String loginId, String appKey) {
		// Joins the parts in the order loginId, digest, app key. Changing that order gives a
		// different digest that will not match values made the other way.
		return encodeSHA(loginId + text + appKey);
	}

	public String encodeAES(String data, String key) {
		return aes(Cipher.ENCRYPT_MODE, data, key);
	}

	public String decodeAES(String data, String key) {
		return aes(Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * Same as encodeAES; both names produce identical output.
	 */
	public String eaesWithKey(String data, String key) {
		return encodeAES(data, key);
	}

	public String daesWithKey(String data, String key) {
		return decodeAES(data, key);
	}

	private String aes(int mode, String data, String key) {
		try {
			// Creates a new Cipher on each call, because Cipher instances hold state and cannot be
			// shared between threads.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// An MD5 digest is always 16 bytes, so the key is always AES-128, whatever the length
			// of the key text.
			byte[] keyBytes = digest("MD5", key.getBytes(StandardCharsets.UTF_8));
			cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
			if (mode == Cipher.ENCRYPT_MODE) {
				// Cipher text is the hex of the padded blocks: 5 bytes of data pad to one 16-byte
				// block, which gives 32 hex characters.
				return toHex(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
			}
			// Decryption expects the hex that encodeAES produces. Odd-length or non-hex input, a
			// wrong key (bad padding) or null data all end in the catch below.
			return new String(cipher.doFinal(fromHex(data)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			LogUtils.e(TAG, "aes failed : " + e);
			// Callers must check for null, because every cipher or hex failure returns null and is
			// only logged.
			return null;
		}
	}

	private static byte[] digest(String algorithm, byte[] input) {
		try {
			return MessageDigest.getInstance(algorithm).digest(input);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and SHA-256, so this path is not expected at
			// runtime.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The & 0xF drops the sign extension from the shift: byte -1 (0xFF) gives nibbles 15
			// and 15, which is "ff". Character.forDigit gives lower-case letters.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		// An odd length throws here and reaches aes's catch, so decodeAES("abc", k) returns null.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Each pair is read as 0 to 255 and then cast: "ff" gives 255, stored as byte -1.
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}
}
