package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class InitializeTask implements Runnable {
    public InitializeTask(SoftPosInitializer2 a0, TransactionListener2 a1) {
    }

    public InitializeTask() {
    }

    public void run() {
    }
}
