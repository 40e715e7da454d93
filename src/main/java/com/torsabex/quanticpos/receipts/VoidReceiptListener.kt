/*
 * When onPositive fires, builds the customer copy of a void receipt. It passes the order, payment,
 * transaction detail, transaction and check ID it was constructed with straight to
 * MPPrintableData.createVoidReceipt.
 */
package com.torsabex.quanticpos.receipts

import android.content.Context

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPPrintCopy
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

class VoidReceiptListener(private val ctx: Context, private val cbOrder: CBOrder, private val cbPayment: CBPayment,
                          private val transDetail: CBTransactionDetail, private val cbTransaction: CBTransaction,
                          private val checkID: String) : CommonListeners {
    override fun onPositive() {
        // The copy type is fixed here, so this listener can never request any copy other than the
        // customer one.
        MPPrintableData.createVoidReceipt(ctx, MPPrintCopy.CUSTOMER, cbOrder, cbPayment, transDetail,
                cbTransaction, checkID)
    }
}
