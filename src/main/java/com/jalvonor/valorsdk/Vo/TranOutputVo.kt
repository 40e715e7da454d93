/*
 * Holds the results of a transaction in a mutable, Serializable bean that Jackson reads from and
 * writes to JSON. Unknown JSON keys are skipped on read, and null properties are left out on
 * write. So fields that default to null appear only once they are set. Int and Boolean fields
 * default to 0 or false and are always written. List fields start as empty ArrayLists and map
 * fields as empty maps, so callers can add to them without a null check unless null is assigned or
 * read from JSON.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class TranOutputVo : Serializable {
    internal var hostTranId: String? = null
    var terminalId: String? = null
    var totalAmout: Int = 0
    var tranNumber: String? = null
    var stanNo: Int = 0
    var localTime: String? = null
    var localDate: String? = null
    var RRN: String? = null
    var balanceAmount: Int = 0
    var aid: String? = null
    var ARQC: String? = null
    var txnId: String? = null
    var appPreferredName: String? = null
    var adtlRespData: String? = null
    var posEntryMode: Int = 0
    /**
     * responseCode and respText start as empty strings rather than null, so NON_NULL still writes
     * them when they are unset.
     */
    var responseCode: String? = ""
    var tvr: String? = null
    var tsi: String? = null
    var authcode: String? = null
    var tranMode: Int = 0
    var trancode: Int = 0
    var isSignMandatory: Boolean = false
    var clerkId: String? = null
    var clerkName: String? = null
    var clerkLabel: String? = null
    var isPartialApproved: Int = 0
    var partialNetAmount: Int = 0
    var hostAuthRespTxt: String? = null
    var MID: String? = null
    var errorCode: String? = null
    var tipAmout: Int = 0
    var IssuerScheme: String? = null
    var txnDateTime: String? = null
    internal var txnStatus: Int = 0
    /**
     * batchNo is a nullable Int that starts at 0, so it is written unless set to null. eod and
     * totalTran follow the same pattern.
     */
    var batchNo: Int? = 0
    var fetchVOList: MutableList<FetchVO>? = arrayListOf()
    var fetchBatchVOList: MutableList<BatchListVO>? = arrayListOf()
    var reportSummaryVOList: MutableList<ReportSummaryVO>? = arrayListOf()
    internal var tipSummaryVOList: MutableList<TipSummaryVO>? = arrayListOf()
    var respText: String? = ""
    var BalanccetipAmt: Int = 0
    internal var eod: Int? = 0
    internal var totalTran: Int? = 0
    var OfflineTxnID: Int = 0
    var OfflineTxnDeclined: Int = 0
    var OfflineTranNo: Int = 0
    var tranAmount: Int = 0
    var openCloseSummaryVO: SummaryVO? = null
    /**
     * vasdata is a LinkedHashMap, so its entries keep insertion order when iterated or serialized.
     * amountTypeVOS below is a plain HashMap with no set order.
     */
    var vasdata: LinkedHashMap<String, String> = LinkedHashMap()
    internal var pinverified: Int = 0
    var amountTypeVOS: HashMap<String, Int> = HashMap()
    /**
     * The fields from pan through epiId default to empty strings, so they are written as empty
     * values until assigned.
     */
    var pan : String? = ""
    var expiryDate : String? = ""
    var cvv : String? = ""
    var address : String? = ""
    var zipCode : String? = ""
    var epiId : String? = ""
}
