/*
 * Lists device log actions, each with the string rawValue used to record it; NONE uses
 * "notdefined", as the other device log enums do.
 */
package com.torsabex.quanticpos.helpers

enum class MPDeviceLogAction(val rawValue: String) {
    NONE("notdefined"),
    NETWORK_DOWN("networkDown"),
    NETWORK_UP("networkUp"),
    SERVICE_STOP("serviceStop"),
    /**
     * The replicator entries carry bare rawValues such as "stopped" with no replicator prefix, so
     * only the paired log type or module tells them apart from other stop or start events.
     */
    REPLICATOR_STOPPED("stopped"),
    REPLICATOR_STARTED("started"),
    REPLICATOR_OFFLINE("offline"),
    REPLICATOR_AUTH_FAILED("authfail"),
    LOCATION_CREATE("locationcreate"),
    TERMINAL_CREATE("terminalcreate"),
    EMPLOYEE_CREATE("empcreate"),
    TERMINAL_CHANGE("terminalchange"),
    SPLIT_CLICKED("splitclicked"),
    LOGIN_CLICKED("loginclicked"),
    LOGIN_FAILED("loginfailed"),
    DEVICE_INACTIVE("deviceinactive"),
    DEVICE_BACKGROUND("devicebackground"),
    DEVICE_ACTIVE("deviceactive"),
    DEVICE_TERMINATED("deviceterminated"),
    MQTT_UNSUBSCRIBE("unsusbcribe"),
    CRITICAL_TRANS("criticaltransaction"),
    LAUNCH_CODE("launchcode"),
    CLOCKIN("clockin"),
    CLOCKOUT("clockout"),
    ACTIVITY_TRACKING("activityTracking")
}
