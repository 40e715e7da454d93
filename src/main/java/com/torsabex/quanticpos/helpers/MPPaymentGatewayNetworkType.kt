package com.torsabex.quanticpos.helpers

/**
 * Payment gateway network types
 */
enum class MPPaymentGatewayNetworkType(val rawValue: String) {
    /**
     * "wifi" and "lan" are the same raw values as in MPPrinterConnectionType.
     */
    WIFI("wifi"),
    BLUETOOTH("bluetooth"),
    LAN("lan")
}
