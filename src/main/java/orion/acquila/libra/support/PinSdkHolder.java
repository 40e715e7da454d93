package orion.acquila.libra.support;

import com.softpos.pin.sdk.SoftPosPinManager;

/* Reaches the PIN SDK that a PIN session holds. */
public class PinSdkHolder {
    public static SoftPosPinManager access$60000(PinSessionManager session) {
        return PinSessionManager.getSdk(session);
    }
}
