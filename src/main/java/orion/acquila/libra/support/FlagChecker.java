package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class FlagChecker {
    public static boolean checkFlagAndDecrement(int a0) {
        return false;
    }
}
