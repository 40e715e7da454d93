package com.pax.poscomm.posapi.peripheries;

import android.content.Context;

/**
 * Stand-in for the PAX device library loader (no registry serves it; the device library is not
 * rebuilt): answers the app's own class loader, which holds no device classes.
 */
public class NeptuneBase {
    public static ClassLoader loadDex(Context context) {
        return context.getClassLoader();
    }
}
