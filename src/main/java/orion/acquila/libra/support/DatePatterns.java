package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DatePatterns {
    public static DatePatterns of(String a0) {
        return new DatePatterns();
    }
}
