package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.pax.poslink.PaymentResponse
import com.pax.poslink.ReportResponse

/**
 * Amounts the pay buttons show.
 */
object MPPaymentHelper {

    /**
     * The cash price, the card price and whether they differ: with a card surcharge set for the
     * location the card pays the amount plus the surcharge, e.g. 20.00 at 3 % gives (20.00, 20.60,
     * true); without one both are the amount.
     */
    fun getCashCardPriceForButtons(amount: Double): Triple<Double, Double, Boolean> {
        val surcharge = MPCommonFunctions.getSurchargeAmount(amount)
        return if (surcharge > 0.0) Triple(amount.roundTo2Decimal(), (amount + surcharge).roundTo2Decimal(), true)
        else Triple(amount.roundTo2Decimal(), amount.roundTo2Decimal(), false)
    }

    /** Tips are asked before paying: the tip prompt, or the gateway's own tip window on its device. */
    fun isTipPromptEnabled(gatewayID: String?): Boolean =
        MPCommonFunctions.isTipPopEnabled() ||
            (gatewayID?.let { MPPaymentGatewayManager.getCurrentGatewayByID(it) }?.enableTipWindow == 1)

    /**
     * The signature screen asks for a tip: the tip section is on for the order's service area, the
     * employee may add tips, and the transaction is a payment.
     */
    fun isTipSectionEnabled(transaction: CBTransaction?, order: CBOrder?): Boolean =
        MPConfigurationManager.getConfigurationIntValueForKey(CBConfigKeys.keyEnableTipSection, 0, serviceAreaIdentifier = order?.serviceAreaID) == 1 &&
            MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_DisableTipSection) != 1 &&
            (transaction == null || transaction.transactionType == MPTransactionType.PAY.rawValue)

    /** The card gateway's capture of every payment of the open batch (Magensa's capture-all). */
    fun doCodeToCaptureAllTransaction() {
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val detail = CouchbaseDBHelper.getLastTransactionDetailFor(MPLocationManager.locationID, MPTerminalManager.terminalID)
        if (gateway == null || detail == null) {
            QMessage.hideLoader()
            return
        }
        val payments = ArrayList(CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(0).flatMap { it.payment ?: emptyList() })
        CoroutineScope(Dispatchers.IO).launch {
            com.torsabex.quanticpos.managers.doCodeToCaptureAllTransaction(payments, gateway, detail)
        }
    }

    // ---------------------------------------------------------------- added for the pieces of the managers (mgrsa)

    /**
     * The detail document of [transObject]'s gateway answer, set on [transObject] for the caller to store: bound to
     * its transaction (a new ID while it has none), order, check and payment, with the amount and tender, and what
     * the gateway's answer tells (a Walk funding's record number and result code).
     */
    fun createTransactionDetailDocument(transObject: MPTransactionObject) {
        var detail = transObject.transactionDetail ?: CBTransactionDetail()
        if (transObject.gateway == MPPaymentGateway.WALKPAY) detail = MPWalkLoginManager.parseWalkResponse(detail, transObject)
        detail.transactionID = transObject.transaction?.transactionID ?: detail.transactionID.ifEmpty { MPUtility.getUniqueUuid() }
        detail.orderID = transObject.currentOrder?.orderID
        detail.checkID = transObject.checkID
        detail.paymentID = transObject.currentPayment?.paymentID
        detail.locationID = MPLocationManager.locationID
        detail.amount = transObject.actualPaidAmount.roundTo2Decimal()
        detail.tenderType = transObject.paymentType
        transObject.transactionDetail = detail
    }

    /**
     * The PAX authorisation on [transObject] (the terminal's answer, from a sale or its local report) is captured by a
     * post-auth of the amount it approved, with the surcharges [payModel] keeps; PostAuthGatewayListener records it.
     */
    fun createPostAuthRequest(payModel: MPPayModel, isFromReport: Boolean, transObject: MPTransactionObject, payReq: MPPaymentRequestObject) {
        val auth = transObject.responseObject
        val refNum = if (isFromReport) (auth as? ReportResponse)?.RefNum else (auth as? PaymentResponse)?.RefNum
        val approved = (if (isFromReport) (auth as? ReportResponse)?.ApprovedAmount else (auth as? PaymentResponse)?.ApprovedAmount)
            ?.toLongOrNull()?.let { it / 100.0 } ?: payReq.amount
        val request = MPPaxHelperManager.getAuthRequest(true, approved + payModel.surcharge + payModel.tipSurcharge, payModel.tenderType,
            transObject.referenceNumber.ifEmpty { MPUtility.generateRandomNo() }).apply { OrigRefNum = refNum ?: "" }
        transObject.requestObject = request
        val ctx = payModel.ctx ?: payReq.ctx ?: MPGlobalCache.globalContext
        val reqLog = HashMap<String, Any?>(MPDeviceLogManager.createTransactionRequestLoging(transObject, request).orEmpty())
        MPPaxHelperManager.startPaxPayment(ctx, payReq, request, PostAuthGatewayListener(reqLog, transObject, request, payReq, payModel, ctx))
    }
}
