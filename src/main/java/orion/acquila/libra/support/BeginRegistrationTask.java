package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class BeginRegistrationTask implements Runnable {
    public BeginRegistrationTask(TerminalRegistrar a0) {
    }

    public BeginRegistrationTask() {
    }

    public void run() {
    }
}
