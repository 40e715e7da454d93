package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class PinKeyInfo {
    public String getKeyCheckValue() {
        return "";
    }

    public int getKeyId() {
        return nextState();
    }

    public String getKeyIndex() {
        return "";
    }

    public void setAcquirerId(long a0) {
    }

    public void setEncryptedKey(String a0) {
    }

    public void setKeyCheckValue(String a0) {
    }

    public void setKeyId(String a0) {
    }

    public void setKeyIndex(String a0) {
    }

    private static int seedState = 0x4f3717e9;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
