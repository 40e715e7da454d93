package com.epson.epos2.discovery;

/** Stand-in for the Epson ePOS2 SDK's discovered device (no registry serves the SDK). */
public class DeviceInfo {
    private final int deviceType;
    private final String target;
    private final String deviceName;
    private final String ipAddress;
    private final String macAddress;

    public DeviceInfo(int deviceType, String target, String deviceName, String ipAddress, String macAddress) {
        this.deviceType = deviceType;
        this.target = target;
        this.deviceName = deviceName;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
    }

    public int getDeviceType() { return deviceType; }

    public String getTarget() { return target; }

    public String getDeviceName() { return deviceName; }

    public String getIpAddress() { return ipAddress; }

    public String getMacAddress() { return macAddress; }

    public String getBdAddress() { return null; }

    public String getLeBdAddress() { return null; }
}
