/*
 * When onPositive fires, marks the given print object as the customer copy and builds a
 * full-refund receipt from it.
 */
package com.torsabex.quanticpos.receipts

import android.content.Context

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPPrintCopy
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld

class FullRefundReceiptListener(private val printObj: MPPrintObjectOld, private val ctx: Context) : CommonListeners {
    override fun onPositive() {
        // This changes the caller's own object, so its copyType stays CUSTOMER after this call.
        printObj.copyType = MPPrintCopy.CUSTOMER
        MPPrintableData.createFullRefundReceipt(ctx, printObj)
    }
}
