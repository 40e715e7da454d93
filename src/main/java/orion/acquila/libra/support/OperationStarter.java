package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class OperationStarter implements Runnable {
    public OperationStarter(SoftPosInitializer2 a0, TransactionListener2 a1) {
    }

    public OperationStarter() {
    }

    public void run() {
    }
}
