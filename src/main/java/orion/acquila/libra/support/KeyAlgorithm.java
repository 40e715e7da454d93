package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public enum KeyAlgorithm {
    REQUEST_COMMAND,
    RETRY_COMMAND,
    ERROR_COMMAND,
    GO_ONLINE,
    EMPTY_REQUEST,
    EXPECTED_COMMAND,
    OUTCOME_MSG_ID,
    DISCARD_REQUEST,
    PAYLOAD_REQUEST,
    L2_ERROR_INDICATION,
    OUTCOME,
    CARD_DATA,
    PENDING_REPLY;


    public byte getCode() {
        return (byte) nextState();
    }

    private static int seedState = 0x60061b0d;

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
