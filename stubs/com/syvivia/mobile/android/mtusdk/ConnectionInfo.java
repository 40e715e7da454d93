package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's link description (no registry serves the SDK). */
public class ConnectionInfo {
    private final DeviceType deviceType;
    private final String address;

    public ConnectionInfo(DeviceType deviceType, String address) {
        this.deviceType = deviceType;
        this.address = address;
    }

    public DeviceType getDeviceType() { return deviceType; }

    public String getAddress() { return address; }
}
