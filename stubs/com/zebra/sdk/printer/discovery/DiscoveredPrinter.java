package com.zebra.sdk.printer.discovery;

/** Stand-in for the Zebra Link-OS SDK's found printer (no registry serves the SDK). */
public class DiscoveredPrinter {
    public final String address;

    public DiscoveredPrinter(String address) {
        this.address = address;
    }
}
