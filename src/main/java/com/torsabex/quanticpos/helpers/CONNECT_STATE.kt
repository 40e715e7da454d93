package com.torsabex.quanticpos.helpers

/**
 * The state of the MQTT connection.
 */
enum class CONNECT_STATE {
    CONNECTED,
    DISCONNECTED
}
