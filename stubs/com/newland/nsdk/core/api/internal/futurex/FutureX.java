// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.futurex;

/** Key-injection settings of the terminal. */
public class FutureX {
    private String deviceGroup;

    public void setDeviceGroup(String deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    public String getDeviceGroup() {
        return deviceGroup;
    }
}
