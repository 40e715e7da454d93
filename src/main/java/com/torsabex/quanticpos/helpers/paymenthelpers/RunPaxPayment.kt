/*
 * Drives one payment attempt: it enters transaction mode, optionally waits, records sale-type
 * requests, blocks on ProcessTrans off the calling thread, then switches to the main thread to
 * route the result by code. OK with a response goes to runPaxResponse and OK without one goes to
 * runPaxNoResponse. ERROR, TimeOut and any other code each go to their own handler class.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.pax.poslink.PaymentRequest
import com.pax.poslink.PosLink
import com.pax.poslink.ProcessTransResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Coroutine body for [MPPaxHelperManager.startPaxPayment]. Runs the
 * transaction on the PAX thread pool and reports the outcome to the
 * listener on the main thread.
 */
internal suspend fun runPaxPayment(
    payReqObject: MPPaymentRequestObject,
    posLink: PosLink,
    request: PaymentRequest,
    topActivity: Context,
    listener: PaxGatewayListener
) {
    MPPaxHelperManager.setInTransactionMode(true)
    // LocalReportCheckListener sets this flag on E-series devices after a failed report check; it
    // is read but not reset here.
    if (payReqObject.addDelayInTransactionRequest) {
        delay(3000)
    }
    posLink.PaymentRequest = request
    // Only TransType 1 or 2 is written to the request document, with status 1, before the terminal
    // is contacted.
    if (request.TransType != 5) {
        if (request.TransType == 2 ||
            request.TransType == 1
        ) {
            MPPaxHelperManager.updateTransactionRequestDocument(
                request.TransType, payReqObject.orderID, payReqObject.checkID,
                request, 1
            )
        }
    }

    // ProcessTrans blocks until the terminal answers or times out, so it runs on the threadPoolPax
    // dispatcher while the coroutine suspends.
    val trResult: ProcessTransResult? = withContext(MPPaxHelperManager.threadPoolPax) {
        posLink.ProcessTrans()
    }

    // With an external customer display connected, the 2400 ms wait and the launch request both
    // happen before any result handler runs.
    if (MPCDSManager.isExternalCDSConnected()) {
        delay(2400)
        MPCDSManager.sendAppLaunchRequestFromPOS()
    }
    // Transaction mode is cleared before dispatch and again at the end, so it is false whichever
    // branch ran.
    MPPaxHelperManager.setInTransactionMode(false)

    when (trResult?.Code) {
        ProcessTransResult.ProcessTransResultCode.OK -> {
            // A code of OK does not guarantee that PaymentResponse is set; the null case is sent
            // to runPaxNoResponse.
            val response = posLink.PaymentResponse
            if (response == null) {
                withContext(Dispatchers.Main) {
                    runPaxNoResponse(listener, trResult, request, payReqObject, topActivity)
                }
            } else {
                delay(100)
                withContext(Dispatchers.Main) {
                    runPaxResponse(
                        topActivity, response, request,
                        payReqObject, listener
                    )
                }
            }
        }

        ProcessTransResult.ProcessTransResultCode.ERROR -> {
            withContext(Dispatchers.Main) {
                PaxConnectErrorHandler(listener, trResult, request, payReqObject, topActivity).handle()
            }
        }

        ProcessTransResult.ProcessTransResultCode.TimeOut -> {
            withContext(Dispatchers.Main) {
                PaxErrorHandler(listener, trResult, request, payReqObject, topActivity).handle()
            }
        }

        else -> {
            withContext(Dispatchers.Main) {
                PaxErrorHandlerSecond(listener, trResult!!, request, payReqObject, topActivity).handle()
            }
        }
    }

    MPPaxHelperManager.setInTransactionMode(false)
}
