/*
 * Transports a terminal connection can use: USB, Bluetooth, PCL, and network with or without TLS.
 */
package com.fenterio.terminal.ingenico;

public enum RbaConnectionMethod {

    USB_SERIAL,
    USB_HID,
    BLUETOOTH_SERIAL,
    BLUETOOTH,
    PCL,
    INET,
    INET_TLS,

}
