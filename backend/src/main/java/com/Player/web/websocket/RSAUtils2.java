/*
 * A single entry point that resolves which public key to use and then leaves all the cryptography
 * to RSAUtils.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

/**
 * RSA encryption with a public key given directly or by the name of a built-in key. Same block
 * and Base64 format as {@link RSAUtils}: encryptRSAForBase64(keyName, key, data) equals
 * RSAUtils.localDataEncryptWithRSA(data, k), where k is key when it is not empty and otherwise
 * the built-in key named keyName.
 * <p>
 * Built-in keys: "GetCloudServiceDataRsaPublicKey" ({@link #CLOUD_SERVICE_PUBLIC_KEY}), the
 * public key of the cloud service, which decrypts the token with its private key. That private
 * key is held by the cloud service; the replacement server (stubserver.CloudToken) keeps a copy.
 */
public class RSAUtils2 {
	/**
	 * Read only by encryptRSAForBase64, and only when the caller passes no key.
	 */
	private static final String CLOUD_SERVICE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqWaDMvwjHKhAkKpGnRiZ/MEP2XTrIbjG7rpSWXzJLqRCmGf2KSonl8vu6Hh60PC0/aUnL33zPbttSqa8HRY5DFRkQgqNBsMS7scSIjgfQ4TCjq2k/R4kszLYMqCnnTWata8qY0XzgjbbMtJDXaJ2ONzqqobw98KwvyBTv4zbFTDO5FV9/UETdV5lpvCqHbftfUhgizlCIHU4JgbA7s0soASqvIUpN//+IPRj8FziKS5mUvrRhX6Q5qiJt4J4GrHQuhiOJjyKmVssCL0P/uTVIG3sQDFy1AuQ+k/jZbxQXFcQzPIKjqqcrSm/D8w2J13AcnFuKILaS7THANrkyMih4QIDAQAB";

	/**
	 * A non-empty key always wins over keyName. keyName is checked only when key is null or empty,
	 * and any name other than the one built-in name throws IllegalArgumentException before
	 * anything is encrypted.
	 */
	public static String encryptRSAForBase64(String keyName, String key, String data) throws Exception {
		if (TextUtils.isEmpty(key)) {
			if ("GetCloudServiceDataRsaPublicKey".equals(keyName)) {
				key = CLOUD_SERVICE_PUBLIC_KEY;
			} else {
				throw new IllegalArgumentException("no built-in key " + keyName);
			}
		}
		return RSAUtils.localDataEncryptWithRSA(data, key);
	}
}
