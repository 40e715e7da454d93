/*
 * Handles PAX terminal callbacks for a credit authorization. On approval it either holds the
 * authorization and sends a post-auth request, or records the response and finishes the sale
 * directly. The hold path is taken when the credit gateway auto-captures or reward pay is enabled.
 * With reward pay, a BIN lookup decides whether surcharges are kept before the post-auth is built.
 * The shared transaction object is mutated along the way, so its detail document must be created
 * before its reference number and amounts are read.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPRewardPayModel
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.pax.poslink.PaymentRequest
import com.pax.poslink.PaymentResponse
import com.pax.poslink.ReportResponse
import java.util.HashMap

class PaxAuthGatewayListener(
    private val reqLog: HashMap<String, Any?>,
    private val mpTransactionObject: MPTransactionObject,
    private val payModel: MPPayModel,
    private val request: PaymentRequest,
    private val ctx: Context,
    private val payReqOb: MPPaymentRequestObject
) : PaxGatewayListener {

    override fun onCommError(response: PaymentResponse) {
        // Nothing to do on a communication error during auth
    }

    override fun onPaymentResponse(response: Any?) {
        // Log the response unless it is a report response
        if (response !is ReportResponse) {
            // Report responses are skipped; every other response, null included, is logged with
            // the request log map.
            MPDeviceLogManager.createTransactionResponseLoging(response, reqLog)
        }
    }

    override fun onPaxPaymentApproved(response: Any) {
        mpTransactionObject.responseObject = response
        // The bitmap is set only when manual entry is disabled; otherwise it is cleared to an
        // empty string.
        mpTransactionObject.entryModeBitmap =
            if (payModel.disableManual) "01111111" else ""

        // Because the gateway is nullable, a missing credit gateway counts as not auto-capturing,
        // so the hold path then runs only if reward pay is enabled.
        if (MPPaymentGatewayManager.getCreditPaymentGateway()?.autoCapture == 1 || MPCommonFunctions.isRewardPayEnabled()) {
            // Hold the authorization and capture it with a post-auth request
            mpTransactionObject.forHold = 1

            // Both surcharges are saved before reward pay zeroes them, so the BIN lookup callback
            // can restore them if the card qualifies.
            val preSurcharge = mpTransactionObject.preSurcharge
            val preTipSurcharge = mpTransactionObject.preTipSurcharge

            if (MPCommonFunctions.isRewardPayEnabled()) {
                mpTransactionObject.preTipSurcharge = 0.0
                mpTransactionObject.preSurcharge = 0.0
            }

            // Create transaction detail to manage status and update it
            MPPaymentHelper.createTransactionDetailDocument(mpTransactionObject)
            val transactionDetail = mpTransactionObject.transactionDetail
            transactionDetail?.let {
                // An existing reference number is kept; only an empty one is filled from the new
                // detail, and a null detail reference becomes an empty string.
                if (mpTransactionObject.referenceNumber.isEmpty())
                    mpTransactionObject.referenceNumber = it.referenceNumber ?: ""

                // The detail is written back only when createTransactionDetailDocument left a
                // non-null detail on the transaction object.
                CouchbaseDBHelper.updateTransactionDetailDocument(it)
            }
            mpTransactionObject.requestObject = request

            if (MPCommonFunctions.isRewardPayEnabled()) {
                val rewardPayModel = MPRewardPayModel()
                // Each null part counts as 0.0; for example amount 20.0, surChargeFee 0.6 and
                // preTipAmount 3.0 give 23.6.
                rewardPayModel.amount =
                    (mpTransactionObject.transactionDetail?.amount ?: 0.0) +
                            (mpTransactionObject.transactionDetail?.surChargeFee ?: 0.0) +
                            (mpTransactionObject.preTipAmount ?: 0.0)
                rewardPayModel.referenceNumber = mpTransactionObject.transactionDetail?.referenceNumber
                    ?: ""
                rewardPayModel.orgRefNum = mpTransactionObject.transactionDetail?.transactionRef
                    ?: ""
                // Tender type falls back to "credit" when the detail has none.
                rewardPayModel.tenderType = MPPaxHelperManager.getTenderTypeFromString(
                    mpTransactionObject.transactionDetail?.tenderType ?: "credit"
                )
                rewardPayModel.ctx = ctx
                rewardPayModel.entryType = mpTransactionObject.transactionDetail?.entryMethod ?: ""
                rewardPayModel.cardNumber = mpTransactionObject.transactionDetail?.cardBin ?: ""
                rewardPayModel.debitSelected = payModel.isDebitSelected

                // With reward pay, the post-auth is sent only from this callback, after the lookup
                // answers. Surcharges are zeroed when it says not to apply them, and otherwise
                // restored from the values saved before zeroing.
                MPRewardPayManager.callBinLookUpApiToCheckSurcharge(rewardPayModel) {
                    payModel.applySurcharge = it.applySurcharge
                    if (!it.applySurcharge) {
                        payModel.surcharge = 0.0
                        payModel.tipSurcharge = 0.0
                    } else {
                        payModel.surcharge = preSurcharge ?: 0.0
                        payModel.tipSurcharge = preTipSurcharge ?: 0.0
                    }
                    MPPaymentHelper.createPostAuthRequest(
                        payModel,
                        response is ReportResponse,
                        mpTransactionObject,
                        payReqOb
                    )
                }
            } else {
                MPPaymentHelper.createPostAuthRequest(payModel, response is ReportResponse, mpTransactionObject, payReqOb)
            }

        } else {
            // Without a hold, the request document is updated with the approval response and
            // status 2 before the sale is finished.
            MPPaxHelperManager.updateTransactionRequestDocument(
                request.TransType,
                payReqOb.orderID,
                payReqOb.checkID,
                response,
                2
            )
            MPPaymentManager.handlePaxSaleNPostAuthResponse(payModel, mpTransactionObject)
        }
    }

    override fun onPaxCancelled() {
        // Cancelling removes the current order only for quick charges; other orders stay open.
        if (MPAddOrderManager.getAddItemModel()?.isQuickCharge == true) {
            MPAddOrderManager.removeCurrentOrder()
        }
    }
}
