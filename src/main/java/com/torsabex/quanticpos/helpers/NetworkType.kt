/*
 * Connection kinds with lowercase raw strings; getRawValue is exposed to Java callers as
 * rawValueOf.
 */
package com.torsabex.quanticpos.helpers

enum class NetworkType(val rawValue: String) {

    NONE("none"),
    WIFI("wifi"),
    LAN("lan"),
    USB("usb"),
    BLUETOOTH("bluetooth");

    @JvmName("rawValueOf")
    fun getRawValue(): String = rawValue

}
