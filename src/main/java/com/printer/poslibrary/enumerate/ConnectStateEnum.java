/*
 * Connection state values: connected, not connected, or connecting.
 */
package com.printer.poslibrary.enumerate;

public enum ConnectStateEnum {
    Connected,NoConnect,Connecting
}
