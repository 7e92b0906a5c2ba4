/*
 * Turns field lists into Base64 tokens. The four public methods only choose the fields and the
 * kind of IV, and the private encrypt joins, encrypts and encodes. The output length follows from
 * the text: 16 IV bytes plus the PKCS5-padded cipher text, then Base64. A 20-byte text pads to 32
 * bytes, which makes 48 bytes in all and 64 Base64 characters.
 */
package com.Player.web.websocket;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the ids and tokens the client sends.
 * <p>
 * Scheme (a server decrypts it the same way for all four methods): the fields are joined with
 * "\r\n" and UTF-8 encoded; that text is encrypted with AES-128/CBC/PKCS5Padding under the key
 * {@link #KEY} (Base64 of 16 bytes); the result is Base64 (standard alphabet, no line breaks) of
 * the 16-byte IV followed by the cipher text. Ids (encryptUser, encryptDevId) take as IV the
 * first 16 bytes of the HMAC-SHA256 of the text under the same key, so the same input always gives the same id; tokens
 * (encryptCloudData, encryptRequestKey) use a random IV.
 */
public class AesEncryptionUtil {
	private static final String KEY = "f+1skm39FklRvYQHh2ngwg==";

	/**
	 * Token of the cloud services: custom_flag, user_id, client_type, client_id, Unix time in
	 * seconds.
	 */
	public static String encryptCloudData(String custom_flag, String user_id, int client_type, String client_id) {
		// The time is in whole seconds, so two tokens made in the same second still differ through
		// their random IVs.
		return encrypt(true, custom_flag, user_id, String.valueOf(client_type), client_id,
				String.valueOf(System.currentTimeMillis() / 1000));
	}

	/**
	 * Id of a device node: custom_flag, client_type, client_id, node_id, umid, ch.
	 */
	public static String encryptDevId(String custom_flag, int client_type, String client_id, String node_id,
			String umid, int ch) {
		// Field order is part of the scheme: swapping node_id and umid gives a different id.
		return encrypt(false, custom_flag, String.valueOf(client_type), client_id, node_id, umid,
				String.valueOf(ch));
	}

	/**
	 * Request key (Rextra.k): ver_api, custom_flag, package_name, ver_sdk, client_type, client_id,
	 * header_v, t, no_login_mode.
	 */
	public static String encryptRequestKey(String ver_api, String custom_flag, String package_name, String ver_sdk,
			int client_type, String client_id, String header_v, String t, String no_login_mode) {
		return encrypt(true, ver_api, custom_flag, package_name, ver_sdk, String.valueOf(client_type),
				client_id, header_v, t, no_login_mode);
	}

	/**
	 * User name of the local (no-login) mode: custom_flag, client_type, client_id.
	 */
	public static String encryptUser(String custom_flag, int client_type, String client_id) {
		return encrypt(false, custom_flag, String.valueOf(client_type), client_id);
	}

	/**
	 * randomIv true takes fresh random bytes for the IV; false derives the IV from the plain text.
	 */
	private static String encrypt(boolean randomIv, String... fields) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				// The separator goes only between fields, so ("a","b") becomes "a\r\nb", 4 bytes,
				// and a single field gets none.
				text.append("\r\n");
			}
			// StringBuilder.append writes a null String as the four characters "null".
			text.append(fields[i]);
		}
		byte[] plain = text.toString().getBytes(StandardCharsets.UTF_8);
		// The same decoded 16 bytes serve as the AES key and the HMAC key.
		byte[] key = Base64.getDecoder().decode(KEY);
		try {
			// 16 bytes is the AES block size, the IV length that CBC requires.
			byte[] iv = new byte[16];
			if (randomIv) {
				// A new SecureRandom on every call gives each token its own IV.
				new SecureRandom().nextBytes(iv);
			} else {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(key, "HmacSHA256"));
				// HMAC-SHA256 gives 32 bytes, and only the first 16 are used.
				System.arraycopy(mac.doFinal(plain), 0, iv, 0, iv.length);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);
			// The IV goes first so the decrypting side can split off the first 16 bytes before
			// decrypting the rest.
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			// AES/CBC/PKCS5Padding and HmacSHA256 are available on every platform.
			throw new IllegalStateException(e);
		}
	}
}
