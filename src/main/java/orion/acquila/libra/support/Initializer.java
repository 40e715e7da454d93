package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Initializer extends PayloadCipher implements CryptoEngine {
    public Initializer() throws BlockedException {
    }

    public byte[] encrypt(byte[] a0) {
        return new byte[0];
    }

    public void initialize() {
    }

    public Object transform(byte[] a0) throws BlockedException {
        return null;
    }

    public void clearKeys() {
    }

    public void close() {
    }

    public byte[] computeMac(int a0, byte[] a1, byte[] a2, byte[] a3, int a4) {
        return new byte[0];
    }

    public byte[] decode(byte[] a0) {
        return new byte[0];
    }

    public byte[] decrypt(byte[] a0, boolean a1) {
        return new byte[0];
    }

    public byte[] deriveKey(byte[] a0, byte[] a1, int a2, byte[] a3) {
        return new byte[0];
    }

    public byte[] deriveSessionKey(int a0, byte[] a1, byte[] a2) {
        return new byte[0];
    }

    public byte[] encode(byte[] a0) {
        return new byte[0];
    }

    public byte[] encryptBlock(int a0, byte[] a1) {
        return new byte[0];
    }

    public byte[] encryptWithPadding(byte[] a0, byte[] a1, boolean a2) {
        return new byte[0];
    }

    public void feedData(byte[] a0) {
    }

    public byte[] generateKey(int a0) {
        return new byte[0];
    }

    public byte[] generateRandomBytes(int a0) {
        return new byte[0];
    }

    public String getAlgorithm() {
        return "";
    }

    public KeySet getKeyInfo() {
        return null;
    }

    public String getProvider() {
        return "";
    }

    public byte[] hash(byte[] a0) {
        return new byte[0];
    }

    public byte[] loadPayload(int a0) {
        return new byte[0];
    }

    public byte[] processBlock(byte[] a0, boolean a1, boolean a2) {
        return new byte[0];
    }

    public void reset() {
    }

    public void setIv(byte[] a0) {
    }

    public void setPassphrase(String a0) {
    }

    public byte[] sign(int a0, byte[] a1) {
        return new byte[0];
    }

    public byte[] signData(int a0, byte[] a1, byte[] a2) {
        return new byte[0];
    }

    public void storeKey(byte[] a0, byte[] a1, int a2) {
    }

    public void storePayload(byte[] a0) {
    }

    public byte[] unwrap(byte[] a0) {
        return new byte[0];
    }

    public byte[] unwrapKey(int a0, byte[] a1) {
        return new byte[0];
    }

    public boolean verify(byte[] a0, byte[] a1, int a2) {
        return false;
    }

    public boolean verifySignature(byte[] a0, byte[] a1, byte[] a2, byte[] a3, byte[] a4, byte[] a5, byte[] a6, byte[] a7, byte[] a8, byte[] a9, byte[] a10, String a11, byte[] a12) {
        return false;
    }
}
