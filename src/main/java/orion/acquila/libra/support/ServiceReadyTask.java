package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ServiceReadyTask implements Runnable {
    public ServiceReadyTask(TerminalRegistrar a0) {
    }

    public ServiceReadyTask() {
    }

    public void run() {
    }
}
