package orion.acquila.libra.support;

import android.os.BatteryManager;

/* State that the SoftPOS support code reads and writes. */
public class BatteryUtil {
    public static Object getBatteryLevel(BatteryManager a0, int a1) {
        return null;
    }
}
