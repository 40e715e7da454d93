package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class CodePointCursor {
    public CodePointCursor(String a0) {
    }

    public CodePointCursor() {
    }

    public boolean hasNext() {
        return false;
    }

    public int next() {
        return nextState();
    }

    private static int seedState = 0x2e62bf61;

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
