package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object MPQuestHelper {
    /**
     * Requests are launched on this pool so the caller is not blocked. Completions run on whatever
     * thread the request's post callback uses.
     */
    private val threadPool: ExecutorCoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()

    /**
     * Appends one entry to transRequest.respList, creating the list if needed. The entry is the
     * response JSON followed by "##customMessage = <message>". With both response and message
     * null, an empty string is still added.
     */
    internal fun createTransactionResponseLog(response: HashMap<String, Any>?, transRequest: CBTransactionRequest, message: String?) {
        var soapResponseStr = ""
        if (response != null) {
            val jsonStr = response.toJsonString()
            if (jsonStr != null)
                soapResponseStr += jsonStr
        }
        if (message != null) {
            soapResponseStr += "##customMessage = $message"
        }
        if (transRequest.respList == null) {
            transRequest.respList = arrayListOf()
        }
        transRequest.respList?.add(soapResponseStr)
    }

    /**
     * Voids the parent transaction using its reference and card details. The amount is
     * model.currentAmount.
     */
    private fun performQuestVoidRequest(model: MPTransactionObject, completion: BooleanClosure) {
        val payReqObject = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = model.refID
            amount = model.currentAmount
            orgRefNum = model.parentObject?.transaction?.transactionRef ?: ""
            token = model.parentObject?.transaction?.token ?: ""
            cardType = model.parentObject?.transaction?.cardType ?: ""
            expDate = model.parentObject?.transaction?.expDate ?: ""
        }
        MPQuestHelper.doCodeToVoidATransaction(payReqObject) { result, error ->
            QMessage.hideLoader()
            // Every branch hides the loader and calls completion exactly once. A missing or
            // non-map result counts as failure with no dialog.
            if (error == null) {
                result?.let {
                    (it as? HashMap<String, Any>)?.let {
                        MPExecutionManager.createQuestTransactionDocument(it, model, completion)
                    } ?: run {
                        completion(false, "", model)
                    }
                } ?: run {
                    completion(false, "", model)
                }
            } else {
                MPDialogManager.showSmallMessageDialog(message = (error.displayMessage).toCapsWords() ?: "")
                completion(false, "", model)
            }
        }
    }

    fun performQuestPartialRefundRequest(model: MPTransactionObject, completion: BooleanClosure) {
        QMessage.showLoader("${localizedString(R.string.processing_refund)}...")
        // A partial refund always goes through the refund endpoint. Batch status only decides
        // whether card details are sent with it.
        checkBatchClosedOrNot(model.parentObject?.transaction?.batchID ?: "", model.parentObject?.transaction?.gatewayID ?: "") { isBatchClosed ->
            model.batchStatus = isBatchClosed
            performQuestRefundRequest(model, completion)
        }
    }

    fun performQuestTipRefundRequest(model: MPTransactionObject, completion: BooleanClosure) {
        QMessage.showLoader("${localizedString(R.string.processing_refund)}...")
        checkBatchClosedOrNot(model.parentObject?.transaction?.batchID ?: "", model.parentObject?.transaction?.gatewayID ?: "") { isBatchClosed ->
            model.batchStatus = isBatchClosed
            // In a closed batch, a tip refund becomes an ordinary refund. In an open batch, the
            // original transaction's tip is set to zero instead.
            if (isBatchClosed) {
                performQuestRefundRequest(model, completion)
            } else {
                performQuestTipAdjustRefundRequest(model, completion)
            }
        }
    }

    private fun performQuestTipAdjustRefundRequest(model: MPTransactionObject, completion: BooleanClosure) {
        QMessage.showLoader("${localizedString(R.string.processing_refund)}...")
        MPQuestHelper.doCodeToTipRefundATransaction(model) { result, error ->
            QMessage.hideLoader()
            if (error == null) {
                result?.let {
                    (it as? HashMap<String, Any>)?.let {
                        MPExecutionManager.createQuestTransactionDocument(it, model, completion)
                    } ?: run {
                        completion(false, "", model)
                    }
                } ?: run {
                    completion(false, "", model)
                }
            } else {
                MPDialogManager.showSmallMessageDialog(message = (error.displayMessage).toCapsWords() ?: "")
                completion(false, "", model)
            }
        }
    }

    private fun doCodeToTipRefundATransaction(model: MPTransactionObject, completion: AnyClosure) {
        val payReqObject = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = model.refID
            amount = model.currentAmount
            // For TIPREFUND, the target is the PAY transaction whose ID equals the parent's
            // parentTransactionID. If no such transaction is found, orgRefNum is empty.
            orgRefNum = if (model.currentAction == MPTransactionAction.TIPREFUND) model.parentObject?.currentPayment?.transactionList?.firstOrNull { it.transactionType == MPTransactionType.PAY.rawValue && model.parentObject?.transaction?.parentTransactionID == it.transactionID }?.transactionRef ?: "" else model.parentObject?.transaction?.transactionRef ?: ""
        }
        CoroutineScope(threadPool).launch {
            val mRequest: MPServiceRequest = MPQuestHelper.createQuestRefundAdjustRequest(payReqObject)
            mRequest.post { data: HashMap<String, Any>?, error: MPError? ->
                if (error == null) {
                    completion(data, null)
                } else {
                    completion(null, error)
                }
            }
        }
    }

    internal fun createQuestRefundAdjustRequest(request: MPPaymentRequestObject): MPServiceRequest {
        val mRequest = MPServiceRequest()
        // With no gateway, the returned request has no URL, params or headers set.
        request.gateway?.let { paymentGateway: CBPaymentGateway ->
            val baseURL = "rest/v2/transactions"
            var serviceUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGateway.gateWayURL) + baseURL
            serviceUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceUrl)

            // "0.00" clears the tip on the transaction named by pathUrl rather than sending a
            // refund amount.
            val params = hashMapOf<String, Any?>(
                "tip-amount" to "0.00",
                "software-type" to softwareType,
                "software-type-version" to MPDeviceSettingManager.buildVersionName
            )
            mRequest.serviceURl = serviceUrl
            mRequest.requestParams = params
            mRequest.pathUrl = request.orgRefNum
            // Falls back to 60 when the gateway gives no timeout.
            mRequest.timeoutInterval = paymentGateway.requestTimeOut ?: 60
            val headers = hashMapOf<String, Any?>(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "api-key" to paymentGateway.apiPublicKey
            )
            mRequest.requestHeaders = headers
        }
        return mRequest
    }

    private fun performQuestRefundRequest(model: MPTransactionObject, completion: BooleanClosure) {
        MPQuestHelper.doCodeToRefundATransaction(model) { result, error ->
            QMessage.hideLoader()
            if (error == null) {
                result?.let {
                    (it as? HashMap<String, Any>)?.let {
                        MPExecutionManager.createQuestTransactionDocument(it, model, completion)
                    } ?: run {
                        completion(false, "", model)
                    }
                } ?: run {
                    completion(false, "", model)
                }
            } else {
                MPDialogManager.showSmallMessageDialog(message = (error.displayMessage).toCapsWords() ?: "")
                completion(false, "", model)
            }
        }
    }

    fun performQuestFullRefundRequest(model: MPTransactionObject, completion: BooleanClosure) {
        QMessage.showLoader("${localizedString(R.string.processing_refund)}...")
        // In a closed batch, the payment is refunded. In an open batch, prior refunds are voided
        // first, then the payment itself is voided. batchStatus is only ever set to true here.
        checkBatchClosedOrNot(model.parentObject?.transaction?.batchID ?: "", model.parentObject?.transaction?.gatewayID ?: "") { isBatchClosed ->
            if (isBatchClosed) {
                model.batchStatus = true
                performQuestRefundRequest(model, completion)
            } else {
                performQuestVoidRequestWithVoidRefunds(model, completion)
            }
        }
    }

    private fun performQuestVoidRequestWithVoidRefunds(model: MPTransactionObject, completion: BooleanClosure) {
        // Requires currentPayment and its transactionList to be non-null; the !! throws otherwise.
        val listToRemove = MPPaymentHelper2.getRefundedTransListFromTransList(model.currentPayment?.transactionList!!)
        if (listToRemove.isNotEmpty()) {
            var count = 0
            listToRemove.forEach {
                // Each refund void carries only the reference and gateway, with no amount or card
                // details.
                val payReqObject = MPPaymentRequestObject().apply {
                    orgRefNum = it.transactionRef ?: ""
                    gateway = model.gtWayObject
                }
                // Results of these voids are ignored. The parent void starts once every callback
                // has returned, whether it succeeded or failed. For example, with 3 refunds it
                // starts on the third callback.
                MPQuestHelper.doCodeToVoidATransaction(payReqObject) { result, error ->
                    count += 1
                    if (listToRemove.size == count) {
                        performQuestVoidRequest(model, completion)
                    }
                }
            }
        } else {
            // No refunds to undo, so the parent is voided directly.
            performQuestVoidRequest(model, completion)
        }
    }

    fun doCodeToRefundATransaction(model: MPTransactionObject, completion: AnyClosure) {
        val payReqObject = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = model.refID
            amount = model.currentAmount
            // Same target selection as the tip-adjust path. For TIPREFUND the original PAY
            // transaction is refunded; otherwise the parent transaction is.
            orgRefNum = if (model.currentAction == MPTransactionAction.TIPREFUND) model.parentObject?.currentPayment?.transactionList?.firstOrNull { it.transactionType == MPTransactionType.PAY.rawValue && model.parentObject?.transaction?.parentTransactionID == it.transactionID }?.transactionRef ?: "" else model.parentObject?.transaction?.transactionRef ?: ""
            if (model.batchStatus) { // Closed batch: card details go with the refund
                token = model.parentObject?.transaction?.token ?: ""
                cardType = model.parentObject?.transaction?.cardType ?: ""
                expDate = model.parentObject?.transaction?.expDate ?: ""
            }
        }
        CoroutineScope(threadPool).launch {
            val mRequest: MPServiceRequest = MPQuestHelper.createQuestRefundRequest(payReqObject)
            mRequest.post { data: HashMap<String, Any>?, error: MPError? ->
                if (error == null) {
                    completion(data, null)
                } else {
                    completion(null, error)
                }
            }
        }
    }

    internal fun createQuestRefundRequest(request: MPPaymentRequestObject): MPServiceRequest {
        val mRequest = MPServiceRequest()
        request.gateway?.let { paymentGateway: CBPaymentGateway ->
            val baseURL = "rest/v2/transactions"
            var serviceUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGateway.gateWayURL) + baseURL
            serviceUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceUrl)

            // Holds the unrounded amount for amountStr, while the "amount" param is rounded to two
            // decimals.
            val amount = request.amount.toString()
            val params = hashMapOf<String, Any?>(
                "type" to "refund",
                "id" to request.orgRefNum,
                "amount" to roundTo2Decimal(request.amount).getAmountDoubleDigitDecimal(),
                "software-type" to softwareType,
                "software-type-version" to MPDeviceSettingManager.buildVersionName
            )
            mRequest.serviceURl = serviceUrl
            mRequest.requestParams = params
            mRequest.amountStr = amount
            mRequest.timeoutInterval = paymentGateway.requestTimeOut ?: 60
            val headers = hashMapOf<String, Any?>(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "api-key" to paymentGateway.apiPublicKey
            )
            mRequest.requestHeaders = headers
        }
        return mRequest
    }

}
