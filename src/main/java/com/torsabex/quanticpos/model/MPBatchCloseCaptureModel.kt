package com.torsabex.quanticpos.model

/**
 * One authorized card payment to capture at batch close: its amount, surcharge, the gateway's
 * transaction and reference numbers, and the tender type.
 */
data class MPBatchCloseCaptureModel(
    var amount: Double,
    var surchargeAmount: Double,
    var transRef: String,
    var referenceNumber: String,
    var tenderType: Int
)
