/*
 * When onPositive fires, makes the same call as VoidReceiptListener: createVoidReceipt for the
 * customer copy, with the order, payment, transaction detail, transaction and check ID it holds.
 * Invoking it repeats exactly that request.
 */
package com.torsabex.quanticpos.receipts

import android.content.Context

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPPrintCopy
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

class VoidReceiptRetryListener(private val ctx: Context, private val cbOrder: CBOrder, private val cbPayment: CBPayment,
                               private val transDetail: CBTransactionDetail, private val cbTransaction: CBTransaction,
                               private val checkID: String) : CommonListeners {
    override fun onPositive() {
        // Nothing here changes between calls, so each onPositive sends an identical request.
        MPPrintableData.createVoidReceipt(ctx, MPPrintCopy.CUSTOMER, cbOrder, cbPayment, transDetail,
                cbTransaction, checkID)
    }
}
