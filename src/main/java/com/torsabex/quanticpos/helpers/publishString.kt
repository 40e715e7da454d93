/*
 * Sends a message to an MQTT topic through the global msgHandler, and does nothing when that
 * handler is null.
 */
package com.torsabex.quanticpos.helpers

/**
 * Publish a String Message to an MQTT Topic
 * @param topic MQTT topic
 * @param message Message string
 */
suspend fun publishString(topic: String, message: String) {
    MPGlobalCache.getGlobalContext().msgHandler?.publish(topic, message)
}
