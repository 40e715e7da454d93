package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CleanupTask implements Runnable {
    public void run() {
    }
}
