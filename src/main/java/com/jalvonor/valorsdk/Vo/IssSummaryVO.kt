/*
 * Carries one issuer summary row, with issuer, amount and count all held as nullable strings.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class IssSummaryVO : Serializable {
    @JsonProperty("issuer")
    var issuer: String? = null

    @JsonProperty("txnAmount")
    var txnAmount: String? = null

    @JsonProperty("txnCount")
    var txnCount: String? = null
}
