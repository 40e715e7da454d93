package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LogTypes {
    public static LogTypes of(int a0) {
        return new LogTypes();
    }
}
