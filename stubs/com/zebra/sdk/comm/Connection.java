package com.zebra.sdk.comm;

/** Stand-in for the Zebra Link-OS SDK's printer link (no registry serves the SDK). */
public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;

    void setMaxTimeoutForRead(int timeoutMs);
}
