/*
 * Serializable Jackson-mapped record of card and transaction data, holding the PAN, PIN block,
 * track, EMV and cardholder address fields. Each field maps to the JSON key given in its
 * annotation. Unlike some other objects here, it has no ignoreUnknown setting.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class CardInfo : Serializable {

    constructor()

    @JsonProperty("maskedPan")
    var maskedPan: String? = null

    /**
     * Int fields start at 0, so a missing JSON key reads as 0, not as absent.
     */
    @JsonProperty("parentMode")
    var parentMode: Int = 0

    @JsonProperty("tranMode")
    var tranMode: Int = 0

    @JsonProperty("tranCode")
    var tranCode: Int = 0

    @JsonProperty("posEntryMode")
    var posEntryMode: Int = 0

    @JsonProperty("amount")
    var amount: Int = 0

    @JsonProperty("cashBackAmount")
    var cashBackAmount: Int = 0

    @JsonProperty("pinBlock")
    var pinBlock: String? = null

    @JsonProperty("pinBlocKsn")
    var pinBlocKsn: String? = null

    @JsonProperty("pinType")
    var pinType: Int = 0

    @JsonProperty("cardHolderName")
    var cardHolderName: String? = null

    @JsonProperty("cardLabel")
    var cardLabel: String? = null

    @JsonProperty("aid")
    var aid: String? = null

    @JsonProperty("appPreferredName")
    var appPreferredName: String? = null

    @JsonProperty("expiryDate")
    var expiryDate: String? = null

    @JsonProperty("DE55Data")
    var DE55Data: String? = null

    @JsonProperty("issuerScheme")
    var issuerScheme: String? = null

    /**
     * Starts as false, while isFallback starts as null, so only isFallback can tell "never set"
     * apart.
     */
    @JsonProperty("isSignMandatory")
    var isSignMandatory: Boolean? = false

    @JsonProperty("track1")
    var track1: String? = null

    @JsonProperty("track2")
    var track2: String? = null

    @JsonProperty("track2Ksn")
    var track2Ksn: String? = null

    @JsonProperty("serviceCode")
    var serviceCode: String? = null

    @JsonProperty("isFallback")
    var isFallback: Boolean? = null

    @JsonProperty("tvr")
    var tvr: String? = null

    @JsonProperty("tsi")
    var tsi: String? = null

    @JsonProperty("pinBypass")
    var pinBypass: Boolean = false

    /**
     * pan starts as an empty string, while maskedPan starts as null.
     */
    @JsonProperty("pan")
    var pan: String? = ""

    /**
     * internal limits Kotlin access to this module.
     */
    @JsonProperty("errmsg")
    internal var errmsg = ""

    /**
     * These non-null Strings start empty and cannot hold null.
     */
    @JsonProperty("address")
    var address = ""

    @JsonProperty("zipcode")
    var zipcode = ""

    @JsonProperty("cvv")
    var cvv = ""


}
