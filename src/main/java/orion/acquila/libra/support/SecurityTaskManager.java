package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SecurityTaskManager {
    public static boolean enabled;

    public static void access$36400(SecurityTaskManager a0) {
    }

    public PaymentRequest2 buildRequest(SecurityState a0) {
        return null;
    }

    public void refreshState() {
    }

    public void start() {
    }

    public void stop() {
    }
}
