package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DatabaseTask3 implements Runnable {
    public DatabaseTask3(SessionManager a0, boolean a1, int a2, SessionManager a3, boolean[] a4) {
    }

    public DatabaseTask3() {
    }

    public void run() {
    }
}
