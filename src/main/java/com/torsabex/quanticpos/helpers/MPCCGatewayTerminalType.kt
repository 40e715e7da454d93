/*
 * Maps each card gateway terminal kind to a lowercase string rawValue, with NONE for none.
 */
package com.torsabex.quanticpos.helpers

enum class MPCCGatewayTerminalType(val rawValue: String) {
    NONE("none"),INGENICO("ingenico"),SYVIVIA("syvivia"),PAX("pax"),BOLT("bolt") , QPS("qps"),APIO("apio"),AGENT("agent"),CLOUD("cloud"),
    WLAN("wlan"),USB("usb")
}
