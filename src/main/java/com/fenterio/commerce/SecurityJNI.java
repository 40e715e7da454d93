package com.fenterio.commerce;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of values held only in memory. The key is derived from the salt (which carries the
 * device id); each ciphertext starts with its own random IV.
 */
class SecurityJNI {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    byte[] encryptForTransient(byte[] cleartext, byte[] salt) throws SecurityException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(salt), new GCMParameterSpec(TAG_BITS, iv));
            byte[] body = cipher.doFinal(cleartext);
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, result, IV_LENGTH, body.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new SecurityException("encryption failed");
        }
    }

    byte[] decryptForTransient(byte[] ciphertext, byte[] salt) throws SecurityException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(salt), new GCMParameterSpec(TAG_BITS, ciphertext, 0, IV_LENGTH));
            return cipher.doFinal(ciphertext, IV_LENGTH, ciphertext.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new SecurityException("decryption failed");
        }
    }

    private static SecretKeySpec key(byte[] salt) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(salt);
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
