package com.zebra.sdk.comm;

/** Stand-in for the Zebra Link-OS SDK's link error (no registry serves the SDK). */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
