/*
 * Handles the answer to the split-check dialog's cross-button confirmation. On confirm, the
 * temporary checks are deleted from the database and their IDs are removed from the current
 * order's check list before the order is updated. Either answer dismisses the dialog.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCheck

class MPSplitCheckDialogClickDelegateTopViewCrossListener(
        val aryTempChecks: java.util.ArrayList<CBCheck>,
        val dialog: MPSplitCheckDialog) : CommonListeners {
    override fun onPositive() {
        CouchbaseDBHelper.deleteCheckListItem(this.aryTempChecks, "clickDelegateTopViewCross")
        val deleteCheckIds = this.aryTempChecks.map { it.checkID ?: "" }

        MPAddOrderManager.getCurrentOrder()?.checkList?.removeAll { i ->
            deleteCheckIds.contains(i.checkID)
        }

        // These calls run after the removal, so they work on the order without the deleted checks.
        MPAddOrderManager.renameAllChecks("clickDelegateTopViewCross")
        MPAddOrderManager.refreshAllCalculation()

        this.dialog.dismissDialog()
    }

    override fun onNegative() {
        dialog.dismissDialog()
    }
}
