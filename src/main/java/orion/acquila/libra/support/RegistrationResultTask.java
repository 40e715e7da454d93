package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class RegistrationResultTask implements Runnable {
    public RegistrationResultTask(TerminalRegistrar a0) {
    }

    public RegistrationResultTask() {
    }

    public void run() {
    }
}
