package com.zebra.sdk.printer.discovery;

/** Stand-in for the Zebra Link-OS SDK's discovery callback (no registry serves the SDK). */
public interface DiscoveryHandler {
    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
