package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.views.reports.MPBatchReportDM
import com.jalvonor.valorsdk.Constants.Trancode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MPValorHelper {

    fun parseTransCode(trancode: String): String {
        val trancodes = Trancode()
        // Unknown or non-numeric codes fall back to WITHDRAWAL
        val op = when (trancode.toIntOrNull()) {
            trancodes.SALE -> "SALE"
            trancodes.RETURN -> "RETURN"
            trancodes.VOID -> "VOID"
            trancodes.PRE_AUTH -> "PRE_AUTH"
            trancodes.SETTLEMENT -> "SETTLEMENT"
            trancodes.SETTLEMENT_AFTER_BATCH -> "SETTLEMENT_AFTER_BATCH"
            trancodes.SETTLEMENT_BEFORE_BATCH -> "SETTLEMENT_BEFORE_BATCH"
            trancodes.TIP_ADJUSTMENT -> "TIP_ADJUSTMENT"
            trancodes.EBT_BALANCE -> "EBT_BALANCE"
            trancodes.EBT_VOUCHER_SALE -> "EBT_VOUCHER_SALE"
            trancodes.EBT_VOUCHER_RETURN -> "EBT_VOUCHER_RETURN"
            trancodes.FETCH_TXN -> "FETCH_TXN"
            trancodes.TICKET -> "TICKET"
            // Listed for completeness; it yields the same result as the fallback branch.
            trancodes.WITHDRAWAL -> "WITHDRAWAL"
            else -> "WITHDRAWAL"
        }
        // Turns the code name into display text, e.g. "PRE_AUTH" becomes "PRE AUTH".
        return op.replace("_" , " ")
    }

    /**
     * Issues a full refund of CBConstants.tabAmount for a bar tab. If no detail exists for the ID,
     * the completion gets false with the ID passed in as the response and a null model.
     */
    fun valorRefundOptionClicked(transDetailID: String, completion: (isSuccessful: Boolean?, response: String, model: MPTransactionObject?) -> Unit) {
        val nobj = CouchbaseDBHelper.getTransactionDetailForTransID(transDetailID, MPLocationManager.locationID)

        if (nobj != null) {
            val valorDictionary = HashMap<String, Any>().apply {
                this[""] = ""
            }
            val model = CBTransaction().getObjectFromDictonary(valorDictionary)
            model.transactionRef = nobj.transactionRef ?: ""
            model.traceNumber = nobj.traceNumber ?: ""

            val svObj = (MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()).apply {
                // The parent carries the same transaction and detail, because the void request
                // reads orgRefNum and authCode from parentObject.transaction.
                parentObject = MPTransactionObject()
                transactionDetail = nobj
                transaction = model
                parentObject?.transaction = model
                parentObject?.transactionDetail = nobj
                currentAmount = CBConstants.tabAmount
                actualPaidAmount = CBConstants.tabAmount
                transactionType = MPTransactionType.REFUND
                currentAction = MPTransactionAction.FULLREFUND
                forBarTab = true
                ccTerminalModel = nobj.ccTerminalModel ?: ""
                ccTerminalType = nobj.ccTerminalType ?: ""
                // Assigned after the terminal fields above, so this object is passed in with those
                // fields already set.
                gtWayObject= MPPaymentManager.getTransactionGatewayObjectFromModel(this)

                parentObject?.gtWayObject = gtWayObject
            }
            val rObj = MPPaymentRequestObject()
            rObj.gateway = svObj.gtWayObject
            rObj.refID = svObj.refID
            rObj.amount = svObj.currentAmount
            rObj.orgRefNum = svObj.parentObject?.transactionDetail?.transactionRef ?: ""
            rObj.token = svObj.parentObject?.transactionDetail?.token ?: ""
            rObj.cardType = svObj.parentObject?.transactionDetail?.cardType ?: ""
            rObj.expDate = svObj.parentObject?.transactionDetail?.expDate ?: ""

            // The refund is sent through the void path.
            createDejavooVoidAuthRequest(svObj, completion)
        } else {
            QMessage.showToast(localizedString(R.string.refund_is_failed))
            completion(false, transDetailID, null)
        }
    }

    private fun createDejavooVoidAuthRequest(model: MPTransactionObject, completion: (isSuccessful: Boolean?, response: String, model: MPTransactionObject?) -> Unit){
        this.doCodeToVoidAPITransaction(model){ txnResponse, errModel ->
            if (errModel == null){
                // Only a Map response is stored as a transaction document. Any other non-error
                // result reports failure with the model.
                if (txnResponse is Map<*, *>){
                    MPExecutionManager.createValorTransactionDocument(HashMap(txnResponse),model, completion)
                }else{
                    completion(false,"", model)
                }
            }else{
                QMessage.showErrorMessagePrompt(errModel.displayMessage.toCapsWords())
                completion(false,"", model)
            }
        }
    }

    private fun doCodeToVoidAPITransaction(model: MPTransactionObject, completion: (txnResponse: Any?, errModel: MPError?) -> Unit){
        MPPaxHelperManager.isInTransactionMode = true

        val cartID = model.refID
        val grandTotal = model.currentAmount
        val serviceObj = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = cartID
            amount = grandTotal
            if (model.currentAction == MPTransactionAction.TIPREFUND) {
                // Tip refunds reference the original PAY transaction of the parent
                orgRefNum = model.parentObject?.currentPayment?.transactionList?.firstOrNull {
                    // Picks the parent's PAY entry whose ID equals the parent transaction's
                    // parentTransactionID. If none matches, the reference is an empty string.
                    it.transactionType == MPTransactionType.PAY.rawValue && it.transactionID == model.parentObject?.transaction?.parentTransactionID
                }?.transactionRef ?: ""
            } else {
                orgRefNum = model.parentObject?.transaction?.transactionRef ?: ""
            }

            // Token, card type and expiry are sent only when batchStatus is true.
            if (model.batchStatus) {
                token = model.parentObject?.transaction?.token ?: ""
                cardType = model.parentObject?.transaction?.cardType ?: ""
                expDate = model.parentObject?.transaction?.expDate ?: ""
            }

            authCode = model.parentObject?.transaction?.authCode ?: ""
        }
        // The request runs on Dispatchers.IO, so callers should not assume the completion runs on
        // the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            voidApiTransaction(serviceObj) { txnResponse, errModel ->
                completion(txnResponse, errModel)
            }
        }
    }

    fun sendBatchCloseRequestValor(completion: (txnResponse: Any?, errModel: MPError?) -> Unit) {
        MPPaxHelperManager.isInTransactionMode = true
        val defaultGateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val gateTrnx = defaultGateway?.let {
            CouchbaseDBHelper2.getLastTransactionDetailForBatchIDWithGatewayId(MPLocationManager.locationID, it.gatewayID)
        }
        val doc = gateTrnx?.let { CouchbaseDBHelper.getPaymentDocumentByOrderID(it.orderID, it.locationID, it.checkID) }
        var batchID = doc?.transactionList?.firstOrNull { it.batchID?.isNotEmpty() ?: false }?.batchID ?: ""

        if (batchID.isBlank()) {
            batchID = gateTrnx?.batchID ?: ""
        }
        // A batch close needs the credit gateway, its last transaction detail and a batch ID.
        if (defaultGateway != null && gateTrnx != null && batchID.isNotEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                sendBatchCloseRequest(defaultGateway, gateTrnx, completion)
            }
        } else {
            // No request is sent, so transaction mode is cleared here. The completion is not
            // invoked on this path.
            MPPaxHelperManager.isInTransactionMode = false
            QMessage.hideLoader()
        }
    }

    /**
     * Amounts arrive in cents and are divided by 100, e.g. totCreditAmt 12345 becomes 123.45.
     * Missing or unparsable keys leave the report defaults unchanged. success is set regardless.
     */
    fun parseValorBatchResponse(resp: Map<String, Any?>): MPBatchReportDM {
        val bcm = MPBatchReportDM()
        bcm.batchCloseTime = MPUtility.currentMilliSecond

        val transDM = MPBatchCloseManager.MPBatchEnqTransDM()
        val map = buildReportsFromApi(resp)
        map["totCreditAmt"].fromAnyToDouble()?.let {
            val amount = it / 100
            transDM.transAmount = amount
            bcm.chargeTotal = amount
        }
        map["netAmount"].fromAnyToDouble()?.let { bcm.totalNetDeposit = it / 100 }
        (map["batch"] as? String)?.let { bcm.batchNum = it }
        // The single transactionCount fills both the credit count and the credit purchase count.
        map["transactionCount"].fromAnyToInt()?.let {
            bcm.creditCount = it
            bcm.creditPurchaseCount = it
        }
        map["refundAmt"].fromAnyToDouble()?.let { bcm.refundTotal = it / 100 }
        map["refundCount"].fromAnyToInt()?.let { bcm.refundCount = it }
        map["tipAmt"].fromAnyToDouble()?.let { bcm.totalTip = it / 100 }
        map["tipCount"].fromAnyToInt()?.let { bcm.tipCount = it }
        map["surchargeAmt"].fromAnyToDouble()?.let { bcm.totalSurcharge = it / 100 }
        bcm.success = true
        return bcm
    }
}
