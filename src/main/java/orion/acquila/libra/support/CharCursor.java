/*
 * Walks a string one char at a time: hasNext reports whether chars remain and nextChar returns the
 * next one and advances. next ignores the text and returns values from one xorshift state shared
 * by all instances.
 */
package orion.acquila.libra.support;

public final class CharCursor {
    public final String text;
    public final int length;
    private int position = 0;

    public CharCursor(String text) {
        this.text = text;
        this.length = text.length();
    }

    public boolean hasNext() {
        return position < length;
    }

    /**
     * Call only after hasNext returns true; past the end, charAt throws
     * StringIndexOutOfBoundsException.
     */
    public int nextChar() {
        return text.charAt(position++);
    }

    public int next() {
        return nextState();
    }

    private static int seedState = 0x651b5855;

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
