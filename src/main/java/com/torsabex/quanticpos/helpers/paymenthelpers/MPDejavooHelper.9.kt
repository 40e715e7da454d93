package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import com.bellera.app.invokeiposgo.interfaces.TransactionListener
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.views.MPOrderScreen
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Runs Dejavoo SDK transactions through the top MPOrderScreen and turns their results into
 * completion callbacks. It also keeps the transaction request documents and device logs updated.
 */
object MPDejavooHelper{
    // Handles the SDK pre-auth result; a resale with a pre-tip amount is followed by a tip adjust request.
    private fun handleSDKPreAuthResponse(response: HashMap<String, Any?>?,
                                     transDoc : Ref.ObjectRef<CBTransactionRequest?>,
                                     payReq: MPPaymentRequestObject,
                                     completion: (paymentResponse: Any?, err: MPError?) -> Unit,
                                     objResponse : Any?,
                                     responseLog : HashMap<String, Any?>?,
                                     error : MPError?){
        if(error == null){
            if (responseLog != null) {

                MPDeviceLogManager.createTransactionResponseLoging(responseLog, response, null, null)
                transDoc.element?.apply {
                    // A successful response marks the request document with status 2 before it is
                    // saved. Failures below use 3.
                    progressStatus = 2
                    this@MPDejavooHelper.createTransactionResponseLog(responseLog,transDoc.element!!,getParsedSDKMessage(objResponse).first)
                    CouchbaseDBHelper.saveTransactionRequestDocument(this)
                }
                // Non-resale responses, and resales without a positive pre-tip, are passed on as
                // the raw SDK object.
                if (payReq.isFromResale) {
                    if ((payReq.preTipAmount ?: 0.0) > 0.0) {
                        val amount: Double = payReq.preTipAmount ?: 0.0
                        // The tip adjust runs only when iposhpresponse holds a string rrn. The rrn
                        // becomes the traceNumber of a stub parent transaction, so the adjust
                        // targets the sale that was just approved.
                        if(((responseLog["iposhpresponse"] as? Map<*,*>)?.get("rrn") as? String) != null ) {
                            val rrn: String = ((responseLog["iposhpresponse"] as? Map<*, *>)?.get("rrn") as? String).orEmpty()
                            val mModel = MPTransactionObject().apply {
                                parentObject = MPTransactionObject().apply {
                                    transaction = CBTransaction().getObjectFromDictonary(emptyMap()).apply {
                                        traceNumber = rrn
                                    }
                                }
                                // The adjusted amount is the pre-tip plus the tip surcharge. For
                                // example, 5.00 + 0.25 gives 5.25, and the same sum is reported as
                                // TipAmount on approval.
                                currentAmount = amount+(payReq.tipSurCharge ?: 0.0)
                                preTipSurcharge = payReq.tipSurCharge ?: 0.0
                                gtWayObject = payReq.gateway
                                currentAction = MPTransactionAction.TIPADD
                            }
                            val request = createDejavooTransactTipAdjustRequest(mModel)
                            val rqstDic = MPDeviceLogManager.createTransactionRequestLoging(payReq, request)
                            commonAPIPOSTRequestwithCallback(request) { tipRes, tipError ->
                                MPDeviceLogManager.createTransactionResponseLoging(tipRes, rqstDic, null, tipError)
                                // Approval needs no error, a map response and
                                // isDejavooTransactionApproved returning true. Any other outcome
                                // still completes without an error, because the sale itself
                                // succeeded, but TipAmount is reported as 0.
                                if (tipError == null && (tipRes as? Map<String, Any?>) != null && isDejavooTransactionApproved(tipRes as Map<String, Any?>).first as Boolean) {
                                    // A new HashMap is built so responseLog keeps its original
                                    // iposhpresponse. The inner map is copied to a mutable map
                                    // before TipAmount is written.
                                    completion(HashMap(responseLog).apply {
                                        val dictData = (get("iposhpresponse") as? Map<String, Any?>)?.toMutableMap()
                                        dictData?.set("TipAmount", amount+(payReq.tipSurCharge ?: 0.0))
                                        dictData?.let { map -> set("iposhpresponse", map) }
                                    }, null)
                                } else {
                                    completion(HashMap(responseLog).apply {
                                        val dictData = (get("iposhpresponse") as? Map<String, Any?>)?.toMutableMap()
                                        dictData?.set("TipAmount", 0)
                                        dictData?.let { map -> set("iposhpresponse", map) }
                                    }, null)
                                }
                                // The loaders are hidden only after the tip adjust callback, so
                                // they stay visible for the whole extra request.
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                            }
                        }
                        else{
                            if (payReq.isFromResale) {
                                if ((payReq.preTipAmount ?: 0.0) > 0.0) {
                                    completion(HashMap(responseLog).apply {
                                        val dictData = (get("iposhpresponse") as? Map<String, Any?>)?.toMutableMap()
                                        dictData?.set("TipAmount", 0)
                                        dictData?.let { map -> set("iposhpresponse", map) }
                                    }, null)
                                    MPCDSManager.hideInternalCDSLoader()
                                    QMessage.hideLoader()
                                } else {
                                    completion(objResponse, null)
                                    MPCDSManager.hideInternalCDSLoader()
                                    QMessage.hideLoader()
                                }
                            } else {
                                completion(objResponse, null)
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                            }
                        }
                    }
                    else{
                        if (payReq.isFromResale) {
                            if ((payReq.preTipAmount ?: 0.0) > 0.0) {
                                completion(HashMap(responseLog).apply {
                                    val dictData = (get("iposhpresponse") as? Map<String, Any?>)?.toMutableMap()
                                    dictData?.set("TipAmount",  0)
                                    dictData?.let { map -> set("iposhpresponse", map) }
                                }, null)
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                            } else {
                                completion(objResponse, null)
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                            }
                        } else {
                            completion(objResponse, null)
                            MPCDSManager.hideInternalCDSLoader()
                            QMessage.hideLoader()
                        }
                    }

                }
                else{
                    completion(objResponse, null)
                    MPCDSManager.hideInternalCDSLoader()
                    QMessage.hideLoader()
                }
            }
        }
        else{
            // This branch shows the message dialog but does not hide the CDS loader or QMessage
            // loader, unlike the empty-message branch below.
            if (error.displayMessage.isNotEmpty()) {
                transDoc.element?.apply {
                    // For error code 21, the status becomes 3 only when the message contains
                    // "Cancelled" (any case). Otherwise the document is saved with its status
                    // unchanged.
                    if(error.errorCode == "21"){
                        if((error.displayMessage ?: "").contains("Cancelled",true)){
                            progressStatus = 3
                        }
                    }
                    else{
                        progressStatus = 3
                    }
                    createTransactionResponseLog(responseLog,transDoc.element!!,getParsedSDKMessage(objResponse).first)
                    CouchbaseDBHelper.saveTransactionRequestDocument(this)
                }
                MPDeviceLogManager.createTransactionResponseLoging(objResponse, response, null, error)
                MPDialogManager.showSmallMessageDialog(
                    null,
                    null,
                    error.displayMessage ?: "",
                    null,
                    null
                )
            }
            else {
                transDoc.element?.apply {
                    if(error.errorCode == "21"){
                        if((error.displayMessage ?: "").contains("Cancelled",true)){
                            progressStatus = 3
                        }
                    }
                    else{
                        progressStatus = 3
                    }
                    createTransactionResponseLog(responseLog,transDoc.element!!,getParsedSDKMessage(objResponse).first)
                    CouchbaseDBHelper.saveTransactionRequestDocument(this)
                }
                MPDeviceLogManager.createTransactionResponseLoging(responseLog, response, null, error)

                MPDialogManager.showSmallMessageDialog(
                    null,
                    null,
                    error.displayMessage ?: "",
                    null,
                    null
                )
                MPCDSManager.hideInternalCDSLoader()
                QMessage.hideLoader()
            }
        }
    }
    /**
     * Resale responses are judged by isDejavooTransactionApproved. Other responses are read from
     * the nameValuePairs map, and a non-map response or missing map yields "Failed".
     */
    private fun validateSDKCommonResponse(payReq: MPPaymentRequestObject, response: Any?, completion: (paymentResponse: HashMap<String, Any?>?, err: MPError?) -> Unit) {
        val responseDict = response as? Map<String,Any?>
        if(responseDict != null){
            if(payReq.isFromResale){
                val pair = isDejavooTransactionApproved(responseDict)
                if((pair.first as Boolean)){
                    completion(HashMap(responseDict), null)
                }
                else{
                    completion(null, (pair.second as MPError?))
                }
            }
            else{
                val nameValuePairs = responseDict["nameValuePairs"] as? Map<String,Any?>
                if (nameValuePairs != null) {
                    val tranType = fromAnyToInt(nameValuePairs["transaction_type"])
                    // A transaction_type of 4 is returned as an error whose text is the
                    // pay-by-cash label plus the paid amount. If amount_paid cannot be read, the
                    // text ends in "null".
                    if (tranType == 4) {
                        val paidAmount = fromAnyToDouble(nameValuePairs["amount_paid"])
                        val msgFormatString : String = (localizedString(R.string.pay_by_cash)) + ": " + (if (paidAmount != null) getAmountWithCurrency(paidAmount) else null)
                        completion(null, MPError(msgFormatString))
                        return
                    }
                    // Only these response codes count as success, and the whole response is
                    // converted to a HashMap. For any other code the message comes from respMsg,
                    // then status, then "Failed".
                    when (nameValuePairs["respCode"] as? String) {
                        "00", "08", "10", "11", "85" -> {
                            completion(MPUtility.convertToHashMap(response), null)
                        }
                        "000", "002", "003", "703", "708", "785" -> {
                            completion(MPUtility.convertToHashMap(response), null)
                        }
                        "76" -> {
                            completion(MPUtility.convertToHashMap(response), null)
                        }
                        else -> {
                            when(val respVal = nameValuePairs["respMsg"]){
                                is String -> {
                                    completion(null, MPError(respVal))
                                }
                                else -> {
                                    when(val respValStatus = nameValuePairs["status"]){
                                        is String -> {
                                            completion(null, MPError(respValStatus))
                                        }
                                        else -> {
                                            completion(null, MPError("Failed"))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else{
                    completion(null, MPError("Failed"))
                }
            }
        }
        else{
            completion(null, MPError("Failed"))
        }
    }
    /**
     * This builds a STATUS query for DVPAYLITE keyed by the payment refId. IsvId is sent only when
     * the gateway has a non-empty isvNumber.
     */
    private fun getDejavooSDKLocalReportRequest(payReq: MPPaymentRequestObject): JSONObject {
        val request = JSONObject()
        request.put("type", "STATUS")
        request.put("applicationType", "DVPAYLITE")
        request.put("refId",payReq.refID )
        if(!payReq.gateway?.isvNumber.isNullOrEmpty()){
            request.put("IsvId",payReq.gateway?.isvNumber.orEmpty())
        }
        return request
    }

    /**
     * When callLastTransaction is false, completion gets neither a response nor an error, and
     * callers must treat that pair as "not queried".
     */
    private fun performSDKLocalReport(callLastTransaction: Boolean,request:JSONObject,  completion: (paymentResponse: Any?, err: MPError?) -> Unit) {
        if(!callLastTransaction){
            completion(null, null)
            return
        }
        performSDKLocalReportTrans(request) { response, error ->
            if (error == null && response!= null) {
                completion(response, null)
            } else {
                // A null response with no error, or an error with an empty message, is reported as
                // "No found".
                if (error != null && error.displayMessage.isNotEmpty()) {
                    completion(null, error)
                } else {
                    completion(null, MPError("No found"))
                }
            }
        }
    }

    private fun performSDKLocalReportTrans(request:JSONObject,
        callback: (paymentResponse: Any?, err: MPError?) -> Unit
    ){
        // Transaction mode is set before launching and cleared only by the listener. If the top
        // activity is not an MPOrderScreen or has no intentApplication, nothing is launched, the
        // callback never fires, and the mode stays on.
        MPPaxHelperManager.setInTransactionMode(true)
        var activityResult : ActivityResultLauncher<Intent>? = null
        (MPUtility.topActivity as? MPOrderScreen)?.intentApplication?.apply {
            activityResult = (MPUtility.topActivity as? MPOrderScreen)?.dejavooResult
            setTransactionListener(object : TransactionListener {
                override fun onTransactionResult(transMsg: String?, localReportRequestObject: JSONObject?, error: String?) {
                    MPPaxHelperManager.setInTransactionMode(false)
                    // The callback gets the message string when present, otherwise the JSON
                    // object. A non-null error string is wrapped in MPError, so response and error
                    // may both be non-null.
                    callback(transMsg ?: localReportRequestObject, error?.let { MPError(it) })
                }
            })
            performTipAdjust(request,activityResult)
        }
    }

    private fun performSaleTransaction(request:JSONObject,
                                           callback: (paymentResponse: Any?, err: MPError?) -> Unit
    ){
        // Transaction mode is set before launching and cleared only when the listener fires.
        // Without an MPOrderScreen with an intentApplication, the callback never runs.
        MPPaxHelperManager.setInTransactionMode(true)
        var activityResult  : ActivityResultLauncher<Intent>? = null
        (MPUtility.topActivity as? MPOrderScreen)?.intentApplication?.apply {
            activityResult = (MPUtility.topActivity as? MPOrderScreen)?.dejavooResult
            setTransactionListener(object : TransactionListener {
                override fun onTransactionResult(transMsg: String?, localReportRequestObject: JSONObject?, error: String?) {
                    MPPaxHelperManager.setInTransactionMode(false)
                    callback(transMsg ?: localReportRequestObject, error?.let { MPError(it) })
                }
            })
            performTransaction(request,activityResult)
        }
    }

    private fun performCommonSDKTransaction(request:JSONObject, callback: (paymentResponse: Any?, err: MPError?) -> Unit){
        // Transaction mode is set before launching and cleared only when the listener fires.
        // Without an MPOrderScreen with an intentApplication, the callback never runs.
        MPPaxHelperManager.setInTransactionMode(true)
        var activityResult  : ActivityResultLauncher<Intent>? = null
        (MPUtility.topActivity as? MPOrderScreen)?.intentApplication?.apply {
            activityResult = (MPUtility.topActivity as? MPOrderScreen)?.dejavooResult
            setTransactionListener(object : TransactionListener {
                override fun onTransactionResult(transMsg: String?, localReportRequestObject: JSONObject?, error: String?) {
                    MPPaxHelperManager.setInTransactionMode(false)
                    callback(transMsg ?: localReportRequestObject, error?.let { MPError(it) })
                }
            })
            performTransaction(request,activityResult)
        }
    }

    fun disableTransactionModel(){
        // Transaction mode is cleared on the main looper 1000 ms later, not immediately.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                MPPaxHelperManager.setInTransactionMode(false)
            }, 1000)
    }

    /**
     * Unlike disableTransactionModel, this sets the mode at once and can also turn it on.
     */
    fun changeransactionStatusApi(status: Boolean){
        MPPaxHelperManager.setInTransactionMode(status)
    }

}
