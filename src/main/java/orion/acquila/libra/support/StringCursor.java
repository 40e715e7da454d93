package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class StringCursor {
    public StringCursor(String a0) {
    }

    public StringCursor() {
    }

    public boolean hasNext() {
        return false;
    }

    public int next() {
        return nextState();
    }

    private static int seedState = 0x4d60341;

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
