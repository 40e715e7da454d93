package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ErrorReporter {
    public static RuntimeException buildDecoyException() {
        return new RuntimeException();
    }

    public static void report(Throwable thrown) {
        com.pelriren.softpos.log.SoftPosLogger.logStackTrace(thrown, false);
    }
}
