package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's reader description (no registry serves the SDK). */
public class DeviceInfo {
    private final String name;
    private final String model;
    private final String serial;

    public DeviceInfo(String name, String model, String serial) {
        this.name = name;
        this.model = model;
        this.serial = serial;
    }

    public String getName() { return name; }

    public String getModel() { return model; }

    public String getSerial() { return serial; }
}
