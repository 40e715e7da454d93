package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class HostErrorTask implements Runnable {
    public HostErrorTask(ResultForwarder2 a0, int a1, int a2, String a3) {
    }

    public HostErrorTask() {
    }

    public void run() {
    }
}
