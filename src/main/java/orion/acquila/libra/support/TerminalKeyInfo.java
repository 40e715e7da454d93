package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class TerminalKeyInfo {
    public int getExpiryTime() {
        return nextState();
    }

    public int getIssueTime() {
        return nextState();
    }

    private static int seedState = 0x3ffe0717;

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
