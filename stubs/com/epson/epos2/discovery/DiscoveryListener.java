package com.epson.epos2.discovery;

/** Stand-in for the Epson ePOS2 SDK's discovery callback (no registry serves the SDK). */
public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
