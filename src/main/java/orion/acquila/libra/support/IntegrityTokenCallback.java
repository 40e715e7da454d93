package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class IntegrityTokenCallback extends ResultListener3 {
    public IntegrityTokenCallback(TerminalRegistrar a0) {
    }

    public IntegrityTokenCallback() {
    }
}
