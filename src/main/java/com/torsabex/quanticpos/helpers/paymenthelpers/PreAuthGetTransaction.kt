/*
 * Turns the outcome of a GetTransaction lookup into the next payment step. A COMPLETED transaction
 * goes to the RenbeZa success path. Any other state, a null result or a failure falls back to
 * processSaleTransactions with the same completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.transaction.GetTransaction

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * transRequest is read through element in each callback, so it sees whatever value the shared
 * reference holds at that time.
 */
class PreAuthGetTransaction(
    override val requestId: String,
    private val completion: (Any?, MPError?) -> Unit,
    private val transRequest: Ref.ObjectRef<CBTransactionRequest>,
    private val payReqObject: MPPaymentRequestObject
) : GetTransaction {
    override fun onSuccess(request: Request, result: Transaction?) {
        QMessage.hideLoader()
        // A null result is not COMPLETED, so it also takes the sale path.
        if (result?.getState() == TransactionStates.COMPLETED) {
            // This is launched on the main scope and not awaited, so the success processing below
            // may start before it finishes.
            MainScope().launch { MPRenbezaHelper.finishRenbeZaReturn() }
            MPRenbezaHelper.processRenbeZaSuccessTransaction(
                request, result, completion,
                transRequest.element
            )
        } else {
            MPRenbezaHelper.processSaleTransactions(
                payReqObject, transRequest.element,
                completion
            )
        }
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        super<GetTransaction>.onFailure(manager, request, failure)
        val error = MPError(failure.message)
        MPRenbezaHelper.saveFailureResponse(
            transRequest.element, failure,
            request, error
        )

        MPRenbezaHelper.processSaleTransactions(
            payReqObject, transRequest.element,
            completion
        )
    }
}
