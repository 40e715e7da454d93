package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PinEntryTask {
    public PinEntryTask(TerminalRegistrar a0) {
    }

    public PinEntryTask() {
    }
}
