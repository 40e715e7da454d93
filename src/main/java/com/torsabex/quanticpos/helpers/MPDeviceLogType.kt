/*
 * Lists device log types by string rawValue, with NONE as "notdefined".
 */
package com.torsabex.quanticpos.helpers

enum class MPDeviceLogType(val rawValue: String) {
    NONE("notdefined"),
    INTERNET("internet"),
    SERVICE("androidservice"),
    REPLICATOR("replicator"),
    DEVICE_CYCLE("devicecycle"),
    TERMINAL_REGISTER("terminalregister"),
    LOCATION_REGISTER("locationregister"),
    EMPLOYEE("employee"),
    CLICK("click"),
    /**
     * This rawValue matches MPDeviceLogAction.CLOCKIN's "clockin".
     */
    CLOCK_IN("clockin"),
    TOPIC("topic"),
    PRINTER("printer")
}
