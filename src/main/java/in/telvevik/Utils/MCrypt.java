package in.telvevik.Utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the app's main encrypted envelope ("data1" requests, "data" replies): AES in CBC
 * mode without padding, under the project's own 16-character key. The text is UTF-8, padded with
 * NUL bytes to the 16-byte block size, so {@code new String(decrypt(..)).trim()} gives it back.
 * Cipher text travels as lowercase hex followed by ":" and the 16-character IV.
 */
public class MCrypt {
    public static String iv = "tvkIvA7q2Lm9XwR4";
    private static final String SECRET_KEY = "TvKmainKey2026aQ";

    private final IvParameterSpec ivSpec;
    private final SecretKeySpec keySpec;

    public MCrypt() {
        this(iv, SECRET_KEY);
    }

    protected MCrypt(String ivText, String secretKey) {
        ivSpec = new IvParameterSpec(ivText.getBytes(StandardCharsets.US_ASCII));
        keySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.US_ASCII), "AES");
    }

    /** Encrypts the text under the class's static iv. */
    public byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0) {
            throw new Exception("Empty string");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(padString(text));
    }

    /** Decrypts hex cipher text with the IV given as a 16-character string. */
    public byte[] decrypt(String code, String ivText) throws Exception {
        if (code == null || code.length() == 0) {
            throw new Exception("Empty string");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivText.getBytes(StandardCharsets.US_ASCII)));
        return cipher.doFinal(hexToBytes(code));
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder str = new StringBuilder(data.length * 2);
        for (byte b : data) {
            str.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return str.toString();
    }

    public static byte[] hexToBytes(String str) {
        if (str == null || str.length() < 2) {
            return null;
        }
        int len = str.length() / 2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }

    private static byte[] padString(String source) {
        byte[] text = source.getBytes(StandardCharsets.UTF_8);
        int padLength = (16 - text.length % 16) % 16;
        byte[] padded = new byte[text.length + padLength];
        System.arraycopy(text, 0, padded, 0, text.length);
        return padded;
    }
}
