package com.zebra.sdk.printer.discovery;

/** Stand-in for the Zebra Link-OS SDK's discovery error (no registry serves the SDK). */
public class DiscoveryException extends Exception {
    public DiscoveryException(String message) {
        super(message);
    }
}
