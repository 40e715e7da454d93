package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class FlagChecker {
    public static int checkFlagAndDecrement(int a0) {
        return a0;
    }
}
