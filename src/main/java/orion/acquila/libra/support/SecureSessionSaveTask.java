package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SecureSessionSaveTask implements Runnable {
    public SecureSessionSaveTask(SessionManager a0, SessionData a1, SessionManager a2, boolean[] a3) {
    }

    public SecureSessionSaveTask() {
    }

    public void run() {
    }
}
