package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class StateGuard {
    public static boolean checkAndClear(int a0) {
        return false;
    }
}
