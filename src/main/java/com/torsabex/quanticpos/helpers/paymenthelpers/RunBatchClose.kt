/*
 * Runs a PAX batch close through POSLink and hands the outcome to a handler object chosen by
 * result code. The terminal call runs on the caller's dispatcher, and only each handler's run()
 * and the error dialog switch to the main thread. Every handler gets the same listener and
 * activity.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.pax.poslink.BatchRequest
import com.pax.poslink.ProcessTransResult
import com.pax.poslink.poslink.POSLinkCreator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun runBatchClose(
    payRequestObject: MPPaymentRequestObject,
    request: BatchRequest,
    listener: PaxGatewayListener,
    topActivity: Context,
    ctx: Context
) {
    try {
        // Called before the POSLink instance is built and before the comm setting is read from
        // MPGlobalCache.
        MPPaymentGatewayManager.setCommTypeForPax(payRequestObject.gateway)
        // createPoslink may return null, in which case the safe calls skip setup and ProcessTrans
        // and processTransResult stays null.
        val poslink = POSLinkCreator.createPoslink(MPGlobalCache.globalContext)
        poslink?.SetCommSetting(MPGlobalCache.commSetting)
        poslink?.BatchRequest = request

        // This blocks the caller's thread, because there is no dispatcher switch around
        // ProcessTrans.
        val processTransResult = poslink?.ProcessTrans()
        MPCDSManager.sendAppLaunchRequestFromPOS()
        // Suspends for 100 ms after the CDS launch request before handling the result.
        delay(100)

        // A null result, as when no POSLink instance exists, takes the else branch.
        when (processTransResult?.Code) {
            ProcessTransResult.ProcessTransResultCode.OK -> {
                val response = poslink.BatchResponse
                if (response != null) {
                    withContext(Dispatchers.Main) {
                        BatchCloseRetry(
                            topActivity,
                            response,
                            listener,
                            ctx,
                            payRequestObject,
                            request
                        ).run()
                    }
                } else {
                    // Response is null here, and the handler receives that null together with the
                    // OK result.
                    withContext(Dispatchers.Main) {
                        BatchCloseResponseError(
                            listener,
                            response,
                            processTransResult,
                            topActivity
                        ).run()
                    }
                }
            }

            ProcessTransResult.ProcessTransResultCode.ERROR -> {
                withContext(Dispatchers.Main) {
                    BatchCloseTransError(listener, processTransResult, topActivity).run()
                }
            }

            ProcessTransResult.ProcessTransResultCode.TimeOut -> {
                withContext(Dispatchers.Main) {
                    BatchCloseTimeoutError(listener, processTransResult, topActivity).run()
                }
            }

            else -> {
                withContext(Dispatchers.Main) {
                    BatchClosePaxError(listener, processTransResult, topActivity).run()
                }
            }
        }
    } catch (e: Exception) {
        // Exceptions from setup, ProcessTrans or any handler's run() land here, and the two
        // listener calls stay on the caller's dispatcher.
        listener.onPaymentResponse(e)
        listener.onError(null)
        withContext(Dispatchers.Main) {
            MPDialogManager.showSmallMessageDialog(
                null,
                localizedString(R.string.Error),
                "Exception ${e.message ?: ""}",
                null,
                topActivity
            )
        }
    }
}
