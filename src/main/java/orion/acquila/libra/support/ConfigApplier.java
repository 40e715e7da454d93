package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ConfigApplier {
    public static void apply(String a0) {
    }
}
