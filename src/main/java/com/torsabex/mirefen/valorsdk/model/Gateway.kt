/*
 * Holds gateway connection settings; only gateWayURL is required and every other field may be
 * null.
 */
package com.torsabex.mirefen.valorsdk.model

data class Gateway(
    val gateWayURL: String,
    val communicationPort: String?,
    val apiSecretKey: String?,
    val apiKey: String?,
    val apiPublicKey: String?,
    val ccTerminalSN: String?,
    val serialNumber: String?,
    val gatewayPassword: String?,
    val hideCashCardPrompt: Int?
)
