/*
 * Keeps no per-instance state: constructors ignore their arguments, get, getValues and isCompleted
 * return fixed results, and getAmount draws from one static xorshift sequence.
 */
package orion.acquila.libra.support;

import java.util.Map;

/* State that the SoftPOS support code reads and writes. */
public class TransactionRequest2 {
    public TransactionRequest2(long a0, String a1, Map<String,String> a2, byte[] a3, boolean a4) {
    }

    public TransactionRequest2(long a0, String a1, Map<String,String> a2, Object a3, boolean a4) {
    }

    public TransactionRequest2(long a0, String a1, Map a2) {
    }

    public TransactionRequest2() {
    }

    public Object get(String a0) {
        return null;
    }

    public int getAmount() {
        // Each call advances the shared seed, so calls on any instance continue one sequence.
        return nextState();
    }

    public TransactionRequest2 getValues() {
        return new TransactionRequest2();
    }

    public boolean isCompleted() {
        return false;
    }

    /**
     * Must be nonzero, since xorshift maps zero to zero and would then stick.
     */
    private static int seedState = 0x274e6e8b;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        // Unsigned shift keeps the sign bit from being copied in.
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
