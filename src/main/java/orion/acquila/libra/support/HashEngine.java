package orion.acquila.libra.support;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/* SHA-256 of a stored certificate, compared with its stored hash. */
public class HashEngine {
    public byte[] digest(byte[] data, boolean a1, boolean a2) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
