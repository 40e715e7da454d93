package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class CodeReader {
    public CodeReader(String a0) {
    }

    public CodeReader() {
    }

    public boolean hasMore() {
        return false;
    }

    public boolean hasNext() {
        return false;
    }

    public int next() {
        return nextState();
    }

    public int nextCode() {
        return nextState();
    }

    private static int seedState = 0x62a37a0b;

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
