package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class CodePointReader {
    public CodePointReader(String a0) {
    }

    public CodePointReader() {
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

    public int nextCodePoint() {
        return nextState();
    }

    private static int seedState = 0x27225cd3;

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
