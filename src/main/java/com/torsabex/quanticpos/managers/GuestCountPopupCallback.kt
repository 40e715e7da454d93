/*
 * Reacts to the guest-count dialog for one table layout. Closing the dialog without a choice frees
 * the table and writes a device log entry. A count of zero also frees the table, but without the
 * log entry. A count above the layout's maximum only shows a toast. Any other count starts the
 * table through the service-area manager, and that call's status and response go straight to the
 * completion passed in.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.guestcount.MPGuestCountDialogView
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout

import java.util.HashMap

class GuestCountPopupCallback(
    private val layout: CBTableLayout,
    private val currentOrder: CBOrder?,
    private val completion: (Boolean, HashMap<String, Any>) -> Unit
) : MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack {
    override fun onCloseDialogWithoutAnyTask() {
        MPTableManager.setTableFreeForLayoutID(layout.layoutID)
        val callToAnalytics = hashMapOf<String, Any>(
            "logType" to "tableLayout",
            "actionType" to "tableUpdate",
            "tableLayoutID" to layout.layoutID,
            "text" to "Table is going to be free due to Guest Cross"
        )
        // The log entry is written only after the table has been freed, and it is keyed by the
        // same layout ID.
        MPDeviceLogManager.addLogEntryInDatabase(callToAnalytics)
    }

    override fun updateCount(count: Int) {
        if (count == 0) {
            MPTableManager.setTableFreeForLayoutID(layout.layoutID)
        } else if (!layout.maxGuestCount.isNilOrZero() && count > (layout.maxGuestCount)) {
            QMessage.showToast(
                "${localizedString(R.string.cannot_set_more_than)} ${layout.maxGuestCount} ${
                    localizedString(
                        R.string.people
                    )
                }"
            )
        } else {
            // currentOrder may be null and is passed through as it is.
            MPServiceAreaManager.startTableFromTabWithGuestCount(
                count,
                layout,
                currentOrder
            ) { status, resp ->
                completion(status, resp)
            }
        }
    }
}
