package com.Player.web.websocket;

import android.text.TextUtils;

/**
 * RSA encryption with a public key given directly or by the name of a built-in key. Same block
 * and Base64 format as {@link RSAUtils}: encryptRSAForBase64(keyName, key, data) equals
 * RSAUtils.localDataEncryptWithRSA(data, k), where k is key when it is not empty and otherwise
 * the built-in key named keyName.
 * <p>
 * Built-in keys: "GetCloudServiceDataRsaPublicKey" ({@link #CLOUD_SERVICE_PUBLIC_KEY}), the
 * public key of the cloud service, which decrypts the token with its private key.
 */
public class RSAUtils2 {
	private static final String CLOUD_SERVICE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoIW6UmK1lqxfkJEs9UWPEHp6a7JFo1Hf/+aiUvWg4WP2ng3yNMzil7hl2scBJ4OAyyjQYFG1MNDq9IO+EAC/xqRVjT+90IHPKyGw5KUvwiG7uQWoqzPqyL5tNWaYABzefi5UFpwxUCi8wQt+dU5qsF69kk0SrJRYbql3wfz0mFhPtg7rFeaQmBejsKh51DyNcEBExW6MuZ6U7RpuUeQ0dZaO6Tg7DjweXfRDzvRhOne9dDepPq+v795ldkLDOBlIKU+eRyUHhHob9CI6gI0DVfi/sPyHpZCCsfmo75yVqokmWthXtOnodCRBNtycwKFXS3SPc+/FQsuYVdMEWIofLwIDAQAB";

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
