package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.retrofit.MPServiceRequest

object MPPaidYetHelper {
    /**
     * The service is built once when the object is first used, and every call here shares it.
     */
    var service = MPClient.getClient(MPClient.CON_TYPE_TR_POS_APIM).create(MPInterface::class.java)
    private fun getCurrentGateway(
        batchNum: String,
        transaction: CBTransaction?,
        completion: (CBPaymentGateway?) -> Unit
    ) {
        //FOR Batch No from CB use this
        var paymentGate: CBPaymentGateway? = null
        // A null or empty gatewayID completes with null without a lookup.
        if (!transaction?.gatewayID.isNullOrEmpty()) {
            paymentGate = MPPaymentGatewayManager.getCurrentGatewayByID(transaction?.gatewayID ?: "")
        }
        completion(paymentGate)
    }

    private fun checkExpiredTokenAndReCallBatchClose(
        batchNum: String,
        paymentGate: CBPaymentGateway,
        transaction: CBTransaction?,
        batchReport: MPBatchReportDM?,
        completion: (MPBatchReportDM?) -> Unit
    ) {
        // ONLINE and CHARGE_WEB gateways refresh the web token. Every other app type gets its
        // token through the gateway itself.
        if (paymentGate.appType == MPDocumentAppType.ONLINE.rawValue
            || paymentGate.appType == MPDocumentAppType.CHARGE_WEB.rawValue
        ) {
            loadFreshTokenOfPaidYetWeb({
                if (it) {
                    val params = HashMap<String, Any>()
                    params["batchID"] = batchNum
                    getCurrentGateway(paymentGate, params) { request ->
                        val transRequest = transaction?.transRequest
                        // transRequest has to exist before reqList can be set on it. With a null
                        // transaction these steps do nothing.
                        if (transRequest == null) {
                            transaction?.transRequest = CBTransactionRequest()
                        }
                        val reqList = ArrayList<String>()
                        // Each batch-close attempt starts an empty request log, so entries from
                        // earlier attempts on this transaction are dropped.
                        transaction?.transRequest?.reqList = reqList
                        callPaidYetServiceApi(request, { responseData ->
                            completion(responseData.first)
                        }, transaction, "Batch-close")
                    }
                } else {
                    // If the token refresh fails, the caller's existing batchReport is returned
                    // unchanged.
                    completion(batchReport)
                }
            }, transaction)
        } else {
            getTokenOfPaidYet(
                transaction,
                {
                    if (it?.second == true) {
                        val params = HashMap<String, Any>()
                        params["batchID"] = batchNum
                        getCurrentGateway(paymentGate, params) { request ->
                            val transRequest = transaction?.transRequest
                            if (transRequest == null) {
                                transaction?.transRequest = CBTransactionRequest()
                            }
                            val reqList = ArrayList<String>()
                            transaction?.transRequest?.reqList = reqList
                            callPaidYetServiceApi(request, { responseData ->
                                completion(responseData.first)
                            }, transaction, "Batch-close")
                        }
                    } else {
                        completion(batchReport)
                    }
                },
                paymentGate
            )
        }
    }

    private fun isBatchOpenForTransaction(
        transaction: CBTransaction,
        completion: (Boolean?) -> Unit
    ) {
        val paymentGate = if (!transaction.gatewayID.isNullOrEmpty()) {
            MPPaymentGatewayManager.getCurrentGatewayByID(transaction.gatewayID ?: "")
        } else {
            null
        }
        if (paymentGate != null) {
            transaction.batchID
            val params = HashMap<String, Any>()
            // The batchID param is filled from the transaction's gatewayID.
            params["batchID"] = transaction.gatewayID ?: ""
            getBatchStatusUsingAPI(paymentGate, params) {
                if (it != null) {
                    val payload = it["payload"] as? Map<String, Any>
                    if (payload != null) {
                        val type = payload["type"] as? String
                        if (type == "batch") {
                            val paramsItems = payload["items"] as? ArrayList<HashMap<String, Any?>>
                            if (paramsItems?.firstOrNull() != null) {
                                val item = (payload["items"] as ArrayList<HashMap<String, Any?>>).first()
                                // A missing or non-string status counts as not open.
                                if (item["status"] as? String != "open") {
                                    completion(false)
                                }
                            } else {
                                completion(false)
                            }
                        } else {
                            completion(false)
                        }
                    } else {
                        completion(false)
                    }
                } else {
                    completion(false)
                }
            }
        } else {
            completion(false)
        }
    }

    private fun getBatchStatusUsingAPI(
        paymentGate: CBPaymentGateway,
        params: HashMap<String, Any>,
        completion: (HashMap<String, Any>?) -> Unit
    ) {
        // When the URL is null the service call is skipped and completion is not invoked. Callers
        // waiting on it get no callback.
        getPaidYetBatchStatus(paymentGate, params)?.serviceURl?.let {
            service.paidYetBatchStatusUsingAPI(
                it,
                params,
                serviceheadersBatchCloseandReport
            ).repsonseData {
                if (it != null) {
                    completion(it)
                } else {
                    completion(null)
                }
            }
        }
    }

