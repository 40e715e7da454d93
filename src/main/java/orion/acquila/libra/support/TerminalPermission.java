package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class TerminalPermission {
    public int count;

    public TerminalPermission(String a0, Boolean a1) {
    }

    public TerminalPermission() {
    }
}
