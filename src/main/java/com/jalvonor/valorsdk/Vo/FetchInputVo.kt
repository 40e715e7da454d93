/*
 * Holds inputs for a fetch call, namely terminal id, transaction codes, server address and
 * timeouts, ignoring unknown JSON keys on read and omitting null fields on write.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class FetchInputVo :Serializable {
    var epiId: String? = null
    var tranMode: Int = 0
    var tranCode: Int = 0
    var parentTranCode: Int = 0
    var txnServerIP: String? = null
    var txnServerPort: Int = 0
    /**
     * The three timeouts default to 30 and are typed Int by inference.
     */
    var connectionTimeout = 30
    var Last4digitcardNo: String? = ""
    var tranNumber: String? = ""
    var sendTimeout = 30
    var receiveTimeout = 30
    var batchNo:Int? = 0
    var batchId:String? = null
    var fetchType:Int? = 0

}
