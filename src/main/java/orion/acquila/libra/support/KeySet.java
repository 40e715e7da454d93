/*
 * Stores six key byte arrays passed to the constructor and returns each through one
 * selector-driven dispatch, with every getter supplying its own fixed selector. A static helper
 * tests one byte of a buffer against a seed-derived value.
 */
package orion.acquila.libra.support;

public class KeySet {
    private byte[] takKey;
    private byte[] tikKey;
    private byte[] tpkKey;
    private byte[] tskKey;
    private byte[] mamkKey;
    private byte[] kimkKey;

    public KeySet() {
    }

    /**
     * Arrays are stored by reference; the no-argument constructor leaves every field null.
     */
    public KeySet(byte[] mtakKsn, byte[] mtikKsn, byte[] mtpkKsn, byte[] mtskKsn, byte[] mmamkKsn, byte[] mkimkKsn) {
        this.takKey = mtakKsn;
        this.tikKey = mtikKsn;
        this.tpkKey = mtpkKsn;
        this.tskKey = mtskKsn;
        this.mamkKey = mmamkKsn;
        this.kimkKey = mkimkKsn;
    }

    public static boolean isTagged(byte[] data, int offset) {
        // Reads the byte three places after offset, so data needs at least offset plus four bytes;
        // the byte is sign-extended before it is compared with the int.
        return data[offset + 3] == (LengthSeed.seed() ^ 0xf260ef05);
    }

    public byte[] getTakKey() {
        return (byte[]) dispatch(78787);
    }

    public byte[] getTikKey() {
        return (byte[]) dispatch(28317);
    }

    public byte[] getTpkKey() {
        return (byte[]) dispatch(52938);
    }

    public byte[] getTskKey() {
        return (byte[]) dispatch(113258);
    }

    public byte[] getMamkKey() {
        return (byte[]) dispatch(75093);
    }

    public byte[] getKimkKey() {
        return (byte[]) dispatch(44317);
    }

    public Object invokeDispatch(int methodId, Object... args) {
        return dispatch(methodId, args);
    }

    // The selector is reduced by a runtime key to pick the field
    private Object dispatch(int methodId, Object... args) {
        // Cases 1 to 6 each return one field and anything else yields null; the getters pass fixed
        // selectors that must reduce to the matching case.
        switch (methodId % (DispatchSeed.seed() ^ 0xeaea77f8)) {
            case 0x1:
                return kimkKey;
            case 0x2:
                return mamkKey;
            case 0x3:
                return takKey;
            case 0x4:
                return tikKey;
            case 0x5:
                return tpkKey;
            case 0x6:
                return tskKey;
            default:
                return null;
        }
    }

    /* The MAC key's serial number (TAK). */
    public byte[] getKeyBytes() {
        return getTakKey();
    }

    /**
     * Returns a new empty array on each call, independent of the stored keys.
     */
    public byte[] getKeyData() {
        return new byte[0];
    }

    public byte[] getPublicKey() {
        return new byte[0];
    }

    private static int seedState = 0x32a0f609;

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
