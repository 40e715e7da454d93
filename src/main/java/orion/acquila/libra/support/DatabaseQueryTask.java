package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DatabaseQueryTask implements Runnable {
    public DatabaseQueryTask(SessionManager a0, int[] a1, SessionManager a2, boolean[] a3) {
    }

    public DatabaseQueryTask() {
    }

    public void run() {
    }
}
