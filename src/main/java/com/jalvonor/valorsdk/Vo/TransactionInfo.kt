/*
 * Carries the input settings for a transaction as an open, Serializable Jackson bean, with each
 * property bound to an explicit JSON key through @JsonProperty. Unknown keys are ignored on read.
 * Every property here is non-null, so NON_NULL never drops any of them on write.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
open class TransactionInfo : Serializable {

    @JsonProperty("amount")
     var amount: Int = 0

    @JsonProperty("tranMode")
    var tranMode: Int = 0

    @JsonProperty("tranCode")
    var tranCode: Int = 0

    /**
     * This property binds to the all-lowercase key "totalamount", unlike the camelCase keys around
     * it.
     */
    @JsonProperty("totalamount")
    var totalamount: Int = 0

    /**
     * This default, and the non-zero defaults of pinInputTimeout, processorIndex, pinRequired and
     * fallBackCount, stays in place whenever the JSON omits that key, because Jackson sets only
     * the keys that are present.
     */
    @JsonProperty("cardReadTimeout")
    var cardReadTimeout: Int = 30

    @JsonProperty("pinInputTimeout")
    var pinInputTimeout: Int = 45

    @JsonProperty("processorIndex")
    var processorIndex: Int = 1

    @JsonProperty("pinKeyIndex")
    var pinKeyIndex: Int = 0

    @JsonProperty("allowFallback")
    var allowFallback: Int = 0

    @JsonProperty("pinRequired")
    var pinRequired: Int = 1

    @JsonProperty("fallBackCount")
    var fallBackCount: Int = 2

    @JsonProperty("pinByPass")
    var pinByPass: Int = 0

    @JsonProperty("pinPan")
    internal var pinPan: String = ""

    @JsonProperty("isManual")
    var isManual: Int = 0

    @JsonProperty("parentMode")
    var parentMode: Int = 0

    @JsonProperty("disablePin")
    var disablePin: Int = 0

    @JsonProperty("cvvByPass")
    var cvvByPass: Int = 0

    @JsonProperty("cashBackAmount")
    var cashBackAmount: Int = 0

    @JsonProperty("avsCode")
     var avsCode: Int = 0

    @JsonProperty("iPaymentMethod")
    var iPaymentMethod: Int = 0

    @JsonProperty("isOfflineTxn")
    var isOfflineTxn: Int = 0

}
