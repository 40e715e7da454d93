package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.payment.AndroidTapAndPayFeatureProvider
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

import org.json.JSONObject

object MPDejavooHelper {

    fun tapAndPayFeature(): AndroidTapAndPayFeature {
        return AndroidTapAndPayFeatureProvider.provide()
    }

    private fun parseEBTBalanceResponse(response: Map<String, Any?>): Double? {
        val amountMap = response["Amounts"] as? Map<*, *>
        return if (amountMap != null) {
            val ebtFoodBalance: Double? = fromAnyToDouble(amountMap["EBTFSAvailableBalance"])
            val ebtCashBalance: Double? = fromAnyToDouble(amountMap["EBTCashAvailableBalance"])
            // PaymentType selects which balance is returned. Any other type, or a missing Amounts
            // map, gives null.
            return if (response["PaymentType"] == "EBT_Food") ebtFoodBalance else if (response["PaymentType"] == "EBT_Cash") ebtCashBalance else null
        } else {
            null
        }
    }

    private fun parseEBTSDKBalanceResponse(response: Map<String, Any?>): Double? {
        val jsonObject = response["nameValuePairs"] as? Map<*, *>
        return if (jsonObject != null) {
            val jsonString = jsonObject["extData"] as? String
            // extData holds a JSON string inside nameValuePairs, so it is parsed on its own. Its
            // keys and paymentType casing differ from those read in parseEBTBalanceResponse.
            val amountMap = if (jsonString != null) MPUtility.convertJsonStringToHashMap(jsonString) else null
            val ebtFoodBalance = if (amountMap != null) fromAnyToDouble(amountMap["EBTFSAvailBalance"]) else null
            val ebtCashBalance = if (amountMap != null) fromAnyToDouble(amountMap["EBTCashAvailBalance"]) else null
            when (jsonObject["paymentType"]) {
                "EBT_FOOD" -> ebtFoodBalance
                "EBT_CASH" -> ebtCashBalance
                else -> null
            }
        } else {
            null
        }
    }

    private fun getDejavooSDKEBTBalanceRequest(payReq: MPPaymentRequestObject): JSONObject {
        val reqObj = JSONObject()
        reqObj.put("type", "BALANCE")
        if (payReq.customFields?.get("ebtType") == "ebtfood") {
            reqObj.put("paymentType", "EBT_FOOD")
        } else if (payReq.customFields?.get("ebtType") == "ebtcash") {
            reqObj.put("paymentType", "EBT_CASH")
        } else {
            // A missing or unrecognized ebtType falls back to a food-stamp balance request.
            reqObj.put("paymentType", "EBT_FOOD")
        }
        reqObj.put("applicationType", "DVPAYLITE")
        // Each balance request gets a fresh refId.
        reqObj.put("refId", MPUtility.getUniqueUuid())
        // IsvId is left out entirely when isvNumber is null or empty.
        if (payReq.gateway?.isvNumber.isNullOrEmpty().not()) {
            reqObj.put(
                "IsvId",
                payReq.gateway?.isvNumber ?: ""
            )
        }
        return reqObj
    }

