/*
 * Serializable Jackson value object for one amount entry, with amountType, amountVal and code
 * mapped to JSON keys of the same names; null fields are left out when writing, and unknown keys
 * are ignored when reading.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class AmountTypeVO : Serializable {
    /**
     * These codes are instance properties, not companion constants, so reading them needs an
     * instance.
     */
    val OTHERS = 1
    val TIP_AMT = 2
    val AUTO_TAX_AMT = 3
    val CITY_TAX_AMT = 4
    val NON_CASH_AMT = 5
    val CASHBACK_AMT = 6
    val CREDIT_AMT = 7
    val CASH_AMT = 8
    val DEBIT_AMT = 9
    val CASH_DISCOUNT_AMT = 10
    val CARD_DISCOUNT_AMT = 11
    val ITEM_DISCOUNT_AMT = 12
    val TOT_AMT = 13

    /**
     * Only this class can set NET_AMT, and nothing here does, so it always stays 0.
     */
    var NET_AMT = 0
        private set

    @get:JsonProperty("amountType")
    @set:JsonProperty("amountType")
    var amountType: String? = null

    @get:JsonProperty("amountVal")
    @set:JsonProperty("amountVal")
    var amountVal: Int? = null

    @get:JsonProperty("code")
    @set:JsonProperty("code")
    var code: Int? = null

    /**
     * Ordinary no-op member function, not a constructor.
     */
    fun AmountTypeVO() {}
}
