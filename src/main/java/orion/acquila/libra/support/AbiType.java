package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public enum AbiType {
    DEFAULT,
    TAGGED,
    FIXED_ONE,
    FIXED_TWO,
    LENGTH_PREFIXED,
    X86,
    X86_64,
    ARM64,
    ARM,
    PREFIXED,
    DUAL_PREFIX,
    FRAMED,
    INT32,
    UINT32,
    INT64,
    UINT64,
    COMPACT,
    WIDE,
    EXTENDED,
    STANDARD,
    DIRECT,
    SINGLE,
    HEADER;

    public static AbiType ARM32;
    public static AbiType UNKNOWN;
    public static AbiType current;
    public static int defaultKind = nextState();

    private static int seedState = 0x23a63dd5;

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
