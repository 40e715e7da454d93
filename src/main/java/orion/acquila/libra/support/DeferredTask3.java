package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DeferredTask3 {
    public static String text;

    public static boolean check(float a0) {
        return false;
    }

    public static boolean isMarkerAt(byte[] a0, int a1) {
        return false;
    }
}