    /**
     * verify to check if current order need to verify or not
     * */
    fun validateDejavooIncrmentalAuthRequest() {
        val gatewayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // Runs only when the current credit gateway is Dejavoo.
        if (gatewayObject == null || (gatewayObject.name != MPPaymentGateway.DEJAVOO.rawValue)) {
            return
        }
        val currentOrder = MPAddOrderManager.getCurrentOrder()
        val trans_id = currentOrder?.tabTransactionID
        // Only open tabs with a tab transaction that has not been amount-adjusted
        // (tabAmountAdjusted == 1) qualify.
        if (currentOrder == null || trans_id.isNullOrEmpty() || currentOrder.tabAmountAdjusted == 1) {
            return
        }
        if(currentOrder.orderID.isNullOrEmpty() ) {
         return
        }
        val transactionDetailList = CouchbaseDBHelper9.getTransactionDetailListForOrderID(currentOrder.orderID, currentOrder.locationID)
        // The first detail supplies the card type, the gateway used for the pending-request
        // lookup, the gatewayID and the trace number for the first increment.
        val transdetailAtIndex0 = transactionDetailList.firstOrNull()
        val cardType = transdetailAtIndex0?.cardType
        if (cardType != null) {
            val lowerCardType = toLower(cardType)
            // Amex cards never get incremental auth. The card type is lowered first, so the match
            // ignores case.
            if (lowerCardType == "amex") {
                return
            }
        }
        // Skip when an incremental auth request for this order was created within the last 5 minutes
        if (transdetailAtIndex0 != null) {
            val trans: CBTransactionRequest? = CouchbaseDBHelper.getTransactionRequest(
                currentOrder.orderID,
                "incremental",
                "incrementalAuth",
                transdetailAtIndex0.gateWay ?: "",
                1,
                "incrementalAuth",
                currentOrder.locationID
            )
            if (trans != null) {
                // dateCreated is compared in milliseconds. For example, at now = 1,000,000 the
                // cutoff is 700,000, so a request created at 750,000 stops this run.
                val timeDiff = MPUtility.getCurrentMilliSecond().toLong() - 300000
                val dbTime = (trans.dateCreated ?: 0.0).toLong()
                if (dbTime > timeDiff) {
                    return
                }
                // A request older than five minutes does not block a new one. It is re-saved with
                // progressStatus 1 and the flow continues to send a fresh increment.
                trans.progressStatus = 1
                CouchbaseDBHelper.saveTransactionRequestDocument(trans)
            }
        }
        var gtWayCB : CBPaymentGateway?= null
        if(transdetailAtIndex0?.gatewayID != null) {
            val value = CouchbaseDBHelper9.getDocumentByMetaID(CBModelObjects.CB_DocType_PaymentGateway + ":" + transdetailAtIndex0.gatewayID)
            if (value != null) {
                gtWayCB = CBPaymentGateway().getObjectFromDictonary(value)
            }
        }
        val incremenatlEntries = transactionDetailList.toMutableList().filter {
            it.isIncremental == 1
        }
        // Oldest first, so the last entry is the latest incremental auth
        val sortedList = incremenatlEntries.sortedBy { it.dateCreated }
        // The gateway is read from the first detail's gatewayID, not from the current gateway.
        // Without an incrementAmount above zero, no increment is attempted.
        if (gtWayCB == null || gtWayCB.incrementAmount.getGreaterThanZero().not()) {
            return
        }
        if(sortedList.isNullOrEmpty()) {
            var diffAmount: Double
            var ttAmount = currentOrder.balanceAmount ?: 0.0
            val txObj = MPTransactionObject()
            txObj.gtWayObject = gtWayCB
            txObj.currentOrder = currentOrder
            if (txObj.currentOrder?.tabTransactionID.isNullOrEmpty() || txObj.currentOrder?.tabAmountAdjusted.isNilOrZero().not() || gtWayCB.authAmount.getGreaterThanZero().not()) {
                return
            }
            // The first increment is sent only once the balance reaches authAmount plus
            // incrementAmount, and it requests the part above authAmount. With auth 50 and
            // increment 20, a balance of 75 gives 25, while a balance of 65 returns.
            if(ttAmount >= (gtWayCB?.authAmount as Double) + (gtWayCB?.incrementAmount as Double)) {
                diffAmount = ttAmount - (gtWayCB?.authAmount as Double)
            }
            else {
                return
            }
            if ((diffAmount.roundTo2Decimal()) < 0) {
                return
            }
            // currentAmount is the increment alone, not the new total.
            txObj.currentAmount = diffAmount
            // Parent transaction carries the trace number of the original auth
            txObj.parentObject = MPTransactionObject()
            txObj.parentObject?.transaction = CBTransaction().getObjectFromDictonary(HashMap())
            txObj.parentObject?.transaction?.traceNumber = transdetailAtIndex0?.traceNumber
            startDejavooOnlyIncrementalAuthRequest(txObj) { response, error ->
                if (error == null) {
                    if(response is Map<*, *>) {
                        txObj.totalTransAmount = diffAmount + (gtWayCB?.authAmount as Double)
                        createDejavooIncrementalAuthTransactionDetail(previousMOdel = txObj, response = response as Map<String, Any>)
                    }
                } else {
                    // Only error code "51" shows a prompt. Any other error ends the callback
                    // without a message.
                    if (error.errorCode == "51") {
                        QMessage.hideLoader()
                        QMessage.showErrorMessagePrompt("Insufficient funds. Please delete an item to stay within the card limit, or use another card")
                    }
                }
            }
        }
        else if(sortedList?.last() != null) {
            val incrementalDetail = sortedList?.last()
            val ttAmount = currentOrder.balanceAmount ?: 0.0
            val txObj = MPTransactionObject()
            txObj.gtWayObject = gtWayCB
            txObj.currentOrder = currentOrder
            var diffAmount = 0.0
            val gtWayAmount = gtWayCB?.incrementAmount ?: 0.0
            // Later increments are measured from the latest entry's totalIncremental. With a total
            // of 70 and increment 20, a balance of 95 gives 25. If totalIncremental is not above
            // zero, diffAmount stays 0 and the check below returns.
            if (incrementalDetail?.totalIncremental.getGreaterThanZero() && (ttAmount >= (gtWayAmount) + (incrementalDetail?.totalIncremental ?: 0.0))) {
                diffAmount = ttAmount - (incrementalDetail?.totalIncremental ?: 0.0)
            }
            if (diffAmount.roundTo2Decimal() <= 0) {
                return
            }
            txObj.currentAmount = diffAmount
            // Parent transaction carries the trace number of the latest incremental auth
            txObj.parentObject = MPTransactionObject()
            txObj.parentObject?.transaction = CBTransaction().getObjectFromDictonary(HashMap())
            txObj.parentObject?.transaction?.traceNumber = incrementalDetail?.traceNumber
            startDejavooOnlyIncrementalAuthRequest(txObj) { response, error ->
                if (error == null) {
                    if(response is Map<*, *>) {
                        // The running authorized total, here 70 + 25 = 95, becomes
                        // totalIncremental on the new detail and is the base for the next
                        // increment.
                        txObj.totalTransAmount = diffAmount + (incrementalDetail?.totalIncremental ?: 0.0)
                        createDejavooIncrementalAuthTransactionDetail(previousMOdel = txObj, response = response as Map<String, Any>)
                    }
                } else {
                    if (error.errorCode == "51") {
                        QMessage.hideLoader()
                        QMessage.showErrorMessagePrompt("Insufficient funds. Please delete an item to stay within the card limit, or use another card")
                    }
                }
            }
        }
    }

