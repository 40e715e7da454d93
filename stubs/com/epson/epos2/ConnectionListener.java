package com.epson.epos2;

/** Stand-in for the Epson ePOS2 SDK's connection-event callback (no registry serves the SDK). */
public interface ConnectionListener {
    void onConnection(Object deviceObj, int eventType);
}
