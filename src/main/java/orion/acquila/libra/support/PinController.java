package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PinController {
    public static PinController access$53400(PinSessionManager a0) {
        return new PinController();
    }

    public void onComplete(Object a0, int a1) {
    }

    public void onSdkError(int a0, int a1, String a2) {
    }
}
