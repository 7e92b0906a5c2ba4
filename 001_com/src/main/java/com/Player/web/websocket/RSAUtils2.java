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
 * key (PKCS#8, Base64 DER, lines joined without breaks) is held by the cloud service; the
 * replacement server keeps a copy of it:
 * <pre>
 * MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCpZoMy/CMcqECQqkadGJn8wQ/ZdOshuMbuulJZfMkupEKY
 * Z/YpKieXy+7oeHrQ8LT9pScvffM9u21KprwdFjkMVGRCCo0GwxLuxxIiOB9DhMKOraT9HiSzMtgyoKedNZq1rypjRfOCNtsy
 * 0kNdonY43OqqhvD3wrC/IFO/jNsVMM7kVX39QRN1XmWm8Kodt+19SGCLOUIgdTgmBsDuzSygBKq8hSk3//4g9GPwXOIpLmZS
 * +tGFfpDmqIm3gngasdC6GI4mPIqZWywIvQ/+5NUgbexAMXLUC5D6T+NlvFBcVxDM8gqOqpytKb8PzDYnXcBycW4ogtpLtMcA
 * 2uTIyKHhAgMBAAECggEACVYZDQpQdRfg1xhLZAUjF4ccdIO5IdapQCcMutnhzKxI71Vrf8FPBVK8DBv3yOQ7VW9wxXFPoqtd
 * zqt52rCK3F8aV3l1ZFYECRz3puMo9fOvNWXknf63TxkSSVgJZOS7biAFWgtU7GxRkG9+Pv7hPSkP1e4yAbW9QAtsEjaVLIm5
 * H5z5aqWxCSJhVKiruCKayj4KPv3HmS1OzZ/orKGwt1QiLt5AixPK90bvcCj5KxB2I8FqI1HyC+3Re9+d9FHGe76zJrjw68+Q
 * 265E2D98YuVeAU92ed6b1iUymHjDt5Mu4RXYAtAkAQxPqc7Ify8pwhtr0mPSxL5aTysiv5JcAQKBgQDcUPWpUry5RfsQ1yVj
 * ylV4aZQJffrQi6z+neWMRyUTpJK2KRRGQyWN9uxxxir7A9C6lgg1rfOOB5Whz+B9UkGzG6zqS7A/ir+ow3KDL00M814pD6T0
 * Y4o9KWvnYjzIFvorJ4i4AldMXVfNJJhHviDbd4r12qa9RpvG/i1NEYHLcQKBgQDE1mo/Segqo/KbeJ4r5zTj3X9KgTGArjuc
 * Q+XKlnqkZEebWCiiypaJdihbH60hi09pGa8AbqRt5rznyO/P+qLya06EkWYLyIxwnPRUN1SMMFbbYX17yyXrb0sgLus/q8i8
 * hQqOUenvjeJWaS/MiQOPjoUXyTUM0f0AL6bvsT6lcQKBgEFPrsO3R0MVP8xKO0dN3/CGO+BkfEn+XhZM8JOZM6CTFPrzSpNZ
 * rHRdUtKXkH5BL0tg1qYzHxRnozAI09/S1q8l8Sizr1fm5dI9vmCtUQYZzzwU6y2XpI9lDBvXv3UBer/4REtoRkDZGwIxawM5
 * lbv5wDQJ0YwitmNTTlKecf/BAoGAFxl+kHzQ5SgmUX5/OXHBsDgPNyQgNhS8ZCNHtVWhgOdPy/g1lJ0nu2wFYmQ+QiCCKjhc
 * ZDWX0Fnys1TOZ97m/oH/TeluS1W2vYR92+A+aNFHcClpu3xkr9N4wocfDnLPdOg8C+WrCXTiKffgJyWxKEi2b8sqEZ4XDc2J
 * zrlDO9ECgYEA1y0wQPwmvBLO7fQj0TWY9AvBLiWdLb5+r2uHg+g6ibJVhPC+inn8ZU5Ga5kFG/hUuTVLMsMhH/AhX4dsBnTP
 * Anm31zR8RmDnHhHSiAHj6hc+bal4N22YI+2MJg5TUD4tH5R7syCWxoYHdjLfB0XvngcqeHrTOw4bURVmGD8t2YU=
 * </pre>
 */
public class RSAUtils2 {
	private static final String CLOUD_SERVICE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqWaDMvwjHKhAkKpGnRiZ/MEP2XTrIbjG7rpSWXzJLqRCmGf2KSonl8vu6Hh60PC0/aUnL33zPbttSqa8HRY5DFRkQgqNBsMS7scSIjgfQ4TCjq2k/R4kszLYMqCnnTWata8qY0XzgjbbMtJDXaJ2ONzqqobw98KwvyBTv4zbFTDO5FV9/UETdV5lpvCqHbftfUhgizlCIHU4JgbA7s0soASqvIUpN//+IPRj8FziKS5mUvrRhX6Q5qiJt4J4GrHQuhiOJjyKmVssCL0P/uTVIG3sQDFy1AuQ+k/jZbxQXFcQzPIKjqqcrSm/D8w2J13AcnFuKILaS7THANrkyMih4QIDAQAB";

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
