/*
 * Describes a transaction fetch request mapped to snake_case JSON keys, with defaults so a new
 * instance already asks for approved transactions, version 2, txn_type txnfetch, offset 0 and
 * limit 10. Public properties carry caller-chosen filters such as dates, card type and filter
 * text, while internal ones hold fixed settings only this module can change.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

class FetchApiVo : Serializable {
    @JsonProperty("isvkey")
    var ISVkey: String? = ""

    @JsonProperty("epi")
    var Epi: String? = ""

    @JsonProperty("transaction_type")
    var transactionType: Int? = 0

    @JsonProperty("txn_type")
    internal var txnType: String? = "txnfetch"

    @JsonProperty("date_filter")
    var dateFilter: Int? = 0

    @JsonProperty("card_type")
    var cardType: Int? = 0

    @JsonProperty("filter")
    var filterType: String? = ""

    @JsonProperty("end_date_range")
    var endDateRange: String? = ""

    @JsonProperty("filterText")
    var filterText: String? = ""

    @JsonProperty("start_date_range")
    var startDateRange: String? = ""

    @JsonProperty("requestUrl")
    var requestUrl: String? = ""

    @JsonProperty("source")
    internal var source: Int? = 0

    @JsonProperty("processor")
    internal var processor: String? = "0"

    @JsonProperty("epi_filter")
    internal var epiFilter: Boolean? = true

    @JsonProperty("transaction_status")
    internal var status: String? = "Approved"

    @JsonProperty("version")
    internal var version: Int? = 2

    /**
     * Starts the returned range at position 0 unless changed; limit, a Long, caps the count at 10.
     */
    @JsonProperty("offset")
    internal var offset: Int? = 0

    @JsonProperty("limit")
    internal var limit: Long? = 10

    @JsonProperty("offline_mode")
    internal var offlineMode: Int? = 0

    @JsonProperty("devices")
    internal var devices: String? = "0"

    /**
     * Unlike the other properties this is non-nullable, so it always holds a value, 30 unless
     * changed.
     */
    @JsonProperty("Responsetimeout")
    var Responsetimeout: Int = 30

}
