package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SecurityState {
    public void setDebugger(boolean a0) {
    }

    public void setEmulator(boolean a0) {
    }

    public void setHooking(boolean a0) {
    }

    public void setRooted(boolean a0) {
    }
}
