/*
 * Printer link kinds with string rawValues; BLE's is "bluetooth".
 */
package com.torsabex.quanticpos.helpers

/**
 * Printer Types
 */
enum class MPPrinterConnectionType(val rawValue: String) {
    NONE("none"),
    WIFI("wifi"),
    LAN("lan"),
    USB("usb"),
    BLE("bluetooth")
}