    fun createDejavooIncrementalAuthTransactionDetail(previousMOdel: MPTransactionObject, response: Map<String, Any>) {
        val txObject = MPTransactionObject()
        txObject.currentAmount = previousMOdel.currentAmount
        txObject.transactionType = MPTransactionType.PAY
        txObject.currentOrder = previousMOdel.currentOrder
        txObject.checkID = previousMOdel.checkID
        txObject.forBarTab = true
        txObject.actualPaidAmount = previousMOdel.currentAmount
        txObject.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        txObject.gateway = MPPaymentGateway.DEJAVOO
        txObject.responseObject = response

        val transactionDetail = MPPaymentManager.createGlobalTransactionDetailDocument(txObject)
        // isIncremental = 1 lets the next call's filter find this entry, and its totalIncremental
        // becomes the new base.
        transactionDetail?.isIncremental = 1
        transactionDetail?.totalIncremental = previousMOdel.totalTransAmount
        txObject.transactionDetail = transactionDetail
        txObject.transactionDetail?.forBarTab = 0
        txObject.transactionDetail?.locationID = MPLocationManager.getLocationID()
        txObject.transactionDetail?.createdBy = MPEmployeeManager.getCurrentEmployee()?.empID ?: ""
        previousMOdel.gtWayObject?.let {
            txObject.ccTerminalModel = it.ccTerminalModel
            txObject.ccTerminalType = it.ccTerminalType
        }
        txObject.gtWayObject = previousMOdel.gtWayObject
        txObject.transactionDetail?.gatewayID = txObject.gtWayObject?.gatewayID
        //Save gatetway info while adding incremental auth entry
        txObject.parentObject?.gtWayObject = txObject.gtWayObject
        // Throws NullPointerException if createGlobalTransactionDetailDocument returned null.
        CouchbaseDBHelper.updateTransactionDetailDocument(txObject.transactionDetail!!)
    }
}
