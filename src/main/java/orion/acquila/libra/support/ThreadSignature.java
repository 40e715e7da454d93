package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ThreadSignature {
    public static int compute(int a0, long a1) {
        return a0;
    }
}
