package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Target3 {
    public static void invokeByName(String a0, String a1) {
    }
}
