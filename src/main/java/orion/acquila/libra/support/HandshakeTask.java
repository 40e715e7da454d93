package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class HandshakeTask {
    public HandshakeTask(TransactionListener2 a0) {
    }

    public HandshakeTask() {
    }
}
