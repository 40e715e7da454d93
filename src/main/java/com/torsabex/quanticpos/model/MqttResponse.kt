/*
 * Mutable response model read by Jackson, where every field except transType and processedAt is
 * nullable, so keys missing from the JSON stay null. Its fields cover result code and text,
 * amounts, tip and surcharge, card details and reference identifiers.
 */
package com.torsabex.quanticpos.model

import com.fasterxml.jackson.annotation.JsonProperty

class MqttResponse {
    var resultCode: String? = null
    var resultTxt: String? = null
    var amount: Int? = null
    /**
     * Kotlin names this getter isFinal(), and Jackson treats an is-getter as an accessor only for
     * booleans, so the annotation is what maps this Int field.
     */
    @JsonProperty var isFinal: Int? = null
    var timestamp: String? = null
    var envID: String? = null
    var refID: String? = null
    var tipAmount: Double? = null
    var surcharge: Boolean? = null
    var surchargeAmount: Double? = null
    var invoiceNumber: String? = null
    var transactionRef: String? = null
    var token: String? = null
    var message: String? = null
    var tipSurcharge: Double? = null
    var expDate: String? = null
    var cardNum: String? = null
    var cardType: String? = null
    var authCode: String? = null
    var batchNum: String? = null
    var aid: String? = null
    var cardHolderName: String? = null
    var serialNumber: String? = null
    var amountDue: String? = null
    var referenceNumber: String? = null
    var signature: String? = null
    var cardBin: String? = null
    var transType: String = ""
    /**
     * Set to epoch milliseconds when the object is constructed; a processedAt key in the input
     * replaces it.
     */
    var processedAt: Long = System.currentTimeMillis()

}
