/*
 * Serializable holder for one batch record, filled by BatchUtils.parseBatchList or by Jackson,
 * with every field kept as a raw String.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class BatchListVO : Serializable {

    @JsonProperty("batchId")
    var batchId: String? = null

    @JsonProperty("batchNo")
    var batchNo: String? = null

    @JsonProperty("totCount")
    var totCount: String? = null

    @JsonProperty("totAmount")
    var totAmount: String? = null

    /**
     * Gets the close time, which is the third field of a parsed record; the JSON key "dateAndTime"
     * differs from the property name.
     */
    @JsonProperty("dateAndTime")
    var ClsBdateTime: String? = null

    @JsonProperty("OpenBdateTime")
    var OpenBdateTime: String? = null
}
