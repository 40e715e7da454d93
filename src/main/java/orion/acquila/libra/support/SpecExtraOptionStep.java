package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SpecExtraOptionStep {
    public static Object apply(Builder a0, String[] a1) {
        return null;
    }
}
