/*
 * Applies the entered starting cash, or 0.0 when the entry dialog is closed without entry, to
 * three places: the given record, the employee's current clock record if one exists, and the
 * stored time-management entry keyed by timeID. Only after these writes does it ask the dialog
 * view to validate clock-in with the record.
 */
package com.torsabex.quanticpos.dialogs.clockinout

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut

class StartingCashAmountListener(private val obj: CBClockInOut, private val dialogView: MPClockInOutDialogView): AmountListener {
    override fun onAmountEnter(amount: Double) {
        obj.startingCash = amount
        MPEmployeeManager.getEmpCurrentClockInOut()?.startingCash = amount
        CouchbaseDBHelper.updateSelectedKeysForTimeManagement(obj.timeID, hashMapOf("startingCash" to amount))
        dialogView.validateClockInAction(obj)
    }

    override fun onCloseDialogWithoutAnyTask() {
        obj.startingCash = 0.0
        MPEmployeeManager.getEmpCurrentClockInOut()?.startingCash = 0.0
        CouchbaseDBHelper.updateSelectedKeysForTimeManagement(obj.timeID, hashMapOf("startingCash" to 0.0))
        dialogView.validateClockInAction(obj)
    }
}
