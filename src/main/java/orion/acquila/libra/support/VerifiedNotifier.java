package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class VerifiedNotifier implements Runnable {
    public VerifiedNotifier(TransactionListener2 a0) {
    }

    public VerifiedNotifier() {
    }

    public void run() {
    }
}
