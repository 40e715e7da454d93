package com.zebra.sdk.printer.discovery;

/**
 * Stand-in for the Zebra Link-OS SDK's network discovery (no registry serves the SDK; no printer is
 * rebuilt): the search finds no printer and reports that it finished.
 */
public class NetworkDiscoverer {
    public static void localBroadcast(DiscoveryHandler handler) throws DiscoveryException {
        if (handler == null) throw new DiscoveryException("No discovery handler");
        handler.discoveryFinished();
    }
}
