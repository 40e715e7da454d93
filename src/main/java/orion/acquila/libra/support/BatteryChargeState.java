package orion.acquila.libra.support;

import android.os.BatteryManager;

/* State that the SoftPOS support code reads and writes. */
public class BatteryChargeState {
    public static boolean isCharging(BatteryManager a0) {
        return false;
    }
}
