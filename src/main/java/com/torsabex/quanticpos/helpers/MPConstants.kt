package com.torsabex.quanticpos.helpers

/**
 * Keys of the gateway request and response maps and of the device request logs.
 */
object MPConstants {

    object RequestParameter {
        const val returnCode = "returnCode"
        const val message = "message"
    }

    object Device {
        const val requestTime = "requestTime"
    }
}
