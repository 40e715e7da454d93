/*
 * Computes a SHA-256 digest of UTF-8 text and reports its first 16 bytes as 32 lowercase hex
 * characters through a HashingListener. Text that Utils.checkStringValue rejects, or an exception
 * before hashing completes, is reported as failure instead.
 */
package com.bellera.app.top.business.crypto;

import com.bellera.app.top.utility.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashingGenerator {
    public void generateSHA256Hash(
            String data,
            HashingListener hashingListener
    ) {
        // This flag is set only after all 16 bytes are formatted. It keeps the finally block from
        // reporting a partial hash, and keeps the catch from reporting failure after a success
        // callback has thrown.
        boolean hashed = false;
        try {
            if (Utils.checkStringValue(data)) {
                StringBuilder hexString = new StringBuilder();
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] hash = digest.digest(
                            data.getBytes(StandardCharsets.UTF_8)
                    );
                    // Keeps bytes 0 to 15 of the 32-byte digest, which halves the hex output to 32
                    // characters.
                    byte[] truncatedHash = new byte[16];
                    System.arraycopy(hash, 0, truncatedHash, 0, 16);
                    for (int i = 0; i < 16; i++) {
                        // %02x on a byte prints its unsigned value in two digits: 0x05 gives "05"
                        // and -1 gives "ff".
                        String hex = String.format("%02x", truncatedHash[i]);
                        hexString.append(hex);
                    }
                    hashed = true;
                } finally {
                    if (hashed) {
                        hashingListener.onHashGenerated(hexString.toString());
                    }
                }
            } else {
                hashingListener.onHashGenerateFailed();
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            if (!hashed) {
                hashingListener.onHashGenerateFailed();
            }
        }
    }
}
