package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ErrorSubTask {
    public ErrorSubTask(ResultDispatcher a0, int a1, int a2, String a3) {
    }

    public ErrorSubTask() {
    }
}
