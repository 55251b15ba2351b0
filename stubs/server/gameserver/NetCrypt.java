package gameserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game's id and key (the same settings the client ships, values/strings_net.xml) and the
 * client's ciphers: ApiCrypter's AES/CBC over Base64, and the params signature.
 */
public final class NetCrypt {
    public static final String GAME_ID = "1001";
    public static final String GAME_KEY = "lkgamekey1001";

    private NetCrypt() {
    }

    /** Lower-case hex MD5, as the client's MD5Util. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What ApiCrypter.decrypt(result, key, iv) turns back into text. */
    public static String encrypt(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The token as AuthUser.refreshToken decrypts it on the device that sent the request. */
    public static String token(GameServer.Request request, String token) {
        String device = request.param("device") == null ? "" : request.param("device");
        return encrypt(token, reversedMd5(GAME_ID + device), reversedMd5(GAME_KEY).substring(12, 28));
    }

    private static String reversedMd5(String text) {
        return new StringBuilder(md5(text)).reverse().toString();
    }
}
