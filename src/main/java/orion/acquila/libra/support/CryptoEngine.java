/*
 * Declares the operations a crypto backend offers over byte arrays: key derivation and storage,
 * block and padded encryption, decryption, MAC and signature work, hashing and encoding.
 * RequestEncryptor drives a DefaultCryptoEngine through encryptWithPadding, encrypt, encryptBlock
 * and getKeyInfo. Methods that declare BlockedException or Throwable leave handling of that
 * failure to the caller.
 */
package orion.acquila.libra.support;

public interface CryptoEngine {
    void feedData(byte[] data) throws Throwable;

    byte[] generateRandomBytes(int length);

    byte[] deriveKey(byte[] key, byte[] salt, int length, byte[] info);

    byte[] encryptBlock(int keyIndex, byte[] data) throws Throwable;

    byte[] encrypt(byte[] data) throws BlockedException;

    boolean verifySignature(byte[] part1, byte[] part2, byte[] part3, byte[] part4, byte[] part5,
            byte[] part6, byte[] part7, byte[] part8, byte[] part9, byte[] part10, byte[] part11, String part12, byte[] part13) throws BlockedException;

    String getAlgorithm();

    byte[] signData(int keyIndex, byte[] data, byte[] key) throws BlockedException;

    byte[] decrypt(byte[] data, boolean flag) throws BlockedException;

    String getProvider();

    byte[] hash(byte[] data);

    byte[] generateKey(int length);

    void reset();

    byte[] processBlock(byte[] data, boolean firstFlag, boolean secondFlag) throws BlockedException;

    byte[] computeMac(int keyIndex, byte[] data, byte[] key, byte[] iv, int length);

    boolean verify(byte[] data, byte[] signature, int length) throws Throwable;

    byte[] unwrap(byte[] data);

    void close();

    byte[] encode(byte[] data);

    void setIv(byte[] iv) throws Throwable;

    void setPassphrase(String passphrase) throws Throwable;

    byte[] encryptWithPadding(byte[] data, byte[] key, boolean useStatic);

    void storeKey(byte[] key, byte[] value, int index) throws BlockedException;

    byte[] unwrapKey(int index, byte[] data);

    byte[] deriveSessionKey(int index, byte[] key, byte[] data);

    KeySet getKeyInfo();

    byte[] decode(byte[] aBuff);

    /**
     * No-op unless an implementation overrides it.
     */
    default void clearKeys() {
    }

    /**
     * Unless overridden, returns a new empty array for any index, so callers get zero bytes rather
     * than null.
     */
    default byte[] loadPayload(int a0) {
        return new byte[0];
    }

    /**
     * Like loadPayload, yields an empty array and ignores both arguments by default.
     */
    default byte[] sign(int a0, byte[] a1) {
        return new byte[0];
    }

    /**
     * Discards its argument unless overridden.
     */
    default void storePayload(byte[] a0) {
    }


}
