/*
 * Holds the details reported for one printer found during discovery; only deviceType, target and
 * deviceName must be given.
 */
package com.mirefen.pos.printer.api

data class DiscoveredPrinterInfo(
    val deviceType: Int,
    val target: String,
    val deviceName: String,
    val ipAddress: String? = null,
    val macAddress: String? = null,
    val bdAddress: String? = null,
    val leBdAddress: String? = null,
)
