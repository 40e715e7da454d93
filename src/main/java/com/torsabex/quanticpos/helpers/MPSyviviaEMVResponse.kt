/*
 * Pairs five EMV response constants with uppercase text strings held in rawValue.
 */
package com.torsabex.quanticpos.helpers

// ENUM for EMV Request Response
public enum class MPSyviviaEMVResponse(public val rawValue: String) {
    /**
     * Text lookups need rawValue, since the name insert differs from PRESENT CARD.
     */
    insert(rawValue = "PRESENT CARD"),
    wait(rawValue = "PLEASE WAIT"),
    approved(rawValue = "APPOVED"),
    processingError(rawValue = "PROCESSING ERROR"),
    declined(rawValue = "DECLINED"),
}
