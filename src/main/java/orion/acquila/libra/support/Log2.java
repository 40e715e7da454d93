package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Log2 {
    public static void d(int a0) {
    }
}
