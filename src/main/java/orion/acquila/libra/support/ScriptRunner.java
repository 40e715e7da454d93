package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ScriptRunner {
    public static void advancePhase(float a0) {
    }

    public static void advancePhase(int a0) {
    }

    public static void record(float a0) {
    }

    public static void record(int a0) {
    }
}
