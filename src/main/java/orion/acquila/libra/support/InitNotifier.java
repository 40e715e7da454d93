package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class InitNotifier implements Runnable {
    public InitNotifier(TransactionListener2 a0) {
    }

    public InitNotifier() {
    }

    public void run() {
    }
}
