package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class Cursor {
    public Cursor(String a0) {
    }

    public Cursor() {
    }

    public boolean hasNext() {
        return false;
    }

    public int nextChar() {
        return nextState();
    }

    private static int seedState = 0x42d36fb9;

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
