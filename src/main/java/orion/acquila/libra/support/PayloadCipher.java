package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class PayloadCipher {
    public byte[] deriveSessionKey(int a0, byte[] a1, Object a2) {
        return new byte[0];
    }

    public byte[] encrypt(byte[] a0) {
        return new byte[0];
    }
}
