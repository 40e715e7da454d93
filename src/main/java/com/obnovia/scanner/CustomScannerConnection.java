/*
 * Listener through which the connection-only init overload reports when the scanner service
 * binding is made and when it drops.
 */
package com.obnovia.scanner;

public interface CustomScannerConnection {
    void onConnected();

    void onDisconnected();
}
