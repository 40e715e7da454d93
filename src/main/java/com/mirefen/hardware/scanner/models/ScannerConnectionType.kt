/*
 * Lists the ways a scanner can be attached, plus AUTO and UNKNOWN.
 */
package com.mirefen.hardware.scanner.models

enum class ScannerConnectionType {
    AUTO,
    USB_HID,
    BLUETOOTH_HID,
    USB_SERIAL,
    BLUETOOTH_SPP,
    ZEBRA_SDK,
    UNKNOWN
}
