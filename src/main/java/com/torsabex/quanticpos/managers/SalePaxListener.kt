/*
 * Follows a PAX sale after its request is sent: logs responses, records approvals and, on retry,
 * rebuilds and resends the request. The request and its log live in shared Ref holders, so a
 * retry's replacements are seen by later callbacks here and by any other holder of the same refs.
 * Communication errors void by reference number. Cancellation drops quick-charge orders and resets
 * the tendered amount.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.pax.poslink.PaymentRequest
import com.pax.poslink.PaymentResponse
import com.pax.poslink.ReportResponse
import kotlin.jvm.internal.Ref

class SalePaxListener(
    private val reqLog: Ref.ObjectRef<HashMap<String, Any>?>,
    private val mpTransactionObject: MPTransactionObject,
    private val request: Ref.ObjectRef<PaymentRequest>,
    private val newPayReq: MPPaymentRequestObject,
    private val payModel: MPPayModel,
    private val ctx: Context
) : PaxGatewayListener {
    override fun onPaymentResponse(response: Any?) {
        // Report responses are not logged, but the internal CDS loader is hidden for every
        // response type.
        if (response !is ReportResponse)
            MPDeviceLogManager.createTransactionResponseLoging(response, reqLog.element)
        MPCDSManager.hideInternalCDSLoader()
    }

    override fun onPaxPaymentApproved(response: Any) {
        // Set on the transaction object, which is then passed to the sale handler below.
        mpTransactionObject.responseObject = response
        MPPaxHelperManager.updateTransactionRequestDocument(
            request.element.TransType,
            newPayReq.orderID,
            newPayReq.checkID,
            response,
            2
        )
        MPPaymentManager.handlePaxSaleNPostAuthResponse(payModel, mpTransactionObject)
    }

    override fun onRetryTransaction() {
        // Replaces the shared request, so later callbacks, such as onCommError reading ECRRefNum,
        // use the resent request.
        request.element = MPPaxHelperManager.getSaleRequest(newPayReq)
        reqLog.element = MPDeviceLogManager.createTransactionRequestLoging(mpTransactionObject, request.element)
        // Its cancel is empty, so cancelling the loader does not stop the retry.
        val loaderListner = object : MPLoaderView.LoaderListener {
            override fun onCancel() {}
        }
        if (MPCommonFunctions().isMyDevice()) {
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying) + "...", loaderListner)
        } else {
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying) + "...")
        }
        // paxListner!! throws if the helper holds no listener when the retry starts.
        MPPaxHelperManager.startPaxPaymentWithLocalReportCheck(
            ctx, newPayReq, request.element,
            MPPaxHelperManager.paxListner!!
        )
    }

    override fun onCommError(response: PaymentResponse) {
        // A missing PLCardPresent value gives null, which also counts as card not present; only
        // "1" counts as present.
        val isCardNotPresent = MPPaxHelperManager.getExtValueForExtData(response.ExtData, "PLCardPresent") != "1"
        val isHeartland = MPPaymentGatewayManager.creditPaymentGateway?.processor == MPPaymentGateway.HEARTLAND.rawValue
        MPPaymentManager.onVoidIfWithRefNumber(
            ctx,
            if (isHeartland) MPPaxHelperManager.getExtValueForExtData(
                response.ExtData,
                "HRef"
            )!! else response.RefNum,
            request.element.ECRRefNum, payModel.tenderType, payModel.disableManual, isCardNotPresent
        )
        // Runs after the void call, whatever its outcome.
        MPPaymentManager.resetStockTenderedAmount()
    }

    override fun onPaxCancelled() {
        // Only quick-charge orders are removed; other orders are left in place.
        val isDrawerOrder = MPAddOrderManager.getAddItemModel()?.isQuickCharge == true
        if (isDrawerOrder) {
            MPAddOrderManager.removeCurrentOrder()
        }
        MPPaymentManager.resetStockTenderedAmount()
    }
}
