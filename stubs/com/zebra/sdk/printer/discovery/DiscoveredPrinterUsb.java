package com.zebra.sdk.printer.discovery;

/** Stand-in for the Zebra Link-OS SDK's found USB printer (no registry serves the SDK). */
public class DiscoveredPrinterUsb extends DiscoveredPrinter {
    public DiscoveredPrinterUsb(String deviceName) {
        super(deviceName);
    }
}
