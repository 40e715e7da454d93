package orion.acquila.libra.support;

import android.widget.TextView;

/* State that the SoftPOS support code reads and writes. */
public class UiState {
    public static int counter = nextState();
    public static int divisor = nextState();
    public static UiState label;
    public static TextView statusView;
    public static int upperLabel = nextState();

    public int toUpperCase() {
        return nextState();
    }

    private static int seedState = 0x670a4d1f;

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
