/*
 * Passes the context and the updated transaction object to MPPaymentManager's post-payment
 * callback handling, and does nothing else.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPTransactionObject

fun saveValorTransactionDocument(ctx: Context, updatedObj: MPTransactionObject) {
    MPPaymentManager.handleCallBackAfterPayment(
        ctx, updatedObj
    )
}
