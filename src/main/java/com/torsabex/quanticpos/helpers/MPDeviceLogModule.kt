/*
 * Lists device log modules by string rawValue, with NONE as "notdefined".
 */
package com.torsabex.quanticpos.helpers

enum class MPDeviceLogModule(val rawValue: String) {
    NONE("notdefined"),
    DEVICE_STATE("devicestate"),
    TIME_MANAGEMENT("timemanagement"),
    DEVICE_NETWORK("devicenetwork"),
    DEVICE_SERVICE("deviceservice"),
    DOC_ENTRY("docentry"),
    TERMINAL("terminal"),
    ORDER("order"),
    LOGIN("login"),
    MQTT("mqtt"),
    /**
     * CATALOG's rawValue is "item", not a form of its name.
     */
    CATALOG("item"),
    TABLE("table"),
    PRINTER("printer")
}
