/*
 * Encrypts and decrypts strings with AES in ECB mode and PKCS5 padding, carrying ciphertext as
 * uppercase hex. generateKey wraps the bytes of APP_KEY as an AES key. encryptMsg encrypts UTF-8
 * bytes and hex-encodes them through toHex and appendHex, and decryptMsg reverses this through
 * toByte. A string survives the round trip only when both calls get the same key.
 */
package com.bellera.app.top.business.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    public static final String ALIAS = "IPOSGoIsrael";
    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    public static final String SHA_256 = "SHA-256";
    public static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String APP_KEY = "PLACEHOLDER_KEY_";
    private static final String HEX = "0123456789ABCDEF";

    /**
     * A new key spec is built on each call; AES accepts it only if its byte count is 16, 24 or 32.
     */
    public SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Build a 128-bit AES key from the app key bytes
        return new SecretKeySpec(APP_KEY.getBytes(), "AES");
    }

    public String encryptMsg(String message, SecretKey secret)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        // Padding always adds bytes up to the next 16-byte block: a 5-byte message gives 16 bytes
        // and a 16-byte one gives 32, that is 32 or 64 hex characters.
        byte[] cipherText = cipher.doFinal(message.getBytes("UTF-8"));
        final String hexText = toHex(cipherText);
        return hexText;
    }

    public String decryptMsg(String cipherText, SecretKey secret)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        cipherText = new String(cipher.doFinal(toByte(cipherText)), "UTF-8");
        return cipherText;
    }

    /*****
     * convert hex data to bytes
     */
    private byte[] toByte(String hex) {
        // Each pair of hex digits makes one byte, so an odd trailing digit is dropped ("0A1" gives
        // one byte). "FF" parses to 255, which byteValue wraps to -1, and non-hex text throws
        // NumberFormatException.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return result;
    }

    /*****
     * convert byte to hex code
     */
    private String toHex(byte buf[]) {
        // A null buffer yields an empty string; otherwise the output is exactly twice the byte
        // count.
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    /*****
     * append a byte as two hex digits
     */
    private static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift keeps a negative byte's sign bits out of the index: -1 gives 15
        // and 15, so "FF", while 0x3C gives "3C".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
