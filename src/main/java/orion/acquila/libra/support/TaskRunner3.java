package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class TaskRunner3 {
    public TaskRunner3(CallbackBridge2 a0) {
    }

    public TaskRunner3() {
    }
}
