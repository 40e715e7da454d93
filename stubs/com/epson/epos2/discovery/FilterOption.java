package com.epson.epos2.discovery;

/** Stand-in for the Epson ePOS2 SDK's discovery filter (no registry serves the SDK). */
public class FilterOption {
    private int deviceType = Discovery.TYPE_ALL;
    private int epsonFilter = Discovery.FILTER_NAME;
    private int usbDeviceName = Discovery.FALSE;

    public int getDeviceType() { return deviceType; }

    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }

    public int getEpsonFilter() { return epsonFilter; }

    public void setEpsonFilter(int epsonFilter) { this.epsonFilter = epsonFilter; }

    public int getUsbDeviceName() { return usbDeviceName; }

    public void setUsbDeviceName(int usbDeviceName) { this.usbDeviceName = usbDeviceName; }
}