    private fun getPaidYetBatchStatus(
        paymentGate: CBPaymentGateway?,
        params: HashMap<String, Any>
    ):
            MPServiceRequest? {
        val request = MPServiceRequest()
        if (paymentGate != null) {
            var gateWayURL: String
            var batchNum = ""
            gateWayURL = paymentGate.gateWayURL ?: ""
            if (paymentGate.appType == MPDocumentAppType.ONLINE.rawValue
                || paymentGate.appType == MPDocumentAppType.CHARGE_WEB.rawValue
            ) {
                if (paymentGate.apiURL.isNotEmpty()) {
                    gateWayURL = paymentGate.apiURL ?: ""
                }
            }
            gateWayURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateWayURL)
            batchNum = params["batchID"] as? String ?: ""
            // The URL ends in "v3/batch/" plus the batchID param, so batchID "B12" gives
            // "...v3/batch/B12". A missing or non-string batchID leaves it ending in "v3/batch/".
            request.serviceURl = "${gateWayURL}v3/batch/${batchNum}"
            val prefs = Prefs.getInstance(MPGlobalCache.globalContext)
            val webTokenMap = prefs.getSomeHashMapValue("token_paidyet_web")
            val tokenMap = prefs.getSomeHashMapValue("token_paidyet")
            val requestParams = HashMap<String, Any>()
            // Every request built here carries type "void" in its params. That is what keeps
            // requestParams non-null for callCBBatchCloseandReportAPIPaidYet.
            requestParams["type"] = "void"
            request.requestParams = requestParams
            val requestHeaders = HashMap<String, String>()
            if (paymentGate.appType == MPDocumentAppType.ONLINE.rawValue
                || paymentGate.appType == MPDocumentAppType.CHARGE_WEB.rawValue
            ) {
                // ONLINE and CHARGE_WEB gateways prefer the web token and fall back to the plain
                // token. Other gateways use only the plain token. With no usable token, the
                // request goes out without an Authorization header.
                if (webTokenMap != null && !(webTokenMap["token"] as? String).isNullOrEmpty()) {
                    requestHeaders["Authorization"] = "Bearer " + (webTokenMap["token"] as? String)
                } else {
                    if (tokenMap != null && !(tokenMap["token"] as? String).isNullOrEmpty()) {
                        requestHeaders["Authorization"] = "Bearer " + (tokenMap["token"] as? String)
                    }
                }
            } else {
                if (tokenMap != null && !(tokenMap["token"] as? String).isNullOrEmpty()) {
                    requestHeaders["Authorization"] = "Bearer " + (tokenMap["token"] as? String)
                }
            }
            requestHeaders["Accept"] = "application/json"
            request.requestHeaders = requestHeaders
        }
        return request
    }


    private fun callCBBatchCloseandReportAPIPaidYet(
        requestParam: MPServiceRequest?,
        compltion: (HashMap<String, Any>?) -> Unit
    ) {
        // A null requestParams, a thrown exception and a null response all report a map whose code
        // is "400", never null, so callers check the code to detect failure.
        if (requestParam?.requestParams != null) {
            try {
                val url = requestParam.serviceURl

                service.paidYetBatchStatusUsingAPI(
                    url ?: "",
                    requestParam.requestParams ?: "", serviceheadersBatchCloseandReport
                ).repsonseData {
                    if (it != null) {
                        compltion(it)
                    } else {
                        val dictFail = HashMap<String, Any>()
                        dictFail[MPConstants.param_code] = "400"
                        compltion(dictFail)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                val dictFail = HashMap<String, Any>()
                dictFail[MPConstants.param_code] = "400"
                compltion(dictFail)
            }
        } else {
            val dictFail = HashMap<String, Any>()
            dictFail[MPConstants.param_code] = "400"
            compltion(dictFail)
        }
    }

    fun parseBatchCloseOfPaidYet(
        data: Map<String, Any>
    ): MPBatchReportDM? {
        val batchReport = MPBatchReportDM()
        val code = data["code"] as? String
        // The code must arrive as the string "200". A numeric 200 fails the String cast and the
        // method returns null.
        if (code == "200") {
            val payLoad = data["payload"] as? Map<String, Any>
            val batch = payLoad?.get("batch") as? Map<String, Any>
            if (batch != null) {
                // Map the fields
                (batch["id"] as? String)?.let { batchReport.batchNum = it }
                fromAnyToInt(batch["refund-count"])?.let { batchReport.refundCount = it }
                fromAnyToDouble(batch["refund-total"])?.let { batchReport.refundTotal = it }
                fromAnyToInt(batch["sales-count"])?.let { batchReport.creditCount = it }
                fromAnyToDouble(batch["sales-total"])?.let { batchReport.creditAmount = it }
                fromAnyToDouble(batch["net-amount"])?.let { batchReport.totalAmount = it }
                // Both sales-count and total-count write creditCount, so when both keys are
                // present total-count overwrites the value set from sales-count.
                fromAnyToInt(batch["total-count"])?.let { batchReport.creditCount = it }
                (batch["merchant-id"] as? String)?.let { batchReport.mid = it }

            }
            // With code "200" but no batch map, an empty MPBatchReportDM is returned rather than
            // null.
            return batchReport
        } else {
            return null
        }
    }

    private fun createTransactionRequestLog(
        requsts: HashMap<String, Any>,
        transRequest: CBTransactionRequest
    ) {
        if (transRequest.reqList == null) {
            transRequest.reqList = ArrayList()
        }
        // If serialization returns null, an empty entry is still appended.
        transRequest.reqList?.add(requsts.toJsonString() ?: "")
    }

    fun createTransactionResponseLog(
        response: HashMap<String, Any>?,
        transRequest: CBTransactionRequest,
        message: String? = null
    ) {
        var log = ""
        if (response != null) {
            response.toJsonString()?.let { log += it }
        }
        // The entry is the response JSON followed by "##customMessage = <message>". If both are
        // null, an empty string is still added.
        message?.let { log += "##customMessage = $message" }

        // The list is created on first use so the first entry is not lost.
        if (transRequest.respList == null) {
            transRequest.respList = ArrayList()
        }
        transRequest.respList?.add(log)
    }


}
