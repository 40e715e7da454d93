package com.zebra.sdk.printer.discovery;

/** Stand-in for the Zebra Link-OS SDK's found printer (no registry serves the SDK). */
public class DiscoveredPrinter {
    public final String address;

    /** The discovery reply's fields (PRODUCT_NAME ...), as the finder read them. */
    protected final java.util.Map<String, String> discoveryDataMap = new java.util.HashMap<>();

    public DiscoveredPrinter(String address) {
        this.address = address;
    }

    public java.util.Map<String, String> getDiscoveryDataMap() {
        return discoveryDataMap;
    }
}
