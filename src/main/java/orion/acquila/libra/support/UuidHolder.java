/*
 * Holds a byte-array uuid behind a selector dispatch, next to public version and id fields. Static
 * helpers build strings with a per-character key transform, return a string unchanged, or forward
 * PcgRandom.nextInt().
 */
package orion.acquila.libra.support;

public class UuidHolder {
    public int version = 1;
    private byte[] uuid;

    private Object dispatch(int selector, Object... args) {
        // Remainder 1 returns the stored array reference and 2 stores args[0] directly, so callers
        // share the same array.
        switch (selector % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return uuid;
            case 2:
                uuid = (byte[]) args[0];
                return null;
        }
        return null;
    }

    public static String decodeString(String s, short base, short step) {
        int j = 0;
        int[] chars = new int[s.length()];
        CharCursor cursor = new CharCursor(s);
        while (cursor.hasNext()) {
            int codePoint = cursor.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short tableKey = KeyTable.keyTable[j % KeyTable.keyTable.length];
            // The key is tableKey XOR (2 * base + j * step), and it is then added to value; with
            // base 1 and step 2 at j 3, the inner sum is 8.
            int doubledBase = base + base;
            int offset = j * step;
            int sum = (doubledBase & offset) + (doubledBase | offset);
            int mixedKey = ~tableKey & sum | ~sum & tableKey;
            while (value != 0) {
                int next = mixedKey ^ value;
                value = (value & mixedKey) << 1;
                mixedKey = next;
            }
            chars[j] = codec.increment(mixedKey);
            j = (j | 1) + (j & 1);
        }
        return new String(chars, 0, j);
    }

    public byte[] getUuid() {
        return (byte[]) dispatch(98481);
    }

    public void setUuid(byte[] uuid) {
        dispatch(51704, uuid);
    }

    public Object invoke(int sel, Object... args) { return dispatch(sel, args); }

    public int id;

    /**
     * Returns a0 unchanged, and the two short arguments are not used.
     */
    public static String decode(String a0, short a1, short a2) {
        return a0;
    }

    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }


}
