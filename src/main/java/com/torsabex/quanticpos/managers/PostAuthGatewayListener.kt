/*
 * Handles PAX terminal callbacks for the post-auth that captures a held authorization. Both
 * approved and already-completed responses update the request document with status 2, then finish
 * through the shared sale/post-auth handler. A communication error instead triggers a void by
 * reference number.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.pax.poslink.PaymentRequest
import com.pax.poslink.PaymentResponse
import java.util.HashMap

class PostAuthGatewayListener(
    private val reqLog: HashMap<String, Any?>,
    private val mpTransactionObject: MPTransactionObject,
    private val request: PaymentRequest,
    private val payRequestObject: MPPaymentRequestObject,
    private val payModel: MPPayModel,
    private val ctx: Context
) : PaxGatewayListener {

    /**
     * The void reference is the HRef extended-data value for the Heartland processor and RefNum
     * otherwise. The last argument is true unless PLCardPresent equals "1".
     */
    override fun onCommError(response: PaymentResponse) {
        // In case of communication error, perform void with the reference number obtained from response
        MPPaymentManager.onVoidIfWithRefNumber(
            ctx,
            (if (MPPaymentGatewayManager.getCreditPaymentGateway()?.processor == MPPaymentGateway.HEARTLAND.rawValue) MPPaxHelperManager.getExtValueForExtData(
                response.ExtData,
                "HRef"
            ) else response.RefNum)!!,
            request.ECRRefNum,
            this.payModel.tenderType,
            this.payModel.disableManual,
            MPPaxHelperManager.getExtValueForExtData(response.ExtData, "PLCardPresent") != "1"
        )
    }

    override fun onPaymentResponse(response: Any?) {
        // Unlike the auth listener, every response is logged here, report responses included.
        MPDeviceLogManager.createTransactionResponseLoging(response, reqLog)
    }

    override fun onPaxPaymentApproved(response: Any) {
        mpTransactionObject.responseObject = response
        MPPaxHelperManager.updateTransactionRequestDocument(
            request.TransType,
            payRequestObject.orderID,
            payRequestObject.checkID,
            response,
            2
        )
        MPPaymentManager.handlePaxSaleNPostAuthResponse(payModel, mpTransactionObject)
    }

    override fun onAlreadyCompleted(response: Any) {
        mpTransactionObject.responseObject = response
        // Here the request document gets only the status, with no response. The response is still
        // kept on the transaction object for the handler.
        MPPaxHelperManager.updateTransactionRequestDocument(
            request.TransType,
            payRequestObject.orderID,
            payRequestObject.checkID,
            null,
            2
        )
        MPPaymentManager.handlePaxSaleNPostAuthResponse(
            payModel,
            mpTransactionObject
        )

    }

    override fun onPaxCancelled() {
        if (MPAddOrderManager.getAddItemModel()?.isQuickCharge == true) {
            MPAddOrderManager.removeCurrentOrder()
        }
    }
}
