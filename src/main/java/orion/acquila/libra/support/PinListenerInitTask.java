package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PinListenerInitTask implements Runnable {
    public PinListenerInitTask(PinSessionManager a0) {
    }

    public PinListenerInitTask() {
    }

    public void run() {
    }
}
