package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ValueChecks {
    public static boolean accepts(float a0) {
        return false;
    }
}
