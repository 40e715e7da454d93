package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class E123ErrorTask {
    public E123ErrorTask(TransactionListener2 a0) {
    }

    public E123ErrorTask() {
    }
}
