package orion.acquila.libra.support;

import java.util.List;

/* State that the SoftPOS support code reads and writes. */
public class EncryptedLogQueue {
    public EncryptedLogQueue pendingEntries;

    public static EncryptedLogQueue getInstance() {
        return new EncryptedLogQueue();
    }

    public void addAll(List<String> a0) {
    }

    public int pollEncrypted() {
        return nextState();
    }

    public void upload(ResultLogger a0) {
    }

    private static int seedState = 0x2e34e1d9;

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
