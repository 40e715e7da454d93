/*
 * Decides, after a local report query to the PAX terminal, whether the pending payment may finish,
 * must be reversed first, must fail, or should be sent again. A non-null response is logged and
 * then handled in one of two ways. It is either voided through
 * MPPaxHelperManager.performVoidReversal before MPPaxHelperManager.startPaxPayment reruns the same
 * request, or handed to the caller's listener. A null response means the error object is
 * classified instead. Each error path writes a status code (1, 2 or 3) to the transaction request
 * document, and the local listener slot in MPPaxHelperManager is cleared at the end of the method
 * body.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.pax.poslink.PaymentRequest
import com.pax.poslink.ProcessTransResult
import com.pax.poslink.ReportResponse

import java.util.HashMap

/**
 * Handles the result of the local report check made before a payment:
 *
 * - HostResponse "10" or a partial-approval message (with partial
 *   payment reversal enabled) → void reversal, then the payment is
 *   started again.
 * - Any other report response → passed to the listener as approved.
 * - "POSLINK COMMUNICATION ERROR" / "CONNECT ERROR", ResultCode
 *   "100010", or TimeOut with "POSLINK CONNECT ERROR:" → error is
 *   returned to the listener.
 * - Otherwise the payment is started again.
 *
 * The transaction request document is updated on each error path.
 */
internal class LocalReportCheckListener(
    private val reqLog: HashMap<String, Any>,
    private val payReqObject: MPPaymentRequestObject,
    private val listener: PaxGatewayListener,
    private val request: PaymentRequest,
    private val ctx: Context
) : PaxGatewayListener {

    /**
     * A non-null response takes precedence; the error object is only classified when response is
     * null.
     */
    override fun onLocalReportResponse(response: ReportResponse?, error: Any?) {
        if (response != null) {
            MPDeviceLogManager.createTransactionResponseLoging(response, reqLog)
            // The reversal path needs all three conditions: a non-null Message, either
            // HostResponse "10" or a case-insensitive partial-approval phrase, and
            // reversePartialPayment equal to 1. For example, HostResponse "10" with the flag at 0
            // falls through to approval.
            if (response.Message != null &&
                (response.HostResponse == "10" ||
                        MPUtility.containsIgnoreCase(response.Message, "partially approved") ||
                        MPUtility.containsIgnoreCase(response.Message, "PARTIAL APPROVAL")) &&
                MPCommonFunctions.reversePartialPayment == 1
            ) {
                // When the void callback reports errorCode "voidsuccess", the document gets status
                // 2; a null or different code gives status 1. The payment is restarted either way.
                MPPaxHelperManager.performVoidReversal(payReqObject, response) { _, err ->
                    val target = if (err?.errorCode == "voidsuccess") 2 else 1
                    MPPaxHelperManager.updateTransactionRequestDocument(
                        request.TransType, payReqObject.orderID, payReqObject.checkID,
                        error, target
                    )
                    MPPaxHelperManager.startPaxPayment(ctx, payReqObject, request, listener)
                }
            } else {
                // Approval hides the loader, notifies the listener twice (approved, then generic
                // response) and ends transaction mode.
                QMessage.hideLoader()
                listener.onPaxPaymentApproved(response)
                listener.onPaymentResponse(response)
                MPPaxHelperManager.setInTransactionMode(false)
            }
        } else {
            MPDeviceLogManager.createTransactionResponseLoging(error, reqLog)
            if (MPUtility.isRunningOnESeries()) {
                // This flag makes runPaxPayment wait 3000 ms before the retried ProcessTrans on
                // E-series devices.
                payReqObject.addDelayInTransactionRequest = true
            }
            // errorMsg is non-null only when error is a ProcessTransResult carrying a message; a
            // ReportResponse error yields null here.
            val trRes = error as? ProcessTransResult
            val errorMsg = trRes?.Msg
            // Checks run in order, so a message matching both phrases is reported by the first
            // branch. Both branches write status 1 and return the message text to the listener.
            if (errorMsg != null && MPUtility.containsIgnoreCase(errorMsg, "POSLINK COMMUNICATION ERROR")) {
                MPPaxHelperManager.updateTransactionRequestDocument(
                    request.TransType, payReqObject.orderID, payReqObject.checkID, error, 1
                )
                MPPaxHelperManager.returnPaxError(errorMsg, ctx, listener)
            } else if (errorMsg != null && MPUtility.containsIgnoreCase(errorMsg, "CONNECT ERROR")) {
                MPPaxHelperManager.updateTransactionRequestDocument(
                    request.TransType, payReqObject.orderID, payReqObject.checkID, error, 1
                )
                MPPaxHelperManager.returnPaxError(errorMsg, ctx, listener)
            } else {
                // This branch is reached only when neither phrase matched. Because errorMsg is
                // null for a ReportResponse, it reports the fallback text "CONNECT ERROR".
                if ((error as? ReportResponse)?.ResultCode == "100010") {
                    MPPaxHelperManager.updateTransactionRequestDocument(
                        request.TransType, payReqObject.orderID, payReqObject.checkID, error, 1
                    )
                    MPPaxHelperManager.returnPaxError(errorMsg ?: "CONNECT ERROR", ctx, listener)
                } else {
                    if ((error as? ProcessTransResult)?.Code == ProcessTransResult.ProcessTransResultCode.TimeOut &&
                        MPUtility.containsIgnoreCase(errorMsg, "POSLINK CONNECT ERROR:")
                    ) {
                        MPPaxHelperManager.updateTransactionRequestDocument(
                            request.TransType, payReqObject.orderID, payReqObject.checkID, error, 1
                        )
                        MPPaxHelperManager.returnPaxError(errorMsg ?: "POSLINK CONNECT ERROR", ctx, listener)
                    } else {
                        // Any unclassified error records status 3 and retries the same request
                        // through startPaxPayment.
                        MPPaxHelperManager.updateTransactionRequestDocument(
                            request.TransType, payReqObject.orderID, payReqObject.checkID, error, 3
                        )
                        MPPaxHelperManager.startPaxPayment(ctx, payReqObject, request, listener)
                    }
                }
            }
        }
        // Runs after every branch, including as soon as performVoidReversal returns, whether or
        // not its callback has fired yet.
        MPPaxHelperManager.setLocalPaxListeners(null)
    }
}
