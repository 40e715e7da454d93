/*
 * Bundles one payment request; only gateway, refID and amount have no defaults.
 */
package com.torsabex.mirefen.valorsdk.model

/**
 * By default transType is "sale", entryType is NONE, and the three nullable extra amounts are 0.0.
 */
data class PaymentRequestObject(
    val gateway: Gateway?,
    val refID: String,
    val amount: Double,
    val preTipAmount: Double? = 0.0,
    val tipSurCharge: Double? = 0.0,
    val surChargeAmount: Double? = 0.0,
    val token: String = "",
    val isFromResale: Boolean = false,
    val entryType: EntryType = EntryType.NONE,
    val payType: String = "",
    val transType: String = "sale",
    val isCardRead: Boolean = false,
    val customFields: Map<String, Any>? = null
)
