package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SleepUtils2 {
    public static void sleep(float a0) {
    }

    public static void sleep(int a0) {
    }
}
