package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CompleteNotifyTask {
    public CompleteNotifyTask(TransactionListener2 a0) {
    }

    public CompleteNotifyTask() {
    }
}
