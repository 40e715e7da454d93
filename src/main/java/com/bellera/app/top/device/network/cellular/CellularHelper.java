/*
 * Gets the default SIM by looking up the telephony service and calling its hidden no-argument
 * getDefaultSim method through reflection. It returns -1 when the lookup, the call or the cast
 * throws.
 */
package com.bellera.app.top.device.network.cellular;

import android.content.Context;

import com.bellera.app.top.utility.Utils;

import java.lang.reflect.Method;

public class CellularHelper {

    public int getDefaultSim(Context context) {
        Method method;
        Object telephony;
        int defaultSim = -1;
        try {
            telephony = context.getSystemService(Context.TELEPHONY_SERVICE);
            method = telephony.getClass().getDeclaredMethod("getDefaultSim");
            method.setAccessible(true);
            // A null or non-Integer result throws during the unboxing cast, which the catch turns
            // into -1.
            defaultSim = (Integer) method.invoke(telephony);
        } catch (Exception e) {
            Utils.logPrint('E', "defaultSimEXP:" + e.getMessage());
        }
        return defaultSim;
    }
}
