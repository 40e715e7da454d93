// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.devicemanager;

/** Terminal identity; the serial number comes from the ro.serialno property or "STANDIN". */
public class DeviceManager {
    public DeviceInfo getDeviceInfo() {
        String sn = System.getProperty("ro.serialno", "STANDIN");
        return new DeviceInfo(sn);
    }

    public final String SDKVersion = "standin";
}
