package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlin.math.roundToInt
import kotlin.text.split
import kotlin.text.trim

object MPDejavooHelper{

    fun startBatchSummaryRequest(gateway: CBPaymentGateway, completion: (Map<String,Any>?, MPError?) -> Unit) {

        val batchSumryRqst = createDejavooBatchSummary(gateway, mapOf())
        val loggingID = MPDeviceLogManager.createTransactionRequestLoging(gateway,batchSumryRqst)

        commonAPIPOSTRequestwithCallback(batchSumryRqst){ response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response,loggingID, null, error)
            if (error == null && response as? Map<String, Any> != null){
                // Even a well-formed response is reported as an error unless the approval check
                // passes. The second value of the pair is the error passed on.
                val approvedTuples= isDejavooTransactionApproved(response)

                if (approvedTuples.first){
                    completion(response,null)
                }else{
                    completion(null,approvedTuples.second)
                }

            }else{
                if (error != null) {
                    completion(null,error)
                }
            }
        }
    }


    private fun createDejavooBatchSummary(paymentGate: CBPaymentGateway?, params: Map<String, Any>?) : MPServiceRequest {


        val requestSTR = MPServiceRequest()

        // A null gateway yields an empty request with no URL.
        if (paymentGate != null) {

            val baseServer = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)
            val dejavooSN = paymentGate.serialNumber

            // The summary path starts with its own slash, appended after the base URL.
            requestSTR.serviceURl = baseServer+"/spin/v2/Report/Summary"

            val requestParams = HashMap<String, Any?>()
            requestParams["Tpn"] = dejavooSN
            requestParams["Authkey"] = paymentGate.gatewayPassword
            // IsvId is added only when it is non-empty. Otherwise the key is left out entirely.
            if (!paymentGate.isvNumber.isNullOrEmpty()){
                requestParams["IsvId"] = paymentGate.isvNumber
            }


            requestSTR.requestParams =  requestParams
            // The timeout falls back to 60 when the gateway gives none.
            requestSTR.timeoutInterval = paymentGate.requestTimeOut?:60
            requestSTR.requestHeaders = hashMapOf("Accept" to "application/json")

        }

        return requestSTR
    }

    private fun createDejavooTransactPaymentRequest(payReq: MPPaymentRequestObject) : MPServiceRequest {

        val requestSTR = MPServiceRequest()
        val rqstParams = HashMap<String, Any>()


        payReq.gateway?.let {paymentGate ->
            if ((paymentGate.apiURL?:"")  == "") {
                return requestSTR
            }
            val baseServer = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.apiURL?:"")
            val dejavooSN = paymentGate.serialNumber?:""

            // The device amount excludes the pre-tip and the tip surcharge. For example, amount
            // 25.00 with preTip 3.00 and tipSurCharge 0.15 gives 21.85.
            var totalAmtForDevice = payReq.amount - ((payReq.preTipAmount?:0.0) + (payReq.tipSurCharge?:0.0))

            // The surcharge is also removed, but only when both flags match (hideCashCardPrompt 2
            // and enableCreditSurcharge 1). Otherwise it stays in the device amount.
            if (paymentGate.hideCashCardPrompt == 2) {
                if (MPCommonFunctions.enableCreditSurcharge == 1 ) {
                    totalAmtForDevice -= payReq.surChargeAmount?:0.0
                }
            }

            if (payReq.transType == "sale") {
                // baseServer ends in a slash, so "api/v2" needs no leading slash.
                requestSTR.serviceURl = baseServer+"api/v2"
            }
            else {
                requestSTR.serviceURl = baseServer+"api/v2"
            }


            requestSTR.pathUrl = "iposTransact"

            rqstParams["Authkey"] = paymentGate.gatewayPassword?:""

            val merchankray = HashMap<String, Any?>()
            merchankray["merchantId"] = dejavooSN
            // Each payment gets a new 20-character uppercase reference. Refunds instead reuse the
            // caller's refID.
            merchankray["transactionReferenceId"] = MPUtility.getRandomString(20).toUpper()


            rqstParams["merchantAuthentication"] = merchankray

            val transArray = HashMap<String, Any>()
            // Only the exact string "sale" maps to 1. Every other transType, including null or a
            // different case, sends 5.
            if (payReq.transType == "sale") {
                transArray["transactionType"] = 1
            } else {
                transArray["transactionType"] = 5
            }
            if (payReq.removeSurcharge == 1) {
                transArray["applySteamSettingTipFeeTax"] = "false"
            }else{
                transArray["applySteamSettingTipFeeTax"] = "true"
            }

            // The amount is sent in whole cents, and roundToInt avoids truncation from
            // floating-point error. For example, 21.85 * 100 may come out as 2184.999…, which
            // rounds to 2185.
            transArray["amount"] = (roundTo2Decimal(totalAmtForDevice) * 100).roundToInt()


            if (payReq.token.isNotEmpty()) {
                transArray["cardToken"] = payReq.token
            }

            rqstParams["transactionRequest"] = transArray

            requestSTR.requestParams = rqstParams

            var apiSecretKey =  paymentGate.apiSecretKey?:""

            requestSTR.timeoutInterval = paymentGate.requestTimeOut?:60
            requestSTR.requestHeaders = hashMapOf("token" to apiSecretKey,"Accept" to "application/json")


        }

        return requestSTR
    }

    private fun createDejavooRefundTransactRequest(payReq: MPPaymentRequestObject) : MPServiceRequest {

        val requestSTR = MPServiceRequest()
        val rqstParams = HashMap<String, Any>()


        payReq.gateway?.let {paymentGate ->
            if ((paymentGate.apiURL?:"")  == "") {
                return requestSTR
            }
            val baseServer = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.apiURL?:"")
            val dejavooSN = paymentGate.serialNumber?:""

            val totalAmount = payReq.amount
            val tipAmount = payReq.preTipAmount?:0.0
            val tipFee = payReq.tipSurCharge?:0.0

            if (payReq.transType == "sale") {
                requestSTR.serviceURl = baseServer+"api/v2"
            }
            else {
                requestSTR.serviceURl = baseServer+"api/v2"
            }


            requestSTR.pathUrl = "iposTransact"

            rqstParams["Authkey"] = paymentGate.gatewayPassword?:""

            val merchankray = HashMap<String, Any?>()
            merchankray["merchantId"] = dejavooSN
            merchankray["transactionReferenceId"] = payReq.refID


            rqstParams["merchantAuthentication"] = merchankray

            val transArray = HashMap<String, Any>()
            if (payReq.transType == "sale") {
                transArray["transactionType"] = 1
            } else {
                transArray["transactionType"] = 5
            }


            // Unlike the payment request, a refund sends the full amount with tip and fee still
            // included.
            transArray["amount"] = (roundTo2Decimal(totalAmount) * 100).roundToInt()
            // The tip field is sent only when a pre-tip exists, and it carries tip plus tip fee.
            // For example, 2.00 + 0.06 gives 206. A tip fee with no tip is never sent separately.
            if (tipAmount > 0.0) {
                transArray["tipAmount"] = (roundTo2Decimal(tipAmount + tipFee) * 100).roundToInt()
            }

            if (payReq.token.isNotEmpty()) {
                transArray["cardToken"] = payReq.token
            }

            rqstParams["transactionRequest"] = transArray

            requestSTR.requestParams = rqstParams

            val apiSecretKey =  paymentGate.apiSecretKey?:""

            requestSTR.timeoutInterval = paymentGate.requestTimeOut?:60
            requestSTR.requestHeaders = hashMapOf("token" to apiSecretKey,"Accept" to "application/json")


        }

        return requestSTR
    }

    fun parseDejavooBatchResponse(resp: Map<String, Any?>): MPBatchReportDM {
        val batchReport = MPBatchReportDM()
        batchReport.batchCloseTime = MPUtility.getCurrentMilliSecond()

        ((resp["iposhpresponse"] as? Map<String, Any>)?.get("batchNumber") as? String)?.let {
            batchReport.batchNum = it
        }

        if ((resp["openBatchResponse"] as? Map<String, Any>)?.get("iposhpresponse") as? Map<String, Any> != null) {
        }


        // Only the first settle detail is read. Its BatchNumber overrides any batchNumber taken
        // from iposhpresponse above.
        val settleDetail = (resp["SettleDetails"] as? ArrayList<Map<String, Any>>)?.firstOrNull()
        if (settleDetail != null) {
            settleDetail["BatchNumber"].fromAnyToInt()?.let {
                batchReport.batchNum = it.toString()
            }

            val transReports = settleDetail["TransactionsReports"] as? Map<String, Any>
            if (transReports != null) {

                // The same count fills both credit fields. TotalAmount likewise fills both charge
                // total and net deposit.
                transReports["TransactionsCount"].fromAnyToInt()?.let {
                    batchReport.creditCount = it
                    batchReport.creditPurchaseCount = it
                }
                transReports["TotalAmount"].fromAnyToDouble()?.let {
                    batchReport.chargeTotal = it
                    batchReport.totalNetDeposit = it
                }
                transReports["SaleAmount"].fromAnyToDouble()?.let {
                    batchReport.creditAmount = it
                }
                transReports["VoidAmount"].fromAnyToDouble()?.let {
                    batchReport.totalVoid = it
                }
                transReports["AuthAmount"].fromAnyToDouble()?.let {
                    batchReport.authAmount = it
                }
                transReports["ReturnAmount"].fromAnyToDouble()?.let {
                    batchReport.refundTotal = it
                }
            }
        }


        // The report is marked successful whatever fields were found, so an empty map yields a
        // successful, zero-filled report.
        batchReport.isSuccess = true
        return batchReport
    }

    fun parseBatchEnquiryOfDejavooWithTransact(data: Map<String, Any?>?): MPBatchReportDM? {

        // Returns null when the response has no iposhpresponse map. Any other missing field just
        // leaves that report field unset.
        val iposhpresponse = data?.get("iposhpresponse") as? Map<String, Any> ?: return null


        val mPareBatchReport = MPBatchReportDM()
        mPareBatchReport.batchCloseTime = MPUtility.getCurrentMilliSecond()

        if (iposhpresponse["batch_number"] as? String != null) {
            mPareBatchReport.batchNum = iposhpresponse["batch_number"] as String
        }

        // Check if batch_profiles exists and has at least one element
        val batchProfiles = iposhpresponse["batch_profiles"] as? List<Map<String, Any>>
        if (batchProfiles != null && batchProfiles.isNotEmpty()) {
            // Only the first batch profile is read. Any other profiles are ignored.
            val batchProfile = batchProfiles[0]
            batchProfile["batch_total"].fromAnyToDouble()?.let {
                mPareBatchReport.chargeTotal = it
            }

            batchProfile["tip"].fromAnyToDouble()?.let {
                mPareBatchReport.totalTip = it
            }

            val batchDetailsOfTrans = batchProfile["batch_details"] as? List<Map<String, Any>>
            if (batchDetailsOfTrans != null) {
                val batchTrans = ArrayList<MPBatchCloseManager.MPBatchEnqTransDM>()
                // One transaction entry is created per batch detail, even when none of its fields
                // are present.
                for (transaction in batchDetailsOfTrans) {

                    val trans = MPBatchCloseManager.MPBatchEnqTransDM()

                    if (transaction["approvalCode"] as? String != null) {
                        trans.setAuthCode(transaction["approvalCode"] as String)
                    }
                    if (transaction["transactionId"] as? String != null) {
                        trans.setTransactionRef(transaction["transactionId"] as String)
                    }
                    transaction["approvedAmount"].fromAnyToDouble()?.let {
                        trans.setAmount(it)
                    }

                    if (transaction["card"] as? String != null) {
                        trans.setCardType((transaction["card"] as String))
                    }

                    if (transaction["account"] as? String != null) {
                        // This keeps the last 4 characters. A shorter account string is kept
                        // whole.
                        trans.setLast4(((transaction["account"] as String).takeLast(4)))
                    }

                    if (transaction["type"] as? String != null) {
                        trans.setTransType((transaction["type"] as String))
                    }

                    if (transaction["invoiceNumber"] as? String != null) {
                        trans.setInvoiceNum((transaction["invoiceNumber"] as String))
                    }

                    batchTrans.add(trans)
                }

                mPareBatchReport.aryTrans = batchTrans
            }
            val processor = (batchProfile["processorData"] as? Map<*, *>)
            if (processor?.get("Mid") as? String != null) {
                mPareBatchReport.mid = (processor["Mid"] as String)
            }

        }


        // total_transactions is read from iposhpresponse itself, not from the batch profile.
        iposhpresponse["total_transactions"].fromAnyToInt()?.let {
            mPareBatchReport.totalTransactions = it
        }

        if (iposhpresponse["message"] as? String != null) {
            mPareBatchReport.message = (iposhpresponse["message"] as String)
        }

        return mPareBatchReport
    }



    private fun parseBatchResponseXML(responseString: String): Map<String, Any> {
        // Splitting the responseString by commas to get key-value pairs
        val keyValuePairs = responseString.split(",")

        // Mapping the key-value pairs to a map
        return keyValuePairs.mapNotNull { pair ->
            val keyValue = pair.split("=")

            // Ensure keyValue has exactly two elements
            if (keyValue.size == 2) {
                // Input like "a=1,b=2" gives {a=1, b=2}. A pair with no "=" or with more than one
                // is dropped. A value containing a comma gets split across pairs.
                keyValue[0].trim() to keyValue[1].trim()
            } else {
                null
            }
        }.toMap()
    }
}
