/*
 * Carries the inputs for printing one receipt: the receipt and copy type, the transaction,
 * payment, order or custom transaction it concerns, the check ID and the cash-drawer flag.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPPrintCopy
import com.torsabex.quanticpos.helpers.MPPrintingCopyTransaction
import com.torsabex.quanticpos.helpers.MPPrintingReceiptType
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction

class MPPrintReceiptDM {
    /**
     * Both enum fields start at NONE rather than null, so readers can compare them without null
     * checks.
     */
    var receiptType: MPPrintingReceiptType = MPPrintingReceiptType.NONE
    var printType: MPPrintingCopyTransaction = MPPrintingCopyTransaction.NONE
    var model: MPTransactionObject? = null
    var paymentObject: CBPayment? = null
    var checkID: String = ""
    var forceStopCashDrawer: Boolean = false
    var showCheckClosed: Int = 0
    var copyType: MPPrintCopy? = null
    var order: CBOrder? = null
    var customTrans: CBTransaction? = null
}
