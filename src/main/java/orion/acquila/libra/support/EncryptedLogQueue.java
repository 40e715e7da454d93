package orion.acquila.libra.support;

import java.util.ArrayDeque;
import java.util.List;

/* State that the SoftPOS support code reads and writes. */
public class EncryptedLogQueue {
    public EncryptedLogQueue pendingEntries;

    public static EncryptedLogQueue getInstance() {
        return new EncryptedLogQueue();
    }

    private static final ArrayDeque<String> ENTRIES = new ArrayDeque<>();

    public void addAll(List<String> a0) {
        synchronized (ENTRIES) {
            ENTRIES.addAll(a0);
        }
    }

    public byte[] pollEncrypted() {
        synchronized (ENTRIES) {
            String next = ENTRIES.poll();
            return next == null ? new byte[0] : next.getBytes();
        }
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
