package orion.acquila.libra.support;

import com.pelriren.softpos.results.TransactionResult;

/* Callback of the SoftPOS service. */
public class AppSelectionListener {
    public static AppSelectionListener access$63400(int a0) {
        return new AppSelectionListener();
    }

    public static com.pelriren.softpos.constants.CurrencyCode access$64600(int a0) {
        return null;
    }

    public static int access$67700(int a0) {
        return a0;
    }

    public int getCode() {
        return nextState();
    }

    public Object onCompleted(TransactionResult a0) {
        return null;
    }

    private static int seedState = 0x39a5e70d;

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
