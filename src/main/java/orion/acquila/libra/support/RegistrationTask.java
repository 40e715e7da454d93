package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class RegistrationTask implements Runnable {
    public RegistrationTask(TerminalRegistrar a0) {
    }

    public RegistrationTask() {
    }

    public void run() {
    }
}
