// Part of the replacement server standing in for the vendor's account-and-device cloud, which
// cannot be had here. Reads the cloud token the client builds for the cloud services.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Call.fail;

/**
 * The cloud token: the text {@code custom_flag \r\n user_id \r\n client_type \r\n client_id \r\n
 * unix_seconds}, encrypted by the client (PROTOCOL.md §1.5). The cloud file functions 20001-20003
 * carry it in {@code b.s}, RSA-encrypted with the cloud service's public key (the client's
 * RSAUtils2 / RSAUtils format); the cloud-v2 passthrough carries it in {@code h.acc_token},
 * AES-encrypted (the client's AesEncryptionUtil.encryptCloudData). This server cannot depend on
 * the client, so it keeps its own copy of the keys documented there.
 */
final class CloudToken {
    /** Private half of the client's built-in "GetCloudServiceDataRsaPublicKey" (RSAUtils2). */
    private static final String CLOUD_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCpZoMy/CMcqECQqkadGJn8wQ/ZdOshuMbuulJZfMkupEKYZ/YpKieXy+7oeHrQ8LT9pScvffM9u21KprwdFjkMVGRCCo0GwxLuxxIiOB9DhMKOraT9HiSzMtgyoKedNZq1rypjRfOCNtsy0kNdonY43OqqhvD3wrC/IFO/jNsVMM7kVX39QRN1XmWm8Kodt+19SGCLOUIgdTgmBsDuzSygBKq8hSk3//4g9GPwXOIpLmZS+tGFfpDmqIm3gngasdC6GI4mPIqZWywIvQ/+5NUgbexAMXLUC5D6T+NlvFBcVxDM8gqOqpytKb8PzDYnXcBycW4ogtpLtMcA2uTIyKHhAgMBAAECggEACVYZDQpQdRfg1xhLZAUjF4ccdIO5IdapQCcMutnhzKxI71Vrf8FPBVK8DBv3yOQ7VW9wxXFPoqtdzqt52rCK3F8aV3l1ZFYECRz3puMo9fOvNWXknf63TxkSSVgJZOS7biAFWgtU7GxRkG9+Pv7hPSkP1e4yAbW9QAtsEjaVLIm5H5z5aqWxCSJhVKiruCKayj4KPv3HmS1OzZ/orKGwt1QiLt5AixPK90bvcCj5KxB2I8FqI1HyC+3Re9+d9FHGe76zJrjw68+Q265E2D98YuVeAU92ed6b1iUymHjDt5Mu4RXYAtAkAQxPqc7Ify8pwhtr0mPSxL5aTysiv5JcAQKBgQDcUPWpUry5RfsQ1yVjylV4aZQJffrQi6z+neWMRyUTpJK2KRRGQyWN9uxxxir7A9C6lgg1rfOOB5Whz+B9UkGzG6zqS7A/ir+ow3KDL00M814pD6T0Y4o9KWvnYjzIFvorJ4i4AldMXVfNJJhHviDbd4r12qa9RpvG/i1NEYHLcQKBgQDE1mo/Segqo/KbeJ4r5zTj3X9KgTGArjucQ+XKlnqkZEebWCiiypaJdihbH60hi09pGa8AbqRt5rznyO/P+qLya06EkWYLyIxwnPRUN1SMMFbbYX17yyXrb0sgLus/q8i8hQqOUenvjeJWaS/MiQOPjoUXyTUM0f0AL6bvsT6lcQKBgEFPrsO3R0MVP8xKO0dN3/CGO+BkfEn+XhZM8JOZM6CTFPrzSpNZrHRdUtKXkH5BL0tg1qYzHxRnozAI09/S1q8l8Sizr1fm5dI9vmCtUQYZzzwU6y2XpI9lDBvXv3UBer/4REtoRkDZGwIxawM5lbv5wDQJ0YwitmNTTlKecf/BAoGAFxl+kHzQ5SgmUX5/OXHBsDgPNyQgNhS8ZCNHtVWhgOdPy/g1lJ0nu2wFYmQ+QiCCKjhcZDWX0Fnys1TOZ97m/oH/TeluS1W2vYR92+A+aNFHcClpu3xkr9N4wocfDnLPdOg8C+WrCXTiKffgJyWxKEi2b8sqEZ4XDc2JzrlDO9ECgYEA1y0wQPwmvBLO7fQj0TWY9AvBLiWdLb5+r2uHg+g6ibJVhPC+inn8ZU5Ga5kFG/hUuTVLMsMhH/AhX4dsBnTPAnm31zR8RmDnHhHSiAHj6hc+bal4N22YI+2MJg5TUD4tH5R7syCWxoYHdjLfB0XvngcqeHrTOw4bURVmGD8t2YU=";
    /** The client's AesEncryptionUtil key. */
    private static final String AES_KEY = "f+1skm39FklRvYQHh2ngwg==";
    /** A token is accepted this long after (and before, for clock skew) the time it carries. */
    static final long MAX_AGE_SECONDS = 600;

    private CloudToken() {
    }

    /** The user named by the RSA token of 20001-20003; 405 unless it is readable, fresh and names a user. */
    static String rsaUser(ServerState st, String token) {
        String text;
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(CLOUD_PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encrypted = Base64.getDecoder().decode(token.trim());
            if (encrypted.length == 0 || encrypted.length % 256 != 0) throw fail(405, "unreadable cloud token");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < encrypted.length; offset += 256) {
                out.writeBytes(cipher.doFinal(encrypted, offset, 256));
            }
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw fail(405, "unreadable cloud token");
        }
        return user(st, text);
    }

    /** The user named by the AES token of the cloud-v2 passthrough; 405 as for {@link #rsaUser}. */
    static String aesUser(ServerState st, String token) {
        String text;
        try {
            byte[] all = Base64.getDecoder().decode(token.trim());
            if (all.length <= 16) throw fail(405, "unreadable cloud token");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(AES_KEY), "AES"),
                    new IvParameterSpec(Arrays.copyOf(all, 16)));
            text = new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw fail(405, "unreadable cloud token");
        }
        return user(st, text);
    }

    /** Checks the five fields of a decrypted token and returns its user id. */
    private static String user(ServerState st, String text) {
        String[] fields = text.split("\r\n", -1);
        if (fields.length != 5) throw fail(405, "malformed cloud token");
        long seconds;
        try {
            seconds = Long.parseLong(fields[4].trim());
        } catch (NumberFormatException e) {
            throw fail(405, "malformed cloud token");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > MAX_AGE_SECONDS) throw fail(405, "cloud token expired");
        if (!st.users.containsKey(fields[1])) throw fail(405, "cloud token names no user");
        return fields[1];
    }
}
