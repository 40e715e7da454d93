/*
 * Handles the guest-count dialog shown when seating a table layout. Closing the dialog without a
 * count frees the table and writes a device log entry. A count of zero also frees the table, but
 * logs nothing. A count within the layout's limit is first turned into a dining model by the view,
 * then saved as the table's guestCount, and finally the view switches to dining with that model.
 */
package com.torsabex.quanticpos.views.servicearea.listing

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.guestcount.MPGuestCountDialogView
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout

class ShowGuestCountPopupListener(var layout: CBTableLayout, var view: MPServiceAreaOrderFragmentView, var model: MPServiceAreaSelectedModel) : MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack
{
    override fun onCloseDialogWithoutAnyTask()
    {
        //Make table free
        MPTableManager.setTableFreeForLayoutID(layout.layoutID)

        //Add device log
        var deviceMap = hashMapOf("logType" to "tableLayout",
                                                                "actionType" to "tableUpdate",
                                                                "tableLayoutID" to layout.layoutID,
                                                                "text" to "Table is going to be free due to Guest Cross")

        // The log map records the type, the action, the layout ID and fixed text explaining why
        // the table was freed.
        MPDeviceLogManager.addLogEntryInDatabase(deviceMap)
    }

    override fun updateCount(updateCount: Int)
    {
        // Zero guests releases the table and returns early, so no model is started and no count is
        // saved.
        if(updateCount == 0)
        {
            //Make table free
            MPTableManager.setTableFreeForLayoutID(layout.layoutID)
            return
        }
        else if(layout.maxGuestCount.isNilOrZero().not() && updateCount > layout.maxGuestCount.toInt())
        {
            // The limit applies only when maxGuestCount is neither nil nor zero. For example, with
            // a maximum of 4, a count of 5 shows this toast and returns, while a count of 4
            // continues.
            com.torsabex.quanticpos.helpers.QMessage.showToast(localizedString(R.string.cannot_set_more_than) + " " + layout.maxGuestCount + " " +localizedString(R.string.people))
            return
        }

        //Update into model
        val updatedModel = view.startTableAfterGuest(layout,model,updateCount)

        //Update guest count of the table
        MPTableManager.updatePartialFieldsInLayoutID(layout.layoutID,hashMapOf("guestCount" to updateCount))

        // The count is persisted before the switch, and the switch uses the model returned by
        // startTableAfterGuest rather than the stored one.
        view.changeServiceAreaToDining(updatedModel)
    }
}
