package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DatabaseInitializer implements Runnable {
    public DatabaseInitializer(SessionManager a0, StateBox a1, SessionManager a2, boolean[] a3) {
    }

    public DatabaseInitializer() {
    }

    public static boolean containsInRange(long a0, long a1) {
        return false;
    }

    public void run() {
    }
}
