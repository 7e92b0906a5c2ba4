/*
 * Static RSA helpers whose only state is three constant keys. Each public method picks a key,
 * parses it from Base64 DER, and passes it to the shared encrypt or decrypt routine. Keys are
 * parsed fresh on every call. Every failure, from parsing to padding, reaches the caller as a
 * checked Exception. Text must be decrypted with the key half that matches the one used to encrypt
 * it.
 */
package com.Player.web.websocket;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA encryption of the locally stored device list and of the HTTP bodies.
 * <p>
 * Format of every method: RSA/ECB/PKCS1Padding (PKCS#1 v1.5) over the UTF-8 bytes of the text,
 * cut into blocks of (key bytes - 11) bytes (245 for the 2048-bit keys here); the cipher blocks
 * (key bytes each, 256) are joined and the whole is Base64 (standard alphabet, no line breaks).
 * Decryption Base64-decodes, cuts into 256-byte blocks, decrypts each and joins the UTF-8 text.
 * Keys are Base64 DER: public keys X.509 SubjectPublicKeyInfo, private keys PKCS#8.
 * <ul>
 * <li>Local data (localDataEncryptWithRSA / localDataDecryptWithRSA): a key pair of the client,
 * {@link #LOCAL_PUBLIC_KEY} encrypts and {@link #LOCAL_PRIVATE_KEY} decrypts.</li>
 * <li>localDataEncryptWithRSA(data, publicKey): encrypts with the given public key; the holder
 * of the matching private key decrypts.</li>
 * <li>Network (NetDataEncryptWithRSA / NetDataDecryptWithRSA): the client holds only the
 * server's public key {@link #NET_PUBLIC_KEY}. A request body is encrypted with it, so the server
 * decrypts it with its private key (an encrypted body is Base64 text, not JSON; its header then
 * carries "m":2). The server encrypts its reply with the same private key (PKCS#1 v1.5 type-1
 * padding, i.e. Cipher "RSA/ECB/PKCS1Padding" in ENCRYPT_MODE with the private key), in the same
 * block and Base64 format, and the client decrypts it with the public key.</li>
 * </ul>
 */
public class RSAUtils {
	/**
	 * ECB here only means that each RSA block is handled on its own. The loops below do the
	 * blocking, because one doFinal call takes at most one block.
	 */
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * Also the default key of the one-argument localDataEncryptWithRSA.
	 */
	private static final String LOCAL_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxNh3Zzes85xaI8G2B1+msa/uACXBMiyr4SgXQXNRbbdo4farNzGI7aXEAGsQAfWtRsFjTZ0A76cbLvYxE61M65xZiJm7FcdpO650pAR1awM7cmysM7H1HD5br+PV1iXG6h1Wu3UpXmTEJEDRM6uLLope45wBNS7QdPj/V1OrJAAdHrodlovUa43ifx6XsraZ2KCBEhkKKx5UGihriC9fv2kAjBYOlzNt2/9RKan3zkMSUWmlFC6s/zuwuasC0VExUyPcPSKd3UwlP8SXnFyd9SAfEmf3RLky6uh/wOvAlrdRxfuTGuZlbj32PJJ/RnfoFzBTqYJT7T5lx4u+2aEWLwIDAQAB";

	/**
	 * Read only by localDataDecryptWithRSA.
	 */
	private static final String LOCAL_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDE2HdnN6zznFojwbYHX6axr+4AJcEyLObrLTfPx9Atw0ri9re1CNuhnkJEexRR5g5LhBEMeIFhovsm5oXEtOdogIxVnffLj3z5fbFvOIVaAqrceEaxylPuBmtt60PLApqfQRd2fPthQORyJDFlz2ouya9khKC3VqW5+W4MB4ujWR3loc2Rw8GoskC/RxolzifQzZFJORivXkHgFOyVF5+/dJWAMg5CZ74e/1FtyzwOBoDEvaJEDxa/K6S1kiCWBDZAW9g3Oj0lEXZ/tDazMR38TN2ZS/kCxOTn4L/Z54DJr3PL+3Hm5qBjQsN4bj3Fd+qATQHpjvGfWlAWj29NdZWeWjAXOISAlgBUK4h3gbCsrI4MbWV6/1y+ln6ChVFTN8PHk0y3/2UB4tSB7CBuO4j1D3RNTVDf6H+HiafQJ9fj4f4lZvsD6mSwnnfXLpqNnUpDIM7dCgqvoTdmD9aepI/1nvROwsvUvabG971LHzyCTI4o6/9IrRqWq18l37VBW9Ag8r38m0RgvYOvIIIbdMrpuacOrjHcW1fkhe7SwFFTVxfr2Fxb2IICGe2fGuvQ7IRkvuTN80lOSw6vXFKgTalvv+n90duEZNOfYhqLILZInlE7kcRfsS4e94MsYIcnxJBQ5A+NSYABE4Qq+MBOqaTunIeQO9+s3pgjIycsTSpRXk9oCvjX+ckREIUQlUFv8yuQio5cUeXy8o3JAhDfq5sJvAUFTbsMKIydbZlp09txpb3QSXiqXY4iO/X9a+bsHHjY3BBcDfjELfnCAQ0jgtCgvEKpEIvVibzFs6ML0PWbLs7t8Wbjko/RXHYJVmAJmxS7XFiPFhdxsNLlRwZh4lu2nBhKweBGC1sqXXge4oOUjFBgHrW7QJBH1mYr1of1/gouT1BP286KTfZZKYWsyM4Deau1f4FtcBUu9TXF0+fR6wloSZ9sDJ+h7hbJhZwa9nvOW5xjujD/Yfj5R44jesgpfvi/p7xXTjKJo8RvFbaRRt29N/wFzC1vAMZqpezjy99B5A1oQHm15JQEiDfEr+vrnQZShXW0abTwXMznWh8LfcR4E7hZJwqwoQap0H6R9o2rsSN2BUw2LJRj/pRPKJ69UF2xkyG4CAunWHJ36n3YkEf4Asbw4EiHmjEVpzh/2+O0rnTlr8ASC5vof0ylNmo/eGVpyp0pa4PeMMhgPheRctcnrEJXQjSCXTvBNnFmO+4PiS39TqIOdJbZJldkuNu1UnUpLJQiRP6rMANxQaRndwb7MkogOzIMDUzrZUPOAEBKIWs/2ZIpchvbxN1orQZR7nuwQoKiak7YuB4XFUvQ02Bq9QukvuwTtkBbPgfJl+aHGXz92u+vUGOf6QAQbgHq/hNCDFpoFuqD6j/P5manoVho0CKE/+tSHmSTK3v8gdbn51BJ5kdEKsApVJTwqj/zE4lPIfydKPh/J+cLwxp4tuPeSeqT0wHtlr/PJehjRqthynisakGWKD/ArOn2hRNqXtRMZU/UV2zmOxSTTTaenKudnkeaTrmWe6o07tlAN5cH7le/8wRDjlIOZbIlapmXDcwFfX++g+oYcwY=";

	/**
	 * Used in both directions of network traffic: to encrypt requests and to decrypt replies.
	 */
	private static final String NET_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzAh05SN4h1AmfwERoFIXTj04JKcps3HBzZT3A5egJE464Nw2EEVB3PSO/gYTZ4M53/e/YJ6dHiD3tVNIiXINMHDJ5JpQBao1hiYgrcEuLcR7uANAhw3DMZT/RQGzp5S76VERjp4HeghJxTHb3vF54qhFamzOPLSFpbv7cUc2UQNwKO2zbNU4gZlZL6b5lSMwyr6aiDS4x/oJ64NrCgOKdZVa0ntp7rprysHAvbgqtbTynwvc1rAduv+Thw9A/Q13PSFDEp+f0p2AQxbHV3rtXt+0fJIBJ53Z0DPiG2BFqXbsoWhcUhRAN7yfkycjJofn+c7434ruqAwSxEkyHbpkowIDAQAB";

	public static String localDataEncryptWithRSA(String data) throws Exception {
		return localDataEncryptWithRSA(data, LOCAL_PUBLIC_KEY);
	}

	/**
	 * publicKey must be Base64 X.509 DER text. RSAUtils2 passes its resolved key through this
	 * method.
	 */
	public static String localDataEncryptWithRSA(String data, String publicKey) throws Exception {
		return encrypt(data, publicKey(publicKey));
	}

	/**
	 * Unlike the public-key paths, this builds a PKCS#8 private key inline. Text encrypted under
	 * any other key typically fails inside doFinal with a padding exception.
	 */
	public static String localDataDecryptWithRSA(String data) throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return decrypt(data, keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(LOCAL_PRIVATE_KEY))));
	}

	public static String NetDataEncryptWithRSA(String data) throws Exception {
		return encrypt(data, publicKey(NET_PUBLIC_KEY));
	}

	/**
	 * Same transformation as NetDataEncryptWithRSA; only the cipher mode differs, and the same
	 * public key is used in both directions.
	 */
	public static String NetDataDecryptWithRSA(String data) throws Exception {
		return decrypt(data, publicKey(NET_PUBLIC_KEY));
	}

	/**
	 * Throws if the text is not Base64 or is not an RSA SubjectPublicKeyInfo. The RSAKey casts in
	 * encrypt and decrypt rely on the RSA key factory returning an RSA key.
	 */
	private static Key publicKey(String key) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
	}

	private static String encrypt(String data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] plain = data.getBytes(StandardCharsets.UTF_8);
		// The block size comes from the modulus. A 2048-bit key gives (2048+7)/8 = 256 bytes;
		// minus 11 bytes of PKCS#1 padding, that leaves 245 plain bytes per block.
		int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8 - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Example: 500 UTF-8 bytes make blocks of 245, 245 and 10 bytes, giving 3 × 256 = 768
		// cipher bytes. Empty data runs the loop zero times and yields an empty Base64 text.
		for (int offset = 0; offset < plain.length; offset += block) {
			// doFinal resets the cipher after each call, so one Cipher instance serves every
			// block.
			out.write(cipher.doFinal(plain, offset, Math.min(block, plain.length - offset)));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static String decrypt(String data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// trim removes surrounding whitespace such as a trailing newline. getDecoder is the basic
		// decoder, so a line break inside the text makes decode throw IllegalArgumentException.
		byte[] encrypted = Base64.getDecoder().decode(data.trim());
		// Here the block is the full modulus length with no padding allowance: 256 bytes for a
		// 2048-bit key.
		int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		// A truncated or extended ciphertext, for example 300 bytes against 256-byte blocks, is
		// rejected before any block is decrypted.
		if (encrypted.length % block != 0) {
			throw new IllegalArgumentException("not a whole number of RSA blocks");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < encrypted.length; offset += block) {
			out.write(cipher.doFinal(encrypted, offset, block));
		}
		// The plain blocks are joined before decoding, so a character split across two blocks is
		// rebuilt.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
