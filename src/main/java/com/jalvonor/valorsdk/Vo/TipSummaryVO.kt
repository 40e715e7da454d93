/*
 * Holds one tip summary record as a Serializable bean that Jackson fills from JSON. Each property
 * is bound by @JsonProperty to a key spelled exactly like the field, keeping its prefixed casing.
 * Every field is nullable and starts as null, so a key missing from the payload leaves its field
 * null. Amounts and counts such as sNetAmt and the sDash values stay unparsed strings.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class TipSummaryVO : Serializable {

    @JsonProperty("sBatchOpenAt")
    var sBatchOpenAt: String? = null

    @JsonProperty("sBatchCloseAt")
    var sBatchCloseAt: String? = null

    @JsonProperty("lBatchesId")
    var lBatchesId: Long? = null

    @JsonProperty("sClerkId")
    var sClerkId: String? = null

    @JsonProperty("sClerkLabel")
    var sClerkLabel: String? = null

    @JsonProperty("sClerkName")
    var sClerkName: String? = null

    @JsonProperty("lBatch")
    var lBatch: Long? = null

    @JsonProperty("sNetAmt")
    var sNetAmt: String? = null

    @JsonProperty("lTranNo")
    var lTranNo: Long? = null

    @JsonProperty("sType")
    var sType: String? = null

    @JsonProperty("sDashBatchCount")
    var sDashBatchCount: String? = null

    @JsonProperty("sDashVolume")
    var sDashVolume: String? = null

    @JsonProperty("sDashTip")
    var sDashTip: String? = null

    @JsonProperty("sDashNonCash")
    var sDashNonCash: String? = null

    @JsonProperty("sDashTax")
    var sDashTax: String? = null

    @JsonProperty("sDashWoTax")
    var sDashWoTax: String? = null

    @JsonProperty("sDashWoFeeTaxTip")
    var sDashWoFeeTaxTip: String? = null

    @JsonProperty("sDashWoNonCash")
    var sDashWoNonCash: String? = null

    @JsonProperty("sDashWoTip")
    var sDashWoTip: String? = null

    @JsonProperty("epi")
    var epi: String? = null
}
