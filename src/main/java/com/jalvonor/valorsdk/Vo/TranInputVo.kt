/*
 * Gathers the inputs of one transaction as a Serializable bean. These include card data, amounts,
 * clerk and terminal identity, batch details and connection settings. Jackson reads it leniently
 * and writes only non-null properties. Defaults decide what appears in the output.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.io.Serializable

/**
 * Unknown keys are skipped when reading. NON_NULL drops only null values when writing, so a
 * non-nullable Int such as amount is still written as 0 when never set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class TranInputVo : Serializable {
   var clerkId: String? = null
 var txnId: String? = null

    var expiryDate: String? = null

    var pinBlock: String? = null

    var pinBlocKsn: String? = null

    var cvv: String? = null

    var mid: String? = null

    var terminalId: String? = null

    var epiId: String? = null

    /**
     * Starts as "1" rather than null, unlike the other strings.
     */
    internal var vpId:String?="1"

  var  clerkName: String? = null

  var  clerkLabel: String? = null

    var responseCode: String? = null

    var profileType: String? = null

    var appPreferredName: String? = null

    var batchId: String? = null

    var authCode: String? = null

    var rrn: String? = null

    var stanNo: Int = 0

    var amount: Int = 0

    var tipAmount: Int = 0

    var posEntryMode = 0

    var fallback:Int=0
    var cashBackAmount: Int = 0

    var track1: String? = null

    var track2: String? = null

    var isOfflineTxn: Int = 0

    var isSignMandatory:Boolean?=false

    var maskedPan: String? = null

    var pan: String? = null

    var vasData1: String? = null

    var vasLabel1: String? = null

    var vasData2: String? = null

    var vasLabel2: String? = null

    var vasData3: String? = null

    var vasLabel3: String? = null

    var ebtSerialNo: String? = null

    var ebtApprovalCode: String? = null

    var txnServerIP: String? = null

    var txnServerPort: Int = 0

    var tranCode: Int = 0

    var tranMode: Int = 0

    var DE55Data: String? = null

    /**
     * Each timeout starts at 30 and cannot be null, so it is never dropped by NON_NULL.
     */
    var connectionTimeout = 30

    var sendTimeout = 30

    var receiveTimeout = 30

    var parentTranCode: Int = 0

    /**
     * Like the tax and fee fields below, this is nullable with a default of 0. Setting it to null
     * removes it from the output, while 0 is still written.
     */
    var batchNo: Int? = 0

    internal var batchFetchDate:String?= null

    var cardHolderName: String? = null

    var cardHolderAddress: String? = null

    var cardHolderZip: String? = null

    var feeAmount: Int = 0

    var stateTaxFeeAmt:Int?=0

    var cityTaxFeeAmt:Int?=0

    var tipFeeAmt:Int?=0

    var stateTaxAmt:Int?=0

    var cityTaxAmt:Int?=0

    var cashDiscountAmt:Int?=0

    internal var processCode:String?= null

    internal  var settlementType:Int= 1

    internal var track2Ksn:String?=null

    internal var testTxnFlag: Int? = 0

    var refundMode: Int? = 0

    internal var reversalTran: Int? = 0

    internal var eod: Int? = 0

    internal var offset: Int? = 0

    /**
     * Both start as empty strings, not null, so they are written as "" even when never set.
     */
    var tranNumber: String? = ""

    var Last4digitcardNo: String? = ""

    var fetchType:Int? = 0
}
