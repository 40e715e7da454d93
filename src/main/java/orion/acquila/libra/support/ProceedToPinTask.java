package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ProceedToPinTask implements Runnable {
    public ProceedToPinTask(KernelEventHandler a0) {
    }

    public ProceedToPinTask() {
    }

    public void run() {
    }
}
