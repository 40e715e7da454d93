package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPTransactionObject

/**
 * Hands the updated Renbeza transaction object back to MPPaymentManager.
 */
fun handleRenbezaCallback(ctx: Context, updatedObj: MPTransactionObject) {
    // Only delegates; all post-payment handling happens in MPPaymentManager.
    MPPaymentManager.handleCallBackAfterPayment(ctx, updatedObj)
}
