package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class FailureNotifier implements Runnable {
    public FailureNotifier(TransactionListener2 a0, Throwable a1) {
    }

    public FailureNotifier() {
    }

    public void run() {
    }
}
