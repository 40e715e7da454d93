/*
 * Turns the gift card swipe reader's outcome into a single completion call. Each callback moves to
 * the main thread, logs the raw reader text with the request log object, hides the loader, calls
 * changeransactionStatusApi(false) and then calls completion. On success it passes the first value
 * of the parsed card result. On failure or timeout it passes an MPError whose message is
 * "Cancelled" when the shared cancel flag is set, and otherwise the parsed reader error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.bellera.app.invokekozen.swipereader.listeners.SwipeResult
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GiftCardSwipeResultListener(
    private val reqLogObject: HashMap<String, Any>,
    private val completion: (resultObj: Any?, MPError?) -> Unit,
    private val isUserCancelled: Ref.BooleanRef,
) : SwipeResult {
    override fun onSuccess(result: String) {
        // Each callback starts a new main-thread scope, so hideLoader and completion run on the
        // main thread whatever thread the reader reports from.
        CoroutineScope(Dispatchers.Main).launch {
            showLogs("swipeCard", result)
            QMessage.hideLoader()
            val processedRes = MPDejavooHelper.parseGiftCard(result)
            MPDejavooHelper.changeransactionStatusApi(false)
            MPDeviceLogManager.createTransactionResponseLoging(
                result,
                reqLogObject, null
            )
            // Only the first element of the parse result is passed on, with a null error.
            completion(processedRes.first, null)
        }

    }

    override fun onFailure(error: String) {
        CoroutineScope(Dispatchers.Main).launch {
            MPDeviceLogManager.createTransactionResponseLoging(
                error,
                reqLogObject, null
            )
            // The cancel flag takes priority over the reader's text, so a read the user ended
            // reports Cancelled rather than a parsed error.
            val msg = if (isUserCancelled.element) {
                "Cancelled"
            } else {
                MPDejavooHelper.parseGiftCardError(
                    error
                )
            }

            QMessage.hideLoader()
            MPDejavooHelper.changeransactionStatusApi(false)
            completion(null, MPError(msg))

        }
    }

    /**
     * Follows the same path as onFailure, using the timeout message in place of the error text.
     */
    override fun onTimeOut(message: String) {
        CoroutineScope(Dispatchers.Main).launch {
            MPDeviceLogManager.createTransactionResponseLoging(
                message,
                reqLogObject, null
            )

            val msg = if (isUserCancelled.element) {
                "Cancelled"
            } else {
                MPDejavooHelper.parseGiftCardError(
                    message
                )
            }

            QMessage.hideLoader()
            MPDejavooHelper.changeransactionStatusApi(false)
            completion(null, MPError(msg))
        }
    }
}
