package orion.acquila.libra.support;

import com.pelriren.softpos.constants.CurrencyCode;

/* State that the SoftPOS support code reads and writes. */
public class PinSessionManagerAuth implements Runnable {
    public static PinSessionManager sharedPinPad;
    public static Object sharedValue;

    public PinSessionManagerAuth(PinSessionManager a0, ResultListener2 a1, CurrencyCode a2, long a3) {
    }

    public PinSessionManagerAuth() {
    }

    public void run() {
    }
}
