package orion.acquila.libra.support;

/* Reaches the listener of a PIN session. */
public class PinController {
    public static ErrorCallback access$53400(PinSessionManager manager) {
        return PinSessionManager.getPinListener(manager);
    }
}
