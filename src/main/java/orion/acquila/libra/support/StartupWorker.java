package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class StartupWorker implements Runnable {
    public StartupWorker(StartupTask3 a0) {
    }

    public StartupWorker() {
    }

    public void run() {
    }
}
