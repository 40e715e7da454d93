package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DatabaseQueryTask2 implements Runnable {
    public DatabaseQueryTask2(SessionManager a0, boolean[] a1, SessionManager a2, boolean[] a3) {
    }

    public DatabaseQueryTask2() {
    }

    public void run() {
    }
}
