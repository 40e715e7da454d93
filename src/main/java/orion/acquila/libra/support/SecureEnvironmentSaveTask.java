package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SecureEnvironmentSaveTask implements Runnable {
    public SecureEnvironmentSaveTask(SessionManager a0, TerminalConfig3 a1, SessionManager a2, boolean[] a3) {
    }

    public SecureEnvironmentSaveTask() {
    }

    public void run() {
    }
}
