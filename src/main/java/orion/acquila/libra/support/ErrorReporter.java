package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ErrorReporter {
    public static RuntimeException buildDecoyException() {
        return new RuntimeException();
    }

    public static void report(Throwable a0) {
        com.pelriren.softpos.log.SoftPosLogger.logStackTrace(a0, false);
    }
}
