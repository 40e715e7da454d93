// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.devicemanager;

public class DeviceInfo {
    private final String sn;

    public DeviceInfo(String sn) {
        this.sn = sn;
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public String getSN() {
        return sn;
    }
}
