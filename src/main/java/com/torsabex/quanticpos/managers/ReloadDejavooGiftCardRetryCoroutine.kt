/*
 * Asks the user whether to retry a failed gift card reload, showing the held error's
 * displayMessage. A yes starts the reload again through MPGiftCardManager with the same context,
 * gateway, item and handler. A no, unless the error is the timeout case, marks the held
 * transaction request with progressStatus 3, logs the parsed response from resultMap and saves the
 * request. It then sets the print status to -1 and calls completionHandler.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import kotlin.jvm.internal.Ref

class ReloadDejavooGiftCardRetryCoroutine(
    private val msg: Ref.ObjectRef<MPError?>,
    private val context: Context,
    private val paymentGateway: CBPaymentGateway?,
    private val currentItemModel: MPAddItemModel,
    private val completionHandler: ((MPGiftCardPrintObject, currentItemModel: MPAddItemModel) -> Unit)?,
    private val transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    private val printObject:MPGiftCardPrintObject,
    private val resultMap: HashMap<String, Any?>
) {
    /**
     * msg.element must be non-null here, since both the prompt text and the later timeout check
     * dereference it.
     */
    fun retry() {
        MPDejavooHelper.showRetryPrompt(msg.element!!.displayMessage) { retry ->
            if (retry) {
                MPGiftCardManager.reloadDejavooGiftCard(
                    context,
                    paymentGateway,
                    currentItemModel,
                    completionHandler
                )
            } else {
                // Timeout errors (code 1012) skip the failure handling
                if (msg.element!!.errorCode == "1012" && msg.element!!.displayMessage.lowercase().contains("timeout")) {
                    // Returning here also skips the completion callback, so the caller gets no
                    // result for this attempt.
                    return@showRetryPrompt
                }
                // A null transaction request skips the log and save, but the print status and
                // callback below still run.
                transRequest.element?.let { trans ->
                    trans.progressStatus = 3
                    MPDejavooHelper.createTransactionResponseLog(
                        HashMap(resultMap),
                        trans,
                        MPDejavooHelper.getParsedMessage(resultMap)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(trans)
                }
                printObject.status = -1
                completionHandler?.invoke(printObject, currentItemModel)
            }
        }
    }
}
